/*
 * Opens a SelectorExporter dialog over the processor's selectorController. When a tree entry is
 * selected, its FileInfo is passed in the argument map under "parentPath". With no selection the
 * map stays empty and the exporter is still shown.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode;
import com.ralnoro.ibiomatics.selector.client.SelectorExporter;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class ExportAction extends AbstractAction { 
    private final SelectorObjectProcessor processor ;

    ExportAction (SelectorObjectProcessor processor) {
        this.processor = processor ;
    }

    public void actionPerformed(ActionEvent e) {

        TreePath currentSelectedPath = processor.selectorTree.getSelectionPath();
        FileInfo cinf = null;
        // Raw map handed to SelectorExporter; the only key set here is "parentPath".
        Map argMap = new HashMap();
        if ( currentSelectedPath != null ) { 
            { 
                ExplorerTreeNode tn = (ExplorerTreeNode)processor.getTreeNode(currentSelectedPath);
                cinf = (FileInfo)tn.getUserObject();
                argMap.put("parentPath",cinf);
            }
        }
        SelectorExporter advancedLoader = 
            new SelectorExporter(argMap,processor.selectorController);
        advancedLoader.showDialog();

    }
};
