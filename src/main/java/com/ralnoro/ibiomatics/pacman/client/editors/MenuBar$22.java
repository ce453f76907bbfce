package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

        class MenuBar$22 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$22(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {
				JInternalFrame currentSelectedInternalFrame = MenuBar.desktop.getSelectedInternalFrame();

				// A null selection also fails instanceof, so the cast below is reached only for an
				// editor frame.
				if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
					RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
					remoteDMSPanel.getRemoteDMSPanel().saveSASAction.actionPerformed(null);
				}



            }
        }
