package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.selector.client.SASLibraryEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

        class MenuBar$30 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$30(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {
				// A new library editor is built on every click; no instance is kept between uses.
				SASLibraryEditor sasLibraryEditor = new SASLibraryEditor( MenuBar.desktop, MenuBar.selectorController);
				sasLibraryEditor.showDialog();
            }
        }
