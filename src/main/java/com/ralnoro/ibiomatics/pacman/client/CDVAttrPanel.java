package com.ralnoro.ibiomatics.pacman.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Attribute panel for CDV
 **/
public class CDVAttrPanel extends AttrPanel {
	private static final String CLASS_NAME = CDVAttrPanel.class.getName();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);

	public static final String PACMAN_CLIENT_PROP_CAN_ENABLE = "com.ralnoro.ibiomatics.pacman.CAN_ENABLE";

	// Tabs
	private JTabbedPane tabbedPane = null;
	private JPanel mainTableViewPane = null;
	private JPanel mainCDVPane = null;

	// Extended panels
	protected JPanel extendedTableViewPane = null;
	protected ExtendedJPanel extendedCDVPane = null;

	// Table view / CDV settings choice
	private JRadioButton rdoUseTableViewSettings;
	private JRadioButton rdoUseCDViewSettings;
	
	// Label 
	private JLabel lblCDVLabel = null;
	private JTextField txtCDVLabel = null;
	private JCheckBox chbCDVEnabled = null;
	private JCheckBox chbCDVRequired = null;
	private boolean cdvChecksLocked = false;
	
	/**
	 * CDVAttrPanel Constructor
	 *
	 * @param pc PaCManController object associated with this panel
	 **/
	public CDVAttrPanel (PaCManController pc) {
		super(pc);
		logger.debug(">> Constructor CDVAttrPanel");
		// One GridBagLayout instance is shared by both tab panes. Each component's constraints are
		// stored per component, and gbc is copied by setConstraints, so reusing gbc after each
		// call is correct.
		final GridBagLayout gridBag = new GridBagLayout();
		final GridBagConstraints gbc = new GridBagConstraints();
		Insets insets = null;
		gbc.fill = GridBagConstraints.BOTH;

		mainTableViewPane = new JPanel();
		mainTableViewPane.setLayout(gridBag);
		mainCDVPane = new JPanel();
		mainCDVPane.setLayout(gridBag);
		extendedTableViewPane = new JPanel();
		extendedCDVPane = new ExtendedJPanel();
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Table View", mainTableViewPane);
		tabbedPane.addTab("Clinical Data View", mainCDVPane);

		extendedPane.setLayout(new BorderLayout());
		extendedPane.add(tabbedPane, BorderLayout.CENTER);
		
		// Main AttrPanel controls
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		insets = new Insets(1, 1, 1, 1);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// These controls are created by AttrPanel and moved out of mainPane into the table-view
		// tab. The shared gridBag layout needs their constraints registered before add.
		gridBag.setConstraints(lblLabel, gbc);
		mainPane.remove(lblLabel);
		mainTableViewPane.add(lblLabel);
		
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		insets = new Insets(1, 1, 1, 1);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(txtLabel, gbc);
		mainPane.remove(txtLabel);
		mainTableViewPane.add(txtLabel);

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		insets = new Insets(1, 1, 1, 1);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(chbEnabled, gbc);
		mainPane.remove(chbEnabled);
		mainTableViewPane.add(chbEnabled);

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		insets = new Insets(1, 1, 1, 1);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(chbRequired, gbc);
		mainPane.remove(chbRequired);
		mainTableViewPane.add(chbRequired);
		

		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		// Row 2 is left empty. This pane takes all spare space through weighty 1.0, so the
		// controls above stay packed at the top.
		gbc.gridy = 3;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		insets = new Insets(1, 1, 1, 1);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(extendedTableViewPane, gbc);
		mainTableViewPane.add(extendedTableViewPane);
		

		rdoUseTableViewSettings = new JRadioButton();
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		insets = new Insets(2, 2, 2, 2);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(rdoUseTableViewSettings, gbc);
		mainCDVPane.add(rdoUseTableViewSettings);
		
		JLabel lblTmp = new JLabel ("Same as table view settings");
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		insets = new Insets(2, 2, 2, 2);
		gbc.insets = insets;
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
		insets = new Insets(2, 2, 2, 2);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(rdoUseCDViewSettings, gbc);
		mainCDVPane.add(rdoUseCDViewSettings);
		
		lblTmp = new JLabel ("Use CDV settings");
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		insets = new Insets(2, 2, 2, 2);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(lblTmp, gbc);
		mainCDVPane.add(lblTmp);
		
		lblCDVLabel = new JLabel("Label:");
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		insets = new Insets(1, 1, 1, 1);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(lblCDVLabel, gbc);
		mainCDVPane.add(lblCDVLabel);

		txtCDVLabel = new JTextField();
		// This keeps the preferred width small so the field grows only through weightx rather than
		// its text length.
		txtCDVLabel.setPreferredSize(
			new Dimension(40, txtCDVLabel.getPreferredSize().height));
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		insets = new Insets(1, 1, 1, 1);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(txtCDVLabel, gbc);
		mainCDVPane.add(txtCDVLabel);

		chbCDVEnabled = new JCheckBox("Enabled");
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		insets = new Insets(1, 1, 1, 1);
		gbc.insets = insets;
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
		insets = new Insets(1, 1, 1, 1);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(chbCDVRequired, gbc);
		mainCDVPane.add(chbCDVRequired);

		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		insets = new Insets(1, 1, 1, 1);
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints(extendedCDVPane, gbc);
		mainCDVPane.add(extendedCDVPane);
		
		ButtonGroup btnGroup = new ButtonGroup();
		btnGroup.add(rdoUseTableViewSettings);
		btnGroup.add(rdoUseCDViewSettings);
		rdoUseTableViewSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				extendedCDVPane.setEnabled(false);
			}
		});
		rdoUseCDViewSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				extendedCDVPane.setEnabled(true);
			}
		});
		// setSelected fires no ActionEvent, so the initial disabled state has to be applied to
		// extendedCDVPane directly.
		rdoUseTableViewSettings.setSelected(true);
		extendedCDVPane.setEnabled(false);
		logger.debug("<< Constructor CDVAttrPanel");
	}

	/**
	 * Set data for the components of the panel and apply any protection settings
	 *
	 * @param ht collection of data for this panel
	 * @param defaults Defaults collection of data for the defaults page of the panel.
	 **/
	public void setValues (Hashtable ht, Hashtable defaults) {
		logger.debug("setValues HT = " + ht + "\ndefaults = " + defaults);
		super.setValues(ht, defaults);
		boolean enableFlag = true;
		// Protection defaults to enabled when no defaults are given. When defaults exist, only a
		// "protect" value of "N" (any case) leaves the CDV checkboxes editable; a missing or other
		// value locks them.
		if (defaults != null) {
			enableFlag = "N".equalsIgnoreCase((String)defaults.get("protect"));
		}
		cdvChecksLocked = !enableFlag;
		// A null ht is treated as empty, so every value comes from defaults or stays null. A null
		// label clears the text field.
		if (ht == null) {
			ht = new Hashtable();
		}
		// Form
		String label = (String) ht.get("cdvlabel");
		String enable = (String) ht.get("cdvenable");
		String required = (String) ht.get("cdvrequired");

		// Each CDV field falls back to the defaults table only when ht has no entry for it. An
		// empty string in ht is kept as is.
		if (label == null && defaults != null) {
			label = (String) defaults.get("cdvlabel");
		}
		if (enable == null && defaults != null) {
			enable = (String) defaults.get("cdvenable");
		}
		if (required == null && defaults != null) {
			required = (String) defaults.get("cdvrequired");
		}
		// Only "Y" (any case) selects CDV settings. On "N" or a missing value the table-view button
		// is selected instead. The radio buttons fire no ActionEvent from setSelected, so the pane
		// state is set explicitly after them.
		if ("Y".equalsIgnoreCase((String) ht.get("usecdv"))) {
			rdoUseCDViewSettings.setSelected(true);
		}
		else {
			rdoUseTableViewSettings.setSelected(true);
		}
		extendedCDVPane.setEnabled("Y".equalsIgnoreCase((String) ht.get("usecdv")));
		txtCDVLabel.setText(label);
		// With protection on, both checkboxes are cleared, and extendedCDVPane keeps them disabled.
		// getValues will therefore report "N" for cdvenable and cdvrequired.
		if (!enableFlag) {
			chbCDVEnabled.setSelected(false);
			chbCDVRequired.setSelected(false);
		}
		else {
			// This must run after the extendedCDVPane.setEnabled call above, so the checkboxes
			// follow the current usecdv choice.
			chbCDVEnabled.setEnabled(extendedCDVPane.isEnabled());
			chbCDVRequired.setEnabled(extendedCDVPane.isEnabled());
			chbCDVEnabled.setSelected("Y".equalsIgnoreCase(enable));
			chbCDVRequired.setSelected("Y".equalsIgnoreCase(required));
		}
	}

	
	/**
	 * Get values from the fields of the panel.
	 *
	 * @param input Hashtable Specify unchanged properties (all overrides).
	 * @return Hashtable
	 **/
	public Hashtable getValues (Hashtable input) {
		
		Hashtable ht = super.getValues(input);

		// Extended
		ht.put("usecdv", rdoUseCDViewSettings.isSelected()? "Y": "N");
		ht.put("cdvlabel", txtCDVLabel.getText());
		ht.put("cdvenable", chbCDVEnabled.isSelected()? "Y": "N");
		ht.put("cdvrequired", chbCDVRequired.isSelected()? "Y": "N");		
		return ht;
	}
	
	/**
	 * Extended JPanel class to override setEnabled and add methods so the
	 * new components that are added beyond what is already in the AttrPanel
	 * also enable/disable when setEnabled is called for the panel.
	 **/
	public class ExtendedJPanel extends JPanel {
		/**
		 * Add a component to the panel
		 * @param comp Component to add
		 * @return Component Return value from parent
		 **/
		public Component add (Component comp) {
			// Each added child takes on the panel's current enabled state, so components added by
			// subclasses while the pane is disabled start disabled. The add(String, Component)
			// variant below does the same.
			Component ret = super.add(comp);
			comp.setEnabled(this.isEnabled());
			return ret;
		}

		/**
		 * Add a component to the panel at a specified location
		 * @param comp Component to add
		 * @param index Index for component
		 * @return Component Return value from parent
		 **/
		public Component add (Component comp, int index) {
			Component ret = super.add(comp, index);
			comp.setEnabled(this.isEnabled());
			return ret;
		}

		/**
		 * Add a component to the panel with the specified constraints
		 * @param comp Component to add
		 * @param constraints Object containing constraint data
		 **/
		public void add (Component comp, Object constraints) {
			super.add(comp, constraints);
			comp.setEnabled(this.isEnabled());
		}

		/**
		 * Add a component to the panel with the specified constraints
		 * @param comp Component to add
		 * @param constraints Object containing constraint data
		 * @param index Index for component
		 **/
		public void add (Component comp, Object constraints, int index) {
			super.add(comp, constraints, index);
			comp.setEnabled(this.isEnabled());
		}

		/**
		 * Add a component to this panel with a specific name
		 *
		 * @param name Name of the component being added
		 * @param comp Component to be added to this panel
		 * @return Component Return value from parent
		 **/
		public Component add (String name, Component comp) {
			Component ret = super.add(name, comp);
			comp.setEnabled(this.isEnabled());
			return ret;
		}

		/**
		 * Set the status each component on the panel as enabled or disabled
		 * @param enable Whether or not the components will be enabled
		 **/
		public void setEnabled (boolean enable) {
			// The CDV label, text field and checkboxes belong to mainCDVPane, not to this panel,
			// but they are toggled here so the "Use CDV settings" choice covers them too.
			super.setEnabled(enable);
			chbCDVEnabled.setEnabled(enable && !cdvChecksLocked);
			chbCDVRequired.setEnabled(enable && !cdvChecksLocked);
			lblCDVLabel.setEnabled(enable);
			txtCDVLabel.setEnabled(enable);
			
			
			// This reads the outer field rather than this panel. That gives the same result only
			// while extendedCDVPane is the sole ExtendedJPanel instance, which holds because the
			// constructor creates exactly one.
			Component[] components = extendedCDVPane.getComponents();
			if (components != null) {
				for (int i = 0; i < components.length; ++i) {
					// A child is skipped only when its PACMAN_CLIENT_PROP_CAN_ENABLE client
					// property is the string "false" (any case). A missing property counts as
					// enableable. The cast throws ClassCastException if a child is not a
					// JComponent, or if the property is not a String.
					boolean canEnable = !("false".equalsIgnoreCase((String) ((JComponent)components[i]).getClientProperty(PACMAN_CLIENT_PROP_CAN_ENABLE)));
					if (canEnable) {
						components[i].setEnabled(enable);
					}
				}
			}
		}
	}
}
