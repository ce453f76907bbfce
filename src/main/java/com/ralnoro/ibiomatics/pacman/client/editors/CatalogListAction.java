package com.ralnoro.ibiomatics.pacman.client.editors;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
* Shows the catalog list of the selected frame.
*/
class CatalogListAction extends AbstractAction {

	private final MenuBar menuBar;

	CatalogListAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Forwards the call to RemoteDMSPanel::catalogList
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {

		// get current selected frame
		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		// If no frame is selected or the selected frame is not an editor, the click does nothing.
		if ( currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().catalogList.actionPerformed(null);
		}
	}
}
