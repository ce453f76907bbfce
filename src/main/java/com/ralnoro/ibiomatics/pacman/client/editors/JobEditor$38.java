package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.server.LogCheck;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Action listener for the OK button in the Job Status
 * Condition pane.  Removes new or empty Log Checks, saves the
 * Log Checks and the Stop Job setting to the Task, sets the
 * JobEditor to dirty, and closes the dialog.
 * 
 */
class JobEditor$38 implements ActionListener {
  private final JDialog jobConditionDialog;
  private final JobEditor.JobConditionPane jobConditionPane;

  JobEditor$38(
      JobEditor.JobConditionPane jobConditionPane,
      JDialog jobConditionDialog) {
    this.jobConditionPane = jobConditionPane;
    this.jobConditionDialog = jobConditionDialog;
  }

  public void actionPerformed(
      ActionEvent actionevent) {
    // Same cleanup as on leaving the tab, here without first committing an open cell edit.
    for (int i = 0;
      i < jobConditionPane.additionalLogCheckPane.getLogCheckList().size();
      i++) {
      LogCheck lc = 
        (LogCheck)jobConditionPane.additionalLogCheckPane.getLogCheckList().
          get(i);
      if ("_SDD_NEW_LOG_CHECK_".equalsIgnoreCase(lc.getText()) || "".equalsIgnoreCase(lc.getText())) {
        jobConditionPane.additionalLogCheckPane.getLogCheckList().remove(i);
        jobConditionPane.additionalLogCheckPane.parmsTableModel.
          fireTableRowsDeleted(i, i);
        // Recheck the row that moved into this index.
        i--;
      }
    }
    // Both lists are copied into arrays, so later edits in the panes do not reach the task.
    jobConditionPane.task.setDefaultLogChecks(
      (LogCheck[])jobConditionPane.defaultLogCheckPane.
          getLogCheckList().toArray(new LogCheck[0]));
    jobConditionPane.task.setLogChecks(
      (LogCheck[])jobConditionPane.additionalLogCheckPane.
          getLogCheckList().toArray(new LogCheck[0]));
    // Stop Job is saved alongside the log checks before the job is marked dirty.
    jobConditionPane.task.setStopJob(
        jobConditionPane.chbStopJob.isSelected());
    jobConditionPane.jobEditor.pacmanController.setJobDirty(true);
    jobConditionDialog.dispose();
  }
}
