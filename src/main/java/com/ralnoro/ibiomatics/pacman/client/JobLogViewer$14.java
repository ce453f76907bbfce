/*
 * Swing action that passes each trigger to the owning viewer's viewItem method, the same call a
 * double-click on the tree makes.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobLogViewer$14
extends AbstractAction {
    private final JobLogViewer viewer;

    JobLogViewer$14(JobLogViewer this$0, String $anonymous0) {
        super($anonymous0);
        this.viewer = this$0;
    }

    public void actionPerformed(ActionEvent e) {
        this.viewer.viewItem();
    }
}
