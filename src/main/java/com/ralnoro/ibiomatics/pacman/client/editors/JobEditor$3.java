package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Action that moves the selected job tasks down one row.
class JobEditor$3 extends AbstractAction {
  private final JobEditor jobEditor;

  JobEditor$3(
      JobEditor jobEditor, 
      java.lang.String arg0) {
    super(arg0);
    this.jobEditor = jobEditor;
  }

  public void actionPerformed(
      ActionEvent evt) {
    // Selected rows come back in ascending order, which the reverse loop below relies on.
    int[] selRows = jobEditor.taskTable.getSelectedRows();
    // Remove any existing selection.
    jobEditor.taskTable.clearSelection();

    // Move the tasks down one row in reverse order.
    int moveRow;
    Object o;

    // Walking from the bottom keeps a lower row from being moved onto a selected row above it
    // before that row has moved.
    for (int i = selRows.length - 1; i >= 0; --i) {
      moveRow = selRows[i] + 1;
      // The last row cannot move down; it stays put and only its selection is restored.
      if (moveRow < jobEditor.pacmanController.getJobTaskList().size()) {
        o = jobEditor.pacmanController.getJobTaskList().remove(selRows[i]);
        jobEditor.pacmanController.getJobTaskList().add(moveRow, o);
        // Updates the span from the old to the new row, e.g. rows 3 and 4 after moving row 3 down.
        jobEditor.taskTableModel.fireTableRowsUpdated(
                             moveRow, selRows[i]);
      }
      else {
        moveRow = selRows[i];
      }
      // Add back the selection.  Use the moveRow variable to track
      // the current location of the parameter.
      jobEditor.taskTable.addRowSelectionInterval(moveRow, moveRow);
    }
    // The whole reordered list is pushed even if no row moved, and the job is marked dirty even if
    // the push fails.
    try {
      jobEditor.pacmanController.setJobTasks(
          jobEditor.jobID,
          (Task[])(jobEditor.pacmanController.getJobTaskList()).
          toArray(JobEditor.EMPTY_TASK_ARRAY));
    }
    catch (Exception e) {
      PaCManController.handleException(
          jobEditor, 
          RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setTasksException.txt"),
          e);
    }
    jobEditor.setActions();
    jobEditor.pacmanController.setJobDirty(true);
  }

}
