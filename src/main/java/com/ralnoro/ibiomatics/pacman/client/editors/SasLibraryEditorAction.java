package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.selector.client.SASLibraryEditor;

import javax.swing.AbstractAction;

/**
* Opens the SAS library editor.
*/
class SasLibraryEditorAction extends AbstractAction {

	private final MenuBar menuBar;

	SasLibraryEditorAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	* Shows the SAS library editor dialog.
	*/
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// A new editor is created on every click; none is kept between uses.
		SASLibraryEditor sasLibraryEditor = new SASLibraryEditor(menuBar.desktop, MenuBar.selectorController);
		sasLibraryEditor.showDialog();
	}

}
