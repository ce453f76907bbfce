package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
* Refreshes the remote DMS panel of the selected frame.
*/
class RefreshAction extends AbstractAction {

	private final MenuBar menuBar;

	RefreshAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Does the refresh menu item command.
	*/
	public void actionPerformed(ActionEvent e) {

		// get current selected frame
		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		// If no frame is selected or the selected frame is not an editor, the click does nothing.
		if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().refreshAction.actionPerformed(null);
		}
	}
}
