/*
 * Stand-in for the maker's PaCMan server library: the log of a job run (or the root of the
 * job log tree), holding the TaskLogs of its tasks.
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;

public class JobLog extends LogItem
{
	ClinicalDataView cdv;

	/** Adds a copy of the item, so that a node of another tree stays where it is. */
	public void addToContents(LogItem item)
	{
		LogItem copy = (LogItem) PaCManUtils.copy(item);
		copy.removeFromParent();
		add(copy);
	}

	public ClinicalDataView getCDV()
	{
		return cdv;
	}
}
