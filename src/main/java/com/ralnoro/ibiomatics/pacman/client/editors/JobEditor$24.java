/*
 * Creates a new SASManagerClient from the controller's connection properties, the controller
 * itself and its application factory, stores it on the editor and shows its dialog. Each run
 * replaces the stored client.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.SASManagerClient;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobEditor$24 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$24(JobEditor jobEditor) {
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        this.jobEditor.sasmanagerClient = new SASManagerClient(this.jobEditor.pacmanController.getConnectionProps(), this.jobEditor.pacmanController, this.jobEditor.pacmanController.getApplicationFactory());
        this.jobEditor.sasmanagerClient.showDialog();
    }
}
