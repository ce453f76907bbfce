/*
 * Menu action that runs the parse action of the panel inside the selected remote DMS internal
 * frame, passing a null event; when another frame or no frame is selected it does nothing.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

final class RunParseAction extends AbstractAction {
	private final MenuBar menuBar;
	RunParseAction(MenuBar menuBar) {
		this.menuBar = menuBar; 
	}
	public void actionPerformed(ActionEvent e) {
		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		if( currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame)currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().parseAction.actionPerformed(null);
		}
	}
}
