package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

	/**
	 * Adds a user-defined TEXT input parameter with an id from the USER_ prefix.
	 */
	class ActionNewInputText extends AbstractAction{
		private final ParameterDefinitionTable table;

		ActionNewInputText(ParameterDefinitionTable table, String name){
			super(name);
			this.table = table;
		}
		public void actionPerformed(ActionEvent e) {
		  int[] selRows = table.parmsTable.getSelectedRows();
		  Hashtable ht = table.getNewParameterDefinitionForType("TEXT");
		  ht.put("userdefined", "Y");
                  ht.put("id", table.getNextUserDefinedID("USER_"));
		  ht.put("resolution", "INPUT");
		  // Without a selection it goes to the end; otherwise it is inserted above the first
		  // selected row.
		  if (selRows == null || selRows.length == 0) {
		  	table.pacmanController.parameterList.add(ht);
		  	table.pacmanController.setDirty(true);
                        table.buildFilteredIndex();
		  	// The new row is the last one, so its index is count minus one.
		  	selRows = new int[] {table.parmsTableModel.getRowCount()-1};
		  }else{
		  	// The filtered index is rebuilt after every insert so view-to-list mapping stays in
		  	// step.
		  	// Maps the view row to its index in parameterList when a filter is active.
		  	int listIndex = selRows[0];
		  	if (table.filteredIndexList.get(selRows[0]) != null){
		  	    listIndex = ((Integer)table.filteredIndexList.get(selRows[0])).intValue();
		  	}
		  	table.pacmanController.parameterList.add(listIndex, ht);
		  	table.buildFilteredIndex();
		  	table.pacmanController.setDirty(true);
		  }
			
		  // Update the table
		  table.parmsTableModel.fireTableRowsInserted(selRows[0], selRows[0]);
                  
                  // Repositione and highlight new entry
                  table.parmsTable.setRowSelectionInterval(selRows[0], selRows[0]);
		}	  
	  }
