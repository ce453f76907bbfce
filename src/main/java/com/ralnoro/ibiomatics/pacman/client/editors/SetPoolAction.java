package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.sasmanager.client.SASPoolChooser;

import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
* Lets the user choose the SAS pool.
*/
class SetPoolAction extends AbstractAction {

	private final MenuBar menuBar;

	SetPoolAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Shows the pool chooser and stores the chosen pool.
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {

		//  get the list of available connection pools
		SASPoolChooser sasPoolChooser = new SASPoolChooser( new Hashtable(), MenuBar.pacmanController.getSASManagerController(), true);
		sasPoolChooser.setSelectedPool( MenuBar.pacmanController.getPool());
		sasPoolChooser.setPreferredSize( new Dimension( 550, 100));
		if ( 0 == JOptionPane.showConfirmDialog( menuBar.desktop, sasPoolChooser,  "Set Pool", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE))
			MenuBar.pacmanController.setPool( sasPoolChooser.getSelectedPool() != null ? sasPoolChooser.getSelectedPool().getName() : null);
		// The chooser is closed whether or not the user pressed OK.
		sasPoolChooser.close();
	}
}
