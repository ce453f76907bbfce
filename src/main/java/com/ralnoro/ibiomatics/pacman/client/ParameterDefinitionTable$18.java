/*
 * Creates a new BASEPATH parameter, marked userdefined B, with an id from
 * getNextUserDefinedID("BASE_") and resolution INPUT. It always goes at the top of parameterList,
 * whatever is selected, and is then selected.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

	class ActionNewBasepathParm extends AbstractAction{
		private final ParameterDefinitionTable table;

		ActionNewBasepathParm(ParameterDefinitionTable table, String name){
			super(name);
			this.table = table;
		}
		public void actionPerformed(ActionEvent e) {
		  int[] selRows = table.parmsTable.getSelectedRows();
		  Hashtable ht = table.getNewParameterDefinitionForType("BASEPATH");
		  ht.put("userdefined", "B");
                  ht.put("id",table.getNextUserDefinedID("BASE_"));
		  ht.put("resolution", "INPUT");
		
		  table.pacmanController.parameterList.add(0, ht);
		  table.pacmanController.setDirty(true);
                  // Rebuilding here means filteredIndexList already includes the new entry when
                  // the table is told of the insert at row 0.
                  table.buildFilteredIndex();
		  selRows = new int[] {0};
	
		  // Update the table
		  table.parmsTableModel.fireTableRowsInserted(selRows[0], selRows[0]);
                  
                  // Repositione and highlight new entry
                  table.parmsTable.setRowSelectionInterval(selRows[0], selRows[0]);
		}	  
	  }
