/*
 * Builds the numeric part of an attribute editor on top of AttrPanel: a type chooser plus minimum,
 * maximum and default text fields, laid out as a label column and a field column in extendedPane.
 * setValues fills the widgets from a Hashtable, taking each key missing there from a second
 * defaults table. getValues adds the widget contents, under the same four keys, to whatever table
 * the superclass returns. Both calls defer to the superclass first.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NumericAttrPanel extends AttrPanel 
{
	private static final String CLASS_NAME = NumericAttrPanel.class.getName();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);

	protected JLabel lblNumericType = null;
	protected JComboBox cboNumericType = null;

	protected JLabel lblMinValue = null;
	protected JTextField txtMinValue = null;

	protected JLabel lblMaxValue = null;
	protected JTextField txtMaxValue = null;

	protected JLabel lblDefault = null;
	protected JTextField txtDefault = null;
	
	/**
	 * Internal codes held by the combo box; these, not the display names, are what getValues
	 * stores under "numtype".
	 */
	private String[] typeKeys = {"INTEGER", "REAL"};
	/**
	 * Pairs each code with the text the combo's renderer shows for it.
	 */
	private String[][] types = {
			{typeKeys[0], "Integer"}, 
			{typeKeys[1], "Real"}
	};

	public NumericAttrPanel(PaCManController pc)
	{
		super(pc);

	    logger.debug(">> Constructor NumericAttrPanel");

		GridBagLayout gridBag             = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		// A single constraints object is reused for every widget, so each block below resets every
		// field rather than relying on values left by the block before.
		constraints.fill = GridBagConstraints.BOTH;

		extendedPane.setLayout(gridBag);
		
		lblNumericType = new JLabel(RB.getStringResource("NumericAttrPanel.","strType.txt"));
		
		// Labels sit in column 0 with weightx 0, while fields in column 1 get weightx 1.0, so any
		// extra width goes to the fields.
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(1,1,1,1);
		constraints.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(lblNumericType,constraints);
		extendedPane.add(lblNumericType);

		cboNumericType = new JComboBox(typeKeys);
		// The combo's items stay as the codes; this renderer only swaps in the display name, so
		// "REAL" appears as "Real".
		cboNumericType.setRenderer(new DefaultListCellRenderer(){
			public Component getListCellRendererComponent(
					JList list, 
					Object	value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, getType((String)value)[1], index, isSelected, cellHasFocus);
			}
		});

		constraints.weightx = 1.0;
		constraints.weighty = 0;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(1,1,1,1);
		constraints.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(cboNumericType,constraints);
		extendedPane.add(cboNumericType);

		lblMinValue = new JLabel(RB.getStringResource("NumericAttrPanel.","strMinValue.txt"));

		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(1,1,1,1);
		constraints.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(lblMinValue,constraints);
		extendedPane.add(lblMinValue);

	    txtMinValue = new JTextField();
	    // Filters typed characters one at a time: digits, backspace, '-' and '.' pass, as does any
	    // character typed with a modifier held. Others are consumed, so Shift+'a' still types 'A'.
	    // The whole text is not checked as a number, so "1-.2" is accepted.
	    txtMinValue.addKeyListener(
    		new KeyAdapter() {
    			public void keyTyped(KeyEvent e) {
    				char keyC = e.getKeyChar();
    				if ( e.getModifiers() != 0 || ( keyC >= '0' && keyC <= '9' ) || keyC == '\b' ||  keyC == '-' ||  keyC == '.')
    					 ;
    				else 
    					e.consume();
    			}
    		}
    	);

		constraints.weightx = 1.0;
		constraints.weighty = 0;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(1,1,1,1);
		constraints.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(txtMinValue,constraints);
		extendedPane.add(txtMinValue);

		lblMaxValue = new JLabel(RB.getStringResource("NumericAttrPanel.","strMaxValue.txt"));

		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(1,1,1,1);
		constraints.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(lblMaxValue,constraints);
		extendedPane.add(lblMaxValue);

	    txtMaxValue = new JTextField();
	    txtMaxValue.addKeyListener(
    		new KeyAdapter() {
    			public void keyTyped(KeyEvent e) {
    				char keyC = e.getKeyChar();
    				if ( e.getModifiers() != 0 || ( keyC >= '0' && keyC <= '9' ) || keyC == '\b' ||  keyC == '-' ||  keyC == '.')
     					 ;
     				else 
    					e.consume();
    			}
    		}
    	);

		constraints.weightx = 1.0;
		constraints.weighty = 0;
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(1,1,1,1);
		constraints.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(txtMaxValue,constraints);
		extendedPane.add(txtMaxValue);

		lblDefault = new JLabel(RB.getStringResource("NumericAttrPanel.","strDefault.txt"));

		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(1,1,1,1);
		constraints.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(lblDefault,constraints);
		extendedPane.add(lblDefault);

	    txtDefault = new JTextField();
	    txtDefault.addKeyListener(
    		new KeyAdapter() {
    			public void keyTyped(KeyEvent e) {
    				char keyC = e.getKeyChar();
    				// Unlike the min and max filters, this one ignores modifiers, so a character
    				// typed with Shift is consumed unless it is in the allowed set.
    				if ((keyC >= '0' && keyC <= '9') || keyC == '\b' ||  keyC == '-' ||  keyC == '.')
    					 ;
    				else 
    					e.consume();
    			}
    		}
    	);

		constraints.weightx = 1.0;
		constraints.weighty = 0;
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(1,1,1,1);
		constraints.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(txtDefault,constraints);
		extendedPane.add(txtDefault);

	    logger.debug("<< Constructor NumericAttrPanel");
	}

	/**
	 * Case-insensitive lookup of a code; an unmatched key, including null since
	 * equalsIgnoreCase(null) is false, yields the Integer row.
	 */
	private String[] getType(String key) {
		for (int i=0; i<types.length; ++i) {
			if (types[i][0].equalsIgnoreCase(key))
				return types[i];
		}
		return types[0];
	}

	public void setValues(
		Hashtable ht, 
		Hashtable defaults)
	{
		// The superclass receives the original arguments, before ht is replaced below.
		super.setValues(ht, defaults);
		
		// A null table becomes empty, so every one of the four keys is then read from defaults.
		if (ht == null)
			ht = new Hashtable();
		
		String numtype    = (String)ht.get("numtype");
		String minimum    = (String)ht.get("minimum");
		String maximum    = (String)ht.get("maximum");
		String defaultVal = (String)ht.get("default");
		
		// Fallback works per key: with ht holding only "minimum", the other three values come from
		// defaults.
		if (numtype == null)
			numtype = (String)defaults.get("numtype");
		if (minimum == null)
			minimum = (String)defaults.get("minimum");
		if (maximum == null)
			maximum = (String)defaults.get("maximum");
		if (defaultVal == null)
			defaultVal = (String)defaults.get("default");
		        
        // JComboBox leaves its selection unchanged when given an item not in its list, so an
        // unknown numtype keeps the previous choice.
        cboNumericType.setSelectedItem(numtype);
        txtMinValue.setText(minimum);
		txtMaxValue.setText(maximum);
		txtDefault.setText(defaultVal);
		
		return;
	}

	public Hashtable getValues(Hashtable input)
	{
		// The superclass supplies the table; the four entries here are added to it, replacing any
		// existing ones with the same keys.
		Hashtable ht = super.getValues(input);

		// Stores the selected code such as "INTEGER", not its display name.
		ht.put("numtype",    cboNumericType.getSelectedItem());

		// Text is stored as typed, with no parsing; an empty field stores "".
		ht.put("minimum", txtMinValue.getText());

		ht.put("maximum", txtMaxValue.getText());
		
		ht.put("default", txtDefault.getText());

		return ht;
	}

}
