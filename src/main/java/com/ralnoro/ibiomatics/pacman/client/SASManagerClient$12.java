/*
 * Close action that records a cancel result on the client and hides the main dialog if one exists.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class SASManagerClient$12 extends AbstractAction {
    private final SASManagerClient client;

    SASManagerClient$12(SASManagerClient sasManagerClient, String name) {
        super(name);
        this.client = sasManagerClient;
    }

    public void actionPerformed(ActionEvent e) {
        // log closing of dialog
        SASManagerClient.logger.debug(">> Close Action >>");
        // The result is set before hiding, so code that reads returnValue once the dialog is gone
        // sees a cancel.
        client.returnValue = JOptionPane.CANCEL_OPTION;
        if (client.dlgMain != null) {
            client.dlgMain.hide();
        }
    }
}
