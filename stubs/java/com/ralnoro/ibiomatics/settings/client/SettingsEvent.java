/*
 * Stand-in for the maker's settings library: a setting being loaded or saved by a
 * SettingsLoadAndSavePanel.
 */
package com.ralnoro.ibiomatics.settings.client;

import com.ralnoro.ibiomatics.settings.server.Setting;

import java.util.EventObject;

public class SettingsEvent extends EventObject
{
	private final Setting setting;

	public SettingsEvent(Object source, Setting setting)
	{
		super(source);
		this.setting = setting;
	}

	public Setting getSetting()
	{
		return setting;
	}
}
