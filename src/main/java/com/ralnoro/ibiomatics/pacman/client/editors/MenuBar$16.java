/*
 * Menu action that copies the current state of the MenuBar's preferences item into
 * ProcessEditorPanel's static ignore-parameters setting each time it fires.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

        class MenuBar$16 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$16(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {
				ProcessEditorPanel.setIgnoreParameters(menuBar.preferences.getState());
            }
        }
