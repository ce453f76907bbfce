/*
 * Stand-in for the maker's SAS Manager server library: one SAS session as the SAS Manager
 * lists it (user, pool, start time, and the process or job it runs).
 */
package com.ralnoro.ibiomatics.pacman.sasmanager.server;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProcessItem implements Serializable, Cloneable
{
	private final String sasSessionAppID;
	private final String user;
	private final String poolName;
	private final long startTime = System.currentTimeMillis();
	private String name;
	private FileInfo process;
	private FileInfo job;

	public ProcessItem(String sasSessionAppID, String user, String poolName)
	{
		this.sasSessionAppID = sasSessionAppID;
		this.user = user;
		this.poolName = poolName;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public FileInfo getJob()
	{
		return job;
	}

	public void setJob(FileInfo job)
	{
		this.job = job;
	}

	public FileInfo getProcess()
	{
		return process;
	}

	public void setProcess(FileInfo process)
	{
		this.process = process;
	}

	public String getPoolName()
	{
		return poolName;
	}

	public String getUser()
	{
		return user;
	}

	public String getFormattedStartTime()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTime));
	}

	/** Milliseconds since the session started. */
	public String getDuration()
	{
		return String.valueOf(System.currentTimeMillis() - startTime);
	}

	public String getSasSessionAppID()
	{
		return sasSessionAppID;
	}

	ProcessItem copy()
	{
		try
		{
			return (ProcessItem) clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/** The same SAS session. */
	public boolean equals(Object other)
	{
		return other instanceof ProcessItem && sasSessionAppID.equals(((ProcessItem) other).sasSessionAppID);
	}

	public int hashCode()
	{
		return sasSessionAppID.hashCode();
	}
}
