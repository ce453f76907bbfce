/*
 * Stand-in for the maker's framework: a timeout warning or shutdown of the server connection.
 */
package com.ralnoro.ibiomatics.framework.client;

import java.util.EventObject;

public class ApplicationTimeoutShutdownEvent extends EventObject
{
	private final Object data;

	public ApplicationTimeoutShutdownEvent(Object source, Object data)
	{
		super(source);
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}
}
