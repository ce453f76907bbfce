/*
 * Edits a variable's attributes on top of the inherited AttrPanel fields: a type chosen from a
 * combo box and a one-column list of default values. The constructor lays the label, combo and
 * list table into the inherited extendedPane, then tries to replace the built-in N/C/A type table
 * with the controller's "VARTYPE" list. setValues loads the type and defaults from a Hashtable and
 * takes a missing type from the defaults table. getValues writes them back under "vartype" and
 * "default", and the static renderDefaultAsString gives a short text form of the defaults.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VariableAttrPanel extends com.ralnoro.ibiomatics.pacman.client.AttrPanel {
  private static final String CLASS_NAME = VariableAttrPanel.class.getName();
  private static final Log logger = LogFactory.getLog(CLASS_NAME);

  protected JLabel lblVarType = null;
  protected JComboBox cboVarType = null;
  protected VarListTable vltDefaults = null;
    
  /**
   * Built-in key and display-name tables, kept only when loading the "VARTYPE" list in the
   * constructor fails; each row of varTypes pairs a key with the name the combo box shows.
   */
  private String varTypeKeys[] = {"N","C","A"};
  private String varTypes[][] = {
    {varTypeKeys[0],"Numeric"},
    {varTypeKeys[1],"Character"},
    {varTypeKeys[2],"All"}
  };

  public VariableAttrPanel(PaCManController pc) {
    super(pc);

  logger.debug(">> Constructor VariableAttrPanel");

    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = gbc.BOTH;

    extendedPane.setLayout(gridBag);

    lblVarType = new JLabel(RB.getStringResource("VariableAttrPanel.","strVarType.txt"));
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1,1,1,1);
    gbc.anchor = gbc.WEST;
    gridBag.setConstraints(lblVarType,gbc);
    extendedPane.add(lblVarType);

    // The combo box holds only keys, so getValues stores a key; the renderer swaps in the display
    // name at paint time, reading the varTypes field each time so it picks up the list loaded
    // below.
    cboVarType = new JComboBox(varTypeKeys);
    cboVarType.setRenderer(
      new DefaultListCellRenderer() {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
          return super.getListCellRendererComponent(list,getType((String)value,varTypes)[1],index,isSelected,cellHasFocus);
        }
      }
    );
    
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1,1,1,1);
    gbc.anchor = gbc.WEST;
    gridBag.setConstraints(cboVarType,gbc);
    extendedPane.add(cboVarType);

    vltDefaults = new VarListTable("Defaults:",new String[]{"Variable"});
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1,1,1,1);
    gbc.anchor = gbc.WEST;
    gridBag.setConstraints(vltDefaults,gbc);
    extendedPane.add(vltDefaults);

    // On success both tables are replaced and the combo gets a new model; on any exception the
    // built-in tables and model stay and the stack trace is printed.
    try {
      varTypes = pacmanController.getPredefinedList("VARTYPE");
      varTypeKeys = new String[varTypes.length];
      for (int i=0; i<varTypes.length; i++) {
        varTypeKeys[i] = varTypes[i][0];
      }
      cboVarType.setModel(new DefaultComboBoxModel(varTypeKeys));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  logger.debug("<< Constructor VariableAttrPanel");
  }

  /**
   * Matches the key against each row's first column ignoring case; an unknown key falls back to
   * the first row, e.g. "x" with the built-in table renders as "Numeric".
   */
  private String[] getType(String key, String[][] types) {
    for (int i=0; i<types.length; i++) {
      if (types[i][0].equalsIgnoreCase(key)) {
        return types[i];
      }
    }
    return types[0];
  }

  public void setValues(java.util.Hashtable ht, java.util.Hashtable defaults) {
    super.setValues(ht,defaults);
    if(ht == null) {
      ht = new java.util.Hashtable();
    }
    // A type missing from ht is taken from defaults; a value that is not one of the combo's keys
    // leaves the current selection unchanged, as the combo is not editable.
    String vartype = (String)ht.get("vartype");
    if (vartype == null) {
      vartype = (String)defaults.get("vartype");
    }
    cboVarType.setSelectedItem(vartype);

    String[] list =  (String[])ht.get("default");
    // A null or empty "default" clears the table, so rows from a previous setValues call do not
    // remain.
    if (list != null && list.length > 0) {
      // Each default value becomes a one-cell row, e.g. {"a","b"} becomes {{"a"},{"b"}}.
      List vals = new ArrayList();
      for (int i=0; i<list.length; i++) {
        vals.add(new String[] {list[i]});
      }
      vltDefaults.setDataArray((String[][])vals.toArray(new String[0][]));
    }
    else {
      vltDefaults.setDataArray(new String[0][]);
    }
  }

  public java.util.Hashtable getValues(java.util.Hashtable input) {
    Hashtable ht = super.getValues(input);
    ht.put("vartype",cboVarType.getSelectedItem());
    // getDataArray returns null rather than an empty array when the table has no rows, and the
    // "default" key is then removed so the returned table keeps no earlier entry.
    String[][] list = vltDefaults.getDataArray();
    if (list != null && list.length > 0) {
      String[] vals = new String[list.length];
      for (int i=0; i<list.length; i++) {
        vals[i] = list[i][0];
      }
      ht.put("default",vals);
    }
    else {
      ht.remove("default");
    }
    return ht;
  }

  //////////////////////////////////////////////////////////////////////////
  //
  // Class methods and variables
  //
  //////////////////////////////////////////////////////////////////////////

  public static String renderDefaultAsString(Hashtable ht, PaCManController pacmanController) {
    // Shows at most the first three values inside angle brackets, e.g. {"a","b","c","d"} gives
    // "<a, b, c, ...>" and an empty array gives "<>"; with no "default" entry the result is empty.
    String[] defaultVal = (String[])ht.get("default");
    if (defaultVal == null) {
      return("");
    }
    String ret = "<";
    for (int i=0;i<defaultVal.length && i<3; i++) {
      ret += (i>0?", ":"") + defaultVal[i];
    }
    ret += (defaultVal.length>3?", ...":"") + ">";
    return ret;
  }

  /**
   * Titled panel holding a scrollable table plus Add and Remove buttons; both buttons fetch the
   * table's current model on each click because setDataArray replaces the model.
   */
  private class VarListTable extends JPanel {
    private JTable table = null;
    private JPanel panButtons = new JPanel();
    private JButton btnAdd = new JButton(RB.getStringResource("VariableAttrPanel.","strAdd.txt"));
    private JButton btnRemove = new JButton(RB.getStringResource("VariableAttrPanel.","strRemove.txt"));

    private String[][] values = new String[0][];
    private String[] colNames = new String[0];

    public VarListTable(String label, String[] names) {
      this.setLayout(new BorderLayout());
      setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),label,TitledBorder.LEFT,TitledBorder.TOP));
      colNames = names;
      table = new JTable();
      table.setPreferredScrollableViewportSize(new Dimension(400, 75));
      // commit pending cell edits when the table loses focus
      table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
      // Builds an initial empty model so the column headers show before any data is set.
      setDataArray(values);
      JScrollPane jsp = new JScrollPane(table);
      add(jsp,BorderLayout.CENTER);

      btnAdd.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // New rows get "New" in the first column and empty strings elsewhere.
          String[] row = new String[colNames.length];
          for (int i=0; i<row.length; i++) {
            row[i] = "";
            if (i==0) row[i] = "New";
          }
          ((DefaultTableModel)table.getModel()).addRow(row);
        }
      });
      panButtons.add(btnAdd);
      btnRemove.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int[] selRows = table.getSelectedRows();
          // Removes from the highest selected index down so each removal does not shift rows still
          // to go; for selected rows 1 and 3, removing 1 first would move old row 3 to index 2.
          for (int i=selRows.length-1; i>=0 ; i--) {
            ((DefaultTableModel)table.getModel()).removeRow(selRows[i]);
          }
        }
      });
      panButtons.add(btnRemove);
      add(panButtons,BorderLayout.SOUTH);
    }

    /**
     * Installs a fresh model built from the array, discarding the rows and edits of the previous
     * model.
     */
    public void setDataArray(String[][] data) {
      values = data;
      table.setModel(new DefaultTableModel(values,colNames));
    }

    /**
     * Copies each row vector of the current model into a String array in row order; with no rows
     * it returns null.
     */
    public String[][] getDataArray() {
      List rows = new ArrayList();
      Vector data = ((DefaultTableModel)table.getModel()).getDataVector();
      if (data != null && data.size() > 0) {
        Enumeration e = data.elements();
        while (e.hasMoreElements()) {
          Vector row = (Vector)e.nextElement();
          rows.add(row.toArray(new String[0]));
        }
        return (String[][])rows.toArray(new String[0][]);
      }
      return null;
    }
  }

}
