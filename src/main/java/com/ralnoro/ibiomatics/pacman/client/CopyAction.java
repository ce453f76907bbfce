/*
 * Copies each selected SAS Work file under a name the user chooses and inserts the copy into the
 * local work-library tree just after the original. For each selected leaf it resolves the file,
 * checks that it still exists, and prompts for a name that defaults to the base name plus _copy.
 * It then checks the name against SAS naming rules and asks the controller whether the name is
 * free before copying. The wait cursor is restored in the finally block on every exit path.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.pacman.client.editors.ContainerPanel;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.utils.SASutils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

class CopyAction extends AbstractAction {
	private final WorkLogViewer viewer;

	CopyAction(WorkLogViewer viewer, String name) {
		super(name);
		this.viewer = viewer;
	}

	public void actionPerformed(ActionEvent e) {
		// Get access to the selections in the tree
		TreePath paths[] = viewer.bundleTree.getSelectionPaths();
		try {
			// With nothing selected the method does nothing, but the finally block still restores
			// the normal cursor.
			if (paths != null) {
				viewer.pacmanController.showWaitCursor();
				for (int i = 0; i < paths.length; i++) {
					LogItem workItem = (LogItem) paths[i].getLastPathComponent();
					LogItem workLibLogItem = (LogItem) workItem.getParent();
					// Folders in the selection are skipped, so only leaf items are copied.
					if (workItem.isLeaf()) {
						try {
							// The received file info takes priority over the item's own file, and
							// either one may be missing.
							FileInfo logItemFile = workItem.getReceivedFileInfo();
							if (logItemFile == null) {
								logItemFile = workItem.getFile();
							}
							if (logItemFile == null || !viewer.pacmanController.getSelectorController().fileInfoExists(logItemFile)) {
								JOptionPane.showMessageDialog(viewer,
				                                              RB.getStringResource("WorkLogViewer.fileDoesNotExistWarning.txt"),
				                                              RB.getStringResource("WorkLogViewer.information.txt"),
				                                              JOptionPane.INFORMATION_MESSAGE);
								// A missing file ends the whole action, so later selections are
								// not processed; the finally block still resets the cursor.
								return;
							} else {
								// Only the part before the first dot is used, e.g.
								// "sales.sas7bdat" gives "sales" and a default name of
								// "sales_copy".
								String catalogParts[] = logItemFile.getName().split("\\.");
								String defaultCopyName = catalogParts[0] + "_copy";
								String copyName = (String) JOptionPane.showInputDialog(null,
			                                                                           RB
			                                                                           .getStringResource("WorkLogViewer.mnuCopy_Catalog.txt")
			                                                                           + " " + catalogParts[0],
			                                                                           RB.getStringResource("WorkLogViewer.mnuCopyElipses.txt"),
			                                                                           JOptionPane.PLAIN_MESSAGE, null,
			                                                                           null, defaultCopyName);
								// A null result means the input dialog was cancelled, so this item
								// is left alone and the loop moves on.
								if (copyName != null) {
									boolean isValidSASName = SASutils.isValidSASName(copyName);
									if (isValidSASName) {
										// A false result is reported to the user as a name that
										// already exists.
										if (viewer.pacmanController.checkNewSASWorkFileName(workLibLogItem, workItem, copyName)) {
											// copy the new work file
											LogItem copyWorkItem = viewer.pacmanController.copySASWorkFile(workItem, copyName);
											// add this item to the local SAS Work catalog
											int selectedRow = workLibLogItem.getIndex(workItem);
											// Inserting at the original's index plus one puts the
											// copy directly below it, e.g. an original at index 2
											// puts the copy at index 3; nodeStructureChanged then
											// makes the tree redraw the library's children.
											workLibLogItem.insert(copyWorkItem, selectedRow + 1);
											ContainerPanel.getTreeModel().nodeStructureChanged(workLibLogItem);
										} else {
											JOptionPane.showMessageDialog(viewer,
						                                                  RB.getStringResource("WorkLogViewer.selectedNameExists.txt"),
						                                                  RB.getStringResource("WorkLogViewer.invalidName.txt"),
						                                                  JOptionPane.INFORMATION_MESSAGE);
										}
									} else {
										JOptionPane.showMessageDialog(viewer,
					                                                  RB.getStringResource("WorkLogViewer.selectedNameNotValid.txt"),
					                                                  RB.getStringResource("WorkLogViewer.invalidName.txt"),
					                                                  JOptionPane.INFORMATION_MESSAGE);
									}
								}
							}
						} catch (Exception ex) {
							// Failures are caught per item, so one failed copy is logged and
							// reported without stopping the remaining selections.
							WorkLogViewer.logger.error(RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
							PaCManController.handleException(viewer,
							                                 RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
						}
					}
				}
			}
		} finally {
			viewer.pacmanController.showNormalCursor();
		}
	}
}
