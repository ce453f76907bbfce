/*
 * A labelled text field for one integer or real number, built from a parameter Hashtable, with a
 * hint label showing the type and bounds and an optional help button. isValidated checks the typed
 * text against the type and the optional MINIMUM/MAXIMUM, and getResults returns it as a Double
 * with the field ID. As a dependency child, dependencyChanged matches the parent's value against
 * the dependency expression, then enables or shows the field or disables or hides it, and passes
 * its new state on to its own dependency listeners. The field only starts publishing its own edits
 * after activateDependencyParent attaches the document listener.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NumericPanel extends LinkedItemPanel implements LinkedItemPanel.LinkedItemListener  {
	
	private String id=null;
	private JTextField value = null;
	private String macroVal = null;
	private String fieldType = null;
	private Double min = null;
	private Double max = null;
	private Integer maxInt = null;
	private Integer minInt = null;
	/**
	 * Stays true unless REQUIRED is explicitly false, so a missing REQUIRED still makes the field
	 * required, though its label gets no asterisk.
	 */
	private boolean reqBool = true;
	
	private TFDocumentListener documentListener = null;

	private static final String CLASS_NAME = NumericPanel.class.getName();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);
	
	public NumericPanel(Hashtable ht,PaCManController pc){

		super(ht,pc); 
		id = (String) ht.get("ID");
		String labelStr = (String) ht.get("LABEL");
		final String descrString = (String) ht.get("DESCRIPTION");
		macroVal = (String) ht.get("MACROVALUE");
		
		Boolean required = (Boolean)ht.get("REQUIRED");
		
		if(required != null) {
			if (required) {
				labelStr = "*" + labelStr;
			} else {
				reqBool = false;
			}
		}
		
		min = (Double) ht.get("MINIMUM");
		max = (Double) ht.get("MAXIMUM");
		
		Double defaultVal = (Double) ht.get("INITIAL");			   
		fieldType = (String) ht.get("NUMTYPE");
		String numType = null;
		// NUMTYPE is compared case-insensitively here, so any value other than INTEGER, including
		// null, gives a Real field.
		if ("INTEGER".equalsIgnoreCase(fieldType)) {
			numType = "Integer";
		} else {
			numType = "Real";
		}

		GridBagLayout gridbag = new GridBagLayout();
		this.setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();
		this.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));

		label = new JLabel(labelStr);

		c.gridx=0;
		c.gridy=0;
		c.anchor=GridBagConstraints.NORTHWEST;
		gridbag.setConstraints(label,c);
		this.add(label);

		value = new JTextField();
		if (defaultVal != null ) {
	
			if ("INTEGER".equalsIgnoreCase(fieldType)) {
				// The initial value is truncated for integer fields, so an INITIAL of 3.9 is shown
				// as "3".
				Integer defaultInt = new Integer(defaultVal.intValue());
				value.setText(defaultInt.toString());
			} else {
				value.setText(defaultVal.toString());
			}
		}
		
		Boolean enabled = (Boolean)ht.get("ENABLE");

		if(enabled!=null){
			if(!enabled){
				label.setEnabled(false);
				value.setEditable(false);
	
				// A required field with no INITIAL value is left editable even when ENABLE is
				// false, so the user can still enter the value it needs; the label stays disabled.
				if(reqBool && (defaultVal == null)){
					label.setEnabled(false);
					value.setEditable(true);
				}
			}
		}
	   
		c.gridx=0;
		c.gridy=1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.NORTHWEST;
		c.weightx = 1;
		gridbag.setConstraints(value,c);
		this.add(value);

		String constraintString = " (" + numType;

		// Builds the hint text from whichever bounds are set. For example, INTEGER with min 1.0
		// and max 10.0 gives " (Integer 1 - 10)", and a real field with only min 0.5 gives "
		// (Real, greater than 0.5)".
		if ("INTEGER".equalsIgnoreCase(fieldType)) {
			if (min != null && max != null) { 
				minInt = new Integer(min.intValue());
				maxInt = new Integer(max.intValue());

				constraintString = constraintString + " " + minInt.toString() + " - " + maxInt.toString() + ")";
			} else if (min != null) {
				minInt = new Integer(min.intValue());
				constraintString = constraintString + ", greater than " + minInt.toString() + ")";
			} else if (max != null) {
				maxInt = new Integer(max.intValue());
				constraintString = constraintString + ", less than " + maxInt.toString() + ")";
			} else {
				constraintString = constraintString + ")";
			}
		} else {
			if (min != null && max != null) { 
				constraintString = constraintString  + " " + min.toString() + " - " + max.toString() +")"; 
			} else if (min != null) {
				constraintString = constraintString + ", greater than " + min.toString() + ")";
			} else if (max != null) {
				constraintString = constraintString + ", less than " + max.toString() + ")";	
			} else {
				constraintString = constraintString + ")";	
			}
		}		
		JLabel label2 = new JLabel(constraintString);
		
		c.gridx=1;
		c.gridx=1;
		c.weightx = 0;
		c.anchor=GridBagConstraints.EAST;
		c.fill=GridBagConstraints.NONE;
		gridbag.setConstraints(label2,c);
		this.add(label2);

		if(descrString!=null){
			ImageIcon questionMark = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/tphelp.gif");
			JButton helpButton = new JButton(questionMark);
			final String helpTitle = labelStr;
			helpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					new HelpDialog(descrString,40,helpTitle);
				}
			});
			helpButton.setPreferredSize(new Dimension(20, 20));
			helpButton.setMaximumSize(new Dimension(20, 20));
			helpButton.setMinimumSize(new Dimension(20, 20));
			helpButton.setMargin(new Insets(0,0,0,0));
			c.gridx=2;
			c.gridy=0;
			c.weightx = 0;
			c.anchor=GridBagConstraints.EAST;
			c.fill=GridBagConstraints.NONE;
			gridbag.setConstraints(helpButton,c);
			this.add(helpButton);
		}
		
        this.setMinimumSize(new Dimension(500,50));
        this.setPreferredSize(new Dimension(500,50));
        this.setMaximumSize(new Dimension(1000,50));

	}
	/**
	 * When isDependencyStateValid is false, every check is skipped and the field counts as valid
	 * with a black label. Empty text fails only when the field is required.
	 */
	public Boolean isValidated(){
		String text = value.getText();
		if(isDependencyStateValid()){
			if (logger.isDebugEnabled()) {
				logger.debug("Text for numeric field is: " + text);
			}
			
			if (reqBool && text.equals("")){
				label.setForeground(Color.red);
				return new Boolean(false);
			} else if (!reqBool && text.equals("")) {
				return new Boolean(true);
			}
				
			try{
				if ("INTEGER".equals(fieldType)) {
					// Long rejects text with a decimal point such as "2.5", while Double accepts
					// it and forms such as "1e3". The parsed value is then compared with inclusive
					// bounds: with min 1.0, the text "0" gives 0.0, which is below 1.0, so the
					// label turns red and false is returned.
					text = new Long(text).toString();
				} else {
					text = new Double(text).toString();
				}
			}catch(Exception ex){
				//we could not decode as a number so return false;
				label.setForeground(Color.red);
				return new Boolean(false);
			}
			
			if (text != null) {
				Double result = new Double(text);
				if (min != null) {
					if (result.compareTo(min) < 0) {
						label.setForeground(Color.red);
						return new Boolean(false);
					}
				}
				if (max != null) {
					if (result.compareTo(max) >0 ) {
						label.setForeground(Color.red);
						return new Boolean(false);
					}
				}
			}
		}
		label.setForeground(Color.black);
		return new Boolean(true);
	}
	
	/**
	 * Returns null when the dependency state is not valid or the text is empty. Otherwise it
	 * returns ID, RESULT as a Double and, if one is configured, MACROVALUE. It relies on the text
	 * having passed isValidated, because non-numeric text makes new Double throw
	 * NumberFormatException.
	 */
	public Hashtable getResults(){
		if (logger.isDebugEnabled()) {
			logger.debug("called getResults on " + id + " " + value.getText());
		}
		if(isDependencyStateValid()){
			String text = value.getText();
			if((text.equals(""))){
				return null;
			} else {
				Hashtable returnVals = new Hashtable();
				returnVals.put("ID",id);
				if (text != null && !text.equals("")) {
					Double result = new Double(text);
					returnVals.put("RESULT",result);
				}
				if(macroVal!=null){
					returnVals.put("MACROVALUE",macroVal);
				}
				return returnVals;
			}
		}
		return null;
	}

	/**
	 * Passes the change on to this panel's own item listeners, with null data.
	 */
	public void  itemChanged(LinkedItemEvent event){
		System.out.println("Responding to itemChanged in " +
				this.getClass().getName() + " on " + event.getSource());
		fireItemChanged(null);
	}
	
	public void  dependencyChanged(LinkedItemEvent event){
		// The event data must be a DependencyAttributes; any other type throws ClassCastException
		// here.
		DependencyAttributes curDepAttrs = (DependencyAttributes) event.getData();
		dependentMACROVALUE = curDepAttrs.getCurrentValue();
		currentDepState = curDepAttrs.getDependencyState();
		// When the parent is Active and its value matches the expression, the field takes the
		// dependsAction state; a non-match gives the opposite state. For example, with the default
		// dependsAction true and a parent value "yes" against "yes|y", the field is enabled, or
		// shown when hideInvalidParms is set. If either the value or the expression is null,
		// nothing changes, but the event is still fired below.
		if (currentDepState.equals("Active")) {
		
			if (dependentMACROVALUE != null && dependsExpression != null) {
				
				if(dependentMACROVALUE.matches(dependsExpression)){
					if (hideInvalidParms ) {
						setVisible(dependsAction);
					} else {
						value.setEnabled(dependsAction);
						label.setEnabled(dependsAction);
                        
					}
					updateDependencyProperty(dependsAction);
				}else{
					if (hideInvalidParms) {
					    
						setVisible(!dependsAction);
					} else {
						value.setEnabled(!dependsAction);
						label.setEnabled(!dependsAction);
					}  
					updateDependencyProperty(!dependsAction);
				}
			}
		} else {
			// An inactive parent always deactivates this field. The cleared value also feeds
			// isDependencyStateValid, which then depends on whether the expression matches the
			// empty string.
			dependentMACROVALUE = "";
			updateDependencyProperty(false);
			if (hideInvalidParms) {
				setVisible(false);
			} else {
				value.setEnabled(false);
				label.setEnabled(false);
			}
		}
		
		//we have to fire our dependency listeners because 
		//our state has now changed - it may now have been disabled
		//due to its dependency parents state
		fireDependencyChanged(new LinkedItemPanel.DependencyAttributes(value.getText(), (String)getDependencyProperty()));
		
	}

	public void basePathChanged(LinkedItemEvent event) {
		if (logger.isDebugEnabled()) {
			logger.debug("Responding to basePathChanged in " +
					this.getClass().getName() + " on " + event.getSource());
		}
	}
	
	/**
	 * Publishes the current value and state once, then attaches a document listener so that each
	 * later insert or remove publishes again. Each call adds one more listener.
	 */
	public void activateDependencyParent() {
		fireDependencyChanged(new LinkedItemPanel.DependencyAttributes(value.getText(), (String)getDependencyProperty()));
		documentListener = new TFDocumentListener();
		value.getDocument().addDocumentListener(documentListener);
		
	}

	/**
	 * changedUpdate reports attribute changes only, not text changes, so it publishes nothing.
	 */
	class TFDocumentListener implements DocumentListener {

		public void changedUpdate(DocumentEvent e) {
		}

		public void insertUpdate(DocumentEvent e) {

			// Each edit resets the property to Active before firing, so children receive Active
			// whatever this field's own dependency outcome was.
			updateDependencyProperty(true);
			fireDependencyChanged(
					new NumericPanel.DependencyAttributes(value.getText(), 
														  (String)getDependencyProperty()));
			
		}

		public void removeUpdate(DocumentEvent e) {
			updateDependencyProperty(true);
			fireDependencyChanged(
					new DependencyAttributes(value.getText(),
											 (String) getDependencyProperty()));
			
		}
	}
}
