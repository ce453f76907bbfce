/*
 * Adds a selector-provided parameter whose id and type are fixed at construction, marked
 * userdefined S with resolution INPUT. It is inserted above the first selected row, or appended
 * when nothing is selected, and then selected. If a parameter with that id already exists, the
 * action does nothing, so each id appears at most once.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

	class ActionNewSelectorParm extends AbstractAction{
		private final String id;
                private final String type;
		private final ParameterDefinitionTable table;

		ActionNewSelectorParm(ParameterDefinitionTable table, String name, String id, String type){
			super(name);
                        this.table = table;
                        this.id = id;
                        this.type = type;
		}
		public void actionPerformed(ActionEvent e) {
                  // Only added if no parameter with this id exists yet
                  if(table.getParmaterListIndexForID(id, table.pacmanController.parameterList) < 0){
		    int[] selRows = table.parmsTable.getSelectedRows();
		    Hashtable ht = table.getNewParameterDefinitionForType(type);
                    ht.put("userdefined", "S");
                    ht.put("id", id);
		    ht.put("resolution", "INPUT");
		    if (selRows == null || selRows.length == 0) {
		    	table.pacmanController.parameterList.add(ht);
		    	// Rebuilding the index before reading the row count lets getRowCount()-1 name the
		    	// new last view row.
		    	table.buildFilteredIndex();
		    	table.pacmanController.setDirty(true);
		    	selRows = new int[] {table.parmsTableModel.getRowCount()-1};
		    }else{
		    	// The new entry goes in at the list index behind the first selected view row,
		    	// pushing that row down by one.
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
	  }
