/*
 * Closes the options dialog when its window is being closed, by disposing it directly so nothing
 * entered in it is kept.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {

    private final ProcessOptionsDialog owner;

    DialogCloseListener(ProcessOptionsDialog owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e) {
        // Close dialog without saving
        owner.dispose();
    }

}
