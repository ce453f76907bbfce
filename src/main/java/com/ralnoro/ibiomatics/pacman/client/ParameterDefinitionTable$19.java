/*
 * Deletes the selected parameters that have a userdefined entry of any value; other selected rows
 * stay.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

	class ActionDeleteParm extends AbstractAction{
		private final ParameterDefinitionTable table;

		ActionDeleteParm(ParameterDefinitionTable table, String name){
			super(name);
			this.table = table;
		}
		public void actionPerformed(ActionEvent e) {
		  int[] selRows = table.parmsTable.getSelectedRows();
		  // Deleting from the last selected row upward keeps the earlier view indices pointing at
		  // the same rows, since each removal only shifts rows below it.
		  for (int i=selRows.length-1; i>=0; i--) {
                      int rowIndex = selRows[i];
                      if (table.filteredIndexList.get(selRows[i]) != null){
                          rowIndex = ((Integer)table.filteredIndexList.get(selRows[i])).intValue();
                      }
                      if((String)((Hashtable)table.pacmanController.parameterList.get(rowIndex)).get("userdefined") != null){
		         table.pacmanController.parameterList.remove(rowIndex);
		         table.pacmanController.setDirty(true);
                         // The filtered index is rebuilt after each removal so the next mapping
                         // reflects the shorter list.
                         table.buildFilteredIndex();
                      
		         // Update the table
		         table.parmsTableModel.fireTableRowsDeleted(selRows[i], selRows[i]);
                      }
		  }
		}	  
	  }
