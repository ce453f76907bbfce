package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.SASManagerClient;

import javax.swing.AbstractAction;

/**
* Shows the SAS manager dialog.
*/
class ShowSASManagerAction extends AbstractAction {

	private final MenuBar menuBar;

	ShowSASManagerAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Creates the SAS manager client on first use and shows its dialog.
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// The client is built on the first click and reused after that, so later clicks show the
		// same dialog again.
		if ( menuBar.sasmanagerClient == null) {
			menuBar.sasmanagerClient = new SASManagerClient( MenuBar.pacmanController.getConnectionProps(), MenuBar.pacmanController, MenuBar.pacmanController.getApplicationFactory());
		}
		menuBar.sasmanagerClient.showDialog();
	}
}
