/*
 * Menu-bar entry for printing to the screen. It logs a debug line and forwards to the
 * filePrintToScreen action of the selected RemoteDMSInternalFrame's panel with a null event. With
 * any other selection nothing is printed.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

class FilePrintToScreenAction extends AbstractAction {

	private final MenuBar menuBar;

	FilePrintToScreenAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {

		menuBar.logger.debug("filePrint");

		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		if ( currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().filePrintToScreen.actionPerformed(null);
		}
	}
}
