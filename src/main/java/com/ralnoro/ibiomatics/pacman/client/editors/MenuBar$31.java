package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.sasmanager.client.SASPoolChooser;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

        class MenuBar$31 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$31(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {
				SASPoolChooser sasPoolChooser = new SASPoolChooser(new Hashtable<>(), MenuBar.pacmanController.getSASManagerController(), true);
				
				sasPoolChooser.setSelectedPool(MenuBar.pacmanController.getPool());
				sasPoolChooser.setPreferredSize(new Dimension(550,100));
				
				
				// 0 is JOptionPane.OK_OPTION; Cancel or closing the dialog keeps the current pool.
				if (0 == JOptionPane.showConfirmDialog(MenuBar.desktop,sasPoolChooser,"Set Pool",JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)) {
					// If the dialog is confirmed with no pool chosen, null is stored and the
					// setting is cleared; otherwise the chosen pool's name is stored.
					MenuBar.pacmanController.setPool(sasPoolChooser.getSelectedPool() == null ? null : sasPoolChooser.getSelectedPool().getName());
				}
				
				// The chooser is closed after both OK and Cancel.
				sasPoolChooser.close();
            }
        }
