package com.ralnoro.ibiomatics.pacman.client.editors;

import javax.swing.AbstractAction;

/**
* Action for the Save Before Run menu item.
*/
class SaveBeforeRunAction extends AbstractAction {

	private final MenuBar menuBar;

	SaveBeforeRunAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Does the Save Before Run menu item
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {
        // The checkbox state is read when clicked and applied through a static setter, so every
        // editor panel shares one save-before-run setting.
        ProcessEditorPanel.setSaveBeforeRun( menuBar.saveBeforeRun.getState());
    }
}
