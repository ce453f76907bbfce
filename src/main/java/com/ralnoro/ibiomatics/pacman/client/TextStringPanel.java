package com.ralnoro.ibiomatics.pacman.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TextStringPanel extends LinkedItemPanel implements
LinkedItemPanel.LinkedItemListener {
	
	/**
	 * Key under which the value is returned by getResults.
	 */
	private String id = null;
	private JTextComponent value = null;
	/**
	 * Passed through unchanged as MACROVALUE in getResults when present.
	 */
	private String macroVal = null;
	private String validation = null;
	private Integer maxlength = null;
	/**
	 * Stays true unless REQUIRED is explicitly false, so a missing REQUIRED entry still makes the
	 * field mandatory.
	 */
	private boolean reqBool = true;
	private boolean obfuscate = false;
	private TFDocumentListener documentListener = null;
	private boolean multiLine = false; 

	private static final String CLASS_NAME = TextStringPanel.class.getName();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);
	
	public TextStringPanel(Hashtable ht, PaCManController pc) {
		super(ht, pc);
		id = (String)ht.get("ID");
		String labelStr = (String)ht.get("LABEL"); 
		final String descrString = (String)ht.get("DESCRIPTION");
		final String obfuscValue = (String)ht.get("OBFUSCATE");
		if (obfuscValue != null) {
			if (obfuscValue.equalsIgnoreCase("B")) {
				obfuscate = true;
			}
		}
		macroVal = (String)ht.get("MACROVALUE");
		Boolean required = (Boolean)ht.get("REQUIRED");
		if (required != null) {
			if (required.booleanValue()) {
				// Required fields get a leading asterisk, so a label of Name shows as *Name; the
				// help dialog title later uses this marked label.
				labelStr = "*"+labelStr;
			} else {
				reqBool = false;
			}
		}
		String defaultVal = (String)ht.get("INITIAL");
		maxlength = (Integer)ht.get("MAXLENGTH");
		if (maxlength == null) {
			// Without MAXLENGTH the limit is 200 characters, checked only in isValidated and not
			// enforced while typing.
			maxlength = new Integer(200);
		}
		multiLine = "Y".equalsIgnoreCase((String)ht.get("MULTILINE"));
		validation = (String)ht.get("VALIDATION");

		
		GridBagLayout gridbag = new GridBagLayout();
		this.setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();
		setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

	    this.label = new JLabel(labelStr);
	    c.gridx = 0; c.gridy = 0;			//LABEL
	    c.weightx = 0.0;
	    c.weighty=0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.NORTHWEST;		//Left Justify
	    gridbag.setConstraints(this.label,c);
	    this.add(this.label);

	    char[] charArray = new char[maxlength.intValue()];
	    java.util.Arrays.fill(charArray,'*');
	    
	    if (obfuscate) {
	    	value = new JPasswordField();
	    } else {
	    	if (multiLine) {
	    		value = new JTextArea(3,1);
	    	} else {
	    		value = new JTextField(25);
	    	}
	    }
	    
	    if (defaultVal != null) {
		    if (obfuscate) {
		    	value.setText(defaultVal);	
		    } else {
		    	value.setText(defaultVal);
		    }

	    }	    

	    Boolean enabled = (Boolean)ht.get("ENABLE");
	    // Only an explicit ENABLE of false locks the field; a missing entry leaves it editable.
	    if ( enabled != null  && enabled.booleanValue() == false) {
	    	value.setEditable(false);
	    	label.setEnabled(false);
	    	// a required field without a default value must stay editable
	    	if (reqBool && defaultVal == null) {
	    		value.setEditable(true);
	    		label.setEnabled(true);
	    	}
	    }
	    
	    Component comp = value;
	    // The text area is wrapped for scrolling, and the scroll pane rather than the area is
	    // placed in the grid.
	    if ( multiLine ) {
	    	JScrollPane scrollPane = new JScrollPane(value);
	    	comp = (Component)scrollPane;
	    }
	    
	    c.gridx = 0; c.gridy = 1;			//TEXTFIELD
	    c.weightx = 1.0;
	    c.weighty = 0.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.anchor = GridBagConstraints.NORTHWEST;
	    gridbag.setConstraints(comp,c);
	    this.add(comp);
	    

	    // The help button appears only when DESCRIPTION is given and opens a dialog showing that
	    // text.
	    if (descrString != null) {
	    	ImageIcon questionMark = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/tphelp.gif");			
	    	JButton		helpButton = new JButton(questionMark);
	    	final String helpTitle = labelStr;
			helpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					new HelpDialog(descrString,40,helpTitle);
				}
			});
			helpButton.setPreferredSize(new Dimension(20,20));
			helpButton.setMaximumSize(new Dimension(20,20));	
			helpButton.setMinimumSize(new Dimension(20,20));	
			helpButton.setMargin(new Insets (0,0,0,0));	 
			c.gridx = 1; c.gridy = 0;					//QUESTION MARK
		    c.weightx = 0.0;
		    c.weighty = 0.0;
		    c.fill = GridBagConstraints.NONE;
		    c.anchor = GridBagConstraints.NORTHEAST;
		    gridbag.setConstraints(helpButton,c);
		    this.add(helpButton);
	    }
	    // Height is fixed at 100 pixels for multi-line fields and 50 otherwise, so the three-row
	    // area has room.
	    this.setMinimumSize(new Dimension(500,(multiLine?100:50)));
	    this.setPreferredSize(new Dimension(500,(multiLine?100:50)));
	    this.setMaximumSize(new Dimension(1000,(multiLine?100:50)));	
	}
		

	public Boolean isValidated() {
		String result = null;
		// When the dependency state is not valid, every check is skipped and the field counts as
		// valid, because the parameter does not apply.
		if (isDependencyStateValid()) {
			if (obfuscate) {
				char[] chars = (char[])((JPasswordField)value).getPassword();
		 		result = new String(chars);
			} else {
				result = value.getText();		
			}
			if (reqBool && (result == null)) {
				label.setForeground(Color.red);
				return new Boolean(false);
			}
			// Required fields fail on empty text; an optional empty field passes on to the length
			// and pattern checks.
			if (reqBool && result.equals("")) {
				label.setForeground(Color.red);
				return new Boolean(false);
			}
			if (result != null) {
				// Example: with the default limit of 200, a 201-character entry fails here.
				if (result.length() > maxlength.intValue()) {
					label.setForeground(Color.red);
					return new Boolean(false);				
				}
			}
			//handle the regular expressions
			try {
				if (result != null && validation != null) {
					if (validation.trim().length()>0) {			
						// String.matches must match the whole text, so a pattern of [0-9]+ rejects
						// 12a while accepting 123.
						if (result.matches(validation) == false) {
							label.setForeground(Color.red);
							return new Boolean(false);
						}
					}
				}
			} catch (Exception ex) {
				//bad regular expression
				label.setForeground(Color.red);
				return new Boolean(false);
			}
		}
		// Reached on success or when the dependency does not apply, and the label color is reset
		// from any earlier failure.
		label.setForeground(Color.black);
		return new Boolean(true);
	}
	
	public Hashtable getResults() {
		String result = null;
		if (isDependencyStateValid()) {		
			if (logger.isDebugEnabled()) {
				logger.debug("called getResults on " + id + " " + (obfuscate ? "********" : value.getText()));
			}
			if (obfuscate) {
				char[] chars = (char[])((JPasswordField)value).getPassword();
		 		result = new String(chars);
			} else {
				result = value.getText();
			}
			logger.debug("Text in field is: " + (obfuscate ? "********" : result));
			// An empty entry yields no result at all, the same as an inactive dependency, so
			// callers must handle null.
			if (result.equals("")) {
				return null; //don't get the value
			}
			//build hashtable.
			Hashtable returnVals = new Hashtable();
			returnVals.put("ID",id);
			returnVals.put("RESULT", result);
			if (macroVal != null) {
				returnVals.put("MACROVALUE",macroVal);
			}
			return returnVals;
		} else {
			return null;
		}
	}
	
	public void itemChanged (LinkedItemEvent e) {
		if (logger.isDebugEnabled()) {
			logger.debug("Responding to itemChanged in " + this.getClass().getName() + " on " + e.getSource());
		}
		// Passes the change on to this panel's own listeners with no data.
		fireItemChanged(null);
	}

	public void dependencyChanged (LinkedItemEvent e) {
		DependencyAttributes curDepAttrs = (DependencyAttributes)e.getData();
		dependentMACROVALUE = curDepAttrs.getCurrentValue();
		currentDepState = curDepAttrs.getDependencyState();
		
		
		// Only the Active state applies the match; the rule is skipped when either the upstream
		// value or dependsExpression is null.
		if (currentDepState.equals("Active")) {
			if (dependentMACROVALUE != null && dependsExpression != null) {
				if (dependentMACROVALUE.matches(dependsExpression)){
					// hideInvalidParms picks between hiding the whole panel and only greying out
					// the field and label.
					if (hideInvalidParms){
						this.setVisible(dependsAction);
					} else {
						value.setEnabled(dependsAction);
						label.setEnabled(dependsAction);
					}
					updateDependencyProperty(dependsAction);
				} else {
					if (hideInvalidParms) {
						this.setVisible(!dependsAction);
					} else {
						value.setEnabled(!dependsAction);
						label.setEnabled(!dependsAction);
					}
					updateDependencyProperty(!dependsAction);
				}
			}
		} else {
			// Any other state clears the remembered upstream value and turns this item off.
			dependentMACROVALUE = "";
			updateDependencyProperty(false);
			if (hideInvalidParms){	
				this.setVisible(false);
			} else {
				value.setEnabled(false);
				label.setEnabled(false);
			}
		}
		// Sends this field's current text and dependency property to its own dependents after each
		// change, so state cascades down the chain.
		fireDependencyChanged(new DependencyAttributes(value.getText(),(String)getDependencyProperty())); 		
	}
	
	/**
	 * Sends the initial state first, then attaches the listener so that later edits are broadcast.
	 */
	public void activateDependencyParent() {
		fireDependencyChanged(new DependencyAttributes(value.getText(),(String)getDependencyProperty())); 
		documentListener = new TFDocumentListener();
		value.getDocument().addDocumentListener(documentListener);
	}
	
	public void basePathChanged(LinkedItemEvent e) {
		if (logger.isDebugEnabled()) {
			logger.debug("Responding to basePathChanged in " + this.getClass().getName() + " on " + e.getSource());
		}
	}

	class TFDocumentListener implements DocumentListener {		 
		/**
		 * Attribute-only changes do not alter the text, so nothing is sent.
		 */
		public void changedUpdate(DocumentEvent e) {
		}		 
		public void insertUpdate(DocumentEvent e) {
			// Any insertion or removal sets the dependency property to true and sends the new
			// text, including when the field has just been emptied.
			updateDependencyProperty(true);
			fireDependencyChanged(new DependencyAttributes(value.getText(),(String)getDependencyProperty())); 	
		}		 
		public void removeUpdate(DocumentEvent e) {
			updateDependencyProperty(true);
			fireDependencyChanged(new DependencyAttributes(value.getText(),(String)getDependencyProperty())); 
		}
	 }
}
