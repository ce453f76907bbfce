/*
 * Edits where parameters get their values. With exactly one selected row whose resolution is
 * INPUT, it opens the shared attribute dialog and stores the edited Hashtable back into
 * parameterList. Then, for each of link, dependsid and base that changed, it moves the row down to
 * sit just below the parameter it now names. With several rows selected it asks for one location
 * through a SelectorChooserField and sets or clears the target entry of every selected row,
 * without checking resolution. Each accepted change marks the controller dirty.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.selector.client.SelectorChooserField;
import com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

	class ActionTableSetDefaultLocation extends AbstractAction{
		private final ParameterDefinitionTable table;

		ActionTableSetDefaultLocation(ParameterDefinitionTable table, String name){
			super(name);
			this.table = table;
		}

		public void actionPerformed(ActionEvent e) {
		  int[] selRows = table.parmsTable.getSelectedRows();
                  // With nothing selected there is nothing to edit.
                  if (selRows == null || selRows.length == 0) return;
                  
                  
                  // Single Entry means ask for attributes - otherwise default
                  if(selRows.length == 1){
                     // A filteredIndexList entry for the view row gives the list index; without
                     // one the view row is used directly.
                     int rowIndex = selRows[0];
                     if (table.filteredIndexList.get(selRows[0]) != null){
                             rowIndex = ((Integer)table.filteredIndexList.get(selRows[0])).intValue();
                     }

                      // Not valid for anything but Input types - Bail
                      String resolution = (String)((Hashtable)table.pacmanController.parameterList.get(rowIndex)).get("resolution");                           
                      // A missing resolution also fails this test, so such a row is left alone.
                      if (!"INPUT".equalsIgnoreCase(resolution)) return;
                    
                      // The dialog is built on first use and kept on the table, so later calls
                      // reuse it and reload it through setParamInfo.
                      if (table.dlgAttrCust == null) {
                          table.dlgAttrCust = new AttrDialog(JOptionPane.getFrameForComponent(table.parmsTable));
                      }
                      
                      // Set current values
                      Hashtable currHT = (Hashtable)table.pacmanController.parameterList.get(rowIndex);
                      // The old references are read before the dialog runs, so the comparison
                      // below sees the values from before editing.
                      String currLink = (String)currHT.get("link");
                      String currDepends = (String)currHT.get("dependsid");
                      String currBasepath = (String)currHT.get("base");
                      
                      table.dlgAttrCust.setParamInfo(currHT, table.pacmanController);
                      table.dlgAttrCust.setLocationRelativeTo(null);
		      // Only a return of 0 from showModal applies the edits; any other result discards
		      // them.
		      if(table.dlgAttrCust.showModal() == 0) {
			Hashtable ht = table.dlgAttrCust.getValues(currHT);
			// The dialog's result replaces the whole entry at rowIndex.
			table.pacmanController.parameterList.set(rowIndex, ht);
			
			table.pacmanController.setDirty(true);
                        
                        // Move the field if link value is changed
                        String newLink = (String)ht.get("link");
                        String newDepends = (String)ht.get("dependsid");
                        String newBasepath = (String)ht.get("base");
			
			// Repositione and highlight entries
                        if(newLink != null && !newLink.equalsIgnoreCase(currLink)){   
                            // destRow is the slot just after the referenced parameter.
                            // equalsIgnoreCase against a null old value is false, so adding a link
                            // where none existed counts as a change.
                            int destRow = table.getParmaterListIndexForID(newLink, table.pacmanController.parameterList) + 1;
                            ParameterDefinitionTable.logger.debug("Item at row " + selRows[0] + " needs to move to " + destRow);
                            // Only downward moves happen: when the referenced parameter is already
                            // above the row, rowIndex >= destRow and the row is just repainted.
                            if (rowIndex < destRow) {
                                Object moveItem = table.pacmanController.parameterList.get(rowIndex);
                                if (destRow < table.pacmanController.parameterList.size()) {
                                    // The copy is inserted before the original is removed, so
                                    // destRow still counts positions in the full list. Appending
                                    // covers a target that is the last row.
                                    table.pacmanController.parameterList.add(destRow, moveItem);
                                } else {
                                    table.pacmanController.parameterList.add(moveItem);
                                }
                                // Example: the row is at 2 and its link target at 5, so destRow is
                                // 6. The copy goes in at 6 and destRow becomes 5; removing index 2
                                // shifts the target to 4 and leaves the row at 5, right after it.
                                destRow--;
                                table.pacmanController.parameterList.remove(rowIndex);
                                
                                // Update the table
                                table.parmsTableModel.fireTableRowsUpdated(rowIndex, destRow);
                                table.parmsTable.setRowSelectionInterval(destRow, destRow);
                                // The dependsid and base checks that follow start from the row's
                                // new position.
                                rowIndex = destRow;
                            } else {
                                table.parmsTableModel.fireTableRowsUpdated(rowIndex, rowIndex);                            
                            }
                        } else {
                                table.parmsTableModel.fireTableRowsUpdated(rowIndex, rowIndex);
                        }
                        
                        // Repositione and highlight entries
                        if(newDepends != null && !newDepends.equalsIgnoreCase(currDepends)){   
                            // Same move rule as for link, applied for a changed dependsId; it
                            // starts from the row's current index after any link move.
                            int destRow = table.getParmaterListIndexForID(newDepends, table.pacmanController.parameterList) + 1;
                            ParameterDefinitionTable.logger.debug("Item at row " + selRows[0] + " needs to move to " + destRow);
                            if (rowIndex < destRow) {
                                Object moveItem = table.pacmanController.parameterList.get(rowIndex);
                                if (destRow < table.pacmanController.parameterList.size()) {
                                    table.pacmanController.parameterList.add(destRow, moveItem);
                                } else {
                                    table.pacmanController.parameterList.add(moveItem);
                                }
                                destRow--;
                                table.pacmanController.parameterList.remove(rowIndex);
                                
                                // Update the table
                                table.parmsTableModel.fireTableRowsUpdated(rowIndex, destRow);
                                table.parmsTable.setRowSelectionInterval(destRow, destRow);
                                rowIndex = destRow;
                            } else {
                                table.parmsTableModel.fireTableRowsUpdated(rowIndex, rowIndex);                            
                            }
                        } else {
                                table.parmsTableModel.fireTableRowsUpdated(rowIndex, rowIndex);
                        }

                        // Repositione and highlight entries
                        if(newBasepath != null && !newBasepath.equalsIgnoreCase(currBasepath)){   
                            // Same downward-only rule, keyed on base, so one edit can move a row
                            // up to three times, once per changed reference.
                            int destRow = table.getParmaterListIndexForID(newBasepath, table.pacmanController.parameterList) + 1;
                            ParameterDefinitionTable.logger.debug("Item at row " + selRows[0] + " needs to move to " + destRow);
                            if (rowIndex < destRow) {
                                Object moveItem = table.pacmanController.parameterList.get(rowIndex);
                                if (destRow < table.pacmanController.parameterList.size()) {
                                    table.pacmanController.parameterList.add(destRow, moveItem);
                                } else {
                                    table.pacmanController.parameterList.add(moveItem);
                                }
                                destRow--;
                                table.pacmanController.parameterList.remove(rowIndex);
                                
                                // Update the table
                                table.parmsTableModel.fireTableRowsUpdated(rowIndex, destRow);
                                table.parmsTable.setRowSelectionInterval(destRow, destRow);
                            } else {
                                table.parmsTableModel.fireTableRowsUpdated(rowIndex, rowIndex);                            
                            }
                        } else {
                                table.parmsTableModel.fireTableRowsUpdated(rowIndex, rowIndex);
                        }
		      }
                      
                  }else{
		     // The multi-row branch builds a fresh chooser on each call, wired to the controller's
		     // selector controller.
		     SelectorChooserField selectorChooserField = new SelectorChooserField(null, "Default Location:", table.pacmanController.getSelectorController());
	  	     selectorChooserField.setItemsOrContainersMode(5);
		     selectorChooserField.setPreferredSize(new Dimension(550, 100));
		    
		     // A return of 0 is OK_OPTION; cancelling or closing the dialog leaves the rows
		     // untouched.
		     if( 0 == JOptionPane.showConfirmDialog(table, selectorChooserField, "Set Default Location for Output Parameters", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)){
		 	
 		     // Set all rows to default destination
		     for (int i=0; i<selRows.length; i++) {
		     	int rowIndex = selRows[i];
                         if (table.filteredIndexList.get(selRows[i]) != null){
                             rowIndex = ((Integer)table.filteredIndexList.get(selRows[i])).intValue();
                         }
                         // Get value form selector field
                         FileInfo dest = selectorChooserField.getSelectedFileInfo();
	                 // A null choice removes target, so confirming with no location clears the
	                 // default for all selected rows.
	                 if(dest != null){
	                         ((Hashtable)table.pacmanController.parameterList.get(rowIndex)).put("target", new DestinationInfo(dest, null, null));
	                 } else {
	                 	((Hashtable)table.pacmanController.parameterList.get(rowIndex)).remove("target");
	                 }
		     	 table.pacmanController.setDirty(true);
		      }					  
                    }	  
		  }
		}	  
	  }
