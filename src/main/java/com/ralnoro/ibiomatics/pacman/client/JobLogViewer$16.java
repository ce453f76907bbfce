/*
 * Each trigger builds a new SASManagerClient from the controller's connection properties, the
 * controller and its application factory, stores it on the viewer in place of any earlier one, and
 * shows its dialog.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobLogViewer$16
extends AbstractAction {
    private final JobLogViewer viewer;

    JobLogViewer$16(JobLogViewer this$0) {
        this.viewer = this$0;
    }

    public void actionPerformed(ActionEvent e) {
        this.viewer.sasmanagerClient = new SASManagerClient(this.viewer.pacmanController.getConnectionProps(), this.viewer.pacmanController, this.viewer.pacmanController.getApplicationFactory());
        this.viewer.sasmanagerClient.showDialog();
    }
}
