package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * ItemListener for the Stop Job checkbox.  Causes the tabs to be
 * grayed when unchecked and ungrayed when checked.
 * 
 */
class JobEditor$36 implements ItemListener {
  private final JobEditor.JobConditionPane jobConditionPane;

  JobEditor$36(
      JobEditor.JobConditionPane jobConditionPane) {
    this.jobConditionPane = jobConditionPane;
  }

  public void itemStateChanged(
      ItemEvent ie) {
    // Disables the whole tab pane when Stop Job is cleared; every other change enables it.
    if (ie.getStateChange() == ItemEvent.DESELECTED) {
      jobConditionPane.tabbedpane.setEnabled(false);
    }
    else {
      jobConditionPane.tabbedpane.setEnabled(true);      
    }
  }
}
