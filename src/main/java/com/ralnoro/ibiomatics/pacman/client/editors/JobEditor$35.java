/*
 * Closes the job initialization task dialog when its Cancel button is pressed.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Action listen for the CANCEL button on the job initialization
 * task dialog.
 * 
 */
class JobEditor$35 implements ActionListener {
  private final JDialog initTaskDialog;
  private final JobEditor.TaskInitializationPane taskInitPane;

  JobEditor$35(
      JobEditor.TaskInitializationPane taskInitPane,
      JDialog initTaskDialog) {
    this.taskInitPane = taskInitPane;
    this.initTaskDialog = initTaskDialog;
  }

  public void actionPerformed(
      ActionEvent actionevent) {
    // Unlike the OK handler in JobEditor$34, this does not call setInitialJobTask, refresh the
    // init task label or mark the job dirty.
    initTaskDialog.dispose();
  }
}
