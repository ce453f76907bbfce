/*
 * Stand-in for the maker's selector library: what a chooser tells its listeners. Return code
 * 0 = files were selected, 3 = the filter was changed.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.util.EventObject;

public class SelectionEvent extends EventObject
{
	public static final int FILES_SELECTED = 0;
	public static final int FILTER_SELECTED = 3;

	private final int returnCode;

	public SelectionEvent(Object source, int returnCode)
	{
		super(source);
		this.returnCode = returnCode;
	}

	public int getReturnCode()
	{
		return returnCode;
	}
}
