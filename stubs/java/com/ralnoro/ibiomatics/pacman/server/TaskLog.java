/*
 * Stand-in for the maker's PaCMan server library: the log of one task run, with its SAS log,
 * its process (the process as it ran, values included), the item that runs it again (app),
 * its output files and the parameter values it ran with. The outputs are saved when none is
 * left in the server's temporary folder; a task needs a destination when one of its outputs
 * has no place of its own to be saved to.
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

	/** Whether an output is still only in the server's temporary folder (unsaved), or else has no destination. */
	private boolean anyOutput(boolean unsaved)
	{
		for (int i = 0; outputFiles != null && i < outputFiles.getChildCount(); i++)
		{
			LogItem item = (LogItem) outputFiles.getChildAt(i);
			if (unsaved ? item.file != null && "SERVERTEMP".equals(item.file.getSource()) : item.destination == null)
				return true;
		}
		return false;
	}

	public boolean areOutputsSaved()
	{
		return !anyOutput(true);
	}

	/** The process as it ran (its code and values) can run again. */
	public boolean canRerunOriginal()
	{
		return process != null && process.file != null;
	}

	/** The current version of the task's process can run again with the task's values. */
	public boolean canRerunUpdated()
	{
		return app instanceof AppItem && ((AppItem) app).canRerunUpdated();
	}

	public boolean requiresDestination()
	{
		return anyOutput(false);
	}
}
