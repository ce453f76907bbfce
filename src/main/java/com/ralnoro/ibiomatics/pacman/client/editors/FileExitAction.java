/*
 * Exit action that closes the editor through its loader, passing false where the timeout shutdown
 * passes true.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FileExitAction extends AbstractAction {

    private final ProcessEditorAppLoader owner;

    FileExitAction(ProcessEditorAppLoader owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.close(false);
    }

}
