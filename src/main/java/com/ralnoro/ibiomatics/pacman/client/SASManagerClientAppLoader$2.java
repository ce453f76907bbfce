/*
 * Action labelled with the given name that closes the loader by calling close with false; only the
 * label sets it apart from the unnamed exit action.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SASManagerClientAppLoader$2 extends AbstractAction {
    private final SASManagerClientAppLoader client;

    SASManagerClientAppLoader$2(SASManagerClientAppLoader sasManagerClientAppLoader, String name) {
        super(name);
        this.client = sasManagerClientAppLoader;
    }

    public void actionPerformed(ActionEvent e){
        client.close(false);
    }

}
