package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

        class MenuBar$21 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$21(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {

				JInternalFrame currentSelectedInternalFrame = MenuBar.desktop.getSelectedInternalFrame();
				// useNewWindow records that a frame was created because the selected editor was
				// dirty or had text, and noInternalFrame records that no editor frame was selected
				// at all.
				boolean useNewWindow = false;
				boolean noInternalFrame = true;

				// An empty, unmodified editor is reused; otherwise the file opens in a new frame
				if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
					noInternalFrame = false;
					RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;

					if (remoteDMSPanel.getIsDirty() || remoteDMSPanel.getHasText()){
						useNewWindow = true;
						menuBar.createFrame();
					} else {
						remoteDMSPanel.getRemoteDMSPanel().openSASAction.actionPerformed(null);
					}
				}


				if (useNewWindow || noInternalFrame){
					if (noInternalFrame){
						menuBar.createFrame();
					}
					// The selection is read again after createFrame, so the open goes to whichever
					// frame is selected now; if that is not an editor frame, nothing is opened.
					currentSelectedInternalFrame = MenuBar.desktop.getSelectedInternalFrame();
					if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
						RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
						remoteDMSPanel.getRemoteDMSPanel().openSASAction.actionPerformed(null);
					}
				}
            }
        }
