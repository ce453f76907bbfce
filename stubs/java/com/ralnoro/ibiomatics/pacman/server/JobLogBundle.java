/*
 * Stand-in for the PaCMan server's job log files, used by PaCManServer and SASRunner. A job log
 * bundle (.jlgxml) is a jdom document of PaCManUtils fields, one table for each node of the job
 * log tree: kind (JobLog, TaskLog, LogItem, AppItem, SASTableItem), id, filetype, label,
 * container (Y/N), file, destination, dependencies, autolaunch (Y/N), messages (tables of code,
 * type, text) and children; a part of a task log has its role (log, process, outputs, app); a
 * TaskLog keeps parametervalues, an AppItem its task, a SASTableItem its domain, a JobLog its
 * cdv. A file still in the server's temporary folder (an unsaved output) is kept in the bundle
 * (content, Base64) and is written back to that folder when the bundle is read.
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jdom.input.SAXBuilder;

class JobLogBundle
{
	private static final String[] ROLES = {"log", "process", "outputs", "app"};

	private static LogItem[] parts(TaskLog t)
	{
		return new LogItem[] {t.log, t.process, t.outputFiles, t.app};
	}

	private static void put(Map f, String key, Object value)
	{
		if (value != null)
			f.put(key, value);
	}

	/** The fields of the item and the items below it; task is the task log it is part of. */
	static Hashtable fields(LogItem item, TaskLog task) throws IOException
	{
		Hashtable f = new Hashtable();
		f.put("kind", item.getClass().getSimpleName());
		put(f, "id", item.id);
		put(f, "filetype", item.fileType);
		put(f, "label", item.label);
		f.put("container", item.getAllowsChildren() ? "Y" : "N");
		put(f, "file", item.file);
		put(f, "destination", item.destination);
		put(f, "dependencies", item.dependencies);
		f.put("autolaunch", item.autolaunch ? "Y" : "N");
		f.put("messages", messages(item.messages));
		if (item.file != null && "SERVERTEMP".equals(item.file.getSource()) && new File(item.file.getPath()).isFile())
			f.put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(item.file.getPath()).toPath())));
		for (int i = 0; task != null && i < ROLES.length; i++)
			if (parts(task)[i] == item)
				f.put("role", ROLES[i]);
		if (item instanceof TaskLog)
		{
			task = (TaskLog) item;
			f.put("parametervalues", messages(task.parameterValues));
		}
		if (item instanceof AppItem)
			put(f, "task", ((AppItem) item).task);
		if (item instanceof SASTableItem)
			put(f, "domain", ((SASTableItem) item).domainLabel);
		if (item instanceof JobLog)
			put(f, "cdv", ((JobLog) item).cdv);
		List children = new ArrayList();
		for (int i = 0; i < item.getChildCount(); i++)
			children.add(fields((LogItem) item.getChildAt(i), task));
		f.put("children", children);
		return f;
	}

	private static List messages(CodedMessage[] messages)
	{
		List list = new ArrayList();
		for (int i = 0; messages != null && i < messages.length; i++)
		{
			Hashtable m = new Hashtable();
			m.put("code", String.valueOf(messages[i].getCode()));
			m.put("type", String.valueOf(messages[i].getMessageType()));
			put(m, "text", messages[i].getText());
			list.add(m);
		}
		return list;
	}

	private static CodedMessage[] messages(List list)
	{
		CodedMessage[] messages = new CodedMessage[list == null ? 0 : list.size()];
		for (int i = 0; i < messages.length; i++)
		{
			Map m = (Map) list.get(i);
			messages[i] = new CodedMessage(Integer.parseInt((String) m.get("code")), Integer.parseInt((String) m.get("type")), (String) m.get("text"));
		}
		return messages;
	}

	/** Reads the bundle; the files it holds go to a new folder in temp. */
	static JobLog read(File file, File temp) throws Exception
	{
		Hashtable f = PaCManUtils.getFieldsFromElement(new SAXBuilder().build(file).getRootElement());
		if (!"JobLog".equals(f.get("kind")))
			throw new IOException("Not a job log bundle: " + file);
		return (JobLog) item(f, null, Files.createTempDirectory(temp.toPath(), "bundle").toFile());
	}

	private static LogItem item(Hashtable f, TaskLog task, File dir) throws Exception
	{
		String kind = (String) f.get("kind");
		LogItem item = kind.equals("JobLog") ? new JobLog() : kind.equals("TaskLog") ? new TaskLog() : kind.equals("AppItem") ? new AppItem() : kind.equals("SASTableItem") ? new SASTableItem() : new LogItem(null, null, null, "ITEM");
		item.setAllowsChildren("Y".equals(f.get("container")));
		item.id = (String) f.get("id");
		item.fileType = (String) f.get("filetype");
		item.label = (String) f.get("label");
		item.file = (FileInfo) f.get("file");
		item.destination = (FileInfo) f.get("destination");
		item.dependencies = (String[]) f.get("dependencies");
		item.autolaunch = "Y".equals(f.get("autolaunch"));
		item.messages = messages((List) f.get("messages"));
		if (f.get("content") != null)
		{
			File content = new File(Files.createTempDirectory(dir.toPath(), "f").toFile(), item.file.getName());
			Files.write(content.toPath(), Base64.getDecoder().decode((String) f.get("content")));
			item.file = PaCManServer.serverTemp(content);
		}
		String role = (String) f.get("role");
		if (task != null && role != null)
		{
			if (role.equals("log"))
				task.log = item;
			else if (role.equals("process"))
				task.process = item;
			else if (role.equals("outputs"))
				task.outputFiles = item;
			else
				task.app = item;
		}
		if (item instanceof TaskLog)
		{
			task = (TaskLog) item;
			task.parameterValues = messages((List) f.get("parametervalues"));
		}
		if (item instanceof AppItem)
			((AppItem) item).task = (Task) f.get("task");
		if (item instanceof SASTableItem)
			((SASTableItem) item).domainLabel = (String) f.get("domain");
		if (item instanceof JobLog)
			((JobLog) item).cdv = (ClinicalDataView) f.get("cdv");
		List children = (List) f.get("children");
		for (int i = 0; children != null && i < children.size(); i++)
			item.add(item((Hashtable) children.get(i), task, dir));
		return item;
	}

	/** A copy of the task log whose outputs are copied to their destinations; those that have none go into the folder (if any). */
	static TaskLog saveOutputs(TaskLog taskLog, FileInfo folder, Map props) throws IOException
	{
		TaskLog t = (TaskLog) PaCManUtils.copy(taskLog);
		t.removeFromParent();
		for (int i = 0; t.outputFiles != null && i < t.outputFiles.getChildCount(); i++)
		{
			LogItem item = (LogItem) t.outputFiles.getChildAt(i);
			if (item.destination == null && folder != null && item.file != null)
				item.destination = new FileInfo(folder, item.file.getName(), "Item");
			save(item, props);
		}
		return t;
	}

	/** Copies the item's file to its destination, which becomes its file. */
	static void save(LogItem item, Map props) throws IOException
	{
		if (item.destination == null || item.file == null)
			return;
		File to = item.destination.getLocalFile(props);
		to.getAbsoluteFile().getParentFile().mkdirs();
		Files.copy(item.file.getLocalFile(props).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		item.file = item.destination;
	}
}
