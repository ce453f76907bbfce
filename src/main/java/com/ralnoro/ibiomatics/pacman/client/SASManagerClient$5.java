/*
 * Window listener that only hides the main dialog when its window is closed, without disposing it
 * or calling close on the client.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SASManagerClient$5 extends WindowAdapter {
    private final SASManagerClient client;

    SASManagerClient$5(SASManagerClient sasManagerClient) {
        this.client = sasManagerClient;
    }

    public void windowClosing(WindowEvent e) {
        client.dlgMain.hide();
    }
}
