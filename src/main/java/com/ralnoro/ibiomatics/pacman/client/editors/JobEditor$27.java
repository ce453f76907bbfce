/*
 * Reacts to modifier clicks on a JobEditor message pane. A Ctrl+Shift double click toggles the
 * controller's audit flag. A single click with Alt or Meta requests garbage collection when Shift
 * is held, and otherwise logs memory use.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

/**
 * Mouse adapter for a JobEditor message pane which is used to
 * detect and act on certain mouse clicks.
 */
class JobEditor$27 extends MouseAdapter {
  private final JOptionPane jp;
  private final String text;
  private final JobEditor jobEditor;

  JobEditor$27(
      JobEditor jobEditor,
      JOptionPane jp, 
      String text) {
    this.jobEditor = jobEditor;
    this.jp = jp;
    this.text = text;
  }

  public void mouseClicked(MouseEvent e) {
    boolean shiftPressed = (e.isShiftDown());
    boolean ctrlPressed = (e.isControlDown());

    if ((e.getClickCount() == 2) && shiftPressed && ctrlPressed) {
      jobEditor.pacmanController.setAudit(
        !jobEditor.pacmanController.getAudit());

      // Rebuilding from the stored original text keeps at most one Audit ON line, however often
      // audit is toggled.
      jp.setMessage(text + (jobEditor.pacmanController.getAudit() 
            ? "\nAudit ON\n" : "\n"));

      jp.repaint();
    }
    else if ((e.getClickCount() == 1) && shiftPressed && 
        (e.isAltDown() || e.isMetaDown())) {
      Runtime exEnv = Runtime.getRuntime();
      JobEditor.logger.info("Requesting garabage collection...");
      exEnv.gc();
      JobEditor.logger.info("Garabage collection done.");
    }
    else if ((e.getClickCount() == 1) && 
        (e.isAltDown() || e.isMetaDown())) {
      // Shift with Alt or Meta is caught by the branch above, so this report runs only without
      // Shift.
      Runtime exEnv = Runtime.getRuntime();
      long total = exEnv.totalMemory();
      long free = exEnv.freeMemory();
      long used = total - free;
      // The percentage is used over total, truncated; for example, 30 used of 120 total logs 25%.
      JobEditor.logger.info("MEMORY: total=" + total + " free=" +
          free + " used=" + used + " " +
          (long)(( (double)used/(double)total) * 100.0) + "%");
    }
  }
}
