/*
 * Undoes the last edit in the code editor of the selected RemoteDMSInternalFrame. It reaches the
 * document's undo manager through the panel and editor pane and calls doUndo. The manager is found
 * afresh from the current selection each time; other frame types or no selection make it a no-op.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

class UndoAction extends AbstractAction {

	private final MenuBar menuBar;

	UndoAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(ActionEvent e) {

		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		if ( currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
			remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().getCodeEditorDocument().getUndoManager().doUndo();
		}
	}
}
