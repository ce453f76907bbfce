/*
 * Stand-in for the maker's settings server interface.
 */
package com.ralnoro.ibiomatics.settings.server;

public interface SettingsServerInterface
{
	/**
	 * The settings of the given types; a non-null name keeps only the setting of that name.
	 * The arguments that callers pass as null are not used by this stand-in.
	 */
	Setting[] getSettings(int[] types, Object owner, String name, Object description, int scope, Object group, Object after, Object before) throws Exception;

	void putSetting(Setting setting) throws Exception;
}
