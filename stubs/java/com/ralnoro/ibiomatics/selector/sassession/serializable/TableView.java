/*
 * Stand-in for the maker's SAS session library: a view over tables, known to the Data Explorer
 * by its id (DEID).
 */
package com.ralnoro.ibiomatics.selector.sassession.serializable;

import java.io.Serializable;

public class TableView implements Serializable
{
	private final Object deid;

	public TableView(Object deid)
	{
		this.deid = deid;
	}

	public Object getDEID()
	{
		return deid;
	}
}
