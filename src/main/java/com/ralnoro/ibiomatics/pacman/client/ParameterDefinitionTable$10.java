/*
 * Moves each selected parameter one place down in the controller's parameterList by swapping it
 * with the row below, then reselects the moved rows. A move is refused when the row below names
 * the moving row's id in its link, dependsid or base entry, so a referring row stays after the row
 * it refers to. Each view row is mapped to a list index through filteredIndexList, which is
 * rebuilt after every move.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

	class ActionTableCopyRow extends AbstractAction{
		private final ParameterDefinitionTable table;

		ActionTableCopyRow(ParameterDefinitionTable table, String name){
			super(name);
			this.table = table;
		}
		public void actionPerformed(ActionEvent e) {
		  // The selection is read before it is cleared because the loop reselects each row at its
		  // final position.
		  int[] selRows = table.parmsTable.getSelectedRows();
		  table.parmsTable.clearSelection();
		                	  		  
		  // Walking from the bottom up lets a block of adjacent selected rows shift as a unit:
		  // with rows 3 and 4 selected, 4 moves to 5 first, then 3 moves into 4.
		  for (int i=selRows.length - 1; i>=0; i--) {
			  int rowIndex = selRows[i];
			  // A non-null entry in filteredIndexList is the list index behind this view row;
			  // without one the view row is used as the list index.
			  if (table.filteredIndexList.get(selRows[i]) != null){
			      rowIndex = ((Integer)table.filteredIndexList.get(selRows[i])).intValue();
			  }
			  int destRow = rowIndex + 1;
                          
			  // The last list row has nowhere to go, so a destRow equal to the list size leaves it
			  // in place.
			  if (destRow < table.pacmanController.parameterList.size()) {
                              String id = (String)((Hashtable)table.pacmanController.parameterList.get(rowIndex)).get("id");
                              String linkID = (String)((Hashtable)table.pacmanController.parameterList.get(destRow)).get("link");
                              String dependsId = (String)((Hashtable)table.pacmanController.parameterList.get(destRow)).get("dependsid");
                              String basepathID = (String)((Hashtable)table.pacmanController.parameterList.get(destRow)).get("base");
                              // A row may not move below a row that refers to it
                              if (!id.equalsIgnoreCase(linkID) && !id.equalsIgnoreCase(dependsId) && !id.equalsIgnoreCase(basepathID)) {
                                  // Removing first shifts the row below up into rowIndex, so
                                  // inserting at destRow swaps the two: [A,B,C] with rowIndex 0
                                  // becomes [B,A,C].
                                  Object moveRow = table.pacmanController.parameterList.remove(rowIndex);
                                  table.pacmanController.parameterList.add(destRow, moveRow);
                                  table.pacmanController.setDirty(true);
                                  // The moved rows may pass the filter differently, so the view
                                  // index is rebuilt before the table is told.
                                  table.buildFilteredIndex();
                                    
                                  // Update the table
                                  table.parmsTableModel.fireTableRowsUpdated(table.filteredIndexList.indexOf(new Integer(destRow)), selRows[i]);
                              } else {
                                  // A refused move leaves the row where it was, so it is
                                  // reselected there.
                                  destRow = rowIndex;
                              }
                          } else {
                              destRow = rowIndex;
                          }
                                                    
			  // Add the the selection list, at the row's place in the view
			  int viewRow = table.filteredIndexList.indexOf(new Integer(destRow));
			  table.parmsTable.addRowSelectionInterval(viewRow, viewRow);
		  }					  
		}	  
	  }
