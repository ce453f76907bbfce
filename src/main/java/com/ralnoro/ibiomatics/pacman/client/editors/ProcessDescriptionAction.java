/*
 * Lets the user view and edit the controller's process description for the selected code frame in
 * a scrollable text area inside an OK/Cancel dialog, and stores the edited text only when OK is
 * chosen. The dialog is modal, so the chosen value is read only after show returns.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class ProcessDescriptionAction extends AbstractAction {
	private final MenuBar menuBar;

	ProcessDescriptionAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(ActionEvent e) {
		JInternalFrame currentSelectedInternalFrame = MenuBar.desktop.getSelectedInternalFrame();
		if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame)currentSelectedInternalFrame;
			String description = "";
			// A null description is shown as empty text.
			if (remoteDMSPanel.getRemoteDMSPanel().getPaCManController().getProcessDescription() != null) {
				description = remoteDMSPanel.getRemoteDMSPanel().getPaCManController().getProcessDescription();
			}
			JTextArea ta = new JTextArea(description);
			JScrollPane scroll = new JScrollPane(ta);
			JOptionPane jop = new JOptionPane(scroll, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = jop.createDialog(scroll, RB.getStringResource("PPE.", "mnuCode_ProcessDesc.txt"));
			dialog.setSize(400, 300);
			dialog.show();
			// Anything but an Integer equal to OK_OPTION, such as the null left when the window is
			// simply closed, counts as Cancel and keeps the stored description unchanged.
			Object selectedValue = jop.getValue();
			int okCan = JOptionPane.CANCEL_OPTION;
			if (selectedValue instanceof Integer) {
				okCan = ((Integer)selectedValue).intValue();
			}
			if (JOptionPane.OK_OPTION == okCan) {
				description = ta.getText();
				remoteDMSPanel.getRemoteDMSPanel().getPaCManController().setProcessDescription(description);
				dialog.dispose();
			} else {
				dialog.dispose();
			}
		}
	}
}
