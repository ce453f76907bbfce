/*
 * A Swing panel that edits the extended settings of a value-list attribute: selection type,
 * delimiter, quoting, minimum and maximum selection counts, and a list of default values. The
 * constructor lays out the controls in a two-column GridBag grid inside extendedPane. setValues
 * fills the controls from an instance hashtable, falling back to a defaults hashtable for each
 * missing key. getValues writes the controls back into the hashtable returned by the superclass.
 * The inner VarListTable keeps the default values as one-column table rows and converts between
 * String[][] and its table model.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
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

public class ValueListAttrPanel extends AttrPanel {
    
    // The class name
    private final static String CLASS_NAME = ValueListAttrPanel.class.getName();
    
    // Logger
    private static final Log logger = LogFactory.getLog(CLASS_NAME);
    
    // Window controls
    protected JLabel lblVarType = null;
    protected JComboBox cboVarType = null;
    protected JLabel lblSelType = null;
    protected JComboBox cboSelType = null;
    protected JLabel lblDelimType = null;
    protected JComboBox cboDelimType = null;
    protected JCheckBox chbQuoteValues = null;
    protected JLabel lblMinValue = null;
    protected JTextField txtMinValue = null;
    protected JLabel lblMaxValue = null;
    protected JTextField txtMaxValue = null;
    protected VarListTable vltDefaults = null;
    
    /**
     * The combo boxes hold these keys, so getSelectedItem returns a key such as "MULTIPLE"; each
     * pair maps a key to the label shown by the renderer.
     */
    private String[] selTypeKeys = {"SINGLE", "MULTIPLE"};
    private String[][] selTypes = {{selTypeKeys[0], "Single"}, {selTypeKeys[1], "Multiple"}};
    /**
     * The keys are the literal delimiter characters that getValues stores, and the second element
     * of each pair is only the label shown in the list.
     */
    private String[] delimTypeKeys = {" ", ",", "|"};
    private String[][] delimTypes = {{delimTypeKeys[0], " <space>"}, {delimTypeKeys[1], ", <comma>"}, {delimTypeKeys[2], "| <vertical bar>"}};
        
    public ValueListAttrPanel(PaCManController pc) {
    	super(pc);
    	logger.debug(">> Constructor ValueListAttrPanel");
        // Define GridBag constraints
        GridBagLayout gridBag = new GridBagLayout();
        // One constraints object is reused for every component, and each block below resets every
        // field. That way a component's placement never depends on the values left by the block
        // before it.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        extendedPane.setLayout(gridBag);

        // Create the label and combo box for the list selection type
        lblSelType = new JLabel(RB.getStringResource("ValueListAttrPanel.", "strSelType.txt"));
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblSelType, gbc);
        extendedPane.add(lblSelType);

        // The renderer shows the label from selTypes in place of the key, while the model and
        // getValues keep working with the key itself.
        cboSelType = new JComboBox(selTypeKeys);  //Load the selection types 
        cboSelType.setRenderer((new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
              return super.getListCellRendererComponent(list, getType((String)value, selTypes)[1], index, isSelected, cellHasFocus);
            }
          }));
        // Picking Single forces both counts to 1 and locks the fields; picking Multiple resets
        // them to 1 and -1 and unlocks them. The listener reads text fields that are assigned
        // later in this constructor, so the selection must not change before those fields exist.
        cboSelType.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		String type = (String)cboSelType.getSelectedItem();
        			if ("SINGLE".equalsIgnoreCase(type)) {
        				txtMinValue.setText("1");
        				lblMinValue.setEnabled(false);
        				txtMinValue.setEnabled(false);
        				txtMaxValue.setText("1");
        				lblMaxValue.setEnabled(false);
        				txtMaxValue.setEnabled(false);
                    } else {
                        // Multiple
                        txtMinValue.setText("1");
                        lblMinValue.setEnabled(true);
                        txtMinValue.setEnabled(true);
                        txtMaxValue.setText("-1");
                        lblMaxValue.setEnabled(true);
                        txtMaxValue.setEnabled(true);
                    }
        	}
        });
        // Weight 1 on the control column and 0 on the label column gives all extra width to the
        // controls.
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(cboSelType, gbc);
        extendedPane.add(cboSelType);

        // Create the label and combo box for the list delimiter
        lblDelimType = new JLabel(RB.getStringResource("ValueListAttrPanel.", "strDelimiter.txt"));
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblDelimType, gbc);
        extendedPane.add(lblDelimType);

        cboDelimType = new JComboBox(delimTypeKeys);
        cboDelimType.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                {
                    return super.getListCellRendererComponent(list, getType((String)value, delimTypes)[1], index, isSelected, cellHasFocus);
                }
             });
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(cboDelimType, gbc);
        extendedPane.add(cboDelimType);

        // Create checkbox for quoting values
        chbQuoteValues = new JCheckBox(RB.getStringResource("ValueListAttrPanel.", "strQuoteValues.txt"));
        gbc.weightx = 0;
        gbc.weighty = 0;
        // The checkbox has no label of its own, so it sits in the control column under the combo
        // boxes.
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(chbQuoteValues, gbc);
        extendedPane.add(chbQuoteValues);

        // Create the label and text box for the minimum value
        lblMinValue = new JLabel(RB.getStringResource("ValueListAttrPanel.", "strMinValue.txt"));
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblMinValue, gbc);
        extendedPane.add(lblMinValue);
        txtMinValue = new JTextField();
        // Typed characters other than digits, backspace and minus are consumed and never reach the
        // field; the text is not parsed here, so getValues stores it as it stands.
        txtMinValue.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                char keyC = e.getKeyChar();
                if ((keyC >= '0' && keyC <= '9') || keyC == '\b' || keyC == '-') {
                	// digits, backspace and minus sign are accepted
                } else {
                    e.consume();
                }
            }
        });
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(txtMinValue, gbc);
        extendedPane.add(txtMinValue);

        // Create the label and text box for the maximum value
        lblMaxValue = new JLabel(RB.getStringResource("ValueListAttrPanel.", "strMaxValue.txt"));
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblMaxValue, gbc);
        extendedPane.add(lblMaxValue);
        txtMaxValue = new JTextField();
        // Same key filter as the minimum field.
        txtMaxValue.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                char keyC = e.getKeyChar();
                if ((keyC >= '0' && keyC <= '9') || keyC == '\b' || keyC == '-') {
                	// digits, backspace and minus sign are accepted
                } else {
                    e.consume();
                }
            }
        });
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(txtMaxValue, gbc);
        extendedPane.add(txtMaxValue);

        // Create a table for the list of defaults selected
        vltDefaults = new VarListTable("Defaults:", new String[]{"Value"});
        // The defaults table spans both columns and is the only component with vertical weight, so
        // it takes all extra height.
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(vltDefaults, gbc);
        extendedPane.add(vltDefaults);
        logger.debug("<< Constructor ValueListAttrPanel");
    }
    
    /**
     * Case-insensitive linear search on the first element of each pair. If nothing matches,
     * including a null key, it returns the first pair. For example, key "|" gives the "| <vertical
     * bar>" pair, and an unknown key in the delimiter list gives the space pair.
     */
    private String[] getType(String key, String[][] types)
    {
    	
      for (int i = 0; i < types.length; i++)
      {
        if (types[i][0].equalsIgnoreCase(key)) return types[i];
      }
      return types[0];
    }

    /**
     * Sets the values for this "Extended Properties" panel to be the values
     * supplied by the given instance property "sub-hashtable" which may contain
     * values for well-known subproperties--other than the basic subproperties
     * common to each property which are handled by the superclass.
     * Values missing from the sub-hashtable are taken from the defaults.
     */
    public void setValues(Hashtable ht, Hashtable defaults) {
        
        // Call the superclass to set the common values, so that all we have to
        // worry about here are values (if any) that are likely to be different
        // from the defaults for this specific subproperty.
        super.setValues(ht, defaults);

	    // A null instance table becomes empty so that every lookup falls through to the defaults;
	    // defaults must then be non-null for any key that ht lacks.
	    if (ht == null) {
	    	ht = new Hashtable();
	    }
	    String selecttype = (String)ht.get("selecttype");
	    String delimiter = (String)ht.get("delimiter");
	    String quote  = (String)ht.get("quote");
	    String minimum  = (String)ht.get("minselects");
	    String maximum = (String)ht.get("maxselects");
	    if (selecttype == null) {
	    	selecttype = (String)defaults.get("selecttype");    	
	    }
	    if (delimiter == null) {
	    	delimiter = (String)defaults.get("delimiter");
	    }
	    // The word SPACE, from either source, becomes a literal space so that it matches the space
	    // key in the delimiter combo.
	    if ("SPACE".equalsIgnoreCase(delimiter)) {
	    	delimiter = " ";
	    }
	    if (quote == null) {
	    	quote = (String)defaults.get("quote");
	    }
	    if (minimum == null) {
	    	minimum = (String)defaults.get("minselects");
	    }
	    if (maximum == null) {
	    	maximum = (String)defaults.get("maxselects");
	    }
        // Put the values into the combo boxes and text boxes
		cboSelType.setSelectedItem(selecttype);
		// Selection is by equals on the keys, so a stored value that differs in case or is not a
		// key leaves the previous selection in place.
		cboDelimType.setSelectedItem(delimiter);
	
	    // The box is checked only for "Y" in any case; null or any other text leaves it unchecked.
	    chbQuoteValues.setSelected("Y".equalsIgnoreCase(quote));
	    // The counts are written after the selection type on purpose. Changing the type can fire
	    // the combo listener, which overwrites both fields; setting them afterward keeps the
	    // loaded values.
	    txtMinValue.setText(minimum);
	    txtMaxValue.setText(maximum);

        // Defaults are read only from the instance table, never from the defaults table. When the
        // array is null or empty the table is cleared.
        String[] list =(String[])ht.get("default"); //get the array of defaults
        // Each default becomes a one-cell row, so {"a","b"} turns into {{"a"},{"b"}}.
        if (list != null && list.length > 0) {
	        List vals = new ArrayList();
	        for (int i=0; i<list.length; i++) {
	        	vals.add(new String[] {list[i]});
	        }
	        vltDefaults.setDataArray((String[][])vals.toArray(new String[0][]));        
        } else {
	        vltDefaults.setDataArray(new String[0][]);
        }
        
    }

    /**
     * Gets the "Extended Properties" panel values which are to be stored into
     * this instance subproperty's "sub-hashtable".
     */
    public Hashtable getValues(Hashtable input) {
        
        // Get the basic values handled by the superclass.
        Hashtable ht = super.getValues(input);

        // Add values specific to this varListBox instance property type
        
        // Fill in the values from the window controls
        ht.put("selecttype", cboSelType.getSelectedItem());
        // The delimiter is stored as its literal character, such as " ", not the word SPACE;
        // setValues accepts both forms.
        ht.put("delimiter", cboDelimType.getSelectedItem());
        // The values "Y" and "N" match what setValues checks when it restores the checkbox.
        ht.put("quote", chbQuoteValues.isSelected() ? "Y" : "N");
        ht.put("minselects", txtMinValue.getText());
        ht.put("maxselects", txtMaxValue.getText());
        // getDataArray returns null when the table is empty. In that case the key is removed
        // rather than stored as an empty array, and setValues treats a missing key and an empty
        // array the same. Only the first column of each row is kept.
        String[][] list= vltDefaults.getDataArray();
        if (list != null && list.length > 0) {
	        String[] vals = new String[list.length];
	        for (int i=0; i<list.length; i++) {
	        	 vals[i] =  list[i][0];
	        }
	        ht.put("default",vals); //the defaults are stored as a String[]
        } else {
        	ht.remove("default");
        }
        return ht;
            
    }
 
    
    /**
     * Given a Hashtable holding defaults property values for a visual of this
     * type, renders a displayable representation of the "Default" value, if any
     * to be used in the Properties inspector.
     */
    
    //add the 1st 3 choices as "<A, B, C, ...>" to the display line
    public static String renderDefaultAsString(Hashtable ht, PaCManController pacmanController) {
    	// A missing default list yields an empty string, while an empty array yields "<>". For
    	// {"A"} the result is "<A>", and for {"A","B","C"} it is "<A, B, C>".
    	String ret = "";
        String[] defaultVal = (String[])ht.get("default"); //get the array of defaults
        if (defaultVal == null) {
        	return ret;
        }
        ret = "<";
        for ( int i=0; i<defaultVal.length; i++ ) {
            // At most the first three values are shown; the rest are summarized below.
            if (i >= 3) {
            	break;
            }
    		ret = ret + (i>0 ? ", " : "") + defaultVal[i];
    	}
    	// The ellipsis is added only when there are more than three values, so four values give
    	// "<A, B, C, ...>".
    	ret = ret + (defaultVal.length > 3 ? ", ..." : "") +">";
        return ret;
    }
    

    /**
     * A titled panel with a scrolling JTable over a DefaultTableModel and Add/Remove buttons.
     * Edits live in the table model, not in values, which only holds the last array passed to
     * setDataArray; getDataArray therefore reads the model.
     */
    private class VarListTable extends JPanel{
        private JTable table = null;
      private JPanel panButtons = new JPanel();
      private JButton btnAdd = new JButton("Add");
      private JButton btnRemove = new JButton("Remove");
        private String[][] values = new String[][]{};
      private String[] colNames = new String[0];

        public VarListTable(String label, String[] names) {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), label, TitledBorder.LEFT, TitledBorder.TOP));

            colNames = names;
            
            table = new JTable();
            table.setPreferredScrollableViewportSize(new Dimension(400, 75));
            // Ends an in-progress cell edit when focus leaves the table, for example when a button
            // is clicked, so that getDataArray sees the typed text.
            table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            // Installs a model with the column names before any data is loaded, so the button
            // handlers always find a DefaultTableModel.
            setDataArray(values); 
            JScrollPane jsp = new JScrollPane(table);
            add(jsp, BorderLayout.CENTER);

            btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // A new row gets "New" in its first cell and empty strings in the rest; with the
              // single "Value" column it is {"New"}.
              String[] row = new String[colNames.length];
              for (int i = 0; i < row.length; i++) {
                row[i] = "";
                if (i == 0) row[i] = "New";
              }
                ((DefaultTableModel) table.getModel()).addRow(row);
            }
          });
            panButtons.add(btnAdd);

            btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              int[] selRows = table.getSelectedRows();
              // Rows are removed from the highest index down, because each removal shifts later
              // rows up. With rows 1 and 3 selected, removing row 1 first would move the old row 3
              // to index 2, and the wrong row would then go.
              for (int i = selRows.length - 1; i >= 0; i--)
                ((DefaultTableModel) table.getModel()).removeRow(selRows[i]);
            }
          });
            panButtons.add(btnRemove);
            
            add(panButtons, BorderLayout.SOUTH);
        }

        public void setDataArray(String[][] data) {
            values = data;
              // Each call installs a fresh model, which discards any rows added or edited since
              // the last load.
              table.setModel(new DefaultTableModel(values, colNames));
          }

        public String[][] getDataArray() {
        	List rows = new ArrayList();
        	// Each row of the model is a Vector of cells and is turned into a String[]. An empty
        	// model yields null rather than an empty array, which getValues treats as no defaults.
        	Vector v = ((DefaultTableModel) table.getModel()).getDataVector();
            if (v != null && v.size() > 0) {
            	for (Enumeration e=v.elements(); e.hasMoreElements();) {
            		Vector row = (Vector) e.nextElement();
            		rows.add(row.toArray(new String[0]));
                } 
            	return (String[][])rows.toArray(new String[0][]);
            } else {
                return null;
            }
        }
    }
}
