/*
 * Presents an output-folder picker built on a SelectorChooserField and configured from the
 * Hashtable given to the constructor. The constructor reads the ID, label, required flag, enable
 * flag, initial value and base-path settings, then setPathOption turns the base folder and base
 * option into relative-path setup arguments for the chooser. basePathChanged re-applies those
 * arguments when the base folder changes and keeps a relative selection only if it still resolves
 * to an existing item. Dependency changes from other panels, and typing in the field once
 * activateDependencyParent has run, are passed on through fireDependencyChanged. isValidated and
 * getResults report the selection.
 */
package com.ralnoro.ibiomatics.pacman.client;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts both as a linked item and as a listener for other linked items, so it can react to item,
 * base-path and dependency events and re-fire them.
 */
public class OutFolderPanel extends LinkedItemPanel implements LinkedItemPanel.LinkedItemListener {

    private static final String CLASS_NAME = OutFolderPanel.class.getName();
    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    private String id = null;
    private String macroVal = null;
    /**
     * Defaults to true, so a missing REQUIRED entry still makes isValidated demand a selection;
     * only an explicit false clears it, and only an explicit true adds the asterisk to the label.
     */
    private boolean reqBool = true;
    private boolean enabledBool = true;

    /**
     * resultFileInfo starts as the initial value and is replaced by the chooser's current
     * selection each time getResults runs.
     */
    protected FileInfo initialFileInfo = null;
    protected FileInfo resultFileInfo = null;

    protected SelectorChooserField scfFolder = null;

    private TFDocumentListener documentListener = null;

    /**
     * Compared case-insensitively against "N", "R" and "B"; any other value, including null, adds
     * no restriction.
     */
    private String baseOption = null;
    private FileInfo baseFileInfo = null;

    /**
     * Constructor takes a table of information
     */
    @SuppressWarnings("unchecked")
	public OutFolderPanel(Hashtable ht, PaCManController sc) {
        super(ht, sc);
        logger.debug(">> OutFolderPanel: "+ht);

        id = (String) ht.get("ID");
        String labelStr = (String) ht.get("LABEL");
        final String descrString = (String) ht.get("DESCRIPTION");
        macroVal = (String) ht.get("MACROVALUE");
        Boolean required = (Boolean) ht.get("REQUIRED");

        if(required != null) {
        	if(required.booleanValue()) {
        		labelStr = "*" + labelStr;
        	}
        	else {
        		reqBool = false;
        	}
        }

        // A missing ENABLE entry means enabled.
        boolean enabled = ((Boolean) ht.get("ENABLE")) == null ? true : ((Boolean) ht.get("ENABLE")).booleanValue();
        enabledBool = enabled;

        initialFileInfo = (FileInfo)ht.get("INITIAL");
        resultFileInfo = initialFileInfo;

        baseOption = (String) ht.get("BASEOPTION");
        baseFileInfo = (FileInfo) ht.get("BASEFILEINFO");
        // With no BASEFILEINFO entry, the controller's currently open file info serves as the
        // relative root.
        if(baseFileInfo == null) {
            baseFileInfo = pacmanController.getCurrentOpenFileInfo();
        }

        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);
        GridBagConstraints gbc = new GridBagConstraints();

        SelectorController sel = pacmanController.getSelectorController();
        scfFolder = new SelectorChooserField(null, labelStr + ":", sel);
        // containers-only, single selection
        scfFolder.setItemsOrContainersMode(5);
        scfFolder.setSelectionMode(1);
        // Must run after baseOption and baseFileInfo are read, since it uses both; it also
        // re-enables the field, so the disabling steps below have to come after it.
        this.setPathOption();

        if (initialFileInfo != null) {
            scfFolder.setFileInfo(initialFileInfo);
        }

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(scfFolder, gbc);
        this.add(scfFolder);

        // "N" disables the chooser, and so does ENABLE=false; either one is enough.
        if("N".equalsIgnoreCase(baseOption)) {
            scfFolder.setEnabled(false);
        }

        if (enabled == false) {
            scfFolder.setEnabled(enabled);
        }

        // The help button is added only when a description is supplied.
        if (descrString != null) {

            ImageIcon questionMark = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/tphelp.gif");
            JButton helpButton = new JButton(questionMark);
            final String helpTitle = labelStr;
            helpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    new HelpDialog(descrString, 40, helpTitle);
                }
            });

            helpButton.setPreferredSize(new Dimension(20,20));
            helpButton.setMaximumSize(new Dimension(20,20));
            helpButton.setMinimumSize(new Dimension(20,20));
            helpButton.setMargin(new Insets(0,0,0,0));

            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.gridx = 2;
            gbc.gridy = 0;
            // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so the button is
            // the last cell in its row and column.
            gbc.gridwidth = 0;
            gbc.gridheight = 0;
            gbc.insets = new Insets(1, 1, 1, 1);
            gbc.anchor = GridBagConstraints.NORTHEAST;

            gridbag.setConstraints(helpButton, gbc);
            this.add(helpButton);

        }

        // The panel is held at a fixed 500 by 120 pixels.
        this.setMinimumSize(new Dimension(500, 120));
        this.setPreferredSize(new Dimension(500, 120));
        this.setMaximumSize(new Dimension(500, 120));
    }


    /**
     * Rebuilds the chooser's relative-path arguments from baseFileInfo and baseOption. For
     * example, with a base and "B", relativeRoot is the base, relativeOnly goes from "D" to "Y",
     * and restrictToRelativeRoot is "Y". With no base and "R", the relative keys are removed, the
     * field is disabled and relativeOnly is still set to "Y".
     */
    private void setPathOption() {

        scfFolder.setEnabled(true);

        @SuppressWarnings("unchecked")
		Hashtable props = scfFolder.getSetupArgs();

        props.put("relativeEnabled","relative");

        if(baseFileInfo != null) {
            props.put("relativeRoot",baseFileInfo);
            props.put("relativeOnly","D");
        } else {
            props.remove("relativeEnabled");
            props.remove("relativeRoot");
            if ("R".equalsIgnoreCase(baseOption) ||
                    "B".equalsIgnoreCase(baseOption)) {
                scfFolder.setEnabled(false);
            }
        }


        if("R".equalsIgnoreCase(baseOption)) {
            props.put("relativeOnly","Y");
        }
        else if("B".equalsIgnoreCase(baseOption)) {
            props.put("relativeOnly","Y");
            props.put("restrictToRelativeRoot","Y");
        }

        props.put("suppressLocalSystem","true");

        scfFolder.setSetupArgs(props);
    }

    /**
     * Forwards the event to this panel's own listeners with null data rather than this panel's
     * selection.
     */
    public void itemChanged(LinkedItemEvent e) {
        if (logger.isDebugEnabled()) {
            logger.debug("Responding to itemChanged in "+this.getClass().getName()+" on "+e.getSource());
        }

        fireItemChanged(null);
    }

    /**
     * The field is enabled or shown when the dependency is Active and the parent's value matches
     * dependsExpression as a whole-string regex; the inverse holds when it does not match. If
     * either value is null, nothing is toggled. The current state is re-fired at the end in every
     * case, so the panels further along the chain are updated.
     */
    public void dependencyChanged(LinkedItemEvent e) {
        DependencyAttributes curDepAttrs = (DependencyAttributes) e.getData();

        dependentMACROVALUE = curDepAttrs.getCurrentValue();
        currentDepState = curDepAttrs.getDependencyState();

        if (currentDepState.equals("Active")) {
            if (dependentMACROVALUE != null && dependsExpression != null) {
                if (dependentMACROVALUE.matches(dependsExpression)) {
                    if (hideInvalidParms) {
                        this.setVisible(dependsAction);
                    }
                    else {
                        this.scfFolder.getTextField().setEnabled(dependsAction);
                        if (label != null)
                            label.setEnabled(dependsAction);
                    }

                    // Update the dependency property
                    this.updateDependencyProperty(dependsAction);
                }
                else {
                    if (hideInvalidParms) {
                        this.setVisible(!dependsAction);
                    }
                    else {
                        this.scfFolder.getTextField().setEnabled(!dependsAction);
                        if (label != null)
                            label.setEnabled(!dependsAction);
                    }

                    // Update the dependency property
                    this.updateDependencyProperty(!dependsAction);
                }
            }
        }
        else {
            // Dependency is not active: clear the value, set the dependency
            // property to false and disable or hide the parameter.
            dependentMACROVALUE = "";
            // An inactive parent always disables or hides this parameter, whatever dependsAction
            // says.
            this.updateDependencyProperty(false);
            if (hideInvalidParms) {
                this.setVisible(false);
            }
            else {
                this.scfFolder.getTextField().setEnabled(false);
                if (label != null)
                    label.setEnabled(false);
            }
        }
        // Passes on the field's text and dependency property so that this panel can itself act as
        // a dependency parent.
        this.fireDependencyChanged(new DependencyAttributes(this.scfFolder.getTextField().getText(), (String) this.getDependencyProperty()));
    }

    @SuppressWarnings("unchecked")
	public void activateDependencyParent() {
        // Publishes the current state once, then attaches a document listener so each later edit
        // of the text field re-publishes it.
        this.fireDependencyChanged(new DependencyAttributes(this.scfFolder.getTextField().getText(), 
        		                   (String)this.getDependencyProperty()));
        this.documentListener = new TFDocumentListener();
        this.scfFolder.getTextField().getDocument().addDocumentListener(this.documentListener);
    }

    public void basePathChanged(LinkedItemEvent e) {
        if (logger.isDebugEnabled()) {
            logger.debug("Responding to basePathChanged in "+this.getClass().getName()+" on "+e.getSource());
        }

        // A null event payload clears the base, and setPathOption below then strips the relative
        // options.
        baseFileInfo = (e.getData() != null) ? (FileInfo)e.getData() : null;

        FileInfo currentDestFileInfo = scfFolder.getSelectedFileInfo();

        // Only relative selections are checked. If resolving one against the new base gives
        // nothing that exists, or the check throws, the selection is cleared instead of pointing
        // at the wrong folder.
        if(currentDestFileInfo != null && "RELATIVE".equals(currentDestFileInfo.getSource())) {

            FileInfo testResolveRelative = currentDestFileInfo.resolveRelativePathToBase(baseFileInfo);

            try {
                if(!pacmanController.getSelectorController().fileInfoExists(testResolveRelative)) {
                    currentDestFileInfo = null;
                }
            }
            catch(Exception ex) {
                logger.error("Error determining if fileInfoExists", ex);
                currentDestFileInfo = null;
            }
        }

        scfFolder.setFileInfo(currentDestFileInfo);
        // setPathOption re-enables the field, so the "N" and ENABLE=false disabling is applied
        // again afterwards.
        this.setPathOption();
        if("N".equalsIgnoreCase(baseOption) || !enabledBool) {
            scfFolder.setEnabled(false);
        }

        // Listeners receive the kept selection, or null if it was cleared.
        fireItemChanged(currentDestFileInfo);
    }

    @SuppressWarnings("unchecked")
	public Boolean isValidated() {
        // A panel whose dependency state is not valid always passes, and its label turns black.
        if (isDependencyStateValid()) {
        	// Fails only when a selection is required and none exists, turning the label red.
        	if(reqBool && scfFolder.getSelectedFileInfo() == null) {
        		scfFolder.setLabelColor(Color.red);
        		return new Boolean(false);
        	}
        }
        scfFolder.setLabelColor(Color.black);
        return new Boolean(true);
    }

    @SuppressWarnings("unchecked")
	public Hashtable getResults()
    {
        // Only return results if dependency state is valid
        if (isDependencyStateValid()) {
            Hashtable returnVals = new Hashtable();
            returnVals.put("ID",id);
            resultFileInfo = scfFolder.getSelectedFileInfo();
            if(resultFileInfo == null) {
            	return null;
            }
            returnVals.put("RESULT",resultFileInfo);
            if (macroVal != null) {
                returnVals.put("MACROVALUE",macroVal);
            }
            return returnVals;
        }
        else {
            return null;
        }
    }

    /**
     * Insertions and removals mark the dependency property true and re-fire the field's current
     * text. Attribute-only changes are ignored because they do not change the text.
     */
    class TFDocumentListener implements DocumentListener {
        public void changedUpdate(DocumentEvent e) {
        }

        @SuppressWarnings("unchecked")
		public void insertUpdate(DocumentEvent e) {
            updateDependencyProperty(true);
            fireDependencyChanged(new DependencyAttributes(scfFolder.getTextField().getText(), (String)getDependencyProperty()));
        }

        @SuppressWarnings("unchecked")
		public void removeUpdate(DocumentEvent e) {
            updateDependencyProperty(true);
            fireDependencyChanged(new DependencyAttributes(scfFolder.getTextField().getText(), (String)getDependencyProperty()));
        }

    }

}
