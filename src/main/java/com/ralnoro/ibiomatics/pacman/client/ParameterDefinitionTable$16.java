/*
 * Toggles a Boolean column, index 5 or 6 when multiProcsEnabled, on every selected row. The first
 * row's value is inverted and that result is written to all rows, after which the rows are
 * reselected.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

	class ActionTableToggleProtect extends AbstractAction{
		private final ParameterDefinitionTable table;

		ActionTableToggleProtect(ParameterDefinitionTable table, String name){
			super(name);
			this.table = table;
		}
		public void actionPerformed(ActionEvent e) {
		   int[] selRows = table.parmsTable.getSelectedRows();
		   // The selection is cleared so the loop can rebuild it from the saved indices.
		   table.parmsTable.clearSelection();
                   Boolean newVal = new Boolean(true);
                  
		   for (int i=0; i<selRows.length; i++) {				  
		      // New val determined by first selection
		      if(i == 0) {				
                            // Example: with values false, true, false selected, the first gives
                            // true, so all three become true.
                            newVal = new Boolean(!((Boolean)table.parmsTableModel.getValueAt(selRows[i], 5+(table.multiProcsEnabled?1:0))).booleanValue());
		      }
		      table.parmsTableModel.setValueAt(newVal, selRows[i], 5+(table.multiProcsEnabled?1:0));
                      table.parmsTableModel.fireTableCellUpdated(selRows[i], 5+(table.multiProcsEnabled?1:0));
                    
                      // Repositione and highlight entries
                      table.parmsTable.addRowSelectionInterval(selRows[i], selRows[i]);
		  }					  
		}	  
	  }
