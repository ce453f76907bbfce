/*
 * A save action that saves over the controller's currently open job file, or falls back to the
 * prompting save when the controller reports no open file.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobEditor$11 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$11(JobEditor jobEditor) {
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        boolean saved = this.jobEditor.pacmanController.getCurrentOpenJobFileInfo() == null?this.jobEditor.saveFileWithPrompt():this.jobEditor.saveFile(this.jobEditor.pacmanController.getCurrentOpenJobFileInfo());
    }
}
