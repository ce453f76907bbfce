/*
 * Enforces one variable type on tree selections when the panel is in single-select mode, then
 * notifies the panel's listeners. A required type of "A" skips the check. Otherwise the first
 * selected variable's column datatype is compared with the required type, and a mismatch clears
 * the tree selection and warns the user. Afterwards the panel fires an item change, refreshes its
 * dependency property and fires a dependency change.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.de.applet.ColumnInfo;

import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * TreeSelectionListener that, in single select mode, checks the variable type of the selected variable
 * in a DMRTree and clears the selection if it doesn't match the required kind.
 */
class VariableSelectionListener implements TreeSelectionListener
{
    private final VariableListPanel listPanel;
    private final VariableListPanel.VarSelectionBuilder builder;

    VariableSelectionListener(VariableListPanel.VarSelectionBuilder builder, VariableListPanel listPanel)
    {
        this.builder = builder;
        this.listPanel = listPanel;
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        // In multi-select mode the event is ignored, so no item or dependency events are fired.
        if(builder.panel.isSingleSelect)
        {
            if (!("A".equals(builder.panel.varType)))
            {
                String[] selVars = builder.getSelectedVariables();

                if ((selVars != null) && (selVars.length > 0))
                {
                    // Only the first selected variable is checked.
                    ColumnInfo columnInfo = builder.getColumnInfo(selVars[0]);

                    if (!columnInfo.datatype.equals(builder.panel.varType))
                    {
                        // This clears the whole tree selection, not just the mismatched variable.
                        builder.dmrTree.tree.clearSelection();
                        JOptionPane.showMessageDialog(builder.panel, "The following variable: \n" +
                                columnInfo.name + "\nhas been removed" +
                                " from the selection to prevent errors in this process!", "Variable Type Warning",
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            }

            builder.panel.fireItemChanged(builder.panel.isSingleSelect ?
                    builder.panel.list.getSelectedVariables() :
                    builder.panel.getOrderedListValues());
            // The property is updated before the dependency event is built, so that event reads
            // the refreshed value.
            builder.panel.updateDependencyProperty(true);
            builder.panel.fireDependencyChanged(builder.panel . new DependencyAttributes(
                    builder.panel.getFlattenedValue(builder.panel.isSingleSelect ? builder.panel.list
                            .getSelectedVariables()
                            : builder.panel.getOrderedListValues()),
                    (String) builder.panel.getDependencyProperty()));
        }
    }
}
