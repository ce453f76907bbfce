/*
 * Stand-in for the maker's PaCMan server library: a SAS table of a job log (a leaf), with the
 * domain of the clinical data view it belongs to, if any.
 */
package com.ralnoro.ibiomatics.pacman.server;

public class SASTableItem extends LogItem
{
	String domainLabel;

	SASTableItem()
	{
		setAllowsChildren(false);
	}

	public String getDomainLabel()
	{
		return domainLabel;
	}
}
