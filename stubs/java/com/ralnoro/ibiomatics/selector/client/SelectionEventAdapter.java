/*
 * Stand-in for the maker's selector library: a listener of the choosers, to be subclassed.
 */
package com.ralnoro.ibiomatics.selector.client;

public class SelectionEventAdapter
{
	public void filesSelected(SelectionEvent e)
	{
	}

	public void filterSelected(SelectionEvent e)
	{
	}
}
