/*
 * Builds a two-tab Swing editor for a pick-list variable and moves its settings between the
 * controls and a Hashtable. The "Table View" tab holds variable type, selection type, delimiter,
 * quoting, minimum and maximum selections, and a one-column table of default values. The "Clinical
 * Data View" tab chooses between reusing those settings and its own: an entry picked from the
 * controller's "CDVVARLIST" predefined list, plus Enabled and Required boxes. setValues fills the
 * controls from a Hashtable, taking each missing key from a second defaults Hashtable, and
 * getValues writes them back into the Hashtable returned by super.getValues. cdvKeyValues is
 * loaded once in the constructor and ties combo positions to stored keys; cdvRequiredLocked is set
 * by setValues and read by ExtendedJPanel.setEnabled.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VarListAttrPanel extends AttrPanel
{
    private static final String CLASS_NAME = VarListAttrPanel.class.getName();
    private static final Log logger = LogFactory.getLog(CLASS_NAME);
    
    /**
     * Holds the two tabs and fills the center of the inherited extendedPane.
     */
    private JTabbedPane tabbedPane = null;
    private JPanel mainTableViewPane = null;
    private JPanel mainCDVPane = null;
    
    protected JPanel extendedTableViewPane = null;
    /**
     * Sits in the CDV tab below the checkboxes; its enabled state follows the radio buttons and
     * drives the CDV label, combo box and Required box.
     */
    protected ExtendedJPanel extendedCDVPane = null;
    
    //For picklist
    protected JLabel lblVarType = null;
    /**
     * Items are the raw keys from varTypeKeys, and getValues stores those keys; the renderer only
     * changes the text shown.
     */
    protected JComboBox cboVarType = null;
    protected JLabel lblSelType = null;
    protected JComboBox cboSelType = null;
    protected JLabel lblDelimType = null;
    protected JComboBox cboDelimType = null;
    protected JCheckBox chbQuoteValues = null;
    protected JLabel lblMinValue = null;
    protected JTextField txtMinValue = null;
    protected JLabel lblMaxValue = null;
    protected JTextField txtMaxValue = null;
    /**
     * Editable one-column table of default values, read and written as the "default" String array.
     */
    protected VarListTable vltDefaults = null;

    // For CDV
    private JRadioButton rdoUseTableViewSettings;
    private JRadioButton rdoUseCDViewSettings;
    private JLabel lblCDVLabel = null;
    /**
     * Items are the labels from column 1 of cdvKeyValues, in the same order, so a selected index
     * is also a row index into cdvKeyValues.
     */
    private JComboBox txtCDVLabel = null;
    private JCheckBox chbCDVEnabled = null;  // Enable edit box
    private JCheckBox chbCDVRequired = null; // true,false Required
    /**
     * True when the template's "protect" value is anything but N; it keeps the Required box
     * disabled whatever the radio buttons select.
     */
    private boolean cdvRequiredLocked = false;
    
    /**
     * Each key's position here must match its row in varTypes, since the combo holds the keys and
     * the renderer looks up the label.
     */
    private String[] varTypeKeys = {"N", "C", "A"};
    String[][] varTypes = { { varTypeKeys[0], "Numeric" },
            { varTypeKeys[1], "Character" }, { varTypeKeys[2], "All" } };
    private String[] selTypeKeys = {"SINGLE", "MULTIPLE"};
    String[][] selTypes = { { selTypeKeys[0], "Single" },
            { selTypeKeys[1], "Multiple" } };
    /**
     * These are the delimiter characters themselves, stored as is; setValues also maps the word
     * "SPACE" to the first entry.
     */
    private String[] delimTypeKeys = {" ", ",", "|"};
    String[][] delimTypes = { { delimTypeKeys[0], " <space>" },
            { delimTypeKeys[1], ", <comma>" }, { delimTypeKeys[2], "| <vertical bar>" } };
    
    private String[][] cdvKeyValues = null;
    
    /**
     * Matches case-insensitively on column 0 and falls back to the first row when nothing matches,
     * a null key included. For example, getType("c", varTypes) gives {"C","Character"} and
     * getType("X", varTypes) gives {"N","Numeric"}, so a combo with no selection still shows the
     * first label.
     */
    final String[] getType(String key, String[][] types)
    {
        for(int i=0; i < types.length; i++)
        {
            if( types[i][0].equalsIgnoreCase(key) )
                return types[i];                
        }        
        return types[0];
    }
    
    /**
     * Lays out both tabs with one GridBagLayout and one GridBagConstraints object. setConstraints
     * stores a copy of gbc, so changing gbc for the next component does not move the ones already
     * added.
     */
    public VarListAttrPanel(PaCManController pc)
    {
        super(pc);            
        logger.debug(">> Constructor VarListAttrPanel");

        GridBagLayout gridBag = null;
        GridBagConstraints gbc = null;

        gridBag = new GridBagLayout();
        gbc = new GridBagConstraints();
        // Every component keeps fill BOTH; only weights, grid cells, insets and anchor change
        // below.
        gbc.fill = GridBagConstraints.BOTH;

        mainTableViewPane = new JPanel();
        mainTableViewPane.setLayout(gridBag);

        mainCDVPane = new JPanel();
        mainCDVPane.setLayout(gridBag);
        
        extendedTableViewPane = new JPanel();
        extendedCDVPane = new ExtendedJPanel(this);
        
        tabbedPane = new JTabbedPane();        
        tabbedPane.addTab("Table View", mainTableViewPane);
        tabbedPane.addTab("Clinical Data View", mainCDVPane);

        extendedPane.setLayout(new BorderLayout());
        extendedPane.add(tabbedPane, BorderLayout.CENTER);

        lblVarType = new JLabel(RB.getStringResource("VarListAttrPanel.", "strVarType.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblVarType, gbc);
        mainTableViewPane.add(lblVarType);

        cboVarType = new JComboBox(varTypeKeys);
        // Shows the label for each key, e.g. "Numeric" for "N", while the stored item stays the
        // key.
        cboVarType.setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus)
            {
                Component c = super.getListCellRendererComponent(list, value,
                        index, isSelected, cellHasFocus);
                String[] objs = getType((String)value, varTypes);                
                ((DefaultListCellRenderer) c).setText((String)objs[1]);
                return c;
            }
        });
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(cboVarType, gbc);
        mainTableViewPane.add(cboVarType);

        lblSelType = new JLabel(RB.getStringResource("VarListAttrPanel.", "strSelType.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblSelType, gbc);
        mainTableViewPane.add(lblSelType);

        cboSelType = new JComboBox(selTypeKeys);
        cboSelType.setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus)
            {
                Component c = super.getListCellRendererComponent(list, value,
                        index, isSelected, cellHasFocus);
                String[] objs = getType((String)value, selTypes);                
                ((DefaultListCellRenderer) c).setText((String)objs[1]);
                return c;
            }
        });
        
        // SINGLE pins both limits to 1 and disables them. Any other type resets the minimum to 1
        // and the maximum to -1 and makes both editable. Selecting an item from code can also run
        // this listener, so callers must set the limit texts after the selection type.
        cboSelType.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String type = (String)cboSelType.getSelectedItem();
                
                if( "SINGLE".equalsIgnoreCase(type) )
                {
                    txtMinValue.setText("1");
                    lblMinValue.setEnabled(false);
                    txtMinValue.setEnabled(false);
                    
                    txtMaxValue.setText("1");
                    lblMaxValue.setEnabled(false);
                    txtMaxValue.setEnabled(false);
                    
                } else {
                    txtMinValue.setText("1");
                    lblMinValue.setEnabled(true);
                    txtMinValue.setEnabled(true);
                    
                    txtMaxValue.setText("-1");
                    lblMaxValue.setEnabled(true);
                    txtMaxValue.setEnabled(true);
                }
                
            }});
        
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(cboSelType, gbc);
        mainTableViewPane.add(cboSelType);

        lblDelimType = new JLabel(RB.getStringResource("VarListAttrPanel.", "strDelimiter.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblDelimType, gbc);
        mainTableViewPane.add(lblDelimType);

        cboDelimType = new JComboBox(delimTypeKeys);
        cboDelimType.setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus)
            {
                Component c = super.getListCellRendererComponent(list, value,
                        index, isSelected, cellHasFocus);
                String[] objs = getType((String)value, delimTypes);                
                ((DefaultListCellRenderer) c).setText((String)objs[1]);
                return c;
            }
        });
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(cboDelimType, gbc);
        mainTableViewPane.add(cboDelimType);

        chbQuoteValues = new JCheckBox(RB.getStringResource("VarListAttrPanel.", "strQuoteValues.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(chbQuoteValues, gbc);
        mainTableViewPane.add(chbQuoteValues);

        lblMinValue = new JLabel(RB.getStringResource("VarListAttrPanel.", "strMinValue.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblMinValue, gbc);
        mainTableViewPane.add(lblMinValue);

        txtMinValue = new JTextField();
        // Drops any typed character that is not a digit, so the minimum cannot be negative by
        // typing.
        txtMinValue.addKeyListener(new KeyListener(){
            public void keyPressed(KeyEvent e){
            }
            public void keyReleased(KeyEvent e){
            }
            public void keyTyped(KeyEvent e){
                char c = e.getKeyChar();
                if( !(c >= '0' && c <= '9') )
                    e.consume();
            }
            
        });
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(txtMinValue, gbc);
        mainTableViewPane.add(txtMinValue);

        lblMaxValue = new JLabel(RB.getStringResource("VarListAttrPanel.", "strMaxValue.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblMaxValue, gbc);
        mainTableViewPane.add(lblMaxValue);

        txtMaxValue = new JTextField();
        // Also lets '-' through, so the -1 written by the selection-type listener can be typed
        // back.
        txtMaxValue.addKeyListener(new KeyListener(){
            public void keyPressed(KeyEvent e){
            }
            public void keyReleased(KeyEvent e){
            }
            public void keyTyped(KeyEvent e){
                char c = e.getKeyChar();
                if( !( (c >= '0' && c <= '9') || (c == '-') ) )
                    e.consume();
            }
            
        });
        
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(txtMaxValue, gbc);
        mainTableViewPane.add(txtMaxValue);


        // Spans both columns and is the only table-view component with weighty 1, so it takes all
        // extra vertical space.
        vltDefaults = new VarListTable(this, "Defaults:", new String[] {"Variable"});
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(vltDefaults, gbc);
        mainTableViewPane.add(vltDefaults);

        // Add CDV UI components & handler
        rdoUseTableViewSettings = new JRadioButton();
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(rdoUseTableViewSettings, gbc);
        mainCDVPane.add(rdoUseTableViewSettings);

        JLabel lblTmp = new JLabel("Same as table view settings");
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(lblTmp, gbc);
        mainCDVPane.add(lblTmp);

        rdoUseCDViewSettings = new JRadioButton();
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(rdoUseCDViewSettings, gbc);
        mainCDVPane.add(rdoUseCDViewSettings);

        lblTmp = new JLabel("Use CDV settings");
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(lblTmp, gbc);
        mainCDVPane.add(lblTmp);

        lblCDVLabel = new JLabel("Select:");
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(lblCDVLabel, gbc);
        mainCDVPane.add(lblCDVLabel);

        try
        {
            // When the lookup throws, the trace is printed and construction goes on with
            // cdvKeyValues still null.
            cdvKeyValues = pc.getPredefinedList("CDVVARLIST");
        } catch ( Exception exc )
        {
            exc.printStackTrace();
        }
        
        String[] keyValues = {"<none>"};
        if( cdvKeyValues != null)
        {
            keyValues = new String[cdvKeyValues.length];
            for(int i=0; i < cdvKeyValues.length; i++)
            {
                keyValues[i] = cdvKeyValues[i][1];
            }
        }
        
        txtCDVLabel = new JComboBox(keyValues);
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(txtCDVLabel, gbc);
        mainCDVPane.add(txtCDVLabel);

        chbCDVEnabled = new JCheckBox("Enabled");
        // Created disabled and unselected; ExtendedJPanel.setEnabled does not touch it.
        chbCDVEnabled.setEnabled(false);
        chbCDVEnabled.setSelected(false);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 2;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(chbCDVEnabled, gbc);
        mainCDVPane.add(chbCDVEnabled);

        chbCDVRequired = new JCheckBox("Required");
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 3;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(chbCDVRequired, gbc);
        mainCDVPane.add(chbCDVRequired);

        // Spans columns 1 to 3 and takes the extra space in the CDV tab.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(extendedCDVPane, gbc);
        mainCDVPane.add(extendedCDVPane);
        
        // Put radio buttons in a group that will enable the selected set
        // of components
        ButtonGroup btnGroup = new ButtonGroup();
        btnGroup.add(rdoUseTableViewSettings);
        btnGroup.add(rdoUseCDViewSettings);
        
        rdoUseTableViewSettings.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                extendedCDVPane.setEnabled(false);
            }
        });
        
        rdoUseCDViewSettings.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                extendedCDVPane.setEnabled(true);
            }
        });
        
        // setSelected fires no action event, so the matching disabled state is applied by hand. It
        // must come after all CDV controls exist, because ExtendedJPanel.setEnabled reaches into
        // them.
        rdoUseTableViewSettings.setSelected(true);
        extendedCDVPane.setEnabled(false);
        
        logger.debug("<< Constructor VarListAttrPanel");
    }


    /**
     * Each setting comes from ht first and from defaults when ht has no entry; a null ht or null
     * defaults is treated as empty.
     */
    public void setValues(
        Hashtable ht, Hashtable defaults)
    {    	
        super.setValues(ht, defaults);
        if(ht == null) ht = new Hashtable();
        // Whether a defaults map was passed is recorded before the null map is replaced, because
        // the protect rule below treats "no map" differently from "map without protect".
        boolean hasDefaults = defaults != null;
        if(defaults == null) defaults = new Hashtable();
        
        // first use the value specified in contribution
        String vartype = (String)ht.get("vartype");
        String selecttype = (String)ht.get("selecttype");
        String delimiter = (String)ht.get("delimiter");
        String quote = (String)ht.get("quote");
        String minimum = (String)ht.get("minselects");
        String maximum = (String)ht.get("maxselects");
        
        // next use the default from template
        if(vartype == null) vartype = (String)defaults.get("vartype");
        // Cuts a longer value to its first character to match varTypeKeys, e.g. "Character"
        // becomes "C". A one-character value is left as is.
        if(vartype != null && vartype.trim().length()>1) vartype = vartype.substring(0, 1);
        
        if(selecttype == null) selecttype = (String)defaults.get("selecttype");
        if(delimiter == null) delimiter = (String)defaults.get("delimiter");
        // Matches any case, e.g. "space" becomes " ", the first delimiter key.
        if("SPACE".equalsIgnoreCase(delimiter)) delimiter = " ";
        if(quote == null) quote = (String)defaults.get("quote");
        if(minimum == null) minimum = (String)defaults.get("minselects");
        if(maximum == null) maximum = (String)defaults.get("maxselects");
        
        // The combos are set before the limit texts, because a selection-type change resets the
        // limits to 1 or -1; the texts from ht or defaults then overwrite that reset.
        cboVarType.setSelectedItem(vartype);
        cboSelType.setSelectedItem(selecttype);
        cboDelimType.setSelectedItem(delimiter);
        // Only "Y", in any case, checks the box; a missing value leaves it unchecked.
        chbQuoteValues.setSelected("Y".equalsIgnoreCase(quote));
        txtMinValue.setText(minimum);
        txtMaxValue.setText(maximum);                           
        
        // The table is replaced when ht has a non-empty list. With none, the table is emptied.
        String[] list = (String[])ht.get("default");             
        // Wraps each value as a one-cell row, e.g. {"a","b"} becomes {{"a"},{"b"}}.
        if(list != null && list.length > 0) {
            List vals = new ArrayList();
            for(int i=0; i<list.length; i++){
                vals.add(new String[]{list[i]});
            }
            vltDefaults.setDataArray(
                (String[][])vals.toArray(new String[0][]));
        } else {
            vltDefaults.setDataArray(new String[0][]);
        }
        
        //Logic on enable / disable needs the defaults here
        boolean enableFlag = true;
        // Required may only be kept when the template's "protect" is N. With any other protect
        // value the box is cleared and disabled. With no defaults map the flag stays true.
        if( hasDefaults )
        {
            enableFlag = "N".equalsIgnoreCase(
                    (String)defaults.get("protect"));
        }
        // Set before extendedCDVPane.setEnabled below, which reads it to decide whether Required
        // may be enabled.
        cdvRequiredLocked = !enableFlag;
        String label = (String)ht.get("cdvlabel");
        String enable = (String)ht.get("cdvenable");
        String required = (String)ht.get("cdvrequired");
        
        // Like the table-view keys, the CDV keys fall back to defaults when ht has none.
        if(label == null) label = (String)defaults.get("cdvlabel");
        if(enable == null) enable = (String)defaults.get("cdvenable");
        if(required == null) required = (String)defaults.get("cdvrequired");
        // getValues stores the chosen CDV entry by its key under "cdvdefault"; the combo shows
        // that key's label.
        String cdvdefault = (String)ht.get("cdvdefault");
        // A cdvdefault that matches a key replaces the cdvlabel text, and the last matching row
        // wins. A missing cdvdefault matches nothing, because equals(null) is false.
        for(int i=0; cdvKeyValues != null && i < cdvKeyValues.length; i++)
        {
            if(cdvKeyValues[i][0].equals(cdvdefault)) label = cdvKeyValues[i][1];
        }
        
        // Only usecdv "Y" selects the CDV button; any other value, or none, selects the table-view
        // one. The pane is enabled directly because setSelected fires no listener.
        rdoUseCDViewSettings.setSelected("Y".equalsIgnoreCase(
            (String)ht.get("usecdv")) );
        rdoUseTableViewSettings.setSelected(!"Y".equalsIgnoreCase(
            (String)ht.get("usecdv")) );
        extendedCDVPane.setEnabled("Y".equalsIgnoreCase(
            (String)ht.get("usecdv")) );
        txtCDVLabel.setSelectedItem(label);

        // When locked, the box is cleared; its disabled state was already set by
        // extendedCDVPane.setEnabled through cdvRequiredLocked. When unlocked, it follows the pane
        // and is checked only for "Y".
        if( !enableFlag )
        {
            chbCDVRequired.setSelected(false);
        } else
        {
            chbCDVRequired.setEnabled(extendedCDVPane.isEnabled());            
            chbCDVRequired.setSelected("Y".equalsIgnoreCase(required));
        }
    }

    /**
     * Writes the raw combo keys, e.g. " " for the space delimiter, and Y/N flags into the map from
     * super.getValues(input), then returns that same map.
     */
    public Hashtable getValues(Hashtable input)
    {
        Hashtable ht = super.getValues(input);
        
        ht.put("vartype", cboVarType.getSelectedItem());
        ht.put("selecttype", cboSelType.getSelectedItem());
        ht.put("delimiter", cboDelimType.getSelectedItem());
        ht.put("quote", chbQuoteValues.isSelected() ? "Y" : "N");
        ht.put("minselects", txtMinValue.getText());
        ht.put("maxselects", txtMaxValue.getText());        
        ht.put("usecdv", 
            rdoUseCDViewSettings.isSelected() ? "Y" : "N");
        // without a predefined list the combo box only holds "<none>"
        if(cdvKeyValues != null && txtCDVLabel.getSelectedItem() != null) {
        	// This relies on the combo items having been built from cdvKeyValues in the same
        	// order. An empty list gives an empty combo, a null selected item, and no cdvdefault
        	// entry.
        	int selectedIndex = txtCDVLabel.getSelectedIndex();
        	String selectedItem = cdvKeyValues[selectedIndex][0];
            ht.put("cdvdefault", selectedItem);
        }
        
        // cdvenable is always written as N
        ht.put("cdvenable", "N"); 
        ht.put("cdvrequired", 
            chbCDVRequired.isSelected() ? "Y" : "N");
        
        // A table with no rows gives null, and then "default" is removed, so clearing the table
        // also clears the stored list. A row added but never typed into gives a null element.
        String[][] list = vltDefaults.getDataArray();        
      	if(list != null && list.length > 0) {        		
      		String[] vals = new String[list.length];      		
      		for(int i=0; i<list.length;i++){ 
      			vals[i] = list[i][0];      			
      		}      		
      		ht.put("default", vals);
        } else {
        	ht.remove("default");        	
        }
        return ht;
    }

    /**
     * Returns "" when there is no "default" entry. Otherwise it shows at most the first three
     * values in angle brackets, e.g. {"a","b","c","d"} gives "<a, b, c, ...>", {"x"} gives "<x>"
     * and an empty array gives "<>".
     */
    public static String renderDefaultAsString(
        Hashtable ht, PaCManController pacmanController)
    {
        String ret = null;        
        String[] defaultVal = (String[]) ht.get("default");
        if( defaultVal == null ) return "";
        
        ret = "<";
        for(int i=0; i<defaultVal.length && i<3; i++){
            ret += (i > 0 ? ", " : "") + defaultVal[i];
        }
        ret += (defaultVal.length > 3 ? ", ..." : "") + ">";
        return ret;
    }

    /**
     * A titled panel with a scrolling one-column table and Add and Remove buttons; the table's
     * model is the only copy of the rows that getDataArray reads.
     */
    static class VarListTable extends JPanel
    {
    	private final VarListAttrPanel panel;
        JTable table;
        private JPanel panButtons;
        private JButton btnAdd;
        private JButton btnRemove;
        /**
         * Holds the last array passed to setDataArray; edits go to the table model, not here.
         */
        private String[][] values;
        		
        String[] colNames;

        public VarListTable(VarListAttrPanel panel, String label, String[] names){
        	this.panel = panel;
            table = null;
            panButtons = new JPanel();
            btnAdd = new JButton(RB.getStringResource("VarListAttrPanel.", "strAdd.txt"));
            btnRemove = new JButton(RB.getStringResource("VarListAttrPanel.", "strRemove.txt"));

            values = new String[0][];
            colNames = new String[0];

            setLayout(new BorderLayout());
            setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                label, TitledBorder.LEFT, TitledBorder.TOP));

            colNames = names;
            table = new JTable();            
            table.setPreferredScrollableViewportSize(new Dimension(400, 75));
            // Stops any cell edit when the table loses focus, so text typed into a cell reaches
            // the model before getValues reads it.
            table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

            // Each setDataArray call installs a new DefaultTableModel, so the button handlers
            // below fetch table.getModel() at click time instead of keeping a model reference.
            setDataArray(values);
            JScrollPane jsp = new JScrollPane(table);
            add(jsp, BorderLayout.CENTER);

            btnAdd.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // A one-element row matches the single column; its cell starts null.
                    Object[] data = new Object[1];
                    ((DefaultTableModel) table.getModel()).addRow(data);
                }
            });
            panButtons.add(btnAdd);

            btnRemove.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // getSelectedRows is in ascending order, so removing from the end keeps the
                    // remaining indices valid: selecting rows {1,3} removes 3, then 1.
                    int ind[] = table.getSelectedRows();
                    for(int i=ind.length-1; i>=0; i--)
                      ((DefaultTableModel) table.getModel()).removeRow(ind[i]);
                }
            });
            panButtons.add(btnRemove);
            add(panButtons, BorderLayout.SOUTH);
        }

        public void setDataArray(String[][] data){
            values = data;
            table.setModel(new DefaultTableModel(values, colNames));
        }

        /**
         * Copies each model row into a String array; returns null rather than an empty array when
         * the table has no rows.
         */
        public String[][] getDataArray(){
        	List rows = new ArrayList();        	
            Vector data = ((DefaultTableModel) table.getModel()).getDataVector();
            if(data != null && data.size() > 0) {            	           	            	                        
            	Enumeration e = data.elements();                        
            	while( e.hasMoreElements()) {            		
            		Vector row = (Vector) e.nextElement();                        		                                                
        			rows.add(row.toArray(new String[0]));         	                
            	}            	
                return (String[][])rows.toArray(new String[0][]);
            }
            return null;
        }
    }


    /**
    * Panel whose child components follow its enabled state,
    * toggled by the CDV radio buttons.
    */
    public static class ExtendedJPanel extends JPanel
    {
    	private final VarListAttrPanel panel;
        public ExtendedJPanel(VarListAttrPanel panel){
        	this.panel = panel;
        }
        /**
         * Each add override gives the new child the panel's current enabled state, so children
         * added while the panel is disabled start disabled too.
         */
        public Component add(Component comp)
        {
            Component ret = super.add(comp);
            comp.setEnabled(this.isEnabled());
            return ret;
        }
        public Component add(Component comp, int index)
        {
            Component ret = super.add(comp, index);
            comp.setEnabled(this.isEnabled());
            return ret;
        }
        public void add(Component comp, Object constraints)
        {
            super.add(comp, constraints);
            comp.setEnabled(this.isEnabled());
        }

        public void add(Component comp, Object constraints, int index)
        {
            super.add(comp, constraints, index);
            comp.setEnabled(this.isEnabled());
        }

        public Component add(String name, Component comp)
        {
            Component ret = super.add(name, comp);
            comp.setEnabled(this.isEnabled());
            return ret;
        }

        /**
         * Must only run after the outer panel has created its CDV controls and set
         * extendedCDVPane, because it reaches into all of them.
         */
        public void setEnabled(boolean enable)
        {
            super.setEnabled(enable);
            // The CDV required checkbox, label and combo box follow this panel
            panel.chbCDVRequired.setEnabled(enable && !panel.cdvRequiredLocked);
            panel.lblCDVLabel.setEnabled(enable);
            panel.txtCDVLabel.setEnabled(enable);

            // The children are read through the outer panel's extendedCDVPane field, which is this
            // panel when it is the pane built in the outer constructor.
            Component[] components = panel.extendedCDVPane.getComponents();
            if( components != null )
            {
                for(int i=0; i < components.length; i++ )
                {
                    components[i].setEnabled(enable);
                }
            }
        }
    }
}
