/*
 * Stand-in for the maker's PaCMan server library: a task whose process is open on the server
 * under processID.
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

public class ProcessTask extends Task
{
	private final String processID;
	private boolean isInitial;

	public ProcessTask(FileInfo file, String processID, LogCheck[] logChecks)
	{
		super(file, logChecks);
		this.processID = processID;
	}

	public String getProcessID()
	{
		return processID;
	}

	public void setIsInitial(boolean isInitial)
	{
		this.isInitial = isInitial;
	}
}
