/*
 * Builds the extra editing controls for a selection-list attribute and converts between those
 * controls and a Hashtable of string settings. The constructor lays out a nine-row grid of combos,
 * checkboxes, min/max fields and two VarListTable editors, then loads the predefined lists from
 * the controller. setValues fills the controls from a Hashtable, and getValues writes them back
 * under the same keys. The combo listeners chain together: picking a list calls setListData,
 * picking a var type rebuilds the list table and reapplies setActions, and picking a selection
 * type reapplies setActions. Because of this chaining, the order in which setValues selects items
 * decides which values survive.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SelectionListAttrPanel extends AttrPanel {

        // instantiate a Logger using this class' name as the Category name
        private final static String CLASS_NAME = SelectionListAttrPanel.class.getName();
		
		private static final Log logger = LogFactory.getLog(CLASS_NAME);

	
        // Data Members
        protected JLabel lblListID = null;
	protected JComboBox cboListID = null;
        protected JLabel lblVarType = null;
	protected JComboBox cboVarType = null;
        protected JLabel lblSelType = null;
	protected JComboBox cboSelType = null;
	protected JCheckBox chbProtected = null;
        protected JLabel lblDelimType = null;
	protected JComboBox cboDelimType = null;
	protected JCheckBox chbQuoteValues = null;
        protected JLabel lblMinValue = null;
	protected JTextField txtMinValue = null;
        protected JLabel lblMaxValue = null;
	protected JTextField txtMaxValue = null;
	/**
	 * Editor for the list entries themselves. It is replaced by a new instance whenever the var
	 * type changes, so other code must always read this field again rather than keep an old
	 * reference.
	 */
	protected VarListTable  vltList = null;
	/**
	 * One-column table of default values, exchanged with the Hashtable as a flat String array
	 * under the key default.
	 */
	protected VarListTable  vltDefaults = null;

		/**
		 * The combo items are the keys, and the matching [key, label] rows below are what the
		 * renderer displays. Both arrays are replaced in the constructor once the predefined lists
		 * load, with *USER* kept as the first entry.
		 */
		private String[]   listTypeKeys = {"*USER*"} ;
		String[][] listTypes =  {{listTypeKeys[0], "User Defined"}};

		private String[]   varTypeKeys = {"NAMEVALUE","VALUEONLY"} ;
                String[][] varTypes = {{varTypeKeys[0], "Name & Value"},{varTypeKeys[1], "Values only"}};
		
		private String[]   selTypeKeys = {"SINGLE","MULTIPLE"} ;
                String[][] selTypes = {{selTypeKeys[0], "Single"},{selTypeKeys[1], "Multiple"}};
		
		/**
		 * Delimiter keys are the literal separator characters; setValues maps a stored SPACE to
		 * the single-space key.
		 */
		private String[]   delimTypeKeys = {" ",",","|"};
		String[][] delimTypes = {{delimTypeKeys[0],  " <space>"},{delimTypeKeys[1], ", <comma>"},{delimTypeKeys[2], "| <vertical bar>"}};
		
		/**
		 * Rows of the user-defined list taken from setValues. setListData shows them only while
		 * *USER* is selected, and the var-type listener resets them to null.
		 */
		private String[][] userListData = null;

		private GridBagLayout gridBag = new GridBagLayout();
		/**
		 * One constraints object is reused for every component, so each placement sets every field
		 * again instead of relying on values left over from the previous component.
		 */
		private GridBagConstraints gbc = new GridBagConstraints();

    public SelectionListAttrPanel(PaCManController pc) 
    {
        super(pc);
		logger.debug(">> Constructor SelectionListAttrPanel");
		
		gbc.fill = GridBagConstraints.BOTH;
		
		//Set Layout Manager
        extendedPane.setLayout(gridBag);
		
		//ListID Label....
        lblListID   = new JLabel(RB.getStringResource("SelectionListAttrPanel.", "strListID.txt"));
		gbc.weightx = 0;
		gbc.weighty = 0;   
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;		
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(lblListID, gbc);
		extendedPane.add(lblListID);

		//ListID ComboBox....
		cboListID = new JComboBox(listTypeKeys);
		// Shows the label of the listTypes row whose key matches the item, ignoring case, so
		// *USER* renders as User Defined. An item with no matching row is shown as is.
		cboListID.setRenderer(new DefaultListCellRenderer(){
			public Component getListCellRendererComponent(JList list, Object value, int index,
								    boolean isSelected,
								    boolean cellHasFocus) {
				int i = 0;
				for (i =0; i < listTypes.length; i++) {
					String valuetype = (String)value;
					if (listTypes[i][0].equalsIgnoreCase(valuetype)) {
						return super.getListCellRendererComponent(list, listTypes[i][1], index, isSelected,cellHasFocus);
					}
				}
				return super.getListCellRendererComponent(list, value, index, isSelected,cellHasFocus);
			}
		});
		// Selecting a list, whether by the user or through setSelectedItem in setValues, loads
		// that list's rows into vltList and unlocks or locks the related controls.
		cboListID.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e) {
				String listid = (String)cboListID.getSelectedItem();
				setListData(listid);
			}
		});
		
		gbc.weightx = 1;
		gbc.weighty = 0;   
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;		
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(cboListID, gbc);
		extendedPane.add(cboListID);

		//VarType Label....
        lblVarType   = new JLabel(RB.getStringResource("SelectionListAttrPanel.", "strVarType.txt"));
		gbc.weightx = 0;
		gbc.weighty = 0;   
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;	
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(lblVarType, gbc);
        extendedPane.add(lblVarType);

		//VarType ComboBox....
		cboVarType = new JComboBox(varTypeKeys);
		cboVarType.setRenderer(new DefaultListCellRenderer(){
			public Component getListCellRendererComponent(JList list, Object value, int index,
								    boolean isSelected,
								    boolean cellHasFocus) {
				int i = 0;
				for (i =0; i < varTypes.length; i++) {
					String valuetype = (String)value;
					if (varTypes[i][0].equalsIgnoreCase(valuetype)) {
						return super.getListCellRendererComponent(list, varTypes[i][1], index, isSelected,cellHasFocus);
					}
				}
				return super.getListCellRendererComponent(list, value, index, isSelected,cellHasFocus);
			}
		});
		cboVarType.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// A name-and-value list needs a two-column table and a values-only list needs one
				// column. The old table is removed and a new one is placed in the same cell, row
				// 7, spanning three columns.
				if ("NAMEVALUE".equalsIgnoreCase((String)cboVarType.getSelectedItem())) {
					extendedPane.remove(vltList);
					vltList =  new VarListTable(SelectionListAttrPanel.this,"List:",new String[]{"Value","Name"});
				} else {
					extendedPane.remove(vltList);
					vltList =  new VarListTable(SelectionListAttrPanel.this,"List:",new String[]{"Value"});
				}
				gbc.weightx = 1;
				gbc.weighty = 1;   
				gbc.gridx = 0;
				gbc.gridy = 7;
				gbc.gridwidth = 3;
				gbc.gridheight = 1;	
				gbc.insets = new Insets(1,1,1,1);
				gbc.anchor = GridBagConstraints.WEST;
				gridBag.setConstraints(vltList, gbc);
				extendedPane.add(vltList);
				// Refreshes the pane so the swapped table is laid out and shown.
				extendedPane.updateUI();
				// Rows entered under the old column layout no longer fit, so the user data is
				// dropped before the current list is reloaded into the new table.
				SelectionListAttrPanel.this.userListData = null;
				String listid = (String)cboListID.getSelectedItem();
				SelectionListAttrPanel.this.setListData(listid);
				// Reapplied because whether the Protected checkbox is enabled depends on the var
				// type.
				setActions();
			}
		});

		gbc.weightx = 1;
		gbc.weighty = 0;   
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;	
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(cboVarType, gbc);
		extendedPane.add(cboVarType);

		//SelType Label....
        lblSelType   = new JLabel(RB.getStringResource("SelectionListAttrPanel.", "strSelType.txt"));
		gbc.weightx = 0;
		gbc.weighty = 0;   
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;	
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(lblSelType, gbc);
        extendedPane.add(lblSelType);

		//SelType ComboBox....
		cboSelType = new JComboBox(selTypeKeys);
		cboSelType.setRenderer(new DefaultListCellRenderer(){
			public Component getListCellRendererComponent(JList list, Object value, int index,
								    boolean isSelected,
								    boolean cellHasFocus) {
				int i = 0;
				for (i =0; i < selTypes.length; i++) {
					String valuetype = (String)value;
					if (selTypes[i][0].equalsIgnoreCase(valuetype)) {
						return super.getListCellRendererComponent(list, selTypes[i][1], index, isSelected,cellHasFocus);
					}
				}
				return super.getListCellRendererComponent(list, value, index, isSelected,cellHasFocus);
			}
		});
		// Switching between Single and Multiple resets min, max, the delimiter and Protected
		// through setActions.
		cboSelType.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setActions();
			}
		});
		gbc.weightx = 0;
		gbc.weighty = 0;   
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;	
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(cboSelType, gbc);
		extendedPane.add(cboSelType);

		//Protected Checkbox....
		chbProtected = new JCheckBox(RB.getStringResource("SelectionListAttrPanel.", "strProtected.txt"));
		gbc.weightx = 1;
		gbc.weighty = 0;   
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;	
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(chbProtected, gbc);
		extendedPane.add(chbProtected);

		//Delimiter Label....
        lblDelimType   = new JLabel(RB.getStringResource("SelectionListAttrPanel.", "strDelimiter.txt"));
		gbc.weightx = 0;
		gbc.weighty = 0;   
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;	
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(lblDelimType, gbc);
        extendedPane.add(lblDelimType);

		//Delimiter ComboBox....
		cboDelimType = new JComboBox(delimTypeKeys);
		cboDelimType.setRenderer(new DefaultListCellRenderer(){
			public Component getListCellRendererComponent(JList list, Object value, int index,
								    boolean isSelected,
								    boolean cellHasFocus) {
				int i = 0;
				for (i =0; i < delimTypes.length; i++) {
					String valuetype = (String)value;
					// The null check lets an empty selection fall through to the plain renderer
					// instead of being compared with the keys.
					if (valuetype !=null && delimTypes[i][0].equalsIgnoreCase(valuetype)) {
						return super.getListCellRendererComponent(list, delimTypes[i][1], index, isSelected,cellHasFocus);
					}
				}
				return super.getListCellRendererComponent(list, value, index, isSelected,cellHasFocus);
			}
		});
		gbc.weightx = 1;
		gbc.weighty = 0;   
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;	
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(cboDelimType, gbc);
		extendedPane.add(cboDelimType);

		//QuoteValues Checkbox....
		chbQuoteValues = new JCheckBox(RB.getStringResource("SelectionListAttrPanel.", "strQuoteValues.txt"));
		gbc.weightx = 0;
		gbc.weighty = 0;  
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;		
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(chbQuoteValues, gbc);
		extendedPane.add(chbQuoteValues);
		
		//MinValue Label....
        lblMinValue   = new JLabel(RB.getStringResource("SelectionListAttrPanel.", "strMinValue.txt"));
		gbc.weightx = 0;
		gbc.weighty = 0;  
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;		
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(lblMinValue, gbc);
        extendedPane.add(lblMinValue);
		
		//MinValue TextBox
		txtMinValue = new JTextField();
		// Colours the field by whether the text after this keystroke would parse as an int; the
		// key itself is never blocked. The new text is predicted as the current text plus the
		// typed character, or the character alone when the whole text is selected. For example, 12
		// plus a gives 12a and turns red, while 12 fully selected plus 5 gives 5 and turns white.
		txtMinValue.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				int curSelectStart = txtMinValue.getSelectionStart();
				int curSelectEnd = txtMinValue.getSelectionEnd();
				 // Enter, Backspace and Delete are skipped and leave the colour unchanged.
				 if (c == KeyEvent.VK_ENTER  || c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE) {
					return;
				 }
				 String doc = txtMinValue.getText();
				 if (doc == null) {
				 	doc = "0";
				 }
				 if (doc.length() == (curSelectEnd - curSelectStart)) {
				 	doc = "";
				 }
				 doc = doc + c;
  				try {
					int value = Integer.parseInt(doc);
					txtMinValue.setBackground(Color.white);
				} catch (NumberFormatException ee) {
					txtMinValue.setBackground(Color.red);
				}
			}
		});
		gbc.weightx = 1;
		gbc.weighty = 0;  
		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;		
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(txtMinValue, gbc);
		extendedPane.add(txtMinValue);

		//MaxValue Label....
        lblMaxValue   = new JLabel(RB.getStringResource("SelectionListAttrPanel.", "strMaxValue.txt"));
		gbc.weightx = 0;
		gbc.weighty = 0;  
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;		
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(lblMaxValue, gbc);
        extendedPane.add(lblMaxValue);

		//MaxValue TextBox
		txtMaxValue = new JTextField();
		// Same colouring check as the minimum field, applied to the maximum.
		txtMaxValue.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				int curSelectStart = txtMaxValue.getSelectionStart();
				int curSelectEnd = txtMaxValue.getSelectionEnd();
				 if (c == KeyEvent.VK_ENTER  || c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE) {
					return;
				 }
				 String doc = txtMaxValue.getText();
				 if (doc == null) {
				 	doc = "0";
				 }
				 if (doc.length() == (curSelectEnd - curSelectStart)) {
				 	doc = "";
				 }
				 doc = doc + c;
  				try {
					int value = Integer.parseInt(doc);
					txtMaxValue.setBackground(Color.white);
				} catch (NumberFormatException ee) {
					txtMaxValue.setBackground(Color.red);
				}
			}
		});
		gbc.weightx = 1;
		gbc.weighty = 0;  
		gbc.gridx = 1;
		gbc.gridy = 6;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;		
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(txtMaxValue, gbc);
		extendedPane.add(txtMaxValue);

	
		// Starts with two columns to match NAMEVALUE, the first item of the var-type combo.
		vltList =  new VarListTable(this,"List:",new String[]{"Value","Name"});
		gbc.weightx = 1;
		gbc.weighty = 1;   
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;	
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(vltList, gbc);
		extendedPane.add(vltList);

		
		vltDefaults =  new VarListTable(this,"Defaults:",new String[]{"Value"});
		gbc.weightx = 1;
		gbc.weighty = 1;   
		gbc.gridx = 0;
		gbc.gridy = 8;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;	
		gbc.insets = new Insets(1,1,1,1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(vltDefaults, gbc);
		extendedPane.add(vltDefaults);
		
		//Retrieve the System Defined Lists
		String[][] lists = null;
		// Each predefined row is read as key at index 0, label at index 1 and kind at index 2, and
		// only rows of kind UI are offered, after the fixed *USER* entry. If loading fails, the
		// stack trace is printed and the combo keeps only *USER*.
		try {
			lists = pacmanController.getPredefinedLists();
			List sysList = new ArrayList();
			List sysListKeys = new ArrayList();
			sysList.add(new String[]{"*USER*", "User Defined"});
			sysListKeys.add("*USER*");
			for (int i=0; i < lists.length;i++) {
				if ("UI".equalsIgnoreCase(lists[i][2])) {
					sysList.add(lists[i]);
					sysListKeys.add(lists[i][0]);
				}
			}
			// The renderer reads listTypes, so this array must be replaced together with the keys
			// for predefined lists to show their labels.
			listTypes = (String[][]) sysList.toArray(new String[0][]);
			listTypeKeys = (String[]) sysListKeys.toArray(new String[0]); 
			cboListID.setModel(new DefaultComboBoxModel(listTypeKeys));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		logger.debug("<< Constructor SelectionListAttrPanel");
    }
	
	
	/**
	 * Single selection fixes min and max at 1 and disables them and the delimiter; Protected is
	 * editable only for a values-only list and is cleared for name-and-value. Multiple selection
	 * clears and disables Protected, enables the delimiter, and resets min to 1 and max to -1 for
	 * editing. Any stored min and max are overwritten, so callers must set the text fields after
	 * this runs.
	 */
	private void setActions() {
		String type = (String) cboSelType.getSelectedItem();
		String name = (String) cboVarType.getSelectedItem();
		if ("SINGLE".equalsIgnoreCase(type)) {
			if ("NAMEVALUE".equalsIgnoreCase(name)) {
				chbProtected.setEnabled(false);
				chbProtected.setSelected(false);
			} else
				chbProtected.setEnabled(true);
			lblDelimType.setEnabled(false);
			cboDelimType.setEnabled(false);
			txtMinValue.setText("1");
			lblMinValue.setEnabled(false);
			txtMinValue.setEnabled(false);
			txtMaxValue.setText("1");
			lblMaxValue.setEnabled(false);
			txtMaxValue.setEnabled(false);
		} else {
			chbProtected.setEnabled(false);
			chbProtected.setSelected(false);
			lblDelimType.setEnabled(true);
			cboDelimType.setEnabled(true);
			txtMinValue.setText("1");
			lblMinValue.setEnabled(true);
			txtMinValue.setEnabled(true);
			txtMaxValue.setText("-1");
			lblMaxValue.setEnabled(true);
			txtMaxValue.setEnabled(true);
		}
	}
	/**
	 * Finds the [key, label] row for key, ignoring case. An unknown or null key yields the first
	 * row, and an empty table throws.
	 */
	final String[] getType(String key, String[][] types) {
		int i;
		for (i=0;i<types.length;i++) {
			if (types[i][0].equalsIgnoreCase(key)) {
				return types[i];
			}
		}
		return types[0];
	}
	/**
	 * *USER* unlocks the list editor and the var type and shows userListData. Any other id forces
	 * NAMEVALUE, locks those controls and loads the rows from the controller, reporting any
	 * failure through handleException.
	 */
	private void setListData(String listid) {
		if ("*USER*".equalsIgnoreCase(listid)) {
			vltList.setEnabled(true);
			lblVarType.setEnabled(true);
			cboVarType.setEnabled(true);
			vltList.setDataArray(userListData);
		} else {
			// Selecting NAMEVALUE fires the var-type listener, which swaps in a fresh two-column
			// vltList, so the disabling and data load below act on the new table.
			cboVarType.setSelectedItem("NAMEVALUE");
			lblVarType.setEnabled(false);
			cboVarType.setEnabled(false);
			vltList.setEnabled(false);	
			String[][] data = null;
			try {
				data = pacmanController.getPredefinedList(listid);
				vltList.setDataArray(data);
			} catch (Exception ex) {
				PaCManController.handleException(this,"Error getting pre-defined system list "+listid+".",ex);
			}
		}
	}
	
    /**
     * Each setting is read from ht and, when absent there, from defaults, so defaults must be
     * non-null whenever ht lacks a key. A null ht is treated as empty after the superclass call.
     */
    public void setValues(Hashtable ht, Hashtable defaults) 
    {
        super.setValues(ht, defaults);
        
        if (ht == null) {
			ht = new Hashtable();
		}
		
        String listid  = (String)ht.get("listid");
        String vartype = (String)ht.get("listtype");
        String selecttype = (String)ht.get("selecttype");
        String protectedf = (String)ht.get("protected");
        String delimiter = (String)ht.get("delimiter");
        String quote = (String)ht.get("quote");
        String minimum = (String)ht.get("minselects");
        String maximum = (String)ht.get("maxselects");
        
        if (listid   == null) listid = (String)defaults.get("listid");
        // defaults holds the var type under the key vartype, while ht and getValues use listtype.
        if (vartype   == null) vartype = (String)defaults.get("vartype");
        if (selecttype   == null) selecttype = (String)defaults.get("selecttype");
        if (protectedf   == null) protectedf = (String)defaults.get("protected");
        if (delimiter   == null) delimiter = (String)defaults.get("delimiter");
        if ("SPACE".equalsIgnoreCase(delimiter)) delimiter = " ";
        if (quote   == null) quote = (String)defaults.get("quote");
        if (minimum   == null) minimum = (String)defaults.get("minselects");
        if (maximum   == null) maximum = (String)defaults.get("maxselects");
		
        // Order matters because every setSelectedItem fires that combo's listeners. The var type
        // goes first, rebuilding vltList and clearing userListData; the selection type then runs
        // setActions; only after that are min and max written, so setActions does not reset them.
        cboVarType.setSelectedItem(vartype);
         cboSelType.setSelectedItem(selecttype);
        // The checkbox is the inverse of the flag: protected Y leaves it unchecked, and getValues
        // writes N when it is checked.
        chbProtected.setSelected(!"Y".equalsIgnoreCase(protectedf));
         cboDelimType.setSelectedItem(delimiter);
         chbQuoteValues.setSelected("Y".equalsIgnoreCase(quote));
         txtMinValue.setText(minimum);
         txtMaxValue.setText(maximum);
		 // userListData is assigned after the var type, whose listener nulls it, and before the
		 // list id, whose listener passes it to setListData.
		 if ("*USER*".equalsIgnoreCase(listid)) {
			userListData = (String [][])ht.get("list");
		 } else 
		 	userListData = null;
		 cboListID.setSelectedItem(listid);
		 String[] list = (String [])ht.get("default");
		 // An empty or absent default array clears vltDefaults.
		 if (list != null && list.length > 0) {
			// Each default becomes a one-column row, so {a, b} becomes {{a}, {b}}.
			List vals = new ArrayList();
			for (int i=0;i<list.length;i++) {
				vals.add(new String[]{list[i]});
			}
			vltDefaults.setDataArray((String[][])vals.toArray(new String[0][]));
		 } else {
			vltDefaults.setDataArray(new String[0][]);
		 }
    }

    /**
     * Starts from the superclass result and adds this panel's settings under the keys setValues
     * reads, with the checkboxes written as Y or N.
     */
    public Hashtable getValues(Hashtable input)
    {
        Hashtable ht = super.getValues(input);
        ht.put("listid", cboListID.getSelectedItem());
        ht.put("listtype", cboVarType.getSelectedItem());
        ht.put("selecttype", cboSelType.getSelectedItem());
        ht.put("protected", chbProtected.isSelected() ? "N" : "Y");
        ht.put("delimiter", cboDelimType.getSelectedItem());
        ht.put("quote", chbQuoteValues.isSelected() ? "Y" : "N");
        ht.put("minselects", txtMinValue.getText());
        ht.put("maxselects", txtMaxValue.getText());
		String listid = (String)cboListID.getSelectedItem();
		String[][] list;
        // Only a user-defined list carries its rows; a predefined list is stored by id alone. An
        // empty user table removes the key rather than storing an empty array.
        if ("*USER*".equalsIgnoreCase(listid)) {
			list = vltList.getDataArray();
			if (list != null && list.length > 0 ) {
				ht.put("list",list);
			} else
				ht.remove("list");
        } else
			ht.remove("list");

		// Defaults are flattened back to the first column of each row, the reverse of setValues,
		// and no rows removes the key.
		list = vltDefaults.getDataArray();
		if (list != null && list.length > 0 ) {
			String[] vals = new String[list.length];
			for (int i=0;i<list.length;i++) {
				vals[i] = list[i][0];
			}
			ht.put("default", vals);
		} else
			ht.remove("default");
       return ht;
    }

	/**
	 * Summarises the defaults as at most three items in angle brackets. For example, {a, b, c, d}
	 * gives <a, b, c, ...>, {x} gives <x>, an empty array gives <>, and a missing entry gives the
	 * empty string.
	 */
	public static String renderDefaultAsString(Hashtable ht, 
														PaCManController pacmanController){
		String[] defaultVal = (String[])ht.get("default");
		if (defaultVal == null) {
			return "";
		} 
		String ret = "<";
		int i ;
		for (i= 0; i < defaultVal.length && i < 3;i++) {
			ret += (i > 0 ? ", " : "") + defaultVal[i];
		}
		ret += (defaultVal.length > 3 ? ", ..." : "") + ">";
		
		return ret;
	}

	
	/**
	 * Titled panel holding an editable table with Add and Remove buttons. Its contents are
	 * exchanged as String[][] rows whose width is the number of column names given at
	 * construction.
	 */
	static class VarListTable extends JPanel
	{
		JTable	table = null;
		private JPanel  panButtons = new JPanel();
		private JButton btnAdd = new JButton("Add");
		private JButton btnRemove = new JButton("Remove");
		private String[][] values = new String[0][];
		String[] colNames = new String[0];
		private final SelectionListAttrPanel owner;
		
		public VarListTable(SelectionListAttrPanel owner,String label,String[] names)
		{
			super();
			this.owner = owner;
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), label, TitledBorder.LEFT, TitledBorder.TOP));
			
			colNames = names;
			table = new JTable();
			table.setPreferredScrollableViewportSize(new Dimension(400,75));
			// Commits an in-progress cell edit when focus leaves the table, such as on a button
			// click, so getDataArray sees the typed value.
			table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
			setDataArray(values);
			
			JScrollPane jsp = new JScrollPane(table);
			add(jsp,BorderLayout.CENTER);

			// Appends a row at the end of the table with one empty string per column.
			btnAdd.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DefaultTableModel dtm = (DefaultTableModel)table.getModel();
					if (dtm != null) {
						Vector row = new Vector();
						int i;
						for (i=0; i< dtm.getColumnCount();i++)
							row.add("");
						dtm.addRow(row);
					}
				}
			});
			panButtons.add(btnAdd);
			btnRemove.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DefaultTableModel dtm = (DefaultTableModel)table.getModel();
					if (dtm != null) {
						int[] selRows = table.getSelectedRows();
						int i;
						/* remove in reverse order so as not to mess up row numbers */
						for (i=selRows.length-1;i>=0;i--) {
							dtm.removeRow(selRows[i]);
						}
					}
				}
			});
			panButtons.add(btnRemove);
			
			add(panButtons,BorderLayout.SOUTH);
		}
		
		/**
		 * Toggles the table and both buttons; the panel and its border are left as they are.
		 */
		public void setEnabled(boolean enable) {
			table.setEnabled(enable);
			btnAdd.setEnabled(enable);
			btnRemove.setEnabled(enable);
		}
		
		/**
		 * Replaces the model with a new one built from data and colNames, discarding the current
		 * rows and selection.
		 */
		public void setDataArray(String[][] data)
		{
			values = data;
			table.setModel(new DefaultTableModel(values,colNames));
		}
		/**
		 * Copies each row vector into a String array. Returns null rather than an empty array when
		 * the table has no rows, which getValues treats the same as no data.
		 */
		public String[][] getDataArray()
		{
			List rows = new ArrayList();
			Vector data = ((DefaultTableModel)table.getModel()).getDataVector();
			if (data != null && data.size() > 0) {
				Enumeration e = data.elements();
				while (e.hasMoreElements()) {
					Vector row = (Vector)e.nextElement();
					rows.add(row.toArray(new String[0]));
				}
				return (String[][])rows.toArray(new String[0][]);
			}
			return null;
		}
		
		/**
		 * Renames existing columns in place, ignoring null entries and names beyond the current
		 * column count. Because colNames itself is changed, later setDataArray calls keep the new
		 * headers.
		 */
		public void setTableColumnNames(String[] columnNames)
		{
			if(columnNames != null && columnNames.length > 0)
			{	
				for (int i = 0; i < columnNames.length; i++)
					if ( i < colNames.length && columnNames[i] != null) {
						colNames[i] = columnNames[i];
						table.getTableHeader().getColumnModel().getColumn(i).setHeaderValue( colNames[i] );
					}
			}
		}
	}

}
