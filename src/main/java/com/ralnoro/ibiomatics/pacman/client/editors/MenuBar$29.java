package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

        class MenuBar$29 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$29(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {
				// Failures opening the job editor are logged as warnings and not shown to the
				// user.
				try {
						MenuBar.showJobEditor();
					} catch (Exception e1) {
						MenuBar.logger.warn("Cannot Open  Job Editor", e1);
					}
            }
        }
