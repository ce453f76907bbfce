/*
 * Edits a group-variable parameter through a single text field that holds the source variable
 * name. setValues copies "sourcevariable" from the table into the field. getValues stores the
 * trimmed text, or, when the field is blank, removes the key and warns with a localized message
 * that includes the parameter id. renderDefaultAsString shows the stored name, or "" when none is
 * stored.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.nls.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupVariableAttrPanel extends AttrPanel {
	private static final String CLASS_NAME = GroupVariableAttrPanel.class.getName();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);

	protected JLabel lblSourceVariable = null;
	protected JTextField txtSourceVariable = null;
	
	public GroupVariableAttrPanel(PaCManController pc) {
		super(pc);
		logger.debug(">> Constructor GroupVariableAttrPanel");

		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		this.extendedPane.setLayout(gridBag);
		
		lblSourceVariable = new JLabel(RB.getStringResource("GroupVariableAttrPanel.","strSourceVariable.txt"));
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(lblSourceVariable, gbc);
		this.extendedPane.add(lblSourceVariable);
		
		txtSourceVariable = new JTextField();
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(txtSourceVariable, gbc);
		this.extendedPane.add(txtSourceVariable);
		
		logger.debug("<< Constructor GroupVariableAttrPanel");
	}

	public void setValues(Hashtable ht, Hashtable defaults) {
		super.setValues(ht, defaults);
		logger.debug("in setValues: " + ht);
		if (ht == null) {
			ht = new Hashtable();
		}
		
		String sourcevariable = (String) ht.get("sourcevariable");
		// A missing key gives null, which leaves the field empty.
		txtSourceVariable.setText(sourcevariable);
	}

	public Hashtable getValues(Hashtable input) {
		Hashtable ht = super.getValues(input);
		String sourcevariable = txtSourceVariable.getText();
		// Text that is only whitespace counts as blank; otherwise it is stored trimmed, so "  x "
		// is stored as "x".
		if (sourcevariable!=null&&sourcevariable.trim().length()>0) {
		    ht.put("sourcevariable",sourcevariable.trim());
		} else {
		    ht.remove("sourcevariable");
			// The warning does not block anything: the table is still returned, without the key.
			JOptionPane.showMessageDialog(
				this,
				Message.format(RB.getStringResource("GroupVariableAttrPanel.","strNoSourceVariableWarning.txt"),ht.get("id")),				
				"Warning",
				JOptionPane.WARNING_MESSAGE);
		}
		return ht;
	}

	public static String renderDefaultAsString(Hashtable ht, PaCManController pacmanController) {
	    // A missing name renders as the empty string rather than null.
	    String defaultVal = (String) ht.get("sourcevariable");
	    if (defaultVal==null) {
		    return "";
	    } else {
		    return defaultVal;
	    }
	}
}
