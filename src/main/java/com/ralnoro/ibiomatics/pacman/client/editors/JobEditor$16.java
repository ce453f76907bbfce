/*
 * A condition action: it takes a selected task, opens a JobConditionPane on it with the editor as
 * parent, and then refreshes the task table so changed conditions show.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobEditor$16 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$16(JobEditor jobEditor, String name) {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        int[] selRows = this.jobEditor.taskTable.getSelectedRows();
        // The task stays null when nothing is selected, and the pane is then built with a null
        // task.
        Task task = null;

        // Walks the selection backwards, so the first selected task is the one edited
        for(int i = selRows.length - 1; i >= 0; --i) {
            task = (Task)this.jobEditor.pacmanController.getJobTaskList().get(selRows[i]);
        }

        JobEditor.JobConditionPane jcp = new JobEditor.JobConditionPane(this.jobEditor, task);
        task = jcp.showDialog(this.jobEditor);
        this.jobEditor.taskTableModel.fireTableDataChanged();
    }
}
