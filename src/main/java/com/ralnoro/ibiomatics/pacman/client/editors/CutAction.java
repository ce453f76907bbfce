/*
 * Cuts the selected text of the code editor in the desktop's selected frame to the clipboard. Only
 * a RemoteDMSInternalFrame is handled, so a log frame, another frame type or no selection makes
 * the action a no-op.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

class CutAction extends AbstractAction {

	private final MenuBar menuBar;

	CutAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(ActionEvent e) {

		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		if ( currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().cut();
		}
	}
}
