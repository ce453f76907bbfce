/*
 * Stand-in for the maker's utils library: reloads the commons-logging configuration.
 */
package com.ralnoro.ibiomatics.utils;

import org.apache.commons.logging.LogFactory;

public class LoggingUtils
{
	public static void reloadLoggingConfiguration()
	{
		LogFactory.releaseAll();
	}
}
