/*
 * Opens the go-to-line dialog of the editor pane inside the selected internal frame, the code
 * editor for a code frame or the log list viewer for a log frame; any other selection, including
 * none, does nothing.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

class GoToLineAction extends AbstractAction {
	private final MenuBar menuBar;

	GoToLineAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(ActionEvent e) {
		JInternalFrame currentSelectedInternalFrame = MenuBar.desktop.getSelectedInternalFrame();
		if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame)currentSelectedInternalFrame;
			// Both branches end at an editor pane offering the same dialog call; only the path
			// that reaches it differs.
			remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().dlgGoToLine();
		} else if (currentSelectedInternalFrame instanceof RemoteDMSLogFrame) {
			RemoteDMSLogFrame remoteDMSLogframe = (RemoteDMSLogFrame)currentSelectedInternalFrame;
			remoteDMSLogframe.getRemoteDMSLogPanel().getLogListViewer().getEditorPane().dlgGoToLine();
		}
	}
}
