/*
 * OK-button listener of the initial-task dialog, which commits the pane's selection as the job's
 * initial task and closes the dialog. With no file selected, the initial task is cleared.
 * Otherwise pane.task is rebuilt when it is missing or points at another file, and it is accepted
 * only if canRun is true; if not, a warning is shown and the dialog stays open. Each accepting
 * path updates the editor's label and marks the job dirty.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

class InitTaskOkListener implements ActionListener {

    private final JobEditor.TaskInitializationPane pane;
    /**
     * The dialog that is disposed once a choice is committed.
     */
    private final JDialog initTaskDialog;

    InitTaskOkListener(JobEditor.TaskInitializationPane taskInitializationPane, JDialog dialog)
    {
        pane = taskInitializationPane;
        initTaskDialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(pane.browsePanel.getSelectedFileInfo() == null)
            {
                // Passing null removes the job's initial task.
                pane.jobEditor.pacmanController.setInitialJobTask(pane.jobEditor.jobID, null);
                pane.jobEditor.setInitTaskLabel();
                initTaskDialog.dispose();
                pane.jobEditor.pacmanController.setJobDirty(true);
            } else
            {
                // Same reuse rule as InitTaskBrowseAction: a task already tied to the selected
                // file keeps its settings.
                if(pane.task == null || !pane.task.getFile().equals(pane.browsePanel.getSelectedFileInfo()))
                {
                    if(pane.browsePanel.getSelectedFileInfo() != null)
                        try
                        {
                            Hashtable ht = new Hashtable();
                            ht.put(new Integer(0), pane.browsePanel.getSelectedFileInfo());
                            // Uses the one-argument putFilesOnServer, with no base path, unlike
                            // InitTaskBrowseAction.
                            pane.jobEditor.selectorController.putFilesOnServer(ht);
                        }
                        catch(Exception exception1)
                        {
                            PaCManController.handleException(pane.jobEditor, "An error occurred getting selected file.", exception1);
                        }
                    pane.task = pane.jobEditor.pacmanController.getTask(pane.jobEditor.jobID, pane.browsePanel.getSelectedFileInfo(), true);
                }
                // A task is refused until its parameters have been resolved, which is the point
                // where InitTaskRunListener sets canRun.
                if(pane.task.canRun())
                {
                    JobEditor.logger.debug((new StringBuffer()).append("ABC: calling setINitJobTask with: ").append(pane.task).toString());
                    pane.jobEditor.pacmanController.setInitialJobTask(pane.jobEditor.jobID, pane.task);
                    pane.jobEditor.setInitTaskLabel();
                    initTaskDialog.dispose();
                    pane.jobEditor.pacmanController.setJobDirty(true);
                } else
                {
                    JOptionPane.showMessageDialog(pane, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "resolveInitTaskParmsMsg.txt"), "Warning", 2);
                }
            }
        }
        catch(Exception exception)
        {
            // Any exception is only printed, and the dialog is left open.
            exception.printStackTrace();
        }
    }
}
