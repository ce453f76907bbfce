/*
 * A renderer for the fail-condition column. For each cell it builds a new disabled, centred
 * JCheckBox in the default renderer's colours. The box is ticked from the row's task rather than
 * from the cell value.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class JobEditor$23 extends DefaultTableCellRenderer {
    private final JobEditor jobEditor;

    JobEditor$23(JobEditor jobEditor) {
        this.jobEditor = jobEditor;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component def = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Color foreg = def.getForeground();
        Color backg = def.getBackground();
        // The value must be a Boolean or the cast throws; the state set here is overwritten just
        // below.
        JCheckBox cb = new JCheckBox("", ((Boolean)value).booleanValue());
        cb.setForeground(foreg);
        cb.setBackground(backg);
        // 0 is SwingConstants.CENTER.
        cb.setHorizontalAlignment(0);
        // The row is used as the task list index, as in the row colouring renderer.
        boolean isFailConditionSet = ((Task)this.jobEditor.pacmanController.getJobTaskList().get(row)).isFailConditionSet();
        if(isFailConditionSet) {
            cb.setSelected(true);
        } else {
            cb.setSelected(false);
        }

        cb.setEnabled(false);
        return cb;
    }
}
