/*
 * Shows and edits a list of LogCheck objects in a five-column table inside a titled scroll pane,
 * and can also be shown as a modal dialog. The table model reads and writes the LogCheck objects
 * in logCheckList directly. The operator and message-type columns are edited through combo boxes
 * whose items are String[] pairs fetched from the controller; cells show element [1] of each pair.
 * The constructor must fetch those pairs before initializeTable runs, because initializeTable
 * installs the combo boxes as cell editors and the model looks values up in the same arrays. The
 * Add and Remove actions are reachable only through a popup menu, which is attached only when the
 * pane is editable.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.nls.Utils;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.LogCheck;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will allow the user to edit the list of log checks.
 */
public class LogCheckPane extends javax.swing.JPanel {

    /** The class name */
    private static final String CLASS_NAME = LogCheckPane.class.getName();

    /** The logger */
    private static final Log logger = LogFactory.getLog(CLASS_NAME);
	/**
	 * Supplies the log checks and the predefined operator and message-type lists for this pane.
	 */
	private PaCManController pacmanController;

	/** The table that holds the log checks. */
    protected JTable parmsTable = null;

    /** The model for the parameters table */
    protected ParameterTableModel parmsTableModel = null;

    /** The scroll pane for the parameters table */
    private JScrollPane tableScrollPane = null;

    /**
     * Cell editors for columns 0 and 3. Their items are String[] pairs and their renderers show
     * element [1] of each pair.
     */
    private JComboBox cboOperators = null;
    private JComboBox cboMsgTypes = null;

    /**
     * Pairs from the controller, or null if it returned null or threw. The model matches operators
     * on element [0] and message types on element [1], but setValueAt stores element [0] for both.
     */
    private String[][] operators = null;
    private String[][] msgTypes = null;

    /** 
     * True if the Editor is to be read-only.
     */
    private boolean readOnly = true;

    /** Logchecks held in this model. */
    private List logCheckList = new ArrayList();
    
    /** Popup menu for the logcheck table */
    private JPopupMenu popupMenu = null;
    
    /** Action to add a row to the logcheck table */
    private AbstractAction rowAddAction = new AbstractAction(
            Utils.getCommonStringResource("Add.txt")) {
        // Appends a row whose text is the placeholder marker. The column 1 renderer shows that
        // marker as a gray prompt, and isCellEditable clears it when editing starts. The call
        // below makes the table reread every row, so the new row appears at the end.
        public void actionPerformed(java.awt.event.ActionEvent e) {
            LogCheck lgCheck = new LogCheck("_SDD_NEW_LOG_CHECK_","NEW",
                    "Y", "ERROR");
            logCheckList.add(lgCheck);
            parmsTableModel.fireTableDataChanged(); 
        }
    };
    
    /** Action to remove rows from the logcheck table */
    private AbstractAction rowRemoveAction = 
            new AbstractAction(Utils.getCommonStringResource("Remove.txt")) {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // stop editing the cell
                    if (parmsTable.isEditing()) {
                        // Commits any open edit before rows are removed. Otherwise the editor
                        // would later write its value through setValueAt to a row index that now
                        // points at a different entry, or past the end of the list.
                        parmsTable.getCellEditor().stopCellEditing(); 
                    }
                    // remove rows from the list and table model
                    int[] selRows = parmsTable.getSelectedRows();
                    LogCheck logCheck = null;
                    // Walks the selected indices from highest to lowest so that each removal
                    // leaves the lower indices valid. With rows {1,3} selected, row 3 goes first
                    // and then row 1; in ascending order, index 3 would name the old row 4 after
                    // row 1 was removed.
                    for (int i=selRows.length - 1; i>= 0; i--) {
                        // remove from list
                        logCheck = (LogCheck)logCheckList.get(selRows[i]);
                        logCheckList.remove(logCheck);
                        // remove from table
                        parmsTableModel.fireTableRowsDeleted(
                                selRows[i],selRows[i]);
                    }
                }
            };

	/**
	 * @param pacmanController the controller supplying the log checks
	 * @param readOnly true if the log checks may not be edited
	 */
	public LogCheckPane(PaCManController pacmanController, boolean readOnly) {
		// The constructor builds the popup, the table and the layout, then loads the combo lists,
		// then the log checks, and calls initializeTable last, because the model and renderers
		// depend on all three.
		this.pacmanController = pacmanController;
        this.readOnly = readOnly;
		// create the popup menu
        popupMenu = new JPopupMenu();
        // setAction replaces these literal labels with the action's own name, so the menu shows
        // the localized Add and Remove texts.
        JMenuItem menuItem = new JMenuItem("Add");
        this.popupMenu.add(menuItem);
        menuItem.setAction(this.rowAddAction);
        menuItem = new JMenuItem("Remove");
        menuItem.setAction(this.rowRemoveAction);
        this.popupMenu.add(menuItem);

        // set up the layout
        setLayout(new BorderLayout());

        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        // This GridBagLayout replaces the BorderLayout set just above, so the GridBagLayout is the
        // one that arranges the scroll pane.
        setLayout(gridBag); 

		// create the table for the parameters
		this.parmsTable = new JTable();
        this.parmsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Re-evaluates the Remove action each time the selection changes, so it is enabled only
        // while at least one row is selected.
        this.parmsTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(javax.swing.event.ListSelectionEvent e){
                    setActions();
                }
            }
        );
        // have any editor terminate when it loses focus 
        // so modified data will be saved
        this.parmsTable.putClientProperty(
                "terminateEditOnFocusLost", Boolean.TRUE); 
        
        // Sets the initial state. With no rows selected yet, Remove starts disabled in edit mode.
        setActions();

		// put the table inside a scrollpane
        this.tableScrollPane = new JScrollPane(this.parmsTable);
        this.tableScrollPane.setBorder(
        		BorderFactory.createTitledBorder(
        				BorderFactory.createEtchedBorder()
        				, RB.getStringResource("LogCheckPane.logBorderTitle.txt")
        				, TitledBorder.LEFT
        				, TitledBorder.TOP
        			)
        	);
        // Weights of 1.0 let the scroll pane take all extra space in both directions.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1; 
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(this.tableScrollPane, gbc);
        add(this.tableScrollPane);
        
        // The popup listener is added to the scroll pane as well as the table, so a right-click on
        // the empty area below the last row also opens the menu.
        if (!readOnly) {
            this.parmsTable.addMouseListener(new PopupListener());   
            this.tableScrollPane.addMouseListener(new PopupListener());   
        }
        
        // Must run before initializeTable, which passes cboOperators and cboMsgTypes to
        // DefaultCellEditor.
        buildOperatorList();
        buildMsgTypeList();

        // Exceptions from getLogChecks are only printed. The list below is read from the
        // controller either way.
        try {
            pacmanController.getLogChecks();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The model and the renderers read this field on every call, so it has to be set before
        // initializeTable builds the model.
        logCheckList = pacmanController.getLogCheckList();
        initializeTable();
	}
	
    /**
     * Loads the operator pairs under the key "LOGCHECKOPERS". A null result gives an empty combo
     * box. If the call throws, the error goes to handleException and both operators and
     * cboOperators stay null.
     */
    private void buildOperatorList() {
        try {
            operators = pacmanController.getPredefinedList("LOGCHECKOPERS");
            if (operators != null) {
                this.cboOperators = new JComboBox(operators);
            } else {
                this.cboOperators = new JComboBox();
            }
            this.cboOperators.setRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
                    Object ret = value;
                    // Items are String[] pairs, so the pair's element [1] is rendered. Any other
                    // value is rendered as it is.
                    if (value instanceof String[] ) {
                        ret = ((String[])value)[1];
                    }
                    return super.getListCellRendererComponent(list,ret,index,isSelected,cellHasFocus);
                }
            });
        } catch (Exception ex) {
            PaCManController.handleException(
                            this, "Error getting list of possible operators.", ex);
        }
    }

    /**
     * Loads the message-type pairs under the key "LOGCHECKMSGTYPES" and handles null results and
     * exceptions the same way buildOperatorList does.
     */
    private void buildMsgTypeList() {
        try {
            msgTypes = pacmanController.getPredefinedList("LOGCHECKMSGTYPES");
            if (msgTypes != null) {
                this.cboMsgTypes = new JComboBox(msgTypes);
            } else {
                this.cboMsgTypes = new JComboBox();
            }
            this.cboMsgTypes.setRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
                    Object ret = value;
                    if (value instanceof String[] ) {
                        ret = ((String[])value)[1];
                    }
                    return super.getListCellRendererComponent(list,ret,index,isSelected,cellHasFocus);
                }
            });
        } catch (Exception ex) {
            PaCManController.handleException(
                            this, "Error getting list of possible message types.", ex);
        }
    }

	/**
     * Sets the enabled state of each of the actions based on the state of the
     * current selection and whether or not we are in read-only mode.
     */
    private void setActions() {
        // In read-only mode nothing is changed, and the popup that uses these actions is never
        // attached.
        if (!readOnly) {
            this.rowAddAction.setEnabled(true);
            if (parmsTable.getSelectedRowCount() == 0) {
                this.rowRemoveAction.setEnabled(false);
            } else {
                this.rowRemoveAction.setEnabled(true);
            }
        } 
    }

    /**
     * Creates a fresh model on every call. setModel makes the table rebuild its columns from the
     * new model, so the editors and renderers below must be installed after it. Column indices 0
     * to 4 follow the header order in ParameterTableModel.
     */
    public void initializeTable() {
        // create the model for the table
        parmsTableModel = new ParameterTableModel();
        parmsTable.setModel(parmsTableModel);

        // set up the second column (search text)
        TableColumn c = parmsTable.getColumnModel().getColumn(1);
        DefaultTableCellRenderer myRend = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
                Object ret = value;
                // The view row is used directly as an index into logCheckList, so the table's row
                // order must match the list order.
                boolean isNew = "_SDD_NEW_LOG_CHECK_".equalsIgnoreCase(((LogCheck)logCheckList.get(row)).getText());
                if (isNew) {
                    ret = RB.getStringResource("LogCheckPane.typeTextMsg.txt");
                }
                // The gray prompt is shown in place of the placeholder marker. Other rows get
                // black text on a white background, which also replaces the selection background
                // the superclass applied.
                Component comp = super.getTableCellRendererComponent(table,ret,isSelected,hasFocus,row,column);
                if (isNew) {
                    comp.setForeground(Color.GRAY);
                } else {
                    comp.setForeground(Color.BLACK);
                    comp.setBackground(Color.WHITE);
                }
                return comp;
            }
        };
        c.setCellRenderer(myRend);
        c.setPreferredWidth(170);

        // set up the first column (an operator)
        c = parmsTable.getColumnModel().getColumn(0);
        // Selecting an item commits its String[] pair, which setValueAt reduces to element [0].
        c.setCellEditor(new DefaultCellEditor(cboOperators));
        myRend = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
                boolean isNew = false;
                Object ret = value;
                // A null value means getValueAt found no operator pair matching the row. That case
                // is drawn as a gray prompt.
                if (value == null) {
                    ret = RB.getStringResource("LogCheckPane.selOperMsg.txt");
                    isNew = true;
                } else {
                    // Any other value is one of the operator pairs, so its element [1] is shown.
                    ret = ((String[])value)[1];
                }
                Component comp = super.getTableCellRendererComponent(table,ret,isSelected,hasFocus,row,column);
                if (isNew) {
                    comp.setForeground(Color.GRAY);
                } else {
                    comp.setForeground(Color.BLACK);
                    comp.setBackground(Color.WHITE);
                }
                return comp;
            }
        };
        c.setCellRenderer(myRend);
        c.setPreferredWidth(110);

        // set up the third column (case sensitive)
        c = parmsTable.getColumnModel().getColumn(2);
        JCheckBox cb = new JCheckBox();
        cb.setHorizontalAlignment(SwingConstants.CENTER);
        // The checkbox editor hands a Boolean to setValueAt, which casts the value for column 2.
        c.setCellEditor(new DefaultCellEditor(cb));
        myRend = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
               // Renders through the superclass first only to borrow its colors, so the new
               // checkbox shows the same selection highlight as other cells. getValueAt autoboxes
               // the flag, so the cast to Boolean holds for every row.
               Component def = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
               Color foreg = def.getForeground();
               Color backg = def.getBackground();
               JCheckBox cb = new JCheckBox("",((Boolean)value).booleanValue());
               cb.setForeground(foreg);
               cb.setBackground(backg);
               cb.setHorizontalAlignment(SwingConstants.CENTER);
               // Reads the flag straight from the LogCheck, the same source getValueAt used for
               // value.
               boolean isCaseSensitive = ((LogCheck)logCheckList.get(row)).isCaseSensitive();
               if (isCaseSensitive) {
                   cb.setSelected(true);
               } else {
                   cb.setSelected(false);
               }
               return cb;
            }
        };
        c.setCellRenderer(myRend);
        c.setPreferredWidth(80);
        
        // set up the fourth column (message type)
        c = parmsTable.getColumnModel().getColumn(3);
        // The combo editor commits a String[] pair, and setValueAt stores its element [0] through
        // setMsgType.
        c.setCellEditor(new DefaultCellEditor(cboMsgTypes));
        myRend = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
                Object ret = value;
                // Pairs show element [1]. A null value, meaning no matching pair, is passed on as
                // it is.
                if (value instanceof String[] ) {
                    ret = ((String[])value)[1];
                }
                return super.getTableCellRendererComponent(table,ret,isSelected,hasFocus,row,column);
            }
        };
        c.setCellRenderer(myRend);
        c.setPreferredWidth(80);

        // set up the fifth column (use as return code)
        c = parmsTable.getColumnModel().getColumn(4);
        JCheckBox rcCb = new JCheckBox();
        rcCb.setHorizontalAlignment(SwingConstants.CENTER);
        // Column 4 is the last column and the only one isCellEditable leaves editable in read-only
        // mode.
        c.setCellEditor(new DefaultCellEditor(rcCb));
        myRend = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
               Component def = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
               Color foreg = def.getForeground();
               Color backg = def.getBackground();
               JCheckBox rcCb = new JCheckBox("",((Boolean)value).booleanValue());
               rcCb.setForeground(foreg);
               rcCb.setBackground(backg);
               rcCb.setHorizontalAlignment(SwingConstants.CENTER);
               // The checked state comes from the LogCheck itself, as in column 2.
               boolean useAsReturnCode = ((LogCheck)logCheckList.get(row)).useAsReturnCode();
               if (useAsReturnCode) {
                   rcCb.setSelected(true);
               } else {
                   rcCb.setSelected(false);
               }
               return rcCb;
            }
        };
        c.setCellRenderer(myRend);
        c.setPreferredWidth(80);
        
    } 

    /**
     * Replaces the list the table shows. Null becomes an empty list, so getRowCount never
     * dereferences null. parmsTableModel must already exist, which the constructor ensures by
     * calling initializeTable.
     */
    public void setLogCheckModel(List logChecks) {
        if (logChecks != null) {
            this.logCheckList = logChecks;
        } else {
            this.logCheckList = new ArrayList();
        }
        this.parmsTableModel.fireTableDataChanged();
    }

    public List getLogCheckList() {
        return this.logCheckList;
    }

    public List showDialog(Component parent) throws Exception {
        // Wraps this pane in a new dialog owned by the frame that contains parent.
        final JDialog logCheckPane = new JDialog(JOptionPane.getFrameForComponent(parent));
        logCheckPane.getContentPane().removeAll();
        
        logCheckPane.setSize(600,450);
        // The dialog is modal, so show below blocks until one of the buttons disposes it.
        logCheckPane.setModal(true);
        logCheckPane.setTitle(RB.getStringResource("LogCheckPane.title.txt"));
        logCheckPane.setLocationRelativeTo(parent);

        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        // create a panel to hold this pane and the buttons
        JPanel mainDialogPanel = new JPanel(gridBag);
        logCheckPane.getContentPane().add(mainDialogPanel);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1; 
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        // setConstraints stores a copy of gbc, so reusing and changing the same gbc for later
        // components leaves earlier constraints untouched.
        gridBag.setConstraints(this, gbc);
        mainDialogPanel.add(this);

        JPanel mainButtonsPanel = new JPanel();
        // The same GridBagLayout object arranges both mainDialogPanel and the button panel.
        mainButtonsPanel.setLayout(gridBag);
        // The button row gets weight 0, so the pane above receives all the extra space.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1; 
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gridBag.setConstraints(mainButtonsPanel, gbc);
        mainDialogPanel.add(mainButtonsPanel);

        JButton btnOK = new JButton(Utils.getCommonStringResource("Ok.txt"));
        btnOK.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               // OK and Cancel both only close the dialog. Edits already went into the LogCheck
               // objects through setValueAt, so the list returned below is the same object either
               // way.
               logCheckPane.dispose();
           }
        });
        // With fill NONE, each button keeps its preferred size.
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1; 
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gridBag.setConstraints(btnOK, gbc);
        mainButtonsPanel.add(btnOK);

        JButton btnCancel = new JButton(Utils.getCommonStringResource("Cancel.txt"));
        btnCancel.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               logCheckPane.dispose();
           }
        });
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1; 
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gridBag.setConstraints(btnCancel, gbc);
        mainButtonsPanel.add(btnCancel);

        // modal: blocks until the dialog is closed
        logCheckPane.show();
        // After the dialog closes, makes the table reread all rows from logCheckList.
        parmsTableModel.fireTableDataChanged();

        // Returns the list instance this pane edits, not a copy.
        return this.logCheckList;
    }

    /**
     * Model for the table that shows the parameters.
     */
    protected class ParameterTableModel extends AbstractTableModel {

        /** The names of the columns to be shown in this table. */
        public String[] columnNames = new String[0];
        
        /**
         * Creates a new ParameterTableModel object.
         */
        public ParameterTableModel() {
            // The header order fixes the column indices used in getValueAt, setValueAt,
            // isCellEditable and initializeTable: operator, search text, case sensitive, message
            // type, and the return-code flag.
            this.columnNames = new String[] {
                    RB.getStringResource("LogCheckPane.operatorColHeading.txt"),
                    RB.getStringResource("LogCheckPane.searchTextColHeading.txt"),
                    RB.getStringResource("LogCheckPane.caseSensitiveColHeading.txt"),
                    RB.getStringResource("LogCheckPane.mstTypeColHeading.txt"),
                    RB.getStringResource("LogCheckPane.failConditionText.txt")};
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            // Always 5, the number of headers set in the constructor.
            return this.columnNames.length;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex) {
            return this.columnNames[columnIndex];
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            // Reads the field on every call, so replacing logCheckList and then firing
            // fireTableDataChanged is enough to show a new list.
            return logCheckList.size();
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object ret = null;

            // Columns 0 and 3 return one of the combo pairs, or null if none matches. Columns 1, 2
            // and 4 return the row's text and its two boxed booleans.
            switch (columnIndex) {
                case 0:
                    // get string for the order, and then retrieve the string-pair that needs to be selected
                    String opers = ((LogCheck)logCheckList.get(rowIndex)).getOperator();
                    // Matches the stored operator against element [0] of each pair, ignoring case.
                    // For example, "abc" matches a pair whose first element is "ABC". The pair
                    // itself is returned so the combo editor can preselect it. With no match, or
                    // with operators null, the loop ends and null is returned.
                    for (int j=0; j<(operators!=null?operators.length:0); j++) {
                        String[] res = operators[j];
                        if (res[0].equalsIgnoreCase(opers)) {
                            return res;
                        }
                    }
                    break;
                case 1:
                	ret = ((LogCheck)logCheckList.get(rowIndex)).getText();
                	break;
                case 2:
                	ret = ((LogCheck)logCheckList.get(rowIndex)).isCaseSensitive();
                	break;
                case 3:
                    // get string for the type, and then retrieve the string-pair that needs to be selected
                    String tmp = ((LogCheck)logCheckList.get(rowIndex)).getMsgTypeText();
                    // Unlike column 0, this compares element [1] of each pair with getMsgTypeText,
                    // ignoring case.
                    for (int j=0; j<(msgTypes!=null?msgTypes.length:0); j++) {
                        String[] res = msgTypes[j];
                        if (res[1].equalsIgnoreCase(tmp)) {
                            return res;
                        }
                    }
                    break;
                case 4:
                    ret = ((LogCheck)logCheckList.get(rowIndex)).useAsReturnCode();
                    break;
            }
            return ret;
        }
        
        /* 
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Clears the placeholder text when the table asks whether column 1 is editable, which
            // JTable does when an edit starts. This runs before the read-only check, so it also
            // happens when false is then returned.
            if ((columnIndex == 1) && ("_SDD_NEW_LOG_CHECK_".equalsIgnoreCase(((LogCheck)logCheckList.get(rowIndex)).getText()))) {
                ((LogCheck)logCheckList.get(rowIndex)).setText("");
            }
            // In read-only mode, columns 0 to 3 are locked and only column 4 (getColumnCount() -
            // 1) stays editable.
            if ((readOnly) && (columnIndex < getColumnCount() - 1)) {
                return false;
            }
            return true;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            logger.debug("Trying to set "+aValue+" at "+rowIndex+", "+columnIndex);
            switch (columnIndex) {
                case 0:
                    // A null selection falls back to the first operator pair.
                    if (aValue == null) {
                        aValue = operators[0];
                    }
                    ((LogCheck)logCheckList.get(rowIndex)).setOperator(((String[])aValue)[0]);
                    break;
                case 1:
                    ((LogCheck)logCheckList.get(rowIndex)).setText((String)aValue);
                    break;
                case 2:
                    ((LogCheck)logCheckList.get(rowIndex)).setCaseSensitive(((Boolean)aValue).booleanValue());
                    break;
                case 3:
                    ((LogCheck)logCheckList.get(rowIndex)).setMsgType(((String[])aValue)[0]);
                    break;
                case 4:
                    ((LogCheck)logCheckList.get(rowIndex)).setAsReturnCode(((Boolean)aValue).booleanValue());
                    break;
            }
        }
    }
    
    /**
     * This class will handle displaying the popup menus for the data model table.
     */
    private class PopupListener extends MouseAdapter {
        /**
         * Overridden to display a popup menu
         */
        public void mousePressed(MouseEvent e) {
            // Both press and release are checked because the popup trigger arrives on press on
            // some platforms and on release on others.
            maybeShowPopup(e);
        }

        /**
         * Overridden to display a popup menu
         */
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Displays the popup menu if needed
         * 
         * @param e the <code>java.awt.event.MouseEvent</code>.
         */
        private void maybeShowPopup(MouseEvent e) {       
            parmsTable.rowAtPoint(e.getPoint());

            // Refreshes the enabled state of Remove for the current selection before the menu is
            // shown.
            if (e.isPopupTrigger()) {
                 // enable / disable the other actions
                setActions();
                
             // show the popup menu at the appropriate location
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
