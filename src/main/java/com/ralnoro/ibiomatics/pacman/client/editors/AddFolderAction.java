/*
 * Asks the user for a new folder name under the selected tree entry and hands the work to
 * AddFolderOkListener. actionPerformed reads the selection from the processor's selectorTree and
 * takes the FileInfo stored as that node's user object. It then builds a modal dialog with a name
 * field and OK and Cancel buttons. The OK listener receives the field, the parent FileInfo, the
 * dialog and the selected path, so it can create the folder and refresh the tree; Cancel only
 * disposes the dialog.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

class AddFolderAction extends AbstractAction {
    /**
     * Package-visible so AddFolderOkListener can reach the processor's controller and tree after
     * the user presses OK.
     */
    final SelectorObjectProcessor processor ;

    AddFolderAction(SelectorObjectProcessor processor) {
        this.processor = processor ;
    }

    public void actionPerformed(ActionEvent e) {
        TreePath currentSelectedPath = processor.selectorTree.getSelectionPath();
        // With no selection there is no parent for the new folder, so the action does nothing.
        if ( currentSelectedPath != null ) { 
            ExplorerTreeNode tn = (ExplorerTreeNode)processor.getTreeNode(currentSelectedPath);
            FileInfo cinf = (FileInfo)tn.getUserObject(); 

            try { 
                final JDialog addFolderDialog = new JDialog();
                // Modal, so setVisible(true) below blocks until OK or Cancel disposes the dialog.
                addFolderDialog.setModal(true);
                addFolderDialog.setTitle( "Add Folder" ) ;
                JTextField folderNameTF = new JTextField( 25 );
                JLabel folderLabel = new JLabel( "Folder Name" );
                JPanel panel = new JPanel();
                panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 11));
                panel.setLayout(new BorderLayout());
                panel.add(folderLabel, BorderLayout.NORTH );
                panel.add(folderNameTF, BorderLayout.CENTER );			
                JButton ok = new JButton(RB.getStringResource( "Common.OK.txt" ));
                // The selected path is passed along so the listener can refresh exactly the folder
                // that receives the new child.
                ok.addActionListener(new AddFolderOkListener(this,folderNameTF,cinf,addFolderDialog,currentSelectedPath));
                JPanel buttonPanel = new JPanel();
                buttonPanel.add(ok);
                JButton cancel = new JButton(RB.getStringResource( "Common.Cancel.txt" ));
                cancel.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent ae) {
                                addFolderDialog.dispose();
                            }
                        }
                );
                buttonPanel.add(cancel);
                panel.add(buttonPanel, BorderLayout.SOUTH);
                addFolderDialog.setContentPane(panel);
                addFolderDialog.pack();
                addFolderDialog.setLocationRelativeTo(MenuBar.getDesktop());
                addFolderDialog.setVisible( true ) ;
            } catch (Exception e1) {
                SelectorObjectProcessor.logger.warn( 
                        "Problems adding folder "+cinf.getName()+" file",
                        e1);
            }   
        }  

    }
}
