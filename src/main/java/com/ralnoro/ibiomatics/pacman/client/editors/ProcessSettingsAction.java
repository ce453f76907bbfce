/*
 * Opens process settings for the desktop's selected RemoteDMSInternalFrame by calling its panel's
 * processSettingsAction with a null event. Any other frame type, or no selected frame, does
 * nothing.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

class ProcessSettingsAction extends AbstractAction {

	private final MenuBar menuBar;

	ProcessSettingsAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(ActionEvent e) {

		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		if ( currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().processSettingsAction.actionPerformed(null);
		}
	}
}
