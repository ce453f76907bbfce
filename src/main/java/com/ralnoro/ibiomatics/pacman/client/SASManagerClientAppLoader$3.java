/*
 * Window listener that sends a window close through the loader's file exit action, so closing the
 * window and choosing exit take one path.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SASManagerClientAppLoader$3 extends WindowAdapter {
    private final SASManagerClientAppLoader client;

    SASManagerClientAppLoader$3(SASManagerClientAppLoader sasManagerClientAppLoader) {
        this.client = sasManagerClientAppLoader;
    }

    /**
     * The event is passed as null, so that action must not read its argument.
     */
    public void windowClosing(WindowEvent e) {
        client.actionFileExit.actionPerformed(null);
    }
}
