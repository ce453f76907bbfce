/*
 * Stand-in for the maker's framework: sends requests to the suite's servlets. postToUrl posts
 * to the URL (its query string holds the request) and fails with the connection's exception,
 * or with the server's status when it answers with an error.
 */
package com.ralnoro.ibiomatics.framework.client.remote;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServletApplicationHelper
{
	public void postToUrl(URL url) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try
		{
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.getOutputStream().close();
			int status = connection.getResponseCode();
			if (status >= 400)
				throw new IOException("The server answered " + status + " " + connection.getResponseMessage() + " for " + url);
			try (InputStream in = connection.getInputStream())
			{
				in.readAllBytes();
			}
		}
		finally
		{
			connection.disconnect();
		}
	}
}
