package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

        class MenuBar$18 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$18(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {
				// The printer and screen print actions log this same debug message, so the log
				// alone does not show which output was chosen.
				MenuBar.logger.debug("filePrint");

				JInternalFrame currentSelectedInternalFrame = MenuBar.desktop.getSelectedInternalFrame();

				// instanceof is false for null, so with no selected frame, or a frame of another
				// kind, the action only logs.
				if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
					RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
					remoteDMSPanel.getRemoteDMSPanel().filePrintToPDF.actionPerformed(null);
				}


            }
        }
