/*
 * Menu action that hands every event straight to the viewer's doSave.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SaveAction extends AbstractAction {
	private final WorkLogViewer viewer;

	SaveAction(WorkLogViewer viewer, String name) {
		super(name);
		this.viewer = viewer;
	}

	public void actionPerformed(ActionEvent e) {
		viewer.doSave();
	}
}
