package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

        class MenuBar$20 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$20(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {
				// Opens a new editor frame each time, even if an empty one is already open.
				menuBar.createFrame();
            }
        }
