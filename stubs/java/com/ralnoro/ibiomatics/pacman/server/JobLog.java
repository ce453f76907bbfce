/*
 * Stand-in for the maker's PaCMan server library: the log of a job run (or the root of the
 * job log tree), holding the TaskLogs of its tasks.
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;

public class JobLog extends LogItem
{
	ClinicalDataView cdv;

	public void addToContents(LogItem item)
	{
		add(item);
	}

	public ClinicalDataView getCDV()
	{
		return cdv;
	}
}
