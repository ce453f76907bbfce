package com.ralnoro.ibiomatics.pacman.client.editors;

import javax.swing.AbstractAction;

/**
* Action for the Ignore Parameters menu item.
*/
class IgnoreParametersAction extends AbstractAction {

	private final MenuBar menuBar;

	IgnoreParametersAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Does the Ignore Parameters menu item
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    // The value is read from the menu bar's preferences item at the moment of the click and
	    // applied through a static setter, so it affects every editor panel.
	    ProcessEditorPanel.setIgnoreParameters( menuBar.preferences.getState());
    }
}
