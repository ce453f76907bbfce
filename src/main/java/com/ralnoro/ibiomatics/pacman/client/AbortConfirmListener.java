/*
 * Asks the user to confirm aborting a running job in a yes/no warning dialog and records the
 * answer. The answer goes to the shared ProcessTimeTracker, and a yes also sets the controller's
 * interrupt flag for the job ID given at construction.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.framework.client.ProcessTimeTracker;
import com.ralnoro.ibiomatics.nls.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class AbortConfirmListener implements ActionListener {
	private final Component parent;
	private final ProcessTimeTracker processTimeTracker;
	private final String killJobID; 
	private final PaCManController.ShowJobStatus showJobStatus;

	AbortConfirmListener(PaCManController.ShowJobStatus showJobStatus, Component parent,
			ProcessTimeTracker processTimeTracker, String killJobID) {
		this.showJobStatus = showJobStatus;
		this.parent = parent;
		this.processTimeTracker = processTimeTracker;
		this.killJobID = killJobID;
	}

	public void actionPerformed(ActionEvent e) {
		String msg = RB.getStringResource("ProcessTimeTracker.", "abortConfirm.txt");
		
		// When pooling is disabled or no pool is set, two extra lines are added to the warning
		// text.
		if (!showJobStatus.controller.isPoolingEnabled() || showJobStatus.controller.getPool() == null) {
			msg = msg
					+ "\n"
					+ RB.getStringResource("ProcessTimeTracker.", "abortConfirmNoPool1.txt")
					+ "\n"
					+ RB.getStringResource("ProcessTimeTracker.", "abortConfirmNoPool2.txt");			
		}

		int ret = JOptionPane.showConfirmDialog(parent, msg, Utils
				.getCommonStringResource("common.Warning.txt"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

		// A yes marks the tracker cancelled and flags killJobID for interruption. Any other
		// answer, including closing the dialog, sets cancelled back to false, which clears an
		// earlier cancel request.
		if (ret == JOptionPane.YES_OPTION) {
			processTimeTracker.setCancelled(true);
			showJobStatus.controller.setJobRunInterruptFlag(killJobID, true);
		} else {
			processTimeTracker.setCancelled(false);
		}
	}
}
