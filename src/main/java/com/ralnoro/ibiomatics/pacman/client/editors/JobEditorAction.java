/*
 * Opens the job editor through MenuBar.showJobEditor. Any exception it throws is logged as a
 * warning instead of reaching the event thread.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import javax.swing.AbstractAction;

/**
* JobEditor Button Action
*/
class JobEditorAction extends AbstractAction {

	private final MenuBar menuBar;

	JobEditorAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Shows the Job Editor.
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {
		try {
			menuBar.showJobEditor();
		}
		catch (Exception ex) {
			menuBar.logger.warn("Cannot Open  Job Editor", ex);
		}
	}
}
