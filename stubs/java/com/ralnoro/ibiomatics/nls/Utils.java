/*
 * Stand-in for the maker's nls library: labels shared by all programs, from the bundle
 * com/ralnoro/ibiomatics/nls/common.properties.
 */
package com.ralnoro.ibiomatics.nls;

import java.util.ResourceBundle;

public class Utils
{
	public static String getCommonStringResource(String key)
	{
		return ResourceBundle.getBundle("com.ralnoro.ibiomatics.nls.common").getString(key);
	}
}
