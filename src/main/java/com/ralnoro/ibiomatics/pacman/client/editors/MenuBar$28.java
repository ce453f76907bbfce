package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode;
import com.ralnoro.ibiomatics.selector.client.SelectorExporter;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

        class MenuBar$28 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$28(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {

					// Any exception while building or showing the dialog, including a failed cast
					// of the tree node or its user object, is logged as a warning instead of
					// reaching the Swing event thread.
					try {
					TreePath currentSelectedPath = MenuBar.selectorTree.getSelectionPath();

					FileInfo cinf = null;
					Map argMap = new HashMap();

					// With no tree selection the map stays empty, and the exporter opens without a
					// parentPath.
					if (currentSelectedPath != null) {
						ExplorerTreeNode tn = (ExplorerTreeNode) MenuBar.getTreeNode(currentSelectedPath);
						cinf = (FileInfo) tn.getUserObject();
						argMap.put("parentPath", cinf);
					}

					
						
					SelectorExporter advancedLoader = new SelectorExporter(argMap,
							MenuBar.selectorController);

					advancedLoader.showDialog();

					} catch (Exception e1) {
						MenuBar.logger.warn("Cannot Open  Advanced Loader", e1);
					}
            }
        }
