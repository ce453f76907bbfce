/*
 * Stand-in for the maker's settings library: listener of a SettingsLoadAndSavePanel, told when
 * a saved setting is loaded and before a setting is saved.
 */
package com.ralnoro.ibiomatics.settings.client;

import java.util.EventListener;

public class SettingsEventAdapter implements EventListener
{
	public void settingsLoadApplied(SettingsEvent e)
	{
	}

	public void settingsPreSaveApplied(SettingsEvent e)
	{
	}
}
