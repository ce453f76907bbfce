/*
 * Shows a plain About dialog whose title and text come from the resource bundle, with an Audit ON
 * line added when the controller's audit flag is set.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

class JobLogViewer$19
extends AbstractAction {
    /**
     * Not private, so the dialog's mouse listener can reach the controller through this action.
     */
    final JobLogViewer viewer;

    JobLogViewer$19(JobLogViewer this$0, String $anonymous0) {
        super($anonymous0);
        this.viewer = this$0;
    }

    public void actionPerformed(ActionEvent e) {
        String aboutTitle = RB.getStringResource(JobLogViewer.MAIN_RESOURCE_TAG, "msgAboutDialogTitle.txt");
        String aboutMsg = RB.getStringResource(JobLogViewer.MAIN_RESOURCE_TAG, "msgAboutDialogText.txt");
        JOptionPane jp = new JOptionPane(aboutMsg + (this.viewer.pacmanController.getAudit() ? "\nAudit ON\n" : "\n"), -1);
        JDialog jd = jp.createDialog(this.viewer, aboutTitle);
        // The listener gets the pane and the base text so it can rebuild the message when the
        // audit flag changes while the dialog is open.
        jd.addMouseListener(new JobLogViewer$20(this, jp, aboutMsg));
        jd.show();
    }
}
