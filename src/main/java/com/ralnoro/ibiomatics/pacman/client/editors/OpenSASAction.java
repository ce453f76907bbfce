package com.ralnoro.ibiomatics.pacman.client.editors;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
* Opens a SAS program, using a new frame when the selected one is already in use.
*/
class OpenSASAction extends AbstractAction {

	private final MenuBar menuBar;

	OpenSASAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Opens the SAS program in the selected frame or in a new one.
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {

		// get current selected frame
		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		// A frame counts as in use if it is dirty or already holds text; in that case the file
		// opens in a new frame and the existing content is kept.
		boolean useNewWindow = false;
		// This stays true when no frame is selected and also when the selected frame is not an
		// editor, such as a log frame.
		boolean noInternalFrame = true;
		if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			noInternalFrame = false;
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;

			if (remoteDMSPanel.getIsDirty() || remoteDMSPanel.getHasText()) {
				useNewWindow = true;
				// if it is dirty or has text, open a new frame and open the file there
				menuBar.createFrame();
			}
			else {
				// otherwise, use the same frame
				remoteDMSPanel.getRemoteDMSPanel().openSASAction.actionPerformed(null);
			}
		}

		// If no frame exists, then we create one. And,
		// in the case that the selected frame was in use,
		// a new frame has already been created
		if (useNewWindow || noInternalFrame ) {
			// In the in-use case a frame was already created above, so a second one must not be
			// created here.
			if (noInternalFrame) {
				menuBar.createFrame();
			}
			// now that a new frame has been created, basically we just
			// run the open button action on it
			currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
			if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
				RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
				remoteDMSPanel.getRemoteDMSPanel().openSASAction.actionPerformed(null);
			}
		}
	}
}
