/*
 * Stand-in for the maker's nls library: the base of the per-package RB classes.
 * Each RB subclass loads the properties bundle "strings" of its own package
 * (e.g. com/ralnoro/ibiomatics/pacman/client/strings.properties).
 */
package com.ralnoro.ibiomatics.nls;

import java.util.Locale;
import java.util.ResourceBundle;

public class RBBase
{
	private final String bundleName = getClass().getPackage().getName() + ".strings";

	public RBBase()
	{
	}

	public String _getStringResource(String key)
	{
		return _getResources().getString(key);
	}

	public String _getStringResource(String key, Locale locale)
	{
		return ResourceBundle.getBundle(bundleName, locale, getClass().getClassLoader()).getString(key);
	}

	public ResourceBundle _getResources()
	{
		return ResourceBundle.getBundle(bundleName, Locale.getDefault(), getClass().getClassLoader());
	}
}
