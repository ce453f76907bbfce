/*
 * A remove action: it deletes the task behind every selected row from the controller's job task
 * list and pushes the shortened list back to the controller for this job. It then refreshes the
 * table, marks the job dirty and updates which actions are enabled. If pushing the list fails, the
 * failure is reported through the controller's exception handler.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobEditor$13 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$13(JobEditor jobEditor, String name) {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        int[] selRows = this.jobEditor.taskTable.getSelectedRows();

        // Rows are removed from the highest index down so the lower selected indices stay valid.
        // For example, with selection {1,3}, removing 3 first leaves index 1 on the same task.
        // Removing 1 first would shift the old row 3 to index 2.
        for(int i = selRows.length - 1; i >= 0; --i) {
            this.jobEditor.pacmanController.getJobTaskList().remove(selRows[i]);
        }

        try {
            // The array argument only fixes the element type; toArray allocates a new Task[]
            // whenever the list is longer than that array.
            this.jobEditor.pacmanController.setJobTasks(this.jobEditor.jobID, (Task[])this.jobEditor.pacmanController.getJobTaskList().toArray(JobEditor.EMPTY_TASK_ARRAY));
            // These steps run only when setJobTasks did not throw.
            this.jobEditor.taskTableModel.fireTableDataChanged();
            this.jobEditor.pacmanController.setJobDirty(true);
            this.jobEditor.setActions();
        } catch (Exception e1) {
            PaCManController.handleException(this.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setTasksException.txt"), e1);
        }

    }
}
