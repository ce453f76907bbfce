/*
 * Stand-in for the maker's PaCMan server library: the log of one task run, with its SAS log,
 * its process, its output files and the parameter values it ran with.
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.common.CodedMessage;

public class TaskLog extends LogItem
{
	LogItem outputFiles;
	LogItem log;
	LogItem process;
	LogItem app;
	CodedMessage[] parameterValues;
	boolean outputsSaved;
	boolean rerunOriginal;
	boolean rerunUpdated;
	boolean requiresDestination;

	public LogItem getOutputFiles()
	{
		return outputFiles;
	}

	public LogItem getLog()
	{
		return log;
	}

	public LogItem getProcess()
	{
		return process;
	}

	public LogItem getApp()
	{
		return app;
	}

	public CodedMessage[] getParameterValues()
	{
		return parameterValues;
	}

	public boolean areOutputsSaved()
	{
		return outputsSaved;
	}

	public boolean canRerunOriginal()
	{
		return rerunOriginal;
	}

	public boolean canRerunUpdated()
	{
		return rerunUpdated;
	}

	public boolean requiresDestination()
	{
		return requiresDestination;
	}
}
