/*
 * Records the selected tree entry, marked "copy", as the source for a later paste. The entry's
 * FileInfo and its parent path go to MenuBar.setCutCopyFileInfoObject, replacing anything cut or
 * copied before. PasteAction reads that object back and calls copyEntity, so no data is copied
 * here.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class CopyAction extends AbstractAction {
    private final SelectorObjectProcessor processor ;

    CopyAction (SelectorObjectProcessor processor) {
        this.processor = processor ;
    }

    public void actionPerformed(ActionEvent e) {
        TreePath currentSelectedPath = processor.selectorTree.getSelectionPath();
        // With nothing selected the stored object is left as it was.
        if ( currentSelectedPath != null ) { 
            ExplorerTreeNode tn = (ExplorerTreeNode)processor.getTreeNode(currentSelectedPath);
            FileInfo cinf = (FileInfo)tn.getUserObject();
            try { 
                // The parent path is stored too; PasteAction refreshes it only for a cut.
                MenuBar.CutCopyFileInfoObject cutCopyFileInfoObject = new MenuBar.CutCopyFileInfoObject( cinf , "copy" , 
                        currentSelectedPath.getParentPath() ) ;
                MenuBar.setCutCopyFileInfoObject( cutCopyFileInfoObject );
            } catch (Exception e1) {
                SelectorObjectProcessor.logger.warn( 
                        "Cannot Copy "+cinf.getName()+" file",
                        e1);
            }
        }  
    }
};
