/*
 * Closes the JobEditor through close(false) when the action fires; arg0 is passed to
 * AbstractAction as the action's name.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//Action that closes the JobEditor.
class JobEditor$28 extends AbstractAction {
  private final JobEditor jobEditor;

  JobEditor$28(
      JobEditor jobEditor, 
      String arg0) {
    super(arg0);
    this.jobEditor = jobEditor;
  }

  public void actionPerformed(ActionEvent e) {
    jobEditor.close(false);
  }
}
