package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

        class MenuBar$32 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$32(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {
				JInternalFrame currentSelectedInternalFrame = MenuBar.desktop.getSelectedInternalFrame();

				if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
					RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
					// Undo uses the document's own undo manager, so history belongs to each editor
					// and does not cross frames.
					remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().getCodeEditorDocument().getUndoManager().doUndo();
				}
            }
        }
