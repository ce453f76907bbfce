/*
 * Swing action bound to its JobLogViewer that calls rerun(false, true) on that viewer each time it
 * fires, with its label taken from the constructor string.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobLogViewer$10
extends AbstractAction {
    private final JobLogViewer viewer;

    JobLogViewer$10(JobLogViewer this$0, String $anonymous0) {
        super($anonymous0);
        this.viewer = this$0;
    }

    public void actionPerformed(ActionEvent e) {
        this.viewer.rerun(false, true);
    }
}
