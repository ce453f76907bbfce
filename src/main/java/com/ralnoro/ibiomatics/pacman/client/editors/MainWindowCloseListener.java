/*
 * Sends a close of the main window through the loader's exit action, so both take one path.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowCloseListener extends WindowAdapter {

    private final ProcessEditorAppLoader owner;

    MainWindowCloseListener(ProcessEditorAppLoader owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e) {
        // A null event is fine here because the exit action never reads its event.
        owner.actionFileExit.actionPerformed(null);
    }

}
