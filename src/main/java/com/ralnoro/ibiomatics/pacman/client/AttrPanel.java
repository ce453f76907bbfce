package com.ralnoro.ibiomatics.pacman.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AttrPanel
    extends JPanel {
  private static final String CLASS_NAME = AttrPanel.class.getName();
  private static final Log logger = LogFactory.getLog(CLASS_NAME);

  protected javax.swing.JPanel mainPane = null;
  protected javax.swing.JPanel extendedPane = null;
  private javax.swing.JLabel lblType = null;
  private javax.swing.JLabel lblTypeVal = null;
  private javax.swing.JLabel lblResolution = null;
  private javax.swing.JLabel lblResolutionVal = null;
  protected javax.swing.JLabel lblLabel = null;
  protected javax.swing.JTextField txtLabel = null;
  protected javax.swing.JCheckBox chbEnabled = null;
  protected javax.swing.JCheckBox chbRequired = null;

  private javax.swing.JLabel lblObfuscate = null;
  private javax.swing.JCheckBox chbObfuscate = null;
  private javax.swing.JCheckBox chbObfuscateUI = null;
  private javax.swing.JComboBox cboObfuscate = null;

  private javax.swing.JLabel lblDependsItemId = null;
  private javax.swing.JComboBox cboDependsItemId = null;
  private javax.swing.JLabel lblDependsExpression = null;
  private javax.swing.JTextField txtDependsExpression = null;
  private javax.swing.JCheckBox chbDependsAction = null;

  private javax.swing.JLabel lblLinkedItemID = null;
  private javax.swing.JComboBox cboLinkedItemID = null;

  private javax.swing.JLabel tabLabel = null;
  private javax.swing.JComboBox tabName = null;
  private javax.swing.JLabel descriptionLabel = null;
  private javax.swing.JTextArea descriptionText = null;

  /**
   * Id of the parameter last passed to setValues; null if that table had no "id".
   */
  protected String currIDName = "";
  /**
   * Despite its name, this holds the parameter ids that setLinkIds got from the controller for the
   * link types, not the types themselves.
   */
  protected java.util.List validLinkTypes = new ArrayList();
  /**
   * Set when a setValues call saw a "link" table in its defaults; getValues then writes an empty
   * string for an empty link choice instead of dropping the key.
   */
  private boolean hasLinks = false;

  protected PaCManController pacmanController = null;

  public AttrPanel(PaCManController pc) {
    pacmanController = pc;

    logger.debug(">> Constructor AttrPanel");

    // One GridBagLayout instance serves both this panel and mainPane. gbc is reused for every
    // component, and setConstraints stores a copy, so each block below must set every field it
    // relies on.
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    // fill is set only here and never changed, so every component stretches to fill its cell.
    gbc.fill = GridBagConstraints.BOTH;

    setLayout(gridBag);

    // Instantiate panel to hold all fields from Parameter UI design
    mainPane = new JPanel();
    mainPane.setLayout(gridBag);
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(mainPane, gbc);
    add(mainPane);

    // Instantiate panel to hold table paramter and any other dynamic fields
    extendedPane = new JPanel();
    gbc.weightx = 1.0;
    // Only extendedPane has vertical weight in the outer grid, so it takes all spare height and
    // mainPane keeps its preferred height at the top.
    gbc.weighty = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(extendedPane, gbc);
    add(extendedPane);

    // Type and resolution controls are created but not shown on the main panel

    lblType = new JLabel(RB.getStringResource("AttrPanel.", "strType.txt"));
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblType, gbc);

    // lblTypeVal and lblResolutionVal are never added to a panel, yet setValues writes into them
    // and getValues reads them back, so type and resolution pass through unchanged.
    lblTypeVal = new JLabel();
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 4;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblTypeVal, gbc);

    lblResolution = new JLabel(RB.getStringResource("AttrPanel.", "strResolution.txt"));
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblResolution, gbc);

    lblResolutionVal = new JLabel();
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 4;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblResolutionVal, gbc);

    lblLabel = new JLabel(RB.getStringResource("AttrPanel.", "strLabel.txt"));
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblLabel, gbc);
    mainPane.add(lblLabel);

    txtLabel = new JTextField();
    // A JTextField's preferred width follows its text, so a small fixed width keeps a long label
    // from widening the column; weightx of 1.0 lets the field stretch instead.
    txtLabel.setPreferredSize(new Dimension(40, txtLabel.getPreferredSize().height));
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridwidth = 4;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(txtLabel, gbc);
    mainPane.add(txtLabel);

    chbEnabled = new JCheckBox("Enabled");
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(chbEnabled, gbc);
    mainPane.add(chbEnabled);

    chbRequired = new JCheckBox(RB.getStringResource("AttrPanel.", "strRequired.txt"));
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 2;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(chbRequired, gbc);
    mainPane.add(chbRequired);

    tabLabel = new JLabel(RB.getStringResource("AttrPanel.", "tabLabel.txt"));
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(tabLabel, gbc);
    mainPane.add(tabLabel);

    // Collects each distinct non-null tabname in first-seen order. For example, tabnames "A",
    // null, "B", "A" give ["A", "B"]. The list is built once here, so tabs that appear later are
    // not added as items. Each parameterList element must be a Hashtable whose "tabname" is a
    // String or absent.
    Vector tabnameList = new Vector();
    for (int i = 0; i < pacmanController.parameterList.size(); i++) {
      String tabname = (String) ( (Hashtable) pacmanController.parameterList.get(i)).get("tabname");
      if (!tabnameList.contains(tabname) && tabname != null) {
        tabnameList.add(tabname);
      }
    }
    // With a non-empty vector the model selects its first tab; with an empty one nothing is
    // selected until setValues picks a tab.
    tabName = new JComboBox(tabnameList);
    tabName.setPreferredSize(new Dimension(40, tabName.getPreferredSize().height));
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.gridx = 1;
    gbc.gridy = 4;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(tabName, gbc);
    mainPane.add(tabName);

    descriptionLabel = new JLabel(RB.getStringResource("AttrPanel.", "descriptionLabel.txt"));
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.gridy = 5;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(descriptionLabel, gbc);
    mainPane.add(descriptionLabel);

    descriptionText = new JTextArea();
    JScrollPane descriptionScroller = new JScrollPane(descriptionText);
    descriptionScroller.setPreferredSize(new Dimension(80, 40));
    gbc.weightx = 1.0;
    // Within mainPane only the description row has vertical weight, so any extra height in
    // mainPane goes to the text area.
    gbc.weighty = 1.0;
    gbc.gridx = 1;
    gbc.gridy = 5;
    gbc.gridwidth = 3;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(descriptionScroller, gbc);
    mainPane.add(descriptionScroller);

    lblObfuscate = new JLabel(RB.getStringResource("AttrPanel.", "strObfuscate.txt"));
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.gridy = 6;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblObfuscate, gbc);
    mainPane.add(lblObfuscate);

    // Each option is {stored code, display text}
    String obfOpts[][] = {
        {
        "N", RB.getStringResource("AttrPanel.", "strObfuscateNone.txt")}
    ,
        {
        "L", RB.getStringResource("AttrPanel.", "strObfuscateInLog.txt")}
    ,
        {
        "B", RB.getStringResource("AttrPanel.", "strObfuscateInUIandLog.txt")}
    };

    // Each item is a whole String[] pair. The selected item is therefore an array: getValues reads
    // its code at index 0, and setValues matches codes against index 0.
    cboObfuscate = new JComboBox(obfOpts);
    cboObfuscate.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        // Passes only the display text at index 1 to the default renderer, so the list shows text
        // instead of an array's toString.
        super.getListCellRendererComponent(list, ( (String[]) value)[1], index, isSelected,
            cellHasFocus);
        return this;
      }
    });
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 1;
    gbc.gridy = 6;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(cboObfuscate, gbc);
    mainPane.add(cboObfuscate);

    lblDependsItemId = new JLabel(RB.getStringResource("AttrPanel.", "strDepends.txt"));
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.gridy = 7;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblDependsItemId, gbc);
    mainPane.add(lblDependsItemId);

    cboDependsItemId = new JComboBox();
    // Enables the expression field and action checkbox only while a real parameter is selected;
    // null or "<None>" disables them. The listener uses lblDependsExpression, txtDependsExpression
    // and chbDependsAction, which are assigned further down, so no item may be selected in this
    // combo before they exist.
    cboDependsItemId.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String sel = (String) cboDependsItemId.getSelectedItem();
        if ( (sel == null || "<None>".equals(sel))) {
          lblDependsExpression.setEnabled(false);
          txtDependsExpression.setEnabled(false);
          chbDependsAction.setEnabled(false);
        }
        else {
          lblDependsExpression.setEnabled(true);
          txtDependsExpression.setEnabled(true);
          chbDependsAction.setEnabled(true);
        }
      }
    });
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 1;
    gbc.gridy = 7;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(cboDependsItemId, gbc);
    mainPane.add(cboDependsItemId);

    lblDependsExpression = new JLabel(RB.getStringResource("AttrPanel.", "strDependsValue.txt"));
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 2;
    gbc.gridy = 7;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblDependsExpression, gbc);
    mainPane.add(lblDependsExpression);

    txtDependsExpression = new JTextField();
    // Takes its height from txtLabel so both text fields in the grid have the same height.
    txtDependsExpression.setPreferredSize(new Dimension(40, txtLabel.getPreferredSize().height));
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.gridx = 3;
    gbc.gridy = 7;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(txtDependsExpression, gbc);
    mainPane.add(txtDependsExpression);

    chbDependsAction = new JCheckBox(RB.getStringResource("AttrPanel.", "strDependsAction.txt"));
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 4;
    gbc.gridy = 7;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(chbDependsAction, gbc);
    mainPane.add(chbDependsAction);

    lblLinkedItemID = new JLabel(RB.getStringResource("AttrPanel.", "strLinkedTo.txt"));
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.gridy = 8;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(lblLinkedItemID, gbc);
    mainPane.add(lblLinkedItemID);
    // The linked-to row starts hidden; setLinkIds shows it only when the defaults carry a link
    // table.
    lblLinkedItemID.setVisible(false);

    cboLinkedItemID = new JComboBox();
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.gridx = 1;
    gbc.gridy = 8;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(cboLinkedItemID, gbc);
    mainPane.add(cboLinkedItemID);
    cboLinkedItemID.setVisible(false);

    logger.debug("<< Constructor AttrPanel");
  }

  /**
   * Shows the linked-to row only when the defaults list at least one acceptable link type, and
   * fills it with the controller's parameter ids of those types. A null or empty table hides the
   * row and empties its model but leaves validLinkTypes as it was.
   */
  private void setLinkIds(Hashtable types) {
    if (types == null || types.size() == 0) {
      lblLinkedItemID.setVisible(false);
      cboLinkedItemID.setVisible(false);
      cboLinkedItemID.setModel(new DefaultComboBoxModel());
    }
    else {
      lblLinkedItemID.setVisible(true);
      cboLinkedItemID.setVisible(true);
      // The returned ids are copied through toArray(new String[0]), so every element must be a
      // String. The model then selects the first id if there is one.
      validLinkTypes = pacmanController.getParameterIDsOfTypes(types);
      cboLinkedItemID.setModel(new DefaultComboBoxModel( (String[]) validLinkTypes.toArray(new
          String[0])));
    }
  }

  /**
   * Refills the dependency combo with "<None>" followed by the controller's ids for a fixed set of
   * parameter types, leaving out the given id so a parameter cannot depend on itself.
   */
  private void setDependsIds(String id) {
    List params = new ArrayList();
    // "<None>" is always the first entry. setValues resets to index 0 and getValues treats this
    // text as no dependency.
    params.add("<None>");

    // Only the keys name the wanted types here; every value is an empty string.
    Hashtable typesToGet = new Hashtable();
    typesToGet.put("BOOLEAN", "");
    typesToGet.put("BASEPATH", "");
    typesToGet.put("FOLDER", "");
    typesToGet.put("GROUPVAR", "");
    typesToGet.put("GROUPVARPOS", "");
    typesToGet.put("INCATALOG", "");
    typesToGet.put("INFILE", "");
    typesToGet.put("INTABLE", "");
    typesToGet.put("NUMERIC", "");
    typesToGet.put("OUTTABLE", "");
    typesToGet.put("OUTCATALOG", "");
    typesToGet.put("OUTFILE", "");
    typesToGet.put("PARMFILE", "");
    typesToGet.put("PGMFILE", "");
    typesToGet.put("LOGFILE", "");
    typesToGet.put("LSTFILE", "");
    typesToGet.put("SELECTIONLIST", "");
    typesToGet.put("TEXT", "");
    typesToGet.put("VARLIST", "");
    typesToGet.put("VARIABLE", "");
    typesToGet.put("VALUELIST", "");
    params.addAll(pacmanController.getParameterIDsOfTypes(typesToGet));
    // List.remove(Object) drops only the first equal entry. For example, id "P3" turns ["<None>",
    // "P1", "P3"] into ["<None>", "P1"]. A null id removes nothing.
    if (id != null) {
      params.remove(id);
    }
    // A model built from an array selects its first element, so a fresh model starts on "<None>".
    cboDependsItemId.setModel(new DefaultComboBoxModel( (String[]) params.toArray(new String[0])));
  }

  /**
   * Loads one parameter into the form. Each attribute comes from ht and falls back to defaults
   * when ht lacks the key. Either table may be null and is then treated as empty.
   */
  public void setValues(Hashtable ht, Hashtable defaults) {
    logger.debug("setValues HT = " + ht + "\ndefaults = " + defaults);

    boolean enableFlag = true;

    if (defaults != null) {
      Hashtable links = (Hashtable) defaults.get("link");
      // A link table in the defaults both rebuilds the link choices and marks hasLinks for later
      // getValues calls.
      if (links != null) {
        setLinkIds(links);
        hasLinks = true;
      }

      // Controls stay editable only when "protect" equals "N" ignoring case. For example, "n"
      // unlocks them, while "Y" or a missing key locks them; a null defaults table leaves them
      // editable.
      enableFlag = "N".equalsIgnoreCase( (String) defaults.get("protect"));
    }

    if (ht == null) {
      ht = new Hashtable();
    }
    if (defaults == null) {
      defaults = new Hashtable();
    }
    // Covers both a null defaults table and one without "link": the link row is hidden and its
    // model emptied.
    if (defaults.get("link") == null) {
      setLinkIds(null);
    }

    // The dependency choices must be rebuilt before dependsId is selected further down, because
    // selection only works for items already in the model.
    setDependsIds( (String) ht.get("id"));

    currIDName = (String) ht.get("id");

    String resolution = (String) ht.get("resolution");
    String type = (String) ht.get("type");
    String label = (String) ht.get("label");
    String enable = (String) ht.get("enable");
    String required = (String) ht.get("required");
    String obfuscate = (String) ht.get("obfuscate");
    String dependsId = (String) ht.get("dependsid");
    String dependsExpression = (String) ht.get("dependsexpression");
    String dependsAction = (String) ht.get("dependsaction");
    String link = (String) ht.get("link");
    String tabname = (String) ht.get("tabname");
    String description = (String) ht.get("description");

    // Each value prefers ht over defaults. For example, if ht has no "label" and defaults has
    // "label"="Name", txtLabel shows "Name". Dependency, link and tab keys are read only from ht.
    if (resolution == null) {
      resolution = (String) defaults.get("resolution");
    }
    if (type == null) {
      type = (String) defaults.get("type");
    }
    if (label == null) {
      label = (String) defaults.get("label");
    }
    if (enable == null) {
      enable = (String) defaults.get("enable");
    }
    if (required == null) {
      required = (String) defaults.get("required");
    }
    if (obfuscate == null) {
      obfuscate = (String) defaults.get("obfuscate");
    }
    // A parameter without a tabname is shown on "Parameters". The name is selected through the
    // model, so it is kept even when no parameter uses it yet.
    if (tabname == null) {
      tabname = "Parameters";
    }
    if (description == null) {
      description = "";
    }

    lblResolutionVal.setText(resolution);
    lblTypeVal.setText(type);
    txtLabel.setText(label);
    tabName.getModel().setSelectedItem(tabname);
    descriptionText.setText(description);

    if (!enableFlag) {
      chbEnabled.setSelected(false);
      chbRequired.setSelected(false);
      cboObfuscate.setSelectedIndex(0);

      chbEnabled.setEnabled(false);
      chbRequired.setEnabled(false);
      lblObfuscate.setEnabled(false);
      cboObfuscate.setEnabled(false);

      lblDependsItemId.setEnabled(false);
      cboDependsItemId.setEnabled(false);
      lblDependsExpression.setEnabled(false);
      txtDependsExpression.setEnabled(false);
      chbDependsAction.setEnabled(false);
    }
    else {
      chbEnabled.setEnabled(true);
      chbRequired.setEnabled(true);
      lblObfuscate.setEnabled(true);
      cboObfuscate.setEnabled(true);

      lblDependsItemId.setEnabled(true);
      cboDependsItemId.setEnabled(true);
      lblDependsExpression.setEnabled(true);
      txtDependsExpression.setEnabled(true);
      chbDependsAction.setEnabled(true);

      // Only "Y" in any case checks these boxes; null or any other text leaves them unchecked.
      chbEnabled.setSelected("Y".equalsIgnoreCase(enable));
      chbRequired.setSelected("Y".equalsIgnoreCase(required));

      if (obfuscate != null) {
        for (int i = 0; i < cboObfuscate.getItemCount(); i++) {
          if (obfuscate.equalsIgnoreCase( ( (String[]) cboObfuscate.getItemAt(i))[0])) {
            cboObfuscate.setSelectedIndex(i);
          }
        }

      }

      if (dependsId != null) {
        // Selecting an item runs the combo's listener, so the enabled state of the expression
        // field and action box follows the selection. The checkbox is checked only for "DISABLE"
        // in any case.
        cboDependsItemId.setSelectedItem(dependsId);
        txtDependsExpression.setText(dependsExpression);
        chbDependsAction.setSelected("DISABLE".equalsIgnoreCase(dependsAction));
      }
      else {
        // Selecting "<None>" runs the listener, which disables the expression field and action box
        // right after the lines above enabled them.
        cboDependsItemId.setSelectedIndex(0);
        txtDependsExpression.setText("");
        chbDependsAction.setSelected(false);
      }

    }

    // The linked id is applied only if one is stored. When the current defaults have no link
    // table, setLinkIds has left the combo empty.
    if (link != null) {
      // On a non-editable combo, an id that is not in the current model leaves the selection as it
      // was.
      cboLinkedItemID.setSelectedItem(link);
    }
  }

  /**
   * Builds the result from a copy of input, so the caller's table is not changed by the puts and
   * removes below. input must not be null, and each value put must be non-null, because Hashtable
   * rejects null keys and values.
   */
  public Hashtable getValues(Hashtable input) {
    logger.info(">> getValues");

    Hashtable ht = new Hashtable(input);

    ht.put("resolution", lblResolutionVal.getText());
    ht.put("type", lblTypeVal.getText());
    ht.put("label", txtLabel.getText());
    ht.put("enable", chbEnabled.isSelected() ? "Y" : "N");
    ht.put("required", chbRequired.isSelected() ? "Y" : "N");
    // setValues always selects a tab, so the value here is non-null once setValues has run.
    ht.put("tabname", (String) tabName.getSelectedItem());
    ht.put("description", descriptionText.getText());

    // The combo always holds its three pairs and one is selected, so obf is a non-null pair and
    // obf[0] is its stored code.
    String obf[] = (String[]) cboObfuscate.getSelectedItem();

    ht.put("obfuscate", obf[0]);

    // With no dependency all three depends keys are removed, so stale values from input do not
    // survive. Otherwise the checkbox becomes "DISABLE" or "ENABLE".
    String depends = (String) cboDependsItemId.getSelectedItem();
    if ( (depends == null || "<None>".equals(depends))) {
      ht.remove("dependsid");
      ht.remove("dependsexpression");
      ht.remove("dependsaction");
    }
    else {
      ht.put("dependsid", depends);
      ht.put("dependsexpression", txtDependsExpression.getText());
      ht.put("dependsaction", chbDependsAction.isSelected() ? "DISABLE" : "ENABLE");
    }

    // A selected id is stored as is. With no selection, "link" becomes "" if any earlier setValues
    // saw a link table, otherwise the key is removed.
    String link = (String) cboLinkedItemID.getSelectedItem();
    if (link != null) {
      ht.put("link", link);
    }
    else {
      if (hasLinks) {
        ht.put("link", "");
      }
      else {
        ht.remove("link");
      }
    }

    return ht;
  }

  /**
   * Returns the "default" entry's toString, or an empty string when the key is absent.
   */
  public static String renderDefaultAsString(Hashtable ht, PaCManController pacmanController) {
    Object defaultVal = ht.get("default");
    return defaultVal == null ? "" : defaultVal.toString();
  }

}
