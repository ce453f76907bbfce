/*
 * Swing action whose label comes from the constructor and which, when fired, calls the owning
 * viewer's viewItem.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class WorkLogViewer$8 extends AbstractAction {

    private final WorkLogViewer workLogViewer;

    WorkLogViewer$8(WorkLogViewer workLogViewer, String name) {
        super(name);
        this.workLogViewer = workLogViewer;
    }

    public void actionPerformed(ActionEvent e) {
        // The event is ignored, so every source firing this action gets the same result.
        this.workLogViewer.viewItem();
    }
}
