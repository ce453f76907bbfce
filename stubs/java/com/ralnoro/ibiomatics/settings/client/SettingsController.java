/*
 * Stand-in for the maker's settings library: the client side of the settings server, which it
 * gets from the ApplicationFactory under the connection's connectionID and releases in close().
 */
package com.ralnoro.ibiomatics.settings.client;

import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.settings.server.Setting;
import com.ralnoro.ibiomatics.settings.server.SettingsServerInterface;

import java.util.Hashtable;

public class SettingsController
{
	private static final String SETTINGS_SERVER_CLASS = "com.ralnoro.ibiomatics.settings.server.SettingsServer";

	private final ApplicationFactory factory;
	private final String connectionID;
	private SettingsServerInterface server;

	public SettingsController(Hashtable connectionProperties, ApplicationFactory factory) throws Exception
	{
		this.factory = factory;
		connectionID = (String) connectionProperties.get("connectionID");
		server = (SettingsServerInterface) factory.createApplication(SETTINGS_SERVER_CLASS, connectionID);
	}

	Setting[] getSettings(int type) throws Exception
	{
		return server.getSettings(new int[] {type}, null, null, null, 2, null, null, null);
	}

	void putSetting(Setting setting) throws Exception
	{
		server.putSetting(setting);
	}

	public void close() throws Exception
	{
		if (server != null)
			factory.releaseApplication(server, SETTINGS_SERVER_CLASS, connectionID);
		server = null;
	}
}
