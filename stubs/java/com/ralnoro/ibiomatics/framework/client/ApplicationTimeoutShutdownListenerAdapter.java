/*
 * Stand-in for the maker's framework: listener for timeout warnings and shutdowns.
 */
package com.ralnoro.ibiomatics.framework.client;

public class ApplicationTimeoutShutdownListenerAdapter
{
	public void timeoutShutdownWarning(ApplicationTimeoutShutdownEvent event)
	{
	}

	public void timeoutShutdown(ApplicationTimeoutShutdownEvent event)
	{
	}
}
