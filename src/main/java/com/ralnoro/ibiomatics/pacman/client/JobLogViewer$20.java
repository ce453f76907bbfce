/*
 * Mouse listener on the About dialog that reacts to clicks made with modifier keys. It holds the
 * option pane, the base message and the action that created it, and it reaches the viewer's
 * controller through that action.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class JobLogViewer$20
extends MouseAdapter {
    private final JOptionPane jp;
    private final String text;
    private final JobLogViewer$19 action;

    JobLogViewer$20(JobLogViewer$19 action, JOptionPane jp, String text) {
        this.action = action;
        this.jp = jp;
        this.text = text;
    }

    public void mouseClicked(MouseEvent e) {
        boolean shiftPressed = e.isShiftDown();
        boolean ctrlPressed = e.isControlDown();
        // Hidden shortcuts: Ctrl+Shift double-click toggles auditing, Shift+Alt click runs GC, Alt click logs memory use
        if (e.getClickCount() == 2 && shiftPressed && ctrlPressed) {
            // The audit flag is flipped first, then the message is rebuilt from the base text, so
            // the Audit ON line appears or goes away without reopening the dialog.
            this.action.viewer.pacmanController.setAudit(!this.action.viewer.pacmanController.getAudit());
            this.jp.setMessage(this.text + (this.action.viewer.pacmanController.getAudit() ? "\nAudit ON\n" : "\n"));
            this.jp.repaint();
        } else if (e.getClickCount() == 1 && shiftPressed && (e.isAltDown() || e.isMetaDown())) {
            Runtime exEnv = Runtime.getRuntime();
            JobLogViewer.logger.info("Requesting garabage collection...");
            exEnv.gc();
            JobLogViewer.logger.info("Garabage collection done.");
        } else if (e.getClickCount() == 1 && (e.isAltDown() || e.isMetaDown())) {
            Runtime exEnv = Runtime.getRuntime();
            long total = exEnv.totalMemory();
            long free = exEnv.freeMemory();
            // Used memory is the heap total minus the free part, both measured in bytes from this
            // runtime.
            long used = total - free;
            // The percentage is used over total, truncated to a whole number: 30,000,000 used of
            // 120,000,000 gives 25.0 and logs 25%.
            JobLogViewer.logger.info("MEMORY: total=" + total + " free=" + free + " used=" + used + " " + (long)((double)used / (double)total * 100.0) + "%");
        }
    }
}
