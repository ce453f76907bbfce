/*
 * Lets the user edit the process description of the selected remote DMS frame in a modal text
 * dialog, and writes the text back to that frame's controller only on OK.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class EditProcessDescriptionAction extends AbstractAction {
	private final MenuBar menuBar;
	EditProcessDescriptionAction(MenuBar menuBar) {
		this.menuBar = menuBar; 
	}
	public void actionPerformed(ActionEvent e) {
		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		// Does nothing when no frame or another kind of frame is selected; instanceof is false for
		// null.
		if( currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame)currentSelectedInternalFrame;
			final String MAIN_RESOURCE_TAG = "PPE.";
			// A null description from the controller shows as an empty text area.
			String description = "";
			if(remoteDMSPanel.getRemoteDMSPanel().getPaCManController().getProcessDescription() != null) {
				description = remoteDMSPanel.getRemoteDMSPanel().getPaCManController().getProcessDescription();
			}
			JTextArea ta = new JTextArea(description);
			JScrollPane scroll = new JScrollPane(ta);
			JOptionPane jop = new JOptionPane(scroll, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = jop.createDialog(scroll, RB.getStringResource(MAIN_RESOURCE_TAG, "mnuCode_ProcessDesc.txt"));
			dialog.setSize(400,300);
			dialog.show(); // this method blocks until the user selects an option
			Object selectedValue = jop.getValue();
			// Starts as CANCEL_OPTION (2), so a dialog closed without a button, whose value is not
			// an Integer, counts as cancel.
			int okCan = 2;
			if (selectedValue instanceof Integer)
				okCan = ((Integer) selectedValue).intValue();
			// Only OK stores the area's text; cancel leaves the controller's description as it
			// was.
			if (JOptionPane.OK_OPTION == okCan) { // ok
				description = ta.getText();
				remoteDMSPanel.getRemoteDMSPanel().getPaCManController().setProcessDescription(description);
				dialog.dispose();
			}
			else { // cancel
				dialog.dispose();
			}
		}
	}
}
