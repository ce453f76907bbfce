/*
 * Stand-in for the maker's PaCMan server library: a step of a job, the run of one process file
 * with its parameter values and log checks (the process's own as defaults, plus the task's).
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.io.Serializable;
import java.util.Hashtable;

public class Task implements Serializable
{
	private final FileInfo file;
	private String label;
	private Hashtable settings;
	private boolean canRun;
	boolean dependsOnInitial;
	private boolean stopJob;
	private LogCheck[] logChecks = new LogCheck[0];
	private LogCheck[] defaultLogChecks;

	protected Task(FileInfo file, LogCheck[] defaultLogChecks)
	{
		this.file = file;
		this.defaultLogChecks = defaultLogChecks == null ? new LogCheck[0] : defaultLogChecks;
	}

	public FileInfo getFile()
	{
		return file;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public Hashtable getSettings()
	{
		return settings;
	}

	public void setSettings(Hashtable settings)
	{
		this.settings = settings;
	}

	public boolean canRun()
	{
		return canRun;
	}

	public void setCanRun(boolean canRun)
	{
		this.canRun = canRun;
	}

	public boolean dependsOnInitial()
	{
		return dependsOnInitial;
	}

	/** True when a log check of the task decides its return code. */
	public boolean isFailConditionSet()
	{
		LogCheck[][] checks = {defaultLogChecks, logChecks};
		for (int i = 0; i < checks.length; i++)
			for (int j = 0; j < checks[i].length; j++)
				if (checks[i][j].useAsReturnCode())
					return true;
		return false;
	}

	public boolean stopJob()
	{
		return stopJob;
	}

	public void setStopJob(boolean stopJob)
	{
		this.stopJob = stopJob;
	}

	public LogCheck[] getLogChecks()
	{
		return logChecks;
	}

	public void setLogChecks(LogCheck[] logChecks)
	{
		this.logChecks = logChecks == null ? new LogCheck[0] : logChecks;
	}

	public LogCheck[] getDefaultLogChecks()
	{
		return defaultLogChecks;
	}

	public void setDefaultLogChecks(LogCheck[] defaultLogChecks)
	{
		this.defaultLogChecks = defaultLogChecks == null ? new LogCheck[0] : defaultLogChecks;
	}

	public Task getCopy()
	{
		return (Task) PaCManUtils.copy(this);
	}
}
