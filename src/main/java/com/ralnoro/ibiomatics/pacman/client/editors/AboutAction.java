/*
 * Shows a modal About box whose title and text come from resource strings, adding an "Audit ON"
 * line while the shared controller's audit flag is set.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

class AboutAction extends AbstractAction {
	private final MenuBar menuBar;

	AboutAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(ActionEvent e) {
		String title = RB.getStringResource("PPE.", "msgAboutDialogTitle.txt");
		String text = RB.getStringResource("PPE.", "msgAboutDialogText.txt");
		// The plain text is also handed to the mouse listener so it can rebuild this message
		// later.
		JOptionPane jp = new JOptionPane(text+(MenuBar.pacmanController.getAudit() ? "\nAudit ON\n" : "\n"), JOptionPane.PLAIN_MESSAGE);
		final JDialog jd = jp.createDialog(MenuBar.desktop, title);
		jd.addMouseListener(new AboutMouseListener(this, jp, text));
		jd.show();
	}
}
