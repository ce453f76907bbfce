/*
 * Stand-in for the maker's common library: encodes a value for a URL query string (UTF-8).
 */
package com.ralnoro.ibiomatics.common;

import java.nio.charset.StandardCharsets;

public class URLEncoder
{
	public static String encode(String value)
	{
		return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
