/*
 * A set-parameters action for the current task. It loads the task into the controller and seeds
 * the controller's fields from the task's stored settings. It then opens a DynamicParameterDisplay
 * with a running status indicator and a JobEditor$15 listener, which writes the resolved settings
 * back into the task. The wait cursor is shown while the dialog is built and is reset afterwards
 * on both the normal path and the exception path.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.DynamicParameterDisplay;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEventAdapter;
import com.ralnoro.ibiomatics.pacman.client.ShowDynamicUIStatus;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

class JobEditor$14 extends AbstractAction {
    /**
     * This field is package-visible rather than private so that the JobEditor$15 listener, a
     * separate class, can reach the editor through this action.
     */
    final JobEditor jobEditor;

    JobEditor$14(JobEditor jobEditor, String name) {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        this.jobEditor.pacmanController.setTask(this.jobEditor.currentTask);

        try {
            Hashtable h = (Hashtable)this.jobEditor.currentTask.getSettings();
            // When a task has no stored settings, seeding is skipped and the controller's fields
            // stay as they were.
            if(h != null) {
                this.jobEditor.pacmanController.setFields(h, false, true);
            }

            this.jobEditor.pacmanController.showWaitCursor();
            ShowDynamicUIStatus showdynUIStatus = new ShowDynamicUIStatus(this.jobEditor);
            showdynUIStatus.start();
            ProcessRunEventAdapter prea = new JobEditor$15(this);
            new DynamicParameterDisplay(this.jobEditor, this.jobEditor.pacmanController, false, true, showdynUIStatus, prea);
        } catch (Exception ex) {
            PaCManController.handleException(this.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setParmsException.txt"), ex);
        }

        // This runs after both the normal path and a handled exception, so the cursor is restored
        // either way.
        this.jobEditor.pacmanController.showNormalCursor();
    }

}
