/*
 * Forwards the menu command to the test-without-save action owned by the selected code frame's
 * panel, passing a null event; log frames, other frames and no selection are ignored.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

class TestNoSaveAction extends AbstractAction {
	private final MenuBar menuBar;

	TestNoSaveAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(ActionEvent e) {
		JInternalFrame currentSelectedInternalFrame = MenuBar.desktop.getSelectedInternalFrame();
		if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame)currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().testNoSaveAction.actionPerformed(null);
		}
	}
}
