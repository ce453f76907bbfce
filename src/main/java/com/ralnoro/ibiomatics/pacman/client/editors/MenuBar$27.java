package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.sasmanager.client.SASManagerClient;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

        class MenuBar$27 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$27(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {
				
				
				
				// The client is created on first use and kept on the MenuBar, so later invocations
				// reuse the same instance.
				if (menuBar.sasmanagerClient == null) {
					menuBar.sasmanagerClient = new SASManagerClient(MenuBar.pacmanController.getConnectionProps(),
							MenuBar.pacmanController.getApplicationFactory());
				}

				menuBar.sasmanagerClient.showDialog();

			
            }
        }
