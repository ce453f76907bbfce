package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Action listen that runs a job's initialization task.
 * 
 */
class JobEditor$33 extends AbstractAction {
  private final JobEditor.TaskInitializationPane taskInitPane;

  JobEditor$33(
      JobEditor.TaskInitializationPane taskInitPane,
      String name) {
    super(name);
    this.taskInitPane = taskInitPane;
  }

  public void actionPerformed(
      ActionEvent actionevent) {
    if (taskInitPane.browsePanel.getSelectedFileInfo() == null) {
      JOptionPane.showMessageDialog(taskInitPane,
          RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG,
          "initTaskParmsNeedFileMsg.txt"));
    }
    else {
      // Rebuilds the task on a null task or changed file before checking whether it can run.
      try {
        // If the task to be initialized is still null or the
        // selection changed after being created, re-create
        // the task from what is specified in the browse
        // panel.
        if ((taskInitPane.task == null) || 
          !(taskInitPane.task.getFile().
            equals(taskInitPane.browsePanel.getSelectedFileInfo()))) {
          // On the server, put the selected init task file on the
          // server if not already.
          if (taskInitPane.browsePanel.getSelectedFileInfo() != null) {
            try {
              Hashtable ht = new Hashtable();
              ht.put(new Integer(0),
                taskInitPane.browsePanel.getSelectedFileInfo());
              // Upload failure is reported and the task is still built and checked.
              taskInitPane.jobEditor.selectorController.putFilesOnServer(ht);
            }
            catch (Exception e) {
              PaCManController.handleException(taskInitPane.jobEditor, 
                  "An error occurred getting selected file.", e);
            }
          }
          // This call does not create the settings unless
          // the task is based on an AE file.
          taskInitPane.task = taskInitPane.jobEditor.pacmanController.getTask(
              taskInitPane.jobEditor.jobID,
              taskInitPane.browsePanel.getSelectedFileInfo(), false);
        }
        // Don't run the task if canRun returns false which implies
        // its parameters have not yet been initialized in the editor.
        if (!(taskInitPane.task.canRun())) {
          // A warning only; the task is not run and stays as it was.
          JOptionPane.showMessageDialog(taskInitPane, RB
              .getStringResource(JobEditor.MAIN_RESOURCE_TAG,"resolveInitTaskParmsMsg.txt"), "Warning", JOptionPane.WARNING_MESSAGE);
        }
        else {
          // Set this local Task (perhaps a phantom Task for an
          // AE file) in the pacmanController.  On the server 
          // the phantom Tasks are ignored.
          taskInitPane.jobEditor.pacmanController.setTask(taskInitPane.task);
          // The task is registered with the controller before running so the run uses this copy.
          taskInitPane.jobEditor.pacmanController.runJobTask(taskInitPane.jobEditor,taskInitPane.task);
          // Opens the job log viewer straight away; a null event is passed.
          taskInitPane.jobEditor.showJobLogViewerAction.actionPerformed(null);
        }
      }
      catch (Exception e) {
        // Errors are shown over the init pane rather than the editor.
        PaCManController.handleException(taskInitPane, 
          RB.getStringResource(
            JobEditor.MAIN_RESOURCE_TAG,
          "runTaskException.txt"), e);
      }
    }
  }
}
