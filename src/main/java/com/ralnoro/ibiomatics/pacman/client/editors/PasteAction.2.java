/*
 * Applies the pending cut or copy stored in MenuBar to the selected tree entry, which becomes the
 * target. A "copy" calls copyEntity and a "cut" calls moveEntity, each with the stored source
 * FileInfo and the target. After a successful cut, the source's old parent path is refreshed and
 * the stored object cleared, so a cut pastes once while a copy stays available for further pastes.
 * Whenever a stored object exists and no exception is thrown, the target path is refreshed as
 * well.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class PasteAction extends AbstractAction {
    private final SelectorObjectProcessor processor ;
    
    PasteAction (SelectorObjectProcessor processor) {
        this.processor = processor ;
    }

    public void actionPerformed(ActionEvent e) {
        TreePath currentSelectedPath = processor.selectorTree.getSelectionPath();
        if ( currentSelectedPath != null ) { 
            ExplorerTreeNode tn = (ExplorerTreeNode)processor.getTreeNode(currentSelectedPath);
            FileInfo cinf = (FileInfo)tn.getUserObject();
            try { 

                MenuBar.CutCopyFileInfoObject cObj = MenuBar.getCutCopyFileInfoObject();
                String cutOrCopy = null;
                CodedMessageReturnValue codedMessageReturnValue = null;

                // Nothing was cut or copied, so paste does nothing and the tree is not refreshed.
                if ( cObj != null ) {
                    cutOrCopy = cObj.getCutorCopy();

                    // Any other marker value leaves the return value null and falls through to the
                    // debug log below.
                    if ( cutOrCopy.equals("copy") ) { 
                        codedMessageReturnValue = processor.selectorController.copyEntity( cObj.getSource() , cinf );
                    } else if ( cutOrCopy.equals("cut") ) {
                        FileInfo cutFileInfo = cObj.getSource();
                        codedMessageReturnValue = processor.selectorController.moveEntity( cutFileInfo , cinf );
                    }

                    if ( codedMessageReturnValue != null ) {
                        CodedMessage[] CodedMessages = codedMessageReturnValue.getCodedMessages();
                        // No messages means success; only a cut needs the source's old parent
                        // refreshed and the stored object cleared.
                        if ( CodedMessages == null ) { 
                            if ( cutOrCopy.equals("cut") ) {
                                processor.selectorTree.collapsePath(cObj.getTreePath() );
                                processor.selectorTree.expandPath(cObj.getTreePath());
                                MenuBar.setCutCopyFileInfoObject(null);
                            }
                        } else if ( CodedMessages.length > 0 ) { 
                            CodedMessage cm = CodedMessages[0];
                            // A first message of type 0 counts as success; any other type is shown
                            // and the stored object is kept. An empty array changes nothing.
                            if ( cm.getMessageType() != 0 ) {
                                CodedMessageHelper.showMessageDialog(null, "",CodedMessages[0]);			
                            } else if ( cutOrCopy.equals("cut") ) {
                                processor.selectorTree.collapsePath(cObj.getTreePath() );
                                processor.selectorTree.expandPath(cObj.getTreePath());
                                MenuBar.setCutCopyFileInfoObject(null);
                            }	
                        }
                    } else {
                        SelectorObjectProcessor.logger.debug("Null Coded Message return Value return from Copy/Move of "+cObj.getSource().getPath());
                    }

                    // Refreshing the target makes the pasted entry appear under it, for both a
                    // copy and a cut.
                    processor.selectorTree.collapsePath(currentSelectedPath);
                    processor.selectorTree.expandPath(currentSelectedPath);

                }
            } catch (Exception e1) {
                // Failures from either controller call are logged as warnings; the stored object
                // is kept.
                SelectorObjectProcessor.logger.warn( 
                        "Cannot Cut/Copy "+cinf.getName()+" file",
                        e1);
            }
        }  

    }
};
