/*
 * Action built without a name that closes the loader by calling close with false whenever it
 * fires.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SASManagerClientAppLoader$1 extends AbstractAction {
    private final SASManagerClientAppLoader client;

    SASManagerClientAppLoader$1(SASManagerClientAppLoader sasManagerClientAppLoader) {
        this.client = sasManagerClientAppLoader;
    }

    public void actionPerformed(ActionEvent e){
        client.close(false);
    }

}
