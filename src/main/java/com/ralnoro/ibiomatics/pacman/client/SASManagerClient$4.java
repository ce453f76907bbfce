/*
 * Action that disposes the main dialog and then closes the client with false; dlgMain must already
 * exist, because it is used without a null check.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SASManagerClient$4 extends AbstractAction {
    private final SASManagerClient client;

    SASManagerClient$4(SASManagerClient sasManagerClient, String string) {
        super(string);
        this.client = sasManagerClient;
    }

    public void actionPerformed(ActionEvent e) {
        client.dlgMain.dispose();
        client.close(false);
    }
}
