/*
 * Clears the whole document of the editor in the selected internal frame, reached through the code
 * editor for a code frame or the log list viewer for a log frame. Any other frame, or no selection
 * at all (a null that fails both instanceof tests), leaves everything as it was.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

class ClearAllAction extends AbstractAction {
	private final MenuBar menuBar;

	ClearAllAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(ActionEvent e) {
		JInternalFrame currentSelectedInternalFrame = MenuBar.desktop.getSelectedInternalFrame();
		if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame)currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().getCodeEditorDocument().doClearAll();
		} else if (currentSelectedInternalFrame instanceof RemoteDMSLogFrame) {
			RemoteDMSLogFrame remoteDMSLogframe = (RemoteDMSLogFrame)currentSelectedInternalFrame;
			remoteDMSLogframe.getRemoteDMSLogPanel().getLogListViewer().getEditorPane().getCodeEditorDocument().doClearAll();
		}
	}
}
