/*
 * A clear-init-task action. It sets the job's initial task to null on the controller, marks the
 * job dirty and updates the init-task label, logging and reporting any failure. The current task,
 * if any, is then loaded into the controller whether or not clearing succeeded.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobEditor$21 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$21(JobEditor jobEditor, String name) {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            this.jobEditor.pacmanController.setInitialJobTask(this.jobEditor.jobID, null);
            // The dirty flag and label change only after the controller has accepted the null
            // initial task.
            this.jobEditor.pacmanController.setJobDirty(true);
            this.jobEditor.setInitTaskLabel();
        } catch (Exception ex) {
            JobEditor.logger.error("Error clearing init task.", ex);
            PaCManController.handleException(this.jobEditor, "Error clearing init task.", ex);
        }

        if(this.jobEditor.currentTask != null) {
            this.jobEditor.pacmanController.setTask(this.jobEditor.currentTask);
        }

    }
}
