/*
 * Lets the user choose whether a process in the selected RemoteDMSInternalFrame uses CDV always,
 * optionally or never. Three radio buttons in one ButtonGroup are preselected from the
 * controller's current one-letter code and shown in an OK/Cancel dialog. On OK the chosen button
 * is mapped back to a code and stored on the same controller. Cancelling or closing the dialog
 * leaves the setting unchanged.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class ProcessCDVUseAction extends AbstractAction {

	private final MenuBar menuBar;

	ProcessCDVUseAction(MenuBar menuBar) {
		this.menuBar = menuBar;
	}

	public void actionPerformed(ActionEvent e) {

		JInternalFrame currentSelectedInternalFrame = menuBar.desktop.getSelectedInternalFrame();
		if ( currentSelectedInternalFrame instanceof RemoteDMSInternalFrame ) {
			RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;

			//  build the option panel
			JRadioButton rdoAlwaysUseCDV = new JRadioButton("Always");
			JRadioButton rdoOptionallyUseCDV = new JRadioButton("Optionally");
			JRadioButton rdoNeverUseCDV = new JRadioButton("Never");

			JPanel options = new JPanel( new BorderLayout());
			options.add( rdoAlwaysUseCDV, BorderLayout.NORTH);
			options.add( rdoOptionallyUseCDV, BorderLayout.CENTER);
			options.add( rdoNeverUseCDV, BorderLayout.SOUTH);

			//  group them
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add( rdoAlwaysUseCDV);
			buttonGroup.add( rdoOptionallyUseCDV);
			buttonGroup.add( rdoNeverUseCDV);

			//  set the default selection
			String use = remoteDMSPanel.getRemoteDMSPanel().getPaCManController().getProcessCDVUse();
			// Any value other than "A" or "N", including null or "O", preselects Optionally, so
			// the group starts with exactly one button selected.
			if ( "A".equals( use))
				rdoAlwaysUseCDV.setSelected(true);
			else if ( "N".equals( use))
				rdoNeverUseCDV.setSelected(true);
			else
				rdoOptionallyUseCDV.setSelected( true);

			//  do it
			if ( 0 == JOptionPane.showConfirmDialog( menuBar.desktop, options, "Process Can Use CDV", JOptionPane.OK_CANCEL_OPTION)) {
				// Reached only when showConfirmDialog returns 0 (OK_OPTION). Always maps to "A",
				// Never to "N", and any other state to "O".
				if (rdoAlwaysUseCDV.isSelected())
					use = "A";
				else if ( rdoNeverUseCDV.isSelected())
					use = "N";
				else
					use = "O";

				// The controller is fetched again from the same frame, so the new code is stored
				// where the old one was read.
				remoteDMSPanel.getRemoteDMSPanel().getPaCManController().setProcessCDVUse( use);
			}
		}
	}
}
