/*
 * An init-task action: it opens a TaskInitializationPane on the job's initial task as held by the
 * controller. Afterwards it refreshes the task table and reloads the current task into the
 * controller, if there is one.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JobEditor$20 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$20(JobEditor jobEditor, String name) {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        Task task = this.jobEditor.pacmanController.getInitialJobTask(this.jobEditor.jobID);
        JobEditor.TaskInitializationPane taskInitPane = new JobEditor.TaskInitializationPane(this.jobEditor, task);
        taskInitPane.showDialog(this.jobEditor);
        this.jobEditor.taskTableModel.fireTableDataChanged();
        // This step is skipped when no task is current, so setTask never receives null here.
        if(this.jobEditor.currentTask != null) {
            this.jobEditor.pacmanController.setTask(this.jobEditor.currentTask);
        }

    }
}
