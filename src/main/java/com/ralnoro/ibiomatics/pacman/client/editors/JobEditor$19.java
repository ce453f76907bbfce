/*
 * A clear action for the clinical data view. It closes any DataExplorer and removes the view from
 * the editor, the label and the controller. It then refreshes tasks for the absent view and
 * recomputes the explore button.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobEditor$19 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$19(JobEditor jobEditor, String name) {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        JobEditor.logger.debug(">> clearCDVAction");
        if(this.jobEditor.dataExplorer != null) {
            this.jobEditor.dataExplorer.close(false);
            this.jobEditor.dataExplorer = null;
        }

        this.jobEditor.currentClinicalDataView = null;
        this.jobEditor.txtCDVSelection.setText("");
        // The just-nulled field is passed, so the controller's entry for this job becomes null.
        this.jobEditor.pacmanController.setJobCDV(this.jobEditor.jobID, this.jobEditor.currentClinicalDataView);
        this.jobEditor.refreshTasksInPresenceOfCDV();
        // The button reads the controller's state, so it matches whatever the controller now holds
        // for the job.
        this.jobEditor.btnCDVExplore.setEnabled(this.jobEditor.pacmanController.getJobCDV(this.jobEditor.jobID) != null);
        JobEditor.logger.debug("<< clearCDVAction");
    }
}
