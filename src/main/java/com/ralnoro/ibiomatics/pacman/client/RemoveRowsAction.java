/*
 * Handles an action event by deleting every selected row from the VarListTable's table model.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.DefaultTableModel;

class RemoveRowsAction implements ActionListener
{
    private final SelectionListAttrPanel.VarListTable varListTable;
    
    RemoveRowsAction(SelectionListAttrPanel.VarListTable xvarListTable)
    {
        varListTable=xvarListTable;
    }
    public void actionPerformed(ActionEvent e) 
    {
        int[] selRows=varListTable.table.getSelectedRows();
        // Rows are removed from the highest index down so that earlier removals don't shift the
        // indices still to be removed; selection {1,3} removes 3, then 1.
        for (int i=selRows.length-1;i>=0;i--) ((DefaultTableModel)varListTable.table.getModel()).removeRow(selRows[i]);
    }
}
