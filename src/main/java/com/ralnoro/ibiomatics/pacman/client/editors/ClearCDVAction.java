/*
 * Unbinds the job's clinical data view. It closes any open data explorer, empties the editor's
 * view field and selection text, and stores null with the controller. It then refreshes the task
 * list and sets the explore button from what the controller now reports.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearCDVAction extends AbstractAction {

    private final JobEditor jobEditor;

    ClearCDVAction(JobEditor jobEditor, String name)
    {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e)
    {
        JobEditor.logger.debug(">> clearCDVAction");
        if(jobEditor.dataExplorer != null)
        {
            jobEditor.dataExplorer.close();
            jobEditor.dataExplorer = null;
        }
        jobEditor.currentClinicalDataView = null;
        jobEditor.txtCDVSelection.setText("");
        // Passing the now-null field clears the controller's copy for this job.
        jobEditor.pacmanController.setJobCDV(jobEditor.jobID, jobEditor.currentClinicalDataView);
        jobEditor.refreshTasksInPresenceOfCDV();
        jobEditor.btnCDVExplore.setEnabled(jobEditor.pacmanController.getJobCDV(jobEditor.jobID) != null);
        JobEditor.logger.debug("<< clearCDVAction");
    }

}
