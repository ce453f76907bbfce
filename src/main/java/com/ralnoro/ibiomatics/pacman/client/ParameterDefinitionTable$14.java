/*
 * Flips the resolution of the selected parameters between INPUT and INTERNAL. The new value comes
 * from the first selected row and is applied to the others, so a mixed selection ends up uniform.
 * Rows whose userdefined is S are skipped.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

	class ActionTableToggleType extends AbstractAction{
		private final ParameterDefinitionTable table;

		ActionTableToggleType(ParameterDefinitionTable table, String name){
			super(name);
			this.table = table;
		}
		public void actionPerformed(ActionEvent e) {
		  int[] selRows = table.parmsTable.getSelectedRows();
		  table.parmsTable.clearSelection();
                  
                  Boolean newVal = new Boolean(true);
                  // This default applies when the first selected row is skipped: the i == 0 branch
                  // never runs and every other row is set to INTERNAL.
                  String resolution = "INTERNAL";
                  for (int i=0; i<selRows.length; i++) {				  
		     int rowIndex = selRows[i];
                     if (table.filteredIndexList.get(selRows[i]) != null){
                         rowIndex = ((Integer)table.filteredIndexList.get(selRows[i])).intValue();
                     }

                     // Skips selector-defined parameters
                     String userdefined = (String)((Hashtable)table.pacmanController.parameterList.get(rowIndex)).get("userdefined");
                     // continue also passes over the reselection step, so a skipped row ends up
                     // unselected.
                     if("S".equalsIgnoreCase(userdefined)) continue;
                     
		     // New val determined by first selection
		     if(i == 0) {				
                        // A first row that is INPUT turns the whole selection INTERNAL; anything
                        // else, including a missing resolution, turns it INPUT.
                        resolution = "INPUT".equalsIgnoreCase((String)((Hashtable)table.pacmanController.parameterList.get(rowIndex)).get("resolution"))
                                ? "INTERNAL"
                                : "INPUT";
                      }
		      ((Hashtable)table.pacmanController.parameterList.get(rowIndex)).put("resolution", resolution);
		      table.pacmanController.setDirty(true);
		      
                    // Repositione and highlight entries
                      table.parmsTable.addRowSelectionInterval(selRows[i], selRows[i]);
		  }					  
		 
		}
	  }
