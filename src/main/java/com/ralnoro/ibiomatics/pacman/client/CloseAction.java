package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.pacman.server.LogItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

/**
 * Closes the selected item, deletes every work file, then rebuilds the list.
 */
class CloseAction extends AbstractAction {
	private final WorkLogViewer viewer;

	CloseAction(WorkLogViewer viewer, String name) {
		super(name);
		this.viewer = viewer;
	}

	public void actionPerformed(ActionEvent e) {

		try {

			// Only the first selected path is used; a null selection throws and lands in the catch
			// below.
			TreePath paths[] = viewer.bundleTree.getSelectionPaths();
			LogItem tn = (LogItem) paths[0].getLastPathComponent();

			// close the selected item and delete all SAS Work files
			viewer.close(tn);
			// Deletion covers all work files, not just the selected one.
			viewer.pacmanController.deleteAllSASWorkFiles();

			// get a fresh list of the SAS Work files
			viewer.refreshAction.actionPerformed(null);
		} catch (Exception exc) {
			WorkLogViewer.logger.error(RB.getStringResource("WorkLogViewer.noDeleteWorkItems.txt"), exc);
		}
	}
}
