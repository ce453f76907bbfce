/*
 * Builds a titled panel where the user picks the file type, destination folder and file name for a
 * step's result, seeded from an attribute table (INITIAL, FILETYPES, BASEOPTION, BASEFILEINFO).
 * The type combo and the name field are kept in step by setExtensionOnName, which rewrites the
 * name's extension and writes into the DestinationInfo held in resultDestination. setPathOption
 * configures the folder chooser for paths relative to baseFileInfo. basePathChanged re-runs it
 * when a linked base changes, and clears a relative destination that no longer resolves.
 * isValidated and getResults copy the widget values into resultDestination before checking or
 * returning it, while dependency events from linked items enable, disable or hide the widgets.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.selector.client.SelectorChooserField;
import com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the class for the Output file associated with the step.
 * It lets the user choose the name, file type, and location of the
 * Results file to be created.  The defaults for all values are examined
 * if present and used as the initial values for the component.
 * 
 */
public class OutFilePanel extends LinkedItemPanel implements LinkedItemPanel.LinkedItemListener {
    /**
     * Returned under the "ID" key of getResults.
     */
    protected String id = null;
    /**
     * Passed through to getResults under "MACROVALUE", but only when the attribute was present.
     */
    protected String macroVal = null;
    protected FileInfo resultFileInfo = null;
    /**
     * Starts true and only a REQUIRED attribute of false clears it; when true the location label
     * gets a leading asterisk and isValidated marks empty parts in red.
     */
    protected boolean reqBool = true;
    protected String type = null;

    protected JLabel lblFileType = null;
    protected JComboBox cboFileType = null;
    protected DefaultComboBoxModel cboModel = null;

    /**
     * Each row pairs an extension code at [0] with a display label at [1]; the combo shows the
     * labels and getExtensionFromLabel maps a label back to its code.
     */
    protected String[][] types = null;
    /**
     * Holds column [1] of types in row order, so a combo index equals a row index of types.
     */
    protected String[] typeLabels = null;

    protected JLabel lblFile = null;
    protected JTextField txtFile = null;
    protected JButton btnBrowse = null;

    protected Hashtable defaultVal = null;

    private JLabel lblDestLocation = null;
    private SelectorChooserField scfSaveLocation = null;
    private JLabel lblDestName = null;
    private JTextField txtDestName = null;

    /**
     * Inner panel that carries the titled border and the three rows of widgets; the optional help
     * button sits beside it in the outer panel.
     */
    private JPanel vdop = null;
    private TitledBorder vdopTitleBorder = null;

    /**
     * Compared case-insensitively: "N" keeps the chooser disabled, "R" allows relative paths only,
     * and "B" also restricts choices to the relative root and disables the chooser when no base
     * exists.
     */
    private String baseOption = null;
    /**
     * Root used for relative destination paths; taken from BASEFILEINFO, else the currently open
     * file when no BASE attribute was given, and replaced by basePathChanged.
     */
    private FileInfo baseFileInfo = null;
    /**
     * The INITIAL object itself, not a copy, so setExtensionOnName, isValidated and getResults all
     * change it in place; those methods dereference it unchecked, so INITIAL must be supplied.
     */
    private DestinationInfo resultDestination = null;
    /**
     * Created and attached to the name field only in activateDependencyParent.
     */
    private TFDocumentListener documentListener = null;

    // ------------------------------------------------------------
    // Logging
    private static final String CLASS_NAME = OutFilePanel.class.getName();

    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    // --- Public Methods ---
    public OutFilePanel(Hashtable attributes, PaCManController controller) {
        // Component construction below depends on pacmanController from the superclass, so the
        // super call must come first.
        super(attributes, controller);
        type = (String) attributes.get("TYPE");
        id = (String) attributes.get("ID");

        final String labelStr = (String) attributes.get("LABEL");
        final String descrString = (String) attributes.get("DESCRIPTION");

        macroVal = (String) attributes.get("MACROVALUE");

        Boolean required = (Boolean) attributes.get("REQUIRED");
        // A missing REQUIRED attribute leaves reqBool at its default of true.
        if (required != null) {
            if (required.booleanValue()) {
                reqBool = true;
            } else {
                reqBool = false;
            }
        }

        // Set initial values
        DestinationInfo initial = (DestinationInfo) attributes.get("INITIAL");
        resultDestination = initial;
        types = (String[][]) attributes.get("FILETYPES");
        baseOption = (String) attributes.get("BASEOPTION");
        baseFileInfo = (FileInfo) attributes.get("BASEFILEINFO");
        // Without any base given, fall back to the currently open file
        if (baseFileInfo == null && attributes.get("BASE") == null) {
            baseFileInfo = pacmanController.getCurrentOpenFileInfo();
        }

        // The same constraint object is reused for every component; each field is reset before
        // every setConstraints call because the layout stores its own copy of the constraints at
        // that moment.
        GridBagLayout gridBag = new GridBagLayout();
        this.setLayout(gridBag);
        GridBagConstraints gbc = new GridBagConstraints();
        vdop = new JPanel();
        vdop.setLayout(gridBag);
        vdopTitleBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), labelStr);
        vdop.setBorder(vdopTitleBorder);

        // The bordered sub-panel spans columns 0 and 1 and takes all spare space, leaving column 2
        // of the outer grid for the help button.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(vdop, gbc);
        this.add(vdop);

        lblFileType = new JLabel(RB.getStringResource("OutfileAttrPanel.", "strFileType.txt"));

        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblFileType, gbc);
        vdop.add(lblFileType);

        cboFileType = new JComboBox();
        // Any change of selection rewrites the extension in the name field; events fired while the
        // constructor runs find txtDestName still null and do nothing.
        cboFileType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setExtensionOnName();
            }

        });

        // When FILETYPES is present INITIAL must be too, since its extension is read here.
        if (types != null) {
            typeLabels = new String[types.length];
            // Only the initial extension is upper-cased, so codes in column [0] must be upper case
            // to match; for rows {"TXT","Text"},{"CSV","Comma separated"} and an extension "csv",
            // "CSV" matches row 1 and that entry is selected, while no match leaves index 0.
            String initialType = initial.getDestinationExtension().toUpperCase();
            int initialIndex = 0;
            for (int i = 0; i < types.length; i++) {
                typeLabels[i] = types[i][1];
                if (types[i][0].equals(initialType)) {
                    initialIndex = i;
                }
            }
            cboModel = new DefaultComboBoxModel(typeLabels);
            cboFileType.setModel(cboModel);
            cboFileType.setSelectedIndex(initialIndex);
        }
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(cboFileType, gbc);
        vdop.add(cboFileType);

        String LocationStr = RB.getStringResource("OutfileAttrPanel.", "lblDestinationLocation.txt");
        if (reqBool) {
            // The asterisk marks the location as required.
            LocationStr = new StringBuffer().append("*").append(LocationStr).toString();
        }
        lblDestLocation = new JLabel(LocationStr);

        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblDestLocation, gbc);
        vdop.add(lblDestLocation);

        Hashtable settingArgs = new Hashtable(1);
        settingArgs.put("suppressLocalSystem", "true");

        // The settings table asks the chooser to hide the local system.
        scfSaveLocation = new SelectorChooserField(settingArgs, "", pacmanController.getSelectorController());

        // Restrict the chooser to containers (folders)
        scfSaveLocation.setItemsOrContainersMode(5);

        // Relative-path options are applied before the initial folder is set, so that folder is
        // shown under the configured mode.
        setPathOption();

        if (initial != null) {
            scfSaveLocation.setFileInfo(initial.getDestinationFolder());
        }

        // Once a folder with a non-blank name is selected, leaving the chooser turns the location
        // label back to black after isValidated painted it red.
        scfSaveLocation.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                logger.debug("SCF FOCUS IS LOST");
                if (scfSaveLocation.getSelectedFileInfo() != null && scfSaveLocation.getSelectedFileInfo().getName().trim().length() != 0)
                    lblDestLocation.setForeground(Color.black);
            }

            @Override
            public void focusGained(FocusEvent e) {
                logger.debug("SCF FOCUS IS GAINED");
            }
        });

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(scfSaveLocation, gbc);
        vdop.add(scfSaveLocation);

        // Re-disables the chooser, which setPathOption always enables first.
        if ("N".equalsIgnoreCase(baseOption)) {
            scfSaveLocation.setEnabled(false);
        }

        lblDestName = new JLabel(RB.getStringResource("OutfileAttrPanel.", "lblDestinationName.txt"));
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblDestName, gbc);
        vdop.add(lblDestName);

        txtDestName = new JTextField();
        if (initial != null) {
            // Shows root and extension joined by a dot, e.g. "results" and "txt" give
            // "results.txt".
            txtDestName.setText(new StringBuffer().append(initial.getDestinationRootName()).append(".").append(initial.getDestinationExtension()).toString());
        }
        txtDestName.addKeyListener(new KeyAdapter() {

            /**
             * @see java.awt.event.KeyListener#keyTyped(KeyEvent)
             */
            @Override
            public void keyTyped(KeyEvent e) {
                // Typing any of * " : | \ / is swallowed so these characters never reach the name
                // field from the keyboard.
                char keyC = e.getKeyChar();
                if (keyC == '*' || keyC == '"' || keyC == ':' || keyC == '|' || keyC == '\\' || keyC == '/') {
                    e.consume();
                }
            }
        });

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(txtDestName, gbc);
        vdop.add(txtDestName);

        if (descrString != null) {
            // The help button appears only when a DESCRIPTION attribute exists and opens a dialog
            // with that text under the panel's label as title.
            final ImageIcon questionMark = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/tphelp.gif");//$NON-NLS-1$
            JButton helpButton = new JButton(questionMark);
            final String helpTitle = labelStr;
            helpButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    new HelpDialog(descrString, 40, helpTitle);
                }
            });
            // Pinned to 20x20 pixels with no margin so the icon button stays small in the corner.
            helpButton.setPreferredSize(new Dimension(20, 20));
            helpButton.setMaximumSize(new Dimension(20, 20));
            helpButton.setMinimumSize(new Dimension(20, 20));
            helpButton.setMargin(new Insets(0, 0, 0, 0));

            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.insets = new Insets(1, 1, 1, 1);
            gbc.anchor = GridBagConstraints.NORTHEAST;
            gridBag.setConstraints(helpButton, gbc);
            this.add(helpButton);
        }
        // Height is fixed at 120 pixels while width may grow from 500 to 1000.
        this.setMinimumSize(new Dimension(500, 120));
        this.setPreferredSize(new Dimension(500, 120));
        this.setMaximumSize(new Dimension(1000, 120));
    }

    /**
     * set the extension in the text field if provided based on the selected file type
     */
    private void setExtensionOnName() {
        // Null only while the constructor is still building widgets, when combo events can already
        // arrive.
        if (txtDestName != null) {
            String destName = txtDestName.getText();
            // Without FILETYPES the combo is empty and the extension INITIAL gave is kept.
            String ext = types == null ? resultDestination.getDestinationExtension() : getExtensionFromLabel((String) cboFileType.getSelectedItem());
            // The extension is stored even when the name field is empty, so a later type choice
            // still counts.
            resultDestination.setDestinationExtension(ext);
            // A null extension (label not found) or a blank name leaves the text unchanged.
            if (destName != null && destName.trim().length() > 0 && ext != null) {
                int indx = destName.lastIndexOf('.');
                // Only the last dot is cut, and only past the first character: "report.csv" with
                // "TXT" gives root "report" and text "report.txt", "a.tar.gz" keeps "a.tar", and
                // ".csv" is taken whole as the root.
                if (indx > 0) {
                    destName = destName.substring(0, indx);
                }
                resultDestination.setDestinationRootName(destName);
                // The field shows the extension in lower case while resultDestination keeps the
                // code as stored in types.
                destName = new StringBuffer().append(destName).append(".").append(ext.toLowerCase()).toString();
                txtDestName.setText(destName);
            }
        }
    }

    /**
     * Matches labels case-insensitively and returns the first row's code, or null when no label
     * matches; the label must not be null.
     */
    private String getExtensionFromLabel(String label) {
        for (int i = 0; i < types.length; i++) {
            if (label.equalsIgnoreCase(types[i][1])) {
                return types[i][0];
            }
        }
        return null;
    }

    /**
     * Always starts enabled with relative mode on, then narrows the chooser by base and
     * baseOption, writing the changed table back at the end. For example, with a base and option
     * "B" the table ends with relativeEnabled, relativeRoot set to the base, relativeOnly "Y" and
     * restrictToRelativeRoot "Y".
     */
    private void setPathOption() {
        scfSaveLocation.setEnabled(true);
        Hashtable props = scfSaveLocation.getSetupArgs();
        props.put("relativeEnabled", "relative");
        if (baseFileInfo != null) {
            props.put("relativeRoot", baseFileInfo);
            props.put("relativeOnly", "D");
        } else {
            props.remove("relativeEnabled");
            props.remove("relativeRoot");
            if ("R".equalsIgnoreCase(baseOption) || "B".equalsIgnoreCase(baseOption)) {
                scfSaveLocation.setEnabled(false);
            }
        }
        // These settings overwrite the "D" value set above whenever a base exists.
        if ("R".equalsIgnoreCase(baseOption)) {
            props.put("relativeOnly", "Y");
        } else if ("B".equalsIgnoreCase(baseOption)) {
            props.put("relativeOnly", "Y");
            props.put("restrictToRelativeRoot", "Y");
        }
        scfSaveLocation.setSetupArgs(props);
    }

    /**
     * Ignores the incoming data and forwards the currently selected folder to this panel's own
     * listeners.
     */
    public void itemChanged(LinkedItemEvent e) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append("Responding to itemChanged in ").append(this.getClass().getName()).append(" on ").append(e.getSource()).toString());
        }
        fireItemChanged(scfSaveLocation.getSelectedFileInfo());
    }

    /**
     * When the parent is "Active" and both its value and dependsExpression exist, a value that
     * matches the whole expression applies dependsAction and any other value applies its opposite,
     * either by showing/hiding the panel or by enabling/disabling each widget per
     * hideInvalidParms. Any other state clears the value, marks the dependency invalid and hides
     * or disables everything. For expression "yes|no" and value "yes" with dependsAction true, the
     * widgets are enabled. In every case the name text and new property are passed on.
     */
    public void dependencyChanged(LinkedItemEvent e) {
        DependencyAttributes curDepAttrs = (DependencyAttributes) e.getData();

        dependentMACROVALUE = curDepAttrs.getCurrentValue();

        currentDepState = curDepAttrs.getDependencyState();

        // An active parent with a null value or no expression changes nothing here, yet the state
        // is still forwarded below.
        if (currentDepState.equals("Active")) {
            if (dependentMACROVALUE != null && dependsExpression != null) {
                if (dependentMACROVALUE.matches(dependsExpression)) {
                    if (hideInvalidParms) {
                        this.setVisible(dependsAction);
                    } else {
                        txtDestName.setEnabled(dependsAction);
                        lblFileType.setEnabled(dependsAction);
                        cboFileType.setEnabled(dependsAction);
                        lblDestLocation.setEnabled(dependsAction);
                        if (lblDestName != null)
                            lblDestName.setEnabled(dependsAction);
                        scfSaveLocation.setEnabled(dependsAction);
                        if (label != null) {
                            label.setEnabled(dependsAction);
                        }
                    }
                    updateDependencyProperty(dependsAction);
                } else {
                    if (hideInvalidParms) {
                        this.setVisible(!dependsAction);
                    } else {
                        txtDestName.setEnabled(!dependsAction);
                        lblFileType.setEnabled(!dependsAction);
                        cboFileType.setEnabled(!dependsAction);
                        lblDestLocation.setEnabled(!dependsAction);
                        if (lblDestName != null)
                            lblDestName.setEnabled(!dependsAction);
                        scfSaveLocation.setEnabled(!dependsAction);
                        if (label != null) {
                            label.setEnabled(!dependsAction);
                        }
                    }
                    updateDependencyProperty(!dependsAction);
                }
            }
        } else {
            dependentMACROVALUE = "";
            updateDependencyProperty(false);
            if (hideInvalidParms) {
                this.setVisible(false);
            } else {
                txtDestName.setEnabled(false);
                lblFileType.setEnabled(false);
                cboFileType.setEnabled(false);
                lblDestLocation.setEnabled(false);
                if (lblDestName != null)
                    lblDestName.setEnabled(false);
                scfSaveLocation.setEnabled(false);
                if (label != null) {
                    label.setEnabled(false);
                }
            }
        }

        fireDependencyChanged(new DependencyAttributes(txtDestName.getText(), (String) getDependencyProperty()));
    }

    @Override
    public void activateDependencyParent() {
        fireDependencyChanged(new DependencyAttributes(txtDestName.getText(), (String) getDependencyProperty()));
        documentListener = new TFDocumentListener();
        txtDestName.getDocument().addDocumentListener(documentListener);
    }

    /**
     * Every insertion or removal in the name field marks the dependency valid and forwards the new
     * text to dependents.
     */
    class TFDocumentListener implements DocumentListener {

        /**
         * Left empty because plain text fields report no attribute changes that matter here.
         */
        public void changedUpdate(DocumentEvent e) {

        }

        public void insertUpdate(DocumentEvent e) {
            updateDependencyProperty(true);
            fireDependencyChanged(new DependencyAttributes(txtDestName.getText(), (String) getDependencyProperty()));
        }

        public void removeUpdate(DocumentEvent e) {
            updateDependencyProperty(true);
            fireDependencyChanged(new DependencyAttributes(txtDestName.getText(), (String) getDependencyProperty()));
        }

    }

    /**
     * A null event value clears the base. A destination chosen relative to the old base is
     * resolved against the new one and cleared if it no longer exists or the check throws; other
     * selections are kept. The chooser is then reset and reconfigured, and the final value,
     * possibly null, is fired.
     */
    public void basePathChanged(LinkedItemEvent e) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append("Responding to basePathChanged in ").append(this.getClass().getName()).append(" on ").append(e.getSource()).toString());
        }
        baseFileInfo = (e.getData() != null) ? (FileInfo) e.getData() : null;

        FileInfo currentDestFileInfo = scfSaveLocation.getSelectedFileInfo();
        if (currentDestFileInfo != null) {
            if ("RELATIVE".equals(currentDestFileInfo.getSource())) {
                // Since base path has changed, need to verify the relative path still works
                FileInfo testResolveRelative = currentDestFileInfo.resolveRelativePathToBase(baseFileInfo);
                try {
                    if (!pacmanController.getSelectorController().fileInfoExists(testResolveRelative)) {
                        currentDestFileInfo = null;
                    }
                } catch (Exception ex) {
                    logger.error("Error determining if fileInfoExists", ex);
                    currentDestFileInfo = null;
                }
            }
        }
        scfSaveLocation.setFileInfo(currentDestFileInfo);
        // Reapplied because the presence of a base decides the relative options and whether
        // "R"/"B" leave the chooser enabled.
        setPathOption();
        if ("N".equalsIgnoreCase(baseOption)) {
            scfSaveLocation.setEnabled(false);
        }
        // Now fire item changed with final value
        fireItemChanged(currentDestFileInfo);
    }

    /**
     * Copies the widgets into resultDestination first, then, while the dependency state is valid,
     * checks extension, folder and name in turn, painting each label red when a required part is
     * missing or black otherwise. An invalid dependency state turns all labels black and passes.
     */
    public Boolean isValidated() {
        setExtensionOnName();
        resultDestination.setDestinationFolder(scfSaveLocation.getSelectedFileInfo());
        // After this the stored root name is the whole field text, extension included, e.g.
        // "report.txt".
        resultDestination.setDestinationRootName(txtDestName.getText());
        boolean returnFlag = true;
        if (isDependencyStateValid()) {
            if (reqBool && (resultDestination.getDestinationExtension() == null)) {
                if (lblFileType != null) {
                    lblFileType.setForeground(Color.red);
                    returnFlag = false;
                }
            } else {
                if (lblFileType != null) {
                    lblFileType.setForeground(Color.black);
                }
            }

            if (reqBool && resultDestination.getDestinationFolder() == null) {
                if (lblDestLocation != null) {
                    lblDestLocation.setForeground(Color.red);
                    returnFlag = false;
                }
            } else {
                if (lblDestLocation != null) {
                    lblDestLocation.setForeground(Color.black);
                }
            }

            String tempRootName = resultDestination.getDestinationRootName();
            if (reqBool && (tempRootName == null || tempRootName.equals(""))) {
                if (lblDestName != null) {
                    lblDestName.setForeground(Color.red);
                    returnFlag = false;
                }
            } else {
                if (lblDestName != null) {
                    lblDestName.setForeground(Color.black);
                }
            }
        } else {
            if (lblFileType != null) {
                lblFileType.setForeground(Color.black);
            }
            if (lblDestLocation != null) {
                lblDestLocation.setForeground(Color.black);
            }
            if (lblDestName != null) {
                lblDestName.setForeground(Color.black);
            }
        }
        return new Boolean(returnFlag);
    }

    /**
     * Returns a table with ID, RESULT and optionally MACROVALUE only when the dependency state is
     * valid and extension, folder and root name are all set, otherwise null. RESULT is the shared
     * resultDestination object itself.
     */
    public Hashtable getResults() {
        setExtensionOnName();
        resultDestination.setDestinationFolder(scfSaveLocation.getSelectedFileInfo());
        String destText = txtDestName.getText();
        // With a name and an extension present, the root left by setExtensionOnName is kept, so
        // "report.txt" yields root "report".
        if (destText == null || destText.trim().length() == 0 || resultDestination.getDestinationExtension() == null) {
            resultDestination.setDestinationRootName(destText);
        }
        if (isDependencyStateValid()) {
            if (resultDestination != null && resultDestination.getDestinationExtension() != null && resultDestination.getDestinationFolder() != null && resultDestination.getDestinationRootName() != null) {
                Hashtable returnVals = new Hashtable();
                returnVals.put("ID", id);
                resultDestination.setDestinationFolder(scfSaveLocation.getSelectedFileInfo());
                logger.debug(new StringBuffer().append("extension is ").append(resultDestination.getDestinationExtension()).toString());
                logger.debug(new StringBuffer().append("rootname is ").append(resultDestination.getDestinationRootName()).toString());
                logger.debug(new StringBuffer().append("folder is ").append(resultDestination.getDestinationFolder()).toString());
                returnVals.put("RESULT", resultDestination);
                if (macroVal != null) {
                    returnVals.put("MACROVALUE", macroVal);
                }
                return returnVals;
            }
            return null;
        } else {
            return null;
        }
    }

}
