/*
 * Lets the user choose the controller's pool in a confirm dialog. The chooser starts on the
 * controller's current pool, or on the SAS manager's system default pool when the current pool is
 * null.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.pacman.sasmanager.client.SASPoolChooser;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class JobLogViewer$17
extends AbstractAction {
    private final JobLogViewer viewer;

    JobLogViewer$17(JobLogViewer this$0) {
        this.viewer = this$0;
    }

    public void actionPerformed(ActionEvent e) {
        SASPoolChooser sasPoolChooser = new SASPoolChooser((Hashtable)new Hashtable(), this.viewer.pacmanController.getSASManagerController(), false);
        sasPoolChooser.setSelectedPool(this.viewer.pacmanController.getPool() != null ? this.viewer.pacmanController.getPool() : this.viewer.pacmanController.getSASManagerController().getSystemDefaultPool());
        sasPoolChooser.setPreferredSize(new Dimension(400, 50));
        // Option type 2 is OK_CANCEL_OPTION and message type -1 is PLAIN_MESSAGE. Only a return of
        // 0, OK_OPTION, stores the chosen pool's name on the controller.
        if (0 == JOptionPane.showConfirmDialog(this.viewer, sasPoolChooser, "Set Pool", 2, -1)) {
            this.viewer.pacmanController.setPool(sasPoolChooser.getSelectedPool().getName());
        }
        // The chooser is closed whether the dialog was confirmed or cancelled.
        sasPoolChooser.close();
    }
}
