/*
 * Handles browsing on the task-initialization pane. It first makes sure the pane's task matches
 * the file chosen in the browse panel, then opens a DynamicParameterDisplay for that task's
 * settings. The task is rebuilt only when none exists or its file differs from the selection, and
 * the selected file is pushed to the server, relative to the job's base path, beforehand.
 * InitTaskRunListener applies the dialog's outcome, reaching the task through this action's pane.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.DynamicParameterDisplay;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class InitTaskBrowseAction extends AbstractAction {

    /**
     * Package-visible so InitTaskRunListener can reach the pane and its task.
     */
    final JobEditor.TaskInitializationPane pane;

    InitTaskBrowseAction(JobEditor.TaskInitializationPane taskInitializationPane, String name)
    {
        super(name);
        pane = taskInitializationPane;
    }

    public void actionPerformed(ActionEvent e)
    {
        // With no file selected, only a message is shown and nothing else changes.
        if(pane.browsePanel.getSelectedFileInfo() == null)
        {
            JOptionPane.showMessageDialog(pane, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "initTaskParmsNeedFileMsg.txt"));
        } else
        {
            try
            {
                // When pane.task already refers to the selected file, it is reused, which keeps
                // settings entered earlier.
                if(pane.task == null || !pane.task.getFile().equals(pane.browsePanel.getSelectedFileInfo()))
                {
                    if(pane.browsePanel.getSelectedFileInfo() != null)
                        try
                        {
                            // putFilesOnServer takes a table keyed by position; the single file
                            // goes under key 0.
                            Hashtable ht = new Hashtable();
                            ht.put(new Integer(0), pane.browsePanel.getSelectedFileInfo());
                            // When the job has no base path, the file info of the currently open
                            // job is used instead.
                            FileInfo basePathFileInfo = pane.jobEditor.pacmanController.getJobBasePath(pane.jobEditor.jobID);
                            if(basePathFileInfo == null)
                                basePathFileInfo = pane.jobEditor.pacmanController.getCurrentOpenJobFileInfo();
                            pane.jobEditor.selectorController.putFilesOnServer(ht, basePathFileInfo);
                        }
                        catch(Exception exception)
                        {
                            PaCManController.handleException(pane.jobEditor, "An error occurred getting selected file.", exception);
                        }
                    // getTask runs even when the upload failed, since that exception was only
                    // reported.
                    pane.task = pane.jobEditor.pacmanController.getTask(pane.jobEditor.jobID, pane.browsePanel.getSelectedFileInfo(), true);
                }
                // The task becomes the controller's current task before the parameter dialog is
                // built from that controller.
                pane.jobEditor.pacmanController.setTask(pane.task);
            }
            catch(Exception ex)
            {
                PaCManController.handleException(pane.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "addTaskException.txt"), ex);
            }
            try
            {
                // Stored settings are loaded into the controller's fields, which is skipped when
                // the task has none.
                Hashtable h = (Hashtable)pane.task.getSettings();
                if(h != null)
                    pane.jobEditor.pacmanController.setFields(h, false, true);
                pane.jobEditor.pacmanController.showWaitCursor();
                DynamicParameterDisplay dpd = new DynamicParameterDisplay(pane.jobEditor.pacmanController, false, false);
                dpd.addProcessRunEventListener(new InitTaskRunListener(this));
                dpd.showDialog(pane);
            }
            catch(Exception ex)
            {
                PaCManController.handleException(pane.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setParmsException.txt"), ex);
            }
            // The normal cursor is restored after either outcome.
            pane.jobEditor.pacmanController.showNormalCursor();
        }
    }
}
