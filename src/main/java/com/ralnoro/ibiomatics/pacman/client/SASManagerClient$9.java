/*
 * Mouse listener for the about box: a double click with Ctrl and Shift held flips the controller's
 * audit flag and redraws the option pane.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class SASManagerClient$9 extends MouseAdapter {
    private final SASManagerClient.AboutAction aboutAction;

	SASManagerClient$9(SASManagerClient.AboutAction aboutAction, JOptionPane jp,
			String text) {
        this.aboutAction = aboutAction;
		this.jp = jp;
		this.text = text;
    }
		private final JOptionPane jp;

		private final String text;

		public void mouseClicked(MouseEvent e) {
			boolean shiftPressed = e.isShiftDown();
			boolean ctrlPressed = e.isControlDown();

			// Ctrl+Shift double click toggles auditing
			if ((e.getClickCount() == 2) && shiftPressed && ctrlPressed) {
				aboutAction.client.controller.setAudit(!aboutAction.client.controller.getAudit());
			// The message is rebuilt from the original text each time, so it shows Audit ON only
			// while auditing is enabled and the lines never stack up.
			jp.setMessage(text + (aboutAction.client.controller.getAudit() ? "\nAudit ON\n" : "\n"));
				jp.repaint();
			}
		}
	}
