package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.nls.Utils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This dialog contains the UI for customizing the parameters of a PaCMan process or
 * parameter set. It is a simple JDialog whose content pane uses a GridBagLayout.
 *
 */
public class AttrDialog extends JDialog  {
	
	private static final String CLASS_NAME = AttrDialog.class.getName();
	static final private Log logger = LogFactory.getLog(CLASS_NAME);
	
	/////////////////////////////////////////////////////////////////////////////
	// Class Instance Data Members
	/////////////////////////////////////////////////////////////////////////////
	private JPanel mainPane = null;                      // Main entry modules Panel
	private JPanel buttonPanel = null;                   // Buttons Panel (ok, cancel)
	private JButton btnOK = null;                        // Button - OK
	private JButton btnCancel = null;                    // Button - Cancel
	private JButton btnApply = null;                     // Button - Apply
	
    private Container contentPane = null;
    
    private AttrPanel attrPanel = null;
	
	/** 
	 * Return code value from the dialog handling (0 = OK, 2 = cancelled). 
	 */
	private int returnValue = 2;
	
	private Hashtable parameterDefaults = null;
	private PaCManController pacmanController = null;
	
	
	
	/////////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////////    
	public AttrDialog(Frame parent) {
	    super(parent);
	    logger.debug(">> Constructor AttrDialog");
	    /////////////////////////////////////////////////////////////////////////////
	    // Local Variable Declarations
	    /////////////////////////////////////////////////////////////////////////////
	    contentPane = this.getContentPane();
	    GridBagLayout gridBag = new GridBagLayout();
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.fill = GridBagConstraints.BOTH;

	    /////////////////////////////////////////////////////////////////////////////
	    // Layout
	    /////////////////////////////////////////////////////////////////////////////
	    // Set layout of the content pane to a grid bag
	    contentPane.setLayout(gridBag);
	    
	    // main pane
	    mainPane = new JPanel();
	    mainPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				RB.getStringResource("AttrDialog.", "MainPaneTitle.txt"),
				javax.swing.border.TitledBorder.LEFT,
				javax.swing.border.TitledBorder.CENTER));
	    mainPane.setLayout(new BorderLayout());
	    gbc.weightx = 1.0D;
	    gbc.weighty = 1.0D;
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.insets = new Insets(2, 2, 2, 2);
	    gbc.anchor = GridBagConstraints.WEST;
	    gridBag.setConstraints(mainPane, gbc);
	    contentPane.add(mainPane);   
	    
	    // button panel
	    buttonPanel = new JPanel();
	    // The button panel shares the content pane's GridBagLayout instance. The constraints are
	    // stored in it per component, so both containers can use it.
	    buttonPanel.setLayout(gridBag);
	    // Zero weights keep the button row at its preferred height, so the main pane above takes
	    // all extra space.
	    gbc.weightx = 0.0D;
	    gbc.weighty = 0.0D;
	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.insets = new Insets(2, 2, 2, 2);
	    gbc.anchor = GridBagConstraints.WEST;
	    gridBag.setConstraints(buttonPanel, gbc);
	    contentPane.add(buttonPanel);   
	    
	    // ok button
	    btnOK = new JButton(btnOKAction);
	    gbc.weightx = 0.0D;
	    gbc.weighty = 0.0D;
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.insets = new Insets(2, 2, 2, 2);
	    gbc.anchor = GridBagConstraints.WEST;
	    gridBag.setConstraints(btnOK, gbc);
	    buttonPanel.add(btnOK);
	 
	    // cancel button
	    btnCancel = new JButton(btnCancelAction);
	    gbc.weightx = 0.0D;
	    gbc.weighty = 0.0D;
	    gbc.gridx = 1;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.insets = new Insets(2, 2, 2, 2);
	    gbc.anchor = GridBagConstraints.WEST;
	    gridBag.setConstraints(btnCancel, gbc);
	    buttonPanel.add(btnCancel);
	 
	    // apply button (constrained but not added to the panel)
	    btnApply = new JButton(btnApplyAction);
	    gbc.weightx = 0.0D;
	    gbc.weighty = 0.0D;
	    gbc.gridx = 2;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.insets = new Insets(2, 2, 2, 2);
	    gbc.anchor = GridBagConstraints.WEST;
	    gridBag.setConstraints(btnApply, gbc);
	    
	    logger.debug("<< Constructor AttrDialog");
	} 
	
	
	/**
	 * Sets the default attribute values for this dialog
	 * 
	 * @param param the default parameters that are passed in from PaCMan.  "type" contains the
	 *        the type of parameter.  UI Class information is determined based on the type of
	 *        parameter.
	 * @param pc the PaCManController for this type of parameter
	 */
	protected void setParamInfo(Hashtable param, PaCManController pc) {
		this.pacmanController = pc;
		// Clears the panel from an earlier call, so a reused dialog shows only the current
		// parameter's panel.
		mainPane.removeAll();
		String paramType = (String) param.get("type");
		
		// The defaults for the parameter's type supply both the panel class name and the label
		// used in the title.
		parameterDefaults = pc.getParameterDefaults(paramType);
		String uiClass = (String) parameterDefaults.get("class_client");
		String paramTypeLabel = (String) parameterDefaults.get("label");
		logger.debug("UICLASS = " + uiClass);
		
		setTitle("Customizing " + paramTypeLabel + " - " + (String) param.get("id"));
		attrPanel = new AttrPanel(pacmanController);
		// A blank or missing class_client keeps the plain AttrPanel built just above. That default
		// also stays in place when reflective construction throws, because the catch only logs. So
		// the setValues call below always has a panel to fill.
		if ((uiClass != null) && (uiClass.trim().length() > 0)) {
			try {
				Class panelClass = Class.forName(uiClass);
				Class[] argClasses = new Class[] { PaCManController.class };
				// The named class must be an AttrPanel subclass with a public constructor taking
				// exactly one PaCManController. Any other shape, or a class that can't be found,
				// ends in the catch.
				Constructor con = panelClass.getConstructor(argClasses);
				Object[] args = new Object[] {pacmanController};
				attrPanel = (AttrPanel) con.newInstance(args);
			}
			catch (Exception ex) {
				logger.error("Error building customization dialog", ex);
			}
		}
		attrPanel.setValues(param, parameterDefaults);
		mainPane.add(attrPanel, BorderLayout.CENTER);
		// Pack first to get the natural size, then cap only the height at 700 pixels and keep the
		// width. For example, 640x900 becomes 640x700.
		this.pack();
		Dimension dim = this.getSize();
		if (dim.getHeight() > 700) {
			dim.setSize(dim.getWidth(), 700);
			this.setSize(dim);
		}
	}
	
	/**
	 * Delegates to the panel built by setParamInfo, so setParamInfo must run first or attrPanel is
	 * null.
	 */
	public Hashtable getValues(Hashtable input) {
		return attrPanel.getValues(input);
	}
	
	/**
	 * Shows this dialog as a modal dialog.
	 */
	public int showModal() {
        // Modality must be set before show(), so the call blocks until OK or Cancel hides the
        // dialog.
        setModal(true);
        returnValue = 2;
        show();
		// Holds the code set by the last button pressed. If the window is closed another way, this
		// keeps the value 2 set just before showing.
		return returnValue;  
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Action classes for this dialog
	//////////////////////////////////////////////////////////////////////////////
 
/**  
 * Action for OK button
 */
private AbstractAction btnOKAction = new AbstractAction(Utils.getCommonStringResource("Ok.txt")) {

	/**
	 * Processes an action for this AbstractAction. In this case, the method records
	 * the OK return code and hides the dialog.
	 *
	 * @param e  ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {					
		// 0 tells the caller of showModal that the edited values were accepted.
		returnValue = 0;	

		AttrDialog.this.hide();
	
	}	// end of actionPerformed
}; // end of ActionListener Class OK Button

  
/** 
 * Action for CANCEL button
 */
private AbstractAction btnCancelAction = new AbstractAction(Utils.getCommonStringResource("Cancel.txt")){

	/**
	 * Processes an action for this AbstractAction.
	 * @param e  ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {		
	    // 2 matches the initial value, so the caller sees the same code for cancel and for no
	    // choice.
	    returnValue = 2;		

		AttrDialog.this.hide();
		
	}	// end of actionPerformed
}; //end of ActionListener Class Cancel Button

 

/** 
 * Action for Apply button
 */
private AbstractAction btnApplyAction = new AbstractAction(Utils.getCommonStringResource("Apply.txt")) {

	/**
	 * Processes an action for this AbstractAction; does nothing.
	 * @param e  ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {		
	    
	}	// end of actionPerformed
}; //end of ActionListener Class Apply Button
	
	
	
}  // end of Class AttrDialog
