/*
 * Delegates straight to the menu bar's documentation display, whatever internal frame happens to
 * be selected.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowDocumentationAction extends AbstractAction {
	private final MenuBar menuBar;

	ShowDocumentationAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(ActionEvent e) {
		menuBar.showSASDocumentationURL();
	}
}
