/*
 * Removes the task table's selected rows from the controller's job task list. It then saves the
 * shortened list for the job, refreshes the table and marks the job dirty.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RemoveTaskAction extends AbstractAction {

    private final JobEditor jobEditor;

    RemoveTaskAction(JobEditor jobEditor, String name)
    {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e)
    {
        int selRows[] = jobEditor.taskTable.getSelectedRows();
        // Removing from the highest index down keeps the remaining indexes valid. For example,
        // with rows 1 and 3 selected, row 3 goes first; removing row 1 first would shift the old
        // row 3 to index 2.
        for(int i = selRows.length - 1; i >= 0; i--)
            jobEditor.pacmanController.getJobTaskList().remove(selRows[i]);

        try
        {
            // EMPTY_TASK_ARRAY gives toArray its Task[] type.
            jobEditor.pacmanController.setJobTasks(jobEditor.jobID, (Task[])jobEditor.pacmanController.getJobTaskList().toArray(JobEditor.EMPTY_TASK_ARRAY));
            jobEditor.taskTableModel.fireTableDataChanged();
            jobEditor.pacmanController.setJobDirty(true);
        }
        catch(Exception exception)
        {
            PaCManController.handleException(jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setTasksException.txt"), exception);
        }
    }
}
