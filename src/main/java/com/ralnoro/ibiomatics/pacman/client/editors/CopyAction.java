/*
 * Copies selected text to the clipboard from the frame selected on the menu bar's desktop. A
 * RemoteDMSInternalFrame copies from its code editor pane and a RemoteDMSLogFrame from its log
 * viewer pane. Any other frame, or no selected frame (null fails instanceof), does nothing.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

class CopyAction extends AbstractAction {

	private final MenuBar menuBar;

	CopyAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(ActionEvent e) {

		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		if ( currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().copy();
		}
		else if ( currentSelectedInternalFrame instanceof RemoteDMSLogFrame ) {
			// Unlike the cut and paste actions, copy also handles log frames, so log text can be
			// taken out.
			RemoteDMSLogFrame remoteDMSLogframe = (RemoteDMSLogFrame) currentSelectedInternalFrame;
			remoteDMSLogframe.getRemoteDMSLogPanel().getLogListViewer().getEditorPane().copy();
		}
	}
}
