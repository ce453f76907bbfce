/*
 * Handles the mouse on the work-log tree: a double click opens the selected item through the
 * viewer, and a popup-trigger gesture builds a context menu from the current selection. The popup
 * trigger can arrive on press, release or click depending on the platform, so all three handlers
 * check for it. Each first moves the selection to the row under the pointer unless that row is
 * already selected. doPopup picks menu items by node kind and file extension, wires them to
 * actions held by the viewer, and shows the menu only if at least one item was added.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

class WorkLogViewerMouseListener extends MouseAdapter {
	private final WorkLogViewer viewer;

	WorkLogViewerMouseListener(WorkLogViewer viewer) {
		this.viewer = viewer;
	}

	public void mouseClicked(MouseEvent e) {
      // Any double click, whatever the button, opens the item, and the popup check is reached only
      // for other clicks.
      if (e.getClickCount() == 2) {
			viewer.viewItem();
      } else if (e.isPopupTrigger()) {
         int selRow = viewer.bundleTree.getRowForLocation(e.getX(), e.getY());
         // Right-clicking a row that is already selected keeps a multi-row selection intact;
         // otherwise the selection becomes that single row.
         if (!viewer.bundleTree.isRowSelected(selRow)) {
            viewer.bundleTree.setSelectionRow(selRow);
         }
         doPopup(e);
      }
	}


   public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) {
         int selRow = viewer.bundleTree.getRowForLocation(e.getX(), e.getY());
         if (!viewer.bundleTree.isRowSelected(selRow)) {
            viewer.bundleTree.setSelectionRow(selRow);
         }
         doPopup(e);
      }
   }


   public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
         int selRow = viewer.bundleTree.getRowForLocation(e.getX(), e.getY());
         if (!viewer.bundleTree.isRowSelected(selRow)) {
            viewer.bundleTree.setSelectionRow(selRow);
         }
         doPopup(e);
      }
   }


   /**
    * This is the method that gets called to produce the popup menu.
    * It will add menu items as needed
    */
   public void doPopup(MouseEvent e) {

	// The menu is rebuilt on every trigger from the current selection, so it always reflects the
	// latest state.
	JPopupMenu pop = new JPopupMenu();
	TreePath paths[] = viewer.bundleTree.getSelectionPaths();
      // An empty selection produces no menu at all.
      if (paths == null || paths.length == 0) {
         return;
      }
      // Only a single selection gets menu items; with several rows selected the menu stays empty
      // and the final check suppresses it.
      if (paths.length == 1) {

         LogItem tn = (LogItem) paths[0].getLastPathComponent();
         if (tn.isLeaf()) {

				// popup menu when a file is selected
				// options should include:
				//		View/Edit
				//		Rename
				//		Copy
				//    Delete
				//		Save As

				try {

		         // check if the file exists
					FileInfo logItemFile = tn.getReceivedFileInfo();
					// Received file info is preferred over the item's own file, as in the copy,
					// delete and rename actions.
					if (logItemFile == null) {
						logItemFile = tn.getFile();
					}
					// A file that no longer exists gets a notice instead of a menu.
					if (logItemFile == null || !viewer.pacmanController.getSelectorController().fileInfoExists(logItemFile)) {
                  JOptionPane.showMessageDialog(viewer,
                                        RB.getStringResource("WorkLogViewer.fileDoesNotExistWarning.txt"),
                                        RB.getStringResource("WorkLogViewer.information.txt"),
                                        JOptionPane.INFORMATION_MESSAGE);
			         return;
		         }

		         // check file extension
					String ext = logItemFile.getExtension();

		         // check if this is a data, view or catalog file
		         if ( viewer.isDataFile(ext) ){

			         // Data and view files get view, rename, copy, delete and save-as items, with
			         // the view item labelled from the View_View resource keys.
			         WorkLogViewer.logger.debug("showing DATA/VIEW file : " + logItemFile);
						pop.add(RB.makeMenuItem(viewer.viewAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuView_View.txt",
							            "mnudescView_View.txt",
							            "mnumnemView_View.txt",
							            "mnuacclView_View.txt"));
						pop.add(RB.makeMenuItem(viewer.renameAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuRename_Catalog.txt",
							            "mnudescRename_Catalog.txt",
							            "mnumnemRename_Catalog.txt",
							            "mnuacclRename_Catalog.txt"));
						pop.add(RB.makeMenuItem(viewer.copyAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuCopy_Catalog.txt",
							            "mnudescCopy_Catalog.txt",
							            "mnumnemCopy_Catalog.txt",
							            "mnuacclCopy_Catalog.txt"));
						pop.add(RB.makeMenuItem(viewer.deleteAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuDelete_Catalog.txt",
							            "mnudescDelete_Catalog.txt",
							            "mnumnemDelete_Catalog.txt",
							            "mnuacclDelete_Catalog.txt"));
						pop.add(RB.makeMenuItem(viewer.saveAsAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuSaveAs.txt",
							            "mnudescSaveAs.txt",
							            "mnumnemSaveAs.txt",
							            "mnuacclSaveAs.txt"));

         } else if ( "sas7bcat".equalsIgnoreCase(ext) ){

						// Catalogs, matched on the sas7bcat extension ignoring case, get the same
						// five actions, but their view item uses the View_Catalog labels.
						pop.add(RB.makeMenuItem(viewer.viewAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuView_Catalog.txt",
							            "mnudescView_Catalog.txt",
							            "mnumnemView_Catalog.txt",
							            "mnuacclView_Catalog.txt"));
						pop.add(RB.makeMenuItem(viewer.renameAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuRename_Catalog.txt",
							            "mnudescRename_Catalog.txt",
							            "mnumnemRename_Catalog.txt",
							            "mnuacclRename_Catalog.txt"));
						pop.add(RB.makeMenuItem(viewer.copyAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuCopy_Catalog.txt",
							            "mnudescCopy_Catalog.txt",
							            "mnumnemCopy_Catalog.txt",
							            "mnuacclCopy_Catalog.txt"));
						pop.add(RB.makeMenuItem(viewer.deleteAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuDelete_Catalog.txt",
							            "mnudescDelete_Catalog.txt",
							            "mnumnemDelete_Catalog.txt",
							            "mnuacclDelete_Catalog.txt"));
						pop.add(RB.makeMenuItem(viewer.saveAsAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuSaveAs.txt",
							            "mnudescSaveAs.txt",
							            "mnumnemSaveAs.txt",
							            "mnuacclSaveAs.txt"));
         } else {

						// Any other extension can only be viewed or saved as; rename, copy and
						// delete are not offered.
						pop.add(RB.makeMenuItem(viewer.viewAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuView_Catalog.txt",
							            "mnudescView_Catalog.txt",
							            "mnumnemView_Catalog.txt",
							            "mnuacclView_Catalog.txt"));
						pop.add(RB.makeMenuItem(viewer.saveAsAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuSaveAs.txt",
							            "mnudescSaveAs.txt",
							            "mnumnemSaveAs.txt",
							            "mnuacclSaveAs.txt"));
         }

                                } catch (Exception ex) {

				   // If building the menu fails, the error is logged and reported, and any items
				   // added before the failure are still shown by the check at the end.
				   WorkLogViewer.logger.error(RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
					PaCManController.handleException(viewer,
                                    RB.getStringResource("WorkLogViewer.errorRunCmd.txt"),
                                    ex);
                  }
         } else {
				// popup menu when a folder is selected
				// options should only include:
				//		Close
				//		Refresh

				//popup menu options for the SAS Work Library folder
				LogItem tnParent = (LogItem) tn.getParent();
				// Only a folder with no parent, the tree root, gets Close and Refresh; other
				// folders leave the menu empty, so it is never shown.
				if (tnParent == null) {
					// Close is added as a plain menu item that takes its label from the action
					// itself, unlike the resource-built items.
					pop.add(new JMenuItem(viewer.closeAction));
					pop.add(RB.makeMenuItem(viewer.refreshAction,
							            WorkLogViewer.MAIN_RESOURCE_TAG,
							            "mnuRefresh.txt",
							            "mnudescRefresh.txt",
							            "mnumnemRefresh.txt",
							            "mnuacclRefresh.txt"));
				}
         }
      }
      // getSubElements is empty when no item was added, so nothing appears for multiple
      // selections, non-root folders or a failure before the first item.
      if (pop.getSubElements().length > 0) {
         pop.show(viewer.bundleTree, e.getX(), e.getY());
      }
  }

}
