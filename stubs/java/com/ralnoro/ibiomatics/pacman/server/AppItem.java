/*
 * Stand-in for the maker's PaCMan server library: the item of a job log that can run its task
 * again.
 */
package com.ralnoro.ibiomatics.pacman.server;

public class AppItem extends LogItem
{
	Task task;
	boolean rerunUpdated;

	public Task getTask()
	{
		return task;
	}

	public boolean canRerunUpdated()
	{
		return rerunUpdated;
	}
}
