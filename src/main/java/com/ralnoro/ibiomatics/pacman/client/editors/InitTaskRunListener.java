/*
 * Receives the parameter dialog's outcome for the initial-task pane. A return code of 0 copies the
 * controller's resolved settings into the pane's task, marks the task runnable, installs it as the
 * job's initial task and flags the job dirty. Any other code discards the controller's settings.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEvent;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEventAdapter;

class InitTaskRunListener extends ProcessRunEventAdapter {

    /**
     * Gives access to the pane, and through it to the task and the editor.
     */
    private final InitTaskBrowseAction action;

    InitTaskRunListener(InitTaskBrowseAction action)
    {
        this.action = action;
    }

    public void afterParameterResolution(ProcessRunEvent event)
    {
        try
        {
            if(event.getReturnCode() == 0)
            {
                action.pane.task.setSettings(action.pane.jobEditor.pacmanController.getSettings());
                action.pane.task.setCanRun(true);
                action.pane.jobEditor.pacmanController.setInitialJobTask(action.pane.jobEditor.jobID, action.pane.task);
                action.pane.jobEditor.pacmanController.setJobDirty(true);
            } else
            {
                action.pane.jobEditor.pacmanController.clearSettings();
            }
        }
        catch(Exception ex)
        {
            PaCManController.handleException(action.pane.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setParmsException.txt"), ex);
        }
    }
}
