/*
 * Builds and runs an attribute editor for a folder parameter. Three radio buttons choose whether
 * the folder is read, written or both, two combo boxes pick a path option and a base-path
 * parameter, and a SelectorFilterChooser picks the folder itself. setValues loads a stored
 * Hashtable, falling back per key to a defaults table, into the widgets, and getValues writes
 * widget state back into the table that the superclass returns. Radio-button events enable or
 * clear the chooser, and changing the base path rewrites the chooser's relative-root setup. For
 * input folders in a local or relative container, getValues also has the selector controller put
 * the local files on the server before it keeps the file set.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.selector.client.SelectionEvent;
import com.ralnoro.ibiomatics.selector.client.SelectionEventAdapter;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorFilterChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfoSet;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FolderAttrPanel extends AttrPanel implements ItemListener {

	private static final String CLASS_NAME = FolderAttrPanel.class.getName();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);

	protected JRadioButton rbWriteFilesToFolder = null;
	protected JRadioButton rbRetrieveFiles = null;
	protected JRadioButton rbReadAndWriteFilesToFolder = null;
	private ButtonGroup groupRadButtons = null;
	private JLabel lblPathOption = null;
	private JComboBox cboPathOption = null;
	private JLabel lblBasePath = null;
	private JComboBox cboBasePath = null;
	protected JLabel lblFolder = null;
	protected JTextField txtFolder = null;
	protected SelectorFilterChooser sfcFilterPanel = null;
	/**
	 * Comes from the PaCMan controller in the constructor; it is shared by the chooser and by the
	 * file transfer in getValues.
	 */
	private SelectorController selectorController = null;

	public FolderAttrPanel(PaCManController pc) {
		super(pc);
		logger.debug(">> Constructor FolderAttrPanel");
		this.selectorController = pacmanController.getSelectorController();

		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		extendedPane.setLayout(gridBag);

		// One GridBagConstraints object is reused for every component, so each block resets every
		// field it relies on. setConstraints stores a copy, so later changes do not alter
		// components already placed.
		lblPathOption = new JLabel("Folder Type:");
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(lblPathOption, gbc);
		extendedPane.add(lblPathOption);

		rbRetrieveFiles = new JRadioButton("Input");
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(rbRetrieveFiles, gbc);
		extendedPane.add(rbRetrieveFiles);
		rbRetrieveFiles.addItemListener(this);

		rbWriteFilesToFolder = new JRadioButton("Output");
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(rbWriteFilesToFolder, gbc);
		extendedPane.add(rbWriteFilesToFolder);
		rbWriteFilesToFolder.addItemListener(this);

		rbReadAndWriteFilesToFolder = new JRadioButton("Input and Output");
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(rbReadAndWriteFilesToFolder, gbc);
		extendedPane.add(rbReadAndWriteFilesToFolder);
		rbReadAndWriteFilesToFolder.addItemListener(this);

		// Grouping makes the buttons mutually exclusive. A switch fires DESELECTED for the old
		// button and SELECTED for the new one, and itemStateChanged acts only on SELECTED.
		groupRadButtons = new ButtonGroup();
		groupRadButtons.add(rbWriteFilesToFolder);
		groupRadButtons.add(rbRetrieveFiles);
		groupRadButtons.add(rbReadAndWriteFilesToFolder);

		lblPathOption = new JLabel("Path Option:");
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(lblPathOption, gbc);
		extendedPane.add(lblPathOption);

		// each entry is { option code, description shown to the user }
		cboPathOption = new JComboBox(new DefaultComboBoxModel(new String[][] { { "A", "User can select absolute or relative paths from any system." },
						{ "R", "User can select only relative paths." },
						{ "B", "User can select only relative paths below base path." },
						{ "N", "User cannot alter path." }}));

		// The model keeps whole { code, description } arrays so that setValues and getValues can
		// read the code at index 0; the renderer shows only the description at index 1.
		cboPathOption.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Object ret = value;
				if (value instanceof String[]) {
					ret = ((String[]) value)[1];
				}
				return super.getListCellRendererComponent(list, ret, index,
						isSelected, cellHasFocus);
			}
		});

		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(cboPathOption, gbc);
		extendedPane.add(cboPathOption);

		lblBasePath = new JLabel("Base Path:");
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(lblBasePath, gbc);
		extendedPane.add(lblBasePath);

		cboBasePath = new JComboBox();
		// Runs on every selection change, including the setSelectedItem and setSelectedIndex calls
		// in setValues, so the chooser's relative root always follows the chosen base path.
		cboBasePath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupSelectorChooserField();
			}
		});
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(cboBasePath, gbc);
		extendedPane.add(cboBasePath);

		// Starts disabled; only the Input or Input and Output buttons enable it.
		sfcFilterPanel = new SelectorFilterChooser(null, "Folder:",
				selectorController);
		sfcFilterPanel.setEnabled(false);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridx = 0;
		gbc.gridy = 5;
		// A value of 0 is GridBagConstraints.REMAINDER, so the chooser fills the rest of the row
		// and column and takes all spare space through weight 1.
		gbc.gridwidth = 0;
		gbc.gridheight = 0;
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(sfcFilterPanel, gbc);
		extendedPane.add(sfcFilterPanel);
		sfcFilterPanel
				.addSelectionEventListener(new SelectionEventAdapter() {
					public void filterSelected(SelectionEvent e) {
						// When the chooser reports return code 3 with filter category "V6", the
						// folder is forced to Input and both output choices are disabled. Any
						// other category under that code enables them again.
						if (e.getReturnCode() == 3) {
							if (sfcFilterPanel.getSelectedFilterCategory()
									.equals("V6")) {
								if (!rbRetrieveFiles.isSelected()) {
									rbRetrieveFiles.setSelected(true);
								}
								rbReadAndWriteFilesToFolder.setEnabled(false);
								rbWriteFilesToFolder.setEnabled(false);
							} else {
								rbReadAndWriteFilesToFolder.setEnabled(true);
								rbWriteFilesToFolder.setEnabled(true);
							}
						}
					}
				});

		logger.debug("<< Constructor FolderAttrPanel");
	}

	/**
	 * Input and Input and Output both enable the chooser and refresh its filter table; Output
	 * clears the table and disables it. DESELECTED events are ignored because the newly selected
	 * button's SELECTED event sets the state.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getItemSelectable();
		if (source == rbRetrieveFiles) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				sfcFilterPanel.allowUpdateAndEnableTable(true);
				sfcFilterPanel.setEnabled(true);
				sfcFilterPanel.updateFilterTable();
			}
		} else if (source == rbWriteFilesToFolder) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				sfcFilterPanel.clearTable();
				sfcFilterPanel.allowUpdateAndEnableTable(false);
				sfcFilterPanel.setEnabled(false);
			}
		} else if (source == rbReadAndWriteFilesToFolder) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				sfcFilterPanel.allowUpdateAndEnableTable(true);
				sfcFilterPanel.setEnabled(true);
				sfcFilterPanel.updateFilterTable();
			}
		}
	}

	/**
	 * Puts "<None>" at index 0, followed by each parameter ID of type "basepath". Index 0 is what
	 * setValues falls back to, and getValues treats it as no base.
	 */
	private void setBasePathIds() {
		List params = new ArrayList();
		params.add("<None>");
		params.addAll(pacmanController.getParameterIDsOfType("basepath"));
		cboBasePath.setModel(new DefaultComboBoxModel(
				(String[]) params.toArray(new String[0])));
	}

	/**
	 * If the selected base path resolves to an effective path, the chooser is switched to relative
	 * mode with that path as root and relativeOnly "D". Otherwise the relativeEnabled and
	 * relativeRoot keys are removed, and the updated arguments are written back.
	 */
	private void setupSelectorChooserField() {
		Hashtable props = sfcFilterPanel.getSetupArgs();
		if (pacmanController.getEffectiveBasePath((String) cboBasePath.getSelectedItem()) != null) {
			props.put("relativeEnabled", "relative");
			props.put("relativeRoot", pacmanController.getEffectiveBasePath((String) cboBasePath.getSelectedItem()));
			props.put("relativeOnly", "D");
		} else {
			props.remove("relativeEnabled");
			props.remove("relativeRoot");
		}
		sfcFilterPanel.setSetupArgs(props);
	}

	/**
	 * defaults, ht may have {readfiles = [String] Y/N, writefiles = [String]
	 * Y/N, fileset = [FileInfoSet; may be null], file = [FileInfo; may be
	 * null], filetypes = [Hashtable], base = [String - may be null],
	 * baseoption = [String] }
	 */
	public void setValues(Hashtable ht, Hashtable defaults) {
		super.setValues(ht, defaults);
		logger.debug("inside setValues for Folder, defaults is " + defaults);
		// Refills the base-path list before the base selection below, so the stored name can be
		// found among the items.
		setBasePathIds();

		if (defaults == null) {
			defaults = new Hashtable();
		}

		if (ht == null) {
			ht = new Hashtable();
		}

		// For each flag, the value in ht wins over the default. Only readfiles "Y" (any case)
		// gives an input mode; for example readfiles "y" with writefiles "N" selects Input, while
		// readfiles absent from both tables selects Output.
		String readFiles = (String) ht.get("readfiles");
		String writeFiles = (String) ht.get("writefiles");
		if (readFiles == null) {
			readFiles = (String) defaults.get("readfiles");
		}
		if (writeFiles == null) {
			writeFiles = (String) defaults.get("writefiles");
		}
		if ("Y".equalsIgnoreCase(readFiles)) {
			if ("Y".equalsIgnoreCase(writeFiles)) {
				rbReadAndWriteFilesToFolder.setSelected(true);
			} else {
				rbRetrieveFiles.setSelected(true);
			}
		} else {
			rbWriteFilesToFolder.setSelected(true);
		}
		Hashtable fileTypes;
		fileTypes = (Hashtable) ht.get("filetypes");
		if (fileTypes == null) {
			fileTypes = (Hashtable) defaults.get("filetypes");
		}
		logger.debug("fileTypes hashtable is " + fileTypes);
		sfcFilterPanel.setFileTypesList(fileTypes);

		// Unlike the flags, the base is not taken from defaults; when it is absent, "<None>" at
		// index 0 is selected.
		String basepath = (String) ht.get("base");
		if (basepath != null) {
			cboBasePath.setSelectedItem(basepath);
		} else {
			cboBasePath.setSelectedIndex(0);
		}

		// A file set is loaded only in read modes, and a single file only when output alone is
		// chosen. A null value leaves the chooser as it is.
		if ("Y".equalsIgnoreCase(readFiles)) {
			FileInfoSet fileInfoSetVal = (FileInfoSet) ht.get("fileset");

			if (fileInfoSetVal != null) {
				sfcFilterPanel.setFileInfoSet(fileInfoSetVal);
			}
		} else if ("Y".equalsIgnoreCase(writeFiles)) {
			FileInfo fileInfoVal = (FileInfo) ht.get("file");
			if (fileInfoVal != null) {
				sfcFilterPanel.setFileInfo(fileInfoVal);
			}
		}
		// Selects the option whose code matches "baseoption" ignoring case. If the key is missing
		// or matches no code, the current selection stays.
		for (int i = 0; i < cboPathOption.getModel().getSize(); i++) {
			if (((String[]) cboPathOption.getModel().getElementAt(i))[0]
					.equalsIgnoreCase((String) ht.get("baseoption"))) {
				cboPathOption.setSelectedIndex(i);
				break;
			}
		}
	}

	public Hashtable getValues(Hashtable input) {
		// Encodes the radio state as Y/N flags: Input gives Y/N, Output gives N/Y, both gives Y/Y,
		// and no selection gives N/N.
		Hashtable ht = super.getValues(input);
		String readFiles = null;
		String writeFiles = null;

		if (rbReadAndWriteFilesToFolder.isSelected()) {
			readFiles = "Y";
			writeFiles = "Y";
			ht.put("readfiles", readFiles);
			ht.put("writefiles", writeFiles);
		} else {
			readFiles = rbRetrieveFiles.isSelected() ? "Y" : "N";
			ht.put("readfiles", readFiles);
			writeFiles = rbWriteFilesToFolder.isSelected() ? "Y" : "N";
			ht.put("writefiles", writeFiles);
		}

		// put filetypes
		ht.put("filetypes", sfcFilterPanel.getFileTypesList());

		// put files
		FileInfoSet fileSet = sfcFilterPanel.getSelectedFileInfoSet();
		// In read modes with a chosen set whose container is LOCAL or RELATIVE, the container's
		// file infos are fetched relative to the effective base path. Each LOCAL entry is then put
		// on the server, keyed by its array index. Containers of any other source store the set
		// directly.
		if ("Y".equals(readFiles) && fileSet != null) {
			try {
				FileInfo container = fileSet.getSourceContainer();
				if (container != null
						&& ("LOCAL".equals(container
								.getSource()) || "RELATIVE"
								.equals(container.getSource()))) {

					CodedMessageReturnValue cmrv = selectorController.getFileInfosForContainer(
							fileSet, pacmanController
									.getEffectiveBasePath((String) cboBasePath
											.getSelectedItem()));
					// A most-serious message type above 2 counts as a failure. The catch below
					// then leaves "fileset" out and reports the error.
					if (cmrv.getCodedMessages() != null
							&& CodedMessageHelper.getMostSeriousType(cmrv
									.getCodedMessages()) > 2) {
						logger.info("error encountered calling getFileInfosForContainer");
						throw new Exception(
								"Cannot get files to move to server");
					} else {
						Hashtable filesToMove = new Hashtable();
						FileInfo[] fileInfos = (FileInfo[]) cmrv
								.getReturnValues();
						// A null return array counts as empty, and null entries are skipped, so
						// the index keys can have gaps; for example, entries LOCAL, null, LOCAL
						// give keys 0 and 2.
						for (int ii = 0, num = fileInfos != null ? fileInfos.length
								: 0; ii < num; ii++) {
							FileInfo fi = fileInfos[ii];
							if (fi != null && "LOCAL".equals(fi.getSource())) {
								filesToMove.put(new Integer(ii), fi);
							}
						}
						if (filesToMove != null && filesToMove.size() > 0) {
							selectorController.putFilesOnServer(filesToMove,
									pacmanController
											.getEffectiveBasePath((String) cboBasePath
													.getSelectedItem()));
						}
					}
				}
				ht.put("fileset", fileSet);
			} catch (Exception ex) {
				logger.error("Error moving files to server.", ex);
				ht.remove("fileset");
				JOptionPane.showMessageDialog(this,
						"The files could not be moved to the server.",
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		} else if ("N".equals(readFiles) && "Y".equals(writeFiles)) {
			ht.remove("fileset");
			if (sfcFilterPanel.getSelectedFileInfo() != null) {
				FileInfo selFile = sfcFilterPanel.getSelectedFileInfo();
				ht.put("file", selFile);
			} else {
				ht.remove("file");
			}
		}

		// When "<None>" or nothing is selected, the "base" key is removed.
		String basepath = (String) cboBasePath.getSelectedItem();
		if (basepath != null && !"<None>".equals(basepath)) {
			ht.put("base", basepath);
		} else {
			ht.remove("base");
		}

		ht.put("baseoption",
				((String[]) (cboPathOption.getSelectedItem()))[0]);

		// Only a warning: the table is still returned when code "N" has no file set to serve as
		// the fixed path.
		if ("N".equalsIgnoreCase((String) ht.get("baseoption"))
				&& ht.get("fileset") == null) {
			JOptionPane.showMessageDialog(this,
					"The user cannot alter the path and a default is not set.",
					"Warning", JOptionPane.WARNING_MESSAGE);
		}

		return ht;
	}

	/**
	 * A fileset's source container takes precedence over "file". A RELATIVE path is prefixed with
	 * "./" unless it already starts with "." and then marked relative, so "data/in" renders as
	 * "./data/in (relative)". Other sources render as "path from system", and the result is ""
	 * when neither key yields a file.
	 */
	public static String renderDefaultAsString(Hashtable ht,
			PaCManController pacmanController) {
		FileInfo file = (FileInfo) ht.get("file");
		FileInfoSet fileSet = (FileInfoSet) ht.get("fileset");
		String fullpath = "";
		if (file != null) {
			if ("RELATIVE".equals(file.getSource())) {
				fullpath = (file.getPath().startsWith(".") ? "" : "./") + file.getPath() + " (relative)";
			} else {
				fullpath = file.getPath() + " from " + file.getSystem();
			}
		}
		if (fileSet != null) {
			file = fileSet.getSourceContainer();
			if (file != null) {
				if ("RELATIVE".equals(file.getSource())) {
					fullpath = (file.getPath().startsWith(".") ? "" : "./") + file.getPath() + " (relative)";
				} else {
					fullpath = file.getPath() + " from "
							+ file.getSystem();
				}
				return fullpath;
			}
		}
		return fullpath;
	}

}
