/*
 * A listener created by the set-parameters action. After parameter resolution it either copies the
 * controller's settings into the current task, or clears the controller's settings. In the copy
 * case it also marks the task runnable and the job dirty. In both cases the task table is
 * refreshed and the editor's actions are re-evaluated.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEvent;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEventAdapter;

class JobEditor$15 extends ProcessRunEventAdapter {

    private final JobEditor$14 parentAction;

    JobEditor$15(JobEditor$14 parentAction) {
        this.parentAction = parentAction;
    }

    public void afterParameterResolution(ProcessRunEvent event) {
        try {
            // A return code of 1 takes the clearing branch; any other code stores the settings.
            if(event.getReturnCode() != 1) {
                parentAction.jobEditor.currentTask.setSettings(this.parentAction.jobEditor.pacmanController.getSettings());
                this.parentAction.jobEditor.currentTask.setCanRun(true);
                this.parentAction.jobEditor.pacmanController.setJobDirty(true);
            } else {
                this.parentAction.jobEditor.pacmanController.clearSettings();
            }
        } catch (Exception ex) {
            PaCManController.handleException(parentAction.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setParmsException.txt"), ex);
        }

        // This runs even after a handled exception, so the table and actions always reflect the
        // current state.
        this.parentAction.jobEditor.taskTableModel.fireTableDataChanged();
        this.parentAction.jobEditor.setActions();
    }
}
