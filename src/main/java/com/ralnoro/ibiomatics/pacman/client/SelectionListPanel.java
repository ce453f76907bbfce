/*
 * A Swing panel that shows one selection parameter described by a property Hashtable and reports
 * the user's choice back. When MAXSELECTS is 1 it builds a combo box; otherwise it builds a
 * two-list chooser with add, clear and reorder buttons. Each choice row is a String[] whose first
 * element is the submitted value and whose last element is the displayed text. The constructor
 * lays out the widgets and then calls setListValues to fill them, while isValidated, getResults
 * and the dependency notifications all read the current choice through getResultArray. Linked-item
 * and dependency events can reload the values or change the panel's enabled or visible state.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.de.applet.DataExplorerController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A panel that will display a ListModel parameter.
 *
 */
public class SelectionListPanel extends LinkedItemPanel implements LinkedItemPanel.LinkedItemListener {

    /**
     * Logger name is the fully qualified class name; all debug output is guarded by isDebugEnabled
     * so the message strings are only built when debugging is on.
     */
    private static final String CLASS_NAME = SelectionListPanel.class.getName();
    private static final Log logger = LogFactory.getLog( CLASS_NAME );

    /**
     * Sentinel values: getResultArray returns NO_SELECTION for an empty selected list, itemChanged
     * puts a NO_SELECTION row first when the control is optional, and isValidated rejects either
     * sentinel (case-insensitively) when the control is required.
     */
    private final String NO_SELECTION = "<no selection>";
    private final String NONE_SELECTION = "*NONE*";

    /**
     * Identity and label text read from the ID, LINK and LABEL properties; each stays null when
     * its key is absent, and a non-null link is what makes itemChanged react.
     */
    private String id = null;
    private String link = null;
    private String labelStr = null;

    private JComboBox comboBox = null;
    private JList list = null;
    private JPanel selPanel = null;
    private JLabel availLabel = null;
    private JList orderedList = null;
    private JLabel selectedLabel = null;
    private DefaultListModel orderedListModel;
    private DefaultComboBoxModel selectFromListModel;
    private ListCellRenderer valuesRenderer = null;
    private JButton upButton = null;
    private JButton downButton = null;
    private JButton clearButton = null;
    private JButton clearAllButton = null;
    private JButton addButton = null;

    private String macroVal = null;

    /**
     * Choice rows currently loaded; column 0 is what getResultArray submits and the last column is
     * what valuesRenderer shows, and the combo's selected index is used directly as a row index
     * into this array.
     */
    private String[][] values = null;

    /**
     * MINSELECTS and MAXSELECTS bounds; a max of exactly 1 selects the combo layout, and a max of
     * -1 means no upper bound in isValidated.
     */
    private Integer min = null;
    private Integer max = null;
    /**
     * Stays true unless REQUIRED is present and false and a LABEL is also present, so a control
     * with no label is always treated as required.
     */
    private boolean reqBool = true;

    /**
     * Boxed flags from REQUIRED, PROTECTED and ENABLE; null means the key was absent, which each
     * use treats differently from false.
     */
    private Boolean required = null;
    private Boolean protect = null;
    private Boolean enabled = null;

    private boolean isSingleSelect = true;

    private GridBagLayout gridbag = null;
    /**
     * Selection model of the selected (ordered) list; its listener enables the up and down
     * buttons.
     */
    protected ListSelectionModel listSelectionModel = null;
    /**
     * Original property table, kept so itemChanged can reapply its DEFAULT entries after reloading
     * values.
     */
    private Hashtable fieldHash = null;

    /**
     * Optional; when present, itemChanged can take a String[] payload and load values for its
     * first entry from this controller.
     */
    private DataExplorerController dataexplorerController = null;

    /**
     * Builds the panel without a data explorer controller, so itemChanged only handles Hashtable
     * payloads.
     */
    public SelectionListPanel (Hashtable ht, PaCManController pc) {
        this(ht, pc, null);
    }

    /**
     * The grid layout is installed before createSelectionListPanel runs because that method adds
     * every child with constraints on this layout.
     */
    public SelectionListPanel (Hashtable ht, PaCManController pc, DataExplorerController decon) {

        super( ht, pc);

        fieldHash = ht;
        dataexplorerController = decon;
        gridbag = new GridBagLayout();
        setLayout(gridbag);

        setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
        createSelectionListPanel(ht);
    }


    /**
     * Reads the optional properties, builds the label, then either the combo box or the two-list
     * chooser, adds a help button when a description exists, and finally loads the values;
     * setListValues must run last because it writes into the widgets created here.
     */
    void createSelectionListPanel(Hashtable ht) {

        if (logger.isDebugEnabled()) {
            logger.debug(">> createSelectionListPanel");
        }

        GridBagConstraints c = new GridBagConstraints();

        // renders the last element of each String[] entry
        valuesRenderer = new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // A null value renders as empty text; for a row {"A1", "Alpha"} the cell shows
                // "Alpha" while getResultArray submits "A1", and a one-element row such as
                // {NO_SELECTION} shows and submits the same string.
                String val = (value != null ? ((String[])value)[((String[])value).length-1] : "");
                return super.getListCellRendererComponent(list, val, index, isSelected, cellHasFocus);
            }
        };

        // Every key is optional and leaves its field null when missing; each value is cast to a
        // fixed type, so a value of another type throws ClassCastException here.
        if (ht.containsKey("ID")) {
            id = (String)ht.get("ID");
        }
        if (ht.containsKey("LINK")) {
            link = (String)ht.get("LINK");
        }
        if (ht.containsKey("LABEL")) {
            labelStr = (String)ht.get("LABEL");
        }
        // A null description means no help button is added further down.
        final String descrString = (String)ht.get("DESCRIPTION");
        if (ht.containsKey("MACROVALUE")) {
            macroVal = (String)ht.get("MACROVALUE");
        }
        if (ht.containsKey("MINSELECTS")) {
            min = (Integer)ht.get("MINSELECTS");
        }
        if (ht.containsKey("MAXSELECTS")) {
            max = (Integer)ht.get("MAXSELECTS");
        }
        if (ht.containsKey("REQUIRED")) {
            required = (Boolean)ht.get("REQUIRED");
        }
        if (ht.containsKey("PROTECTED")) {
            protect = (Boolean)ht.get("PROTECTED");
        }
        if (ht.containsKey("ENABLE")) {
            enabled = (Boolean)ht.get("ENABLE");
        }

        // A required control gets a leading "*" on its label; an explicitly optional one clears
        // reqBool, but only when there is a label to mark.
        if (required != null &&
                 labelStr != null) {
            if (required.booleanValue()) {
                labelStr = "*" + labelStr;
            }
            else {
                reqBool = false;
            }
        }

        if (labelStr != null) {
            label = new JLabel(labelStr);

            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.NONE;
            gridbag.setConstraints(label,c);
            add(label);
        }

        // INITIAL is read here only to decide the enabled state; setListValues reads it again to
        // preselect rows.
        int[] initial = (int[])ht.get("INITIAL");

        boolean enableBool = true;

        // ENABLE false disables the control unless it is required and has no INITIAL preselection,
        // in which case it stays enabled; for example ENABLE false with no REQUIRED key and no
        // INITIAL leaves the control enabled, while adding REQUIRED false (with a label) disables
        // it.
        if (enabled != null &&
                !enabled.booleanValue() ) {
            enableBool = false;
            if (reqBool &&
                    initial==null) {
                enableBool = true;
            }
        }

        // Only a MAXSELECTS of exactly 1 gives the combo box; an absent MAXSELECTS or any other
        // value falls through to the two-list layout.
        if (max != null &&
                max.intValue()==1) {
            isSingleSelect = true;
            if (logger.isDebugEnabled()) {
                logger.debug("adding combobox");
            }

            comboBox = new JComboBox();
            comboBox.setRenderer(valuesRenderer);
            // The combo becomes editable only when PROTECTED is present and false; typed text that
            // matches no row leaves the selected index at -1, which getResultArray reports as
            // null.
            if (protect != null &&
                    !protect.booleanValue()) {
                comboBox.setEditable(true);
            }
            comboBox.setEnabled(enableBool);
            label.setEnabled(enableBool);
            // The listener ignores every event until the action command becomes "set" at the end
            // of construction, so selections made while loading defaults are not stored.
            comboBox.addActionListener(new SelectionListListener());

            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.NORTHWEST;
            gridbag.setConstraints(comboBox, c);
            add(comboBox);

            // Combo layout has a fixed 60-pixel height with a width between 500 and 1000.
            setMinimumSize(new Dimension (500, 60));
            setPreferredSize(new Dimension (500, 60));
            setMaximumSize(new Dimension (1000, 60));
        }
        else  {
            // Two-list layout inside selPanel: column 0 holds the available list, column 1 the add
            // and clear buttons, column 2 the selected list and column 3 the up and down buttons.
            isSingleSelect = false;

            selPanel = new JPanel();
            GridBagLayout selPanelGridBag = new GridBagLayout();
            selPanel.setLayout(selPanelGridBag);
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.gridx = 0;
            c.gridy = 1;
            // The single constraints object c is reused for every child;
            // GridBagLayout.setConstraints stores a copy, so each block must reset every field it
            // depends on rather than rely on the previous one.
            c.insets = new Insets(1,1,1,1);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            gridbag.setConstraints(selPanel, c);
            add(selPanel);

            availLabel = new JLabel("available");
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.insets = new Insets(1,1,1,1);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            selPanelGridBag.setConstraints(availLabel,c);
            selPanel.add(availLabel);

            // Available rows not yet chosen; multiple-interval selection lets AddAction move
            // several rows at once.
            list = new JList();
            list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            list.setCellRenderer(valuesRenderer);
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.gridx = 0;
            c.gridy = 1;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.insets = new Insets(1,1,1,1);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            JScrollPane scrollPane = new JScrollPane(list);
            selPanelGridBag.setConstraints(scrollPane,c);
            selPanel.add(scrollPane);
            list.setEnabled(enableBool);
            label.setEnabled(enableBool);

            // Vertical glue above and below centres the add and clear buttons in their column.
            JPanel movePanel = new JPanel();
            c.weightx = 0.0;
            c.weighty = 1.0;
            c.gridx = 1;
            c.gridy = 1;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.insets = new Insets(1,1,1,1);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            selPanelGridBag.setConstraints(movePanel, c);
            selPanel.add(movePanel);

            addButton      = new JButton(new AddAction());
            addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            clearButton = new JButton(new ClearAction());
            clearButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            clearAllButton = new JButton(new ClearAllAction());
            clearAllButton.setAlignmentX(Component.CENTER_ALIGNMENT);

            movePanel.setLayout(new BoxLayout(movePanel, BoxLayout.Y_AXIS));
            movePanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
            movePanel.add(Box.createVerticalGlue());
            movePanel.add(addButton);
            movePanel.add(Box.createRigidArea(new Dimension(0, 2)));
            movePanel.add(clearButton);
            movePanel.add(Box.createRigidArea(new Dimension(0, 2)));
            movePanel.add(clearAllButton);
            movePanel.add(Box.createVerticalGlue());

            selectedLabel = new JLabel("selected");
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.gridx = 2;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.insets = new Insets(1,1,1,1);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            selPanelGridBag.setConstraints(selectedLabel, c);
            selPanel.add(selectedLabel);

            // Chosen rows in pick order; this order becomes the order of the submitted result
            // array.
            orderedListModel = new DefaultListModel();
            orderedList = new JList(orderedListModel);
            orderedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            orderedList.setCellRenderer(valuesRenderer);
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.gridx = 2;
            c.gridy = 1;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.insets = new Insets(1,1,1,1);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            JScrollPane orderedScrollPane = new JScrollPane(orderedList);
            selPanelGridBag.setConstraints(orderedScrollPane, c);
            selPanel.add(orderedScrollPane);
            orderedList.setEnabled(enableBool);

            listSelectionModel = orderedList.getSelectionModel();

            /** Listen to list selection events in the array selection list */
            class SharedListSelectionHandler implements ListSelectionListener {

            	/** Respond to list selection events in the array selection list */
            	public void valueChanged(ListSelectionEvent e) {
            		 if (logger.isDebugEnabled()) {
                         logger.debug(">> valueChanged");
                     }

                     ListSelectionModel lsm = (ListSelectionModel)e.getSource();

                     // Up and down are enabled only when the first and last selected indices
                     // match; with no selection both are -1, so the buttons stay enabled and the
                     // actions then find no selected value and leave the order unchanged.
                     int firstIndex = lsm.getMinSelectionIndex();
                     int lastIndex = lsm.getMaxSelectionIndex();

                     if (firstIndex == lastIndex) {
                         upButton.setEnabled(true);
                         downButton.setEnabled(true);
                     }
                     else {
                         upButton.setEnabled(false);
                         downButton.setEnabled(false);
                     }

                     if (logger.isDebugEnabled()) {
                         logger.debug("<< valueChanged");
                     }
            	}
            }
            listSelectionModel.addListSelectionListener(new SharedListSelectionHandler());

            JPanel upDownPanel = new JPanel();
            c.weightx = 0.0;
            c.weighty = 1.0;
            c.gridx = 3;
            c.gridy = 1;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.insets = new Insets(1,1,1,1);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            selPanelGridBag.setConstraints(upDownPanel, c);
            selPanel.add(upDownPanel);

            upButton    = new JButton(new UpAction());
            downButton  = new JButton(new DownAction());

            upDownPanel.setLayout(new BoxLayout(upDownPanel, BoxLayout.Y_AXIS));
            upDownPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
            upDownPanel.add(Box.createVerticalGlue());
            upDownPanel.add(upButton);
            upDownPanel.add(Box.createRigidArea(new Dimension(0, 2)));
            upDownPanel.add(downButton);
            upDownPanel.add(Box.createVerticalGlue());

            // Two-list layout has a fixed 250-pixel height with a width between 500 and 1000.
            setMinimumSize(new Dimension (500, 250));
            setPreferredSize(new Dimension (500, 250));
            setMaximumSize(new Dimension (1000, 250));
        }
        if (descrString != null) {
            // Help button sits in column 4, row 0 of the outer grid; clicking it opens a
            // HelpDialog with the description and the label text, which at this point already
            // carries any "*" prefix.
            ImageIcon questionMark = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/tphelp.gif");

            JButton helpButton = new JButton(questionMark);
            final String helpTitle = labelStr;
            helpButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        new HelpDialog(descrString, 40, helpTitle);
                    }
                });

            helpButton.setPreferredSize(new Dimension (20, 20));
            helpButton.setMaximumSize(new Dimension (20, 20));
            helpButton.setMinimumSize(new Dimension (20, 20));
            helpButton.setMargin (new Insets (0,0,0,0));

            c.weightx = 0;
            c.weighty = 0;
            c.gridx = 4;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(1,1,1,1);
            c.anchor = GridBagConstraints.NORTHEAST;
            gridbag.setConstraints(helpButton, c);
            add(helpButton);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("calling setListVAlues");
        }
        // Values are loaded only now, after the combo or lists exist, because setListValues writes
        // into their models.
        setListValues(ht);
        if (comboBox != null) {
            // Setting the command after loading keeps the selection events fired by setListValues
            // from reaching the setField call in SelectionListListener.
            comboBox.setActionCommand("set");
        }

        if (logger.isDebugEnabled()) {
            logger.debug ("<< createSelectionListPanel");
        }
    }

    /**
     * Sets the current values for the control.  Updates the contained list values and any
     * currently selected items as appropriate.
     *
     * @param ht a <code>Hashtable</code> containing the control state properties.
     */
    private void setListValues (Hashtable ht)  {

        if (logger.isDebugEnabled()) {
            logger.debug(">> setListValues" + id);
        }

        // Resetting values first means a table without VALUES empties the control instead of
        // keeping the old rows.
        values = null;
        int[] initial = null;
        String[] defaults = null;

        if (ht != null) {
            if (ht.containsKey("VALUES")) {
                values = (String[][])ht.get("VALUES");
                if (logger.isDebugEnabled()) {
                    logger.debug("setting values");
                }
            }
            initial = (int[])ht.get("INITIAL");
            defaults = (String[])ht.get("DEFAULT");
        }
        if (isSingleSelect) {
            if (values == null) {
                comboBox.setModel(new DefaultComboBoxModel());
            }
            else {
                // A DefaultComboBoxModel built from a non-empty array selects its first row, so
                // without DEFAULT or INITIAL the first row is preselected.
                comboBox.setModel(new DefaultComboBoxModel(values));
                if (defaults != null) {
                    // Defaults are matched against column 0; each match replaces the selection, so
                    // with DEFAULT {"b", "c"} and both present the combo ends on the "c" row, and
                    // unmatched defaults are ignored.
                    for (int i=0; i<defaults.length; i++) {
                        for (int j=0; j<values.length; j++) {
                            if (values[j][0].equals(defaults[i])) {
                                comboBox.setSelectedItem(values[j]);
                                break;
                            }
                        }
                    }
                }
                else if (initial != null) {
                    // INITIAL entries are applied in turn, so only the last index stays selected;
                    // an index outside the model makes setSelectedIndex throw
                    // IllegalArgumentException.
                    for (int i=0; i<initial.length; i++) {
                        int selectedIndex = initial[i];
                        comboBox.setSelectedIndex(selectedIndex);
                    }
                }
            }
        }
        else  {
            if (logger.isDebugEnabled()) {
                logger.debug("list is not null, setting up list");
            }
            // The selected list is cleared on every reload so rows from an earlier value set do
            // not survive.
            if (values == null) {
                list.setModel(new DefaultComboBoxModel());
                orderedListModel.removeAllElements();
            }
            else {
                // The available model is kept in a field so the add and clear actions can move
                // rows in and out of it.
                selectFromListModel = new DefaultComboBoxModel(values);
                list.setModel(selectFromListModel);
                orderedListModel.removeAllElements();
                // At most five rows are shown before scrolling; three values show three rows,
                // twelve show five.
                if (values.length > 5) {
                    list.setVisibleRowCount(5);
                }
                else {
                    list.setVisibleRowCount(values.length);
                }
                // Matched defaults move from the available list to the selected list in DEFAULT
                // order; with VALUES a, b, c and DEFAULT {"c", "a"} the selected list is c, a and
                // the available list is b.
                if (defaults != null) {
                    for (int i=0; i<defaults.length; i++) {
                        for (int j=0; j<values.length; j++) {
                            if (values[j][0].equals(defaults[i])) {
                                orderedListModel.addElement(values[j]);
                                selectFromListModel.removeElement(values[j]);
                                break;
                            }
                        }
                    }
                }
                else if (initial != null) {
                    // INITIAL holds indexes into the full values array, and the rows are moved to
                    // the selected list in the order the indexes are listed.
                    list.setSelectedIndices(initial);
                    String[] orderArray = new String[initial.length];
                    for (int i=0; i<initial.length; i++)  {
                        orderedListModel.addElement(values[initial[i]]);
                        selectFromListModel.removeElement(values[initial[i]]);
                    }
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("<< setListValues");
        }
    }

    /**
     * Determines whether the state of this process control parameter is valid.
     * Valid is defined as it is either not required or it is size constraint
     * is met.  If this issue is considered invalid then corresponding text
     * in the control label is styled appropriately.
     *
     * @return <code>Boolean</code> flag indicating whether this control satisfies
     *      all client-side validation conditions.
     */
    public Boolean isValidated() {

        if (logger.isDebugEnabled()) {
            logger.debug(">> isValidated");
        }
        boolean validated = true;

        // When isDependencyStateValid returns false, every check is skipped and the control
        // reports itself valid.
        if (isDependencyStateValid()) {

            int numOfItems = 0;

            String[] resultStrings = getResultArray();
            if (resultStrings != null) {
                numOfItems = resultStrings.length;
            }
            if (reqBool &&
                    numOfItems==0) {
                validated = false;
            }
            // In the two-list layout an empty selection comes back as the NO_SELECTION sentinel
            // with a count of 1, so this check, not the count check above, is what rejects an
            // empty required list.
            if (resultStrings != null &&
                    reqBool &&
                    ( resultStrings[0].equalsIgnoreCase(NO_SELECTION) || resultStrings[0].equalsIgnoreCase(NONE_SELECTION) ) ) {
                validated = false;
            }
            // The combo must have exactly one selection; getResultArray returns null when nothing
            // is selected, giving a count of 0, so an empty combo fails here whether required or
            // not.
            if (isSingleSelect) {
                if (numOfItems != 1) {
                    validated = false;
                }
            }
            else {
                // The count includes the sentinel, so an empty selected list counts as one item
                // here.
                if (min != null &&
                        numOfItems < min.intValue() ) {
                    validated = false;
                    if (logger.isDebugEnabled()) {
                        logger.debug("failed: num selections less than min: " + min.toString());
                    }
                }
                // A max of -1 disables the upper bound; for example MAXSELECTS 3 with four chosen
                // rows fails.
                if (max != null &&
                        max.intValue() != -1    &&
                        numOfItems > max.intValue() ) {
                    validated = false;
                    if (logger.isDebugEnabled()) {
                        logger.debug("failed: num selections greater than max " + max.toString());
                    }
                }
            }
        }

        // Besides returning the result, this recolours the label red or black; callers compare the
        // returned Boolean with equals, as SelectionListListener does.
        if (!validated) {
            label.setForeground(Color.red);
            if (logger.isDebugEnabled()) {
                logger.debug ("<< isValidated");
            }
            return new Boolean(false);
        }
        else {
            label.setForeground(Color.black);
            if (logger.isDebugEnabled()) {
                logger.debug ("<< isValidated");
            }
            return new Boolean(true);
        }
    }

    /**
     * Returns an contained collections of parameter common property names and associated
     * values.  From this hash the parent dialog will compile a hash of all parameters
     * for the user submission.
     *
     * @return a <code>Hashtable</code> containing a collection of property/property value
     * pairs.
     */
    public Hashtable getResults() {

        // Returns null when the dependency state is invalid or when the combo has no selection;
        // otherwise RESULT holds the column-0 values in result order, and MACROVALUE is included
        // only when one is set.
        if (isDependencyStateValid()) {

            if (logger.isDebugEnabled()) {
                logger.debug(">> getResults");
            }

            String[] resultStrings = getResultArray();
            if (resultStrings == null) {
                return null;
            }
            Hashtable returnVals = new Hashtable();

            returnVals.put("ID", id);
            returnVals.put("RESULT", resultStrings);
            if (macroVal != null) {
                returnVals.put("MACROVALUE", macroVal);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("This is the hashtable I pass to setField");
            }
            if (logger.isDebugEnabled()) {
                logger.debug(returnVals.toString());
            }
            if (logger.isDebugEnabled()) {
                logger.debug("<< getResults");
            }
            return returnVals;
        }
        else {
            return null;
        }
    }

    /**
     * Retrieve the current selection(s) as a traditional String array.
     *
     * @return a <code>String[]</code> of all currently select values in
     *      this selection list.
     */
    private String[] getResultArray() {

        if (logger.isDebugEnabled()) {
            logger.debug(">> getResultArray");
        }

        String[] resultStrings = null;

        // The combo's selected index is used directly as a row index into values, which holds
        // because the combo model is built from that same array.
        if (isSingleSelect) {
            resultStrings = new String[1];
            int resultIndex = comboBox.getSelectedIndex();
            if (resultIndex == -1) {
                return null;
            }

            if (logger.isDebugEnabled()) {
                logger.debug("selected item for " + id + " is " + values[resultIndex][0]);
            }
            resultStrings[0] = values[resultIndex][0];
        }
        else {
            // An empty selected list yields the one-element sentinel array rather than null or an
            // empty array.
            if (orderedListModel.isEmpty()) {
                resultStrings = new String[1];
                resultStrings[0] = NO_SELECTION;
            }
            else {
                Enumeration enumResults = orderedListModel.elements();
                resultStrings =  new String[orderedListModel.getSize()];

                int i = 0;
                while (enumResults.hasMoreElements()) {
                    // Column 0 of each chosen row, taken in the selected list's current order, so
                    // the reorder buttons change the order of the submitted values.
                    resultStrings[i] = (((String[])enumResults.nextElement())[0]);
                    i++;
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("<< getResultArray");
        }
        return resultStrings;
    }


    /**
     * Reacts only when LINK is set, reloading values either from the data explorer controller
     * (String[] payload) or from pacmanController (Hashtable payload); every call ends with
     * fireItemChanged(null), so in the reload paths listeners receive the new table and then null.
     */
    public void itemChanged (LinkedItemEvent e)  {

        if (logger.isDebugEnabled()) {
            logger.debug(">> itemChanged");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Responding to itemChanged in " + getClass().getName() + " on " + e.getSource());
        }

        if (link != null) {

            // Resets any red validation colour, since the values may be about to change.
            label.setForeground(Color.black);
            Object payload = e.getData();

            if (payload != null) {

                if (dataexplorerController != null &&
                        payload instanceof String[]) {

                    String[] selectedMnemonics = (String[]) payload;
                    String[][] valuesForMnemonic = null;
                    String[][] valuesList = null;

                    if (selectedMnemonics.length > 0) {
                        // Only the first mnemonic in the payload is used to fetch values.
                        valuesForMnemonic = dataexplorerController.getDiscreteValues( selectedMnemonics[0], true);
                        if (valuesForMnemonic != null &&
                                valuesForMnemonic.length > 0) {

                            // An optional control gets an extra leading NO_SELECTION row; with
                            // three returned values and reqBool false the list becomes
                            // {NO_SELECTION}, v0, v1, v2, and each row keeps only column 0, so it
                            // shows the same text it submits.
                            valuesList = new String[valuesForMnemonic.length + (reqBool ? 0 : 1)][];
                            if (!reqBool) {
                                valuesList[0] = new String[] {NO_SELECTION};
                            }
                            for (int i = 0; i < valuesForMnemonic.length; i++) {
                                valuesList[i + (reqBool ? 0 : 1) ] = new String[] {valuesForMnemonic[i][0],};
                            }
                        }
                    }

                    // When no values came back the table has no VALUES key, and setListValues then
                    // empties the control.
                    Hashtable retHash = new Hashtable(2);
                    if (valuesList != null) {
                        retHash.put("VALUES", valuesList);
                    }

                    // carry over any default values so they can be reapplied to the new list
                    String[] defaults = (String[])fieldHash.get("DEFAULT");
                    if (defaults != null) {
                        retHash.put("DEFAULT", defaults);
                    }

                    setListValues(retHash);

                    // Passes the table this panel loaded on to its own listeners.
                    fireItemChanged(retHash);
                }
                // otherwise the dependency is a field on the dialog and the payload is a
                // formal field-level results Hashtable
                else {
                    Hashtable parentTable = (Hashtable)payload;
                    // The parent's MACROVALUE replaces this control's own; if the parent supplies
                    // none, no fetch is made and the control keeps its current values.
                    macroVal = (String)parentTable.get("MACROVALUE");
                    if (logger.isDebugEnabled()) {
                        logger.debug("ID of parent is " + (String)parentTable.get("ID"));
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("ID of child is " + id);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("macrovalue is " + macroVal);
                    }
                    if (macroVal != null) {

                        try {
                            // Asks pacmanController for this field's current table; any exception
                            // is reported through handleException and the list stays unchanged.
                            Hashtable returnTable = pacmanController.getField(id);

                            if (logger.isDebugEnabled()) {
                                logger.debug("This is the hashtable returned from getField for id: " + id);
                            }
                            if (logger.isDebugEnabled()) {
                                logger.debug(returnTable.toString());
                            }

                            // A _MSG_ entry is shown as a warning but the returned values are
                            // still applied, while an _ERROR_ entry is shown and the values are
                            // not applied.
                            if (returnTable.containsKey("_MSG_")) {
                                JOptionPane.showMessageDialog(this, "Warning: " + returnTable.get("_MSG_"), "Warning", JOptionPane.WARNING_MESSAGE);
                                setListValues(returnTable);
                                fireItemChanged(returnTable);
                            }
                            else if (returnTable.containsKey("_ERROR_")) {
                                JOptionPane.showMessageDialog(this, "Error: " + returnTable.get("_ERROR_"), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                            else {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("calling setListValues in itemChanged.");
                                }
                                setListValues(returnTable);
                                fireItemChanged(returnTable);
                            }
                        }
                        catch (Exception ex) {
                            PaCManController.handleException(this, "An error occurred when retrieving information from the server.  This may negatively impact this process.", ex);
                        }
                    }
                }
            }
            else {
                // A null payload only resets the label colour.
                label.setForeground(Color.black);
            }
        }

        fireItemChanged(null);

        if (logger.isDebugEnabled()) {
            logger.debug("<< itemChanged");
        }
    }

    /** Process incoming changes in the dependency control.
     *
     * When the dependency is active and its value matches the depends expression, the control
     * is shown or enabled according to dependsAction; otherwise the opposite state is applied.
     * An inactive dependency hides or disables the control.  The current selection is then
     * passed on to dependent controls.
     *
     * @param e LinkedItemEvent dependency event.
     */
    public void dependencyChanged(LinkedItemEvent e) {

        // The event data must be DependencyAttributes; the current value and state are kept in the
        // inherited fields for later checks.
        DependencyAttributes curDepAttrs = (DependencyAttributes)e.getData();

        dependentMACROVALUE = curDepAttrs.getCurrentValue();
        currentDepState     = curDepAttrs.getDependencyState();

        // Only the literal state "Active" counts as active; matches needs the whole value to fit
        // the expression, so "A|B" matches "A" but not "AB".
        if (currentDepState.equals("Active")) {
            // When active but either the value or the expression is null, nothing is shown, hidden
            // or toggled, though the notification at the end still fires.
            if (dependentMACROVALUE != null && dependsExpression != null) {
                if (dependentMACROVALUE.matches(dependsExpression)) {
                    if (hideInvalidParms) {
                        setVisible(dependsAction);
                    }
                    else {
                        // In the two-list layout only the available list is toggled; the selected
                        // list and the buttons keep their state.
                        if (comboBox != null) {
                            comboBox.setEnabled(dependsAction);
                        }
                        else if (list != null) {
                            list.setEnabled(dependsAction);
                        }
                        label.setEnabled(dependsAction);
                    }
                    updateDependencyProperty(dependsAction);
                }
                else {
                    if (hideInvalidParms) {
                        setVisible(!dependsAction);
                    }
                    else {
                        if (comboBox != null) {
                            comboBox.setEnabled(!dependsAction);
                        }
                        else if (list != null) {
                            list.setEnabled(!dependsAction);
                        }
                        label.setEnabled(!dependsAction);
                    }
                    updateDependencyProperty(!dependsAction);
                }
            }
        }
        else {
            // An inactive dependency clears the stored value and marks this control's own
            // dependency property false before hiding or disabling it.
            dependentMACROVALUE = "";
            updateDependencyProperty(false);

            if (hideInvalidParms) {
                setVisible(false);
            }
            else {
                if (comboBox != null) {
                    comboBox.setEnabled(false);
                }
                else if (list != null) {
                    list.setEnabled(false);
                }
                label.setEnabled(false);
            }
        }

        // Passes this control's own choice on as one space-joined string; an empty two-list
        // selection is sent as "<no selection>".
        fireDependencyChanged(new DependencyAttributes(getFlattenedValue(getResultArray()), (String)getDependencyProperty()));
    }

    /**
     * Fires a dependency change carrying the current selection.
     *
     */
    public void activateDependencyParent() {
        fireDependencyChanged(new DependencyAttributes(getFlattenedValue(getResultArray()), (String)getDependencyProperty()));
    }

    /**
     * Base path changes are only logged; the panel state is not changed.
     */
    public void basePathChanged(LinkedItemEvent e)  {
        if (logger.isDebugEnabled()) {
            logger.debug("Responding to basePathChanged in " + getClass().getName() + " on " + e.getSource());
        }
    }

    private class UpAction extends AbstractAction {

        public UpAction() {
            // The Java literal "/\\" gives the two-character label /\.
            super("/\\");
        }

        /**
         * Respond to the up action associated with the selected list items by
         * reording the list accordingly.
         *
         * @param e ActionEvent indicating the activation of the up action.
         */
        public void actionPerformed(ActionEvent e) {

            if (logger.isDebugEnabled()) {
                logger.debug(">> UpAction");
            }

            // Up is enabled only for a single selected row, so the value and index refer to the
            // same row.
            Object selection = orderedList.getSelectedValue();
            int index = orderedList.getSelectedIndex();
            if (selection != null) {
                // Identity comparison with the first row; moving c up in [a, b, c] removes it to
                // give [a, b] and inserts it at index 1, giving [a, c, b].
                if (!(selection == orderedListModel.firstElement())) {
                    orderedListModel.removeElement(selection);
                    orderedListModel.add(index-1, selection);
                    // Reselecting keeps the moved row highlighted and scrolled into view.
                    orderedList.setSelectedValue(selection, true);
                }
            }

            // The dependency notification is sent even when nothing moved, carrying the current
            // order.
            updateDependencyProperty(true);
            fireDependencyChanged(new DependencyAttributes(getFlattenedValue(getResultArray()), (String)getDependencyProperty()));

            if (logger.isDebugEnabled()) {
                logger.debug("<< UpAction");
            }
        }
    }

    private class DownAction extends AbstractAction  {

        public DownAction() {
            // The Java literal "\\/" gives the two-character label \/.
            super("\\/");
        }

        /**
         * Respond to the down action associated with the selected list items by
         * reording the list accordingly.
         *
         * @param e ActionEvent indicating the activation of the down action.
         */
        public void actionPerformed(ActionEvent e) {

            if (logger.isDebugEnabled()) {
                logger.debug(">> DownAction");
            }

            Object selection = orderedList.getSelectedValue();
            int index = orderedList.getSelectedIndex();
            if (selection != null)  {
                // Moving a down in [a, b, c] removes it to give [b, c] and inserts it at index 1,
                // giving [b, a, c]; the last row is left in place.
                if (!(selection == orderedListModel.lastElement())) {
                    orderedListModel.removeElement(selection);
                    orderedListModel.add(index+1, selection);
                    orderedList.setSelectedValue(selection, true);
                }
            }

            updateDependencyProperty(true);
            fireDependencyChanged(new DependencyAttributes(getFlattenedValue(getResultArray()), (String)getDependencyProperty()));

            if ( logger.isDebugEnabled()) {
                logger.debug("<< DownAction");
            }
        }
    }

    private class ClearAllAction extends AbstractAction {

        public ClearAllAction() {
            super("<<");
        }

        /**
         * Remove all selected items from the selected list and restore them
         * to the limbo available list.
         * @param e ActionEvent indicating the activation of the clear all action.
         */
        public void actionPerformed(ActionEvent e) {

            if (logger.isDebugEnabled()) {
                logger.debug(">> ClearAllAction");
            }

            // Both lists are rebuilt so the available list returns to the full VALUES order rather
            // than pick order.
            orderedListModel.removeAllElements();
            selectFromListModel.removeAllElements();
            for (int i=0; i<values.length; i++) {
                selectFromListModel.addElement(values[i]);
            }

            updateDependencyProperty(true);
            fireDependencyChanged(new DependencyAttributes(getFlattenedValue(getResultArray()), (String)getDependencyProperty()));

            if (logger.isDebugEnabled()) {
                logger.debug("<< ClearAllAction");
            }
        }
    }

    private class ClearAction extends AbstractAction {

        public ClearAction() {
            super("<");;
        }

        /**
         * Remove the currently selected item from the selected list and restore it
         * to the limbo available list.
         *
         * @param e ActionEvent indicating the activation of the clear action.
         */
        public void actionPerformed(ActionEvent e) {

            if (logger.isDebugEnabled()) {
                logger.debug(">> ClearAction");
            }

            // JList returns an empty array when nothing is selected, so the available list is
            // still rebuilt in that case.
            Object[] selections = orderedList.getSelectedValues();
            if (selections != null) {
                for (int i=0; i<selections.length; i++) {
                    orderedListModel.removeElement(selections[i]);
                }

                // Rebuilding from values and then removing the rows still chosen restores VALUES
                // order; with VALUES a, b, c, d and selected [c, a], clearing c leaves selected
                // [a] and available b, c, d.
                selectFromListModel.removeAllElements();

                for (int i=0; i<values.length; i++) {
                    selectFromListModel.addElement(values[i]);
                }
                for (int i=0; i<orderedListModel.getSize(); i++) {
                    selectFromListModel.removeElement(orderedListModel.getElementAt(i));
                }
            }

            updateDependencyProperty(true);
            fireDependencyChanged(new DependencyAttributes(getFlattenedValue(getResultArray()), (String)getDependencyProperty()));

            if (logger.isDebugEnabled()) {
                logger.debug("<< ClearAction");
            }
        }
    }

    private class AddAction extends AbstractAction {

        public AddAction () {
            super(">");
        }

        /**
         * Move an item from limbo available state to the current selected state.  Selections are
         * added to the selected list based on pick order.
         *
         * @param e ActionEvent indicating the activation of the add action.
         */
        public void actionPerformed(ActionEvent e) {

            if (logger.isDebugEnabled()) {
                logger.debug(">> AddAction");
            }

            // Rows come in available-list order and are appended to the end of the selected list;
            // each setSelectedValue replaces the selection, so the last added row ends up
            // selected.
            Object[] selections = list.getSelectedValues();
            boolean alreadyAdded = false;
            if (selections != null) {
                for (int i=0; i<selections.length; i++) {
                    orderedListModel.addElement(selections[i]);
                    orderedList.setSelectedValue(selections[i], true);
                    selectFromListModel.removeElement(selections[i]);
                }
            }
            // Clearing the available selection prevents the same rows from being added again by a
            // second click.
            list.clearSelection();

            updateDependencyProperty(true);
            fireDependencyChanged(new DependencyAttributes(getFlattenedValue(getResultArray()), (String)getDependencyProperty()));

            if (logger.isDebugEnabled()) {
                logger.debug("<< AddAction");
            }
        }
    }

    class SelectionListListener implements ActionListener {

        /**
         * Respond to an action on this selection control.  A "set" command
         * validates the selection and stores it on the server.
         *
         * @param e ActionEvent which would correspond to a
         *      combobox selection.
         */
        public void actionPerformed (ActionEvent e) {

            if (logger.isDebugEnabled()) {
                logger.debug(">> setAction");
            }

            // Events fired before construction finished carry the combo's default command and are
            // ignored here.
            if ("set".equals(e.getActionCommand())) {
                if (logger.isDebugEnabled()) {
                    logger.debug("A selection List has been set!!!");
                }

                // A selection that passes validation is stored with setField; a failing one only
                // shows a warning and nothing is stored.
                if (isValidated().equals(new Boolean(true))) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("it is validated");
                    }
                    Hashtable returnTable = null;
                    try {
                        if (logger.isDebugEnabled()) {
                            logger.debug("This should be the same as the hashtable I pass to setField");
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(getResults().toString());
                        }
                        returnTable = pacmanController.setField(id, getResults());
                        if (logger.isDebugEnabled()) {
                            logger.debug("This is the hashtable returned from setField for ID: " + id);
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(returnTable.toString());
                        }
                    }
                    catch (Exception ex) {
                        PaCManController.handleException(SelectionListPanel.this, "An error occurred when storing information on the server.  This may negatively impact this process.", ex);
                    }
                    // Listeners are notified even when setField threw, in which case returnTable
                    // is still null.
                    fireItemChanged(returnTable);

                    // Dependent controls are told about the new value only when a combo row is
                    // actually selected.
                    if (comboBox.getSelectedIndex() > -1) {
                        updateDependencyProperty(true);
                        fireDependencyChanged(new DependencyAttributes(getFlattenedValue(getResultArray()), (String)getDependencyProperty()));
                    }
                }
                else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("it is not validated");
                    }
                    JOptionPane.showMessageDialog(SelectionListPanel.this, "One or more parameters failed validation.", "Input Validation Warning", JOptionPane.WARNING_MESSAGE);
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("<< setAction");
            }
        }
    }

    /**
     * Joins the values with single spaces, so {"a", "b"} becomes "a b"; null or empty input gives
     * an empty string.
     */
    private String getFlattenedValue(String[] selectedValues) {

        StringBuffer buf = new StringBuffer();
        if (selectedValues != null &&
                selectedValues.length > 0) {
            for (int i=0; i<selectedValues.length; i++) {
                buf.append(((i>0)?" ":"") + selectedValues[i]);
            }
        }
        return buf.toString();
    }
}
