package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//Window adapter to let the JobEditor do its cleanup before being closed (X).
class JobEditor$29 extends WindowAdapter {
  private final JobEditor jobEditor;

  JobEditor$29(
      JobEditor jobEditor) {
    this.jobEditor = jobEditor;
  }

  /**
   * Routes the window X through the editor's close so its cleanup runs instead of a bare dispose.
   */
  public void windowClosing(WindowEvent e) {
    jobEditor.close(false);
  }
}
