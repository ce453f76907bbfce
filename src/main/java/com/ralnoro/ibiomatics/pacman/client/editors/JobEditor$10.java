/*
 * A Swing action that passes its event to the editor's save-with-prompt routine, so the user picks
 * where the job is saved.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobEditor$10 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$10(JobEditor jobEditor) {
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        this.jobEditor.saveFileWithPrompt();
    }
}
