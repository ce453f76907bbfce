/*
 * Runs when the Add Folder dialog's OK button is pressed. It builds a FileInfo of type Container,
 * named by the typed text and placed under the selected parent, and asks the processor's
 * selectorController to add it. It then closes the dialog and refreshes the selected tree path,
 * whether or not the add succeeded.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

class AddFolderOkListener implements ActionListener {
    private final JTextField folderNameTF;
    private final FileInfo cinf;
    private final JDialog addFolderDialog;
    private final TreePath currentSelectedPath;
    private final AddFolderAction addFolderAction;

    AddFolderOkListener(AddFolderAction addFolderAction,JTextField folderNameTF,
            FileInfo cinf,
            final JDialog addFolderDialog,
            TreePath currentSelectedPath
    ) {
        this.addFolderAction = addFolderAction;
        this.folderNameTF = folderNameTF;
        this.cinf = cinf;
        this.addFolderDialog = addFolderDialog;
        this.currentSelectedPath = currentSelectedPath;
    }

    public void actionPerformed(ActionEvent ae) {
        String nameTheyTypedIn = this.folderNameTF.getText();
        // The text is used as typed; an empty name is passed on unchanged.
        FileInfo folderInfo = new FileInfo( cinf , nameTheyTypedIn , "Container" ) ;
        try { 
            addFolderAction.processor.selectorController.addContainer( folderInfo );
        } catch (Exception e) {
            // A failed add is only logged, so the dialog still closes below.
            SelectorObjectProcessor.logger.warn( "Cannot Add Folder "+cinf.getName()+" file",e);
        }
        addFolderDialog.dispose();
        // Collapsing then expanding the parent path makes the tree show its children again, so the
        // new folder can appear.
        addFolderAction.processor.selectorTree.collapsePath(this.currentSelectedPath);
        addFolderAction.processor.selectorTree.expandPath(this.currentSelectedPath);
    }
};
