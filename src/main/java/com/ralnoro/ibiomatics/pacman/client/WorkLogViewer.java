/*
 * Shows the SAS work library log as a Swing tree panel and lets the user view, copy, rename,
 * delete, save elsewhere and clear the work files behind its leaf nodes. A mouse listener builds a
 * popup whose entries depend on the selected node's file type. The view, copy, rename and delete
 * actions read the current tree selection, resolve each leaf's file (preferring the received file
 * info), check through the selector controller that it still exists, and then call the controller.
 * Viewing routes by extension to a Data Explorer window, a catalog editor, or the desktop's own
 * application. Open explorers and catalog editors are kept in two tables keyed by file path, and
 * rename, delete and close sweep the explorer table so windows on a changing file are closed
 * first.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.de.applet.DataExplorer;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.pacman.client.editors.ContainerPanel;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.pacman.server.SASTableItem;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;
import com.ralnoro.ibiomatics.selector.client.CatalogEditor;
import com.ralnoro.ibiomatics.selector.client.OpenViewDialog;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.utils.PropertyUtils;
import com.ralnoro.ibiomatics.utils.SASutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkLogViewer extends JPanel
{
    private static final String CLASS_NAME = WorkLogViewer.class.getName();
    /**
     * Computed as the simple class name plus a dot, so it holds "WorkLogViewer."; the popup passes
     * it with each group of menu key names when building menu items.
     */
    private static final String MAIN_RESOURCE_TAG = new StringBuffer()
        .append(CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1)).append(".").toString();

    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    /**
     * Set once by the constructor and used by every action for file checks, work-file operations,
     * the wait cursor and error dialogs; the actions assume it is non-null.
     */
    private PaCManController pacmanController = null;

    /**
     * Built by the constructor over the supplied model; every action reads its selection paths,
     * and the constructor limits it to one selected node at a time.
     */
    private JTree bundleTree = null;

    /**
     * Loaded once in the constructor; the renderer picks among the folder variants by expansion,
     * error level and saved state, and uses imgTable for data-file leaves.
     */
    private ImageIcon imgTable = null;
    private ImageIcon imgFolder = null;
    private ImageIcon imgFolderOpen = null;
    private ImageIcon imgFolderErrors = null;
    private ImageIcon imgFolderOpenErrors = null;
    private ImageIcon imgFolderNoSave = null;
    private ImageIcon imgFolderOpenNoSave = null;

    /**
     * Maps a file path to the DataExplorer opened on it; a further explorer on the same path is
     * stored under the path plus "___" plus the counter, e.g. "/w/a___0", so rename and delete can
     * find all of them by prefix.
     */
    private Hashtable dataExplorerDialogs = new Hashtable();
    /**
     * Uses the same key scheme as the explorer table and is filled by showCatalog; no method here
     * reads or removes its entries.
     */
    private Hashtable catalogEditorDialogs = new Hashtable();

    /**
     * Filled lazily by isDataFile from the type table for STUDY, TABLE and VIEW, then reused
     * unchanged for the life of the panel.
     */
    private Set dataFileTypes = null;
    /**
     * Suffix source shared by both dialog tables and incremented on each use, so suffixes are not
     * reused: two extra explorers and then one extra catalog editor get suffixes 0, 1 and 2 in
     * opening order.
     */
    private int counter = 0;
    /**
     * Compared with a file's extension to route catalogs; viewItem and the popup compare ignoring
     * case, while the renderer compares exactly.
     */
    private static final String CATALOGEXTENSION = "sas7bcat";

    /**
     * Asks the controller for the current work-library log item and hands it to ContainerPanel
     * when one exists; a null item leaves the tree as it is, and any exception is only logged, so
     * the user sees no dialog.
     */
    private AbstractAction refreshAction = new AbstractAction("Refresh")
	{
	    public void actionPerformed(ActionEvent e)
	    {
		try
		{
		    LogItem workLogItem = pacmanController.getSASWorkLogItem();

		    if (workLogItem != null)
		    {
			ContainerPanel.addWorkLogItem(workLogItem);
		    }
		}
		catch (Exception exc)
		{
		    logger.error("Could not get information about the work Library.", exc);
		}
	    }
	};

    /**
     * Delegates to doSave and drops its boolean result; the popup offers it for every kind of
     * leaf.
     */
    private AbstractAction saveAsAction = new AbstractAction("Save As")
	{
	    public void actionPerformed(ActionEvent e)
	    {
		doSave();
	    }
	};

    /**
     * Offered only for the root node: it closes every open explorer through close, which also
     * deletes the work files, then calls deleteAllSASWorkFiles itself and refreshes the tree. Its
     * menu text is read from a resource when the field is initialised.
     */
    public AbstractAction closeAction =
	new AbstractAction(RB.getStringResource("WorkLogViewer.mnuFile_Close.txt"))
	{
	    public void actionPerformed(ActionEvent e)
	    {
	        try
	        {
	        	// Only the first selected path is used; with no selection paths is null, the
	        	// lookup throws, and the catch logs it without deleting anything.
	        	TreePath[] paths = bundleTree.getSelectionPaths();
	            LogItem tn = (LogItem) paths[0].getLastPathComponent();

	            // First close all of the data explorers...
		        close(tn);

	            // Runs only after close has shut the explorers; an exception here is logged and
	            // also skips the refresh below.
	            pacmanController.deleteAllSASWorkFiles();

	            // Re-reads the work log item so the tree reflects the emptied library;
	            // refreshAction never reads the null event.
	            refreshAction.actionPerformed(null);
	        }
	        catch (Exception exc)
	        {
	            logger.error(
	                RB.getStringResource("WorkLogViewer.noDeleteWorkItems.txt"), exc);
	        }
	    }
	};

    /**
     * For each selected leaf, asks for a new SAS name, checks its syntax and that it is unused in
     * the parent library, then copies the work file and inserts the copy just below the original.
     * Non-leaf selections are skipped.
     */
    private AbstractAction copyAction = new AbstractAction("Copy")
	{
	    public void actionPerformed(ActionEvent e)
	    {
			TreePath[] paths = bundleTree.getSelectionPaths();

			try
			{
		        // No selection leaves paths null and the action does nothing; otherwise the wait
		        // cursor is shown and the finally block restores it on every exit, including the
		        // early return and exceptions.
		        if (paths != null)
		        {
		            pacmanController.showWaitCursor();

		            for (int i = 0; i < paths.length; i++)
		            {
		                LogItem workItem = (LogItem) paths[i].getLastPathComponent();
		                // The parent library node is needed both for the name-uniqueness check and
		                // to insert the copy next to the original.
		                LogItem workLibLogItem = (LogItem) workItem.getParent();

		                if (workItem.isLeaf())
		                {
		                    try
		                    {
		                        // The received file info takes priority; the plain file is the
		                        // fallback when nothing was received.
		                        FileInfo logItemFile = workItem.getReceivedFileInfo() == null?
		                            workItem.getFile()
		                            :workItem.getReceivedFileInfo();

		                        // A missing file shows a notice and returns from the whole action,
		                        // so any later selected paths are not processed.
		                        if ((logItemFile == null) ||
		                            !pacmanController.getSelectorController().fileInfoExists(logItemFile))
		                        {
		                            JOptionPane.showMessageDialog(
		                                WorkLogViewer.this,
		                                RB.getStringResource("WorkLogViewer.fileDoesNotExistWarning.txt"),
		                                RB.getStringResource("WorkLogViewer.information.txt"),
		                                JOptionPane.INFORMATION_MESSAGE );
		                            return;
		                        }

		                        String[] catalogParts = logItemFile.getName().split("\\.");
		                        // The default takes the text before the first dot and appends
		                        // "_copy": "class.sas7bdat" splits into "class" and "sas7bdat" and
		                        // gives "class_copy". A name without a dot is used whole.
		                        String defaultCopyName = new StringBuffer().append(catalogParts[0]).append("_copy").toString();

		                        // Returns null when the user cancels or closes the dialog, which
		                        // skips the copy with no message; the dialog has no parent
		                        // component.
		                        String copyName = (String)JOptionPane.showInputDialog(
								null,
								new StringBuffer().append(RB.getStringResource("WorkLogViewer.mnuCopy_Catalog.txt")).append(" ").append(catalogParts[0]).toString(),
								RB.getStringResource("WorkLogViewer.mnuCopyElipses.txt"),
								JOptionPane.PLAIN_MESSAGE,
								null,
								null,
								defaultCopyName);

						        if (copyName != null)
						        {
						            // Two checks run in order, SAS name syntax first and then
						            // uniqueness in the library; each failure shows its own notice
						            // and leaves the tree unchanged.
						            boolean isValidSASName = SASutils.isValidSASName(copyName);

						            if (isValidSASName)
						            {
						                // Check that the name of the file
						                // does not already exist...
						                if (pacmanController.checkNewSASWorkFileName(workLibLogItem, workItem, copyName))
						                {
			                                // The controller returns the tree node for the copy;
			                                // it is inserted at the original's index plus one
			                                // (original at 2, copy at 3) and nodeStructureChanged
			                                // on ContainerPanel's model redraws that library's
			                                // children.
			                                LogItem copyWorkItem = (LogItem)
			                                    pacmanController.copySASWorkFile(workItem, copyName);

						                    int selectedRow = workLibLogItem.getIndex(workItem);
						                    workLibLogItem.insert( copyWorkItem, selectedRow + 1 );
						                    ((DefaultTreeModel)ContainerPanel.getTreeModel()).nodeStructureChanged(workLibLogItem);
						                }
						                else
						                {
			                                JOptionPane.showMessageDialog(
										WorkLogViewer.this,
				                                 RB.getStringResource("WorkLogViewer.selectedNameExists.txt"),
										RB.getStringResource("WorkLogViewer.invalidName.txt"),
										JOptionPane.INFORMATION_MESSAGE );
			                        }
			                    }
			                    else
			                    {
			                    	JOptionPane.showMessageDialog(
									WorkLogViewer.this,
			                            RB.getStringResource("WorkLogViewer.selectedNameNotValid.txt"),
									RB.getStringResource("WorkLogViewer.invalidName.txt"),
									JOptionPane.INFORMATION_MESSAGE );
			                	}
			                }
		                }
		                catch (Exception ex)
		                {
		                    // A failure on one item is logged and shown in a dialog, and the loop
		                    // goes on to the next selected path.
		                    logger.error(RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
		                    PaCManController.handleException(WorkLogViewer.this,
		                        RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
		                }
		            }
		        }
			}
			}
			finally
			{
			    pacmanController.showNormalCursor();
			}
	    }
	};

    /**
     * Works like copyAction, but before renaming it offers to close each open Data Explorer on the
     * file, and the new node replaces the old one at the same index.
     */
    private AbstractAction renameAction = new AbstractAction("Rename")
	{
	    public void actionPerformed(ActionEvent e)
	    {
            TreePath[] paths = bundleTree.getSelectionPaths();

            try
            {
                if (paths != null)
                {
            		pacmanController.showWaitCursor();

                    for (int i = 0; i < paths.length; i++)
                    {
                        LogItem workItem = (LogItem) paths[i].getLastPathComponent();
                        LogItem workLibLogItem = (LogItem) workItem.getParent();

                        if (workItem.isLeaf())
                        {
                            try
                            {
		                        FileInfo logItemFile = workItem.getReceivedFileInfo() == null?
		                            workItem.getFile()
		                            :workItem.getReceivedFileInfo();

                                if ((logItemFile == null) ||
                                    !pacmanController.getSelectorController().fileInfoExists(logItemFile))
                                {
                                    JOptionPane.showMessageDialog(
                                        WorkLogViewer.this,
		                                RB.getStringResource("WorkLogViewer.fileDoesNotExistWarning.txt"),
                                        RB.getStringResource("WorkLogViewer.information.txt"),
                                        JOptionPane.INFORMATION_MESSAGE );
                                    return;
                                }

                                String[] catalogParts = logItemFile.getName().split("\\.");
                                // The default is the name before its first dot, so
                                // "class.sas7bdat" proposes "class"; cancelling the prompt returns
                                // null and skips everything below.
                                String defaultCopyName = catalogParts[0];

                                String copyName = (String)JOptionPane.showInputDialog(
 									null,
 									new StringBuffer().append("Rename ").append(catalogParts[0]).toString(),
 									"Rename...",
 									JOptionPane.PLAIN_MESSAGE,
 									null,
 									null,
 									defaultCopyName);

 						        if (copyName != null)
 						        {
                                    // First check dataexplorer opened..........
                                    int deConfirmation = 0;

 			                        // Walks every cached explorer; the loop stops as soon as the
 			                        // user declines one, so deConfirmation also serves as the
 			                        // go-ahead for the rename below.
 			                        Enumeration keys = dataExplorerDialogs.keys();

 			                        while (keys.hasMoreElements() && deConfirmation == 0)
 			                        {
 				                        String key = (String) keys.nextElement();
 	                                    // The lookup path prefers the received file, then the
 	                                    // plain file, and falls back to "NO PATH" when neither
 	                                    // exists, the same way showTable builds its keys.
 	                                    String path = workItem.getReceivedFileInfo() != null
 	                                        ? workItem.getReceivedFileInfo().getPath()
 	                                        : (workItem.getFile() != null
 		                                           ? workItem.getFile().getPath() : "NO PATH");

 				                        // Matches the base key and every suffixed duplicate: for
 				                        // path "/w/a" both "/w/a" and "/w/a___3" match, while
 				                        // "/w/ab" does not, because the prefix includes the "___"
 				                        // separator.
 				                        if (key.equals(path) ||
 					                         key.startsWith(new StringBuffer().append(path).append("___").toString()))
 				                        {
 					                        DataExplorer de = (DataExplorer) dataExplorerDialogs.get(key);

 					                        if (de != null)
 					                        {
 					                            // An entry whose explorer has no controller is
 					                            // dropped without a prompt; only explorers with a
 					                            // controller are asked about.
 					                            if (de.getDEController() != null)
 					                            {
 						                            Object[] options =
 						                            {
 						                                RB.getStringResource("WorkLogViewer.ok.txt"),
 							                            RB.getStringResource("WorkLogViewer.cancel.txt")
 						                            };

 						                            // Closing the dialog window returns -1, which counts
 						                            // as declining just as Cancel (index 1) does.
 						                            deConfirmation = JOptionPane.showOptionDialog(
									        null,
									        new StringBuffer().append(RB.getStringResource("WorkLogViewer.deOpenRenameConfirmation.txt")).append("work.")
										        .append(catalogParts[0])
										        .append(RB.getStringResource("WorkLogViewer.questionmark.txt"))
										        .toString(),
									        RB.getStringResource("WorkLogViewer.renameconf.txt"),
									        JOptionPane.DEFAULT_OPTION,
									        JOptionPane.WARNING_MESSAGE,
									        null,
									        options,
									        options[0]);

						                            // Option 0 is OK. Declining stops the loop, so no
						                            // later explorer is asked and the rename is cancelled.
						                            if (deConfirmation == 0)
						                            {
						                                de.close(true);
						                                dataExplorerDialogs.remove(key);
						                            }
						                        }
						                        else
						                        {
											dataExplorerDialogs.remove(key);
										}
					                        }
					                        else
					                        {
								dataExplorerDialogs.remove(key);
							    }
				                        }
 			                        }

                                    // Still 0 when no matching explorer existed or all were
                                    // closed; the name checks then run. Explorers closed above
                                    // stay closed even if the name is then rejected.
                                    if (deConfirmation == 0)
                                    {
         						        boolean isValidSASName = SASutils.isValidSASName(copyName);

        						        if (isValidSASName)
      						        {
      						            // Check that the name of the file
      						            // does not already exist...
      						            if (pacmanController.checkNewSASWorkFileName(workLibLogItem, workItem, copyName))
      						            {
      			                                // The controller returns a fresh node for the
      			                                // renamed file; removing the old node and inserting
      			                                // the new one at the same index keeps its position,
      			                                // e.g. row 2 stays row 2, before the library's
      			                                // children are redrawn.
      			                                LogItem renameWorkItem = (LogItem)
      			                                    pacmanController.renameSASWorkFile(workItem, copyName);

      						                    int selectedRow = workLibLogItem.getIndex(workItem);
      						                    workLibLogItem.remove(selectedRow);
      						                    workLibLogItem.insert(renameWorkItem, selectedRow);
         						            ((DefaultTreeModel)ContainerPanel.getTreeModel()).nodeStructureChanged(workLibLogItem);
      						            }
      						            else
      						            {
      			                                JOptionPane.showMessageDialog(
   											WorkLogViewer.this,
				                                RB.getStringResource("WorkLogViewer.selectedNameExists.txt"),
   											RB.getStringResource("WorkLogViewer.invalidName.txt"),
   											JOptionPane.INFORMATION_MESSAGE );
  		                        }
  		                    }
  		                    else
  		                    {
  		                    	JOptionPane.showMessageDialog(
 								WorkLogViewer.this,
		                            RB.getStringResource("WorkLogViewer.selectedNameNotValid.txt"),
 								RB.getStringResource("WorkLogViewer.invalidName.txt"),
 								JOptionPane.INFORMATION_MESSAGE );
  		                }
  		                } }

                            }
                            catch (Exception ex)
                            {
                                logger.error(RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
                                PaCManController.handleException(WorkLogViewer.this,
                                    RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
                            }
                        }
                    }
                }
            }
            finally
            {
        	pacmanController.showNormalCursor();
            }
	    }
	};

    /**
     * For each selected leaf, confirms the deletion, offers to close explorers open on the file,
     * then deletes through the controller and removes the node from its library.
     */
    private AbstractAction deleteAction = new AbstractAction("Delete")
	{
	    public void actionPerformed(ActionEvent e)
	    {
		TreePath[] paths = bundleTree.getSelectionPaths();

		try
		{
            if (paths != null)
            {
                	pacmanController.showWaitCursor();

                for (int i = 0; i < paths.length; i++)
                    {
                    LogItem workItem = (LogItem) paths[i].getLastPathComponent();

                    if (workItem.isLeaf())
					{
	                        try
	                        {
		                        FileInfo logItemFile = workItem.getReceivedFileInfo() == null?
		                            workItem.getFile()
		                            :workItem.getReceivedFileInfo();

		                        if ((logItemFile == null) ||
		                            !pacmanController.getSelectorController().fileInfoExists(logItemFile))
		                        {
		                            JOptionPane.showMessageDialog(
		                                WorkLogViewer.this,
		                                RB.getStringResource("WorkLogViewer.fileDoesNotExistWarning.txt"),
		                                RB.getStringResource("WorkLogViewer.information.txt"),
		                                JOptionPane.INFORMATION_MESSAGE );
		                            return;
		                        }

	                            String[] catalogParts = logItemFile.getName().split("\\.");

				                Object[] options =
				                {
				                    RB.getStringResource("WorkLogViewer.ok.txt"),
					            RB.getStringResource("WorkLogViewer.cancel.txt")
				                };

				                // The prompt joins the resource text, "work.", the name before the
				                // first dot and the question-mark resource; only option 0 (OK)
				                // goes on, while Cancel or closing the dialog does nothing at all.
				                int confirmation = JOptionPane.showOptionDialog(
						    null,
						    new StringBuffer().append(RB.getStringResource("WorkLogViewer.promptfordelete.txt")).append("work.")
							    .append(catalogParts[0])
							    .append(RB.getStringResource("WorkLogViewer.questionmark.txt")).toString(),
						    RB.getStringResource("WorkLogViewer.deleteconf.txt"),
						    JOptionPane.DEFAULT_OPTION,
						    JOptionPane.WARNING_MESSAGE,
						    null,
						    options,
						    options[0]);

	                            if (confirmation == 0)
	                            {
	                                // First check dataexplorer opened..........
	                                int deConfirmation = 0;

					        // The same explorer sweep as in rename, with its own option array; the
					        // loop ends at the first declined prompt.
					        Enumeration keys = dataExplorerDialogs.keys();

					        while (keys.hasMoreElements() && deConfirmation == 0)
					        {
						        String key = (String) keys.nextElement();
	                                    String path = workItem.getReceivedFileInfo() != null
	                                        ? workItem.getReceivedFileInfo().getPath()
	                                        : (workItem.getFile() != null
		                                           ? workItem.getFile().getPath() : "NO PATH");

						        if (key.equals(path) ||
							         key.startsWith(new StringBuffer().append(path).append("___").toString()))
						        {
							        DataExplorer de = (DataExplorer) dataExplorerDialogs.get(key);

							        if (de != null)
							        {
							            if (de.getDEController() != null)
							            {
								            Object[] options2 =
								            {
								                RB.getStringResource("WorkLogViewer.ok.txt"),
									            RB.getStringResource("WorkLogViewer.cancel.txt")
								            };

								            deConfirmation = JOptionPane.showOptionDialog(
										        null,
										        new StringBuffer().append(RB.getStringResource("WorkLogViewer.deOpenDeleteConfirmation.txt"))
										            .append("work.").append(catalogParts[0])
											        .append(RB.getStringResource("WorkLogViewer.questionmark.txt"))
											        .toString(),
										        RB.getStringResource("WorkLogViewer.deleteconf.txt"),
										        JOptionPane.DEFAULT_OPTION,
										        JOptionPane.WARNING_MESSAGE,
										        null,
										        options2,
										        options2[0]);

								            if (deConfirmation == 0)
								            {
								                de.close(true);
								                dataExplorerDialogs.remove(key);
									    }
								}
							        else
							        {
								    dataExplorerDialogs.remove(key);
							    }
							}
						        else
						        {
							    dataExplorerDialogs.remove(key);
						    }
					    }
					        }

	                                LogItem workLibLogItem = (LogItem)workItem.getParent();

	                                // The node is removed only when every prompted explorer was
	                                // closed and the controller reports success. Through
	                                // short-circuit evaluation, declining an explorer prompt skips
	                                // the delete call and ends in the not-deleted notice, the same
	                                // as a failed delete.
	                                if ((deConfirmation == 0) && pacmanController.deleteSASWorkFile(workItem))
	                                {
	                                    workLibLogItem.remove(workLibLogItem.getIndex(workItem));
	                                    ((DefaultTreeModel)ContainerPanel.getTreeModel()).nodeStructureChanged(workLibLogItem);
	                                }
			                else
			                {
			                    JOptionPane.showMessageDialog(
				            WorkLogViewer.this,
				            RB.getStringResource("WorkLogViewer.fileNotDeleted.txt"),
				            RB.getStringResource("WorkLogViewer.warning.txt"),
				            JOptionPane.INFORMATION_MESSAGE );
			        }
	                            }
	                        }
	                        catch (Exception ex)
	                        {
	                            logger.error(RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
		                    PaCManController.handleException(WorkLogViewer.this,
				            RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
			    }
                    }
                }
            }
            }
            finally
            {
            	pacmanController.showNormalCursor();
            }
	    }
	};

    /**
     * Delegates to viewItem, which a double click on the tree also runs.
     */
    private AbstractAction viewAction = new AbstractAction("View")
	{
	    public void actionPerformed(ActionEvent e)
	    {
			viewItem();
	    }
	};

    /**
     * Loads the icons, builds the tree over bundleNodes with this panel's renderer and mouse
     * handling, and places it in a scroll pane that fills the panel. The node actions later notify
     * the model from ContainerPanel.getTreeModel rather than bundleNodes.
     */
    public WorkLogViewer(PaCManController pc, DefaultTreeModel bundleNodes)
    {
		logger.debug(">> Constructor WorkLogViewer");

        pacmanController = pc;

		// Each icon is looked up by a resource key naming its image; all seven are loaded before
		// the tree, and so the renderer, is created.
		imgTable = RB.createImage(
			RB.getStringResource("WorkLogViewer.imgTable"));

		imgFolder = RB.createImage(
			RB.getStringResource("WorkLogViewer.imgFolder"));

		imgFolderOpen = RB.createImage(
			RB.getStringResource("WorkLogViewer.imgFolderOpen"));

		imgFolderErrors = RB.createImage(
			RB.getStringResource("WorkLogViewer.imgFolderErrors"));

		imgFolderOpenErrors = RB.createImage(
			RB.getStringResource("WorkLogViewer.imgFolderOpenErrors"));

		imgFolderNoSave = RB.createImage(
			RB.getStringResource("WorkLogViewer.imgFolderNoSave"));

		imgFolderOpenNoSave = RB.createImage(
			RB.getStringResource("WorkLogViewer.imgFolderOpenNoSave"));

        GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;

		setLayout(gridBag);

		//////////////////////////////////////////////////////////
        // Leftside Tree
        //////////////////////////////////////////////////////////
		bundleTree = new JTree(bundleNodes);
		// Root handles and the angled line style only change how the tree is drawn; the renderer
		// supplies icons and labels.
		bundleTree.setShowsRootHandles(true);
		bundleTree.putClientProperty("JTree.lineStyle", "Angled");
        bundleTree.setCellRenderer(new LeafRenderer());
        // With single selection, every action's loop over selection paths handles at most one
        // node.
        bundleTree.getSelectionModel().setSelectionMode(
		TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Popup triggers are checked on press, release and click, because platforms differ in
        // which mouse event carries the trigger; before the menu is built the row under the
        // pointer is selected if it is not already.
        bundleTree.addMouseListener(
		new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A double click opens the selection through viewItem, and on that event the
                    // popup check is not reached.
                    if (e.getClickCount() == 2) {
                viewItem();
                    }
                    else if (e.isPopupTrigger())
                    {
		                int selRow = bundleTree.getRowForLocation(e.getX(), e.getY());

		                if (!bundleTree.isRowSelected(selRow))
		                {
		                    bundleTree.setSelectionRow(selRow);
		                }

			doPopup(e);
		            }
	                }

             	    public void mousePressed(MouseEvent e)
             	    {
				if ( e.isPopupTrigger() )
				{
				    int selRow = bundleTree.getRowForLocation(e.getX(), e.getY());

				    if ( !bundleTree.isRowSelected(selRow) )
				    {
                        bundleTree.setSelectionRow(selRow);
				    }

				    doPopup(e);
				}
                	    }

             	    public void mouseReleased(MouseEvent e)
             	    {
				if ( e.isPopupTrigger() )
				{
				    int selRow = bundleTree.getRowForLocation(e.getX(), e.getY());

				    if ( !bundleTree.isRowSelected(selRow) )
				    {
                        bundleTree.setSelectionRow(selRow);
				    }

				    doPopup(e);
				}
                	    }

                    // Builds the menu for the current selection: nothing with no selection,
                    // type-specific entries for a leaf whose file still exists, Close and Refresh
                    // for the root, and nothing for other folder nodes.
                    public void doPopup(MouseEvent e)
                    {
                        JPopupMenu pop = new JPopupMenu();
        			TreePath[] paths = bundleTree.getSelectionPaths();

				if ((paths == null) || (paths.length == 0))
				{
					return;
				}

		         // More than one selected path adds no entries; with single selection set, this
		         // branch is the one normally taken.
		         if (paths.length == 1)
		         {
                             LogItem tn = (LogItem) paths[0].getLastPathComponent();

					if (tn.isLeaf())
					{
                  			 try
                  			 {
                            			FileInfo logItemFile = tn.getReceivedFileInfo() == null?
		                                 tn.getFile()
		                                 :tn.getReceivedFileInfo();

		                        // A leaf whose file is gone shows a notice instead of a menu.
		                        if ((logItemFile == null) ||
		                            !pacmanController.getSelectorController().fileInfoExists(logItemFile))
		                        {
		                            JOptionPane.showMessageDialog(
		                                WorkLogViewer.this,
		                                RB.getStringResource("WorkLogViewer.fileDoesNotExistWarning.txt"),
		                                RB.getStringResource("WorkLogViewer.information.txt"),
		                                JOptionPane.INFORMATION_MESSAGE );
		                            return;
			                }

                                String ext = logItemFile.getExtension();

                                // Data files get View, Rename, Copy, Delete and Save As; catalogs
                                // get the same five with the catalog View label; any other type
                                // gets only View and Save As.
                                if (isDataFile(ext))
                                {
                                    logger.debug(new StringBuffer().append("showing DATA/VIEW file : ").append(logItemFile).toString());
                                    pop.add(RB.makeMenuItem(viewAction,
                                        MAIN_RESOURCE_TAG,
                                        "mnuView_View.txt",
                                        "mnudescView_View.txt",
                                        "mnumnemView_View.txt",
                                        "mnuacclView_View.txt"));
                                    pop.add(RB.makeMenuItem(renameAction,
                                        MAIN_RESOURCE_TAG,
                                        "mnuRename_Catalog.txt",
                                        "mnudescRename_Catalog.txt",
                                        "mnumnemRename_Catalog.txt",
                                        "mnuacclRename_Catalog.txt"));
                                    pop.add(RB.makeMenuItem(copyAction,
                                        MAIN_RESOURCE_TAG,
                                        "mnuCopy_Catalog.txt",
                                        "mnudescCopy_Catalog.txt",
                                        "mnumnemCopy_Catalog.txt",
                                        "mnuacclCopy_Catalog.txt"));
                                    pop.add(RB.makeMenuItem(deleteAction,
                                        MAIN_RESOURCE_TAG,
                                        "mnuDelete_Catalog.txt",
                                        "mnudescDelete_Catalog.txt",
                                        "mnumnemDelete_Catalog.txt",
                                        "mnuacclDelete_Catalog.txt"));
                                    pop.add(RB.makeMenuItem(saveAsAction,
                                        MAIN_RESOURCE_TAG,
                                        "mnuSaveAs.txt",
                                        "mnudescSaveAs.txt",
                                        "mnumnemSaveAs.txt",
                                        "mnuacclSaveAs.txt"));
                                }
                                else if (CATALOGEXTENSION.equalsIgnoreCase(ext))
                                {
                                    pop.add(RB.makeMenuItem(viewAction,
                                        MAIN_RESOURCE_TAG,
                                        "mnuView_Catalog.txt",
                                        "mnudescView_Catalog.txt",
                                        "mnumnemView_Catalog.txt",
                                        "mnuacclView_Catalog.txt"));
                                    pop.add(RB.makeMenuItem(renameAction,
                                        MAIN_RESOURCE_TAG,
                                        "mnuRename_Catalog.txt",
                                        "mnudescRename_Catalog.txt",
                                        "mnumnemRename_Catalog.txt",
                                        "mnuacclRename_Catalog.txt"));
                                    pop.add(RB.makeMenuItem(copyAction,
                                            MAIN_RESOURCE_TAG,
					    "mnuCopy_Catalog.txt",
					    "mnudescCopy_Catalog.txt",
					    "mnumnemCopy_Catalog.txt",
					    "mnuacclCopy_Catalog.txt"));
                                    pop.add(RB.makeMenuItem(deleteAction,
                                            MAIN_RESOURCE_TAG,
                                            "mnuDelete_Catalog.txt",
                                            "mnudescDelete_Catalog.txt",
                                            "mnumnemDelete_Catalog.txt",
                                            "mnuacclDelete_Catalog.txt"));
                                    pop.add(RB.makeMenuItem(saveAsAction,
                                        MAIN_RESOURCE_TAG,
                                        "mnuSaveAs.txt",
                                        "mnudescSaveAs.txt",
                                        "mnumnemSaveAs.txt",
                                        "mnuacclSaveAs.txt"));
                                }
                                else
                                {
                                    pop.add(RB.makeMenuItem(viewAction,
                                        MAIN_RESOURCE_TAG,
                                        "mnuView_Catalog.txt",
                                        "mnudescView_Catalog.txt",
                                        "mnumnemView_Catalog.txt",
                                        "mnuacclView_Catalog.txt"));
                                    pop.add(RB.makeMenuItem(saveAsAction,
                                        MAIN_RESOURCE_TAG,
                                        "mnuSaveAs.txt",
                                        "mnudescSaveAs.txt",
                                        "mnumnemSaveAs.txt",
                                        "mnuacclSaveAs.txt"));
                                }
                                }
                              catch (Exception ex)
                              {
                                    logger.error(RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
                                    PaCManController.handleException(WorkLogViewer.this,
                                        RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
                              }
                         }
		         else
		         {
                         // Only a node without a parent, the tree's root, gets Close and Refresh;
                         // Close uses a plain menu item labelled by the action's own name.
                         LogItem tnParent = (LogItem)tn.getParent();

                         if (tnParent == null)
                         {
			    pop.add(new JMenuItem(closeAction));
                            pop.add(RB.makeMenuItem(refreshAction,
                                MAIN_RESOURCE_TAG,
                                "mnuRefresh.txt",
                                "mnudescRefresh.txt",
                                "mnumnemRefresh.txt",
                                "mnuacclRefresh.txt"));
                         }
			}
		}
		            // An empty menu is not shown, so right-clicking a folder below the root shows
		            // nothing.
		            if (pop.getSubElements().length > 0) {
		                pop.show(bundleTree, e.getX(), e.getY() );
		            }
                                    } } );
                JScrollPane jsp =
            new JScrollPane(bundleTree);

		// A single cell with full weight in both directions and fill BOTH lets the scroll pane
		// take all of the panel's space, less a one-pixel inset.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;

		gridBag.setConstraints(jsp,gbc);
		add(jsp);

	logger.debug("<< Constructor WorkLogViewer");
    }

    /**
     * Saves a copy of the first selected leaf's file to a place chosen in the selector dialog;
     * returns false when there is no selection, the file is missing, an error occurs or the
     * chooser is cancelled.
     */
    private boolean doSave()
    {
		FileInfo logItemFileInfo = null;

        TreePath[] paths = bundleTree.getSelectionPaths();

		if (paths == null)
		{
			return false;
		}

int i=0;
        	// Only the first path is read; i stays 0.
        	LogItem tn = (LogItem) paths[i].getLastPathComponent();

		String [] fileTypeArray = null;

		try
		{
		if (tn.isLeaf())
		{
            try
		    {
                // Unlike the other handlers, the plain file is tried first and the received file
                // is the fallback.
                logItemFileInfo = tn.getFile();

                if (logItemFileInfo == null)
                {
                    logItemFileInfo = tn.getReceivedFileInfo();
                }

		        if ((logItemFileInfo == null) ||
		                !pacmanController.getSelectorController().fileInfoExists(logItemFileInfo))
		        {
			    JOptionPane.showMessageDialog(
				this,
				RB.getStringResource("WorkLogViewer.fileDoesNotExistWarning.txt"),
				RB.getStringResource("WorkLogViewer.information.txt"),
				JOptionPane.INFORMATION_MESSAGE );
			return false;
        		}

            }
            catch (Exception ex)
		        {
		            // A failure while resolving or checking the file shows a fixed English error
		            // message and stops the save.
		            JOptionPane.showMessageDialog(
		               this,
		               "An error occurred obtaining the file for this item in the log.",
		               "Error",
		               JOptionPane.ERROR_MESSAGE);
		           return false;
		        }

                // The upper-cased extension becomes the only requested type, so the chooser is
                // filtered to it. For a non-leaf node this line is skipped and both values passed
                // below stay null, which opens the chooser with the all-files filter. A null
                // extension throws here and is reported by the outer catch.
                fileTypeArray = new String[] {logItemFileInfo.getExtension().toUpperCase()};
			}
			}
			catch (Exception ex)
		        {
            PaCManController.handleException(this,
                RB.getStringResource("WorkLogViewer.errorSavingFile.txt"), ex);
                return false;
        }

        return saveFileWithPrompt(logItemFileInfo, fileTypeArray);
    }

    // used to decide which icon to display
    private boolean errorsInLogItem(LogItem tn)
    {
        // True when the most serious type among the node's messages, as ranked by
        // CodedMessageHelper, is 4 or more; the renderer then shows the error folder icons ahead
        // of any unsaved state.
        return (CodedMessageHelper.getMostSeriousType(tn.getMessages(true)) >= 4);
    }

    /**
    * Are we able to create a Data Explorer for this type?
    */
    public boolean isDataFile(String filetype)
    {
        // The first call fetches the type table once and copies its keys into a set, so later
        // calls are plain set lookups.
        if (dataFileTypes == null)
        {
                Hashtable fTypes = pacmanController.getSelectorController().getFileListFromTypes(
                new String[] {"STUDY", "TABLE", "VIEW"});

                logger.debug(new StringBuffer().append("Types for TABLE = ").append(fTypes).toString());

                dataFileTypes =
                    new HashSet(Collections.list(fTypes.keys()));
        }

        // The argument is upper-cased before the lookup, so only upper-case keys in the cached set
        // can match; a null type stays null and never matches, since a Hashtable's keys cannot be
        // null.
        if (filetype != null)
        {
            filetype = filetype.toUpperCase();
        }

        return dataFileTypes.contains(filetype);
    }

	private void launchAppInThreadOnFile(String file)
	{
		// A null path starts nothing; otherwise the open runs on a new AppThread, so the caller
		// returns at once and any retry prompts come from that thread.
		if (file != null)
		{
			AppThread newAppThread = new AppThread(file);
			newAppThread.start();
		}
	}

    /**
     * Copies the node's file (received file preferred) into the client work directory under its
     * own name and returns the local path; the directory preference is used as a direct prefix
     * with no separator added. The node's file must resolve, because getName is called before the
     * try.
     */
    public String copyFileToClient(LogItem tn)
    {
       // Copy the file to temp
		FileInfo fileInfo = tn.getReceivedFileInfo() != null ?
			tn.getReceivedFileInfo() : tn.getFile();
		String tmpFile =
			(new StringBuffer()).append(PropertyUtils.getPreferencesClientWorkPath()).
			append(fileInfo.getName()).toString();
		SelectorController sc = pacmanController.getSelectorController();

		try
		{
			// Copy to the client machine
			sc.getFileAsTypeOnClient(fileInfo, tmpFile, null);

			// Delete this file when we exit
			File f = new File(tmpFile);
			if (f != null)
			{
				f.deleteOnExit();
			}
		}
		catch (Exception ex)
		{
            // A failed transfer is only logged and the path is still returned, so the caller goes
            // on to open a file that may not exist.
            logger.warn("Error transferring file to the client.",ex);
		}

	    if (tmpFile == null)
	    {
		tmpFile = "";
	    }

        return tmpFile;
    }

    /**
     * Opens the node's file in a new DataExplorer window, caches the explorer under the file's
     * path for the rename, delete and close sweeps, and loads the data or view into it according
     * to the extension.
     */
    private void showTable(LogItem tn)
    {
        try
        {
            // Copying the connection properties into a new table keeps the removal below from
            // changing the controller's own table.
            Hashtable props = new Hashtable(pacmanController.getConnectionProps());
            // don't want the list of files being given to the DE
            props.remove("initialFileInfos");
            // Holds the file under Integer 0 and is handed to the explorer as the source of the
            // open event.
            Hashtable initialFileInfos = new Hashtable();

            FileInfo file = tn.getReceivedFileInfo() != null
                ? tn.getReceivedFileInfo() : tn.getFile();

                if ((file == null) ||
                    !pacmanController.getSelectorController().fileInfoExists(file))
                {
                    JOptionPane.showMessageDialog(
                        this,
                        RB.getStringResource("WorkLogViewer.fileDoesNotExistWarning.txt"),
                        RB.getStringResource("WorkLogViewer.information.txt"),
                        JOptionPane.INFORMATION_MESSAGE );
                    return;
                }

            logger.debug(new StringBuffer().append("Preparing to launch: ").append(file.getDomainURI()).toString());
		initialFileInfos.put(new Integer(0), file);
            DataExplorer dataExplorer = new DataExplorer(props, pacmanController.getApplicationFactory());

            // Built exactly like the lookup path in rename and delete, so those sweeps find this
            // explorer.
            String path = tn.getReceivedFileInfo() != null
	                                              ? tn.getReceivedFileInfo().getPath()
	                                              : (tn.getFile() != null
		                                                 ? tn.getFile().getPath() : "NO PATH");
            logger.debug(new StringBuffer().append("Path is: ").append(path).toString());

            // The outcome is the plain path when nothing is cached under it, otherwise the path
            // with a fresh counter suffix; e.g. a second window on "/w/a" is stored as "/w/a___"
            // plus the current counter.
            if (dataExplorerDialogs.size() > 0)
            {
		    if (dataExplorerDialogs.containsKey(path))
		    {
			String newkey = path;
			newkey = new StringBuffer().append(newkey).append("___").append(Integer.toString(counter)).toString();
			counter++;

			logger.debug(new StringBuffer().append("caching de dialog: ").append(newkey).toString());

			dataExplorerDialogs.put(newkey, dataExplorer);
	            }
	           else
	           {
			    logger.debug(new StringBuffer().append("caching de dialog: ").append(path).toString());

		    dataExplorerDialogs.put(path, dataExplorer);
	    }
            }
	    else
	    {
		logger.debug(new StringBuffer().append("caching de dialog: ").append(path).toString());

		dataExplorerDialogs.put(path, dataExplorer);
	    }

		// The frame is shown first and the file is loaded into it afterwards through the
		// explorer's controller.
		dataExplorer.showFrame(this);

			// Extensions CDVXML and TBVXML open through a view spec built with the selector
			// controller; every other type runs the file-open action with initialFileInfos, and
			// all but SDFXML then select all responses.
			if (!"CDVXML".equalsIgnoreCase(file.getExtension()) &&
				!"TBVXML".equalsIgnoreCase(file.getExtension()))
			{
				dataExplorer.getDEController().getDEActions().fileOpenData.actionPerformed(new ActionEvent(initialFileInfos,0,""));
				if(!"SDFXML".equalsIgnoreCase(file.getExtension()))
				{
					dataExplorer.getDEController().setCurrSelectedResponsesAll();
				}
			}
			else
			{
				OpenViewDialog.ViewAndDataSpec viewSpec = new OpenViewDialog.ViewAndDataSpec(file,
					pacmanController.getSelectorController());
				dataExplorer.getDEController().openWithView(dataExplorer.getDEController().glpMain,viewSpec);
			}
        }
        catch (Exception ex)
        {
            // Any failure here is only logged; unlike the catch in viewItem, no dialog is shown.
            logger.error("Error creating Data Explorer", ex);
        }
    }

    // Opens each selected leaf item according to its file type
    private void viewItem()
    {
        // isDataFile is tested before the catalog extension, so a type in the data list takes the
        // table route; the wait cursor is restored in the finally block on every exit, including
        // the early return.
        TreePath[] paths = bundleTree.getSelectionPaths();

		try
		{
        if (paths != null)
        {
        	pacmanController.showWaitCursor();

            	for (int i = 0; i < paths.length; i++)
		{
                			LogItem tn = (LogItem) paths[i].getLastPathComponent();

		            if (tn.isLeaf())
		            {
		                try
		                {
		            		FileInfo logItemFile = tn.getReceivedFileInfo() == null?
		                        tn.getFile()
		                        :tn.getReceivedFileInfo();

		                // A missing file shows a notice and returns from the method, skipping any
		                // further paths.
		                if ((logItemFile == null) ||
		                    !pacmanController.getSelectorController().fileInfoExists(logItemFile))
		                {
		                    JOptionPane.showMessageDialog(
		                        WorkLogViewer.this,
                                        RB.getStringResource("WorkLogViewer.fileDoesNotExistWarning.txt"),
		                        RB.getStringResource("WorkLogViewer.information.txt"),
		                        JOptionPane.INFORMATION_MESSAGE );
                                    return;
		                }

                                String ext = logItemFile.getExtension();

                                logger.debug(new StringBuffer().append("ext is ").append(ext).toString());

                                if (isDataFile(ext))
				        			{
                                    logger.debug(new StringBuffer().append("showing DATA/VIEW file : ").append(logItemFile).toString());
                                    showTable(tn);
                                }
                                else if (CATALOGEXTENSION.equalsIgnoreCase(ext))
                                {
                                    showCatalog(tn);
                                }
                                else
                                {
				    showContent(tn);
                                }
                                }
                              catch (Exception ex)
                              {
                                logger.error(RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
                                PaCManController.handleException(WorkLogViewer.this,
                                    RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
                              }
                         }
                    }
                }
				}
				finally
				{
        	pacmanController.showNormalCursor();
				}
    }

 	/**
 	 * Copies the file to the client, then on Windows opens it with the desktop's associated
 	 * program on a worker thread, and elsewhere passes a file URL to Application.showDocument,
 	 * logging any failure as a warning.
 	 */
 	public void showContent(LogItem tn)
	{
		String file = copyFileToClient(tn);
		String title = tn.getLabel();
		if (tn.isLeaf())
		{
			LogItem pn = (LogItem)tn.getParent();
			title = new StringBuffer().append(title).append(" of ").append(pn.getLabel()).toString();
		}
		String url = new StringBuffer().append("file:///").append(file.replace('\\','/')).toString();

		// The test is a substring match on os.name, so any name containing "Windows" takes this
		// branch.
		if (System.getProperty("os.name").indexOf("Windows")!=-1)
		{
			launchAppInThreadOnFile(file);
		} else {
		    // Try to launch the file with native application
		    try
		    {
			Application.showDocument(url);
		    }
		    catch (Exception ex)
		    {
			logger.warn("Cannot show document with native app.  Attempting to laucnh via command line.  Root cause is:", ex);
		    }
		}
	}

    /**
     * Opens a SAS catalog in a CatalogEditor: starts SAS, asks the selector to prepare the catalog
     * and return an allocated name, initialises that name, shows the editor dialog and then stops
     * SAS. The editor is cached under the file path with the same duplicate-suffix scheme as the
     * explorers.
     */
    private void showCatalog(LogItem catalogItem)
    {
        FileInfo catFileInfo = catalogItem.getReceivedFileInfo() != null
            ? catalogItem.getReceivedFileInfo() : catalogItem.getFile();

        FileInfo [] catFileInfos =
                {
                    catFileInfo
                };

        if (catFileInfos != null)
        {
		    // start up sas
	    pacmanController.getSelectorController().startSAS();
            // One hashtable comes back per file passed in; only the first is read, and its "ALLOC"
            // entry becomes both currentCat and catName for the editor.
            Hashtable [] allocNames = pacmanController.getSelectorController().catalogListInitialize("sasautos", catFileInfos , true);

            // actually get the temp name
            String allocName = (String)allocNames[0].get("ALLOC");

            String displayName = catalogItem.getFileName();

            logger.debug(new StringBuffer().append("catFileInfos[0].getName() is ").append(catFileInfos[0].getName()).toString());
            logger.debug(new StringBuffer().append("allocated name = ").append(allocName).toString());
            logger.debug("app is: sasautos");
                logger.debug(new StringBuffer().append("catName is: ").append(allocName).toString());
                logger.debug(new StringBuffer().append("currentCat is: ").append(allocName).toString());
                logger.debug(new StringBuffer().append("displayName is: ").append(displayName).toString());

            // displayName is set from the file info's name, not the getFileName value logged
            // above; catFileInfo is also passed so the editor has the file itself.
            Hashtable catArgs = new Hashtable();
            catArgs.put("app","sasautos");
            catArgs.put("currentCat", allocName);
            catArgs.put("catName", allocName);
            catArgs.put("displayName", catFileInfo.getName());

	        // Add the file info for the editor.
	        if(catFileInfo != null)
	        {
		        catArgs.put("catFileInfo", catFileInfo);
	        }

	        // actually allocate the catalog
	        pacmanController.getSelectorController().catalogInitialize(allocName);

            // The editor is constructed only after catalogInitialize has run on the allocated
            // name.
            CatalogEditor catPane = new CatalogEditor(catArgs, pacmanController.getSelectorController());

            String path = catalogItem.getReceivedFileInfo() != null
                ? catalogItem.getReceivedFileInfo().getPath()
                : (catalogItem.getFile() != null
                       ? catalogItem.getFile().getPath() : "NO PATH");
            logger.debug(new StringBuffer().append("Path is: ").append(path).toString());

            // Same keying as showTable, drawing suffixes from the shared counter: a second editor
            // on "/w/f.sas7bcat" opened after two suffixed explorers is stored as
            // "/w/f.sas7bcat___2".
            if (catalogEditorDialogs.size() > 0)
            {
                if (catalogEditorDialogs.containsKey(path))
		    {
                    String newkey = path;

			newkey = new StringBuffer().append(newkey).append("___").append(Integer.toString(counter)).toString();
			counter++;

			logger.debug(new StringBuffer().append("caching de dialog: ").append(newkey).toString());

                    catalogEditorDialogs.put(newkey, catPane);
	           }
	           else
	           {
                    logger.debug(new StringBuffer().append("caching de dialog: ").append(path).toString());

		    catalogEditorDialogs.put(path, catPane);
	    }
            }
	       else
	       {
		    logger.debug(new StringBuffer().append("caching de dialog: ").append(path).toString());

                catalogEditorDialogs.put(path, catPane);
            }

            try
            {
                // A failure while showing the dialog is logged, and the code still goes on to
                // stopSAS.
                catPane.showDialog(this);
            }
		    catch (Exception e)
            {
                logger.error("Error attempting to show sas catalog.",e);
            }
	        // Runs after showDialog returns or throws, ending the SAS session started above.
	        pacmanController.getSelectorController().stopSAS();
        }
	    else
	    {
            logger.debug("something wrong creating catFileInfos");
        }
    }

    /**
     * Opens the selector item chooser in save mode for a single item, filtered to the given types
     * when any are supplied, and copies srcFile to the chosen destination; cancelling or an empty
     * result returns false.
     */
    private boolean saveFileWithPrompt(FileInfo srcFile, String[] fileTypeArray)
    {
		SelectorController sc = pacmanController.getSelectorController();

		Hashtable props = new Hashtable();
		props.put("dialogMode","save");
		props.put("itemsOrContainers","items");
		props.put("selectMultiple","false");
		// The source application tag is the full class name plus "_SAVE", i.e.
		// "com.ralnoro.ibiomatics.pacman.client.WorkLogViewer_SAVE".
		props.put("sourceApplication",new StringBuffer().append(CLASS_NAME).append("_SAVE").toString());

		if (fileTypeArray != null && fileTypeArray.length > 0)
		{
			Hashtable fileTypes = sc.getFileListFromTypes(fileTypeArray);

			Hashtable filterHash = new Hashtable();
			Enumeration ii = fileTypes.keys();
			while(ii.hasMoreElements())
			{
				String key = (String)ii.nextElement();
				String value = (String)fileTypes.get(key);
				// Each entry is turned around into a filter: key K with value V becomes filter V
				// mapping to the one-element array [K].
				filterHash.put(value,new String[] {key});

				// The default filter is the first value enumerated; Hashtable order is
				// unspecified, so with several entries any of them may become the default.
				if (!props.containsKey("defaultFilter"))
				{
					props.put("defaultFilter",value);
				}
			}

			props.put("filterHash",filterHash);

			// With explicit filters the all-files filter is turned off; with no types it is the
			// only filter offered.
			props.put("includeAllFilter","false");
		}
		else
		{
			props.put("includeAllFilter","true");
		}

		SelectorItemChooser sp = new SelectorItemChooser(props, sc);

		Hashtable inputFiles = null;

		try
		{
			inputFiles = sp.showDialog(this);
		}
		catch (Exception ex)
		{
            PaCManController.handleException(this,
                RB.getStringResource("WorkLogViewer.errorSavingFile.txt"), ex);
			return false;
		}

		if ((inputFiles != null) && (inputFiles.size() > 0))
		{
			// The chooser's result holds the destination under Integer 0.
			return saveFile(srcFile, (FileInfo)inputFiles.get(new Integer(0)));
		}

		return false;
	}

   /**
    * Copies srcFile to destFile through the selector controller under a wait cursor; returns true
    * on success, and on any exception logs a warning, shows an error dialog and returns false. The
    * finally block restores the cursor on both paths.
    */
   private boolean saveFile(FileInfo srcFile, FileInfo destFile)
   {
	logger.debug(new StringBuffer().append(">> saveFile: ").append(srcFile).append(", ").append(destFile).toString());

	SelectorController sc = pacmanController.getSelectorController();

	try
	{
		pacmanController.showWaitCursor();

		sc.copyFiles(srcFile, destFile, null);
		logger.debug(new StringBuffer().append("<< saveFile: ").append("true").toString());
		return true;
	}
	catch (Exception ex)
	{
			logger.warn("Error saving file ", ex);
 			PaCManController.handleException(this, RB.getStringResource("WorkLogViewer.errorSavingFile.txt"), ex);
	}
	finally
	{
		pacmanController.showNormalCursor();
	}
	logger.debug(new StringBuffer().append("<< saveFile: ").append("false").toString());
	return false;
}


    /**
     * Closes open Data Explorers for a root log node and then deletes all SAS work files; a delete
     * failure is logged rather than thrown, so closeAction goes on with its own steps.
     */
    public void close(LogItem rootLogItem)
    {
        // Close the open data explorers, then delete the SAS work files.

        Enumeration j = rootLogItem.children();
        // A root with no children closes no explorer at all, though the work files are still
        // deleted below.
        while (j.hasMoreElements())
        {
            LogItem ch = (LogItem) j.nextElement();

            logger.debug(new StringBuffer().append("Closing: ").append(ch.getID()).toString());
            logger.debug(new StringBuffer().append("ch is:").append(ch.toString()).toString());

			// The inner sweep does not look at ch: every cached explorer is closed and removed on
			// the first child's pass, so later children find the table empty. Entries in
			// catalogEditorDialogs are not touched.
			Enumeration keys = dataExplorerDialogs.keys();

			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();

				logger.debug(new StringBuffer().append("removing key element is ").append(key).toString());

				DataExplorer de = (DataExplorer) dataExplorerDialogs.get(key);

				if (de != null)
				{
					logger.debug("About to close DE...");
					de.close(true);
				}

				dataExplorerDialogs.remove(key);
			}
        }

        try
        {
            pacmanController.deleteAllSASWorkFiles();
        }
        catch (Exception exc)
        {
            logger.error( RB.getStringResource("WorkLogViewer.noDeleteWorkItems.txt"), exc);
        }
    }

 	private void deleteLogItem(LogItem logItem)
 	{
 	}

    public JTree getBundleTree()
    {
        return bundleTree;
    }

    /**
     * Renderer for the work-log tree: folders show state icons, and nodes with a file get a label
     * built from that file plus a type icon for leaves.
     */
    private class LeafRenderer extends DefaultTreeCellRenderer
    {
	public void setForeground(Color c)
	{
	    super.setForeground(c);
	}

	public void setBackground(Color c)
	{
	    super.setBackground(c);
	}

         public LeafRenderer()
        {
        }

        /**
         * DefaultTreeCellRenderer returns itself, so every call sets text and icon again; anything
         * not set here keeps what the super call chose for this row.
         */
        public Component getTreeCellRendererComponent (
            JTree theTree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus )
                {
                    DefaultTreeCellRenderer def = (DefaultTreeCellRenderer)
                        super.getTreeCellRendererComponent(theTree, value, sel, expanded,
                        leaf, row, hasFocus );

                    String fileType = null;

                    LogItem tn = (LogItem)value;
                    // Received file info takes priority, the same order as most of the actions.
                    FileInfo file = tn.getReceivedFileInfo() == null
                        ? tn.getFile() : tn.getReceivedFileInfo();

						boolean notSaved = false;

                    // Folder icons: for a TaskLog, errors win over unsaved outputs, which win over
                    // the plain folder; other folders always get the plain folder; the expanded
                    // flag picks the open variant.
                    if (!leaf)
                    {
						if (tn instanceof TaskLog)
						{
							if (!((TaskLog)tn).areOutputsSaved())
							{
								notSaved = true;
							}

							if (errorsInLogItem(tn)) {
								def.setIcon(expanded ? imgFolderOpenErrors : imgFolderErrors );
							} else {
								if (notSaved)
								{
									def.setIcon(expanded ? imgFolderOpenNoSave : imgFolderNoSave );
								} else {
                        			def.setIcon(expanded ? imgFolderOpen : imgFolder );
								}
							}
						}
						else
                        {
                        			def.setIcon(expanded ? imgFolderOpen : imgFolder );
						}
                    }

                // Label forms: a SASTableItem with a domain label gives "label (CDV Domain: X)";
                // with no received file, a SERVERTEMP source shows the label alone and any other
                // source appends the formatted file description in brackets; with a received file
                // the description comes first and the label follows in brackets.
                if (file != null)
				{
		    String label = tn.getLabel();
                    String domain = null;
                    if (tn instanceof SASTableItem) {
                        SASTableItem sti = (SASTableItem)tn;
                        domain = sti.getDomainLabel();
                    }
		    if(domain != null) {
                        def.setText(new StringBuffer().append(label).append(" (CDV Domain: ").append(domain).append(")").toString());
		    } else if (tn.getReceivedFileInfo() == null) {
		      if (file.getSource().equals("SERVERTEMP")) {
			def.setText(label);
		      } else {
		    def.setText(new StringBuffer().append(label).append(" (").append(SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S")).append(")").toString());
		      }
                    } else {
                        def.setText(new StringBuffer().append(SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S")).append(" (").append(label).append(")").toString());
                    }

                   fileType = file.getExtension();

                    // Leaf icons: data types get imgTable, an exact lower-case "sas7bcat"
                    // extension gets the catalog image, and other leaves keep the default leaf
                    // icon.
                    if (leaf)
                    {
                        if (isDataFile(fileType))
                        {
                            def.setIcon(imgTable);
                        }
                        else if (CATALOGEXTENSION.equals(fileType))
                        {
	            	    // The catalog image is loaded from the class path each time such a row is
	            	    // rendered, not cached with the other icons.
	            	    ClassLoader cldr = this.getClass().getClassLoader();
                            URL imageURL = cldr.getResource("com/ralnoro/visuals/res/Catalog.gif");
                            ImageIcon imgCatalog = new ImageIcon(imageURL);

                            def.setIcon(imgCatalog);
                        }
                    }
                }
		else
		{
			// Nodes without a file show just their label, with " **OUTPUTS NOT SAVED**" appended
			// only for a TaskLog folder whose outputs are not saved.
			def.setText(new StringBuffer().append(tn.getLabel()).append((notSaved) ? " **OUTPUTS NOT SAVED**" : "").toString());
		}

                return def;
            }
    } // leafRenderer

/**
 * Opens one local file with the desktop's default application and offers the user a retry after
 * each I/O failure.
 */
private class AppThread extends Thread
{
    private String file;

    public AppThread(String inFile)
    {
        file = inFile;
    }

    public void run()
    {
    	try
		{
			boolean errors = false;
			boolean rerun = false;
	        int runCount = 0;

			// Each pass tries to open the file; an IOException is shown with a "Try again?" prompt
			// and Yes repeats. runCount caps the attempts at 10, so a user who always answers Yes
			// gets ten tries before the loop ends with no further notice.
			do
			{
				logger.debug(new StringBuffer().append("    opening file = ")
					.append(file).toString());

				String errorText = null;

				errors = false;

				rerun = false;

				try
				{
					// Other exceptions from open, such as IllegalArgumentException for a missing
					// file or UnsupportedOperationException where the desktop cannot open files,
					// skip the prompt and are logged by the outer catch.
					Desktop.getDesktop().open(new File(file));
				}
				catch (IOException ioe)
				{
					errorText = ioe.getMessage();
					errors = true;
				}

				runCount++;

				if (errors)
				{
					errorText = new StringBuffer().append("The following error(s) occurred:\n\n").append(errorText)
						.append("\n\n").append("Try again?").toString();

					rerun = (JOptionPane.showConfirmDialog(WorkLogViewer.this,
								errorText, "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION);
				}
			}
			while (rerun && (runCount < 10));
	    }
	    catch(Exception ex)
	    {
	        logger.warn(RB.getStringResource("WorkLogViewer.errorRunCmd.txt"), ex);
	    }

	    // Only a debug line is written here; the copied file is removed by the deleteOnExit mark
	    // set in copyFileToClient.
	    logger.debug(new StringBuffer().append("Done running command.  Deleting file ").append(file).toString());
    }
}
}
