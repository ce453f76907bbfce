/*
 * Action that keeps a reference to its JobLogViewer and takes its label from the constructor
 * string; its actionPerformed body is empty.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobLogViewer$18
extends AbstractAction {
    private final JobLogViewer viewer;

    JobLogViewer$18(JobLogViewer this$0, String $anonymous0) {
        super($anonymous0);
        this.viewer = this$0;
    }

    public void actionPerformed(ActionEvent e) {
    }
}
