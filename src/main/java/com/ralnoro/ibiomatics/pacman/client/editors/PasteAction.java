/*
 * Pastes clipboard contents into the code editor of the desktop's selected RemoteDMSInternalFrame.
 * A log frame, another frame type or no selected frame leaves the action doing nothing.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

class PasteAction extends AbstractAction {

	private final MenuBar menuBar;

	PasteAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {

		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		if ( currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().paste();
		}
	}
}
