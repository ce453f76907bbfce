/*
 * Builds the context actions for a node selected in a repository tree and carries them out. The
 * constructor creates one menu item per action. It fills the given menu, popup or other component
 * with only those items that fit the selected node's item type, its file-name suffix and the
 * permissions the SelectorController reports. Each action reads the tree's current selection again
 * when it fires, calls the controller (properties, delete, copy, move, add container, copy to a
 * local file), and refreshes the affected tree paths by collapsing and re-expanding them. Cut and
 * copy store their source through static MenuBar calls, so the record outlives this object; paste
 * reads it back and clears it after a successful move. Viewing copies an item to a local temp file
 * and opens it, on Windows through a background thread that runs the command shell and offers
 * retries.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode;
import com.ralnoro.ibiomatics.selector.client.PropertiesDialog;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorExporter;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Populates a menu component with the actions that apply to the current Repository Explorer selection.
 *  
 */

public class SelectorObjectProcessor {
	private static final String CLASS_NAME = SelectorObjectProcessor.class.getName( );
	/**
	 * Controller failures are caught inside each action and logged here, so a failing call never
	 * reaches the Swing event thread as an exception.
	 */
	private static final Log logger = LogFactory.getLog( CLASS_NAME );
	/**
	 * Every menu item field is assigned in the constructor, whether or not the item is later added
	 * to the component.
	 */
	private JMenuItem propertiesMenuItem = null;
	private JMenuItem viewMenuItem = null;
	private JMenuItem deleteMenuItem = null;

	private JMenuItem cutMenuItem = null;
	private JMenuItem copyMenuItem = null;
	private JMenuItem pasteMenuItem = null;

	private JMenuItem uploadMenuItem = null;
	private JMenuItem addFolderMenuItem = null;
	private JMenuItem refreshNodeMenuItem = null;
	private JMenuItem openSASFileFromDomain = null;
	private JMenuItem dataExplorerMenuItem = null;
	private JMenuItem jobEditorMenuItem = null;

	private JMenuItem openListMenuItem = null;
	private JMenuItem openLogMenuItem = null;

    private JMenuItem jobLogViewerMenuItem = null;
	
	

	// item/container types, matching the TypeDefs
	public static final String TYPE_CONTAINER = "Container";
	/**
	 * TYPE_CONTAINER marks nodes that can take paste, upload, add-folder and refresh, and it is
	 * the item type given to new folders; both checks ignore case.
	 */
	public static final String TYPE_ITEM = "Item";
	

	/**
	 * The tree's selection is read when an action fires, not when the menu is built, so an action
	 * always works on whatever is selected at that moment.
	 */
	private SelectorController selectorController;
	private JTree selectorTree;
	/**
	 * Only the data explorer action uses this instance; the other MenuBar calls in this class are
	 * static.
	 */
	private MenuBar menuBar = null;

	// action
	// propitem action
	private AbstractAction propertiesMenuItemAction = new AbstractAction(  ) {
		// Fetches the type's attribute groups for layout, then the property values, and opens a
		// PropertiesDialog only if the first coded message has type 0. Nothing is shown when the
		// controller returns no messages at all.
		public void actionPerformed( ActionEvent e ) {
			TreePath currentSelectedPath = selectorTree.getSelectionPath( );
			if( currentSelectedPath != null ) {
				// The node is assumed to be an ExplorerTreeNode whose user object is a FileInfo;
				// any other node type fails the cast.
				ExplorerTreeNode tn = (ExplorerTreeNode) getTreeNode( currentSelectedPath );
				FileInfo cinf = (FileInfo) tn.getUserObject( );
                ArrayList attrGroups = null;
                boolean onlySimpleProperties = false;
                try
                {
                    // An UnsupportedOperationException means the type has no layout information,
                    // so the dialog falls back to simple properties. Any other exception is only
                    // logged, and attrGroups stays null.
                    attrGroups = selectorController.getTypeDefInfo(cinf);
                }
                catch (UnsupportedOperationException uoe)
                {
                    // no UI info, so just show simple grid
                    onlySimpleProperties = true;
                }
                catch (Exception ex) 
                {
                    logger.warn("Cannot get layout info " + cinf.getName() +" file", ex);
                }

				try {
					// This second try runs even when the layout lookup failed, so the dialog may
					// receive null attribute groups.
					CodedMessageReturnValue cmrv = selectorController.getProperties( cinf );
					CodedMessage[] codedMessages = cmrv.getCodedMessages( );
					if( codedMessages!=null && codedMessages.length > 0 ) {
						CodedMessage cm = (CodedMessage) codedMessages[0];
						// A nonzero message type is treated as an error and shown to the user
						// instead of the dialog.
						if( cm.getMessageType( ) != 0 ) {
							CodedMessageHelper.showMessageDialog( null, 
																  "",
																  codedMessages[0] );
						}
						else {
                            // On success, the return values are expected to be a HashMap of
                            // property values.
                            HashMap propertiesHash = (HashMap)cmrv.getReturnValues( );
                            selectorController.canWrite(cinf);
                            PropertiesDialog propDialog = 
                                    new PropertiesDialog(attrGroups, 
                                                         propertiesHash, 
                                                         selectorController, 
                                                         cinf, 
                                                         onlySimpleProperties,
                                                         selectorTree);
                            
                            propDialog.setVisible( true );
						}
					}
				}
				catch( Exception ex ) {
					logger.warn( "Cannot GetProperties " + cinf.getName( ) + " file", ex );
				}
			}
		}
	};

    private AbstractAction viewMenuItemAction =
            new AbstractAction() {
        public void actionPerformed(ActionEvent e)
        {
            TreePath currentSelectedPath = 
                selectorTree.getSelectionPath( );
            if( currentSelectedPath != null ) 
            {
                ExplorerTreeNode tn = 
                    (ExplorerTreeNode) getTreeNode(currentSelectedPath);
                FileInfo cinf = (FileInfo)tn.getUserObject( );
                // Copies the item to a local temp file and opens it; see showContent.
                showContent(cinf);
            }
        }
    };

	// action
	// delete item action
	private AbstractAction deleteMenuItemAction = new AbstractAction(  ) {
		public void actionPerformed( ActionEvent e ) {
			TreePath currentSelectedPath = selectorTree.getSelectionPath( );
			if( currentSelectedPath != null ) {
				ExplorerTreeNode tn = (ExplorerTreeNode) getTreeNode( currentSelectedPath );
				FileInfo cinf = (FileInfo) tn.getUserObject( );

				try {
					// Nothing is deleted unless the user confirms the warning dialog.
					int doDelete = JOptionPane.showConfirmDialog( null, 
                                                                  RB.getStringResource( "SelObjectProcessor.deleteMessage.txt" ), 
                                                                  RB.getStringResource( "SelObjectProcessor.Warning.title.txt" ), 
                                                                  JOptionPane.OK_CANCEL_OPTION, 
                                                                  JOptionPane.WARNING_MESSAGE );
					// JOptionPane.OK_OPTION is 0; Cancel or closing the dialog returns another
					// value and skips the delete.
					if( doDelete==0 ) {
						CodedMessageReturnValue cmrv = selectorController.delete( cinf );
						CodedMessage[] codedMessages = cmrv.getCodedMessages( );
						// A null message array counts as success. Collapsing and then expanding
						// the parent redisplays it; expanding alone would do nothing on a path
						// that is already expanded.
						if( codedMessages==null ) {
							selectorTree.collapsePath( currentSelectedPath.getParentPath( ) );
							selectorTree.expandPath( currentSelectedPath.getParentPath( ) );
						}
						else if( codedMessages.length > 0 ) {
							CodedMessage cm = (CodedMessage) codedMessages[0];
							if( cm.getMessageType( ) != 0 ) {
								CodedMessageHelper.showMessageDialog( null, 
																	  "",
																	  codedMessages[0] );
							}
							else {
								selectorTree.collapsePath( currentSelectedPath.getParentPath( ) );
								selectorTree.expandPath( currentSelectedPath.getParentPath( ) );
							}
						}
					}
				}
				catch( Exception ex ) {
					logger.warn( "Cannot Delete " + cinf.getName( ) + " file", ex );
				}
			}
		}
	};

	// action
	// cut file action
	private AbstractAction cutTreeMenuItemAction = new AbstractAction(  ) {
		public void actionPerformed( ActionEvent e ) {
			TreePath currentSelectedPath = selectorTree.getSelectionPath( );
			if( currentSelectedPath != null ) {
				ExplorerTreeNode tn = (ExplorerTreeNode) getTreeNode( currentSelectedPath );
				FileInfo cinf = (FileInfo) tn.getUserObject( );

				try {

					// Use a special object to track what is being cut
					//  for pasting later on
					MenuBar.CutCopyFileInfoObject cutCopyFileInfoObject = new MenuBar.CutCopyFileInfoObject( cinf,
                                                                                             "cut", 
                                                                                             currentSelectedPath.getParentPath( ));
					// The record replaces any earlier cut or copy.
					MenuBar.setCutCopyFileInfoObject( cutCopyFileInfoObject );
				}
				catch( Exception ex ) {
					logger.warn( "Cannot Cut " + cinf.getName( ) + " file", ex );
				}
			}
		}
	};

    // action
    // copy file action
    private AbstractAction copyTreeMenuItemAction = new AbstractAction(  ) {
        public void actionPerformed( ActionEvent e ) {
            TreePath currentSelectedPath = selectorTree.getSelectionPath( );
            if( currentSelectedPath != null ) {
                ExplorerTreeNode tn = (ExplorerTreeNode) getTreeNode( currentSelectedPath );
                FileInfo cinf = (FileInfo) tn.getUserObject( );

                try {

                    // Use a special object to track what is being copied
                    //  for pasting later on
                    MenuBar.CutCopyFileInfoObject cutCopyFileInfoObject = new MenuBar.CutCopyFileInfoObject( cinf,
                                                                                              "copy", 
                                                                                              currentSelectedPath.getParentPath( ));
                    // Same record as cut, but with mode "copy", so paste later leaves the source
                    // in place.
                    MenuBar.setCutCopyFileInfoObject( cutCopyFileInfoObject );
                }
                catch( Exception ex ) {
                    logger.warn( "Cannot Copy " + cinf.getName( ) + " file", ex );
                }
            }
        }
    };
	
	// action
	// Paste file action
	private AbstractAction pasteTreeMenuItemAction = new AbstractAction(  ) {
		public void actionPerformed( ActionEvent e ) {
			TreePath currentSelectedPath = selectorTree.getSelectionPath( );
			if( currentSelectedPath != null ) {
				ExplorerTreeNode tn = (ExplorerTreeNode) getTreeNode( currentSelectedPath );
				FileInfo cinf = (FileInfo) tn.getUserObject( );

				try {

					// With no recorded cut or copy the action does nothing; the selected node is
					// the paste target.
					MenuBar.CutCopyFileInfoObject cObj = MenuBar.getCutCopyFileInfoObject( );
					
					CodedMessageReturnValue codedMessageReturnValue = null;
					if (cObj != null) {
					    String cutOrCopy = cObj.getCutorCopy();
					    // "copy" calls copyEntity(source, target), and "cut" calls moveEntity. Any
					    // other mode leaves the return value null, which is only logged at debug
					    // level.
					    if (cutOrCopy.equals("copy")) {
                            codedMessageReturnValue = selectorController.copyEntity( cObj.getSource( ),
                                                                                      cinf );
                        } else if (cutOrCopy.equals("cut")) {
                            FileInfo cutFileInfo = cObj.getSource( );
                            codedMessageReturnValue = selectorController.moveEntity( cutFileInfo, 
                                                                                      cinf );
                        }

					    if( codedMessageReturnValue != null )
					    {
                            CodedMessage[] codedMessages = codedMessageReturnValue.getCodedMessages( );
                            // For a cut, success refreshes the source's old parent and clears the
                            // record so the same item cannot be moved twice. A copy keeps its
                            // record and can be pasted again.
                            if( codedMessages==null ) {
                                if( cutOrCopy.equals("cut")) {
                                    selectorTree.collapsePath( cObj.getTreePath( ) );
                                    selectorTree.expandPath( cObj.getTreePath( ) );
                                    MenuBar.setCutCopyFileInfoObject( null );
                                }
                            }
                            else if( codedMessages.length > 0 ) {
                                CodedMessage cm = (CodedMessage) codedMessages[0];
                                // A nonzero first message type is shown as an error, and the cut
                                // record is then kept.
                                if( cm.getMessageType( ) != 0 ) {
                                    CodedMessageHelper.showMessageDialog( null, 
                                                                          "",
                                                                          codedMessages[0] );
                                }
                                else
                                    if( cutOrCopy.equals("cut") ) {
                                        selectorTree.collapsePath( cObj.getTreePath( ) );
                                        selectorTree.expandPath( cObj.getTreePath( ) );
                                        MenuBar.setCutCopyFileInfoObject( null );
                                    }
							}
					    }
					    else {
					        logger.debug( "Null Coded Message return Value return from Copy/Move of " + cObj.getSource( ).getPath( ) );
					    }
					    // The target is refreshed whether or not the paste succeeded.
					    selectorTree.collapsePath( currentSelectedPath );
					    selectorTree.expandPath( currentSelectedPath );
					}
				}
				catch( Exception ex ) {
					logger.warn( "Cannot Cut/Copy " + cinf.getName( ) + " file", ex );
				}
			}
		}
	};

	// action
	// upload Item action
	private AbstractAction uploadMenuItemAction = new AbstractAction(  ) {
		public void actionPerformed( ActionEvent e ) {
			TreePath currentSelectedPath = selectorTree.getSelectionPath( );
			// Upload also works with no selection; argMap then stays empty, and otherwise
			// "parentPath" holds the selected FileInfo, not a path string.
			FileInfo cinf = null;
			Map argMap = new HashMap(  );
			if( currentSelectedPath != null ) {
				ExplorerTreeNode tn = (ExplorerTreeNode) getTreeNode( currentSelectedPath );
				cinf = (FileInfo) tn.getUserObject( );
				argMap.put( "parentPath", cinf );
			}
			SelectorExporter advancedLoader = 
				new SelectorExporter( argMap, selectorController );
			advancedLoader.showDialog( );
		}
	};

	// action
	// add folder action
	private AbstractAction addFolderMenuItemAction = new AbstractAction(  ) {
		public void actionPerformed( ActionEvent e ) {
			TreePath currentSelectedPath = selectorTree.getSelectionPath( );
			if( currentSelectedPath != null ) {
				ExplorerTreeNode tn = (ExplorerTreeNode) getTreeNode( currentSelectedPath );
				final FileInfo cinf = (FileInfo) tn.getUserObject( );
				try {
					final JDialog addFolderDialog = new JDialog(  );
					// A modal dialog makes setVisible below block until one of the buttons
					// disposes it.
					addFolderDialog.setModal( true );
					addFolderDialog.setTitle( "Add Folder" );

					// add components and put in panel
					final JTextField folderNameTF = new JTextField( 25 );
					JLabel folderLabel = new JLabel( "Folder Name" );
					JPanel panel = new JPanel(  );
					panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 11 ) );
					panel.setLayout( new BorderLayout(  ) );
					panel.add( folderLabel, BorderLayout.NORTH );
					panel.add( folderNameTF, BorderLayout.CENTER );

					// OK
					JButton ok = new JButton( RB.getStringResource( "Common.OK.txt" ) );
					ok.addActionListener( new ActionListener(  ) {
						public void actionPerformed( ActionEvent ae ) {
							String nameTheyTypedIn = folderNameTF.getText( );
							// The new folder is a FileInfo with the selected node as parent, the
							// typed text as name and type TYPE_CONTAINER.
							FileInfo folderInfo = new FileInfo( cinf, nameTheyTypedIn, TYPE_CONTAINER);
							try {

								// A failure is only logged, and the dialog still closes and the
								// parent still refreshes.
								selectorController.addContainer( folderInfo );
							}
							catch( Exception e ) {
								logger.warn( "Cannot Add Folder " + cinf.getName( ) + " file", e );
							}
							addFolderDialog.dispose( );
							selectorTree.collapsePath( currentSelectedPath );
							selectorTree.expandPath( currentSelectedPath );
						}
					} );

					JPanel buttonPanel = new JPanel(  );
					buttonPanel.add( ok );

					// CANCEL
					JButton cancel = new JButton( RB.getStringResource( "Common.Cancel.txt" ) );
					cancel.addActionListener( new ActionListener(  ) {
						public void actionPerformed( ActionEvent ae ) {
							addFolderDialog.dispose( );
						}
					} );

					buttonPanel.add( cancel );
					panel.add( buttonPanel, BorderLayout.SOUTH );

					addFolderDialog.setContentPane( panel );
					addFolderDialog.pack( );
					addFolderDialog.setLocationRelativeTo( MenuBar.getDesktop( ) );
					addFolderDialog.setVisible( true );
				}
				catch( Exception ex ) {
					logger.warn( "Problems adding folder " + cinf.getName( ) + " file", ex );
				}
			}
		}
	};

	// action
	// refresh treenode info
	private AbstractAction refreshNodeMenuItemAction = new AbstractAction(  ) {
		// With a selection, the selected path is refreshed; without one, row 0 is expanded and
		// then collapsed, which leaves the root collapsed.
		public void actionPerformed( ActionEvent e ) {
			TreePath currentSelectedPath = selectorTree.getSelectionPath( );
			if( currentSelectedPath != null ) {
				selectorTree.collapsePath( currentSelectedPath );
				selectorTree.expandPath( currentSelectedPath );
			}
			else {
				// no selection means we want to refresh all info
				//   -> simulate root refresh?  Expand/Collapse
				selectorTree.expandRow( 0 );
				selectorTree.collapseRow( 0 );
			}
		}
	};
	
	 // action
    // open selected file action
    private AbstractAction openSASFileMenuItemAction = new AbstractAction(  ) {
        public void actionPerformed( ActionEvent e ) {
            // The open actions below take no selection here and delegate wholly to MenuBar.
            MenuBar.openSelectorSASFile( );
        }
    };

    // action
    // open DataExplorer action
    private AbstractAction dataExplorerMenuItemAction = new AbstractAction(  ) {
        public void actionPerformed( ActionEvent e ) {
            // The only action that goes through the MenuBar instance passed to the constructor.
            menuBar.showTable();
        }
    };
    
    // action
    // open JobEditor action
    private AbstractAction jobEditorMenuItemAction = new AbstractAction(  ) {
        public void actionPerformed( ActionEvent e ) {
            MenuBar.showJobEditor();
        }
    };

     // action
    // open JobLogViewer action
    private AbstractAction jobLogViewerMenuItemAction = new AbstractAction(  ) {
        public void actionPerformed( ActionEvent e ) {
            MenuBar.showJobLogViewer();
        }
    };

    
    // action
    // open list file action
    private AbstractAction openListMenuItemAction = new AbstractAction(  ) {
        public void actionPerformed( ActionEvent e ) {
            MenuBar.openLstFileInfo( );
        }
    };

    // action
    // open log file action
    private AbstractAction openLogMenuItemAction = new AbstractAction(  ) {
        public void actionPerformed( ActionEvent e ) {
            MenuBar.openLogFileInfo( );
        }
    };
	
	/**
	 *  Constructor
	 */
	public SelectorObjectProcessor( final JComponent component, final MenuBar mnuBar, final JTree selectorTree, final SelectorController selectorController ) {

		// Builds every item, then adds to the component only those that fit the selected node.
		// Order: properties and view items, a separator, cut/copy/paste/delete as permitted, a
		// separator, and the container items.
		this.selectorController = selectorController;
		this.selectorTree = selectorTree;
		menuBar = mnuBar;

		// Every item pairs an action with the "PPE." key prefix and four keys built from one base
		// name, such as Properties or Delete.
		propertiesMenuItem = RB.makeMenuItem(propertiesMenuItemAction, "PPE.", "mnuRepos_Properties.txt", "mnuDescRepos_Properties.txt", "mnuMnemRepos_Properties.txt", "mnuAcclRepos_Properties.txt");
		viewMenuItem = RB.makeMenuItem(viewMenuItemAction, "PPE.", "mnuRepos_View.txt", "mnuDescRepos_View.txt", "mnuMnemRepos_View.txt", "mnuAcclRepos_View.txt");
		deleteMenuItem = RB.makeMenuItem(deleteMenuItemAction, "PPE.", "mnuRepos_Delete.txt", "mnuDescRepos_Delete.txt", "mnuMnemRepos_Delete.txt", "mnuAcclRepos_Delete.txt");

		cutMenuItem = RB.makeMenuItem(cutTreeMenuItemAction, "PPE.", "mnuRepos_Cut.txt", "mnuDescRepos_Cut.txt", "mnuMnemRepos_Cut.txt", "mnuAcclRepos_Cut.txt");
		copyMenuItem = RB.makeMenuItem(copyTreeMenuItemAction, "PPE.", "mnuRepos_Copy.txt", "mnuDescRepos_Copy.txt", "mnuMnemRepos_Copy.txt", "mnuAcclRepos_Copy.txt");
		pasteMenuItem = RB.makeMenuItem(pasteTreeMenuItemAction, "PPE.", "mnuRepos_Paste.txt", "mnuDescRepos_Paste.txt", "mnuMnemRepos_Paste.txt", "mnuAcclRepos_Paste.txt");

		uploadMenuItem = RB.makeMenuItem(uploadMenuItemAction, "PPE.", "mnuRepos_Upload.txt", "mnuDescRepos_Upload.txt", "mnuMnemRepos_Upload.txt", "mnuAcclRepos_Upload.txt");

		addFolderMenuItem = RB.makeMenuItem(addFolderMenuItemAction, "PPE.", "mnuRepos_AddFolder.txt", "mnuDescRepos_AddFolder.txt", "mnuMnemRepos_AddFolder.txt", "mnuAcclRepos_AddFolder.txt");

		refreshNodeMenuItem = RB.makeMenuItem(refreshNodeMenuItemAction, "PPE.", "mnuRepos_RefreshNode.txt", "mnuDescRepos_RefreshNode.txt", "mnuMnemRepos_RefreshNode.txt", "mnuAcclRepos_RefreshNode.txt");

		openSASFileFromDomain = RB.makeMenuItem(openSASFileMenuItemAction, "PPE.", "mnuRepos_OpenSAS.txt", "mnuDescRepos_OpenSAS.txt", "mnuMnemRepos_OpenSAS.txt", "mnuAcclRepos_OpenSAS.txt");

		dataExplorerMenuItem = RB.makeMenuItem(dataExplorerMenuItemAction, "PPE.", "mnuRepos_OpenDE.txt", "mnuDescRepos_OpenDE.txt", "mnuMnemRepos_OpenDE.txt", "mnuAcclRepos_OpenDE.txt");

        jobEditorMenuItem = RB.makeMenuItem(jobEditorMenuItemAction, "PPE.", "mnuRepos_OpenJob.txt", "mnuDescRepos_OpenJob.txt", "mnuMnemRepos_OpenJob.txt", "mnuAcclRepos_OpenJob.txt");

        jobLogViewerMenuItem = RB.makeMenuItem(jobLogViewerMenuItemAction, "PPE.", "mnuRepos_OpenJobLogViewer.txt", "mnuDescRepos_OpenJobLogViewer.txt", "mnuMnemRepos_OpenJobLogViewer.txt", "mnuAcclRepos_OpenJobLogViewer.txt");
        
        openListMenuItem = RB.makeMenuItem(openListMenuItemAction, "PPE.", "mnuRepos_OpenLst.txt", "mnuDescRepos_OpenLst.txt", "mnuMnemRepos_OpenLst.txt", "mnuAcclRepos_OpenLst.txt");

        openLogMenuItem = RB.makeMenuItem(openLogMenuItemAction, "PPE.", "mnuRepos_OpenLog.txt", "mnuDescRepos_OpenLog.txt", "mnuMnemRepos_OpenLog.txt", "mnuAcclRepos_OpenLog.txt");
        

		// The selection is read once here to choose items; the actions read it again when they
		// fire.
		TreePath currentSelectedPath = selectorTree.getSelectionPath( );

		// clear all items from menubar/toolbar object
		component.removeAll( );

		if( currentSelectedPath != null ) {
			ExplorerTreeNode tn = (ExplorerTreeNode) getTreeNode( currentSelectedPath );
			// Top-level nodes, and a null selection, leave the component empty.
			if( !tn.isTopLevelNode( ) ) {

				final FileInfo cinf = (FileInfo) tn.getUserObject( );

				component.add( propertiesMenuItem );
                
                // Items get View plus at most one opener chosen by suffix; the else-if chain means
                // the first match wins. For example "Report.LST" lowercases to "report.lst" and
                // gets openListMenuItem. "x.sas7bdat" does not end with ".sas", so it reaches the
                // data explorer branch.
                if( "Item".equalsIgnoreCase( cinf.getItemType( ) ) ) {
                   
                   component.add( viewMenuItem );
                    
                    String fileInfoName = cinf.getName();

                    if (fileInfoName.toLowerCase().endsWith(".sas") ||
                        fileInfoName.toLowerCase().endsWith(".prcxml")) {
                       component.add( openSASFileFromDomain );
                    } else if (fileInfoName.toLowerCase().endsWith(".lst")) {
                        component.add(openListMenuItem);
                    } else if (fileInfoName.toLowerCase().endsWith(".log")) {
                        component.add(openLogMenuItem);    
                    } else if (fileInfoName.toLowerCase().endsWith(".sas7bdat")) {
                        component.add(dataExplorerMenuItem);
                    } else if (fileInfoName.toLowerCase().endsWith(".jobxml")) {
                        component.add(jobEditorMenuItem);
                    } else if (fileInfoName.toLowerCase().endsWith(".jlgxml")) {
                        component.add(jobLogViewerMenuItem);
                    }     
                }

                // JComponent has no addSeparator, so separators are added only for JMenu and
                // JPopupMenu; other components get the items without separators.
                if( component instanceof JMenu ) {
					JMenu menu = (JMenu) component;
					menu.addSeparator( );
				}
				else if( component instanceof JPopupMenu ) {
					JPopupMenu menu = (JPopupMenu) component;
					menu.addSeparator( );
				}

				// --------------------------------------------------------------------------------
				// additional menu items need to add to the menubar/toolbar object
				// --------------------------------------------------------------------------------
				
				try {
					// An exception from canCut, canCopy or canDelete skips the rest of this block.
					// The paste check has its own try, so its failure does not stop the delete
					// check.
					if( selectorController.canCut( cinf ) ) {
						component.add( cutMenuItem );
					}
					if( selectorController.canCopy( cinf ) ) {
						component.add( copyMenuItem );
					}
					if( TYPE_CONTAINER.equalsIgnoreCase( cinf.getItemType( ) ) ) {
						try {
							MenuBar.CutCopyFileInfoObject objToBeCutOrCopied = MenuBar.getCutCopyFileInfoObject( );
							// Paste is offered only on containers, only when a cut or copy is
							// recorded, and only when the controller allows a paste on this
							// container's system. The container's path must also differ, ignoring
							// case, from the source's parent. For example, a recorded "/a/b.txt"
							// hides paste on "/a" but shows it on "/c".
							if (objToBeCutOrCopied != null && selectorController.canPaste(cinf, cinf.getSystem()) && !cinf.getPath().equalsIgnoreCase(objToBeCutOrCopied._source.getParent())) {
							    component.add( pasteMenuItem );
							}
						}
						catch( Exception e2 ) {
							logger.warn( "Problem checking canPaste status", e2 );
						}
					}
					if( selectorController.canDelete( cinf ) ) {
						component.add( deleteMenuItem );

					}
				}
				catch( Exception e1 ) {
					logger.warn( "Problem checking canCut or canCopy status", e1 );
				}

				if( component instanceof JMenu ) {
					JMenu menu = (JMenu) component;
					menu.addSeparator( );
				}
				else if( component instanceof JPopupMenu ) {
					JPopupMenu menu = (JPopupMenu) component;
					menu.addSeparator( );
				}

				// Containers get upload, add folder and refresh after the second separator.
				if( TYPE_CONTAINER.equalsIgnoreCase( cinf.getItemType( ) ) ) 
                {
                    component.add( uploadMenuItem );
					component.add( addFolderMenuItem );
					component.add( refreshNodeMenuItem );
				}
				// --------------------------------------------------------------------------------
				// end additional menu items needing to be added to the menubar/toolbar object
				// --------------------------------------------------------------------------------
	
			}
		}
	}
	
	/**
	 * Copies the selected item to a local temp file and opens it with the platform's handler. All
	 * failures are only logged.
	 */
	private void showContent(FileInfo file)
    {
	    try 
	    {
            File f = null;
            // The full name is used as the suffix, with shell-special characters replaced.
            // "a&b.sas" becomes "a_b.sas", so the temp file ends in ".sas" and the operating
            // system can pick an application by its extension.
            String suffix = tempFileSuffix(file.getName());
            // The prefix depends on the extension; File.createTempFile puts random characters
            // between prefix and suffix.
            if(!"sas7bdat".equalsIgnoreCase(file.getExtension()))
                f = File.createTempFile("sdd-temp-", suffix);
            else
                f = File.createTempFile("sddtemp", suffix);
            if (f != null)
    	        f.deleteOnExit();

            String tempPath = f.getAbsolutePath();
            
            // The destination is described as a local item at the temp file's absolute path, and
            // copyFiles writes the repository content there.
            FileInfo destFileInfo = new FileInfo("LOCAL", "LOCAL", tempPath, "Item", null);

        	selectorController.copyFiles(file, destFileInfo, null);

            String clientFile = tempPath;

            String url = "file:///" + clientFile.replace( '\\', '/' );

            // On Windows the file is opened through cmd on a separate thread; on other systems the
            // URL goes to Application.showDocument.
            if (System.getProperty("os.name").indexOf("Windows") != -1)
            {
            	launchAppInThreadOnFile(clientFile);
            }
            else
            {
            	Application.showDocument(url);
            }
        }
        catch(Exception ex) 
        {
            logger.warn( "Cannot show document with native app.  Attempting to laucnh via command line.  Root cause is:", ex);
        }        
    }

	
	/**
	 * Replaces each of the characters & | < > ^ ( ) @ % ! and " with '_'. The result becomes part
	 * of a path that AppThread puts on a cmd /c command line, where several of these characters
	 * are interpreted by the shell.
	 */
	private static String tempFileSuffix(String name)
	{
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			sb.append("&|<>^()@%!\"".indexOf(c) >= 0 ? '_' : c);
		}
		return sb.toString();
	}

	/**
	 * A null path starts nothing. start() returns at once, so the caller is not blocked while the
	 * command runs.
	 */
	private void launchAppInThreadOnFile(String file)
	{
		if (file != null) 
		{
			AppThread newAppThread = new AppThread(file);
			newAppThread.start();
		}
    }
	
	/**
	 * Runs the shell on one file path, logs its output and offers to retry when the command writes
	 * to standard error.
	 */
	private class AppThread extends Thread
	{
		private String file;
		
		public AppThread(String inFile)
		{
			file = inFile;
		}
		
		/**
		 * Loops until a run writes nothing to standard error, the user declines a retry, or 10
		 * runs have been made.
		 */
		public void run()
		{
			try
			{
				boolean errors = false;
				boolean rerun = false;
				int runCount = 0;
				do
				{
				// The path is quoted so spaces survive; cmd /c with a bare file path opens it with
				// its associated application.
				String command = "cmd /c \"" + file + "\"";
				logger.debug("    running command = " + command);
				
				String s = null;
				String errorText = null;
				
				Process p = Runtime.getRuntime().exec(command);
				
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				
				// read the output from the command
				while ((s = stdInput.readLine()) != null) {
				    logger.debug(s);
				}
				
				// read any errors from the attempted command
				errors = false;
				errorText = null;
                rerun = false;
				while ((s = stdError.readLine()) != null) {
					// Error lines are joined with newlines; errorText stays null until the first
					// line arrives.
					errorText = (errorText != null ? errorText + "\n" : "") + s;
					errors = true;
				}
				// runCount counts attempts, so with errors the user can be asked at most 10 times.
				runCount++;
				if (errors)
				{
					errorText = "The following error(s) occurred:\n\n"
						+ errorText
						+ "\n\n" + "Try again?";
					// A Yes answer sets rerun and repeats the loop; any other answer ends it.
					rerun = JOptionPane.showConfirmDialog( null, 
			                errorText, 
			                "",
			                JOptionPane.YES_NO_OPTION,
			                JOptionPane.WARNING_MESSAGE ) == JOptionPane.YES_OPTION;

				}
				} while (rerun && runCount < 10);
			}
			catch (Exception ex)
			{
		        logger.warn( "Error running command", ex);				
			}
            // Runs after the loop ends or fails, and only marks the temp file for deletion at JVM
            // exit.
            logger.debug("Done running command.  Deleting file " + file);
            File f = new File(file);
            if (f != null)
                f.deleteOnExit();

		}
	}

	/**
	 *  Returns the tree node at the end of the given path.
	 *  
	 *  @param path - TreePath to take the last component from
	 */
	DefaultMutableTreeNode getTreeNode( TreePath path ) {
		// Assumes the tree's model holds DefaultMutableTreeNode instances; the callers cast the
		// result further to ExplorerTreeNode.
		return (DefaultMutableTreeNode) path.getLastPathComponent( );
	}
}
