package com.ralnoro.ibiomatics.pacman.sasmanager.client;

import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.pacman.sasmanager.server.ProcessItem;
import com.ralnoro.ibiomatics.pacman.sasmanager.server.SASManagerServerInterface;
import com.ralnoro.ibiomatics.selector.sassession.serializable.PoolItem;
import com.ralnoro.ibiomatics.settings.server.Setting;
import com.ralnoro.ibiomatics.settings.server.SettingsServerInterface;
import com.ralnoro.ibiomatics.utils.LoggingUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The SASManagerController class acts as a collection point for the SAS Manager
 * client-side data. This class interacts with the <code>SASManagerServer</code>
 * class on the server in order to reflect changes to data objects on the server.
 *
 */
public class SASManagerController
{
	private static final String CLASS_NAME = SASManagerController.class.getName();
	/**
	 * Resource keys are prefixed with the simple class name and a dot, e.g.
	 * "SASManagerController.", so RB lookups resolve to "SASManagerController.strAllUsers.txt".
	 */
	private static final String MAIN_RESOURCE_TAG = new StringBuffer(CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1)).append(".").toString();

	// a logger for use by this class
	private static final Log logger = LogFactory.getLog(CLASS_NAME);

	private static final String SAS_MANAGER_SERVER_CLASS   = "com.ralnoro.ibiomatics.pacman.sasmanager.server.SASManagerServer";
	private static final String SETTINGS_SERVER_CLASS      = "com.ralnoro.ibiomatics.settings.server.SettingsServer";

	// SAS Manager Server proxy obtained from the ApplicationFactory
	private SASManagerServerInterface sasManagerServer = null;  

	// Settings Server proxy obtained from the ApplicationFactory
	private SettingsServerInterface settingsServer = null;  

	// ApplicationFactory instance used to create the server proxies
	private ApplicationFactory appFactory = null;

	private Map connectionProperties = null;

	private String connectionID = null;

	// Switch which controls whether audit logging is enabled
	private boolean auditSwitch = false;

	private Hashtable[] processDefaults = null;
	private Hashtable[] processes = null;

	// the user filter value
	private String filter = null;

	// a collection of internal process objects
	private List intProcessList = new ArrayList();

	// a collection of external process objects
	private List extProcessList = new ArrayList();

	// a collect of pools...
	private List poolList = null;

	// the external JTable Model 
	private ExternalProcessTableModel externalTableModel = null;

	// the internal JTable Model 
	private InternalProcessTableModel internalTableModel = null;

	// selected pool in the pools list
	private PoolItem selectedPool = null;

  // a collection of users
  private List userList = new ArrayList();

	// a flag that indicates if the user has permission to view other users' processes
	private boolean canViewOtherUsers = false;

  private Boolean isAdmin = null;

  private String admins = null;

  private Boolean onlyAdminCanViewOthersProcesses = null;

  private String userId = null;



	/**
	 * Creates the controller.  The controller will interact with the SASManagerServer class.
	 */
	public SASManagerController(Map connectionProperties, ApplicationFactory applicationFactory) throws Exception
	{
		this.connectionProperties = connectionProperties;
		this.connectionID = (String)connectionProperties.get("connectionID");

		this.appFactory = applicationFactory;

		if (null == this.appFactory)
		{
		  // Try to create an application factory for use in getting other application proxies
		  this.appFactory = new ApplicationFactory(connectionProperties);
		}

		try
		{
      // Both proxies are created with the same connectionID, and close() must release them with
      // that same id and class name.
      this.sasManagerServer = (SASManagerServerInterface)appFactory.createApplication(SAS_MANAGER_SERVER_CLASS, connectionID);
      this.settingsServer = (SettingsServerInterface)appFactory.createApplication(SETTINGS_SERVER_CLASS, connectionID);
		}
		catch (Exception ex)
		{
		  ex.printStackTrace();
			throw new Exception("Connection to server NOT established.  " + ex);
		}
		logger.debug("Connection to SASManagerServer established.");

		try
		{
		  // If either server check throws, canViewOtherUsers stays false and the filter below
		  // falls back to this user's own id. Admin status is only asked for when the restriction
		  // is on.
		  canViewOtherUsers = !onlyAdminCanViewOthersProcesses() || isAdmin();
		}
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    // The filter must hold either the localized "all users" string or a user id; updateProcessList
    // compares against exactly these values.
    if (canViewOtherUsers)
		{
			filter = RB.getStringResource(MAIN_RESOURCE_TAG, "strAllUsers.txt");
		}
		else
		{
			// Unlike the checks above, a failure here is not caught and ends construction with an
			// exception.
			filter = getUserId();
		}
	}


  /**
   * Returns the handle to the underlying ApplicationFactory instance.
   */
  public ApplicationFactory getApplicationFactory()
  {
    return this.appFactory;
  }


	/**
	 * Returns the connection properties.
	 */
	public Map getConnectionProperties()
	{
	  return this.connectionProperties;
	}


	/**
	 * Releases the application servers obtained from the ApplicationFactory.
	 */
	public void close()
	{
		try
		{
			if (sasManagerServer != null)
			{
			  // Each proxy is released in its own try block, so a failure releasing one does not
			  // skip the other.
			  appFactory.releaseApplication(sasManagerServer, SAS_MANAGER_SERVER_CLASS, connectionID);
			}
		}
		catch (Exception ex)
		{
		  logger.error("Error occurred trying to close sasManagerServer", ex);
		}

		try
		{
			if (settingsServer != null)
			{
			  appFactory.releaseApplication(settingsServer, SETTINGS_SERVER_CLASS, connectionID);
			}
		}
		catch (Exception ex)
		{
      logger.error("Error occurred trying to close settingsServer", ex);
		}
	}


	/**
	 * Returns the value of the auditSwitch indicating whether
	 * specific, in-depth traffic should be logged.
	 *
	 * @return A boolean indicating whether or not audit logging is enabled.
	 */
	public boolean getAudit()
	{
		return auditSwitch;
	}


	/**
	 * Sets the value of the auditSwitch.
	 *
	 * @param newVal A boolean indicating whether or not audit logging is enabled.
	 */
	public void setAudit(boolean newVal)
	{
	  auditSwitch = newVal;

    try
    {
      // The logging configuration is reloaded after the switch changes so the new audit setting
      // takes effect right away.
      LoggingUtils.reloadLoggingConfiguration();
    }
    catch (Exception ex)
    {
      logger.error("ERROR: trying to reloadLoggingConfiguration", ex);
    }
	}



	/**************************************/
	/*                                    */
	/* Data                               */
	/*                                    */
	/**************************************/


  /**
   * Call on server to build appropriate data lists.
   */
  public void buildDataList()
  {
    intProcessList.clear();
    extProcessList.clear();
    updateProcessList();
  }


	/**
	 * Call on server to update the process list
	 */
	public void updateProcessList()
	{
		List procList = null;
		intProcessList.clear();
		extProcessList.clear();
		userList.clear();
		// The localized "all users" entry always comes first, followed by each distinct user in
		// the order the server reports them.
		userList.add(RB.getStringResource(MAIN_RESOURCE_TAG, "strAllUsers.txt"));

		try
		{
			procList = sasManagerServer.getProcessList();
		}
		catch (Exception ex)
		{
		  logger.error("Error getting list of SAS processes", ex);
		}

    ProcessItem procItem = null;
    PoolItem poolItem = null;

		// A failed server call leaves procList null, so the lists stay empty and the tables are
		// still refreshed.
		for (int i = 0; i < ((procList != null) ? procList.size() : 0); ++i)
		{
			procItem = (ProcessItem)procList.get(i);

			// add user name to the user list
			if (!userList.contains(procItem.getUser())) userList.add(procItem.getUser());

      // find the right pool for the process item which has a valid pool (make sure the ProcessItem has a valid name set)
			if (null != procItem && null != procItem.getPoolName())
			{
				// getPoolList() may fetch and cache the pools on first use. Each process is
				// matched against at most one pool, the first whose name equals its pool name.
				for (int k=0; k<((getPoolList()!=null)?getPoolList().size():0); k++)
				{
					poolItem = (PoolItem)getPoolList().get(k);
					if (null != procItem && procItem.getPoolName().equals(poolItem.getName()))
					{
						if (poolItem.isInternal())
						{
							// Processes with no name are shown under a fixed placeholder. This
							// only happens for internal pools.
							if (procItem.getName()==null || procItem.getName().equals("")) procItem.setName("<application sas session>");
							// Showing everyone depends on filter being exactly equal to the
							// localized "all users" string, so setFilter must pass that same
							// resource value.
							if (filter.equals(RB.getStringResource(MAIN_RESOURCE_TAG, "strAllUsers.txt")) || procItem.getUser().equals(filter)) intProcessList.add(procItem);
						}
						else
						{
							// External processes are listed only for the currently selected pool,
							// so changing the selection needs another updateProcessList to take
							// effect.
							if (getSelectedPool().getName().equals(poolItem.getName()) && (filter.equals(RB.getStringResource(MAIN_RESOURCE_TAG, "strAllUsers.txt")) || procItem.getUser().equals(filter)))
							  extProcessList.add(procItem);
						}
						// Stop at the first pool with a matching name; duplicate pool names never
						// add a process twice.
						break;
					}
				}			
			}
		}    

		// The table models are notified only if they have already been created.
		if (internalTableModel != null) internalTableModel.fireTableDataChanged();
		if (externalTableModel != null) externalTableModel.fireTableDataChanged();
	}

	public List getIntProcessList()
	{
		return this.intProcessList;
	}

	public List getExtProcessList()
	{
		return this.extProcessList;
	}

	public int getIntProcessListSize()
	{
		return this.getIntProcessList().size();
	}

	public ProcessItem getIntProcessListRow(int row)
	{
		return (ProcessItem)this.getIntProcessList().get(row);
	}

	public int getExtProcessListSize()
	{
		return this.extProcessList.size();
	}

	public void setFilter(String user)
	{
		this.filter = user;
	}

	public String getFilter()
	{
		return this.filter;
	}
	
	/**
	 * Ends the external processes in the given rows.
	 */
	public void endExtProcess(int[] rows)
	{
		Vector processesToEnd = new Vector();
		ProcessItem procItem = null;
		List procList = new ArrayList();

		for (int i=0; i<((rows!=null)?rows.length:0); i++)
		{
			// The rows are indices into the current extProcessList. All items are collected before
			// any removal, so indices from a multi-row selection stay valid.
			procItem = (ProcessItem)extProcessList.get(rows[i]);
			procList.add(procItem.getSasSessionAppID());
			processesToEnd.add(procItem);
		}

		// Rows are removed locally before the server kill runs, so they disappear from the list
		// even if the kill fails. The failure is only logged.
		extProcessList.removeAll(processesToEnd);

		try 
		{
			sasManagerServer.killSASSessions(processesToEnd);
		}
		catch (Exception e) 
		{
		  logger.error("An error occurred tring to kill one or more sas sessions", e);
		}
		
	}

	/**
	 * Ends the internal processes in the given rows.
	 */
	public void endIntProcess(int[] rows)
	{
		Vector processesToEnd = new Vector();
		ProcessItem procItem = null;
		List procList = new ArrayList();

		for (int i=0; i<((rows!=null)?rows.length:0); i++)
		{
			// Same rule as endExtProcess: indices are resolved against intProcessList before
			// removal.
			procItem = (ProcessItem)intProcessList.get(rows[i]);
			procList.add(procItem.getSasSessionAppID());
			processesToEnd.add(procItem);
		}

		intProcessList.removeAll(processesToEnd);

		try 
		{
			sasManagerServer.killSASSessions(processesToEnd);
		}
		catch (Exception e) 
		{
		  logger.error("An error occurred tring to kill one or more sas sessions", e);
		}

	}

  public List getUsers()
  {
    return this.userList;
  }


  /**
	 * Gets the list of SAS pools.
	 */
	public void buildPoolList()
	{
	  logger.debug(">> buildPoolList >>");
		try
		{
			// The pool list is fetched from the server only once. Later calls reuse the cached
			// list and the isDefault flags already set on it.
			if (poolList == null)
			{
				poolList = sasManagerServer.getPoolList();
			}
		}
		catch (Exception e)
		{
      logger.error("Error getting list of SAS pools", e);
      return;
		}

    // get the pool from the list that is marked as the default pool for the system...
    // if we have not yet set one, then use this value as the default, otherwise defer
    // to the user's pool setting (if one has been set)
    for (int i=0; i<poolList.size(); i++)
    {
    	PoolItem pool = (PoolItem)poolList.get(i);
    	if (pool.isDefault()) { setSelectedPool(pool, false); break; }
    }

		// update the isDefault value in any pool items
		if (getUserDefaultPool()!=null)
		{
			PoolItem pool = null;
			for (int i=0; i<poolList.size(); i++)
			{
				pool = (PoolItem)poolList.get(i);
				// Exact, case-sensitive match against the saved name. Every other pool has
				// isDefault cleared, so at most the matching pools are marked default.
				if (getUserDefaultPool().equals(pool.getName()))
				{
					pool.setDefault(true);
					setSelectedPool(pool, false);
				}
				else
				{
					pool.setDefault(false);
				}
			}
		}

    logger.debug("<< buildPoolList <<");
	}


	public List getPoolList()
	{
	  logger.debug(">> getPoolList >>");
		if (poolList == null)
		{
			buildPoolList();
		}
    logger.debug("<< getPoolList <<");
		return poolList;
	}


	/**
	 * Counts the number of available external pools.
	 * @return An integer indicating number of available external pools.
	 */
	public int getExternalPoolListSize()
	{
	  if (getPoolList()==null||getPoolList().isEmpty()) return 0; 
	  
	  List extPools = new ArrayList();
		for (int i=0; i<getPoolList().size(); i++)
		{
			if (!(((PoolItem)poolList.get(i)).isInternal())) extPools.add((PoolItem)poolList.get(i));
		}
		return extPools.size();
	}

	
	/**
	 * Returns currently selected pool object.
	 * @return A currently selected pool object
	 */
	public PoolItem getSelectedPool()
	{
    logger.debug(">> getSelectedPool >>");

		try
		{
			if (selectedPool == null)
			{
				selectedPool = sasManagerServer.getSelectedPool();
			}
		}
		catch (Exception ex)
		{
      logger.error("Error getting current SAS pool", ex);
		}
    logger.debug("<< getSelectedPool <<");
		return selectedPool;
	}
	
	/**
	 * Establishes currently selected pool.
	 */
	public void setSelectedPool(PoolItem pool, boolean alwaysUseThisPool)
	{
    logger.debug(">> setSelectedPool >> ");

		selectedPool = pool;
		try
		{
			sasManagerServer.setSelectedPool(pool, alwaysUseThisPool);
		}
		catch (Exception ex)
		{
      logger.error("Error setting current SAS pool", ex);
		}
    logger.debug("<< setSelectedPool <<");
	}


  /**
   * Set the default pool for the currently logged on user.
   */
  public void setUserDefaultPool(PoolItem defaultPoolItem)
  {
    // The type 128 and the name CLASS_NAME + "_defaultPool" must match the lookup in
    // getUserDefaultPool, or the saved pool is never found again.
    Setting defaultPoolSetting = new Setting(CLASS_NAME + "_defaultPool", 128, null);
    // persist the setting value
    defaultPoolSetting.setValue(defaultPoolItem.getName());

    try
    {
      settingsServer.putSetting(defaultPoolSetting);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // update the isDefault value in any pool items
    PoolItem pool = null;
    // isDefault flags are updated locally, matching pool names case-insensitively, even if saving
    // the setting failed.
    for (int i=0; i<poolList.size(); i++)
    {
      pool = (PoolItem)poolList.get(i);
      if (defaultPoolItem.getName().equalsIgnoreCase(pool.getName()))
      {
        pool.setDefault(true);
      }
      else
      {
        pool.setDefault(false);
      }
    }
  }


  /**
   * Gets the user's default pool name from the saved settings (or null).
   * @return The name of the user's default pool. Null if no setting was found
   */
  private String getUserDefaultPool()
  {
    String poolName = null;

    Setting[] settings = null;
    try
    {
      // Only the first returned setting is used. If the call fails or nothing is returned, the
      // result is null.
      settings = settingsServer.getSettings(new int[] {128}, null, CLASS_NAME + "_defaultPool", null, 2, null, null, null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // if we have a setting, use it
    if (null != settings && settings.length > 0)
    {
      poolName = (String)settings[0].getValue();
    }

    return poolName;
  }


  /**
   * Gets the default pool name defined for the system.
   * @return A String corresponding to the name of the default pool.
   */
  public String getSystemDefaultPool()
  {
    String defaultPool = null;

    try
    {
      defaultPool = sasManagerServer.getSystemDefaultPool();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }


    return defaultPool;
  }


  /**
   * Turns a time in milliseconds into a String representation of hours, minutes and seconds (H:MM:SS).
   * @param milliseconds An integer representing the time in milliseconds
   * @return A String representing the time in H:MM:SS
   */
  public String getFormattedDuration(int milliseconds)
  {
    int[] time = new int[3];
    final int SECONDS_PER_MINUTE = 60;

    // convert back to seconds
    int seconds = milliseconds / 1000;

    // calculate seconds
    time[0] = seconds % SECONDS_PER_MINUTE;
    seconds -= time[0];

    // calculate minutes
    int minutes = seconds / SECONDS_PER_MINUTE;
    time[1] = minutes % SECONDS_PER_MINUTE;
    minutes -= time[1];

    // calculate hours
    time[2] = minutes / SECONDS_PER_MINUTE;

    // Minutes and seconds are zero-padded to two digits; hours are not padded and may exceed 24.
    String returnString = time[2]
      + ":"
      + ((time[1]<10) ? "0" : "")
      + time[1]
      + ":"
      + ((time[0]<10) ? "0" : "")
      + time[0];

    return returnString;
  }


	/**
	 * Tests whether a process is running; false if the server cannot be asked.
	 */
	public boolean isProcessRunning(ProcessItem proc)
	{
		// Any server error is reported as not running.
		boolean ret = true;
		try
		{
			ret = sasManagerServer.isProcessRunning(proc);
		}
		catch (Exception e)
		{
			ret = false;
		}
		return ret;
	}


	public void createExternalProcessTableModel()
	{
		this.externalTableModel = new ExternalProcessTableModel(this);
	}


	public void createInternalProcessTableModel()
	{
		this.internalTableModel = new InternalProcessTableModel(this);		
	}


	public ExternalProcessTableModel getExternalTableModel()
	{
		return this.externalTableModel;
	}


	public InternalProcessTableModel getInternalTableModel()
	{
		return this.internalTableModel;
	}

  /**
   * Return true if the user is a SAS Pacman admin
   * @return True if the user is a SAS Pacman admin; else false
   */
  public boolean isAdmin() throws Exception
  {
    logger.debug(">> isAdmin: >>");
    // The result is cached after the first successful call. If the server call throws, the field
    // stays null and the next call asks again.
    if (this.isAdmin == null)
    {
      isAdmin = new Boolean(sasManagerServer.isAdmin());
    }
    return isAdmin;
  }


  public String getAdmin() throws Exception
  {
    if (admins == null)
    {
      admins = sasManagerServer.getAdmins();
    }
    return admins;
  }


  /**
   * A convenience method to return whether only admins may view other users'
   * processes, as reported by the underlying server
   */
  public boolean onlyAdminCanViewOthersProcesses() throws Exception
  {
    logger.debug(">> onlyAdminCanViewOthersProcesses  >>");
    // Cached like isAdmin; it is asked once from the constructor and reused afterwards.
    if (this.onlyAdminCanViewOthersProcesses == null)
    {
      onlyAdminCanViewOthersProcesses = new Boolean(sasManagerServer.onlyAdminCanViewOthersProcesses());
    }
    return onlyAdminCanViewOthersProcesses.booleanValue();
  }

  /**
   * Get the user logged in
   */
  public String getUserId() throws Exception
  {
    // Cached after the first call; the server is not asked again for the life of this controller.
    if (userId == null) userId = sasManagerServer.getUserId();
    return userId;  
  }
}
