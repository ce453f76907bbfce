/*
 * Builds a Swing panel for viewing and ending processes, with an external-process tab at index 0
 * and an internal-process tab at index 1. Each tab has a user filter, shown only when the current
 * user may see other users' processes. The external tab also has a pool chooser, and each tab has
 * a table whose model comes from a SASManagerController. Filter, pool, refresh and end actions all
 * go through that controller, which holds the process lists and table models, and the End button
 * is enabled only for admins or for rows the user owns. The panel can stand alone or be wrapped
 * lazily in a frame by showDialog. close releases only the controllers this instance created
 * itself.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.nls.Message;
import com.ralnoro.ibiomatics.nls.Utils;
import com.ralnoro.ibiomatics.pacman.sasmanager.client.RB;
import com.ralnoro.ibiomatics.pacman.sasmanager.client.SASManagerController;
import com.ralnoro.ibiomatics.pacman.sasmanager.client.SASPoolChooser;
import com.ralnoro.ibiomatics.selector.sassession.serializable.PoolItem;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SASManagerClient extends JPanel { 
	private static final String CLASS_NAME = SASManagerClient.class.getName(); 
	/**
	 * Resource key prefix made of the simple class name plus a dot, e.g. "SASManagerClient.",
	 * passed with short keys to RB lookups.
	 */
	private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
	private static final Log logger = LogFactory.getLog(CLASS_NAME);

	public final static int MAX_FILE_OPEN_COUNT = 20;

	private SASManagerController controller;
	/**
	 * Ownership flags read by close: a controller is closed there only when its flag is true, so
	 * controllers supplied by a caller stay open.
	 */
	private boolean             controllerCreated = false;
	private boolean             pacmanControllerCreated = false;
	private ApplicationFactory  appFactory;
	private JFrame              dlgMain           = null;
	private JMenuBar            menuBar           = null;
	private JTabbedPane         tabbedPane        = null;
	private JTable              internalTable     = null;
	private JTable              externalTable     = null;
	private JPanel              mainPanel         = null;
	private JPanel              buttonPanel       = null;
	private JPanel              userPanel         = null;
	private JPanel              advancedPanel     = null;
	private JButton             btnEndProcess     = null;
	private JButton             btnCancel         = null;
	private JButton             btnRefresh        = null;
	private JComboBox           cboPools          = null;
	private JComboBox           cboUsersExternal          = null;
	private JComboBox           cboUsersInternal          = null;
	private SASPoolChooser      sasPoolChooser    = null;
	private JList               internalProcessList = null;
	private JList               externalProcessList = null;
	private JMenu               fileMenu          = null;
	private JMenu               optionsMenu       = null;
	private JMenu               helpMenu          = null;
	private Container           contentPane       = null;
	/**
	 * One GridBagConstraints object is reused for every component and one GridBagLayout for every
	 * panel. setConstraints copies the constraints, so reuse works, but any field not reset before
	 * a call keeps its last value.
	 */
	private GridBagConstraints  c                 = null;
	private GridBagLayout       gridbag           = null;
	private int                 returnValue       = JOptionPane.CANCEL_OPTION;
	/**
	 * Set just before each createPanel call in buildSASManagerClient to pick which tab is built.
	 */
	private static boolean      internalFlag      = false;
	/**
	 * When false, the two user combo boxes are never created and stay null, and the refresh action
	 * skips them.
	 */
	private boolean     canViewOtherUsers  = false;
	private PaCManController pacmanController = null;

	/**
	 * Tab index 0 is the external tab and 1 the internal tab, matching the order of addTab in
	 * buildSASManagerClient. One action instance backs the End button on both tabs, so its enabled
	 * state is shared and setActions recomputes it for the selected tab.
	 */
	private AbstractAction btnEndProcessAction = new AbstractAction(RB.getStringResource("SASManagerClient.strEndProcess.txt")) {

		public void actionPerformed(ActionEvent e)
		{
			int      tabIndex = tabbedPane.getSelectedIndex();
			String msg      = RB.getStringResource("ProcessTimeTracker.", "abortConfirm.txt"); 
			// Only the internal tab adds the two extra warning lines to the confirmation text.
			if(tabIndex == 1)
			{
				msg += "\n"+
					   RB.getStringResource("ProcessTimeTracker.", "abortConfirmNoPool1.txt")+
					   "\n"+
					   RB.getStringResource("ProcessTimeTracker.", "abortConfirmNoPool2.txt");
			}
			int ret= JOptionPane.showConfirmDialog(null, msg, Utils.getCommonStringResource("common.Warning.txt"),  
					                               JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE); 

			if(ret == JOptionPane.YES_OPTION)
			{
				String[] procsToEnd = null;
				if(tabIndex == 0)
				{
					// Rows are the table's selected view indexes, handed as they are to the
					// controller, which maps them to processes.
					int[] rows = externalTable.getSelectedRows();
					controller.endExtProcess(rows);
					// Tells the table to reload so ended processes drop out of the view.
					controller.getExternalTableModel().fireTableDataChanged();
				}
				else if(tabIndex == 1)
				{
					int[] rows = internalTable.getSelectedRows();
					controller.endIntProcess(rows);
					controller.getInternalTableModel().fireTableDataChanged();
				}
			}
		}
	};

	/**
	 * Reloads the process list, then rebuilds both user combo boxes from the controller's current
	 * user list and reselects the user the filter held.
	 */
	private AbstractAction btnRefreshAction = new AbstractAction(RB.getStringResource("SASManagerClient.strRefresh.txt")) {

		public void actionPerformed(ActionEvent e)
		{
			controller.updateProcessList();
			// The filter is read before the combos are rebuilt, since changing their selection
			// triggers their listeners, which reset the filter through updateProcessList.
			String selectedUser = controller.getFilter();
			if (canViewOtherUsers)
			{
				cboUsersExternal.removeAllItems();
				cboUsersInternal.removeAllItems();
				for (int i = 0; i < (controller.getUsers() ).size(); i++) 
				{
					cboUsersExternal.addItem((String)(controller.getUsers()).get(i));
					cboUsersInternal.addItem((String)(controller.getUsers()).get(i));
					if (selectedUser.equals((String)(controller.getUsers()).get(i))) 
					{
						cboUsersExternal.setSelectedItem(selectedUser);
					}
					if (selectedUser.equals((String)(controller.getUsers()).get(i))) 
					{
						cboUsersInternal.setSelectedItem(selectedUser);
					}
				}
			}

		}
	};

	/**
	 * Default close behaviour only hides the frame. It does not dispose it or close any
	 * controller. The first constructor can replace this action through the "closeAction"
	 * argument.
	 */
	private AbstractAction btnCancelAction = new AbstractAction(Utils.getCommonStringResource("Close.txt")) {

		public void actionPerformed(ActionEvent e)
		{
			logger.debug(">> Close Action >>");
			returnValue = JOptionPane.CANCEL_OPTION;
			if(dlgMain != null)
			{
				dlgMain.hide();
			}
		}
	};

	
	/**
	 * Uses the given factory or builds one from args, and always creates its own controller, which
	 * it therefore closes in close. If that fails, an error dialog is shown and the constructor
	 * returns before any tab is built. A missing PaCManController is created here, and if that
	 * fails it is logged and left null.
	 */
	public SASManagerClient(Map args, PaCManController pacmanCtrl, ApplicationFactory applicationFactory)
	{
		appFactory = applicationFactory;
		try {
			// if no application factory is passed in, create the bare basics factory
			if (null == appFactory) {
				appFactory = new ApplicationFactory(args);
			}

			controller = new SASManagerController(args, appFactory);
			controllerCreated = true;
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, Message.format (RB.getStringResource(MAIN_RESOURCE_TAG, "CouldNotConnect.txt"), ex.toString()), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (pacmanCtrl == null) {
			try {
				pacmanController = new PaCManController(args, null);
				pacmanControllerCreated = true;
			} catch (Exception ex) {
				logger.error("Error creating PaCManController for SAS Manager Client ", ex);
				pacmanController = null;
			}
		} else {
			pacmanController = pacmanCtrl;
		}
		// The replacement must be an AbstractAction. It is swapped in before the build, so
		// createPanel wires the close buttons to it.
		if (args.get("closeAction") != null) {
			btnCancelAction = (AbstractAction) args.get("closeAction");
		}
		
		buildSASManagerClient(args, controller);
	}
	
	/**
	 * The caller keeps ownership of the given controller: controllerCreated stays false, so close
	 * never closes it. No PaCManController is set here.
	 */
	public SASManagerClient(Map args, SASManagerController sasController) {
		buildSASManagerClient(args, sasController);
		controllerCreated = false;
	}
	
	/**
	 * Order matters here. Permissions are computed before the combos are built, pool and data
	 * lists are built before createPanel creates the table models, and the combos exist before
	 * createPanel adds them to the filter rows.
	 */
	private void buildSASManagerClient(Map args, SASManagerController sasController) {
		
		controller = sasController;
		
		appFactory = controller.getApplicationFactory();
		try
		{
			// True when the server does not restrict viewing others' processes to admins, or when
			// the user is an admin. An exception leaves it false.
			canViewOtherUsers = !controller.onlyAdminCanViewOthersProcesses() || controller.isAdmin();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

		controller.buildPoolList();
		controller.buildDataList();
		setLayout(new BorderLayout());
		
		c          = new GridBagConstraints();
		gridbag    = new GridBagLayout();

	    tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		// On each tab switch, the End button state is recomputed for the newly selected table and
		// the list and user combos are refreshed.
		tabbedPane.addChangeListener(new javax.swing.event.ChangeListener()
	    {
			public void stateChanged(ChangeEvent ce)
			{
				setActions();
				btnRefreshAction.actionPerformed(null);
			}
		});

		// Each tab gets its own combo, both filled from the same user list, and either one sets
		// the shared controller filter.
		if (canViewOtherUsers)
		{
			cboUsersExternal = new JComboBox(controller.getUsers().toArray());
			cboUsersExternal.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					updateProcessList((String)cboUsersExternal.getSelectedItem(), null);
				}
			});

			cboUsersInternal = new JComboBox(controller.getUsers().toArray());
			cboUsersInternal.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					updateProcessList((String)cboUsersInternal.getSelectedItem(), null);
				}
			});
		}

		// 1. Add the tab for external (user) processes
		internalFlag = false;
		tabbedPane.addTab(RB.getStringResource("SASManagerClient.strTabPaneUser.txt"), createPanel(args, appFactory, internalFlag));

		// 2. Add the tab for internal processes
		internalFlag = true;
		tabbedPane.addTab(RB.getStringResource("SASManagerClient.strTabPaneAdvanced.txt"), createPanel(args, appFactory, internalFlag));

		c.weightx      = 1.0;
		c.weighty      = 1.0;
		c.gridx        = 0;
		c.gridy        = 0;
		c.gridwidth    = 1;
		c.gridheight   = 1;
		c.insets       = new Insets(1,1,1,1);
		c.anchor       = GridBagConstraints.NORTHWEST;
		c.fill         = GridBagConstraints.BOTH;
		gridbag.setConstraints(tabbedPane, c);
		add(tabbedPane, BorderLayout.CENTER);

		// Gives the End button its initial state for the first selected tab.
		this.setActions();
	}
	

	public ApplicationFactory getApplicationFactory () {
		return appFactory;
	}
	
	/**
	 * With no selected rows the End action is disabled. Otherwise it is enabled for admins, or for
	 * non-admins whose id matches the last column of every selected row. For example, a non-admin
	 * who selects two rows, one showing another user's id, gets it disabled.
	 */
	private void setActions()
	{
		int tabIndex = tabbedPane.getSelectedIndex();

		if(tabIndex == 0)
		{
			if(externalTable.getSelectedRowCount() == 0)
			{
				btnEndProcessAction.setEnabled(false);
			}
			else if(externalTable.getSelectedRowCount() > 0)
			{
				try
				{	
					// A non-admin may end a process only when the last table column equals their
					// own user id. Every selected row is checked under multi-selection.
					// Any exception leaves the enabled state as it was.
					if(!controller.isAdmin() && !ownsAllSelectedRows(externalTable))
					{
						btnEndProcessAction.setEnabled(false);
					}
					else
					{
						btnEndProcessAction.setEnabled(true);
					}
				}catch(Exception ex)
				{
					//	ignore for now
					ex.printStackTrace();
				}
			}
		}
		else if(tabIndex == 1)
		{
			if(internalTable.getSelectedRowCount() == 0)
			{
				btnEndProcessAction.setEnabled(false);
			}
			else if(internalTable.getSelectedRowCount() > 0)
			{
				try
				{
					if(!controller.isAdmin() && !ownsAllSelectedRows(internalTable))
					{
						btnEndProcessAction.setEnabled(false);
					}
					else
					{
						btnEndProcessAction.setEnabled(true);
					}
				}catch(Exception ex)
				{
					//	ignore for now
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares the last column of each selected row with the controller's user id using equals,
	 * and returns false at the first mismatch. With an empty selection it returns true, but
	 * setActions only calls it when at least one row is selected. A null cell or an error from the
	 * controller reaches the caller's catch.
	 */
	private boolean ownsAllSelectedRows(JTable table) throws Exception
	{
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++)
		{
			if (!table.getValueAt(rows[i], table.getColumnCount()-1).equals(controller.getUserId()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Disposes the frame if one was made and closes the pool chooser. Each controller is closed
	 * only if this instance created it. If the first controller's close throws, the exception is
	 * logged and the second close is skipped.
	 */
	public void close(boolean forceClose) {
		if(dlgMain != null) dlgMain.dispose();
		if(sasPoolChooser != null) {
			sasPoolChooser.close();
			sasPoolChooser = null;
		}
		try {
			if (controller != null && controllerCreated) {
				controller.close();
				controller = null;
			}
			if (pacmanController != null && pacmanControllerCreated) {
				pacmanController.close();
				pacmanController = null;
			}
		}
		catch(Exception ex) {
			logger.error("Closing SASManagerClient", ex);
		}
	}
	
	/**
	 * Builds the frame only on the first call and reuses it after that. The File menu's Close item
	 * disposes the frame and releases controllers through close. The window's close box hides and
	 * then disposes the frame without calling close.
	 */
	public void showDialog() {
		if (dlgMain == null) {
			AbstractAction closeAction = new AbstractAction("Close") {
				public void actionPerformed(ActionEvent e)
				{
					dlgMain.dispose();
					close(false);
				}
			};
			dlgMain = new JFrame();
			Application.setMainTitle(dlgMain, RB.getStringResource("SASManagerClientAppLoader.app.main.title.txt"));
			dlgMain.getRootPane().setJMenuBar(getMenuBar());
			contentPane = dlgMain.getContentPane();
			contentPane.setLayout(new java.awt.BorderLayout());
			contentPane.add(this, BorderLayout.CENTER);
	        // getFileMenu returns the same cached menu that getMenuBar put into the bar, so the
	        // Close item appears in the frame's File menu.
	        JMenu jm = getFileMenu();
	        if (jm != null) {
		        jm.addSeparator();
		        JMenuItem menuItem = RB.makeMenuItem(closeAction,
		        		 MAIN_RESOURCE_TAG,
		                "mnuFile_Close.txt",
		                "mnudescFile_Close.txt",
		                "mnumnemFile_Close.txt",
		                "mnuacclFile_Close.txt");
		       jm.add(menuItem);
	        }
			// After the windowClosing listener below hides the frame, this setting disposes it.
			dlgMain.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			dlgMain.pack();
			dlgMain.setLocationRelativeTo(null);
			dlgMain.addWindowListener(new java.awt.event.WindowAdapter()
			{
				public void windowClosing(java.awt.event.WindowEvent e)
				{
					dlgMain.hide();
				}
			});
		}
		dlgMain.show();
		return;
	}

	/**
	 * Lays out one tab as rows indexed by y. For the external tab: filter and pool chooser at y=1,
	 * table at 2, buttons at 3. For the internal tab: warning at 0 (y moves to 1 inside it),
	 * filter at 2, table at 3, buttons at 4. Fields such as buttonPanel and btnEndProcess are
	 * overwritten by each call and end up holding the internal tab's components.
	 */
	private JPanel createPanel(Map args, ApplicationFactory applicationFactory, boolean internal)
	{
		JPanel       returnPanel = new JPanel();
		returnPanel.setLayout(gridbag);

		int y = 0;
		// if internal, add warning panel
		if(internal)
		{
			JPanel warningPanel = new JPanel();
			// Inside the warning panel, the first two labels sit side by side on row y and the
			// third sits under the second, in column 1, on the next row.
			warningPanel.setLayout(gridbag);

			c.weightx      = 0;
			c.weighty      = 0;
			c.gridx        = 0;
			c.gridy        = y;
			c.gridwidth    = 1;
			c.gridheight   = 1;
			c.insets       = new Insets(1,1,1,1);
			c.anchor       = GridBagConstraints.CENTER;
			c.fill         = GridBagConstraints.NONE;
			gridbag.setConstraints(warningPanel, c);
			returnPanel.add(warningPanel);

			//Warning Label and Text
			JLabel warningLabel = new JLabel(RB.getStringResource("SASManagerClient.strWarningInternalProcesses.txt"));
			c.weightx      = 0;
			c.weighty      = 0;
			c.gridx        = 0;
			c.gridy        = y;
			c.gridwidth    = 1;
			c.gridheight   = 1;
			c.insets       = new Insets(1,1,1,1);
			c.anchor       = GridBagConstraints.WEST;
			c.fill         = GridBagConstraints.NONE;
			gridbag.setConstraints(warningLabel, c);
			warningPanel.add(warningLabel);
			
			JLabel warningLabel2 = new JLabel(RB.getStringResource("SASManagerClient.strWarningInternalProcesses2.txt"));
			c.weightx      = 0;
			c.weighty      = 0;
			c.gridx        = 1;
			c.gridy        = y;
			c.gridwidth    = 1;
			c.gridheight   = 1;
			c.insets       = new Insets(1,1,1,1);
			c.anchor       = GridBagConstraints.WEST;
			c.fill         = GridBagConstraints.NONE;
			gridbag.setConstraints(warningLabel2, c);
			warningPanel.add(warningLabel2);

			JLabel warningLabel3 = new JLabel(RB.getStringResource("SASManagerClient.strWarningInternalProcesses3.txt"));
			c.weightx      = 0;
			c.weighty      = 0;
			c.gridx        = 1;
			c.gridy        = ++y;
			c.gridwidth    = 1;
			c.gridheight   = 1;
			c.insets       = new Insets(1,1,1,1);
			c.anchor       = GridBagConstraints.WEST;
			c.fill         = GridBagConstraints.NONE;
			gridbag.setConstraints(warningLabel3, c);
			warningPanel.add(warningLabel3);
		}

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(gridbag);

		c.weightx      = 0;
		c.weighty      = 0;
		c.gridx        = 0;
		c.gridy        = ++y;
		c.gridwidth    = 1;
		c.gridheight   = 1;
		c.insets       = new Insets(1,1,1,1);
		c.anchor       = GridBagConstraints.WEST;
		c.fill         = GridBagConstraints.NONE;
		gridbag.setConstraints(filterPanel, c);
		returnPanel.add(filterPanel);

		// The filter panel has its own grid: the label in column 0 and this tab's combo in column
		// 1, which stretches horizontally.
		if (canViewOtherUsers)
		{
			// Add Users Label
			JLabel userFilterLabel = new JLabel(RB.getStringResource("SASManagerClient.strUserFilter.txt"));
			c.weightx      = 0;
			c.weighty      = 0;
			c.gridx        = 0;
			c.gridy        = 0;
			c.gridwidth    = 1;
			c.gridheight   = 1;
			c.insets       = new Insets(2,2,2,2);
			c.anchor       = GridBagConstraints.WEST;
			c.fill         = GridBagConstraints.NONE;
			gridbag.setConstraints(userFilterLabel, c);
			filterPanel.add(userFilterLabel);

			if(internal)
			{
				// Add Users drop-down showing Internal Tasks
				c.weightx      = 1;
				c.weighty      = 0;
				c.gridx        = 1;
				c.gridy        = 0;
				c.gridwidth    = 1;
				c.gridheight   = 1;
				c.insets       = new Insets(2,2,2,2);
				c.anchor       = GridBagConstraints.WEST;
				c.fill         = GridBagConstraints.HORIZONTAL;
				gridbag.setConstraints(cboUsersInternal, c);
				filterPanel.add(cboUsersInternal);
			}
			else
			{
				// Add Users drop-down showing External Tasks
				c.weightx      = 1;
				c.weighty      = 0;
				c.gridx        = 1;
				c.gridy        = 0;
				c.gridwidth    = 1;
				c.gridheight   = 1;
				c.insets       = new Insets(2,2,2,2);
				c.anchor       = GridBagConstraints.WEST;
				c.fill         = GridBagConstraints.HORIZONTAL;
				gridbag.setConstraints(cboUsersExternal, c);
				filterPanel.add(cboUsersExternal);
			}
		}
		
		if(!internal) { // only the external tab shows the pool chooser
			// Only the external tab creates a chooser, so the field holds that chooser and close
			// releases it.
			sasPoolChooser = new SASPoolChooser(args, applicationFactory, false);
			c.weightx      = 0;
			c.weighty      = 0;
			c.gridx        = 2;
			c.gridy        = y;
			c.gridwidth    = 1;
			c.gridheight   = 1;
			c.insets       = new Insets(2,2,2,2);
			c.anchor       = GridBagConstraints.EAST;
			c.fill         = GridBagConstraints.NONE;
			gridbag.setConstraints(sasPoolChooser, c);
			returnPanel.add(sasPoolChooser);

			cboPools = sasPoolChooser.getPoolComboBox();
			// Passes a null user so the user filter is left as it is and only the pool changes.
			cboPools.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					updateProcessList(null, (PoolItem)cboPools.getSelectedItem());
				}
			});
		}
		JScrollPane scrollPane = null;


		if(internal)
		{
			// The model must be created in the controller before it is fetched and attached to the
			// table.
			controller.createInternalProcessTableModel();
			internalTable = new javax.swing.JTable();
			internalTable.setModel(controller.getInternalTableModel());
			internalTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// The button state is re-evaluated once each selection change is final.
					if(!e.getValueIsAdjusting())
					{
						setActions();
					}
				}
			});
			scrollPane = new JScrollPane(internalTable);
			// Sets the initial table area used when the frame is packed.
			internalTable.setPreferredScrollableViewportSize(new Dimension(500, 80));
		}
		else
		{
			// User table
			controller.createExternalProcessTableModel();
			externalTable = new javax.swing.JTable();
			// Multiple selection lets several external processes be ended at once. The non-admin
			// owner check looks at every selected row.
			externalTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			externalTable.setModel(controller.getExternalTableModel());
			externalTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					if(!e.getValueIsAdjusting())
					{
						setActions();
					}
				}
			});
			scrollPane = new JScrollPane(externalTable);
			externalTable.setPreferredScrollableViewportSize(new Dimension(500, 80));
		}

		// 3. Add table panel
		c.weightx      = 1;
		c.weighty      = 1;
		c.gridx        = 0;
		c.gridy        = ++y;
		c.gridwidth    = 4;
		c.gridheight   = 1;
		c.insets       = new Insets(1,1,1,1);
		c.anchor       = GridBagConstraints.NORTHWEST;
		c.fill         = GridBagConstraints.BOTH;
		gridbag.setConstraints(scrollPane, c);
		returnPanel.add(scrollPane);

		// 7 Add button panel
		buttonPanel = new JPanel();
		buttonPanel.setLayout(gridbag);

		// fill is not reset here, so the button panel and the buttons below keep BOTH from the
		// table constraints above.
		c.weightx      = 0;
		c.weighty      = 0;
		c.gridx        = 0;
		c.gridy        = ++y;
		c.gridwidth    = 4;
		c.gridheight   = 1;
		c.insets       = new Insets(2,2,2,2);
		c.anchor       = GridBagConstraints.NORTH;
		gridbag.setConstraints(buttonPanel, c);
		returnPanel.add(buttonPanel);

		// The End, Refresh and Close buttons on both tabs share one action instance each, so
		// enabling, disabling or replacing an action affects every button built from it.
		btnEndProcess = new JButton(btnEndProcessAction);
		c.weightx      = 0;
		c.weighty      = 0;
		c.gridx        = 0;
		c.gridy        = 0;
		c.gridwidth    = 1;
		c.gridheight   = 1;
		c.insets       = new Insets(2,2,2,2);
		c.anchor       = GridBagConstraints.EAST;
		gridbag.setConstraints(btnEndProcess, c);
		buttonPanel.add(btnEndProcess);

		btnRefresh = new JButton(btnRefreshAction);
		c.weightx      = 0;
		c.weighty      = 0;
		c.gridx        = 1;
		c.gridy        = 0;
		c.gridwidth    = 1;
		c.gridheight   = 1;
		c.insets       = new Insets(2,2,2,2);
		c.anchor       = GridBagConstraints.EAST;
		gridbag.setConstraints(btnRefresh, c);
		buttonPanel.add(btnRefresh);


		btnCancel = new JButton(btnCancelAction);
		c.weightx      = 0;
		c.weighty      = 0;
		c.gridx        = 2;
		c.gridy        = 0;
		c.gridwidth    = 1;
		c.gridheight   = 1;
		c.insets       = new Insets(2,2,2,2);
		c.anchor       = GridBagConstraints.WEST;
		gridbag.setConstraints(btnCancel, c);
		buttonPanel.add(btnCancel);
		return returnPanel;
	}

	/**
	 * A null user or pool leaves that controller setting unchanged. The controller then reloads
	 * its list with the current filter and pool.
	 */
	private void updateProcessList(String user, PoolItem pool)
	{
		logger.debug(">> updateProcessList >>");

		java.util.List details = new java.util.ArrayList();

		if (user != null) {
			controller.setFilter(user);
		}

		if (pool != null) {
			controller.setSelectedPool(pool, false);
		}

		controller.updateProcessList();

		logger.debug("<< updateProcessList <<");
	}


	/**
	 *	Returns the JMenuBar for this application.
	 */
	public JMenuBar getMenuBar()
	{
		// Built once. The File and Help menus come from their cached getters, so items added to
		// them later still appear in this bar.
		if (menuBar == null)
		{
			menuBar = new JMenuBar();
			menuBar.add(getFileMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	public JMenu getFileMenu()
	{
		if (fileMenu == null)
		{
			// Cached, so showDialog and getMenuBar work on the same menu.
			fileMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuFile.txt", "mnudescFile.txt", "mnumnemFile.txt");
		}
		return fileMenu;
	}

	public JMenu getHelpMenu()
	{
		if (helpMenu == null)
		{
			// Built once with a single About item.
			helpMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuHelp.txt", "mnudescHelp.txt", "mnumnemHelp.txt");

			JMenuItem aboutMenuItem = RB.makeMenuItem(new AboutAction(),
			        MAIN_RESOURCE_TAG,
					"mnuHelp_About.txt",
					"mnudescHelp_About.txt",
					"mnumnemHelp_About.txt",
					"mnuacclHelp_About.txt");
			helpMenu.add(aboutMenuItem);
		}
		return helpMenu;
	}

	/**
	 * Shows the About text and lets a hidden gesture switch the controller's audit setting while
	 * the dialog is open.
	 */
	private class AboutAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			String title = RB.getStringResource(MAIN_RESOURCE_TAG, "msgAboutDialogTitle.txt");
			final String text = RB.getStringResource(MAIN_RESOURCE_TAG, "msgAboutDialogText.txt");
			// The pane is final so the mouse listener can rewrite its message. An "Audit ON" line
			// is added whenever the controller reports auditing enabled.
			final JOptionPane jp = new JOptionPane(text + (controller.getAudit()?"\nAudit ON\n":"\n"), JOptionPane.PLAIN_MESSAGE);
			JDialog jd = jp.createDialog(SASManagerClient.this, title);
			// Ctrl+Shift double-click toggles auditing
			jd.addMouseListener( new MouseAdapter() {
				public void mouseClicked( MouseEvent e ) {
					final boolean shiftPressed = e.isShiftDown();
					final boolean ctrlPressed = e.isControlDown();
					if (e.getClickCount() == 2 && shiftPressed && ctrlPressed) {
						// The message is rebuilt after the toggle so the dialog shows the new
						// audit state at once.
						controller.setAudit(!controller.getAudit());
						jp.setMessage(text + (controller.getAudit()?"\nAudit ON\n":"\n"));
						jp.repaint();
					}
				}
			} );
			jd.show();
		}
	}
}
