/*
 * Action that closes the job editor through its close method, the same path
 * JobEditorWindowListener takes when the window is closed.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseAction extends AbstractAction
{
    private final JobEditor jobEditor;

    CloseAction(JobEditor jobEditor, String name)
    {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e)
    {
        jobEditor.close();
    }
}
