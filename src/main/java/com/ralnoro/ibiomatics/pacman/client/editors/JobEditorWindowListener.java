/*
 * Routes the window's close request to JobEditor.close, so closing the window behaves like
 * CloseAction.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class JobEditorWindowListener extends WindowAdapter {

    private final JobEditor jobEditor;

    JobEditorWindowListener(JobEditor josEditor)
    {
        jobEditor = josEditor;
    }

    public void windowClosing(WindowEvent e)
    {
        jobEditor.close();
    }
}
