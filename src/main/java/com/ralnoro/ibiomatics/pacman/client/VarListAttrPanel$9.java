/*
 * Appends one new row to the table each time its action fires.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.DefaultTableModel;

  class AddRowListener implements ActionListener {
  private final VarListAttrPanel.VarListTable listTable;
  AddRowListener(VarListAttrPanel.VarListTable listTable){
    this.listTable = listTable;
  }
  // add an empty row
  public void actionPerformed(ActionEvent e) {
    // One cell per column name: the first holds "New" and the rest are empty, so three columns
    // give {"New", "", ""}.
    String row[] = new String[listTable.colNames.length];
    for (int i = 0; i < row.length; i++) {
      row[i] = "";
      if (i == 0) {
        row[i] = "New";
      }
    }
    ( (DefaultTableModel) listTable.table.getModel()).addRow(row);
  }
}
