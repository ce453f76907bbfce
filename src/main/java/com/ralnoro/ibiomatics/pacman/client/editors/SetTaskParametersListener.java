/*
 * Applies the parameter dialog's outcome to the editor's current task. A return code of 0 stores
 * the controller's settings in the task, marks it runnable and flags the job dirty; any other code
 * clears the controller's settings. Unlike InitTaskRunListener, it leaves the job's initial task
 * alone.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEvent;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEventAdapter;

class SetTaskParametersListener extends ProcessRunEventAdapter {

    private final SetTaskParametersAction action;

    SetTaskParametersListener(SetTaskParametersAction action)
    {
        this.action = action;
    }

    public void afterParameterResolution(ProcessRunEvent event)
    {
        try
        {
            if(event.getReturnCode() == 0)
            {
                action.jobEditor.currentTask.setSettings(action.jobEditor.pacmanController.getSettings());
                action.jobEditor.currentTask.setCanRun(true);
                action.jobEditor.pacmanController.setJobDirty(true);
            } else
            {
                action.jobEditor.pacmanController.clearSettings();
            }
        }
        catch(Exception ex)
        {
            PaCManController.handleException(action.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setParmsException.txt"), ex);
        }
        // The table refresh and setActions run after both outcomes, and after a handled exception,
        // so a changed canRun state is shown.
        action.jobEditor.taskTableModel.fireTableDataChanged();
        action.jobEditor.setActions();
    }
}
