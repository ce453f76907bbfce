/*
 * Stand-in for the maker's utils library: the client's work folder, the folder clientwork of
 * the home folder (SettingsServer.getHome()), made when missing.
 */
package com.ralnoro.ibiomatics.utils;

import java.io.File;

import com.ralnoro.ibiomatics.settings.server.SettingsServer;

public class PropertyUtils
{
	/** The work folder's path, ending with a separator so that a file name can be appended. */
	public static String getPreferencesClientWorkPath()
	{
		File dir = new File(SettingsServer.getHome(), "clientwork");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
