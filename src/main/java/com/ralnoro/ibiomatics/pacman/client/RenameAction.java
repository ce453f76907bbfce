/*
 * Renames a selected SAS Work file to a name the user chooses and puts the renamed item back in
 * the work-library tree at the same position. For each selected leaf it resolves and checks the
 * file and prompts for a new name prefilled with the current base name. It then closes any data
 * explorer dialogs open on the file once the user agrees. Finally it checks the name against SAS
 * naming rules and asks the controller to rename the file. The wait cursor is restored in the
 * finally block on every exit path.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.de.applet.DataExplorer;
import com.ralnoro.ibiomatics.pacman.client.editors.ContainerPanel;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.utils.SASutils;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

class RenameAction extends AbstractAction {
	private final WorkLogViewer viewer;

	RenameAction(WorkLogViewer viewer, String name) {
		super(name);
		this.viewer = viewer;
	}

	public void actionPerformed(ActionEvent e) {
		// Get access to the selections in the tree
		TreePath paths[] = viewer.bundleTree.getSelectionPaths();
		try {
			if (paths != null) {
				viewer.pacmanController.showWaitCursor();
				for (int i = 0; i < paths.length; i++) {
					LogItem workItem = (LogItem) paths[i].getLastPathComponent();
					LogItem workLibLogItem = (LogItem) workItem.getParent();
					// Folders in the selection are skipped, so only leaf items can be renamed.
					if (workItem.isLeaf()) {
						try {
							FileInfo logItemFile = workItem.getReceivedFileInfo();
							if (logItemFile == null) {
								logItemFile = workItem.getFile();
							}
							// A missing file shows a notice and returns, which also skips every
							// later selection.
							if (logItemFile == null || !viewer.pacmanController.getSelectorController().fileInfoExists(logItemFile)) {
								JOptionPane.showMessageDialog(viewer,
				                                              RB.getStringResource("WorkLogViewer.fileDoesNotExistWarning.txt"),
				                                              RB.getStringResource("WorkLogViewer.information.txt"),
				                                              JOptionPane.INFORMATION_MESSAGE);
								return;
							} else {
								// The base name is the text before the first dot, e.g.
								// "sales.sas7bdat" gives a prompt and default of "sales".
								String catalogParts[] = logItemFile.getName().split("\\.");
								String defaultCopyName = catalogParts[0];
								String copyName = (String) JOptionPane.showInputDialog(null, "Rename " + catalogParts[0],
                                                                               "Rename...", JOptionPane.PLAIN_MESSAGE,
                                                                               null, null, defaultCopyName);
								// Cancelling the input dialog yields null and leaves the file
								// untouched.
								if (copyName != null) {
									// Starting at 0, which equals YES_OPTION, lets the rename
									// proceed when no open dialog matches. A declined close sets
									// the value to 1, or to -1 if the prompt is dismissed, which
									// stops the loop and skips the rename without any message.
									int deConfirmation = 0;
									DataExplorer de;
									for (Enumeration keys = viewer.dataExplorerDialogs.keys(); keys.hasMoreElements() && deConfirmation == JOptionPane.YES_OPTION;) {
										String key = (String) keys.nextElement();
										String path;
										if (workItem.getReceivedFileInfo() != null) {
											path = workItem.getReceivedFileInfo().getPath();
										} else {
											path = workItem.getFile() != null ? workItem.getFile().getPath() : "NO PATH";
										}
										// A key matches when it is the file path itself or the
										// path followed by "___" and more text, so several dialogs
										// on one file are each handled.
										if (key.equals(path) || key.startsWith(path + "___")) {
											// we found the file, see if the dialog is displayed
											de = (DataExplorer) viewer.dataExplorerDialogs.get(key);
											if (de != null) {
												if (de.getDEController() != null) {
													Object options[] = {RB.getStringResource("WorkLogViewer.ok.txt"),
													                    RB.getStringResource("WorkLogViewer.cancel.txt")};
													// The prompt returns the index of the chosen button,
													// so OK is 0 and Cancel is 1.
													deConfirmation = JOptionPane
													.showOptionDialog(null,
							                                          RB
							                                          .getStringResource("WorkLogViewer.deOpenRenameConfirmation.txt")
							                                          + "work."
							                                          + catalogParts[0]
							                                          + RB
							                                          .getStringResource("WorkLogViewer.questionmark.txt"),
							                                          RB.getStringResource("WorkLogViewer.renameconf.txt"),
							                                          JOptionPane.DEFAULT_OPTION,
							                                          JOptionPane.WARNING_MESSAGE, null, options, options[0]);
													if (deConfirmation == JOptionPane.YES_OPTION) {
														de.close(true);
														viewer.dataExplorerDialogs.remove(key);
													}
												} else {
													// this data explorer dialog is no longer valid
													viewer.dataExplorerDialogs.remove(key);
												}
											} else {
												// this data explorer dialog is no longer valid
												viewer.dataExplorerDialogs.remove(key);
											}
										}
									}
									// Open dialogs are closed before the name is checked, so an
									// invalid or taken name still leaves them closed.
									if (deConfirmation == JOptionPane.YES_OPTION) {
									boolean isValidSASName = SASutils.isValidSASName(copyName);
									if (isValidSASName) {
										// A false result is reported to the user as a name that
										// already exists.
										if (viewer.pacmanController.checkNewSASWorkFileName(workLibLogItem, workItem, copyName)) {
											// rename the work file
											LogItem renameWorkItem = viewer.pacmanController.renameSASWorkFile(workItem,
			                                                                                                   copyName);
											// replace this item in the local SAS Work catalog
											int selectedRow = workLibLogItem.getIndex(workItem);
											// Removing the old node and inserting the returned one
											// at the same index keeps the file's position, e.g. an
											// item at index 2 is replaced in place at index 2.
											workLibLogItem.remove(selectedRow);
											workLibLogItem.insert(renameWorkItem, selectedRow);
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
							}
						} catch (Exception ex) {
							// Failures are caught per item, so one failed rename is logged and
							// reported while the loop continues.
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
