/*
 * Stand-in for the PaCMan server's job files and the job bookkeeping resting on them, used by
 * PaCManServer. A job file (.jobxml) is a jdom document of PaCManUtils fields: basepath (a
 * folder), cdv (a table: view, the view file, and files, the list of data files), initialtask
 * (a task table) and tasks (a list of task tables, in order). A task table holds file (the
 * process file, possibly RELATIVE to the base path, else to the job file's folder), label,
 * settings (its values: parameter ID to the panel's results table), stopjob (Y/N) and
 * logchecks (its own checks: tables of text, operator, casesensitive, msgtype, returncode); the
 * process's own checks are the task's default checks. A task depends on the initial task when
 * they share an INPUT parameter (same ID): it takes the initial task's value for it. A clinical
 * data view is made of data files that are tables with the same columns (CSV files, see
 * DataExplorerController), read as one.
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;

import java.io.BufferedReader;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.input.SAXBuilder;

class JobFile
{
	private final PaCManServer server;
	private final Map processes;
	private final Map props;

	JobFile(PaCManServer server, Map processes, Map props)
	{
		this.server = server;
		this.processes = processes;
		this.props = props;
	}

	/** Reads the job file into the new job: starts its tasks' processes; what can't be read becomes a message of the job. */
	void read(String jobID, PaCManServer.Job j, FileInfo file)
	{
		try
		{
			Hashtable f = PaCManUtils.getFieldsFromElement(new SAXBuilder().build(file.getLocalFile(props)).getRootElement());
			j.basePath = (FileInfo) f.get("basepath");
			Hashtable cdv = (Hashtable) f.get("cdv");
			if (cdv != null)
			{
				List files = (List) cdv.getOrDefault("files", new ArrayList());
				CodedMessageReturnValue view = cdv((FileInfo) cdv.get("view"), (FileInfo[]) files.toArray(new FileInfo[files.size()]), props);
				j.cdv = (ClinicalDataView) view.getReturnValues();
				j.messages.addAll(Arrays.asList(view.getCodedMessages() == null ? new CodedMessage[0] : view.getCodedMessages()));
			}
			if (f.get("initialtask") != null)
				j.initialTask = task(jobID, j, (Hashtable) f.get("initialtask"), true);
			List tasks = (List) f.getOrDefault("tasks", new ArrayList());
			for (int i = 0; i < tasks.size(); i++)
			{
				Task t = task(jobID, j, (Hashtable) tasks.get(i), false);
				if (t != null)
					j.tasks.add(sync(j, t));
			}
		}
		catch (Exception ex)
		{
			j.messages.add(new CodedMessage(822, 4, file + " (" + ex.getMessage() + ")"));
		}
	}

	/** The task of the table, its process started; null (and a message of the job) when the process can't be opened. */
	private Task task(String jobID, PaCManServer.Job j, Hashtable t, boolean initial)
	{
		FileInfo file = (FileInfo) t.get("file");
		try
		{
			String processID = (String) ((Serializable[]) server.startProcess(jobID, file).getReturnValues())[0];
			PaCManServer.Proc p = (PaCManServer.Proc) processes.get(processID);
			ProcessTask task = new ProcessTask(file, processID, (LogCheck[]) PaCManUtils.copy(p.logChecks));
			task.setIsInitial(initial);
			task.setLabel((String) t.get("label"));
			task.setStopJob("Y".equals(t.get("stopjob")));
			List checks = (List) t.getOrDefault("logchecks", new ArrayList());
			LogCheck[] own = new LogCheck[checks.size()];
			for (int i = 0; i < own.length; i++)
			{
				Hashtable c = (Hashtable) checks.get(i);
				own[i] = new LogCheck((String) c.get("text"), (String) c.get("operator"), (String) c.get("casesensitive"), (String) c.get("msgtype"));
				own[i].setAsReturnCode("Y".equals(c.get("returncode")));
			}
			task.setLogChecks(own);
			if (t.get("settings") != null)
			{
				p.settings = (Hashtable) t.get("settings");
				task.setSettings((Hashtable) PaCManUtils.copy(p.settings));
			}
			task.setCanRun(server.canRun(processID));
			return task;
		}
		catch (Exception ex)
		{
			j.messages.add(new CodedMessage(823, 3, file + " (" + ex.getMessage() + ")"));
			return null;
		}
	}

	/** The job file's fields (see the top). */
	Hashtable fields(PaCManServer.Job j)
	{
		Hashtable f = new Hashtable();
		if (j.basePath != null)
			f.put("basepath", j.basePath);
		if (j.cdv != null)
		{
			Hashtable cdv = new Hashtable();
			cdv.put("files", new ArrayList(Arrays.asList(j.cdv.getContributingFiles())));
			if (j.cdv.getViewInitializationFileInfo() != null)
				cdv.put("view", j.cdv.getViewInitializationFileInfo());
			f.put("cdv", cdv);
		}
		if (j.initialTask != null)
			f.put("initialtask", table(j.initialTask));
		List tasks = new ArrayList();
		for (int i = 0; i < j.tasks.size(); i++)
			tasks.add(table((Task) j.tasks.get(i)));
		f.put("tasks", tasks);
		return f;
	}

	/** A task's table; its settings are the values it runs with (its own, else its process's). */
	private Hashtable table(Task t)
	{
		Hashtable table = new Hashtable();
		PaCManServer.Proc p = proc(t);
		Hashtable settings = t.getSettings() != null ? t.getSettings() : p == null ? null : p.settings;
		if (t.getFile() != null)
			table.put("file", t.getFile());
		if (t.getLabel() != null)
			table.put("label", t.getLabel());
		if (settings != null)
			table.put("settings", settings);
		table.put("stopjob", t.stopJob() ? "Y" : "N");
		List checks = new ArrayList();
		for (int i = 0; i < t.getLogChecks().length; i++)
		{
			LogCheck c = t.getLogChecks()[i];
			Hashtable check = new Hashtable();
			check.put("text", String.valueOf(c.getText()));
			check.put("operator", String.valueOf(c.getOperator()));
			check.put("casesensitive", c.isCaseSensitive() ? "Y" : "N");
			check.put("msgtype", String.valueOf(c.getMsgTypeText()));
			check.put("returncode", c.useAsReturnCode() ? "Y" : "N");
			checks.add(check);
		}
		table.put("logchecks", checks);
		return table;
	}

	private PaCManServer.Proc proc(Task t)
	{
		return t instanceof ProcessTask && ((ProcessTask) t).getProcessID() != null ? (PaCManServer.Proc) processes.get(((ProcessTask) t).getProcessID()) : null;
	}

	/** A copy of the task synced to the job's initial task (see the top); its values and run state follow the initial task's. */
	Task sync(PaCManServer.Job j, Task task)
	{
		Task t = task.getCopy();
		PaCManServer.Proc p = proc(t), init = j.initialTask == null ? null : proc(j.initialTask);
		t.dependsOnInitial = false;
		if (p == null || init == null)
			return t;
		Hashtable given = j.initialTask.getSettings() != null ? j.initialTask.getSettings() : init.settings;
		Map values = new HashMap();
		for (Iterator i = SASRunner.inputs(init.parameters).iterator(); i.hasNext();)
		{
			String id = (String) ((Hashtable) i.next()).get("id");
			values.put(id.toUpperCase(), given.get(id));
		}
		Hashtable settings = (Hashtable) PaCManUtils.copy(t.getSettings() != null ? t.getSettings() : p.settings);
		for (Iterator i = SASRunner.inputs(p.parameters).iterator(); i.hasNext();)
		{
			String id = (String) ((Hashtable) i.next()).get("id");
			t.dependsOnInitial |= values.containsKey(id.toUpperCase());
			if (values.get(id.toUpperCase()) != null)
				settings.put(id, PaCManUtils.copy(values.get(id.toUpperCase())));
		}
		if (t.dependsOnInitial)
		{
			p.settings = settings;
			t.setSettings((Hashtable) PaCManUtils.copy(settings));
			t.setCanRun(SASRunner.runCheckErrors(p, props) == null);
		}
		return t;
	}

	/** A clinical data view of the data files (and the view file, may be null); messages and no view when a file is not a table like the first. */
	static CodedMessageReturnValue cdv(FileInfo view, FileInfo[] files, Map props)
	{
		List messages = new ArrayList();
		String columns = null;
		for (int i = 0; files != null && i < files.length; i++)
		{
			File f = files[i].getLocalFile(props);
			String names = null, types = null;
			if (f.isFile())
				try (BufferedReader in = Files.newBufferedReader(f.toPath()))
				{
					names = in.readLine();
					types = in.readLine();
				}
				catch (Exception ex)
				{
					names = null;
				}
			if (names == null || types == null)
				messages.add(new CodedMessage(820, 4, files[i].toString()));
			else if (columns != null && !columns.equalsIgnoreCase(names))
				messages.add(new CodedMessage(821, 4, files[i].toString()));
			columns = columns == null ? names : columns;
		}
		if (files == null || files.length == 0)
			messages.add(new CodedMessage(824, 4));
		if (!messages.isEmpty())
			return new CodedMessageReturnValue((CodedMessage[]) messages.toArray(new CodedMessage[messages.size()]), null);
		return new CodedMessageReturnValue((CodedMessage[]) null, new ClinicalDataView(files.clone(), view, files.clone()));
	}

	/** Adds the systems (domains) of the files the value names, RELATIVE ones left out. */
	static Set domains(Object value, Set domains)
	{
		if (value instanceof FileInfo && !"RELATIVE".equals(((FileInfo) value).getSource()))
			domains.add(((FileInfo) value).getSystem());
		else if (value instanceof Map)
			domains(new ArrayList(((Map) value).values()), domains);
		else if (value instanceof Object[])
			domains(Arrays.asList((Object[]) value), domains);
		else if (value instanceof List)
			for (Iterator i = ((List) value).iterator(); i.hasNext();)
				domains(i.next(), domains);
		return domains;
	}
}
