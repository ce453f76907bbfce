/*
 * Treats clicks on the About dialog as hidden diagnostic gestures: one flips the controller's
 * audit flag and refreshes the shown message, one asks the JVM to collect garbage, and one logs
 * heap figures.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class AboutMouseListener extends MouseAdapter {
	private final JOptionPane optionPane;
	private final String text;
	private final AboutAction owner;

	AboutMouseListener(AboutAction owner, JOptionPane optionPane, String text) {
		this.owner = owner;
		this.optionPane = optionPane;
		this.text = text;
	}

	public void mouseClicked(MouseEvent e) {
		boolean shiftPressed = e.isShiftDown();
		boolean ctrlPressed = e.isControlDown();
		// Conditions are tested in order, so a Shift+Alt/Meta single click takes only the
		// collection branch and never logs memory; other clicks do nothing.
		if (e.getClickCount() == 2 && shiftPressed && ctrlPressed) {
			// Ctrl+Shift double click toggles auditing
			MenuBar.pacmanController.setAudit(!MenuBar.pacmanController.getAudit());
			// Built from the stored base text rather than the current message, so repeated toggles
			// never stack audit lines.
			optionPane.setMessage(text+(MenuBar.pacmanController.getAudit() ? "\nAudit ON\n" : "\n"));
			optionPane.repaint();
		} else if (e.getClickCount() == 1 && shiftPressed && (e.isAltDown() || e.isMetaDown())) {
			// Shift+Alt/Meta click requests garbage collection
			Runtime exEnv = Runtime.getRuntime(); 
			MenuBar.logger.info("Requesting garabage collection...");
			exEnv.gc();
			MenuBar.logger.info("Garabage collection done.");
		} else if (e.getClickCount() == 1 && (e.isAltDown() || e.isMetaDown())) {
			// Alt/Meta click logs memory usage
			Runtime exEnv = Runtime.getRuntime(); 
			long total = exEnv.totalMemory();
			long free  = exEnv.freeMemory();
			long used  = total - free;
			// The percentage is used over current heap size, truncated: total 200000000 and free
			// 50000000 give used 150000000 and 75%.
			MenuBar.logger.info("MEMORY: total="+total+" free="+free+" used="+used+" "+(long)((double)used/(double)total*(double)100)+"%");
		}
	}
}
