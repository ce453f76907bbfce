/*
 * Menu action that runs the test-without-save action of the panel inside the selected remote DMS
 * internal frame with a null event; when another frame or no frame is selected it does nothing.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

final class RunTestNoSaveAction extends AbstractAction {
	private final MenuBar menuBar;
	RunTestNoSaveAction(MenuBar menuBar) {
		this.menuBar = menuBar; 
	}
	public void actionPerformed(ActionEvent e) {
		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		if( currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame)currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().testNoSaveAction.actionPerformed(null);
		}
	}
}
