package com.ralnoro.ibiomatics.pacman.client.editors;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
* Saves the SAS program of the selected frame.
*/
class SaveAction extends AbstractAction {

	private final MenuBar menuBar;

	SaveAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* This method kicks off the save.
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// get current selected frame
		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		// If no frame is selected or the selected frame is not an editor, the click does nothing.
		if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
			// The panel's own save action does the work and receives a null event.
			remoteDMSPanel.getRemoteDMSPanel().saveSASAction.actionPerformed(null);
		}
	}
}
