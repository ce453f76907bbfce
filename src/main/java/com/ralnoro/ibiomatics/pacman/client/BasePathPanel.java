package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.selector.client.SelectionEvent;
import com.ralnoro.ibiomatics.selector.client.SelectionEventAdapter;
import com.ralnoro.ibiomatics.selector.client.SelectorChooserField;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class extends LinkedItemPanel to provide a panel for the
 * selection of a CDV Base Path within PaCMan.<p>
 *
 */
public class BasePathPanel extends LinkedItemPanel implements LinkedItemPanel.LinkedItemListener  {
	private static final String CLASS_NAME = BasePathPanel.class.getName();
	static final private Log logger = LogFactory.getLog(CLASS_NAME);

	/**  
	 * The parameter id used by PaCMan
	 */
	private String id = null;
	
	/** 
	 * The Macro variable value.
	 */
    private String macroVal = null;
    
    private FileInfo resultFileInfo = null;
    
    private SelectorChooserField scfValue = null; 	
    
	/**
	 * A Boolean true/false denoting if this value is required and can not be blank.
	 *
	 *True denotes field is required
	 *False denotes field is not required
	 */
	private boolean reqBool = true;
	
	private String type = null;
    
	private Hashtable initialFieldHash = null;
	
	/**
	 * Constructor.  Creates a base path panel.
     * 
     * @param ht - the hashtable of values used to create this panel
     * @param sc the PaCManController to use for communication.
	 */
	public BasePathPanel(Hashtable ht, PaCManController sc) {
	    super(ht, sc);
	    initialFieldHash = ht;
		this.type = (String) ht.get("TYPE");
		this.id = (String) ht.get("ID");
		String labelStr = (String) ht.get("LABEL");
		final String descrString = (String) ht.get("DESCRIPTION");
		macroVal = (String) ht.get("MACROVALUE");
		
		// With no REQUIRED entry the field is still treated as required but gets no star. Only an
		// explicit false makes it optional.
		Boolean required = (Boolean) ht.get("REQUIRED");        
		if (required != null) {
			if (required.booleanValue()) {
				labelStr = "*" + labelStr;
			}
			else {
				reqBool = false;
			}
		}
		
		// A missing ENABLE entry means enabled.
		boolean enabled = (ht.get("ENABLE") == null) ? true : ((Boolean)ht.get("ENABLE")).booleanValue();
		resultFileInfo = (FileInfo)ht.get("INITIAL");
		
		/////////////////////////////////////////////////////////////////////////////
		// Layout
		/////////////////////////////////////////////////////////////////////////////
			
		GridBagLayout gridbag = new GridBagLayout();
		this.setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();
		
		// create and add the label that names the file
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0D;
		c.weighty = 0.0D;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		label = new JLabel(labelStr);
		gridbag.setConstraints(label, c);
		this.add(label);
		
		// create and add the file field where the default file is shown
		SelectorController sel = pacmanController.getSelectorController();
		Hashtable props = new Hashtable();
		props.put("dialogMode", "open");
		props.put("itemsOrContainers", "containers");
		props.put("selectMultiple", "false");
		props.put("includeAllFilter", "false");
		props.put("sourceApplication", CLASS_NAME);
		scfValue = new SelectorChooserField(props, null, sel);
		
		// When enabled, the initial file goes through doFileSelectionChanged, so the controller
		// and listeners learn of it. When disabled, it is only shown in the field.
		if (resultFileInfo != null) {
		    if (logger.isDebugEnabled()) logger.debug("The default hashtable for " + type);
		    if (logger.isDebugEnabled()) logger.debug(resultFileInfo);
		    if (enabled) {
				doFileSelectionChanged(resultFileInfo);
		    } else {
				scfValue.setFileInfo(resultFileInfo);
		    }
		}
		
		// Registered after the initial value is set, so that setup step does not also pass through
		// this listener.
		scfValue.addSelectionEventListener(new SelectionEventAdapter() {
		    public void filesSelected(SelectionEvent e) {
		        // only a successful selection (return code 0) updates the value
		        if (e.getReturnCode() == 0) {
		            doFileSelectionChanged(scfValue.getSelectedFileInfo());
		        }
		    }
		});
		
		// If not enabled, disable the field.
		if (!enabled) {
		    scfValue.setEnabled(false);
			// A required field with no initial value is re-enabled even when ENABLE is false, so
			// it can still be filled in.
			if (reqBool && resultFileInfo == null) {
				scfValue.setEnabled(true);
			}
		}
		
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0D;
		c.weighty = 0.0D;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(scfValue, c);
		this.add(scfValue);
		
		// create and add the help button
		if (descrString != null) {
			// create and add the button that calls the helpdialog
					
			// get the question mark image icon for the help button
			ImageIcon questionMark = RB.createImage(
					"com/ralnoro/ibiomatics/pacman/client/images/tphelp.gif");
		
			// Create the help button that opens the help dialog
			JButton helpButton = new JButton(questionMark);
			final String helpTitle = labelStr;
			helpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					new HelpDialog(descrString, 40, helpTitle);
				}
			} );
			
			helpButton.setPreferredSize(new Dimension(20,20));
			helpButton.setMaximumSize(new Dimension(20,20));
			helpButton.setMinimumSize(new Dimension(20,20));
			helpButton.setMargin(new Insets(0,0,0,0));
			
			// place the button in the first row to the right of the label
			c.gridx = 3;
			c.gridy = 0;
			c.weightx = 0.0D;
			c.weighty = 0.0D;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(2,2,2,2);

			gridbag.setConstraints(helpButton, c);
			this.add(helpButton);
			
		}	// end of if the description is not null
		
		// Height is fixed at 100 pixels, and width may range from 500 to 1000.
		this.setMinimumSize(new Dimension(500,100));
		this.setPreferredSize(new Dimension(500,100));
		this.setMaximumSize(new Dimension(1000,100));
	}	// end of BasePathPanel contructor

	private FileInfo doFileSelectionChanged(FileInfo inputFile) {
	    Hashtable returnTable = null;
	    pacmanController.getSelectorController();
	    
	    try {
            resultFileInfo = inputFile;
            // Clearing the file also drops the macro value, so getResults does not send one
            // without a file.
            if (resultFileInfo == null) {
                macroVal = null;
            }
            scfValue.setFileInfo(resultFileInfo);
            logger.debug("here is the return hashtable from the selector: "+ resultFileInfo);
            // The controller's reply decides what follows. A null reply or one with _MSG_ accepts
            // the file and notifies item, dependency and base-path listeners. A reply with _ERROR_
            // only shows the message and fires nothing, although resultFileInfo and the field
            // already hold the new file.
            returnTable = pacmanController.setField(id, getResults());
            
            if (returnTable == null) {
                fireItemChanged(returnTable);
                updateDependencyProperty(true);
                fireDependencyChanged(new DependencyAttributes(resultFileInfo != null ? resultFileInfo.getPath() : null, (String)getDependencyProperty()));
                fireBasePathChanged(resultFileInfo);
            }
            // check for an _MSG_ string
            else if (returnTable.containsKey("_MSG_")) {
                JOptionPane.showMessageDialog(this, (String)returnTable.get("_MSG_"), "Warning", JOptionPane.WARNING_MESSAGE);
                fireItemChanged(returnTable);
                updateDependencyProperty(true);
                fireDependencyChanged(new DependencyAttributes(resultFileInfo != null ? resultFileInfo.getPath() : null, (String)getDependencyProperty()));
                fireBasePathChanged(resultFileInfo);
            }
            // check for an _ERROR_ string
            else if (returnTable.containsKey("_ERROR_")) {
                JOptionPane.showMessageDialog(this, (String)returnTable.get("_ERROR_"), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // just update the file
            else {
                // The label colour resets only in this branch. This clears the red set by
                // isValidated.
                label.setForeground(Color.black);
                fireItemChanged(returnTable);
                updateDependencyProperty(true);
                fireDependencyChanged(new DependencyAttributes(resultFileInfo != null ? resultFileInfo.getPath() : null, (String)getDependencyProperty()));
                fireBasePathChanged(resultFileInfo);
            }
        }
        catch (Exception ex) {
            // Any failure from the controller or a listener is reported here, and the method still
            // returns resultFileInfo.
            PaCManController.handleException(this, "An error occurred when selecting the file '"+resultFileInfo+".  This may negatively impact this process.", ex);
        }
	    
	    return resultFileInfo;
	}

    /**
     * This method is called when an itemChanged event occurs.  It passes the change on
     * to this panel's own listeners.
     */
	public void itemChanged(LinkedItemEvent e) {
	    if (logger.isDebugEnabled()) logger.debug("Responding to itemChanged in " + getClass().getName() + " on " + e.getSource());
	    
	    fireItemChanged(null);
	}
	
	
    /**
     * This method is called when a dependencyChanged event occurs.  It updates the
     * enabled or visible state of this parameter from the dependency parent's value.
     */
	public void dependencyChanged(LinkedItemEvent e) {
		DependencyAttributes curDepAttrs = (DependencyAttributes)e.getData();
	    dependentMACROVALUE = curDepAttrs.getCurrentValue();
		currentDepState = (String)curDepAttrs.getDependencyState();
		
		// set the active/not active link state of this parameter
		if (currentDepState.equals("Active")) {
			// If either value is null while active, visibility and enablement stay as they are,
			// but the event is still forwarded below.
			if ((dependentMACROVALUE != null) && (dependsExpression != null)) {
		    	// String.matches needs the whole value to match the regex. A match applies
		    	// dependsAction, and a mismatch applies its inverse.
		    	if (dependentMACROVALUE.matches(dependsExpression)) {
					if (hideInvalidParms) {
						setVisible(dependsAction);
					} else {
					    scfValue.setEnabled(dependsAction);
						if (label != null) {label.setEnabled(dependsAction);}
					}
					updateDependencyProperty(dependsAction);
		    	}
		    	else {
					if (hideInvalidParms) {
					    setVisible(!dependsAction);
					} else {
					    scfValue.setEnabled(!dependsAction);
						if (label != null) {label.setEnabled(!dependsAction);}
					}
					updateDependencyProperty(!dependsAction);
		    	}
			}
		}
		else {
	    	dependentMACROVALUE = "";
	    	updateDependencyProperty(false);
		    if (hideInvalidParms) {
				setVisible(false);
			} else {
			    scfValue.setEnabled(false);
				if (label != null) {label.setEnabled(false);}
			}
		}

		// Forwards the current selection's path whichever branch ran, so the dependency chain
		// keeps propagating.
		FileInfo selected = scfValue.getSelectedFileInfo();
		fireDependencyChanged(new DependencyAttributes(selected != null ? selected.getPath() : null, (String)getDependencyProperty()));
	}	// end of dependencyChanged method
	
	
	/**
	 * Method that is called if this parameter needs to activate the dependencyChanged
	 * event to notify the next dependency parent in the list of the current state of
	 * this parameter.
	 */
	public void activateDependencyParent() {
		FileInfo selected = scfValue.getSelectedFileInfo();
		fireDependencyChanged(new DependencyAttributes(selected != null ? selected.getPath() : null, (String)getDependencyProperty()));
	}	// end of activateDependencyParent method

	public void basePathChanged(LinkedItemEvent e) {
		if (logger.isDebugEnabled()) logger.debug("Responding to basePathChanged in " + getClass().getName() + " on " + e.getSource());
	}
	

	/** Determines whether or not the control is ready to be queried for it's value.  If this is a required parameter
	 * which has not been given a value and it is active as per the dependency parsing, then this method will return
	 * Boolean.FALSE otherwise it returns Boolean.TRUE. 
	 * @return Boolean
	 */
	public Boolean isValidated() {
		// Fails only when the parameter is active, required and has no file. In that case the
		// label turns red as a prompt.
		if (this.isDependencyStateValid() && this.reqBool && resultFileInfo == null) {
        	if (label != null)
        		label.setForeground(Color.red);
        	return new Boolean(false);
        }
	    
		if (label != null)
				label.setForeground(Color.black);
		return new Boolean(true);
	}
	
	
	/** 
	 * Queries this LinkedItemPanel for the current state of the control and returns a Hashtable
	 * with the result.
	 * @return Hashtable with the result
	 */
	public Hashtable getResults() 
	{	
	    // Returns null when the dependency is inactive or no file is chosen, so the controller
	    // receives no value for this parameter.
	    if (isDependencyStateValid()) {
			if (resultFileInfo != null) {
	        Hashtable returnVals = new Hashtable();
			returnVals.put("ID", this.id);
			returnVals.put("RESULT", resultFileInfo);
			
			if (macroVal != null) {
				returnVals.put("MACROVALUE", this.macroVal);
			}
	
			return returnVals;
		}
	    }

		return null;
	}	// end of getResults() mehtod
}
