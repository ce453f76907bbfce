/*
 * Stand-in for the maker's PaCMan server library: the leaf of a task log that can run its task
 * again: its file is the task's process file, its task the task with the values it ran with.
 */
package com.ralnoro.ibiomatics.pacman.server;

public class AppItem extends LogItem
{
	Task task;

	AppItem()
	{
		setAllowsChildren(false);
	}

	public Task getTask()
	{
		return task;
	}

	/** The process has a file to be read afresh. */
	public boolean canRerunUpdated()
	{
		return task != null && (file != null || task.getFile() != null);
	}
}
