package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

        class MenuBar$36 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$36(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {
				JInternalFrame currentSelectedInternalFrame = MenuBar.desktop.getSelectedInternalFrame();

				// A null selection also fails instanceof, so the call chain below is reached only
				// for an editor frame.
				if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
					RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
					remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().paste();
				}
            }
        }
