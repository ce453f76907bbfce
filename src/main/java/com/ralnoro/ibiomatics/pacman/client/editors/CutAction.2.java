/*
 * Records the selected tree entry, marked "cut", as the source for a later paste. The entry's
 * FileInfo and its parent path go to MenuBar.setCutCopyFileInfoObject, replacing any earlier cut
 * or copy. Nothing moves here; PasteAction calls moveEntity and, on success, clears the stored
 * object.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class CutAction extends AbstractAction {
    private final SelectorObjectProcessor processor ;

    CutAction (SelectorObjectProcessor processor) {
        this.processor = processor ;
    }


    public void actionPerformed(ActionEvent e) {
        TreePath currentSelectedPath = processor.selectorTree.getSelectionPath();
        if ( currentSelectedPath != null ) { 
            ExplorerTreeNode tn = (ExplorerTreeNode)processor.getTreeNode(currentSelectedPath);
            FileInfo cinf = (FileInfo)tn.getUserObject();
            try { 
                // The parent path is saved so that, after a successful move, PasteAction can
                // collapse and re-expand the folder the entry left.
                MenuBar.CutCopyFileInfoObject cutCopyFileInfoObject = new MenuBar.CutCopyFileInfoObject( cinf , "cut" , 
                        currentSelectedPath.getParentPath() ) ;
                MenuBar.setCutCopyFileInfoObject( cutCopyFileInfoObject );
            } catch (Exception e1) {
                SelectorObjectProcessor.logger.warn( 
                        "Cannot Cut "+cinf.getName()+" file",
                        e1);
            }
        }  
    }
};
