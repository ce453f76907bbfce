/*
 * Handles an action event by appending one row to the table model of the given VarListTable, which
 * must be a DefaultTableModel.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.DefaultTableModel;

class AddRowAction implements ActionListener
{
    private final SelectionListAttrPanel.VarListTable varListTable;

    AddRowAction(SelectionListAttrPanel.VarListTable xvarListTable)
    {
        varListTable=xvarListTable;
    }
    public void actionPerformed(ActionEvent e) 
    {
        // Row width follows colNames, so with three columns the added row is {"New", "", ""}.
        String[] row=new String[varListTable.colNames.length];
        for (int i=0;i< row.length;i++)
        {
            row[i]="";
            if (i==0) row[i]="New";
        }
        ((DefaultTableModel)varListTable.table.getModel()).addRow(row);
    }
}
