package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Action listen for the OK button on the job initialization
 * task dialog.
 * 
 */
class JobEditor$34 implements ActionListener {
  private final JDialog initTaskDialog;
  private final JobEditor.TaskInitializationPane taskInitPane;

  JobEditor$34(
      JobEditor.TaskInitializationPane taskInitPane,
      JDialog initTaskDialog) {
    this.taskInitPane = taskInitPane;
    this.initTaskDialog = initTaskDialog;
  }

  public void actionPerformed(
      ActionEvent actionevent) {
    // With no file chosen, OK clears the init task and closes, so an empty choice means no init
    // task.
    try {
      // If the user did not pick a file then set the
      // initTask to null.
      if (taskInitPane.browsePanel.getSelectedFileInfo() == null) {
        taskInitPane.jobEditor.pacmanController.setInitialJobTask(
            taskInitPane.jobEditor.jobID, null);
        taskInitPane.jobEditor.setInitTaskLabel();
        initTaskDialog.dispose();
        taskInitPane.jobEditor.pacmanController.setJobDirty(true);
      }
      else {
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
            // Upload errors are reported but OK still goes on building the task.
            try {
              Hashtable ht = new Hashtable();
              ht.put(new Integer(0),
                taskInitPane.browsePanel.getSelectedFileInfo());
              taskInitPane.jobEditor.selectorController.putFilesOnServer(ht);
            }
            catch (Exception e) {
              PaCManController.handleException(
                taskInitPane.jobEditor, 
                "An error occurred getting selected file.", 
                e);
            }
          }
          // This call does not create the settings unless
          // the task is based on an AE file. Upon initial creation
          // it also assumes all parameters are user defined so the canRun
          // flag is set to true if the connection is to an AE file.
          taskInitPane.task = taskInitPane.jobEditor.pacmanController.getTask(
              taskInitPane.jobEditor.jobID,
              taskInitPane.browsePanel.getSelectedFileInfo(), true);
        }
        // When the JobEditor is closed if this task was initialized
        // the canRun flag has already been set to true the
        // first time the DynamicParameterDisplay was displayed
        // for the initialization task.
        if (!(taskInitPane.task.canRun())) {
          JOptionPane.showMessageDialog(
              taskInitPane, 
              RB.getStringResource(
                JobEditor.MAIN_RESOURCE_TAG,
                "resolveInitTaskParmsMsg.txt"), "Warning",
              JOptionPane.WARNING_MESSAGE);
        }
        else {
          // Setting the init task marks the job dirty, as does clearing the task above.
          taskInitPane.jobEditor.pacmanController.setInitialJobTask(taskInitPane.jobEditor.jobID, taskInitPane.task);
          taskInitPane.jobEditor.setInitTaskLabel();
          initTaskDialog.dispose();
          taskInitPane.jobEditor.pacmanController.setJobDirty(true);
        }
      }
    }
    catch (Exception e) {
      // Failures here are only printed and the dialog stays open.
      e.printStackTrace();
    }
  }
}
