/*
 * Builds and drives a settings panel for table-input task parameters: one pane holds table checks,
 * must-contain and sort-by variable lists, path options and a default file, and a second pane
 * holds CDV options. setValues lays stored values over defaults, copies the nested "tabledef" and
 * "default" maps and loads the controls from them. getValues writes the controls back into the map
 * returned by the superclass, so setValues must run before getValues because it creates tabledef.
 * Listeners keep the default file consistent with the write-file checkbox and chosen base path,
 * and keep the patient-table checkboxes and default-domain field in step. The inner VarListTable
 * edits rows of a variable name plus a coded type.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.nls.Utils;
import com.ralnoro.ibiomatics.selector.client.OpenViewDialog;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The AttrPanel that displays parameters for Intable task templates, with an
 * additional pane for CDV settings.
 */
public class IntableAttrPanel extends CDVAttrPanel {

  private static final String CLASS_NAME = IntableAttrPanel.class.getName();
  /**
   * Takes the simple class name plus a dot, e.g.
   * "com.ralnoro.ibiomatics.pacman.client.IntableAttrPanel" gives "IntableAttrPanel.", used as the
   * resource key prefix for some labels.
   */
  private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.')+1) + ".";
  private static final Log logger = LogFactory.getLog(CLASS_NAME);

  //Pane 1 components
  private JCheckBox chbEnableExplore = null;
  /**
   * Labels and fields for the minimum observation and column counts; their text is stored unparsed
   * under "minobs" and "mincols" in tabledef.
   */
  private JLabel    lblMinObs        = null;
  private JTextField txtMinObs       = null;
  private JLabel    lblMinCols       = null;
  private JTextField txtMinCols      = null;
  private JCheckBox chbMustExist     = null;
  /**
   * Copy of the nested "tabledef" map made in setValues; getValues edits this copy in place and
   * puts it back under "tabledef", so it is null until setValues has run.
   */
  private Hashtable tabledef         = null;

  /**
   * Editable lists stored in tabledef as String[][] under "mustcontain" and "sortedby".
   */
  private VarListTable vltMustContain = null;
  private VarListTable vltSortBy      = null;

  private JLabel             lblPathOption = null;
  /**
   * Holds String[] pairs of {code, description}; the renderer shows the description and getValues
   * stores only the code under "baseoption".
   */
  private JComboBox          cboPathOption = null;
  private JLabel             lblBasePath  = null;
  /**
   * First entry is always "<None>", added by setBasePathIds, followed by the parameter IDs of type
   * "basepath".
   */
  private JComboBox          cboBasePath  = null;
  private JLabel             lblDefault   = null;
  private JTextField         txtDefault   = null;
  /**
   * Copy of the "default" map, holding the chosen FileInfo under "file"; null means no default
   * file, and getValues then removes "default" from the result.
   */
  private Hashtable          defaultVal   = null;
  private JButton            btnBrowse    = null;
  private JButton            btnDestClear = null;

  /**
   * When checked, the default file must come from a source of "DOMAIN" or "RELATIVE", and the
   * browse dialog hides the local system instead of offering SAS libraries.
   */
  private JCheckBox chbWriteFile     = null;

  //Pane 2 components
  private JCheckBox          chbCDVEnableExplore = null;
  /**
   * CDV pane controls; the patient-table-is-default box fixes the default domain text to
   * "*PATIENT" and disables manual domain entry.
   */
  private JCheckBox          chbIncludePatientTable = null;
  private JCheckBox          chbPatientTableIsDefault = null;
  private JLabel             lblDefaultDomain = null;
  private JTextField         txtDefaultDomain = null;
  private JButton            btnSelectDomain  = null;


  /**
   * Builds both panes; values are not loaded here, so the base-path combo stays empty until
   * setValues fills it.
   */
  public IntableAttrPanel(PaCManController pacman) {
    super(pacman);

    logger.debug(">> Constructor IntableAttrPanel");

    //Set up the GridBag pane
    GridBagLayout gridBag = new GridBagLayout();
    // One GridBagConstraints object is reused for every component; setConstraints keeps its own
    // copy, so every field is reset before each add to avoid leaking settings from the previous
    // component. Columns are 0 for labels, 1 and 2 for fields, 3 for Browse and 4 for Clear.
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill = GridBagConstraints.BOTH; // Automatically resize component

    //This panel and insets apply to extendedTableViewPane
    extendedTableViewPane.setLayout(gridBag);

    chbEnableExplore  = new JCheckBox(RB.getStringResource("IntableAttrPanel.", "strEnableExplore.txt"));
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(chbEnableExplore, gbc);
    extendedTableViewPane.add(chbEnableExplore);

    lblMinObs = new JLabel(RB.getStringResource("IntableAttrPanel.", "strMinObs.txt"));
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblMinObs, gbc);
    extendedTableViewPane.add(lblMinObs);
    txtMinObs = new JTextField();
    // Lets only digits, backspace and '-' through from the keyboard; typing 'x' is consumed, so it
    // never reaches the field.
    txtMinObs.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        char keyC = e.getKeyChar();
        if (!((keyC >= '0' && keyC <= '9') || keyC == KeyEvent.VK_BACK_SPACE || keyC == '-'))
          e.consume();
      }
    });
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(txtMinObs, gbc);
    extendedTableViewPane.add(txtMinObs);

    lblMinCols = new JLabel(RB.getStringResource("IntableAttrPanel.", "strMinCols.txt"));
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblMinCols, gbc);
    extendedTableViewPane.add(lblMinCols);
    txtMinCols = new JTextField();
    txtMinCols.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        char keyC = e.getKeyChar();
        // Same keystroke filter as the minimum-observations field.
        if (!((keyC >= '0' && keyC <= '9') || keyC == KeyEvent.VK_BACK_SPACE || keyC == '-'))
          e.consume();
      }
    });
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(txtMinCols, gbc);
    extendedTableViewPane.add(txtMinCols);

    chbMustExist  = new JCheckBox(RB.getStringResource("IntableAttrPanel.", "strMustExist.txt"));
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(chbMustExist, gbc);
    extendedTableViewPane.add(chbMustExist);

    // Uses MAIN_RESOURCE_TAG, which resolves to the same "IntableAttrPanel." prefix written
    // literally for the other labels.
    chbWriteFile = new JCheckBox(RB.getStringResource(MAIN_RESOURCE_TAG, "writeFile.txt"));
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 2;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(chbWriteFile, gbc);
    extendedTableViewPane.add(chbWriteFile);

    // Runs only on the change to selected: a default whose source is neither "DOMAIN" nor
    // "RELATIVE" is dropped with a warning, while no default, or a DOMAIN or RELATIVE one, is left
    // as is.
    chbWriteFile.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          // defaultVal may be null when no default is set, so it is checked before reading "file".
          FileInfo currDefaultFileInfo = (defaultVal!=null ? (FileInfo) defaultVal.get("file") : null);
          if (currDefaultFileInfo == null) {
          } else if ("DOMAIN".equals(currDefaultFileInfo.getSource()) || "RELATIVE".equals(currDefaultFileInfo.getSource())) {
          } else {
            JOptionPane.showMessageDialog(
                IntableAttrPanel.this,
                "The default file is currently set to a location that cannot be updated.  You must select a new default.",
                "Default File Selection Not Valid", JOptionPane.WARNING_MESSAGE
            );
            // Clears the shown label and the stored file together so the display matches what
            // getValues will save; defaultVal is non-null here because a file was read from it.
            setFileLabel(null);
            defaultVal.remove("file");

          }
        }
      }
    });


    // Empty panel occupying column 3 of row 3, beside the two checkboxes.
    JPanel dummy = new JPanel();
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 3;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(dummy, gbc);
    extendedTableViewPane.add(dummy);

    // Type pairs map a stored code to its shown name, e.g. "N" is shown as "Numeric"; the first
    // pair is the type given to newly added rows.
    vltMustContain = new VarListTable(
        "Must contain variables:",
        new String[][]{{"N","Numeric"},{"C","Character"},{"A","Any"}},
        new String[] {"Variable", "Type"}
    );
    // weighty of 1 on both variable tables gives them the extra vertical space when the pane
    // grows, while other rows keep weighty 0.
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.gridwidth = 5;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(vltMustContain, gbc);
    extendedTableViewPane.add(vltMustContain);

    vltSortBy = new VarListTable(
        "Sort by variables:",
        new String[][]{{"A","Ascending"},{"D","Descending"}},
        new String[] {"Variable", "Sort Order"}
    );
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.gridx = 0;
    gbc.gridy = 5;
    gbc.gridwidth = 5;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(vltSortBy, gbc);
    extendedTableViewPane.add(vltSortBy);

    lblPathOption = new JLabel("Path Option:");
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 6;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblPathOption, gbc);
    extendedTableViewPane.add(lblPathOption);
    cboPathOption = new JComboBox(new DefaultComboBoxModel(
      new String[][]{
        {"A", "User can select absolute or relative paths from any system."},
        {"R", "User can select only relative paths."},
        {"B", "User can select only relative paths below base path."},
        {"N", "User cannot alter path."}
      })
    );
    // Shows the description at index 1 of each String[] pair; any other value is passed through
    // unchanged.
    cboPathOption.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
        Object ret = value;
        if (value instanceof String[]) {
          ret = ((String[])value)[1];
        }
        return  super.getListCellRendererComponent(list, ret, index, isSelected, cellHasFocus);
      }
    });

    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 6;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(cboPathOption, gbc);
    extendedTableViewPane.add(cboPathOption);

    lblBasePath = new JLabel("Base Path:");
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 7;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblBasePath, gbc);
    extendedTableViewPane.add(lblBasePath);
    cboBasePath = new JComboBox();
    // On each base-path selection, a RELATIVE default file is resolved against the newly chosen
    // base and a warning is shown if no file exists there; the selection is kept either way.
    cboBasePath.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        FileInfo currDefaultFileInfo = (defaultVal!=null ? (FileInfo) defaultVal.get("file") : null);
        if (currDefaultFileInfo == null) {
          // Do nothing.  No default file to check.
        } else if ("RELATIVE".equals(currDefaultFileInfo.getSource())) {
          // getEffectiveBasePath receives the raw combo text, which may be "<None>".
          FileInfo baseFileInfo = pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem());
          try {
            if (pacmanController.getSelectorController().fileInfoExists(currDefaultFileInfo.resolveRelativePathToBase(baseFileInfo))) {
              //All is well.  This IS a valid change.
            } else {
              JOptionPane.showMessageDialog(
                  IntableAttrPanel.this,
                  "The default file does not exist at the location specified.  Check the base path assignment.",
                  "Default File Selection Not Valid", JOptionPane.WARNING_MESSAGE
              );
            }
          } catch (Exception ex) {
            // Errors while checking existence are only logged; the user sees no message and the
            // selection stands.
            logger.error("Error checking file existence.", ex);
          }
        } else {
          //All is well.  This is a valid change.
        }
      }
    });
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 7;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(cboBasePath, gbc);
    extendedTableViewPane.add(cboBasePath);

    lblDefault = new JLabel(RB.getStringResource("IntableAttrPanel.", "strDefault.txt"));
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 8;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblDefault, gbc);
    extendedTableViewPane.add(lblDefault);
    txtDefault = new JTextField();
    txtDefault.setEditable(false);
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 8;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(txtDefault, gbc);
    extendedTableViewPane.add(txtDefault);
    btnBrowse = new JButton(Utils.getCommonStringResource("Browse.txt"));
    // Opens the item chooser for a single table, TableView or view and, on success, stores the
    // pick as the new default file and shows its label.
    btnBrowse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SelectorController sc = pacmanController.getSelectorController();
        // A Properties object is used as the Hashtable so the chooser receives both String flags
        // and object values such as FileInfo and the filter map.
        Hashtable props = new Properties();
        props.put("dialogMode", "open");
        props.put("itemsOrContainers", "items");
        // Without write-file, SAS libraries are offered; with it, the local system is suppressed
        // instead.
        if (!chbWriteFile.isSelected()) {
          props.put("includeSASLibs", "true");
        } else {
          props.put("suppressLocalSystem", "true");
        }
        props.put("selectMultiple", "false");
        // When a base path resolves, the chooser is told to work relative to that root.
        FileInfo baseFileInfo = pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem());
        if (baseFileInfo != null) {
          props.put("relativeEnabled", "relative");
          props.put("relativeRoot", baseFileInfo);
          props.put("relativeOnly", "D");
        }

        // The TABLE category label becomes the default filter, mapping to all type keys returned
        // plus "TBVXML"; then each file type's value maps to an array holding just its own key.
        Hashtable fileTypes = sc.getFileListFromTypes(new String[] {"TABLE", "TBVXML", "VIEW"});
        String label = (String)sc.getCategoryList().get("TABLE");
        Hashtable filterHash = new Hashtable();
        java.util.List fileTypeKeys = new java.util.ArrayList(Collections.list(fileTypes.keys()));
        fileTypeKeys.add("TBVXML");
        filterHash.put(label, fileTypeKeys.toArray(new String[0]));
        for (Enumeration i=fileTypes.keys(); i.hasMoreElements();) {
          String key = (String)i.nextElement();
          String value = (String)fileTypes.get(key);
          filterHash.put(value, new String[]{key});
        }
        props.put("defaultFilter", label);
        props.put("filterHash", filterHash);
        props.put("includeAllFilter", "false");

        // Starts the chooser at the current default file when one is set.
        if (defaultVal != null && defaultVal.get("file") != null) {
          props.put("startingFile", defaultVal.get("file"));
        }
        props.put("sourceApplication", CLASS_NAME);
        SelectorItemChooser sp = new SelectorItemChooser(props, sc);
        String fullpath = null;
        try {
          // The chooser result is keyed by Integer positions; only the first entry, key 0, is
          // used, as selectMultiple is false.
          Hashtable inputFiles = sp.showDialog(IntableAttrPanel.this);
          if (inputFiles != null && inputFiles.size() > 0) {
            // Files are placed on the server relative to the effective base before the TableView
            // checks below, so they are placed even when a check then rejects the choice.
            sc.putFilesOnServer(inputFiles, pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem()));
            FileInfo file = (FileInfo) inputFiles.get(new Integer(0));
            // A TableView file must reference exactly one data set; its label shows that data set,
            // yet the TableView file itself is what gets stored.
            if ("TBVXML".equalsIgnoreCase(file.getExtension())) {
              // A TableView must reference exactly one data set.
              FileInfo base = pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem());
              // The TableView is resolved against the base path when one exists so its referenced
              // data files can be read.
              Hashtable ret = sc.getTableViewDataFiles(base != null ? file.resolveRelativePathToBase(base) : file);
              FileInfo[] list = (ret != null ? (FileInfo[])ret.get("files") : null);
              // Zero or more than one referenced data set shows a message and returns early,
              // leaving defaultVal and the label unchanged.
              if (list == null || list.length == 0) {
                JOptionPane.showMessageDialog(IntableAttrPanel.this,
                    "The TableView selected does not reference any data.  You must select another input.",
                    "No Data.", JOptionPane.INFORMATION_MESSAGE);
                return;
              } else if (list.length != 1) {
                JOptionPane.showMessageDialog(IntableAttrPanel.this,
                    "The TableView selected references more than one data set.  Currently, this is not supported.  You must select another input.",
                    "Too Many Data References.", JOptionPane.INFORMATION_MESSAGE);
                return;
              }
              setFileLabel(list[0]);
            } else {
              setFileLabel(file);
            }
            // Replaces defaultVal with a fresh map holding only "file", so any other keys of a
            // previously loaded default are dropped.
            defaultVal = new Hashtable();
            defaultVal.put("file", file);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
          // Any failure while choosing or validating is reported through handleException after the
          // stack trace is printed; defaultVal is left as it was if the failure came before it was
          // replaced.
          PaCManController.handleException(IntableAttrPanel.this,
              new StringBuffer().append("An error occurred when selecting the file '")
                                .append(fullpath).append(".  This may negatively impact this process.").toString(), ex);
        }
      }
    });
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 3;
    gbc.gridy = 8;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(btnBrowse, gbc);
    extendedTableViewPane.add(btnBrowse);
    btnDestClear = new JButton(RB.getStringResource(MAIN_RESOURCE_TAG, "clearButton.txt"));
    // Clears both the stored default and its label, so getValues will remove "default".
    btnDestClear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        defaultVal = null;
        setFileLabel(null);
      }
    });
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 4;
    gbc.gridy = 8;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.EAST;
    gridBag.setConstraints(btnDestClear, gbc);
    extendedTableViewPane.add(btnDestClear);

    // Now layout the pull-down cdv pane.
    extendedCDVPane.setLayout(gridBag);
    // The CDV pane is laid out with the same GridBagLayout instance, which holds constraints for
    // the components of both panes.
    chbCDVEnableExplore  = new JCheckBox(RB.getStringResource("IntableAttrPanel.", "strCDVEnableExplore.txt"));
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(chbCDVEnableExplore, gbc);
    extendedCDVPane.add(chbCDVEnableExplore);

    chbIncludePatientTable  = new JCheckBox(RB.getStringResource("IntableAttrPanel.", "strCDVIncludePatientTable.txt"));
    // Keeps the patient-table-is-default box available only while the patient table is included.
    chbIncludePatientTable.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Unchecking include disables the default box and, if it was checked, unchecks it and
        // restores a blank, enabled domain field and select button.
        if (!chbIncludePatientTable.isSelected()) {
          //Also deselect if ptbl is default.
          chbPatientTableIsDefault.setEnabled(false);
          // The CAN_ENABLE client property is set alongside every enabled change here, recording
          // whether the control may be enabled.
          chbPatientTableIsDefault.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "false");
          if (chbPatientTableIsDefault.isSelected()) {
            chbPatientTableIsDefault.setSelected(false);
            //Also free up the default domain field.
            txtDefaultDomain.setText(null);
            txtDefaultDomain.setEnabled(true);
            txtDefaultDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
            btnSelectDomain.setEnabled(true);
            btnSelectDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
          }
        } else {
          // Checking include re-enables the default box, the domain field and its button.
          chbPatientTableIsDefault.setEnabled(true);
          chbPatientTableIsDefault.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
          txtDefaultDomain.setEnabled(true);
          txtDefaultDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
          btnSelectDomain.setEnabled(true);
          btnSelectDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
        }
      }
    });
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(chbIncludePatientTable, gbc);
    extendedCDVPane.add(chbIncludePatientTable);
    chbPatientTableIsDefault  = new JCheckBox(RB.getStringResource("IntableAttrPanel.", "strCDVPatientTableIsDefault.txt"));
    // Starts with CAN_ENABLE set to "true" and is then kept in step by the listeners and
    // setValues.
    chbPatientTableIsDefault.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
    // Checked fixes the domain to "*PATIENT" and disables editing; unchecked clears the text and
    // re-enables the field and button.
    chbPatientTableIsDefault.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!chbPatientTableIsDefault.isSelected()) {
          //Free up the default domain field.
          txtDefaultDomain.setText(null);
          txtDefaultDomain.setEnabled(true);
          txtDefaultDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
          btnSelectDomain.setEnabled(true);
          btnSelectDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
        } else {
          // getValues saves this text under "cdvdefault", and setValues recognises "*PATIENT"
          // case-insensitively to restore this checked state.
          txtDefaultDomain.setText("*PATIENT");
          txtDefaultDomain.setEnabled(false);
          txtDefaultDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "false");
          btnSelectDomain.setEnabled(false);
          btnSelectDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "false");
        }
      }
    });
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 2;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(chbPatientTableIsDefault, gbc);
    extendedCDVPane.add(chbPatientTableIsDefault);

    lblDefaultDomain = new JLabel(RB.getStringResource("IntableAttrPanel.", "strCDVDefaultDomain.txt"));
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblDefaultDomain, gbc);
    extendedCDVPane.add(lblDefaultDomain);
    txtDefaultDomain = new JTextField();
    // Both the domain field and its button start with CAN_ENABLE "true".
    txtDefaultDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(txtDefaultDomain, gbc);
    extendedCDVPane.add(txtDefaultDomain);

    btnSelectDomain = new JButton(RB.getStringResource(MAIN_RESOURCE_TAG, "selectDomainButton.txt"));
    btnSelectDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
    btnSelectDomain.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A null result means the dialog returned no choice, so the current domain text is kept.
        OpenViewDialog openViewDialog = new OpenViewDialog(IntableAttrPanel.this, pacmanController.getSelectorController(), true, false, false);
        OpenViewDialog.ViewAndDataSpec results = openViewDialog.showDialog();
        if (results != null) {
          txtDefaultDomain.setText(results.getDefaultDomain());
        }
      }
    });
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 3;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(btnSelectDomain, gbc);
    extendedCDVPane.add(btnSelectDomain);

    logger.debug("<< Constructor IntableAttrPanel");
  }

  /**
   * Rebuilds the base-path choices from the controller on each call, so newly defined basepath
   * parameters appear; index 0 stays "<None>".
   */
  private void setBasePathIds() {
    java.util.List params = new java.util.ArrayList();
    params.add("<None>");
    params.addAll(pacmanController.getParameterIDsOfType("basepath"));
    // The List is converted to String[] so the model holds the IDs as plain strings.
    cboBasePath.setModel(new DefaultComboBoxModel((String[])params.toArray(new String[0])));
  }

  /**
   * A null file clears the field, tooltip included; otherwise the display text comes from
   * parseFileHashForDisplay with the fixed format used by renderDefaultAsString.
   */
  private void setFileLabel(FileInfo file) {
    String dispFile = null;
    if (file != null) {
      dispFile = com.ralnoro.ibiomatics.selector.client.SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S");
    }
    txtDefault.setText(dispFile);
    // Moves the caret to the start so the beginning of a long path is visible in the narrow
    // read-only field.
    txtDefault.setCaretPosition(0);
    txtDefault.setToolTipText(dispFile);
  }

  /**
   * Loads every control from the input values laid over the defaults; defaults must be non-null
   * because it is copied directly, while a null input counts as empty.
   */
  public void setValues(Hashtable input, Hashtable defaults) {
    super.setValues(input, defaults);
    setBasePathIds();

    if (input == null) input = new Hashtable();
    // Input entries override defaults of the same key, e.g. default "writefile"="N" with input
    // "writefile"="Y" gives "Y".
    final Hashtable ht = new Hashtable(defaults);
    ht.putAll(input);

    // The nested map is copied so edits made by getValues do not reach the caller's map until
    // returned.
    if (ht.get("tabledef") != null) {
      tabledef = new Hashtable((Hashtable)ht.get("tabledef"));
    } else {
      tabledef = new Hashtable();
    }

    //Set data in the first pane
    chbEnableExplore.setSelected("Y".equalsIgnoreCase((String)ht.get("enableexplore")));
    // Null or blank counts are shown as an empty field.
    String tmp = (String)tabledef.get("minobs");
    txtMinObs.setText(tmp == null || tmp.trim().length() == 0 ? "" : tmp);
    tmp = (String) tabledef.get("mincols");
    txtMinCols.setText(tmp == null || tmp.trim().length() == 0 ? "" : tmp);
    chbMustExist.setSelected("Y".equalsIgnoreCase((String)tabledef.get("mustexist")));
    chbWriteFile.setSelected("Y".equalsIgnoreCase((String)ht.get("writefile")));
    String[][] mustcontain = (String[][])tabledef.get("mustcontain");
    // A missing list loads as an empty table.
    vltMustContain.setDataArray(mustcontain != null ? mustcontain : new String[0][]);
    String[][] sortby = (String[][])tabledef.get("sortedby");
    vltSortBy.setDataArray(sortby != null ? sortby : new String[0][]);
    //Now tables and paths
    FileInfo file = null;
    // Copies the stored default map; a missing "default" sets defaultVal to null.
    if (ht.get("default") != null) {
      // defaultVal is set before the base-path selection below, since selecting an item can fire
      // the base-path listener, which reads defaultVal.
      defaultVal = new Hashtable((Hashtable)ht.get("default"));
      file = (FileInfo) defaultVal.get("file");
    } else {
      defaultVal = null;
    }
    setFileLabel(file);
    // Without a stored "base", index 0, "<None>", is selected.
    String basepath = (String)ht.get("base");
    if (basepath != null) {
      cboBasePath.setSelectedItem(basepath);
    } else {
      cboBasePath.setSelectedIndex(0);
    }
    // Selects the path option whose code matches "baseoption" ignoring case; with no match, or no
    // stored value, the previous selection is kept.
    for (int i=0; i<cboPathOption.getModel().getSize(); i++) {
      if (((String[])cboPathOption.getModel().getElementAt(i))[0].equalsIgnoreCase((String)ht.get("baseoption"))) {
        cboPathOption.setSelectedIndex(i);
        break;
      }
    }

    //And now cdv
    chbCDVEnableExplore.setSelected("Y".equalsIgnoreCase((String)ht.get("cdvenableexplore")));
    // The enabled state of the patient-table-is-default box is not changed here.
    chbIncludePatientTable.setSelected("Y".equalsIgnoreCase((String)ht.get("cdvincludepatienttable")));
    String defaultDomain = (String)ht.get("cdvdefault");
    // A stored "*PATIENT" checks the default box and locks the domain field and button; any other
    // value, null included, unlocks them.
    if ("*PATIENT".equalsIgnoreCase(defaultDomain)) {
      chbPatientTableIsDefault.setSelected(true);
      txtDefaultDomain.setEnabled(false);
      txtDefaultDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "false");
      btnSelectDomain.setEnabled(false);
      btnSelectDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "false");
    } else {
      chbPatientTableIsDefault.setSelected(false);
      txtDefaultDomain.setEnabled(true);
      txtDefaultDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
      btnSelectDomain.setEnabled(true);
      btnSelectDomain.putClientProperty("com.ralnoro.ibiomatics.pacman.CAN_ENABLE", "true");
    }
    // A null domain leaves the field empty.
    txtDefaultDomain.setText(defaultDomain);

  }

  /**
   * Returns the superclass map with this panel's keys added or removed; flags are written as "Y"
   * or "N".
   */
  public Hashtable getValues(Hashtable input) {
    Hashtable ht = super.getValues(input);

    //Do first pane
    ht.put("enableexplore", chbEnableExplore.isSelected() ? "Y" : "N");
    // An empty table yields null, which removes the key instead of storing an empty array.
    String[][] mustcontain = vltMustContain.getDataArray();
    if (mustcontain != null) {
      tabledef.put("mustcontain", mustcontain);
    } else {
      tabledef.remove("mustcontain");
    }
    String[][] sortby = vltSortBy.getDataArray();
    if (sortby != null) {
      tabledef.put("sortedby", sortby);
    } else {
      tabledef.remove("sortedby");
    }
    // Counts are stored as raw field text, possibly empty or containing '-'.
    tabledef.put("minobs", txtMinObs.getText());
    tabledef.put("mincols", txtMinCols.getText());
    tabledef.put("mustexist", chbMustExist.isSelected() ? "Y" : "N");
    ht.put("writefile", chbWriteFile.isSelected() ? "Y" : "N");

    // The same tabledef object is stored each call, so later calls keep changing the map already
    // returned.
    ht.put("tabledef", tabledef);

    // defaultVal itself is stored, not a copy.
    if (defaultVal!=null) {
      ht.put("default", defaultVal);
    } else {
      ht.remove("default");
    }

    //Do cdv pane
    ht.put("cdvenableexplore", chbCDVEnableExplore.isSelected() ? "Y" : "N");
    ht.put("cdvincludepatienttable", chbIncludePatientTable.isSelected() ? "Y" : "N");
    String defaultDomain = txtDefaultDomain.getText();
    // A blank or whitespace-only domain removes "cdvdefault".
    if (defaultDomain!=null && defaultDomain.trim().length()>0) {
      ht.put("cdvdefault", defaultDomain);
    } else {
      ht.remove("cdvdefault");
    }

    // "<None>" or no selection removes "base".
    String basepath = (String)cboBasePath.getSelectedItem();
    if (basepath != null && !"<None>".equals(basepath)) {
      ht.put("base", basepath);
    } else {
      ht.remove("base");
    }
    // Stores the code part, e.g. "R" for the relative-paths-only option.
    ht.put("baseoption", ((String[])cboPathOption.getSelectedItem())[0]);
    // Option "N" with no default only triggers a warning; the map is still returned.
    if ("N".equalsIgnoreCase((String)ht.get("baseoption")) && ht.get("default") == null) {
      JOptionPane.showMessageDialog(
          this, "The user cannot alter the path and a default is not set.", "Warning", JOptionPane.WARNING_MESSAGE
      );
    }
    return ht;
  }

  /**
   * Gives the default file's display text in the same format as setFileLabel, or an empty string
   * when no default or no file is stored.
   */
  public static String renderDefaultAsString(Hashtable ht, PaCManController pacmanController) {
    Hashtable defaultVal = (Hashtable) ht.get("default");
    FileInfo file = (defaultVal!=null ? (FileInfo) defaultVal.get("file") : null);
    String fullpath = "";
    if (file != null) {
      fullpath = com.ralnoro.ibiomatics.selector.client.SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S");
    }

    return fullpath;
  }

  /**
   * Titled table of variable rows with Add and Remove buttons; column 0 is free text and column 1
   * is a type code chosen from a combo box that shows its name.
   */
  private class VarListTable extends JPanel {

    private JTable table = null;
    private JPanel panButtons = new JPanel();
    private JComboBox cboTypes = null;
    private JButton btnAdd = new JButton(Utils.getCommonStringResource("Add.txt"));
    private JButton btnRemove = new JButton(Utils.getCommonStringResource("Remove.txt"));
    /**
     * Last array passed to setDataArray; getDataArray reads the table model, not this field.
     */
    private String[][] values = new String[0][];

    private String[] colNames = new String[0];
    private String[] typeKeys = new String[0];
    /**
     * types holds {code, name} pairs and typeKeys only the codes, in the same order.
     */
    private String[][] types = new String[0][];

    /**
     * label titles the border, typs gives the {code, name} pairs and names gives the column
     * headers; typs must be non-empty because new rows and unknown codes use its first pair.
     */
    public VarListTable(String label, String[][] typs, String[] names) {
      setLayout(new java.awt.BorderLayout());
      setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), label, TitledBorder.LEFT, TitledBorder.TOP));
      colNames = names;
      types = typs;
      typeKeys = new String[types.length];
      for (int i=0; i<typeKeys.length; i++) {
        typeKeys[i] = types[i][0];
      }
      cboTypes = new JComboBox(typeKeys);
      // The combo holds codes but shows their names through getType.
      cboTypes.setRenderer(new DefaultListCellRenderer() {
        public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
          return super.getListCellRendererComponent(list,getType((String)value)[1],index,isSelected,cellHasFocus);
        }
      });

      table = new JTable();
      table.setPreferredScrollableViewportSize(new Dimension(400, 75));
      // Ends any cell edit when the table loses focus so typed values reach the model before
      // getDataArray reads it.
      table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
      // Builds the initial empty model and installs the column editors.
      setDataArray(values);

      JScrollPane jsp = new JScrollPane(table);
      add(jsp, BorderLayout.CENTER);

      // New rows get the name "New" and the first type code, e.g. "A" in the sort-by list, shown
      // as "Ascending".
      btnAdd.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          ((DefaultTableModel) table.getModel()).addRow(new Object[]{"New", types[0][0]});
        }
      });
      panButtons.add(btnAdd);

      btnRemove.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Removes from the highest index down so earlier removals do not shift rows still to be
          // removed; selected rows 1 and 3 remove 3, then 1.
          int[] selRows = table.getSelectedRows();
          for (int i=selRows.length-1; i>=0; i--) {
            ((DefaultTableModel) table.getModel()).removeRow(selRows[i]);
          }
        }
      });
      panButtons.add(btnRemove);

      add(panButtons, BorderLayout.SOUTH);
    }

    /**
     * Replaces the whole model, which also builds new columns, so editors and the renderer must be
     * reinstalled after every call.
     */
    public void setDataArray(String[][] data) {
      logger.debug(new StringBuffer().append("setDataArray ").append(data).toString());
      values = data;
      //Set data in the table
      table.setModel(new DefaultTableModel(values, colNames));

      //Set cell editor
      TableColumn c = table.getColumnModel().getColumn(0);
      // Single-click text editor for the variable name in column 0.
      DefaultCellEditor dce = new DefaultCellEditor(new JTextField());
      dce.setClickCountToStart(1);
      c.setCellEditor(dce);

      // Column 1 edits with the shared code combo on a double click.
      c = table.getColumnModel().getColumn(1);
      c.setCellEditor(new DefaultCellEditor(cboTypes));
      ((DefaultCellEditor) c.getCellEditor()).setClickCountToStart(2);

      //Set cell renderer
      DefaultTableCellRenderer myRend = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
          return super.getTableCellRendererComponent(table,getType((String)value)[1],isSelected,hasFocus,row,column);
        }
      };
      // Renders each code as its name, and the width of 50 below applies to this type column.
      c.setCellRenderer(myRend);

      //Set column widths
      c.setPreferredWidth(50);

    }

    /**
     * Returns each row as a String[] of its cell values, or null when the table has no rows.
     */
    public String[][] getDataArray() {
      java.util.List rows = new java.util.ArrayList();
      Vector data = ((DefaultTableModel) table.getModel()).getDataVector();
      // A null return tells getValues to remove the key from tabledef.
      if (data != null && data.size()>0) {
        for (Enumeration e = data.elements(); e.hasMoreElements();) {
          Vector row = (Vector) e.nextElement();
          rows.add(row.toArray(new String[0]));
        }
        return (String[][]) rows.toArray(new String[0][]);
      }
      return null;
    }

    /**
     * Matches codes ignoring case, so "d" finds the Descending pair.
     */
    private String[] getType(String key) {
      for (int i=0; i<types.length; i++) {
        if (types[i][0].equalsIgnoreCase(key)) {
          return types[i];
        }
      }
      // Unknown or null codes fall back to the first pair, so they show as the first type's name.
      return types[0];
    }

  }
}
