/*
 * Reacts to clicks on an About dialog's option pane with hidden key-and-click combinations:
 * toggling the shared controller's audit flag and showing its state in the message, requesting
 * garbage collection, or logging memory use.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class AboutDialogMouseListener extends MouseAdapter {
	private final JOptionPane optionPane;
	private final String text;
	private final AboutAction aboutAction;
	AboutDialogMouseListener(AboutAction aboutAction, JOptionPane optionPane, String text) {
		this.aboutAction = aboutAction; 
		this.optionPane = optionPane;
		this.text = text;
	}
	public void mouseClicked( MouseEvent e ) {
		final boolean shiftPressed = e.isShiftDown();	
		final boolean ctrlPressed = e.isControlDown();	
		// A double click with Shift and Ctrl both held flips audit; the message is rebuilt from
		// the stored base text, so repeated toggles never pile up extra Audit ON lines.
		if( ( e.getClickCount() == 2 ) && shiftPressed && ctrlPressed ) {
			// toggle auditing
			MenuBar.pacmanController.setAudit( ! MenuBar.pacmanController.getAudit() );
			optionPane.setMessage( text + ( MenuBar.pacmanController.getAudit() ? "\nAudit ON\n" : "\n" ) );
			optionPane.repaint();
		}
		else if( ( e.getClickCount() == 1 ) && shiftPressed && ( e.isAltDown() || e.isMetaDown() ) ) {
			Runtime exEnv = Runtime.getRuntime();
			MenuBar.logger.info( "Requesting garabage collection..." );	
			exEnv.gc();
			MenuBar.logger.info( "Garabage collection done." );	
		}
		else if( ( e.getClickCount() == 1 ) && ( e.isAltDown() || e.isMetaDown() ) ) {
			Runtime exEnv = Runtime.getRuntime();
			long total = exEnv.totalMemory();
			long free = exEnv.freeMemory();
			long used = total - free;
			// The percentage is truncated: for example, total 200 and free 50 give used 150 and
			// 75%.
			MenuBar.logger.info( "MEMORY: total=" + total + " free=" + free + " used=" + used + " " + (long)( (double)used / (double)total * 100.00 ) + "%" );	
		}
	} // END of mouseClicked
}
