/*
 * Stand-in for the maker's utils library: the SAS name rule (a letter or underscore, then
 * letters, digits or underscores, at most 32 characters).
 */
package com.ralnoro.ibiomatics.utils;

public class SASutils
{
	public static boolean isValidSASName(String name)
	{
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]{0,31}");
	}
}
