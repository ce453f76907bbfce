/*
 * Timeout listener: warnings go to the application factory with the loader, and shutdown closes
 * the loader with true.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownEvent;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownListenerAdapter;

class SASManagerClientAppLoader$4 extends ApplicationTimeoutShutdownListenerAdapter {
    private final SASManagerClientAppLoader client;

    SASManagerClientAppLoader$4(SASManagerClientAppLoader sasManagerClientAppLoader) {
        this.client = sasManagerClientAppLoader;
    }

    public void timeoutShutdownWarning(ApplicationTimeoutShutdownEvent e) {
        // The event data is cast to an int array and its first two elements are passed on, so a
        // warning event must carry at least two ints.
        client.sasManagerClient.getApplicationFactory().handleTimeoutWarning(client,
            ((int[])e.getData())[0], ((int[])e.getData())[1]);
    }

    public void timeoutShutdown(ApplicationTimeoutShutdownEvent e) {
        client.close(true);
    }
}
