/*
 * A move-up action: it shifts each selected task one row earlier in the controller's job task
 * list, reselects the moved rows, pushes the reordered list to the controller and marks the job
 * dirty. A selected row already at index 0 stays where it is and stays selected.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobEditor$2 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$2(JobEditor jobEditor, String name) {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        int[] selRows = this.jobEditor.taskTable.getSelectedRows();
        // The selection is cleared first and rebuilt row by row so that it follows the moved
        // tasks.
        this.jobEditor.taskTable.clearSelection();

        // Rows are processed in ascending selection order. For example, with {2,3}, row 2 moves to
        // 1 and then row 3 moves to 2, so the block stays together as rows 1 and 2.
        for(int i = 0; i < selRows.length; ++i) {
            int destRow = selRows[i] - 1;
            if(destRow >= 0) {
                Object moveRow = this.jobEditor.pacmanController.getJobTaskList().remove(selRows[i]);
                this.jobEditor.pacmanController.getJobTaskList().add(destRow, moveRow);
                // Rows destRow through the original row cover both positions that swapped.
                this.jobEditor.taskTableModel.fireTableRowsUpdated(destRow, selRows[i]);
            } else {
                destRow = selRows[i];
            }

            this.jobEditor.taskTable.addRowSelectionInterval(destRow, destRow);
        }

        try {
            this.jobEditor.pacmanController.setJobTasks(this.jobEditor.jobID, (Task[])this.jobEditor.pacmanController.getJobTaskList().toArray(JobEditor.EMPTY_TASK_ARRAY));
        } catch (Exception e1) {
            PaCManController.handleException(this.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setTasksException.txt"), e1);
        }

        // Action enablement and the dirty flag are updated even when pushing the list failed.
        this.jobEditor.setActions();
        this.jobEditor.pacmanController.setJobDirty(true);
    }
}
