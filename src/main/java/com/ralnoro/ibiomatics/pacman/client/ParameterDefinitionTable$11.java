/*
 * Lets the user pick a tab name, either one already used by a parameter or a new one typed in, and
 * writes it into the tab-name column of every selected row through the table model. The dialog
 * offers each distinct non-null tabname once, with "Parameters" preselected. Cancelling or
 * entering an empty name changes nothing.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

	class ActionTableChooseTab extends AbstractAction{
		private final ParameterDefinitionTable table;

		ActionTableChooseTab(ParameterDefinitionTable table, String name){
			super(name);
			this.table = table;
		}

		public void actionPerformed(ActionEvent e) {
		  int[] selRows = table.parmsTable.getSelectedRows();
                  
                  // Create list of possible known tab names
                  Vector tabnameList = new Vector();
                  // The scan reads the tabname entry of list indices from 0 up to the model's row
                  // count.
                  for(int i=0; i<table.parmsTableModel.getRowCount(); i++){
                      String tabname = (String)((Hashtable)table.pacmanController.parameterList.get(i)).get("tabname");
                      if( ! tabnameList.contains(tabname) && tabname != null) tabnameList.add(tabname);
                  }
                  Object[] possibilities = tabnameList.toArray();
                                    
  		  // Determine the new tab name
		  String newTabName = (String)JOptionPane.showInputDialog(
			null,
        	        "Provide new tab name.",
		        "Add Tab",
			JOptionPane.PLAIN_MESSAGE,
			null,
			possibilities,
			"Parameters"
		  );

		  // showInputDialog returns null on cancel, so both cancel and an empty answer skip the
		  // update.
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
                        // The tab-name column is 7, or 8 when multiProcsEnabled adds a column. The
                        // model is addressed by view row, and the mapped rowIndex feeds only the
                        // log line.
                        table.parmsTableModel.setValueAt(newTabName, selRows[i], 7+(table.multiProcsEnabled?1:0));

                      }					  
		  }	  
		}	  
	  }
