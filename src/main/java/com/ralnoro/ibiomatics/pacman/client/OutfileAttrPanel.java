/*
 * Swing panel for editing the attributes of an output-file parameter: its file type, path option,
 * base path, an override save folder and name, an auto-launch flag, and which other output
 * parameters it depends on. The constructor lays out the widgets in the inherited extendedPane.
 * setValues fills them from a parameter's attribute table and a defaults table, and getValues
 * writes them back into the table built by the superclass. The fileTypes table is shared between
 * setValues and the file-type renderer, and destFile and destName are reloaded by setValues,
 * overwritten by getValues and read by the base-path listener.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.selector.client.SelectorChooserField;
import com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OutfileAttrPanel extends AttrPanel {
    /**
     * The logger is named after the fully qualified class name, so its output can be filtered per
     * class.
     */
    private static final String CLASS_NAME = OutfileAttrPanel.class.getName();
    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    protected javax.swing.JLabel lblFileType = null;
    protected javax.swing.JComboBox cboFileType = null;
    private javax.swing.JLabel lblPathOption = null;
    private javax.swing.JComboBox cboPathOption = null;
    private javax.swing.JLabel lblBasePath = null;
    private javax.swing.JComboBox cboBasePath = null;
    protected javax.swing.JLabel lblFile = null;
    protected javax.swing.JTextField txtFile = null;
    protected javax.swing.JButton btnBrowse = null;
    protected java.util.Hashtable defaultVal = null;

    private javax.swing.JLabel lblDestLocation = null;
    private com.ralnoro.ibiomatics.selector.client.SelectorChooserField scfSaveLocation = null;
    private javax.swing.JLabel lblDestName = null;
    private javax.swing.JTextField txtDestName = null;

    /**
     * Folder part of the destination target. setValues loads it from "target", getValues replaces
     * it with the chooser's selection, and the base-path listener checks it when it is relative.
     */
    private FileInfo destFile = null;
    private String destName = null;

    /**
     * Maps each file type key to its label, as returned by the selector controller. It stays null
     * until setValues finds a "filetypes" default, and until then the renderer shows blanks.
     */
    private Hashtable fileTypes = null;
    /**
     * Sorted keys that form the file-type combo model, so the combo holds keys and the renderer
     * turns them into labels.
     */
    private String[] fileTypeKeys = null;

    protected javax.swing.JCheckBox chbAutoLaunch = null;
    private javax.swing.JLabel linkedOutFileLabel = null;
    protected javax.swing.JList linkedOutFileList = null;

    /**
     * OutfileAttrPanel constructor
     */
    public OutfileAttrPanel(PaCManController pc) {
        super(pc);
        logger.debug(">> Constructor OutfileAttrPanel");

        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        // One constraints object is reused for every component. GridBagLayout.setConstraints
        // stores a copy, but any field left unset carries over from the previous component.
        gbc.fill = GridBagConstraints.BOTH;

        extendedPane.setLayout(gridBag);

        // The file type label is placed here --
        lblFileType = new JLabel(RB.getStringResource("OutfileAttrPanel.", "strFileType.txt"));

        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;

        gridBag.setConstraints(lblFileType, gbc);
        extendedPane.add(lblFileType);

        // The file type selection combo box is placed here --
        cboFileType = new JComboBox();

        // Items are type keys, and getType maps each to a key/label pair. For example "TXT" mapped
        // to "Text" shows "Text". A null key, or no table yet, shows an empty string, and an
        // unknown key shows the fallback label of the first table entry.
        cboFileType.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // display the file type's label instead of its key
                value = getType((String) value, fileTypes);
                if (value == null) {
                    value = "";
                } else {
                    value = ((String[]) value)[1];
                }

                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });

        // Changing the type re-applies its extension to the name in the destination field.
        cboFileType.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setExtensionOnName();
            }
        });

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
        extendedPane.add(cboFileType);

        // Path Option
        lblPathOption = new JLabel("Path Option:");
        // fill is still HORIZONTAL from the file-type combo, so this label also stretches across
        // its cell.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(lblPathOption, gbc);
        extendedPane.add(lblPathOption);

        // Path Option Combo
        cboPathOption = new JComboBox(new DefaultComboBoxModel(new String[][] {
                { "A", "User can select absolute or relative paths from any system." },
                { "R", "User can select only relative paths." }, { "B", "User can select only relative paths below base path." },
                { "N", "User cannot alter path." } }));
        cboPathOption.setRenderer(new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Object ret = value;

                // The renderer can be given a value that is not a pair, such as null when nothing
                // is selected, so that value is passed through unchanged.
                if (value instanceof String[]) {
                    ret = ((String[]) value)[1];
                }

                return super.getListCellRendererComponent(list, ret, index, isSelected, cellHasFocus);
            }

        });

        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(cboPathOption, gbc);
        extendedPane.add(cboPathOption);

        // Base Path
        lblBasePath = new JLabel("Base Path:");
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(lblBasePath, gbc);
        extendedPane.add(lblBasePath);

        // Base Path Combo
        cboBasePath = new JComboBox();
        // A new base changes what the chooser accepts, so the chooser is reconfigured first. Then
        // a relative default folder is resolved against the new base, and a warning is shown if
        // the result does not exist. Failures during the check are only logged, and the selection
        // stays.
        cboBasePath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setupSelectorChooserField();

                if ((destFile != null) && "RELATIVE".equals(destFile.getSource())) {
                    FileInfo baseFileInfo = pacmanController.getEffectiveBasePath((String) cboBasePath.getSelectedItem());
                    try {
                        if (!pacmanController.getSelectorController().fileInfoExists(destFile.resolveRelativePathToBase(baseFileInfo))) {
                            JOptionPane.showMessageDialog(
                                OutfileAttrPanel.this,
                                "The default path does not exist at the location specified.  Check the base path assignment.",
                                "Default File Selection Not Valid", JOptionPane.WARNING_MESSAGE);
                        }
                    } catch (Exception ex) {
                        logger.error("Error checking file existence.", ex);
                    }
                }
            }
        });
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(cboBasePath, gbc);
        extendedPane.add(cboBasePath);

        // Override panel, which contains components to override the save location.
        JPanel overridePanel = new JPanel();
        GridBagLayout overrideGridBag = new GridBagLayout();
        overridePanel.setLayout(overrideGridBag);
        overridePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                RB.getStringResource("OutfileAttrPanel.", "lblOverrideSaveLocation.txt")));

        // fill BOTH with weighty 1 lets the override panel take the spare vertical space in row 3,
        // which spans both columns.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(overridePanel, gbc);
        extendedPane.add(overridePanel);

        lblDestLocation = new JLabel(RB.getStringResource("OutfileAttrPanel.", "lblDestinationLocation.txt"));
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        overrideGridBag.setConstraints(lblDestLocation, gbc);
        overridePanel.add(lblDestLocation);

        scfSaveLocation = new SelectorChooserField(null, "", pacmanController.getSelectorController());
        scfSaveLocation.setItemsOrContainersMode(5);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        overrideGridBag.setConstraints(scfSaveLocation, gbc);
        overridePanel.add(scfSaveLocation);

        lblDestName = new JLabel(RB.getStringResource("OutfileAttrPanel.", "lblDestinationName.txt"));
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        overrideGridBag.setConstraints(lblDestName, gbc);
        overridePanel.add(lblDestName);

        txtDestName = new JTextField();

        // Consuming the key event keeps the characters * " : | \ / out of the typed name. This
        // applies to keystrokes only, not to text set in code.
        txtDestName.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent e) {
                char keyC = e.getKeyChar();

                if (keyC == '*' || keyC == '"' || keyC == ':' || keyC == '|' || keyC == '\\' || keyC == '/') {
                    e.consume();
                }
            }
        });

        // When the name field loses focus, the selected type's extension is put back on whatever
        // the user typed.
        txtDestName.addFocusListener(new FocusListener() {

            public void focusLost(FocusEvent e) {
                setExtensionOnName();
            }

            public void focusGained(FocusEvent e) {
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
        overrideGridBag.setConstraints(txtDestName, gbc);
        overridePanel.add(txtDestName);

        // Check Box --
        chbAutoLaunch = new JCheckBox(RB.getStringResource("OutfileAttrPanel.", "autoLaunch.txt"));

        // fill is still HORIZONTAL from the name field, so the check box fills both columns of row
        // 4.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(chbAutoLaunch, gbc);
        extendedPane.add(chbAutoLaunch);

        // create the dependency Field
        linkedOutFileLabel = new JLabel(RB.getStringResource("OutfileAttrPanel.", "outputdependentfiles.txt"));

        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(linkedOutFileLabel, gbc);
        extendedPane.add(linkedOutFileLabel);

        // create the dependency list ..
        linkedOutFileList = new JList();
        JScrollPane linkedFileScroller = new JScrollPane(linkedOutFileList);
        linkedFileScroller.setPreferredSize(new Dimension(100, 120));

        // fill is still NONE from the label above. The scroller therefore stays at its 100 by 120
        // preferred size, and the weights only enlarge its cell.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(linkedFileScroller, gbc);
        extendedPane.add(linkedFileScroller);

        setActions();

        logger.debug("<< Constructor OutfileAttrPanel");
    }

    private void setActions() {

    }// setActions

    /**
     * Replaces the extension of the destination name with the selected file type.
     */
    private void setExtensionOnName() {
        // The local name hides the field destName, which stays unchanged. The text after the last
        // dot is dropped only when that dot is not the first character. For example, "report.csv"
        // with type "TXT" becomes "report.txt", ".cfg" becomes ".cfg.txt", and a blank name or no
        // selected type leaves the text as it is.
        String destName = txtDestName.getText();
        String ext = (String) cboFileType.getSelectedItem();

        if (destName != null && destName.trim().length() > 0 && ext != null) {
            // strip extension;
            int indx = destName.lastIndexOf('.');

            if (indx > 0) {
                destName = destName.substring(0, indx);
            }

            destName = destName + "." + ext.toLowerCase();
            txtDestName.setText(destName);
        }
    }

    /**
     * @param key file type key
     * @param ht file types mapped to their labels
     * @return key and label, or the first type in the table if the key is unknown
     */
    private String[] getType(String key, Hashtable ht) {
        // With no table or no key there is nothing to look up, so the renderer shows a blank.
        if (ht == null || key == null) {
            return null;
        }

        if (ht.containsKey(key)) {
            // A known key returns its plain label, for example {"TXT", "Text"}.
            return new String[] { key, (String) ht.get(key) };
        }

        logger.info("Type " + key + " not in list " + ht);

        // otherwise we get the default
        // force the return of the first file type ...
        String keytmp = null;
        String label = null;

        // Only the first key given by the Hashtable enumeration is taken. That order depends on
        // hashing, not on the sorted combo order. Its label gets a suffix, for example "Text
        // (*.txt)" for key "TXT".
        for (Enumeration i = ht.keys(); i.hasMoreElements();) {
            keytmp = (String) i.nextElement();
            label = ((String) ht.get(keytmp)) + " (*." + keytmp.toLowerCase() + ")";
            break;
        }

        // An empty table yields no key, so null is returned and the renderer shows a blank.
        if (keytmp == null) {
            return null;
        }

        return new String[] { keytmp, label };
    }

    private void setBasePathIds() {
        // "<None>" is always entry 0, and getValues treats it as no base. The new model selects
        // its first entry, so after this call "<None>" is selected until setValues picks a base.
        List params = new ArrayList();
        params.add("<None>");
        params.addAll(pacmanController.getParameterIDsOfType("basepath"));
        cboBasePath.setModel(new DefaultComboBoxModel((String[]) params.toArray(new String[0])));
    }

    private void setupSelectorChooserField() {
        // The chooser's setup table is read, changed and passed back. With an effective base,
        // relative selection is enabled and rooted at that base. Without one, only the two
        // relative keys are removed. Local-system suppression is set in both cases.
        Hashtable props = scfSaveLocation.getSetupArgs();
        if (pacmanController.getEffectiveBasePath((String) cboBasePath.getSelectedItem()) != null) {
            props.put("relativeEnabled", "relative");
            props.put("relativeRoot", pacmanController.getEffectiveBasePath((String) cboBasePath.getSelectedItem()));
            props.put("relativeOnly", "D");
        } else {
            props.remove("relativeEnabled");
            props.remove("relativeRoot");
        }
        props.put("suppressLocalSystem", "true");
        scfSaveLocation.setSetupArgs(props);
    }

    /**
     * @param ht parameter attributes
     * @param defaults default attributes
     */
    public void setValues(Hashtable ht, Hashtable defaults) {
        // Base path ids are loaded before the "base" attribute is selected below. A non-editable
        // combo ignores an item that is not in its model, so an unknown id leaves "<None>"
        // selected.
        super.setValues(ht, defaults);

        setBasePathIds();

        Hashtable fileTypeHT = (Hashtable) defaults.get("filetypes");

        if (fileTypeHT != null) {
            // Only the keys of the "filetypes" default are used, and their labels come from the
            // selector controller. Without that default, the previous types and combo model stay
            // in place.
            fileTypes = pacmanController.getSelectorController().getFileListFromTypes((String[]) Collections.list(fileTypeHT.keys()).toArray(new String[0]));
            fileTypeKeys = (String[]) Collections.list(fileTypes.keys()).toArray(new String[0]);
            Arrays.sort(fileTypeKeys);
            cboFileType.setModel(new DefaultComboBoxModel((String[]) fileTypeKeys));
        }

        // check the autolaunch flag
        String autolaunch = (String) ht.get("autolaunch");
        // Only "Y" in any case checks the box. A missing value or any other text leaves it
        // unchecked.
        chbAutoLaunch.setSelected("Y".equalsIgnoreCase(autolaunch));

        // get list of dependency values from parameter list
        String idval = (String) ht.get("id");
        Vector parmDependencies = new Vector();

        // Collects the ids of every other OUTFILE or OUTTABLE parameter, in parameter-list order,
        // without duplicates and without this parameter's own id. Each entry must have a "type".
        for (int i = 0; i < pacmanController.parameterList.size(); i++) {
            Hashtable createDependHT = (Hashtable) pacmanController.parameterList.get(i);
            String type = (String) createDependHT.get("type");

            if (type.equals("OUTFILE") || type.equals("OUTTABLE")) {
                String dependency = (String) createDependHT.get("id");

                if (dependency != null && !parmDependencies.contains(dependency) && !dependency.equals(idval)) {
                    parmDependencies.add(dependency);
                }
            }
        }// for loop

        // A new list model clears the earlier selection, so nothing is selected when
        // "dependencies" is absent.
        linkedOutFileList.setListData(parmDependencies);

        // set the selected dependencies of dependency list
        String[] dependencies = (String[]) ht.get("dependencies");

        // Each stored dependency becomes its index in the new list. A name that is not listed maps
        // to -1, which the selection model ignores. For example, {"OUT2", "GONE"} against the list
        // [OUT1, OUT2] selects only index 1.
        if (dependencies != null) {
            int[] numselected = new int[dependencies.length];

            for (int i = 0; i < dependencies.length; i++) {
                if (parmDependencies.contains(dependencies[i])) {
                    numselected[i] = parmDependencies.indexOf(dependencies[i]);
                } else {
                    numselected[i] = -1;
                }
            }

            linkedOutFileList.setSelectedIndices(numselected);
        }

        linkedOutFileList.setPreferredSize(null);

        // For the dest location fileselect
        destFile = null;
        destName = null;

        String filetype = null;
        DestinationInfo dest = (DestinationInfo) ht.get("target");

        if (dest != null) {
            destFile = dest.getDestinationFolder();
            destName = dest.getDestinationRootName();
            filetype = dest.getDestinationExtension();

            if (filetype != null) {
                // The stored extension is uppercased before it is matched against the combo's
                // keys. Without a target extension, the "filetype" default is used.
                filetype = filetype.toUpperCase();
            }
        }

        scfSaveLocation.setFileInfo(destFile);
        txtDestName.setText((destName != null && destName.trim().length() > 0) ? destName : "");
        // The name is set before the type is selected. Selecting an item programmatically also
        // fires the combo's action listener, which then appends the extension to the loaded name.
        cboFileType.setSelectedItem((filetype != null) ? filetype : (String) defaults.get("filetype"));

        String basepath = (String) ht.get("base");
        if (basepath != null) {
            cboBasePath.setSelectedItem(basepath);
        } else {
            cboBasePath.setSelectedIndex(0);
        }

        // The chooser is configured explicitly here as well, because selecting an item that is
        // already selected may not fire the base-path listener.
        setupSelectorChooserField();

        // The stored "baseoption" code is matched in any case. If it is missing or matches no
        // code, the current selection is left as it was.
        for (int i = 0; i < cboPathOption.getModel().getSize(); i++) {
            if (((String[]) cboPathOption.getModel().getElementAt(i))[0].equalsIgnoreCase((String) ht.get("baseoption"))) {
                cboPathOption.setSelectedIndex(i);

                break;
            }
        }

    }// setValues

    /**
     * @param input attributes to start from
     * @return attributes including those set on this panel
     */
    public Hashtable getValues(Hashtable input) {
        // Each attribute below is either put or removed, so a stale value in the input table does
        // not survive.
        Hashtable ht;

        // We are grabbing base attributes
        ht = super.getValues(input);

        // Now add in specific attributes from this panel sub class.
        String filetype = (String) cboFileType.getSelectedItem();

        if (filetype != null) {
            ht.put("filetype", filetype);
        } else {
            ht.remove("filetype");
        }

        // Now we are going to set the autolaunch flag
        ht.put("autolaunch", chbAutoLaunch.isSelected() ? "Y" : "N");

        // get selected elets from the dependency list
        Object[] selectedDependencyIndices = linkedOutFileList.getSelectedValues();

        // If nothing is selected, "dependencies" is removed, so no earlier value in the table is
        // kept.
        if (selectedDependencyIndices != null && selectedDependencyIndices.length > 0) {
            int numDependencies = selectedDependencyIndices.length;
            String[] selectedParmDependencies = new String[numDependencies];

            for (int i = 0; i < numDependencies; i++) {
                selectedParmDependencies[i] = (String) (selectedDependencyIndices[i]);
            }

            ht.put("dependencies", selectedParmDependencies);
        } else {
            ht.remove("dependencies");
        }

        String basepath = (String) cboBasePath.getSelectedItem();
        // "<None>" means no base path, so the attribute is dropped.
        if (basepath != null && !"<None>".equals(basepath)) {
            ht.put("base", basepath);
        } else {
            ht.remove("base");
        }

        // for the location select fields
        String type = (String) cboFileType.getSelectedItem();

        // Reading the widgets back into the fields keeps them current for the base-path listener.
        destFile = scfSaveLocation.getSelectedFileInfo();
        destName = txtDestName.getText();

        // The target is dropped only when folder, name and type are all null. Otherwise a
        // DestinationInfo is built from whichever parts exist.
        if (destFile == null && destName == null && type == null) {
            ht.remove("target");
        } else {
            ht.put("target", new DestinationInfo(destFile, destName, type));
        }

        // The path-option model starts with its first pair selected, so a pair is always there to
        // take the code from.
        ht.put("baseoption", ((String[]) cboPathOption.getSelectedItem())[0]);

        // The warning does not stop the save, and the table is still returned with option "N".
        if ("N".equalsIgnoreCase((String) ht.get("baseoption")) && destFile == null) {
            JOptionPane.showMessageDialog(this, "The user cannot alter the path and a default is not set.", "Warning", JOptionPane.WARNING_MESSAGE);
        }

        return ht;
    }

    /**
     * @param ht parameter attributes
     * @return label of the default file type, or an empty string if none is set
     */
    public static String renderDefaultAsString(Hashtable ht, PaCManController pacmanController) {
        // The selector controller maps the key to its label, for example "TXT" to "Text". If no
        // table comes back, the key itself is returned, and a missing "filetype" gives an empty
        // string.
        String filetype = (String) ht.get("filetype");

        if (filetype == null) {
            return "";
        }

        Hashtable fileInfo = pacmanController.getSelectorController().getFileListFromTypes(new String[] { filetype });

        if (fileInfo != null) {
            filetype = (String) fileInfo.get(filetype);
        }

        return filetype;
    }// renderDefaultAsString
}
