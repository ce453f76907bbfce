package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.DynamicParameterDisplay;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEvent;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEventAdapter;
import com.ralnoro.ibiomatics.pacman.client.ShowDynamicUIStatus;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Button action on the task initialization pane that binds the selected file to a task, uploads
 * that file when needed and opens the parameter dialog for it.
 */
class SetTaskAction extends AbstractAction {

    final JobEditor.TaskInitializationPane pane;

    SetTaskAction(JobEditor.TaskInitializationPane pane, String name) {

        super(name);
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent e) {

        if (pane.browsePanel.getSelectedFileInfo() == null)
            JOptionPane.showMessageDialog(pane, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "initTaskParmsNeedFileMsg.txt" /*Resource*/));
        else {
            // Make a task for the selected file
            try {
                // A new task is built only when none exists or the selected file has changed;
                // otherwise the existing task and its settings are reused.
                if (pane.task == null || !pane.task.getFile().equals(pane.browsePanel.getSelectedFileInfo())) {
                    // Put the file on the server before creating the task.
                    if (pane.browsePanel.getSelectedFileInfo() != null) {
                        try {
                            Hashtable ht = new Hashtable();
                            ht.put(new Integer(0), pane.browsePanel.getSelectedFileInfo());
                            FileInfo basePathFileInfo =
                                pane.jobEditor.pacmanController.getJobBasePath(pane.jobEditor.jobID);
                            // When the job has no base path, the currently open job's location is
                            // used as the upload target.
                            if (basePathFileInfo == null)
                                basePathFileInfo = pane.jobEditor.pacmanController.getCurrentOpenJobFileInfo();
                            pane.jobEditor.selectorController.putFilesOnServer(ht, basePathFileInfo);
                        } catch (Exception ex) {
                            PaCManController.handleException(pane.jobEditor, "An error occurred getting selected file.", ex);
                        }
                    }
                    // Associate the task with the file
                    pane.task = pane.jobEditor.pacmanController.getTask(pane.jobEditor.jobID, pane.browsePanel.getSelectedFileInfo(), true);
                }
                // If getTask threw, this line is skipped and the parameter step below does not run,
                // so the task the pane already held is left untouched.
                pane.jobEditor.pacmanController.setTask(pane.task);

            } catch (Exception e1) {
                PaCManController.handleException(pane.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "addTaskException.txt" /*Resource*/), e1);
                return;
            }

            // Get the dynamic user interface for the task
            try {
                // Earlier settings are loaded into the controller first, so the dialog opens with
                // the previous values.
                Hashtable h = (Hashtable) (pane.task.getSettings());
                if (h != null)
                    pane.jobEditor.pacmanController.setFields(h, false, true);
                pane.jobEditor.pacmanController.showWaitCursor();
                ShowDynamicUIStatus showdynUIStatus = new ShowDynamicUIStatus(pane.jobEditor);
                showdynUIStatus.start();
                ProcessRunEventAdapter prea = new ProcessRunEventAdapter() {

                    public void afterParameterResolution(ProcessRunEvent event)
                    {
                        try {
                            // A return code of 1 means the parameter input was cancelled
                            if (event.getReturnCode() != 1) {

                                pane.task.setSettings(pane.jobEditor.pacmanController.getSettings());
                                pane.task.setCanRun(true);
                                pane.jobEditor.pacmanController.setInitialJobTask(pane.jobEditor.jobID, pane.task);
                                pane.jobEditor.pacmanController.setJobDirty(true);
                            } else
                                pane.jobEditor.pacmanController.clearSettings();
                        } catch (Exception ex) {
                            PaCManController.handleException(pane.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setParmsException.txt" /*Resource*/), ex);
                        }
                    }
                };
                // Create a new parameter input panel.
                new DynamicParameterDisplay(pane.jobEditor, pane.jobEditor.pacmanController, false, false, showdynUIStatus, prea);
            } catch (Exception ex) {
                PaCManController.handleException(pane.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setParmsException.txt" /*Resource*/), ex);
            }
            // Runs on every path once the wait cursor is shown, including failures, so the wait
            // cursor is always restored once the dialog has been created.
            pane.jobEditor.pacmanController.showNormalCursor();
        }
    }
}
