/*
 * Handles the framework's timeout events for the editor: warnings go to the application factory,
 * and shutdown closes the loader with true.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownEvent;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownListenerAdapter;

class TimeoutShutdownListener extends ApplicationTimeoutShutdownListenerAdapter {

    private final ProcessEditorAppLoader owner;

    TimeoutShutdownListener(ProcessEditorAppLoader owner) {
        this.owner = owner;
    }
    public void timeoutShutdownWarning(ApplicationTimeoutShutdownEvent e) {
        // The event data must be an int array with at least two entries, and its first two values
        // are passed through unchanged.
        owner.pacmanController.getApplicationFactory().handleTimeoutWarning(owner,
                ((int[])e.getData())[0], ((int[])e.getData())[1]);
    }

    public void timeoutShutdown(ApplicationTimeoutShutdownEvent e) {
        owner.close(true);
    }

}
