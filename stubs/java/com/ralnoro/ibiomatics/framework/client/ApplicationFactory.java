/*
 * Stand-in for the maker's framework: hands out the server applications. The servers are the
 * stand-ins of this folder tree, created in this same process by reflection on the class name,
 * one per class and connectionID; each createApplication counts a user and releaseApplication
 * drops the server when its last user releases it (closing it when it is Closeable).
 */
package com.ralnoro.ibiomatics.framework.client;

import java.awt.Component;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class ApplicationFactory
{
	private static final Map servers = new HashMap();
	private static final Map users = new HashMap();

	private final Map connectionProperties;
	private final List timeoutListeners = new ArrayList();

	public ApplicationFactory(Map connectionProperties)
	{
		this.connectionProperties = connectionProperties;
	}

	public Object createApplication(String className, String connectionID) throws Exception
	{
		String key = className + "|" + connectionID;
		synchronized (servers)
		{
			Object server = servers.get(key);
			if (server == null)
			{
				Class serverClass = Class.forName(className);
				try
				{
					server = serverClass.getConstructor(Map.class).newInstance(connectionProperties);
				}
				catch (NoSuchMethodException ex)
				{
					server = serverClass.getConstructor().newInstance();
				}
				servers.put(key, server);
			}
			Integer count = (Integer) users.get(key);
			users.put(key, count == null ? 1 : count + 1);
			return server;
		}
	}

	public void releaseApplication(Object server, String className, String connectionID) throws Exception
	{
		String key = className + "|" + connectionID;
		synchronized (servers)
		{
			if (servers.get(key) != server)
				return;
			int count = (Integer) users.get(key) - 1;
			if (count > 0)
			{
				users.put(key, count);
				return;
			}
			servers.remove(key);
			users.remove(key);
		}
		if (server instanceof Closeable)
			((Closeable) server).close();
	}

	public String getConnectionURL()
	{
		return (String) connectionProperties.get("connectionURL");
	}

	/** The stand-in servers never time out, so these listeners are kept but not fired. */
	public void addApplicationTimeoutShutdownListener(ApplicationTimeoutShutdownListenerAdapter listener)
	{
		timeoutListeners.add(listener);
	}

	public void handleTimeoutWarning(Component parent, int idleMinutes, int minutesLeft)
	{
		JOptionPane.showMessageDialog(parent, "No activity for " + idleMinutes + " minutes: the connection closes in " + minutesLeft + " minutes.", "Warning", JOptionPane.WARNING_MESSAGE);
	}
}
