/*
 * A duplicate-task action: it clones the editor's current task, appends the copy to the end of the
 * controller's job task list, refreshes the task table and marks the job dirty.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobEditor$12 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$12(JobEditor jobEditor, String name) {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        Task newTask = (Task)this.jobEditor.currentTask.clone();
        this.jobEditor.pacmanController.getJobTaskList().add(newTask);
        // The whole table is refreshed because the row count has grown.
        this.jobEditor.taskTableModel.fireTableDataChanged();
        this.jobEditor.pacmanController.setJobDirty(true);
    }
}
