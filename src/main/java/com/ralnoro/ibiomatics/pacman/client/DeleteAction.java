/*
 * Deletes the selected SAS Work files on the server after confirmation and removes them from the
 * local work-library tree. Each selected leaf is resolved to a file, checked for existence and
 * confirmed by the user. Data explorer dialogs open on that file are then looked up in the
 * viewer's dataExplorerDialogs map, and the user must agree to close them before the delete goes
 * ahead; map entries without a live dialog are dropped along the way. The wait cursor is restored
 * in the finally block on every exit path.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.de.applet.DataExplorer;
import com.ralnoro.ibiomatics.pacman.client.editors.ContainerPanel;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

class DeleteAction extends AbstractAction {
	private final WorkLogViewer viewer;

	DeleteAction(WorkLogViewer viewer, String name) {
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
					if (workItem.isLeaf()) {
						try {
							FileInfo logItemFile = workItem.getReceivedFileInfo();
							if (logItemFile == null) {
								logItemFile = workItem.getFile();
							}
							// A missing file shows a notice and returns, which also skips every
							// later selection.
							if (logItemFile == null ||
							    !viewer.pacmanController.getSelectorController().fileInfoExists(logItemFile)) {
								JOptionPane.showMessageDialog(viewer,
				                                              RB.getStringResource("WorkLogViewer.fileDoesNotExistWarning.txt"),
				                                              RB.getStringResource("WorkLogViewer.information.txt"),
				                                              JOptionPane.INFORMATION_MESSAGE);
								return;
							} else {
								// catalogParts[0] is the name up to the first dot, and the prompts
								// show it as work.<name>.
								String catalogParts[] = logItemFile.getName().split("\\.");
								// prompt for confirmation
								Object options[] = {RB.getStringResource("WorkLogViewer.ok.txt"),
								                    RB.getStringResource("WorkLogViewer.cancel.txt")};
								int confirmation = JOptionPane
								.showOptionDialog(null,
						                          RB.getStringResource("WorkLogViewer.promptfordelete.txt")
						                          + "work."
						                          + catalogParts[0]
						                          + RB.getStringResource("WorkLogViewer.questionmark.txt"),
						                          RB.getStringResource("WorkLogViewer.deleteconf.txt"),
						                          JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
						                          options, options[0]);
								// showOptionDialog returns the index of the chosen button, so 0
								// (YES_OPTION) means the first button, OK; Cancel gives 1 and
								// closing the dialog gives -1, and both of these skip this file.
								if (confirmation == JOptionPane.YES_OPTION) {
									// close any open data explorer dialog for this file first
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
										// path followed by "___" and more text, so one file can
										// have several entries, e.g. "/w/a.sas7bdat" and
										// "/w/a.sas7bdat___1".
										if (key.equals(path) || key.startsWith(path + "___")) {
											// we found the file, see if the dialog is displayed
											de = (DataExplorer) viewer.dataExplorerDialogs.get(key);
											if (de != null) {
												// Only a dialog that still has a controller triggers
												// the extra prompt; declining it leaves that dialog
												// and its map entry in place.
												if (de.getDEController() != null) {
													deConfirmation = JOptionPane
													.showOptionDialog(null,
							                                          RB
							                                          .getStringResource("WorkLogViewer.deOpenDeleteConfirmation.txt")
							                                          + "work."
							                                          + catalogParts[0]
							                                          + RB
							                                          .getStringResource("WorkLogViewer.questionmark.txt"),
							                                          RB.getStringResource("WorkLogViewer.deleteconf.txt"),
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
									LogItem workLibLogItem = (LogItem) workItem.getParent();
									// The server delete runs only when every matching dialog was
									// closed or none was open. Short-circuiting skips
									// deleteSASWorkFile after a declined close, and both that case
									// and a false result from the server end in the not-deleted
									// warning.
									if (deConfirmation == JOptionPane.YES_OPTION &&
									    viewer.pacmanController.deleteSASWorkFile(workItem)) {
										// the file was deleted on the server
										workLibLogItem.remove(workLibLogItem.getIndex(workItem));
										ContainerPanel.getTreeModel().nodeStructureChanged(workLibLogItem);
									} else {
										JOptionPane.showMessageDialog(viewer,
					                                                  RB.getStringResource("WorkLogViewer.fileNotDeleted.txt"),
					                                                  RB.getStringResource("WorkLogViewer.warning.txt"),
					                                                  JOptionPane.INFORMATION_MESSAGE);
									}
								}
							}
						} catch (Exception ex) {
							// Failures are caught per item, so one failed delete is logged and
							// reported while the loop continues with the next selection.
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
