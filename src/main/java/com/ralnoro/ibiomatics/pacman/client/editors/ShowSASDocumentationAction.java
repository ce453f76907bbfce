/*
 * Menu action that hands off directly to the menu bar's showSASDocumentationURL, using only the
 * MenuBar it was built with.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowSASDocumentationAction extends AbstractAction {
	private final MenuBar menuBar;
	ShowSASDocumentationAction(MenuBar menuBar) {
		this.menuBar = menuBar; 
	}
    public void actionPerformed(ActionEvent e) { menuBar.showSASDocumentationURL(); }
}
