/*
 * Builds the submit-form panel that lets the user pick a folder through a SelectorFilterChooser,
 * set up from a Hashtable of attributes such as ID, LABEL, REQUIRED, ENABLE, INITIAL, BASEOPTION
 * and BASEFILEINFO. The base folder and base option decide, through setPathOption, whether
 * relative paths are allowed, required or restricted to the base. basePathChanged runs that step
 * again when the base changes and drops a relative selection that no longer resolves. As a
 * dependency parent the panel sends out its folder text on each edit; as a dependent it shows,
 * hides or disables itself by matching the parent's value against dependsExpression. At submit
 * time isValidated and getResults are called, and getResults moves local files to the server
 * before it returns the selection.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorFilterChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfoSet;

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
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * InFolderPanel.java
 *
 * Panel of the PaC:Man submit form for choosing a folder.  It uses
 * the SelectorFilterChooser from the Selector Component to do most of the
 * work for the panel.  This class extends LinkedItemPanel per
 * the requirements for the submit form.
 *
 */
public class InFolderPanel extends LinkedItemPanel implements LinkedItemPanel.LinkedItemListener {
    private final static String CLASS_NAME = InFolderPanel.class.getName();
    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    /**
     * Taken from the ID attribute and sent back unchanged under "ID" in getResults.
     */
    private String id = null;

    private String macroVal = null;
    /**
     * Stays true unless REQUIRED is explicitly false, so a missing REQUIRED still makes the panel
     * required but gives its label no asterisk.
     */
    private boolean reqBool = true;

    private JPanel vdop = null;
    private TitledBorder labelBorder = null;

    protected FileInfoSet initialFileInfoSet = null;
    /**
     * Starts as the INITIAL set and is replaced by the chooser's current selection each time
     * getResults runs.
     */
    protected FileInfoSet resultFileInfoSet = null;
    protected SelectorFilterChooser sfcFilterPanel = null;

    /**
     * Created only in activateDependencyParent; a panel that is not a dependency parent never
     * listens to its text field.
     */
    private TFDocumentListener documentListener = null;
    /**
     * Compared case-insensitively against "N", "R" and "B"; any other value, including null, adds
     * no restriction.
     */
    private String baseOption = null;
    /**
     * Root that relative paths resolve against; a null value turns relative mode off in
     * setPathOption.
     */
    private FileInfo baseFileInfo = null;

	/**
	 * @param ht
	 * @param pacmanController
	 */
    public InFolderPanel(Hashtable ht, PaCManController pacmanController) {
    	super(ht,pacmanController);

        id = (String)ht.get("ID");
        String labelStr = (String)ht.get("LABEL");
        final String descrString = (String)ht.get("DESCRIPTION");
        macroVal = (String)ht.get("MACROVALUE");
        Boolean required = (Boolean)ht.get("REQUIRED");
        if (required != null) {
        	if (required.booleanValue() == true) {
        		// The asterisk becomes part of labelStr, so the border title and the help dialog
        		// title both show it.
        		labelStr = "*" + labelStr;
        	} else {
        		reqBool = false;
        	}
        }
    	// A missing ENABLE attribute means enabled.
    	boolean enabled = ((Boolean)ht.get("ENABLE")) == null ? true : ((Boolean)ht.get("ENABLE")).booleanValue();

        initialFileInfoSet = (FileInfoSet)ht.get("INITIAL");
        resultFileInfoSet = initialFileInfoSet;

    	baseOption = (String)ht.get("BASEOPTION");
    	baseFileInfo = (FileInfo)ht.get("BASEFILEINFO");
    	// Falls back to the controller's open file only when neither key is present; a BASE key
    	// without BASEFILEINFO leaves the base null.
    	if (baseFileInfo == null && ht.get("BASE") == null) {
    		baseFileInfo = pacmanController.getCurrentOpenFileInfo();
    	}

        // One GridBagLayout serves both this panel and vdop; it keeps constraints per component,
        // so setConstraints before each add decides where the component sits in its own container.
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);
        GridBagConstraints gbc = new GridBagConstraints();

        vdop = new JPanel();
        vdop.setLayout(gridbag);
        labelBorder = BorderFactory.createTitledBorder(
        	    BorderFactory.createEtchedBorder(), labelStr);
        vdop.setBorder(labelBorder);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        // vdop covers columns 0 and 1 of row 0 and takes all spare space, which leaves column 2
        // for the help button.
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(vdop, gbc);
        add(vdop);

        SelectorController sel = pacmanController.getSelectorController();
        sfcFilterPanel = new SelectorFilterChooser(null, "Folder:", sel);

        // setPathOption enables the chooser first, so the "N" check and the ENABLE flag must come
        // after it to take effect.
        setPathOption();
        if ("N".equalsIgnoreCase(baseOption)) {
        	// With "N", only the typed-path field is disabled; the rest of the chooser stays
        	// usable.
        	sfcFilterPanel.getSelectorChooserField().setEnabled(false);
        }

        sfcFilterPanel.setEnabled(enabled);

        sfcFilterPanel.setFileInfoSet(initialFileInfoSet);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(sfcFilterPanel, gbc);
        vdop.add(sfcFilterPanel);

        // The help button is built only when a DESCRIPTION is given; clicking it opens a
        // HelpDialog titled with the label, asterisk included.
        if (descrString != null) {
            // Create image icon
            ImageIcon questionMark = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/tphelp.gif");
            JButton helpButton = new JButton(questionMark);
            final String helpTitle = labelStr;
            helpButton.addActionListener(
            		new ActionListener() {
                    	public void actionPerformed(ActionEvent ae) {
                        	new HelpDialog(descrString, 40, helpTitle);
                    	}
                	});
            helpButton.setPreferredSize(new Dimension(20,20));
            helpButton.setMaximumSize(new Dimension(20,20));
            helpButton.setMinimumSize(new Dimension(20,20));
            helpButton.setMargin(new Insets(0,0,0,0));
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.gridheight = GridBagConstraints.REMAINDER;
            gbc.insets = new Insets(1, 1, 1, 1);
            gbc.anchor = GridBagConstraints.NORTHEAST;
            gridbag.setConstraints(helpButton, gbc);
            add(helpButton);
        }

        if (!enabled) sfcFilterPanel.setEnabled(enabled);
        // Height is fixed at 300 while width may range from 500 to 1000.
        setMinimumSize(new Dimension(500,300));
        setPreferredSize(new Dimension(500,300));
        setMaximumSize(new Dimension(1000,300));

    }

    /**
     * Reads the chooser's setup args, edits the relative-path keys and writes them back. With a
     * base and "B" it sets relativeRoot, sets relativeOnly to "D" and then overwrites it with "Y",
     * and adds restrictToRelativeRoot "Y". With no base and "R" it removes the relative keys,
     * disables the chooser and still sets relativeOnly.
     */
    private void setPathOption() {
    	// Each call starts from enabled, so only the no-base "R" or "B" case leaves the chooser
    	// disabled.
    	sfcFilterPanel.setEnabled(true);
    	Hashtable props = sfcFilterPanel.getSetupArgs();
    	props.put("relativeEnabled", "relative");
    	if (baseFileInfo != null) {
	        props.put("relativeRoot", baseFileInfo);
	        props.put("relativeOnly", "D");
    	} else {
    		props.remove("relativeEnabled");
    		props.remove("relativeRoot");
    		if ("R".equalsIgnoreCase(baseOption) || "B".equalsIgnoreCase(baseOption)) {
    			sfcFilterPanel.setEnabled(false);
    		}
    	}
    	if ("R".equalsIgnoreCase(baseOption)) {
        	props.put("relativeOnly", "Y");
    	} else if ("B".equalsIgnoreCase(baseOption)) {
        	props.put("relativeOnly", "Y");
        	props.put("restrictToRelativeRoot", "Y");
    	}
        sfcFilterPanel.setSetupArgs(props);

    }

    /**
     * Handle the event that the user has changed the selected file info.
     */
	public void itemChanged(LinkedItemEvent e) {
		if (logger.isDebugEnabled()) logger.debug("Responding to itemChanged in "+getClass().getName()+" on "+e.getSource());
        // Passes a change from any linked item on as this panel's own change, with null data.
        fireItemChanged(null);
    }

    /**
     * Respond to a DependencyChanged event.
     *
     * If this is a dependent and the parent changes, it must pass this on to
     * its children.
     *
     */

    public void dependencyChanged(LinkedItemEvent e) {

    	// In the "Active" state, a parent value matching the regex dependsExpression applies
    	// dependsAction, and any other value applies its negation. For example, with expression
    	// "Y.*", action true and value "Yes", the chooser is enabled or shown. If the value or the
    	// expression is null, nothing changes. In any other state the panel is cleared and becomes
    	// invalid.
    	DependencyAttributes curDepAttrs = (DependencyAttributes)e.getData();
        dependentMACROVALUE = curDepAttrs.getCurrentValue();
        currentDepState = curDepAttrs.getDependencyState();

        if (currentDepState.equals("Active") ) {
            if ((dependentMACROVALUE != null) && (dependsExpression != null)) {
                if ( dependentMACROVALUE.matches(dependsExpression) ) {
                	if (hideInvalidParms) {
                		setVisible(dependsAction);
                	} else {
                		sfcFilterPanel.setEnabled(dependsAction);
                		// The title turns gray in both the enabled and the disabled case.
                		labelBorder.setTitleColor(Color.gray);
                	}
    				updateDependencyProperty(dependsAction);
                } else {
                	if (hideInvalidParms) {
                		setVisible(!dependsAction);
                	} else {
                		sfcFilterPanel.setEnabled(!dependsAction);
                		labelBorder.setTitleColor(Color.gray);
                	}
    				updateDependencyProperty(!dependsAction);
                }
            }
        } else {
        	dependentMACROVALUE = "";
			updateDependencyProperty(false);
        	if (hideInvalidParms) {
        		setVisible(false);
        	} else {
        		sfcFilterPanel.setEnabled(false);
        		labelBorder.setTitleColor(Color.gray);
        	}
        }
        // Runs whatever the state, so changes pass down the whole dependency chain with this
        // panel's own text and property.
        fireDependencyChanged(
        		new DependencyAttributes(
        				sfcFilterPanel.getScfTextField().getText(), (String)getDependencyProperty()));

    }

    public void activateDependencyParent () {
    	// Tell the rest of the dependency tree the current value, then follow
    	// later edits of the folder text field.
    	fireDependencyChanged(
    			new DependencyAttributes(
    					sfcFilterPanel.getScfTextField().getText(), (String)getDependencyProperty()));
    		documentListener = new TFDocumentListener();
    	sfcFilterPanel.getScfTextField().getDocument().addDocumentListener(documentListener);
    }

	/**
     * Update may occur from the parent toolbar if there is a change in the base folder.  We want
     * to handle this when the base folder is used relatively
     */
    public void basePathChanged(LinkedItemEvent e) {
    	if (logger.isDebugEnabled()) logger.debug("Responding to basePathChanged in "+getClass().getName()+" on "+e.getSource());
    	// Null data clears the base, and the setPathOption call below then drops relative mode.
    	baseFileInfo = e.getData() != null ? (FileInfo)e.getData() : null;

    	// Drop a relative selection that no longer exists under the new base.
    	FileInfo currentDestFileInfo = sfcFilterPanel.getSelectedFileInfo();
        // Only RELATIVE selections are checked, by resolving them against the new base. Both a
        // missing target and a failed lookup clear the selection.
        if (currentDestFileInfo != null && "RELATIVE".equals(currentDestFileInfo.getSource())) {
        	FileInfo testResolveRelative = currentDestFileInfo.resolveRelativePathToBase(baseFileInfo);
        	try {
        		if (!(pacmanController.getSelectorController().fileInfoExists(testResolveRelative))) {
        			currentDestFileInfo = null;
        		}
            } catch (Exception ex) {
            	logger.error("Error determining if fileInfoExists", ex);
            	currentDestFileInfo = null;
        	}
        }
    	// The selection is applied before setPathOption so the chooser refreshes with the new args
    	// and the surviving selection.
    	sfcFilterPanel.setFileInfo(currentDestFileInfo);
    	setPathOption();
    	// Make the SelectorFilterChooser refresh itself.
    	sfcFilterPanel.updateFilterTable();
        // Listeners get the surviving selection, or null when it was dropped.
        fireItemChanged(currentDestFileInfo);
    }

    public Boolean isValidated() {
    	// A panel whose dependency state is invalid always passes, so an inactive parameter never
    	// blocks submission.
    	if ((isDependencyStateValid())) {
    		if ((reqBool && (sfcFilterPanel.getSelectedFileInfo() == null))) {
    			labelBorder.setTitleColor(Color.red);
    			vdop.repaint();
    			return new Boolean(false);
    		}
    	}
    	labelBorder.setTitleColor(Color.black);
    	vdop.repaint();
    	return new Boolean(true);
    }

    public Hashtable getResults() {
    	// Returns null when the dependency state is invalid, when the selection has no source
    	// container, or when getting or moving files fails.
    	if (isDependencyStateValid()) {
    		Hashtable returnVals = new Hashtable();
    		returnVals.put("ID", id);

        	resultFileInfoSet = sfcFilterPanel.getSelectedFileInfoSet();
        	try {
 			   FileInfo container = resultFileInfoSet.getSourceContainer();
        	   if (container == null) return null;
 			   // Local or relative selections must have their local files moved to the server.
	           if ("LOCAL".equals(container.getSource()) || "RELATIVE".equals(container.getSource())) {
				   // Because the selection may have included files, folders, filesets, etc.
				   // find the FileInfos that need to be moved and move them here.
	        	   CodedMessageReturnValue cmrv = pacmanController.getSelectorController().getFileInfosForContainer(resultFileInfoSet, baseFileInfo);
	        	   // Message severity above 2 stops the move; the exception is caught below, so
	        	   // no result is returned without the files moved.
	        	   if (cmrv.getCodedMessages() != null && CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) > 2) {
	        		   CodedMessageHelper.showMessageDialog(
	        				   this, "Error getting folder contents", cmrv.getCodedMessages());
	        		   throw new Exception("Cannot get files to move to server");
	        	   }
	        	   Hashtable filesToMove = new Hashtable();
	        	   FileInfo[] fileInfos = (FileInfo[])cmrv.getReturnValues();
	               // A null array gives a loop bound of zero instead of throwing.
	               for (int ii = 0; ii < (fileInfos != null ? fileInfos.length : 0); ii++ ) {
	            	   FileInfo fi = fileInfos[ii];
	            	   if (fi != null && "LOCAL".equals(fi.getSource())) {
	                	   // Keys are indexes into the returned array, so positions are kept; for
	                	   // example, [server, local, local] gives keys 1 and 2.
	                	   filesToMove.put(new Integer(ii), fi);
	            	   }
	               }

	               // The server is called only when at least one LOCAL file was found.
	               if (filesToMove != null && filesToMove.size() > 0) {
	            	   pacmanController.getSelectorController().putFilesOnServer(filesToMove, baseFileInfo);
	               }
	           }
        	} catch (Exception ex) {
        		logger.error("Error moving files to server.", ex);
        		return null;
        	}
        	// RESULT holds the selected set itself, not the list of moved files.
        	returnVals.put("RESULT", resultFileInfoSet);
    		if (macroVal != null) {
    			returnVals.put("MACROVALUE", macroVal);
    		}
    		return returnVals;
    	} else {
    		return null;
    	}
    }

    /**
     * Each insertion or removal in the folder text field marks the dependency property true and
     * sends the new text to dependents. changedUpdate stays empty because attribute changes leave
     * the text the same.
     */
    class TFDocumentListener implements DocumentListener {

        public void changedUpdate(DocumentEvent e) {
        }

        public void insertUpdate(DocumentEvent e) {
			updateDependencyProperty(true);
        	fireDependencyChanged(
        			new DependencyAttributes(
        					sfcFilterPanel.getScfTextField().getText(), (String)getDependencyProperty()));
        }

        public void removeUpdate(DocumentEvent e) {
			updateDependencyProperty(true);
        	fireDependencyChanged(
        			new DependencyAttributes(
        					sfcFilterPanel.getScfTextField().getText(), (String)getDependencyProperty()));
        }
    }
}
