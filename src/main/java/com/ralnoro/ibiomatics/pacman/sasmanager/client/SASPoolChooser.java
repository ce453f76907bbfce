/*
 * A Swing panel that lets the user choose a pool from a combo box filled from a
 * SASManagerController. When showInternal is set, two radio buttons also offer "current pool", and
 * choosing it makes getSelectedPool return null. The constructors either build a controller or
 * accept one, then buildSASPoolChooser lays out the widgets and calls buildPoolList, which keeps
 * only pools whose isInternal is false. setSelectedPool drives the same radio and combo state from
 * a pool name. showDialog wraps the panel in a modal dialog, and closing that dialog calls close,
 * which closes the controller only if this chooser built it.
 */
package com.ralnoro.ibiomatics.pacman.sasmanager.client;

import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.nls.Message;
import com.ralnoro.ibiomatics.selector.sassession.serializable.PoolItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SASPoolChooser extends JPanel
{
	private static final String CLASS_NAME = SASPoolChooser.class.getName();
	/**
	 * Simple class name plus a dot, here "SASPoolChooser.", passed as the prefix with each
	 * resource key.
	 */
	private static final String MAIN_RESOURCE_TAG = new StringBuffer().append(CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1)).append(".").toString();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);

	public static final int MAX_FILE_OPEN_COUNT = 20;

	private SASManagerController controller;
	/**
	 * True only after the two-argument path built the controller itself; close uses it to decide
	 * whether the controller is this panel's to close.
	 */
	private boolean controllerCreated = false;
	private JDialog dlgMain;

	private JLabel poolLabel;
	private JRadioButton rbCurrentPool;
	private JRadioButton rbSelectPool;

	private JComboBox cboPools;
	private GridBagLayout gridbag = null;
	/**
	 * Returned by showDialog once the modal dialog has ended; starts as CANCEL_OPTION.
	 */
	private int returnValue = JOptionPane.CANCEL_OPTION;

	private boolean showInternal = false;
	/**
	 * True means the "current pool" radio is chosen; getSelectedPool reads it only when
	 * showInternal is set.
	 */
	private boolean useCurrent = true;
	/**
	 * Pools from the last buildPoolList whose isInternal is false, in controller order; backs the
	 * combo model and the name lookup in setSelectedPool.
	 */
	private List extPools = new ArrayList();

	public SASPoolChooser(Map args, ApplicationFactory applicationFactory)
	{
		this(args, applicationFactory, true);
	}
	/**
	* This constructor creates the SASManagerController object.
	*/
	public SASPoolChooser(Map args, ApplicationFactory applicationFactory, boolean showInternal)
	{
		// Create controller
		try
		{
			if (null == applicationFactory)
				applicationFactory = new ApplicationFactory(args);

			// The flag is set only after construction succeeds, so a failed controller is never
			// closed here.
			controller = new SASManagerController(args, applicationFactory);
			controllerCreated = true;
		}
		catch (Exception ex)
		{
			// On failure the message is shown and the constructor returns before building, so the
			// panel has no child components and the controller stays null.
			JOptionPane.showMessageDialog(this, Message.format(RB.getStringResource(MAIN_RESOURCE_TAG,"strCouldNotConnect.txt"), ex.toString()),"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}

		buildSASPoolChooser(args, controller, showInternal);
	}

	/**
	* Uses the given controller; it is not closed by this chooser.
	*/
	public SASPoolChooser(Map args, SASManagerController smCon, boolean showInternal)
	{
		buildSASPoolChooser(args, smCon, showInternal);
		// Marked as not owned, so close leaves the caller's controller open.
		controllerCreated = false;
	}

	private void buildSASPoolChooser(Map args, SASManagerController smCon, boolean showInternal)
	{
		logger.debug(">> buildSASPoolChooser >>");

		controller = smCon;

		this.showInternal = showInternal;
		if(showInternal)
		{
			setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(),
					RB.getStringResource(MAIN_RESOURCE_TAG, "strPoolBorderTitleLabel.txt"),
					TitledBorder.LEFT,
					TitledBorder.TOP));
		}

		gridbag = new GridBagLayout();
		setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();

		// With showInternal the radios take rows 0 and 1 and the combo sits beside the second
		// radio on row 1; otherwise the label and combo share row 0.
		int row = 0;
		if(showInternal)
		{
			rbCurrentPool = new JRadioButton(RB.getStringResource(MAIN_RESOURCE_TAG, "strCurrentLabel.txt"));
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridx = 0;
			c.gridy = row;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.insets = new Insets(2, 2, 2, 2);
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			gridbag.setConstraints(rbCurrentPool, c);
			add(rbCurrentPool);

			rbSelectPool = new JRadioButton(RB.getStringResource(MAIN_RESOURCE_TAG, "strPoolListLabel.txt"));
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridx = 0;
			c.gridy = ++row;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.insets = new Insets(2, 2, 2, 2);
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			gridbag.setConstraints(rbSelectPool, c);
			add(rbSelectPool);

			ButtonGroup groupRadButtons = new ButtonGroup();
			groupRadButtons.add(rbCurrentPool);
			groupRadButtons.add(rbSelectPool);

			// These listeners keep useCurrent and the combo's enabled state in step with the
			// chosen radio.
			rbCurrentPool.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cboPools.setEnabled(false);
					useCurrent = true;
				}
			});
			rbSelectPool.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cboPools.setEnabled(true);
					useCurrent = false;
				}
			});
		}
		else
		{
			poolLabel = new JLabel(RB.getStringResource(MAIN_RESOURCE_TAG, "strPoolListLabel.txt"));
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridx = 0;
			c.gridy = row;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.insets = new Insets(2, 2, 2, 2);
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			gridbag.setConstraints(poolLabel, c);
			add(poolLabel);
		}

		cboPools = new JComboBox();
		cboPools.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
				}
				else
				{
					PoolItem poolItem = (PoolItem) cboPools.getSelectedItem();
				}
			}
		});
		// Shows a PoolItem by its name rather than its toString; any other value is passed through
		// unchanged.
		cboPools.setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				Object m_ret = value;

				if (value instanceof PoolItem)
				{
					m_ret = ((PoolItem)value).getName();
				}

				return (super.getListCellRendererComponent(list, m_ret, index, isSelected, cellHasFocus));
			}
		});
		// Weight 1.0 with horizontal fill lets the combo in column 1 take all extra width.
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(cboPools, c);
		add(cboPools);
		if(showInternal)
		{
			// Starting state matches useCurrent's initial true: current pool chosen, combo
			// disabled.
			rbCurrentPool.setSelected(true);
			cboPools.setEnabled(false);
		}

		// Must run after cboPools exists, since it replaces the combo's model.
		buildPoolList();

		logger.debug("<< buildSASPoolChooser <<");
	}

	public void close()
	{
		try
		{
			// After closing, the controller is nulled, so a second call does nothing; exceptions
			// are logged, not rethrown.
			if (controller != null && controllerCreated)
			{
				controller.close();
				controller = null;
			}
		}
		catch (Exception ex)
		{
			logger.error("Closing SASPoolChooser", ex);
		}
	}

	public ApplicationFactory getApplicationFactory()
	{
		return controller.getApplicationFactory();
	}

	public int showDialog(Component parent)
	{
		AbstractAction close = new AbstractAction("Close") {
			public void actionPerformed(ActionEvent e)
			{
				dlgMain.dispose();
			}
		};

		// DISPOSE_ON_CLOSE plus the windowClosed listener below means closing the dialog also runs
		// close().
		dlgMain = new JDialog(JOptionPane.getFrameForComponent(parent));
		dlgMain.setModal(true);
		dlgMain.setTitle(RB.getStringResource("SASPoolChooserAppLoader.app.main.title.txt"));
		dlgMain.getContentPane().setLayout(new BorderLayout());
		dlgMain.getContentPane().add(this);
		dlgMain.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlgMain.pack();
		dlgMain.setLocationRelativeTo(null);
		dlgMain.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e)
			{
				close();
			}
		});
		// Blocks here because the dialog is modal; returnValue is read only after the dialog is
		// gone.
		dlgMain.show();

		return returnValue;
	}

	public void buildPoolList() {

		logger.debug(" >> buildPoolList >>");

		// A null list leaves extPools and the combo model as they were.
		List sasPools = controller.getPoolList();

		if (sasPools != null)
		{
			extPools.clear();
			for(int k = 0; k < sasPools.size(); k++)
			{
				if(!((PoolItem)sasPools.get(k)).isInternal())
				{
					extPools.add((PoolItem)sasPools.get(k));
				}
			}
			// DefaultComboBoxModel selects the first element of a non-empty array, so the combo
			// starts on the first external pool.
			cboPools.setModel(new DefaultComboBoxModel(extPools.toArray()));

			// The default pool is selected only when the controller reports a selected pool. For
			// example, pools [A internal, B, C default] give the combo B and C, starting on B,
			// then moving to C if the controller has a selection.
			if (controller.getSelectedPool() != null)
			{
				for(int i = 0; i < extPools.size(); i++)
				{
					PoolItem pool = (PoolItem) extPools.get(i);
					if(pool.isDefault())
					{
						cboPools.setSelectedItem(pool);
						break;
					}
				}
			}
		}

		logger.debug(" << buildPoolList <<");

	}

	public PoolItem getSelectedPool()
	{
		PoolItem ret = null;

		// Null stands for "use the current pool" and can occur only when the radios are shown.
		if(showInternal && useCurrent)
		{
			ret = null;
		}
		else
		{
			ret =(PoolItem) cboPools.getSelectedItem();
		}

		return ret;
	}

	public void setSelectedPool(String poolName)
	{

		logger.debug(new StringBuffer().append(">> setSelectedPool with: ").append(poolName).toString());

		// A null name with radios shown switches to current-pool mode; any other name switches to
		// select mode.
		if(poolName == null && showInternal)
		{
			useCurrent = true;
			rbCurrentPool.setSelected(true);
			cboPools.setEnabled(false);
		}
		else
		{
			if(showInternal) rbSelectPool.setSelected(true);
			cboPools.setEnabled(true);
			useCurrent = false;
			// Exact, case-sensitive name match where the first match wins; with no match the combo
			// keeps its prior selection.
			for(int i = 0; i < extPools.size(); i++)
			{
				PoolItem pool = (PoolItem) extPools.get(i);
				if(poolName.equals(pool.getName()))
				{
					cboPools.setSelectedItem(pool);
					break;
				}
			}
		}
	}

	public JComboBox getPoolComboBox()
	{
		return cboPools;
	}
}
