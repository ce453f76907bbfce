/*
 * Stand-in for the settings server, created in this process by ApplicationFactory.
 * Settings are kept per type and name in the file settings.properties of the home folder
 * (system property pacman.home, by default ~/.pacman), one line "type.name=value" each.
 */
package com.ralnoro.ibiomatics.settings.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class SettingsServer implements SettingsServerInterface
{
	public static File getHome()
	{
		return new File(System.getProperty("pacman.home", System.getProperty("user.home") + File.separator + ".pacman"));
	}

	private final File file = new File(getHome(), "settings.properties");

	private synchronized Properties load() throws IOException
	{
		Properties props = new Properties();
		if (file.exists())
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
		return props;
	}

	private synchronized void store(Properties props) throws IOException
	{
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			props.store(out, "settings");
		}
	}

	public Setting[] getSettings(int[] types, Object owner, String name, Object description, int scope, Object group, Object after, Object before) throws Exception
	{
		Properties props = load();
		List found = new ArrayList();
		for (Object k : new TreeSet(props.keySet()))
		{
			String key = (String) k;
			int dot = key.indexOf('.');
			int type = Integer.parseInt(key.substring(0, dot));
			String settingName = key.substring(dot + 1);
			boolean typeMatches = types == null;
			for (int i = 0; types != null && i < types.length; i++)
				typeMatches |= types[i] == type;
			if (typeMatches && (name == null || name.equals(settingName)))
				found.add(new Setting(settingName, type, props.getProperty(key)));
		}
		return (Setting[]) found.toArray(new Setting[found.size()]);
	}

	public void putSetting(Setting setting) throws Exception
	{
		Properties props = load();
		props.setProperty(setting.getType() + "." + setting.getName(), String.valueOf(setting.getValue()));
		store(props);
	}
}
