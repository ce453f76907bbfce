/*
 * A Swing panel that edits an ordered list of tab names held in a caller-supplied Vector, shown as
 * a one-column table inside its own JFrame. The actions reorder, add, rename and remove rows
 * through TaskTableModel, which works on that same Vector, so the caller's list changes as the
 * user edits. Cancel rebuilds the Vector from a copy taken in the constructor, while OK and
 * closing the window keep the edits. setActions recomputes which actions are enabled from the
 * selection and browseMode after changes. The constructor must run before showDialog, and
 * showDialog before close, OK or Cancel, because those use the frame it creates.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.nls.Utils;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TabPaneEditor extends JPanel {
    private static final String CLASS_NAME = TabPaneEditor.class.getName();
    /**
     * The simple class name plus a dot, i.e. "TabPaneEditor.", passed along with the menu key
     * names in setPopUpMenus.
     */
    private static final String MAIN_RESOURCE_TAG =
            new StringBuffer().append (CLASS_NAME.substring (CLASS_NAME.lastIndexOf ('.') + 1)).append (".").toString ();
    private static final Log logger = LogFactory.getLog (CLASS_NAME);
    private PaCManController pacmanController;


    private JTable taskTable = null;
    private TaskTableModel taskTableModel = null;
    private JScrollPane tableScrollPane = null;

    private JPanel orderPanel = null;
    private JButton orderUp = null;
    private JButton orderDown = null;
    private JButton btnSetInitTask = null;
    private JPanel mainPanel = null;
    private String colorMask = null;

    private JFrame dlgMain = null;

    private JPopupMenu popup = null;
    private JLabel lblCdvSelection = null;

    private JLabel lblInitTask = null;
    private JTextField txtInitFile = null;


    // START Actions.
    private boolean browseMode = false;

    /**
     * Moves every selected row up one place and reselects the moved rows, so repeated clicks keep
     * moving the same rows.
     */
    private AbstractAction rowsUpAction =
        new AbstractAction (Utils.getCommonStringResource ("common.Up.txt")) {
            public void actionPerformed (ActionEvent e) {

                // The selection is read before it is cleared, because clearing empties it and each
                // moved row is then reselected at its new index.
                int[] selRows = taskTable.getSelectedRows ();
                taskTable.clearSelection ();

                // Rows are handled in ascending order so each row moves into the slot freed above
                // it; selection {2,3} sends row 2 to 1, then row 3 to 2, keeping their relative
                // order and reselecting rows 1 and 2.
                for (int i = 0; i < selRows.length; i++) {
                    taskTableModel.moveRowUpOne (selRows[i]);
                    int destRow = selRows[i] - 1;

                    taskTable.addRowSelectionInterval (destRow, destRow);
                }
                // The selection listener ignores non-adjusting events such as the reselection
                // above, so this call is what refreshes the up and down enabled states at the list
                // ends.
                setActions ();
            }
        };

    private AbstractAction rowsDownAction =
        new AbstractAction (Utils.getCommonStringResource ("common.Down.txt")) {
            public void actionPerformed (ActionEvent e) {
                int[] selRows = taskTable.getSelectedRows ();
                taskTable.clearSelection ();

                // Descending order mirrors the up action; with {2,3}, row 3 moves to 4 first, then
                // row 2 to 3, so neither move overwrites the other's target.
                for (int i = selRows.length - 1; i >= 0; i--) {
                    taskTableModel.moveRowDownOne (selRows[i]);
                    int destRow = selRows[i] + 1;

                    taskTable.addRowSelectionInterval (destRow, destRow);
                }
                setActions ();
            }
        };
    private AbstractAction newJobAction =
        new AbstractAction (Utils.getCommonStringResource ("common.New.txt")) {
            public void actionPerformed (ActionEvent e) {
                taskTableModel.fireTableDataChanged ();

            }
        };
    private AbstractAction openJobAction =
        new AbstractAction (Utils.getCommonStringResource ("common.Open.txt")) {
            public void actionPerformed (ActionEvent e) {
            }
        };
    /**
     * Inserts a new tab name after the lowest selected row, or at the end when nothing is
     * selected; with 3 rows and row 1 selected the new row lands at index 2, with none selected at
     * index 3.
     */
    private AbstractAction addTaskAction = new AbstractAction (Utils.getCommonStringResource (
                "common.Add.txt")) {
            public void actionPerformed (ActionEvent e) {
                int selRow = taskTable.getSelectedRow ();
                int curSelectedRow = taskTableModel.getRowCount ();
                taskTable.clearSelection ();
                if (selRow > -1) {
                    curSelectedRow = selRow + 1;
                }
                Object something =
                    JOptionPane.showInputDialog (null, "Provide new tab name.", "Add Tab",
                        JOptionPane.INFORMATION_MESSAGE, null, null, "");

                // A null result means the dialog was cancelled; blank or whitespace-only names are
                // also ignored, and stored names are trimmed, so "  Main  " becomes "Main".
                if (something != null) {
                    String newTabName = (String) something;

                    if (!"".equals (newTabName.trim ()
                                                  )) {
                        taskTableModel.addRow (newTabName.trim (), curSelectedRow);
                        taskTableModel.fireTableDataChanged ();
                        // The new row becomes the only selection, since the selection was cleared
                        // before the dialog opened.
                        taskTable.addRowSelectionInterval (curSelectedRow, curSelectedRow);
                    }
                }
            }
        };
    private AbstractAction saveAsFileAction = new AbstractAction () {
            public void actionPerformed (ActionEvent e) {
            }
        };
    private AbstractAction saveFileAction = new AbstractAction () {
            public void actionPerformed (ActionEvent e) {
            }
        };
    private AbstractAction copyAction =
        new AbstractAction (Utils.getCommonStringResource ("common.Copy.txt")) {
            public void actionPerformed (ActionEvent e) {
            }
        };
    /**
     * Removes all selected rows from the caller's Vector.
     */
    private AbstractAction removeAction =
        new AbstractAction (Utils.getCommonStringResource ("Remove.txt")) {
            public void actionPerformed (ActionEvent e) {
                int[] selRows = taskTable.getSelectedRows ();

                // Rows are removed from the highest index down so earlier removals do not shift
                // rows still to be removed; with {1,3}, removing 1 first would turn the old row 3
                // into index 2.
                for (int i = selRows.length - 1; i >= 0; i--) {
                    taskTableModel.removeRow (selRows[i]);
                    taskTableModel.fireTableDataChanged ();
                }
            }
        };

    /**
     * Renames the lowest selected row, pre-filling the dialog with its current name; setActions
     * enables this only when exactly one row is selected.
     */
    private AbstractAction parmsAction = new AbstractAction ("ParmsAction") {
            public void actionPerformed (ActionEvent e) {
                int selRow = taskTable.getSelectedRow ();
                String tabName = (String ) taskTable.getValueAt (selRow, 0);

                String newTabName =
                    (String ) JOptionPane.showInputDialog (null, "Change Tab Name", "Rename Tab",
                        JOptionPane.INFORMATION_MESSAGE, null, null, tabName);
                // A null result means the dialog was cancelled
                if (newTabName != null && !"".equals (newTabName.trim ()
                                              )) {
                    taskTableModel.replaceRow (newTabName.trim (), selRow);
                    taskTableModel.fireTableDataChanged ();
                    taskTable.addRowSelectionInterval (selRow, selRow);
                }
            }
        };

    private AbstractAction initializeTaskAction = new AbstractAction ("Define Button") {
            public void actionPerformed (ActionEvent e) {
            }
        };
    /**
     * Disposes the frame through close, so it needs showDialog to have run first.
     */
    public AbstractAction closeAction = new AbstractAction (Utils.getCommonStringResource (
                "Close.txt")) {
            public void actionPerformed (ActionEvent e) {
                close ();
            }
        };

    // STOP Actions.
    // START Constructors.
    public TabPaneEditor (PaCManController pacmanController, boolean browseMode , Vector rowdata) {
        // The Vector passed in is edited in place by the table model, and a copy of it is kept for
        // Cancel.
        super ();
        this.browseMode = browseMode;
        this.pacmanController = pacmanController;
        setLayout (new BorderLayout ());
        // One GridBagLayout instance serves this panel, mainPanel and orderPanel; it keeps
        // constraints per component and copies them in setConstraints, which is why the single gbc
        // object can be reset field by field and reused for every component.
        GridBagLayout gridBag = new GridBagLayout ();
        GridBagConstraints gbc = new GridBagConstraints ();
        gbc.fill = GridBagConstraints.BOTH;

        setLayout (gridBag);

        mainPanel = new JPanel ();
        mainPanel.setLayout (gridBag);

        // Add controls.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets (2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        // mainPanel fills the outer panel's only cell, and its weights of 1.0 give it all extra
        // space when the frame is resized.
        gridBag.setConstraints (mainPanel, gbc);
        add (mainPanel);

        JPanel buttonPanel = new JPanel ();
        JButton ok = new JButton ("OK");

        // OK only disposes the frame; the edits are already in the caller's Vector.
        ok.addActionListener (new ActionListener () {
                public void actionPerformed (ActionEvent ae) {
                    dlgMain.dispose ();
                }
            });
        buttonPanel.add (ok);

        JButton cancel = new JButton ("Cancel");
        // callerRows is the very Vector the table model edits, while originalRows is a separate
        // Vector holding the same elements as they were at construction.
        final Vector callerRows = rowdata;
        final Vector originalRows = new Vector (rowdata);

        cancel.addActionListener (new ActionListener () {
                public void actionPerformed (ActionEvent ae) {
                    // The caller's Vector object is refilled rather than replaced, so every holder
                    // of that reference sees the original rows again; the table is then told to
                    // redraw from the restored data.
                    callerRows.clear ();
                    callerRows.addAll (originalRows);
                    taskTableModel.fireTableDataChanged ();
                    dlgMain.dispose ();
                }
            });
        buttonPanel.add (cancel);

        // Create the table
        taskTable = new JTable ();
        // Column widths are not stretched to the viewport, so the scroll pane shows a horizontal
        // scroll bar when the column is wider.
        taskTable.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
        taskTable.getSelectionModel ().addListSelectionListener (new ListSelectionListener () {
                public void valueChanged (ListSelectionEvent e) {
                    // Only adjusting events with a row selected update the actions and print the
                    // lowest selected index; events with getValueIsAdjusting false are ignored
                    // here.
                    if (e.getValueIsAdjusting ()) {
                        if (taskTable.getSelectedRow () > -1) {
                            setActions ();

                            ListSelectionModel lsm = (ListSelectionModel) e.getSource ();

                            if (lsm.isSelectionEmpty () == false) {
                                int selectedRow = lsm.getMinSelectionIndex ();
                                System.out.println (new StringBuffer ().append ("selectedRow is ").append (
                                        selectedRow).toString ());
                            }
                        }
                    }
                }
            });

        tableScrollPane = new JScrollPane (taskTable);
        tableScrollPane.setBorder (BorderFactory.createTitledBorder (
                BorderFactory.createEtchedBorder (), "Source:", TitledBorder.LEFT, TitledBorder.TOP));

        // The table sits at column 0, row 1 of mainPanel, and its weights of 1.0 let it take all
        // spare width and height.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets (2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints (tableScrollPane, gbc);
        mainPanel.add (tableScrollPane);

        //add order buttons to a panel
        orderPanel = new JPanel ();
        orderPanel.setLayout (gridBag);

        // The order buttons sit at column 1 beside the table with zero weight, so they keep their
        // preferred size.
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets (0, 0, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints (orderPanel, gbc);
        mainPanel.add (orderPanel);

        // The buttons are built from the actions, so when setActions enables or disables an action
        // the matching button follows.
        orderUp = new JButton (rowsUpAction);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets (1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints (orderUp, gbc);
        orderPanel.add (orderUp);

        orderDown = new JButton (rowsDownAction);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets (1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints (orderDown, gbc);
        orderPanel.add (orderDown);
        // The OK/Cancel panel sits at row 2 starting at column 1 and spans two columns, below the
        // order buttons.
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets (0, 0, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints (buttonPanel, gbc);
        mainPanel.add (buttonPanel);

        // Try and set the color.
        if ((colorMask != null) && (colorMask.length () == 6)) {
            try {
                int rgb = Integer.decode (new StringBuffer ().append ("0x").append (colorMask)
                                                             .toString ()).intValue ();
                Color colorMaskColor = new Color (rgb);

                setBackground (colorMaskColor);
                orderPanel.setBackground (colorMaskColor);
            } catch (NumberFormatException ex) {
                // A mask with non-hex characters is logged at debug level and the default
                // background stays.
                logger.debug (new StringBuffer ().append (
                        "Caught NumberFormatException trying to set color ").append (colorMask)
                                                 .toString ());
            }
        }
        // The table model is set up after the scroll pane exists because setPopUpMenus adds a
        // listener to it, and setActions runs last so the buttons start out matching the empty
        // selection.
        initializeTable (rowdata);
        setActions ();

    }

    /**
     * In edit mode, add and save are always on and the rest depend on the selection: none selected
     * disables all row actions; one selected enables copy, remove and rename, with up off on the
     * first row and down off on the last, so with 4 rows and row 3 selected up is on and down is
     * off; several selected leaves only remove on. Browse mode disables every action listed.
     */
    private void setActions () {
        if (!browseMode) {
            this.addTaskAction.setEnabled (true);
            this.saveFileAction.setEnabled (true);
            this.saveAsFileAction.setEnabled (true);

            if ((taskTable.getSelectedRowCount () == 0)) {
                //disable
                this.rowsUpAction.setEnabled (false);
                this.rowsDownAction.setEnabled (false);
                this.copyAction.setEnabled (false);
                this.removeAction.setEnabled (false);
                this.parmsAction.setEnabled (false);
            } else if ((taskTable.getSelectedRowCount () == 1)) {
                if (taskTable.getSelectedRow () == 0) {
                    this.rowsUpAction.setEnabled (false);
                } else {
                    this.rowsUpAction.setEnabled (true);
                }

                if (taskTable.getSelectedRow () == (taskTable.getRowCount () - 1)) {
                    this.rowsDownAction.setEnabled (false);
                } else {
                    this.rowsDownAction.setEnabled (true);
                }

                this.copyAction.setEnabled (true);
                this.removeAction.setEnabled (true);
                this.parmsAction.setEnabled (true);
            } else {
                this.rowsUpAction.setEnabled (false);
                this.rowsDownAction.setEnabled (false);
                this.copyAction.setEnabled (false);
                this.removeAction.setEnabled (true);
                this.parmsAction.setEnabled (false);
            }
        } else {
            this.openJobAction.setEnabled (false);
            this.newJobAction.setEnabled (false);
            this.saveFileAction.setEnabled (false);
            this.saveAsFileAction.setEnabled (false);
            this.addTaskAction.setEnabled (false);
            this.rowsUpAction.setEnabled (false);
            this.rowsDownAction.setEnabled (false);
            this.copyAction.setEnabled (false);
            this.removeAction.setEnabled (false);
            this.parmsAction.setEnabled (false);
            this.initializeTaskAction.setEnabled (false);
        }
    }

    /**
     * Initialize table model
     *
     */
    public void initializeTable (Vector rowdata) {
        // The model keeps the passed Vector itself, so all row edits land in the caller's data.
        taskTableModel = new TaskTableModel (rowdata);

        taskTable.setModel (taskTableModel);

        // Multiple-interval selection lets the up, down and remove actions work on any set of
        // rows, not just a contiguous block.
        taskTable.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // A fixed preferred viewport size keeps the visible table area at 200x200 inside the
        // scroll pane, since auto-resize is turned off.
        taskTable.setPreferredScrollableViewportSize (new Dimension (200, 200));

        setPopUpMenus ();
    }

    /**
     * Sets up context-sensitive pop-up menus for the task table
     */
    private void setPopUpMenus () {
        popup = new JPopupMenu ();
        JMenuItem menuItem = new JMenuItem (addTaskAction);
        // The popup offers add, remove and rename, each built from the same action object that the
        // buttons and enable logic use.
        menuItem =
            RB.makeMenuItem (addTaskAction, MAIN_RESOURCE_TAG, "mnuAddTask.txt", "mnudescAddTask.txt",
                "mnumnemAddTask.txt", "mnuacclAddTask.txt");
        popup.add (menuItem);


        menuItem =
            RB.makeMenuItem (removeAction, MAIN_RESOURCE_TAG, "mnuRemoveTask.txt", "mnudescRemoveTask.txt",
                "mnumnemRemoveTask.txt", "mnuacclRemoveTask.txt");
        popup.add (menuItem);

        menuItem =
            RB.makeMenuItem (parmsAction, MAIN_RESOURCE_TAG, "mnuParmTask.txt", "mnudescParmTask.txt",
                "mnumnemParmTask.txt", "mnuacclParmTask.txt");
        popup.add (menuItem);

        // The listener is also attached to the scroll pane so a right-click in the empty area
        // below the rows can open the menu.
        taskTable.addMouseListener (new PopupListener ());

        tableScrollPane.addMouseListener (new PopupListener ());
    }

    /**
     * Creates a new frame on each call and stores it in dlgMain, which close, OK and Cancel
     * dispose.
     */
    public void showDialog () {
        dlgMain = new JFrame ("TabPane Manager");
        dlgMain.getContentPane ().setLayout (new BorderLayout ());

        dlgMain.getContentPane ().add (this);
        // The window's close button is routed through windowClosing to close, so closing the
        // window keeps edits just like OK.
        dlgMain.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
        dlgMain.pack ();
        dlgMain.setLocationRelativeTo (null);
        dlgMain.addWindowListener (new WindowAdapter () {
                public void windowClosing (WindowEvent e) {
                    close ();
                }
            });
        // setSize after pack overrides the packed size with a fixed 550 by 400 frame.
        dlgMain.setSize (550, 400);

        // The frame's glass pane is handed to the controller before the window is shown.
        pacmanController.addGlassPane (dlgMain.getRootPane ().getGlassPane ());
        dlgMain.show ();
        dlgMain.setExtendedState(Frame.NORMAL);
    }

    /**
     * Requires showDialog to have created dlgMain.
     */
    public void close () {
        dlgMain.dispose ();
    }

    /**
     * A one-column table model that reads and writes the caller's Vector directly; each element is
     * cast to String for display, so the Vector must hold Strings.
     */
    private class TaskTableModel extends AbstractTableModel {
        public String[] columnNames = { "Tab Name" };

        private Vector rowData = new Vector();

        public TaskTableModel (Vector rowdata) {
            rowData = rowdata;
            for (int x = 0;x<rowData.size();x++) {
                System.out.println (new StringBuffer().append("rowData ").append(x).append(" is ").append((String ) rowData.get(x)).toString());
            }
        }

        public int getColumnCount () {
            return columnNames.length;
        }

        @Override
        public String getColumnName (int columnIndex) {
            return columnNames[columnIndex];
        }

        public int getRowCount () {
            return rowData.size ();
        }

        public Object getValueAt (int row, int col) {
                String cellValue = (String ) rowData.get (row);

                return cellValue;
        }

        /**
         * Cells are not editable, so this is reached only from code, not from typing in the table.
         */
        @Override
        public void setValueAt (Object value, int row, int col) {
            rowData.remove (row);
            rowData.add (row , value);
            fireTableCellUpdated (row, 0);
        }

        @Override
        public boolean isCellEditable (int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Callers follow this with fireTableDataChanged so the table redraws every row after the
         * shift.
         */
        public void removeRow (int row) {
            rowData.remove (row);

            fireTableCellUpdated (0, 0);
        }

        /**
         * Removing then inserting at row - 1 swaps the row with its upper neighbour: [A,B,C] with
         * row 1 becomes [B,A,C]; row must be at least 1.
         */
        public void moveRowUpOne (int row) {
            Object value = rowData.remove (row);
            rowData.add (row - 1, value);
            fireTableCellUpdated (row - 1, 0);
        }

        /**
         * Removing B from [A,B,C] gives [A,C], and inserting at index 2 gives [A,C,B]; row must be
         * below the last index.
         */
        public void moveRowDownOne (int row) {
            Object value = rowData.remove (row);
            rowData.add (row + 1, value);
            fireTableCellUpdated (row + 1, 0);
        }

        /**
         * row may range from 0 to the current size, where size appends at the end.
         */
        public void addRow (Object value, int row) {
            rowData.add (row, value);
            fireTableCellUpdated (row , 0);
        }

        public void replaceRow (Object value, int row) {
            rowData.remove (row);
            rowData.add (row, value);
            fireTableCellUpdated (row, 0);
        }

    }

    /**
     * Shows the shared popup menu on the platform's popup trigger, which can arrive on either
     * press or release, so both events are checked.
     */
    private class PopupListener extends MouseAdapter {
        public void mousePressed (MouseEvent e) {
            maybeShowPopup (e);
        }

        public void mouseReleased (MouseEvent e) {
            maybeShowPopup (e);
        }

        private void maybeShowPopup (MouseEvent e) {
            taskTable.rowAtPoint(e.getPoint());

            if (e.isPopupTrigger ()) {
                // Actions are refreshed first so the menu items reflect the current selection when
                // the menu opens.
                setActions ();
                popup.show (e.getComponent (), e.getX (), e.getY ());
            }
        }
    }
}
