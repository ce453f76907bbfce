/*
 * Stand-in for the maker's PaCMan server library: a SAS table of a job log, with the domain
 * of the clinical data view it belongs to, if any.
 */
package com.ralnoro.ibiomatics.pacman.server;

public class SASTableItem extends LogItem
{
	String domainLabel;

	public String getDomainLabel()
	{
		return domainLabel;
	}
}
