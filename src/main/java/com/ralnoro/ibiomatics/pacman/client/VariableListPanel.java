/*
 * Builds a form field that lets the user pick one or more variables from a tree of available
 * columns and reports the picks as mnemonics. The field definition comes from a Hashtable; when
 * MAXSELECTS is 1 the layout is a single-select tree with a Clear button, otherwise it is a tree,
 * move buttons, an ordered selected list and up/down buttons. The selected list holds
 * String[]{mnemonic, display name} pairs, which the result methods, the renderer and the actions
 * all read by index 0 and 1. The add, clear, reorder and single-select tree handlers fire an
 * item-changed event, mark the dependency property and fire a dependency event carrying the
 * space-joined selection. dependencyChanged reacts to a parent field by hiding, enabling or
 * disabling the controls, while isValidated and getResults check and export the same result array.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.de.applet.ColumnInfo;
import com.ralnoro.ibiomatics.de.applet.DMRTree;
import com.ralnoro.ibiomatics.de.applet.DataExplorerController;

import java.awt.BorderLayout;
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
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts both as a linked form item and as a listener for other linked items, so it receives item,
 * dependency and base-path events from the panels it is wired to.
 */
public class VariableListPanel extends LinkedItemPanel implements LinkedItemPanel.LinkedItemListener {

    private static final String CLASS_NAME = VariableListPanel.class.getName();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);
	private String id = null;
	private String link = null;
	private String labelStr = null;
	/**
	 * Tree wrapper holding the available variables. In single-select mode its tree selection is
	 * the result itself; in multi-select mode it is only the source for the Add button.
	 */
	private VarSelectionBuilder list = null;
	private JPanel availPanel = null;
	private JLabel availLabel = null;
	/**
	 * Ordered selected list, created only in the multi-select layout and null otherwise.
	 */
	private JList orderedList = null;
	private JPanel selectedPanel = null;
	private JPanel selPanel = null;
	private JLabel selectedLabel = null;
	/**
	 * Backs the selected list with String[]{mnemonic, display name} pairs. It is created in both
	 * modes but stays empty in single-select mode, and getResultArray relies on that emptiness to
	 * fall back to the tree selection.
	 */
	private DefaultListModel orderedListModel;
    private DefaultComboBoxModel selectFromListModel;
	private JButton upButton = null;
	private JButton downButton = null;
	private JPanel addPanel = null;
	private JButton clearButton = null;
    private JButton clearAllButton = null;
	private JButton addButton = null;
	private String macroVal = null;
	/**
	 * Lower bound on the number of results checked in isValidated; null means no lower bound.
	 */
	private Integer min = null;
	/**
	 * Upper bound on results. A value of 1 chooses the single-select layout, and -1 disables the
	 * upper-bound check in isValidated.
	 */
	private Integer max = null;
	/**
	 * Starts true and becomes false only when REQUIRED is false and a label is present. It drives
	 * the empty-selection checks in isValidated and decides whether a disabled field with no
	 * initial values stays editable.
	 */
	private boolean reqBool = true;
	private Boolean required = null;
	private Boolean protect = null;
	private Boolean enabled = null;
	private GridBagLayout gridbag = null;
    private DataExplorerController deController = null;
    private String[] valArray = null;
    protected ListSelectionModel listSelectionModel = null;
    /**
     * Set from MAXSELECTS at layout time and read by the actions, the tree listener and the result
     * methods to choose between the tree selection and the ordered list.
     */
    private boolean isSingleSelect = true;
    /**
     * Variable type constraint. Null or A accepts any column; otherwise a column is accepted only
     * when its datatype equals this value, and C or N picks the wording of the warning.
     */
    private String varType = null;
    /**
     * Initial mnemonics from INITIAL, normalized to an array; a single String becomes a
     * one-element array.
     */
    private String[] initial = null;
    /**
     * Kept so itemChanged can rebuild the initial selection from the same definition used at
     * construction.
     */
    private Hashtable fieldHash = null;
    /**
     * Sentinel returned by getResultArray when nothing is selected. isValidated rejects it for
     * required fields, and getResults returns null for it.
     */
    private final String NO_SELECTION = "<no selection>";
    /**
     * Second sentinel, treated like NO_SELECTION by isValidated and getResults and compared
     * case-insensitively.
     */
    private final String NONE_SELECTION = "*NONE*";

	/**
	 * createVariableListPanel builds the trees and seeds initial values from deController during
	 * construction, so the controller is needed before the panel exists.
	 */
	public VariableListPanel(Hashtable ht, PaCManController pc,
			DataExplorerController deCon) {
		super(ht, pc);
		fieldHash = ht;
		deController = deCon;
		gridbag = new GridBagLayout();
		this.setLayout(gridbag);
		setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		createVariableListPanel(ht);
		// Height is fixed at 250 in all three size hints, so only the width can grow, up to 1000.
		setMinimumSize(new Dimension(500, 250));
		setPreferredSize(new Dimension(500, 250));
		setMaximumSize(new Dimension(1000, 250));
	}

	/**
	 * Reads each optional key only when present, so absent keys leave the fields null and later
	 * null checks decide the defaults. A value of another type would fail on the cast.
	 */
	private void createVariableListPanel(Hashtable ht) {

		if (logger.isDebugEnabled())
	        logger.debug(">> createVariableListPanel");
		GridBagConstraints gbc = new GridBagConstraints();

		if (ht.containsKey("ID")) {
			id = (String) ht.get("ID");
		}
		if (ht.containsKey("LINK")) {
			link = (String) ht.get("LINK");
		}
		if (ht.containsKey("LABEL")) {
			labelStr = (String) ht.get("LABEL");
		}
		final String descrString = (String) ht.get("DESCRIPTION");
		if (ht.containsKey("MACROVALUE")) {
			macroVal = (String) ht.get("MACROVALUE");
		}
		if (ht.containsKey("MINSELECTS")) {
			min = (Integer) ht.get("MINSELECTS");
		}
		if (ht.containsKey("MAXSELECTS")) {
			max = (Integer) ht.get("MAXSELECTS");
		}
		if (ht.containsKey("REQUIRED")) {
			required = (Boolean) ht.get("REQUIRED");
		}
		if (ht.containsKey("PROTECTED")) {
			protect = (Boolean) ht.get("PROTECTED");
		}
		if (ht.containsKey("ENABLE")) {
			enabled = (Boolean) ht.get("ENABLE");
		}
		if (ht.containsKey("VARTYPE")) {
			varType = (String) ht.get("VARTYPE");
		}
		// A required field gets a leading asterisk on its label; for example, LABEL Age with
		// REQUIRED true shows *Age. REQUIRED false clears reqBool, but only when a label exists.
		if (required != null) {
			if (labelStr != null) {
				if (required.booleanValue()) {
					labelStr = "*" + labelStr;
				} else {
					reqBool = false;
				}
			}
		}
		if (labelStr != null) {
			label = new JLabel(labelStr);
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			gridbag.setConstraints(label, gbc);
			this.add(label);
		}

		/* set up the data */
		Object initialValues = ht.get("INITIAL");

		// INITIAL may be a String[] or a single String; anything else, including absence, leaves
		// initial null.
		if (initialValues instanceof String[]) {
			initial = (String[]) initialValues;
		} else {
			if (initialValues instanceof String && initialValues != null) {
				initial = new String[] { (String) initialValues };
			}
		}
		// ENABLE false disables the controls unless reqBool holds and there are no initial values,
		// in which case they stay enabled so a selection can still be made. For example, ENABLE
		// false with REQUIRED and INITIAL both absent keeps the field enabled.
		boolean enableBool = true;
		if (enabled != null) {
			if (!enabled.booleanValue()) {
				enableBool = false;

				if (reqBool && (initial == null)) {
					enableBool = true;
				}
			}
		}

		orderedListModel = new DefaultListModel();
		
		// The tree is created before the branch because the single-select branch uses it directly;
		// the multi-select branch replaces it with a fresh builder.
		list = new VarSelectionBuilder(null, deController);

		// LIST PANEL LAYOUT
		if (max != null && max.intValue() == 1) {
			// put vlist directly on panel and put an
			// 1. CLEAR button which clears vlist (same funct as CLEARALL in
			// select list)
			isSingleSelect = true;
			// Single-select layout: the tree sits in row 1, column 0 with all extra space, and a
			// Clear button sits to its right.
			list.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gridbag.setConstraints(list, gbc);
			this.add(list);

			// ClearAllAction reads isSingleSelect in its constructor, and the flag is already true
			// here, so this button is labelled Clear.
			JButton btnClearSelection = new JButton(new ClearAllAction());
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.CENTER;
			gridbag.setConstraints(btnClearSelection, gbc);
			this.add(btnClearSelection);
			list.setEnabledTree(enableBool);
			btnClearSelection.setEnabled(enableBool);

		} else {
			isSingleSelect = false;
			// select list
			list = new VarSelectionBuilder(null, deController);
			// Discontiguous selection lets several variables be chosen in the tree and added with
			// one Add click.
			list.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			// The nested panel uses its own GridBagLayout: column 0 holds the tree, 1 the move
			// buttons, 2 the selected list and 3 the up/down buttons, with labels in row 0 and
			// controls in row 1.
			selPanel = new JPanel();
			GridBagLayout selPanelGridBag = new GridBagLayout();
			selPanel.setLayout(selPanelGridBag);

			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(1, 1, 1, 1);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;

			gridbag.setConstraints(selPanel, gbc);
			this.add(selPanel);

			

			// JLIST
			availLabel = new JLabel("available");

			gbc.weightx = 0.0;
			gbc.weighty = 0;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.insets = new Insets(1, 1, 1, 1);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			selPanelGridBag.setConstraints(availLabel, gbc);
			selPanel.add(availLabel);

			gbc.weightx = 1.2;
			gbc.weighty = 1;
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.insets = new Insets(1, 1, 1, 1);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;

			selPanelGridBag.setConstraints(list, gbc);
			selPanel.add(list);
			// Goes through the builder's overridden setEnabled, which records the flag and
			// forwards it to the whole DMRTree rather than only its inner tree.
			list.setEnabled(enableBool);
			// Multi-select only. The single-select branch applies enableBool to the tree and its
			// Clear button, but not to the label.
			label.setEnabled(enableBool);

			// ///// ARROWS. DOCK CENTER VERTICALLY LEFTOF SELECTED
			JPanel movePanel = new JPanel();
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.insets = new Insets(1, 1, 1, 1);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;

			selPanelGridBag.setConstraints(movePanel, gbc);
			selPanel.add(movePanel);

			// Add copies tree selections into the ordered list, Clear removes the highlighted rows
			// of that list, and << empties it.
			addButton = new JButton(new AddAction());
			addButton.setAlignmentX(0.5f);
			clearButton = new JButton(new ClearAction());
			clearButton.setAlignmentX(0.5f);
			// Built after isSingleSelect became false, so this button is labelled << rather than
			// Clear.
			clearAllButton = new JButton(new ClearAllAction());
			clearAllButton.setAlignmentX(0.5f);

			movePanel.setLayout(new BoxLayout(movePanel, BoxLayout.Y_AXIS));

			// Create an invisible component that can expand
			movePanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			movePanel.add(Box.createVerticalGlue());
			movePanel.add(addButton);
			movePanel.add(Box.createRigidArea(new Dimension(0, 2)));
			movePanel.add(clearButton);
			movePanel.add(Box.createRigidArea(new Dimension(0, 2)));
			movePanel.add(clearAllButton);
			movePanel.add(Box.createVerticalGlue());

			selectedLabel = new JLabel("selected");

			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.insets = new Insets(1, 1, 1, 1);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			selPanelGridBag.setConstraints(selectedLabel, gbc);
			selPanel.add(selectedLabel);

			// Each row is a String[]{mnemonic, display name}; the custom renderer turns it into
			// readable text.
			orderedList = new JList(orderedListModel);
			orderedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			orderedList.setCellRenderer(new VariableListCellRenderer());

			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.insets = new Insets(1, 1, 1, 1);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			JScrollPane orderedScrollPane = new JScrollPane(orderedList);

			selPanelGridBag.setConstraints(orderedScrollPane, gbc);
			selPanel.add(orderedScrollPane);

			orderedList.setEnabled(enableBool);

			// //////// UP AND DOWN
			listSelectionModel = orderedList.getSelectionModel();

			// Enables up and down only when the minimum and maximum selected indices are equal.
			// For example, rows 1 and 3 give 1 and 3 and disable both buttons. An empty selection
			// gives -1 and -1 and leaves them enabled, but the actions then do nothing because no
			// value is selected.
			class SharedListSelectionHandler implements ListSelectionListener {
				public void valueChanged(ListSelectionEvent e) {
					if (logger.isDebugEnabled())
				        logger.debug(">> valueChanged");
					ListSelectionModel lsm = (ListSelectionModel) e.getSource();

					int firstIndex = lsm.getMinSelectionIndex();
					int lastIndex = lsm.getMaxSelectionIndex();
					if (firstIndex == lastIndex) {
						upButton.setEnabled(true);
						downButton.setEnabled(true);
					} else {
						upButton.setEnabled(false);
						downButton.setEnabled(false);
					}
					if (logger.isDebugEnabled())
				        logger.debug("<< valueChanged");
				}
			}
			// The handler reads upButton and downButton only when an event arrives, so it can be
			// registered before those buttons are created below.
			listSelectionModel.addListSelectionListener(new SharedListSelectionHandler());

			JPanel upDownPanel = new JPanel();
			gbc.weightx = 0;
			gbc.weighty = 1.0;
			gbc.gridx = 3;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.insets = new Insets(1, 1, 1, 1);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			selPanelGridBag.setConstraints(upDownPanel, gbc);
			selPanel.add(upDownPanel);

			upButton = new JButton(new UpAction());
			downButton = new JButton(new DownAction());
			upDownPanel.setLayout(new BoxLayout(upDownPanel, BoxLayout.Y_AXIS));
			upDownPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			upDownPanel.add(Box.createVerticalGlue());
			upDownPanel.add(upButton);
			upDownPanel.add(Box.createRigidArea(new Dimension(0, 2)));
			upDownPanel.add(downButton);
			upDownPanel.add(Box.createVerticalGlue());
		}

		// A help button appears only when DESCRIPTION is given. Clicking it opens a dialog whose
		// title is the label text, including any asterisk added for a required field.
		if (descrString != null) {
			ImageIcon questionMark = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/tphelp.gif");
			JButton helpButton = new JButton(questionMark);
			final String helpTitle = labelStr;
			helpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					new HelpDialog(descrString, 40,
							helpTitle);
				}
			});
			helpButton.setPreferredSize(new Dimension(20, 20));
			helpButton.setMaximumSize(new Dimension(20, 20));
			helpButton.setMinimumSize(new Dimension(20, 20));
			helpButton.setMargin(new Insets(0, 0, 0, 0));

			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.gridx = 4;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(1, 1, 1, 1);
			gbc.anchor = GridBagConstraints.NORTHEAST;
			gridbag.setConstraints(helpButton, gbc);
			this.add(helpButton);
		}

		if (logger.isDebugEnabled())
	        logger.debug("calling setListVAlues");
		// Seeding runs last because it needs both the tree and, in multi-select mode, the ordered
		// list model.
		setListValues(ht);
		if (logger.isDebugEnabled())
	        logger.debug("<< createVariableListPanel");
	}

	/**
	 * Applies initial to the tree selection in both modes; null initial clears the tree selection.
	 * In multi-select mode it also appends one pair per initial mnemonic known to the controller's
	 * tree, upper-casing the mnemonic. For example, INITIAL {age, bogus} with only AGE known
	 * yields one row, {AGE, display name of age}, and the unknown mnemonic is dropped.
	 */
	@SuppressWarnings("unchecked")
	private void setListValues(Hashtable ht) {
		if (logger.isDebugEnabled())
	        logger.debug(">> setListValues");

		if (logger.isDebugEnabled())
	        logger.debug("called setListValues for: " + id);

		list.setSelectedVariables(initial);

		if (initial != null && !isSingleSelect) {
            for (int i = 0; i < initial.length; i++) {
                if (deController.getDMRTree().mnemonicExists(initial[i])) {
                    orderedListModel.addElement(new String[] {
                            initial[i].toUpperCase(),
                            deController.getDisplayNameByMnemonic(initial[i], " ", true) });
                }
            }
        }

		if (logger.isDebugEnabled())
	        logger.debug("<< setListValues");
    }

	/**
	 * Runs the checks only when isDependencyStateValid holds, so a field turned off by its
	 * dependency validates. A failure colours the label red; a pass restores black.
	 */
	public Boolean isValidated() {
		if (logger.isDebugEnabled())
	        logger.debug(">> isValidated");
		boolean validated = true;
		int numOfItems = 0;
		String[] resultStrings = getResultArray();
		if (isDependencyStateValid()) {
            if (resultStrings != null) {
                numOfItems = resultStrings.length;
            }

            if (reqBool && numOfItems == 0) {
                validated = false;
            }

            // An empty choice arrives as the one-element sentinel array, so this sentinel test is
            // what rejects a required field with nothing chosen. For example, nothing picked gives
            // {<no selection>}, numOfItems 1, and validated false.
            if (resultStrings != null && reqBool
                    && (resultStrings[0].equalsIgnoreCase(NO_SELECTION)
                            || resultStrings[0].equalsIgnoreCase(NONE_SELECTION))) {
                validated = false;
            }

            // The sentinel counts as one item here. For example, MINSELECTS 2 with one added
            // variable gives 1 < 2 and fails.
            if (min != null && numOfItems < min.intValue()) {
                validated = false;
                if (logger.isDebugEnabled())
				    logger.debug("failed: num selections less than min: "+ min.toString());
            }

            // A MAXSELECTS of -1 means unlimited. For example, max 3 with four rows fails, while
            // max -1 with forty rows passes.
            if (max != null && max.intValue() != -1
                    && numOfItems > max.intValue()) {
                validated = false;
                if (logger.isDebugEnabled())
                    logger.debug("failed: num selections greater than max "+ max.toString());
            }
        }

        // The label colour is the visible validation signal, so it is set on every call;
        // itemChanged resets it to black.
        if (validated) {
            label.setForeground(Color.black);
            if (logger.isDebugEnabled()) {
                logger.debug("<< isValidated");
            }
            return new Boolean(true);
        } else {
            label.setForeground(Color.red);
			if (logger.isDebugEnabled())
			    logger.debug("<< isValidated");
			return new Boolean(false);
		}
	}

	/**
	 * Returns null both when the dependency state is invalid and when the only entry is a
	 * sentinel, so an empty field yields no entry. For example, {AGE} gives ID, RESULT {AGE} and
	 * MACROVALUE if configured, while {*none*} gives null because the comparison ignores case.
	 */
	public Hashtable getResults() {
        // If we are dependent, but are disabled, we do not return results.
        // Return Hashtable only if enabled.

        if (isDependencyStateValid()) {
            if (logger.isDebugEnabled()) {
                logger.debug(">> getResults");
            }
            String[] resultStrings = getResultArray();
            // A result with two or more entries is returned as is; only a lone sentinel is
            // filtered out.
            if (resultStrings != null
                    && (resultStrings.length != 1
                            || ((!NONE_SELECTION.equalsIgnoreCase(resultStrings[0])
                            && (!NO_SELECTION.equalsIgnoreCase(resultStrings[0])))))) {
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
                return (null);
            }
        } else {
            return (null);
        }
    }

    /**
     * Prefers the ordered list whenever it has rows, keeping their displayed order. With an empty
     * list, single-select mode returns the tree's selected mnemonics, and otherwise the
     * one-element NO_SELECTION array is returned, so the result is never null or empty.
     */
    private String[] getResultArray() {

		if (logger.isDebugEnabled())
			logger.debug(">> getResultArray");

		String[] resultStrings = null;

		if (orderedListModel.isEmpty()) {

            if (isSingleSelect) {
                if (list.getSelectedVariables() != null
                        && list.getSelectedVariables().length > 0) {
                    resultStrings = list.getSelectedVariables();
                } else {
                    resultStrings = new String[] { NO_SELECTION };
                }
            } else {
                resultStrings = new String[] { NO_SELECTION };
            }
        } else {
            Enumeration enumResults = orderedListModel.elements();
            resultStrings = new String[orderedListModel.getSize()];
            int i = 0;

            while (enumResults.hasMoreElements()) {
                // Only index 0, the mnemonic, goes into the result; the display name is used only
                // by the renderer.
                String[] valStr = (String[]) enumResults.nextElement();
                resultStrings[i] = valStr[0];
                i++;
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("<< getResultArray");
        }

        return resultStrings;
    }

	/**
	 * Resets the validation colour, repopulates the tree from the controller, empties the selected
	 * list and re-applies the original INITIAL values, so any choices the user made are discarded.
	 */
	public void itemChanged(LinkedItemEvent e) {
		logger.debug("Responding to itemChanged in " + this.getClass().getName()+ " on " + e.getSource());
		label.setForeground(Color.black);
		list.refreshVariableList();
		orderedListModel.removeAllElements();
		setListValues(fieldHash);
		if(logger.isDebugEnabled())
		logger.debug("<< itemChanged");
	}

	/**
	 * Reads the parent's current value and state. With an Active parent whose value matches the
	 * dependsExpression regex, dependsAction decides whether the field is shown or enabled; a
	 * non-match applies its negation, and an inactive parent disables or hides this field. For
	 * example, with dependsAction true and expression Y|YES, a parent value of Y enables the panel
	 * and N disables it.
	 */
	public void dependencyChanged(LinkedItemEvent e) {
		DependencyAttributes curDepAttrs = (DependencyAttributes) e.getData();
		this.dependentMACROVALUE = curDepAttrs.getCurrentValue();
		currentDepState = curDepAttrs.getDependencyState();
		if (currentDepState.equals("Active")) {
			// When the parent value or the expression is null nothing changes here, but the event
			// at the end is still fired.
			if (dependentMACROVALUE != null && dependsExpression != null) {

				if (dependentMACROVALUE.matches(dependsExpression)) {
					if (hideInvalidParms) 
						setVisible(dependsAction);
					else {
						list.setEnabledTree(dependsAction);
						label.setEnabled(dependsAction);

						// availLabel is created only in the multi-select layout, so its presence
						// shows whether the extra labels and move buttons exist to toggle.
						if (availLabel != null) {
							availLabel.setEnabled(dependsAction);
							selectedLabel.setEnabled(dependsAction);
							addButton.setEnabled(dependsAction);
							clearButton.setEnabled(dependsAction);
							clearAllButton.setEnabled(dependsAction);
						}
					}
					updateDependencyProperty(dependsAction);
				} else {
					if (hideInvalidParms)
						setVisible(!dependsAction);
					else {
						list.setEnabledTree(!dependsAction);
						label.setEnabled(!dependsAction);

						if (availLabel != null) {
							availLabel.setEnabled(!dependsAction);
							selectedLabel.setEnabled(!dependsAction);
							addButton.setEnabled(!dependsAction);
							clearButton.setEnabled(!dependsAction);
							clearAllButton.setEnabled(!dependsAction);
						}
					}
					updateDependencyProperty(!dependsAction);
				}
			}
		} else {
			// the parent is not active, so disable this panel
			dependentMACROVALUE = "";
			updateDependencyProperty(false);
			if (hideInvalidParms)
				setVisible(false);
			else {
				list.setEnabledTree(false);
				label.setEnabled(false);

				if (availLabel != null) {
					availLabel.setEnabled(false);
					selectedLabel.setEnabled(false);
					addButton.setEnabled(false);
					clearButton.setEnabled(false);
					clearAllButton.setEnabled(false);
				}
			}
		}
		// Passes on this field's own value and dependency property, so a chain of dependent fields
		// updates in turn. The value is the mnemonics joined by single spaces.
		fireDependencyChanged(new DependencyAttributes(getFlattenedValue(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues()),(String) getDependencyProperty()));
	}

	/**
	 * Lets dependents receive the current selection without waiting for a user edit, using the
	 * same value and property as the other dependency events here.
	 */
	public void activateDependencyParent() {
		fireDependencyChanged(new DependencyAttributes(getFlattenedValue(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues()),(String) getDependencyProperty()));
	}

	public void basePathChanged(LinkedItemEvent e) {
		if(logger.isDebugEnabled())
		logger.debug("Responding to basePathChanged in "
				+ this.getClass().getName() + " on " + e.getSource());
	}

	/**
	 * Joins with single spaces and no trailing space; for example, {AGE, SEX, BMI} becomes AGE SEX
	 * BMI. Null or empty input gives an empty string.
	 */
	private String getFlattenedValue(String[] selectedValues) {
		StringBuffer buf = new StringBuffer();
        if (selectedValues != null && selectedValues.length > 0) {
            for (int i = 0; i < selectedValues.length; i++) {
                buf.append((i > 0 ? " " : "") + selectedValues[i]);
            }
        }
        return buf.toString();
    }

    /**
     * Returns null rather than an empty array when the list has no rows, and getFlattenedValue
     * turns that into an empty string.
     */
    private String[] getOrderedListValues() {
        String[] selectedValues = null;
        Object[] vals = orderedListModel.toArray();
        if (vals != null && vals.length > 0) {
            selectedValues = new String[vals.length];
            for (int i = 0; i < vals.length; i++) {
                selectedValues[i] = ((String[]) vals[i])[0];
            }
        }
        return selectedValues;
    }

    /**
     * The data argument is ignored: listeners receive the tree's selected mnemonics, not the
     * ordered list values that callers pass in.
     */
    public void fireItemChanged(Object data) {
        super.fireItemChanged(list.getSelectedVariables());
    }

    /**
     * Moves the single selected row one place down by removing it and reinserting it at index + 1;
     * for example, row 2 of 5 ends at index 3 and stays selected and scrolled into view. The
     * identity check against lastElement leaves the bottom row in place, though the events are
     * still fired.
     */
    private class DownAction extends AbstractAction {

        public DownAction() {
            super("\\/");
        }

        public void actionPerformed(ActionEvent e) {

            if (logger.isDebugEnabled()) {
                logger.debug(">> DownAction");
            }
            Object selection = orderedList.getSelectedValue();
            int index = orderedList.getSelectedIndex();

            if (selection != null) {
                if (selection != orderedListModel.lastElement()) {
                    orderedListModel.removeElement(selection);
                    orderedListModel.add(index + 1, selection);
                    orderedList.setSelectedValue(selection, true);
                }
                fireItemChanged(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues());
                updateDependencyProperty(true);
		    fireDependencyChanged(new DependencyAttributes(getFlattenedValue(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues()),(String) getDependencyProperty()));
            }
            if (logger.isDebugEnabled()) {
                logger.debug("<< DownAction");
            }
        }
    }

    /**
     * Mirrors DownAction with the row reinserted at index - 1. The first row stays put, so index 0
     * does not move while index 3 becomes 2.
     */
    private class UpAction extends AbstractAction {

        public UpAction() {
            super("/\\");
        }

        public void actionPerformed(ActionEvent e) {

            if (logger.isDebugEnabled()) {
                logger.debug(">> UpAction");
            }
            Object selection = orderedList.getSelectedValue();
            int index = orderedList.getSelectedIndex();

            if (selection != null) {
                if (selection != orderedListModel.firstElement()) {
                    orderedListModel.removeElement(selection);
                    orderedListModel.add(index - 1, selection);
                    orderedList.setSelectedValue(selection, true);
                }
                fireItemChanged(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues());
                updateDependencyProperty(true);
		    fireDependencyChanged(new DependencyAttributes(getFlattenedValue(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues()),(String) getDependencyProperty()));
	    }
            if (logger.isDebugEnabled()) {
                logger.debug("<< UpAction");
            }
        }
    }

    /**
     * Empties both the ordered list and the tree selection, so in either layout the result falls
     * back to the NO_SELECTION sentinel afterwards.
     */
    private class ClearAllAction extends AbstractAction {

        /**
         * The label is chosen once, at construction, from isSingleSelect, so the action must be
         * created after that flag is set for its layout.
         */
        public ClearAllAction() {
            if (isSingleSelect) {
                this.putValue(Action.NAME, "Clear");
            } else {
                this.putValue(Action.NAME, "<<");
            }
        }

        public void actionPerformed(ActionEvent e) {
            if (logger.isDebugEnabled()) {
                logger.debug(">> ClearAllAction");
            }
            orderedListModel.removeAllElements();
            list.setSelectedVariables(null);
            if (logger.isDebugEnabled()) {
                logger.debug("<< ClearAllAction");
            }
            fireItemChanged(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues());
            updateDependencyProperty(true);
		fireDependencyChanged(new DependencyAttributes(getFlattenedValue(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues()),(String) getDependencyProperty()));
	}
    }

    /**
     * Removes each highlighted row from the ordered list without touching the tree selection.
     * getSelectedValues returns an empty array when nothing is highlighted, so the events still
     * fire.
     */
    private class ClearAction extends AbstractAction {

        public ClearAction() {
            super("<");
        }

        public void actionPerformed(ActionEvent e) {

            if (logger.isDebugEnabled()) {
                logger.debug(">> ClearAction");
            }
            Object[] selections = orderedList.getSelectedValues();
            if (selections != null) {
                for (int i = 0; i < selections.length; i++) {
                    orderedListModel.removeElement(selections[i]);
                }
                fireItemChanged(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues());
                updateDependencyProperty(true);
		    fireDependencyChanged(new DependencyAttributes(getFlattenedValue(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues()),(String) getDependencyProperty()));
	    }
            if (logger.isDebugEnabled()) {
                logger.debug("<< ClearAction");
            }
        }
    }
    /**
     * Copies the tree's selected mnemonics into the ordered list as {mnemonic, display name} pairs
     * and skips any pair already present. When varType restricts the type, mismatches are
     * collected and reported in a single warning dialog shown after the events fire.
     */
    private class AddAction extends AbstractAction {

        public AddAction() {
            super(">");
        }

        public void actionPerformed(ActionEvent e) {
             if (logger.isDebugEnabled())
                 logger.debug(">> AddAction");

            String[] selections = list.getSelectedVariables();
            Vector badList = new Vector();

            if ( selections != null ) {
                for ( int i = 0; i < selections.length; i++ ) {
		    // Looked up for every selection, although its datatype is read only when varType
		    // restricts the type.
		    ColumnInfo columnInfo = deController.getColumnInfoByMnemonic(selections[i]);
		    String[] item = new String[]{selections[i],deController.getDisplayNameByMnemonic(selections[i], " ", true)};
		    // skip items that are already in the selected list
          	    boolean itemMatches = false;
		    for (int j=0; j < orderedListModel.size(); j++) {
		        String[] eachItem = (String[])orderedListModel.get(j);
                        // A duplicate must match both mnemonic and display name; for example,
                        // adding AGE twice leaves one row.
                        if (eachItem[0].equals(item[0]) && eachItem[1].equals(item[1])) { 
          		    itemMatches = true;
       			}
    		    }
		if (!itemMatches) {
                    // For example, varType N accepts a column whose datatype is N and sends a C
                    // column to badList; a null or A varType accepts every column.
                    if (varType != null && !varType.equals("A")) {
		        if (varType.equals(columnInfo.datatype)) {
            	            orderedListModel.addElement(item);
	                    // Selecting each new row as it is added leaves the last added row
	                    // highlighted and scrolled into view.
	                    orderedList.setSelectedValue(item, true);
                        }
                        else {
	                    badList.add(item);
                        }
                    }
                    else {
                        orderedListModel.addElement(item);
                        orderedList.setSelectedValue(item, true);
                    }
		}
                }
                fireItemChanged(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues());
                updateDependencyProperty(true);
		fireDependencyChanged(new DependencyAttributes(getFlattenedValue(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues()),(String) getDependencyProperty()));
	    }

            int numBadItems = badList.size();
            if ( numBadItems > 0 ) {
	        StringBuffer buf = new StringBuffer();
                // One rejected variable gets singular wording; several are listed by display name
                // joined with a comma and a space, as in Age, Sex. A varType other than C or N
                // adds no reason line.
                if ( numBadItems == 1 ) {
		    buf.append("The following variable: \n");
                    String[] badVariable = (String[])badList.elementAt(0);
                    buf.append(badVariable[1]);
		    buf.append("\nis not a valid selection for this process.");
		    if ("C".equals(varType)) {
        		buf.append("\nThe selected variable is numeric, and only character variables are permitted.");
            	    }
            	    else
                        if ("N".equals(varType)) {
					    buf.append("\nThe selected variable is character, and only numeric variables are permitted.");
				    }
                } else {
	            buf.append("The following variables: \n");
                    for ( int k = 0; k < numBadItems; k++ ) {
	                String[] badVariable = (String[])badList.elementAt(k);
                        buf.append(badVariable[1]);
                        if ( (k+1) < numBadItems ) {
	                    buf.append(", ");
                        }
                    }
		    buf.append("\nare not valid selections for this process.");
		    if ("C".equals(varType)) {
        		buf.append("\nThe selected variables are numeric, and only character variables are permitted.");
		    }
		    else
                        if ("N".equals(varType)) {
            			    buf.append("\nThe selected variables are character, and only numeric variables are permitted.");
                        }
                }
                // The dialog comes after the list and the events are already updated, so accepted
                // items stay added whatever was rejected.
                JOptionPane.showMessageDialog(VariableListPanel.this, buf.toString(), "Variable Type Warning", JOptionPane.WARNING_MESSAGE);
            }


             if (logger.isDebugEnabled())
                 logger.debug("<< AddAction");
        }
    }

    /**
     * The builder's close does nothing, so this in effect delegates to the superclass, guarded
     * against a null builder.
     */
    public void close() {
        if (list != null) {
            list.close();
        }
        super.close();
    }

    /**
     * Shows each String[] row as the display name followed by the mnemonic in parentheses; for
     * example, {AGE, Age at entry} renders as Age at entry (AGE). Any other value type would fail
     * the cast.
     */
    private class VariableListCellRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            Component myComp = super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);
            String[] val = (String[]) value;
	    ((JLabel) myComp).setText(val[1] + " (" + val[0] + ")");
            return myComp;
        }
    }

    /**
     * Wraps a DMRTree in a BorderLayout panel and converts between mnemonic arrays and the tree
     * selection; getSelectedVariables reads the live tree selection.
     */
    private class VarSelectionBuilder extends JPanel {

        private boolean enabled = true;
        private String[] selectedVariables;
        private DMRTree dmrTree = null;
        private DataExplorerController deController = null;

        public VarSelectionBuilder(String[] selectedMnemonics,
                DataExplorerController deController) {

            // Wraps a DMRTree of the available variables.
            this.deController = deController;
            setLayout(new BorderLayout());

            dmrTree = new DMRTree(this.deController);
            dmrTree.populateColumnTree();
            add(dmrTree, BorderLayout.CENTER);

            // Acts only in single-select mode, where the tree selection is the field's value. If
            // varType restricts the type and the first selected column does not match, it clears
            // the selection and warns; then the usual item and dependency events fire.
            dmrTree.tree.addTreeSelectionListener(new TreeSelectionListener() {

                public void valueChanged(TreeSelectionEvent e) {
                    if (isSingleSelect) {
                        if (varType != null && !"A".equals(varType)) {
                            String[] selVars = getSelectedVariables();
                            if (selVars != null && selVars.length > 0) {
                                ColumnInfo columnInfo = getColumnInfo(selVars[0]);
                                if (!columnInfo.datatype.equals(varType)) {
                                    StringBuffer varMsg = new StringBuffer();
                                    varMsg.append("The following variable: \n").append(columnInfo.name).append("\nis not a valid selection for this process.\n");
                                    if ("C".equals(varType)) {
                                        varMsg.append("The selected variable is numeric, and only character variables are permitted.");
                                    } else {
                                        varMsg.append("The selected variable is character, and only numeric variables are permitted.");
                                    }
                                    dmrTree.tree.clearSelection();
                                    JOptionPane.showMessageDialog(VariableListPanel.this, varMsg.toString(), "Variable Type Warning", JOptionPane.WARNING_MESSAGE);
                                }
                            }
                        }

                        fireItemChanged(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues());
                        updateDependencyProperty(true);
                        fireDependencyChanged(new DependencyAttributes(getFlattenedValue(isSingleSelect ? list.getSelectedVariables() : getOrderedListValues()),(String) getDependencyProperty()));
                    }
                }
            });

            // Both constructor calls pass null, which clears the tree selection.
            setSelectedVariables(selectedMnemonics);
        }

        public ColumnInfo getColumnInfo(String varName) {
            return deController.getColumnInfoByMnemonic(varName);
        }

        public boolean getEnabled() {
            return this.enabled;
        }

        /**
         * Overrides JPanel.setEnabled to record the flag and forward it to the DMRTree, unlike
         * setEnabledTree, which reaches only the inner JTree.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            dmrTree.setEnabled(enabled);
        }

        public void setSelectionMode(int mode) {
            dmrTree.tree.getSelectionModel().setSelectionMode(mode);
        }

        public void refreshVariableList() {
            dmrTree.populateColumnTree();
        }

        /**
         * Matches each leaf mnemonic against the requested ones, ignoring case, and selects every
         * match; for example, {age} selects the AGE leaf. A null array, or a tree with no leaf
         * list, clears the selection instead.
         */
        public void setSelectedVariables(String[] selectedVariables) {
            this.selectedVariables = selectedVariables;
            String[] mnems = dmrTree.getLeafMnemonicList(-1);
            if ( mnems != null && selectedVariables != null ) {
                for ( int i = 0; i < mnems.length; i++ ) {
                    for ( int j = 0; j < selectedVariables.length; j++ ) {
                        if ( selectedVariables[j].equalsIgnoreCase(mnems[i]) ) {
                            dmrTree.selectTreeNodeByMnemonic(mnems[i], false);
                        }
                    }
                }
            } else {
                dmrTree.tree.clearSelection();
            }

        }
        /**
         * Never returns null: an absent tree selection becomes an empty array, which callers test
         * by length.
         */
        public String[] getSelectedVariables() {
            String[] ret = null;
            ret = dmrTree.getSelectedMnemonics();
            if ( ret == null )
                ret = new String[0];
            return ret;
        }

        public void setEnabledTree(boolean enable) {
            dmrTree.tree.setEnabled(enable);
        }

        public void close() {}
    }
}
