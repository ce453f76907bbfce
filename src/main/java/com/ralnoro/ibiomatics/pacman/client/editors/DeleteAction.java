/*
 * Deletes the selected tree entry after the user confirms in a warning dialog. The entry's
 * FileInfo goes to the processor's selectorController.delete, and the returned coded messages
 * decide what follows. No messages, or a first message of type 0, means the parent folder is
 * collapsed and re-expanded to show the change. A first message of any other type is shown to the
 * user through CodedMessageHelper, and exceptions, including from the controller, are logged as
 * warnings.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

class DeleteAction extends AbstractAction {
    private final SelectorObjectProcessor processor ;

    DeleteAction (SelectorObjectProcessor processor) {
        this.processor = processor ;
    }

    public void actionPerformed(ActionEvent e) {
        TreePath currentSelectedPath = processor.selectorTree.getSelectionPath();
        if ( currentSelectedPath != null ) { 
            ExplorerTreeNode tn = (ExplorerTreeNode)processor.getTreeNode(currentSelectedPath);  
            FileInfo cinf = (FileInfo)tn.getUserObject(); 
            try {
                // No parent component is given, so the confirmation is not tied to any window.
                int doDelete = JOptionPane.showConfirmDialog(
                        null ,
                        RB.getStringResource(
                                "SelObjectProcessor.deleteMessage.txt") , 
                        RB.getStringResource(
                                "SelObjectProcessor.Warning.title.txt") , 
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE
                );
            	// Cancel, or closing the dialog, skips the delete entirely.
            	if ( doDelete == JOptionPane.OK_OPTION) {
            	    CodedMessageReturnValue cmrv = processor.selectorController.delete(cinf);
            	    CodedMessage[] CodedMessages = cmrv.getCodedMessages();
                    // A null array is taken as success; the parent is refreshed because it is the
                    // node that held the removed entry.
                    if ( CodedMessages == null ) {
                        processor.selectorTree.collapsePath(currentSelectedPath.getParentPath());
                        processor.selectorTree.expandPath(currentSelectedPath.getParentPath());
                    } else if ( CodedMessages.length > 0 ) { 
                    	CodedMessage cm = CodedMessages[0];
                    	// Only the first message is checked: type 0 counts as success and any
                    	// other type is shown to the user.
                    	if ( cm.getMessageType() != 0 ) {
                            CodedMessageHelper.showMessageDialog(null, "",CodedMessages[0]);			
                    	} else {
                            processor.selectorTree.collapsePath(currentSelectedPath.getParentPath());
                            processor.selectorTree.expandPath(currentSelectedPath.getParentPath());
                    	}
                    }
            	} // end of Dodelete
            } catch (Exception e1) {
                SelectorObjectProcessor.logger.warn( 
                        "Cannot Delete "+cinf.getName()+" file",
                        e1);
            }   
        }  
    }
};
