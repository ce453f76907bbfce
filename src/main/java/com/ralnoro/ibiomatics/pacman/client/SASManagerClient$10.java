/*
 * Swing action that, after a warning prompt, ends the processes selected in the visible process
 * tab and refreshes that tab's table. The selected tab index picks both the prompt text and the
 * table: tab 0 uses the external table and controller call, tab 1 the internal ones, and any other
 * tab ends nothing.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.nls.Utils;
import com.ralnoro.ibiomatics.pacman.sasmanager.client.RB;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class SASManagerClient$10 extends AbstractAction {
    private final SASManagerClient client;

    SASManagerClient$10(SASManagerClient sasManagerClient, String name) {
        super(name);
        this.client = sasManagerClient;
    }

    public void actionPerformed(ActionEvent e) {
        int tabIndex = client.tabbedPane.getSelectedIndex();
        String msg = RB.getStringResource(
            "ProcessTimeTracker.", "abortConfirm.txt");
        // On tab 1 two extra resource lines are appended, so the internal-table prompt is longer
        // than the external one.
        if (tabIndex == 1) {
            msg = msg + "\n"
                + RB.getStringResource("ProcessTimeTracker.",
                    "abortConfirmNoPool1.txt") + "\n"
                + RB.getStringResource("ProcessTimeTracker.",
                    "abortConfirmNoPool2.txt");
        }

        int ret = JOptionPane.showConfirmDialog(null, msg,
            Utils.getCommonStringResource("common.Warning.txt"),
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        // Yes returns 0, the same value as OK_OPTION, so only Yes proceeds; No or closing the
        // prompt does nothing.
        if (ret == JOptionPane.OK_OPTION) {
            String[] procsToEnd = null;
            if (tabIndex == 0) {
                int[] rows = client.externalTable.getSelectedRows();
                client.controller.endExtProcess(rows);
                client.controller.getExternalTableModel().fireTableDataChanged();
            } else if (tabIndex == 1) {
                int[] rows = client.internalTable.getSelectedRows();
                client.controller.endIntProcess(rows);
                client.controller.getInternalTableModel().fireTableDataChanged();
            }
        }
    }
}
