package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEvent;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEventAdapter;

class JobEditor$31 extends ProcessRunEventAdapter {
  private final JobEditor$30 parentAction;

  JobEditor$31(
      JobEditor$30 parentAction ) {
    this.parentAction = parentAction;
  }

  /**
   * Called once the user has finished or cancelled the parameter display for the init task.
   */
  public void afterParameterResolution(
      ProcessRunEvent e) { 
    try {
      // A return code of 1 means the parameter resolution was cancelled.
      if (e.getReturnCode() != 1) {
        // We want to get the settings and setCanRun(true) since
        // the user has had a chance to specify values for all parameters
        // when this method is called.
        parentAction.taskInitPane.task.setSettings(
          parentAction.taskInitPane.jobEditor.pacmanController.getSettings());
        // Marked runnable only after the user has seen every parameter, which is what the run and
        // OK actions check.
        parentAction.taskInitPane.task.setCanRun(true);
        parentAction.taskInitPane.jobEditor.pacmanController.setInitialJobTask(parentAction.taskInitPane.jobEditor.jobID, parentAction.taskInitPane.task);
        parentAction.taskInitPane.jobEditor.pacmanController.setJobDirty(true);
      }
      else {
        // On cancel the task keeps its old settings and the controller's pending values are
        // dropped.
        parentAction.taskInitPane.jobEditor.pacmanController.clearSettings();
      }
    }
    catch (Exception ex) {
      PaCManController.handleException(
          parentAction.taskInitPane.jobEditor, 
          RB.getStringResource(
            JobEditor.MAIN_RESOURCE_TAG, "setParmsException.txt"), 
          ex);
    }
  }
}
