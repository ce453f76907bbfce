/*
 * Closes the job condition dialog when its Cancel button is pressed.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Action listener for the Cancel button in the Job Status Condition
 * Pane.
 * 
 */
class JobEditor$39 implements ActionListener {
  private final JDialog jobConditionDialog;
  private final JobEditor.JobConditionPane jobConditionPane;

  JobEditor$39(
      JobEditor.JobConditionPane jobConditionPane,
      JDialog jobConditionDialog) {
    this.jobConditionPane = jobConditionPane;
    this.jobConditionDialog = jobConditionDialog;
  }

  public void actionPerformed(
      ActionEvent actionevent) {
    // Unlike the OK handler in JobEditor$38, this copies no log checks or Stop Job setting into
    // the task and does not mark the job dirty.
    jobConditionDialog.dispose();
  }
}
