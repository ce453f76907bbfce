/*
 * Stand-in for the SAS Manager server, created in this process by ApplicationFactory.
 * The pools, the system default pool and the admin list come from sasmanager.properties,
 * which ships beside this class; a sasmanager.properties in the home folder (system property
 * pacman.home, by default ~/.pacman) replaces it. The SAS sessions are those that the PaCMan
 * server stand-ins of this process started (startSession) and have not ended.
 */
package com.ralnoro.ibiomatics.pacman.sasmanager.server;

import com.ralnoro.ibiomatics.selector.sassession.serializable.PoolItem;
import com.ralnoro.ibiomatics.settings.server.SettingsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class SASManagerServer implements SASManagerServerInterface
{
	private static final List sessions = new ArrayList();
	private static int sessionCount = 0;

	private final Properties settings = new Properties();
	private PoolItem selectedPool;

	public SASManagerServer() throws Exception
	{
		File local = new File(SettingsServer.getHome(), "sasmanager.properties");
		try (InputStream in = local.exists() ? new FileInputStream(local) : SASManagerServer.class.getResourceAsStream("sasmanager.properties"))
		{
			settings.load(in);
		}
	}

	/** Registers a SAS session of this user in the pool (the first internal pool when null). */
	public static ProcessItem startSession(String poolName)
	{
		synchronized (sessions)
		{
			try
			{
				for (Object pool : new SASManagerServer().getPoolList())
					if (poolName == null && ((PoolItem) pool).isInternal())
						poolName = ((PoolItem) pool).getName();
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
			ProcessItem item = new ProcessItem("SAS" + (++sessionCount), System.getProperty("user.name"), poolName);
			sessions.add(item);
			return item;
		}
	}

	public static void endSession(ProcessItem item)
	{
		synchronized (sessions)
		{
			sessions.remove(item);
		}
	}

	/** Copies of the sessions, as a remote server hands them out; a copy equals its session. */
	public List getProcessList()
	{
		synchronized (sessions)
		{
			List list = new ArrayList();
			for (Object item : sessions)
				list.add(((ProcessItem) item).copy());
			return list;
		}
	}

	public List getPoolList()
	{
		List pools = new ArrayList();
		for (String name : settings.getProperty("pools").split(","))
		{
			name = name.trim();
			pools.add(new PoolItem(name, Boolean.parseBoolean(settings.getProperty("pool." + name + ".internal")), name.equals(getSystemDefaultPool())));
		}
		return pools;
	}

	public PoolItem getSelectedPool()
	{
		if (selectedPool == null)
			for (Object pool : getPoolList())
				if (((PoolItem) pool).isDefault())
					selectedPool = (PoolItem) pool;
		return selectedPool;
	}

	public void setSelectedPool(PoolItem pool, boolean alwaysUseThisPool)
	{
		selectedPool = pool;
	}

	public String getSystemDefaultPool()
	{
		return settings.getProperty("systemDefaultPool");
	}

	public boolean isProcessRunning(ProcessItem process)
	{
		synchronized (sessions)
		{
			return sessions.contains(process);
		}
	}

	public void killSASSessions(Vector processes)
	{
		synchronized (sessions)
		{
			sessions.removeAll(processes);
		}
	}

	public boolean isAdmin()
	{
		return Arrays.asList(getAdmins().split(",")).contains(getUserId());
	}

	public String getAdmins()
	{
		return settings.getProperty("admins", "");
	}

	public boolean onlyAdminCanViewOthersProcesses()
	{
		return Boolean.parseBoolean(settings.getProperty("onlyAdminCanViewOthersProcesses"));
	}

	public String getUserId()
	{
		return System.getProperty("user.name");
	}
}
