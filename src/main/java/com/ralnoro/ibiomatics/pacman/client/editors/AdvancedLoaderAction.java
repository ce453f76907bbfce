/*
 * Opens the selector exporter dialog (the Advanced Loader), giving it the FileInfo of the node
 * currently selected in the menu bar's selector tree. The selection is read again on each call.
 * Any exception while building or showing the dialog is logged as a warning rather than passed on
 * to the Swing event thread.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode;
import com.ralnoro.ibiomatics.selector.client.SelectorExporter;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

/**
* Opens the Advanced Loader for the selected tree node.
*/
class AdvancedLoaderAction extends AbstractAction {

	private final MenuBar menuBar;

	AdvancedLoaderAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Shows the Advanced Loader dialog, passing the selected node as parent path.
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {
		try {
			TreePath currentSelectedPath = menuBar.selectorTree.getSelectionPath();
			FileInfo cinf = null;
			Map argMap = new HashMap();
			// With no selection the map stays empty, so the exporter is created without a
			// "parentPath" entry.
			if (currentSelectedPath != null) {
				ExplorerTreeNode tn = (ExplorerTreeNode) MenuBar.getTreeNode(currentSelectedPath);
				cinf = (FileInfo) tn.getUserObject();
				argMap.put("parentPath", cinf);
			}
			SelectorExporter advancedLoader = new SelectorExporter(argMap, menuBar.selectorController);
			advancedLoader.showDialog();
		} catch (Exception ex) {
			menuBar.logger.warn("Cannot Open  Advanced Loader", ex);
		}
	}
}
