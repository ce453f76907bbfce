/*
 * Menu action that asks the controller for the SAS Work library's log item and, when one comes
 * back, adds it to the container panel's tree. A null result adds nothing, and any exception is
 * only logged.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.pacman.client.editors.ContainerPanel;
import com.ralnoro.ibiomatics.pacman.server.LogItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AddWorkLogAction extends AbstractAction {
	private final WorkLogViewer viewer;

	AddWorkLogAction(WorkLogViewer viewer, String name) {
		super(name);
		this.viewer = viewer;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			LogItem workLogItem = viewer.pacmanController.getSASWorkLogItem();
			if (workLogItem != null) {
				ContainerPanel.addWorkLogItem(workLogItem);
			}
		} catch (Exception exc) {
			WorkLogViewer.logger.error("Could not get information about the work Library.", exc);
		}
	}
}
