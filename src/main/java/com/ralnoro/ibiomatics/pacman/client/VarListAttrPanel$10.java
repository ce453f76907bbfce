/*
 * Removes every selected table row when its action fires.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.DefaultTableModel;

  class RemoveRowListener implements ActionListener {
  private final VarListAttrPanel.VarListTable listTable;
  RemoveRowListener(VarListAttrPanel.VarListTable listTable){
    this.listTable = listTable;
  }
  // remove all selected rows
  public void actionPerformed(ActionEvent e) {
    int[] selRows = listTable.table.getSelectedRows();
    // Walks the selection from the end so each removal leaves lower indices intact: with rows 1
    // and 3 selected, removing 1 first would shift row 3 to 2. An empty selection removes nothing.
    for (int i = selRows.length - 1; i >= 0; i--) {
      ( (DefaultTableModel) listTable.table.getModel()).removeRow(selRows[i]);
    }
  }
}
