/*
 * Works like ActionTableChooseTab but asks for free text: the dialog offers no list of names and
 * starts empty. A non-empty answer is written to the tab-name column of each selected row.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

	class ActionTableChooseDefaultTab extends AbstractAction{
		private final ParameterDefinitionTable table;

		ActionTableChooseDefaultTab(ParameterDefinitionTable table, String name){
			super(name);
			this.table = table;
		}

		public void actionPerformed(ActionEvent e) {
		  int[] selRows = table.parmsTable.getSelectedRows();
                  
  		  // Determine the new tab name
		  String newTabName = (String)JOptionPane.showInputDialog(
			null,
        	        "Provide new tab name.",
		        "Add Tab",
			JOptionPane.INFORMATION_MESSAGE,
			null,
			null,
			""
		  );

		  // A null (cancelled) answer and an empty one both leave all rows unchanged.
		  if((newTabName != null) && (newTabName.length() > 0)) {
                     ParameterDefinitionTable.logger.debug(" newTabName is " + newTabName);
		     
 		     // Set the tab name on all selected rows
		     for (int i=0; i<selRows.length; i++) {
		     	int rowIndex = selRows[i];
                         if (table.filteredIndexList.get(selRows[i]) != null){
                             rowIndex = ((Integer)table.filteredIndexList.get(selRows[i])).intValue();
                         }
                         // Change the 'tabname' value
                         ParameterDefinitionTable.logger.debug("Item at row " + rowIndex);
                        // Column 7 becomes 8 when multiProcsEnabled. The value goes to the model
                        // by view row.
                        table.parmsTableModel.setValueAt(newTabName, selRows[i], 7+(table.multiProcsEnabled?1:0));

                      }					  
		  }	  
		}	  
	  }
