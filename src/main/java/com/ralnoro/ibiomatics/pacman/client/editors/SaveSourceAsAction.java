package com.ralnoro.ibiomatics.pacman.client.editors;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
* Saves the source of the selected frame under a new name.
*/
class SaveSourceAsAction extends AbstractAction {

	private final MenuBar menuBar;

	SaveSourceAsAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Just forwards the call to RemoteDMSPanel::saveSourceAsAction
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {
		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		// If no frame is selected or the selected frame is not an editor, the click does nothing.
		if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().saveSourceAsAction.actionPerformed(null);
		}
    }
}
