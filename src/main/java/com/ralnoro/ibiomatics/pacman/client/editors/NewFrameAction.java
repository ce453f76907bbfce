package com.ralnoro.ibiomatics.pacman.client.editors;

import javax.swing.AbstractAction;

/**
* Creates a new editor frame.
*/
class NewFrameAction extends AbstractAction {

	private final MenuBar menuBar;

	NewFrameAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* we just forward the call to the MenuBar
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// The menu bar creates the frame, so this action keeps no state of its own.
		menuBar.createFrame();
    }
}
