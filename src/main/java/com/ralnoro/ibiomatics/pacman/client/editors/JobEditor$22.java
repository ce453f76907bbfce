/*
 * A task-table renderer that colours each row by the task at the same index in the controller's
 * job list. Blue marks tasks that depend on the initial task, and light gray marks the rest. Red
 * overrides both when the task cannot run. Each colour comes with a matching tool tip.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class JobEditor$22 extends DefaultTableCellRenderer {
    private final JobEditor jobEditor;

    JobEditor$22(JobEditor jobEditor) {
        this.jobEditor = jobEditor;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component ret = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        try {
            // The table row is used directly as a list index, so the table rows must follow the
            // list order.
            boolean canRun = ((Task)this.jobEditor.pacmanController.getJobTaskList().get(row)).canRun();
            boolean dependsOnInit = ((Task)this.jobEditor.pacmanController.getJobTaskList().get(row)).dependsOnInitial();
            if(dependsOnInit) {
                ret.setBackground(Color.BLUE);
                this.setToolTipText("Depends on init task");
            } else {
                ret.setBackground(Color.LIGHT_GRAY);
                this.setToolTipText(null);
            }

            // This check runs last so that red replaces blue or gray for tasks that cannot run.
            if(!canRun) {
                ret.setBackground(Color.RED);
                this.setToolTipText(RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "parmsMustBeResolved.txt"));
            }
        } catch (Exception ex) {
            ret.setBackground(Color.LIGHT_GRAY);
        }

        return ret;
    }
}
