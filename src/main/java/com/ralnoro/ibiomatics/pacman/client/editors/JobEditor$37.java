package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.server.LogCheck;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ChangeListener of the JobConditionPane, which detects movement
 * between tabs and performs actions accordingly.  When leaving the
 * additional Log Checks tab, any field currently being edited is
 * committed, and new or empty Log Check rows are deleted entirely. 
 * 
 */
class JobEditor$37 implements ChangeListener {
  private final JobEditor.JobConditionPane jobConditionPane;

  JobEditor$37(
      JobEditor.JobConditionPane jobConditionPane) {
    this.jobConditionPane = jobConditionPane;
  }

  /**
   * Runs on every tab change; tab 1 is the additional log checks tab.
   */
  public void stateChanged(
      ChangeEvent ce) {
    int selectedTab = jobConditionPane.tabbedpane.getSelectedIndex();
    // Cleans up only when leaving or reselecting tab 1, as tracked by lastSelTab.
    if (jobConditionPane.lastSelTab == 1) {
      // Commits a pending edit first so its text is seen by the empty row check below.
      if (jobConditionPane.additionalLogCheckPane.parmsTable.isEditing()) {
        jobConditionPane.additionalLogCheckPane.parmsTable.getCellEditor().
            stopCellEditing();
      }
      for (int i = 0;
          i < jobConditionPane.additionalLogCheckPane.getLogCheckList().size();
          i++) {
        LogCheck lc = 
          (LogCheck)jobConditionPane.additionalLogCheckPane.getLogCheckList().
            get(i);
        // Placeholder and empty rows are removed; the match ignores case.
        if ("_SDD_NEW_LOG_CHECK_".equalsIgnoreCase(lc.getText()) || "".equalsIgnoreCase(lc.getText())) {
          jobConditionPane.additionalLogCheckPane.getLogCheckList().remove(i);
          jobConditionPane.additionalLogCheckPane.parmsTableModel.
            fireTableRowsDeleted(i, i);
          // Recheck the row that moved into this index.
          i--;
        }
      }
    }
    // lastSelTab is updated only for tabs 0 and 1; any other index keeps the old value.
    switch (selectedTab) {
      case 0:
        jobConditionPane.lastSelTab = 0;
        break;
      case 1: // Additional Log Checks tab
        jobConditionPane.lastSelTab = 1;
        break;
      default:
        break;
    }
  }
}
