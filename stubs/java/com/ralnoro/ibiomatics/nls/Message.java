/*
 * Stand-in for the maker's nls library: message patterns with arguments.
 */
package com.ralnoro.ibiomatics.nls;

import java.text.MessageFormat;

public class Message
{
	public static String format(String pattern, Object arg)
	{
		return MessageFormat.format(pattern, new Object[] {arg});
	}

	public static String format(String pattern, Object arg0, Object arg1)
	{
		return MessageFormat.format(pattern, new Object[] {arg0, arg1});
	}
}
