package com.ralnoro.ibiomatics.pacman.client.editors;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
* Process the Save As user request for the selected frame.
*/
class SaveAsAction extends AbstractAction {

	private final MenuBar menuBar;

	SaveAsAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Just forwards the call to RemoteDMSPanel::saveSASAsAction
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// get current selected frame
		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		// If no frame is selected or the selected frame is not an editor, the click does nothing.
		if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().saveSASAsAction.actionPerformed(null);
		}
	}
}
