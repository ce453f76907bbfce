/*
 * Opens a SASManagerClient dialog using the controller's connection properties and application
 * factory. Each invocation creates a new client and stores it in the editor's sasmanagerClient
 * field.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.sasmanager.client.SASManagerClient;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenSASManagerAction extends AbstractAction {

    private final JobEditor jobEditor;

    OpenSASManagerAction(JobEditor jobEditor)
    {
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e)
    {
        jobEditor.sasmanagerClient = new SASManagerClient(jobEditor.pacmanController.getConnectionProps(), jobEditor.pacmanController.getApplicationFactory());
        jobEditor.sasmanagerClient.showDialog();
    }
}
