package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Action listen that set the log checks for an initialization
 * task.
 * 
 */
class JobEditor$32 extends AbstractAction {
  private final JobEditor.TaskInitializationPane taskInitPane;

  JobEditor$32(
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
      // Same rebuild rule as setting parameters, but the upload here is made without a job base
      // path.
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
              // Failure is only reported; the task is still built from the selected file.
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
        // Set this local Task (perhaps a phantom Task for an
        // AE file) in the pacmanController.  On the server 
        // the phantom Tasks are ignored.
        taskInitPane.jobEditor.pacmanController.setTask(taskInitPane.task);
        // The condition pane edits the task directly and its OK button saves the log checks onto
        // it.
        JobEditor.JobConditionPane jobConditionPane =
          new JobEditor.JobConditionPane(taskInitPane.jobEditor,
              taskInitPane.task);
        jobConditionPane.showDialog(taskInitPane);
        // Marked dirty once the dialog returns, even if the user cancelled it.
        taskInitPane.jobEditor.pacmanController.setJobDirty(true);
      }
      catch (Exception e) {
        PaCManController.handleException(taskInitPane.jobEditor, 
            RB.getStringResource(
              JobEditor.MAIN_RESOURCE_TAG,
              "setLogChecksException.txt"), 
            e);
      }
    }
  }
}
