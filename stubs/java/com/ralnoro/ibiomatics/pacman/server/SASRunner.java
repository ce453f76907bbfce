/*
 * Stand-in for SAS itself (a host that can't be had) and for the PaCMan server's run-time side,
 * used by PaCManServer: the fields a process asks for at run time, built from its INPUT
 * parameters and the values given (settings: parameter ID to the panel's results table), the
 * checks before a display or a run, and the run of a job's tasks.
 * The code is not executed by SAS. The runner reads it statement by statement and writes a
 * SAS-style log of what it can compute from the code and the values: the values as %let lines
 * (after the lines up to a "* PROCESSBODY;" marker line, when the code has one, so that the
 * body sees them), the submitted lines numbered, %LET and %PUT, macro variable references
 * (&name), LIBNAME to a
 * folder, a DATA step that only SETs one table into another, PROC PRINT of a table into the
 * listing, and SLEEP calls (n seconds times the unit, 1 by default), during which Abort is
 * heard. A table is a CSV file (see DataExplorerController): WORK.X is x.sas7bdat in the
 * session's work folder, a quoted name is a file of this machine. Any other DATA step or PROC
 * is not run: it makes no table or output, and the log says so. The log checks (ERROR and
 * WARNING lines, then the process's and the task's own) are applied to that log and decide the
 * task's messages and return code (the most serious message type of the matched checks marked
 * as return code, or of all matched checks when none is so marked; 4 = failed).
 * The task log holds the process as it ran ("Code": a process file with the values as its
 * settings), the AppItem that runs the process file again (when there is one), and the log,
 * the listing (when PROC PRINT wrote one) and the files the OUT* parameters name (written to a
 * folder of the run; tables as SASTableItems) as output items. Each output has its destination:
 * the log and listing those of the LOGFILE and LSTFILE parameters, else beside the process
 * file (for a run of a "Code" file, the process file it was written from); the other files
 * those their parameters name. Saving the results copies them there.
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfoSet;
import com.ralnoro.ibiomatics.selector.sassession.serializable.TableView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SASRunner
{
	private static final Pattern REF = Pattern.compile("&(\\w+)\\.?");
	private static final Pattern SLEEP = Pattern.compile("SLEEP\\s*\\(\\s*([0-9.]+)\\s*(?:,\\s*([0-9.]+)\\s*)?\\)");
	private static final Pattern LIBNAME = Pattern.compile("LIBNAME\\s+(\\w+)\\s+['\"](.*)['\"]", Pattern.CASE_INSENSITIVE);
	private static final Pattern BODY = Pattern.compile("\\*[ \t]*PROCESSBODY[ \t]*;.*\n", Pattern.CASE_INSENSITIVE);
	private static final Pattern DATAOPT = Pattern.compile("\\bDATA\\s*=\\s*(\"[^\"]*\"|'[^']*'|[\\w.]+)", Pattern.CASE_INSENSITIVE);
	private static final String TYPES = ",TEXT,NUMERIC,BOOLEAN,FOLDER,INFILE,INCATALOG,INTABLE,OUTFILE,OUTTABLE,OUTCATALOG,SELECTIONLIST,VALUELIST,VARLIST,VARIABLE,GROUPVAR,BASEPATH,LOGFILE,LSTFILE,";
	private static final List NONE = Arrays.asList(new String[] {"<no selection>", "*NONE*"});
	private static int runs = 0;

	// Fields

	private static String s(Map t, String key)
	{
		Object v = t == null ? null : t.get(key);
		return v == null || v.toString().trim().length() == 0 ? null : v.toString().trim();
	}

	private static void put(Map t, String key, Object value)
	{
		if (value != null)
			t.put(key, value);
	}

	private static Integer integer(String text)
	{
		try
		{
			return text == null ? null : Integer.valueOf(text);
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}

	private static Double number(Object v)
	{
		try
		{
			return v == null || v instanceof Double ? (Double) v : Double.valueOf(v.toString().trim());
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}

	/** The parameters the user resolves at run time, in order. */
	static List inputs(Hashtable[] parameters)
	{
		List inputs = new ArrayList();
		for (int i = 0; i < parameters.length; i++)
			if ("INPUT".equalsIgnoreCase(s(parameters[i], "resolution")) && !"N".equals(s(parameters[i], "dominant")) && s(parameters[i], "id") != null)
				inputs.add(parameters[i]);
		return inputs;
	}

	static Hashtable parameter(Hashtable[] parameters, String id)
	{
		for (Iterator i = inputs(parameters).iterator(); i.hasNext();)
		{
			Hashtable p = (Hashtable) i.next();
			if (s(p, "id").equalsIgnoreCase(id))
				return p;
		}
		throw new IllegalArgumentException("No parameter " + id);
	}

	private static String runType(String type)
	{
		return "FOLDER".equals(type) ? "OUTFOLDER" : "VALUELIST".equals(type) ? "SELECTIONLIST" : "VARIABLE".equals(type) ? "VARLIST" : "LOGFILE".equals(type) || "LSTFILE".equals(type) ? "OUTFILE" : type;
	}

	/** The value given for the parameter (null when cleared or only "no selection"), else its default. */
	static Object value(Hashtable parm, Hashtable settings)
	{
		Object given = settings == null ? null : settings.get(s(parm, "id"));
		Object result = given instanceof Map ? ((Map) given).get("RESULT") : null;
		if (given instanceof Map)
			return ((Map) given).containsKey("CLEARED") || result instanceof String[] && ((String[]) result).length == 1 && NONE.contains(((String[]) result)[0]) ? null : result;
		String type = s(parm, "type").toUpperCase();
		Object def = parm.get("default");
		if (type.equals("NUMERIC"))
			return number(def);
		if (type.equals("BOOLEAN"))
			return Boolean.valueOf("true".equalsIgnoreCase(s(parm, "default")) || "Y".equals(s(parm, "default")));
		if (type.equals("BASEPATH"))
			return parm.get("basepath");
		if (type.equals("FOLDER"))
			return "Y".equals(s(parm, "writefiles")) ? parm.get("file") : parm.get("fileset") != null ? parm.get("fileset") : parm.get("file") == null ? null : new FileInfoSet((FileInfo) parm.get("file"), null);
		if (type.startsWith("IN"))
			return def instanceof Map ? ((Map) def).get("file") : null;
		if (runType(type).startsWith("OUT"))
			return parm.get("target");
		return def instanceof String && ((String) def).length() == 0 ? null : def;
	}

	/** The base folder of a parameter: the value of the BASEPATH parameter it names. */
	private static FileInfo base(Hashtable parm, Hashtable[] parameters, Hashtable settings)
	{
		String id = s(parm, "base");
		Object v = id == null ? null : value(parameter(parameters, id), settings);
		return v instanceof FileInfo ? (FileInfo) v : null;
	}

	private static boolean active(Hashtable parm, Hashtable[] parameters, Hashtable settings, Map props)
	{
		String on = s(parm, "dependsid");
		if (on == null)
			return true;
		Hashtable parent = parameter(parameters, on);
		String v = macro(parent, value(parent, settings), base(parent, parameters, settings), props);
		return v.matches(s(parm, "dependsexpression") == null ? ".*" : s(parm, "dependsexpression")) != "DISABLE".equals(s(parm, "dependsaction"));
	}

	/** The run-time fields of the process's INPUT parameters (keys as the panels read them); null when there are none. */
	static Hashtable[] fields(PaCManServer.Proc p, PaCManServer server) throws Exception
	{
		List fields = new ArrayList();
		for (Iterator i = inputs(p.parameters).iterator(); i.hasNext();)
		{
			Hashtable parm = (Hashtable) i.next();
			if (TYPES.indexOf("," + String.valueOf(s(parm, "type")).toUpperCase() + ",") >= 0)
				fields.add(field(parm, p, server));
		}
		return fields.isEmpty() ? null : (Hashtable[]) fields.toArray(new Hashtable[fields.size()]);
	}

	static Hashtable field(Hashtable parm, PaCManServer.Proc p, PaCManServer server) throws Exception
	{
		String id = s(parm, "id"), type = s(parm, "type").toUpperCase(), rt = runType(type);
		Hashtable f = new Hashtable();
		f.put("ID", id);
		f.put("TYPE", rt.equals("OUTFOLDER") && !"Y".equals(s(parm, "writefiles")) ? "INFOLDER" : rt);
		f.put("LABEL", s(parm, "label") == null ? id : s(parm, "label"));
		f.put("TABNAME", s(parm, "tabname") == null ? "Parameters" : s(parm, "tabname"));
		f.put("REQUIRED", Boolean.valueOf("Y".equals(s(parm, "required"))));
		f.put("ENABLE", Boolean.valueOf(!"N".equals(s(parm, "enable"))));
		put(f, "DESCRIPTION", s(parm, "description"));
		put(f, "LINK", s(parm, "link"));
		put(f, "BASE", s(parm, "base"));
		put(f, "BASEOPTION", s(parm, "baseoption"));
		put(f, "BASEFILEINFO", base(parm, p.parameters, p.settings));
		if (s(parm, "dependsid") != null)
		{
			f.put("DEPENDSID", s(parm, "dependsid"));
			f.put("DEPENDSEXPRESSION", s(parm, "dependsexpression") == null ? ".*" : s(parm, "dependsexpression"));
			f.put("DEPENDSACTION", "DISABLE".equals(s(parm, "dependsaction")) ? "DISABLE" : "ENABLE");
		}
		put(f, "INITIAL", value(parm, p.settings));
		if (rt.equals("TEXT"))
		{
			put(f, "MAXLENGTH", integer(s(parm, "maxlength")));
			put(f, "VALIDATION", s(parm, "validation"));
			put(f, "MULTILINE", s(parm, "multiline"));
			put(f, "OBFUSCATE", s(parm, "obfuscate"));
		}
		else if (rt.equals("NUMERIC"))
		{
			put(f, "MINIMUM", number(s(parm, "minimum")));
			put(f, "MAXIMUM", number(s(parm, "maximum")));
			put(f, "NUMTYPE", s(parm, "numtype"));
		}
		else if (rt.equals("BOOLEAN"))
		{
			put(f, "TRUE", s(parm, "true"));
			put(f, "FALSE", s(parm, "false"));
		}
		else if (rt.startsWith("IN") || rt.startsWith("OUT") && !rt.equals("OUTFOLDER"))
		{
			Object types = parm.get("filetypes");
			List names = types instanceof Map ? new ArrayList(((Map) types).keySet()) : new ArrayList();
			if (s(parm, "filetype") != null)
			{
				names.remove(s(parm, "filetype"));
				names.add(0, s(parm, "filetype"));
			}
			String[][] rows = new String[names.size()][];
			for (int i = 0; i < rows.length; i++)
				rows[i] = new String[] {names.get(i).toString().toUpperCase(), names.get(i).toString()};
			if (rt.startsWith("OUT"))
			{
				f.put("FILETYPES", rows);
				DestinationInfo d = (DestinationInfo) f.get("INITIAL");
				f.put("INITIAL", d == null ? new DestinationInfo(null, id.toLowerCase(), rows.length > 0 ? rows[0][0] : "TXT") : new DestinationInfo(d.getDestinationFolder(), root(d), d.getDestinationExtension()));
			}
			else
			{
				String[] exts = new String[rows.length];
				for (int i = 0; i < rows.length; i++)
					exts[i] = rows[i][1];
				f.put("FILETYPES", exts);
				f.put("ENABLEEXPLORE", Boolean.valueOf(!"N".equals(s(parm, "enableexplore"))));
				f.put("WRITEFILE", Boolean.valueOf("Y".equals(s(parm, "writefile"))));
				f.put("REQUIRESDE", Boolean.valueOf(rt.equals("INTABLE")));
			}
		}
		else if (rt.equals("SELECTIONLIST") || rt.equals("VARLIST"))
		{
			put(f, "MINSELECTS", integer(s(parm, "minselects")));
			put(f, "MAXSELECTS", type.equals("VARIABLE") ? Integer.valueOf(1) : integer(s(parm, "maxselects")));
			f.put("PROTECTED", Boolean.valueOf(!"N".equals(s(parm, "protected"))));
			put(f, "VARTYPE", s(parm, "vartype"));
			if (rt.equals("SELECTIONLIST"))
			{
				if (type.equals("VALUELIST"))
					f.put("PARMTYPE", "VALUELIST");
				else
					put(f, "VALUES", parm.get("list") != null ? parm.get("list") : s(parm, "listid") == null ? null : server.getPredefinedList(s(parm, "listid")));
				put(f, "DEFAULT", f.remove("INITIAL"));
			}
		}
		else if (rt.equals("GROUPVAR"))
			put(f, "SOURCEVARIABLE", s(parm, "sourcevariable"));
		return f;
	}

	/** Keeps the panels' results (parameter ID to its results table; other entries are skipped). */
	static void setFields(PaCManServer.Proc p, Map results)
	{
		for (Iterator i = results.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry) i.next();
			if (e.getValue() instanceof Map)
				p.settings.put(e.getKey(), new Hashtable((Map) e.getValue()));
		}
	}

	/** Keeps one panel's result (null clears it); answers the macro value, and the table view of an input table. */
	static Hashtable setField(PaCManServer.Proc p, String id, Hashtable result, Map props)
	{
		Hashtable parm = parameter(p.parameters, id);
		Hashtable cleared = new Hashtable();
		cleared.put("CLEARED", Boolean.TRUE);
		p.settings.put(s(parm, "id"), result == null ? cleared : new Hashtable(result));
		Object v = value(parm, p.settings);
		FileInfo base = base(parm, p.parameters, p.settings);
		Hashtable answer = new Hashtable();
		answer.put("ID", s(parm, "id"));
		answer.put("MACROVALUE", macro(parm, v, base, props));
		if (v instanceof FileInfo && "INTABLE".equalsIgnoreCase(s(parm, "type")))
		{
			if (!((FileInfo) v).resolveRelativePathToBase(base).getLocalFile(props).isFile())
				answer.put("_ERROR_", "The table " + v + " does not exist.");
			else
				answer.put("TABLEVIEW", new TableView(((FileInfo) v).resolveRelativePathToBase(base)));
		}
		return answer;
	}

	/** Why the process can't be displayed: a type without a run-time panel, a list of a table's variables or values without a link, or a reference to no earlier parameter. */
	static List displayErrors(PaCManServer.Proc p)
	{
		List errors = new ArrayList(), seen = new ArrayList();
		for (Iterator i = inputs(p.parameters).iterator(); i.hasNext();)
		{
			Hashtable parm = (Hashtable) i.next();
			String id = s(parm, "id");
			String type = "," + String.valueOf(s(parm, "type")).toUpperCase() + ",";
			if (TYPES.indexOf(type) < 0)
				errors.add(new CodedMessage(801, 4, id + " (" + s(parm, "type") + ")"));
			if (",VARLIST,VARIABLE,VALUELIST,GROUPVAR,".indexOf(type) >= 0 && s(parm, "link") == null)
				errors.add(new CodedMessage(808, 4, id + " (" + s(parm, "type") + ")"));
			String[] refs = {s(parm, "link"), s(parm, "base"), s(parm, "dependsid")};
			for (int r = 0; r < refs.length; r++)
				if (refs[r] != null && !seen.contains(refs[r].toUpperCase()))
					errors.add(new CodedMessage(802, 4, id + " -> " + refs[r]));
			seen.add(id.toUpperCase());
		}
		return errors;
	}

	/** Why the process can't run: an active required parameter without a value, or a number out of its bounds; null when it can. */
	static String runCheckErrors(PaCManServer.Proc p, Map props)
	{
		StringBuffer errors = new StringBuffer();
		for (Iterator i = inputs(p.parameters).iterator(); i.hasNext();)
		{
			Hashtable parm = (Hashtable) i.next();
			Object v = value(parm, p.settings);
			String label = s(parm, "label") == null ? s(parm, "id") : s(parm, "label");
			Double min = number(s(parm, "minimum")), max = number(s(parm, "maximum"));
			if (!active(parm, p.parameters, p.settings, props))
				continue;
			if ("Y".equals(s(parm, "required")) && (v == null || v instanceof Object[] && ((Object[]) v).length == 0))
				errors.append("The required parameter ").append(label).append(" has no value.\n");
			else if (v instanceof Double && (min != null && (Double) v < min || max != null && (Double) v > max))
				errors.append("The value of ").append(label).append(" is out of its bounds.\n");
		}
		return errors.length() == 0 ? null : errors.toString().trim();
	}

	/** The root name of the destination; a definition's target gives it with the extension. */
	private static String root(DestinationInfo d)
	{
		String root = String.valueOf(d.getDestinationRootName()), ext = "." + d.getDestinationExtension();
		return root.toLowerCase().endsWith(ext.toLowerCase()) ? root.substring(0, root.length() - ext.length()) : root;
	}

	/** The value as SAS code sees it: files as paths of this machine, lists joined with the delimiter. */
	static String macro(Hashtable parm, Object v, FileInfo base, Map props)
	{
		boolean quote = "Y".equals(s(parm, "quote"));
		if (v instanceof Object[])
		{
			StringBuffer b = new StringBuffer();
			String delimiter = s(parm, "delimiter") == null ? " " : s(parm, "delimiter");
			for (int i = 0; i < ((Object[]) v).length; i++)
				b.append(i > 0 ? delimiter : "").append(quote ? "\"" + ((Object[]) v)[i] + "\"" : ((Object[]) v)[i]);
			return b.toString();
		}
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue() ? (s(parm, "true") == null ? "Y" : s(parm, "true")) : s(parm, "false") == null ? "N" : s(parm, "false");
		if (v instanceof Double)
			return "INTEGER".equalsIgnoreCase(s(parm, "numtype")) || (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : v.toString();
		if (v instanceof FileInfoSet)
			v = ((FileInfoSet) v).getSourceContainer();
		if (v instanceof DestinationInfo)
		{
			DestinationInfo d = (DestinationInfo) v;
			v = d.getDestinationFolder() == null ? null : new FileInfo(d.getDestinationFolder(), root(d) + "." + String.valueOf(d.getDestinationExtension()).toLowerCase(), "Item");
		}
		if (v instanceof FileInfo)
			try
			{
				v = ((FileInfo) v).resolveRelativePathToBase(base).getLocalFile(props).getAbsolutePath();
			}
			catch (IllegalStateException ex)
			{
				v = ((FileInfo) v).getPath();
			}
		return v == null ? "" : quote ? "\"" + v + "\"" : v.toString();
	}

	// Runs

	private final PaCManServer.Job job;
	private final File work;
	private final Map props;
	private final List log = new ArrayList();
	private final List listing = new ArrayList();
	private final Map symbols = new HashMap();
	private final Map libs = new HashMap();
	private final Integer index;
	private String step;
	private String stepTarget;
	private String stepSource;
	private String last;
	private boolean stepOther;
	private boolean ended;

	private SASRunner(PaCManServer.Job job, File work, Map props, int index)
	{
		this.job = job;
		this.work = work;
		this.props = props;
		this.index = Integer.valueOf(index);
		libs.put("WORK", work);
	}

	private static class Cancelled extends Exception
	{
	}

	static void status(PaCManServer.Job j, Integer index, CodedMessage message)
	{
		synchronized (j.status)
		{
			j.status.add(index == null && message == null ? new Serializable[2] : new Serializable[] {index, message});
		}
	}

	/** Runs the job's initial task, then its runnable tasks, recording the status; a failed task with "stop job" ends the run. */
	static JobLog runJob(PaCManServer.Job j, Map processes, Map props, File temp, File work, boolean save) throws Exception
	{
		JobLog jobLog = new JobLog();
		jobLog.cdv = j.cdv;
		List tasks = new ArrayList();
		if (j.initialTask != null)
			tasks.add(j.initialTask);
		tasks.addAll(j.tasks);
		try
		{
			for (int i = 0; i < tasks.size() && !j.interrupted; i++)
			{
				Task t = (Task) tasks.get(i);
				PaCManServer.Proc p = t instanceof ProcessTask ? (PaCManServer.Proc) processes.get(((ProcessTask) t).getProcessID()) : null;
				if (p == null || !t.canRun())
					continue;
				int index = j.initialTask == null ? i : i - 1;
				TaskLog taskLog = new SASRunner(j, work, props, index).run(t, p, new File(temp, "run" + ++runs), save);
				jobLog.add(taskLog);
				if (failed(taskLog) && t.stopJob())
					break;
			}
		}
		finally
		{
			status(j, null, null);
		}
		return (JobLog) PaCManUtils.copy(jobLog);
	}

	private static boolean failed(LogItem item)
	{
		for (int i = 0; i < item.messages.length; i++)
			if (item.messages[i].getMessageType() >= 4)
				return true;
		return false;
	}

	private TaskLog run(Task t, PaCManServer.Proc p, File dir, boolean save) throws Exception
	{
		String name = p.file == null ? (p.rootName == null ? "New Process" : p.rootName) : p.file.getName();
		String root = p.rootName == null ? "process" : p.rootName;
		Hashtable settings = t.getSettings() == null ? p.settings : t.getSettings();
		// A task's "Code" file (Re-run > Saved) names the process file it was written from, whose place the log and listing keep.
		FileInfo place = p.processFile != null && p.file != null && "SERVERTEMP".equals(p.file.getSource()) ? p.processFile : p.file;
		File out = new File(dir, "out");
		out.mkdirs();
		status(job, index, new CodedMessage(803, 0, name));
		List lets = new ArrayList(), values = new ArrayList(), outputs = new ArrayList();
		Map saveTo = new HashMap(), given = new HashMap();
		for (Iterator i = inputs(p.parameters).iterator(); i.hasNext();)
		{
			Hashtable parm = (Hashtable) i.next();
			String id = s(parm, "id").toUpperCase();
			Object v = value(parm, settings);
			if (!active(parm, p.parameters, settings, props) || v == null)
				continue;
			String m = macro(parm, v, base(parm, p.parameters, settings), props);
			if (s(parm, "type").toUpperCase().matches("LOGFILE|LSTFILE"))
				saveTo.put(s(parm, "type").toUpperCase(), m);
			else if (v instanceof DestinationInfo && !s(parm, "type").toUpperCase().endsWith("FOLDER"))
			{
				File f = new File(out, new File(m).getName());
				outputs.add(new Object[] {parm, f, m});
				m = f.getAbsolutePath();
			}
			given.put(id, m);
			lets.add("%let " + id + "=" + m + ";");
			values.add(new CodedMessage(804, 0, id + " = " + m));
		}
		long start = System.currentTimeMillis();
		log.add("NOTE: Log of " + name + ", " + new Date() + ", written by the SAS stand-in: the code is not run by SAS.");
		String source = p.source == null ? "" : p.source;
		Matcher body = BODY.matcher(source);
		String head = body.find() ? source.substring(0, body.end()) : "";
		int lines = head.split("\n", -1).length - 1;
		try
		{
			runCode(head, 1);
			symbols.putAll(given);
			for (int i = 0; i < lets.size(); i++)
				echo((String) lets.get(i), lines + i + 1);
			runCode(source.substring(head.length()), lines + lets.size() + 1);
		}
		catch (Cancelled ex)
		{
			log.add("ERROR: The run was cancelled at the user's request.");
		}
		log.add("NOTE: The SAS stand-in used (Total process time): real time " + (System.currentTimeMillis() - start) / 1000.0 + " seconds");

		TaskLog taskLog = new TaskLog();
		taskLog.id = "TASK";
		taskLog.parameterValues = (CodedMessage[]) values.toArray(new CodedMessage[values.size()]);
		taskLog.outputFiles = new LogItem("OUTPUTS", null, "Outputs", "CONTAINER");
		Hashtable ran = PaCManServer.processFields(p);
		ran.put("settings", settings);
		put(ran, "processfile", place);
		taskLog.process = item("PROCESS", PaCManServer.write(ran, new File(dir, root + ".prcxml")), "Code", null, null, false);
		taskLog.log = item("LOG", write(new File(dir, root + ".log"), log), "Log", place, (String) saveTo.get("LOGFILE"), save);
		taskLog.add(taskLog.process);
		if (p.file != null)
		{
			AppItem app = new AppItem();
			app.id = "APP";
			app.label = "Process";
			app.file = p.file;
			app.fileType = p.file.getExtension().toUpperCase();
			app.task = t.getCopy();
			app.task.setSettings(settings);
			app.task.setLabel(t.getLabel() == null ? name : t.getLabel());
			taskLog.add(taskLog.app = app);
		}
		taskLog.add(taskLog.outputFiles);
		taskLog.outputFiles.add(taskLog.log);
		if (!listing.isEmpty())
			taskLog.outputFiles.add(item("LST", write(new File(dir, root + ".lst"), listing), "Listing", place, (String) saveTo.get("LSTFILE"), save));
		for (int i = 0; i < outputs.size(); i++)
		{
			Object[] o = (Object[]) outputs.get(i);
			Hashtable parm = (Hashtable) o[0];
			if (!((File) o[1]).isFile())
				continue;
			LogItem item = item(s(parm, "id"), (File) o[1], s(parm, "label") == null ? s(parm, "id") : s(parm, "label"), null, (String) o[2], save);
			item.autolaunch = "Y".equals(s(parm, "autolaunch"));
			item.dependencies = parm.get("dependencies") instanceof String[] ? (String[]) parm.get("dependencies") : null;
			taskLog.outputFiles.add(item);
		}
		taskLog.messages = check(log, t);
		taskLog.label = (t.getLabel() == null ? name : t.getLabel()) + (failed(taskLog) ? " (failed)" : "");
		return taskLog;
	}

	/** A leaf for the file (a table a SASTableItem), its destination the path dest, else beside the process file if it has one; when saving, saved there. */
	private LogItem item(String id, File f, String label, FileInfo processFile, String dest, boolean save) throws Exception
	{
		String type = f.getName().substring(f.getName().lastIndexOf('.') + 1).toUpperCase();
		LogItem item = type.equals("SAS7BDAT") ? new SASTableItem() : new LogItem(null, null, null, "ITEM");
		item.id = id;
		item.fileType = type;
		item.label = label;
		item.file = PaCManServer.serverTemp(f);
		if (dest != null && dest.length() > 0)
			item.destination = new FileInfo("LOCAL", "LOCAL", new File(dest).getAbsolutePath(), "Item", null);
		else if (processFile != null && processFile.getParent() != null && !"SERVERTEMP".equals(processFile.getSource()))
			item.destination = new FileInfo(new FileInfo(processFile.getSource(), processFile.getSystem(), processFile.getParent(), "Container", null), f.getName(), "Item");
		if (save)
			JobLogBundle.save(item, props);
		return item;
	}

	private static File write(File f, List lines) throws IOException
	{
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), lines);
		return f;
	}

	private void echo(String line, int number)
	{
		log.add(String.format("%-10d %s", Integer.valueOf(number), line));
	}

	/** Reads the code statement by statement (quotes and comments kept whole), echoing each line before its statement's notes. */
	private void runCode(String code, int first) throws Exception
	{
		String[] lines = code.split("\r?\n", -1);
		StringBuffer statement = new StringBuffer();
		int line = 0, done = 0;
		char quote = 0;
		boolean comment = false;
		for (int i = 0; i < code.length() && !ended; i++)
		{
			char c = code.charAt(i);
			line += c == '\n' ? 1 : 0;
			if (comment)
			{
				if (code.startsWith("*/", i))
				{
					comment = false;
					i++;
				}
				continue;
			}
			if (quote != 0)
				quote = c == quote ? 0 : quote;
			else if (code.startsWith("/*", i))
			{
				comment = true;
				i++;
				continue;
			}
			else if (c == '\'' || c == '"')
				quote = c;
			else if (c == ';')
			{
				for (; done <= line && done < lines.length; done++)
					echo(lines[done], first + done);
				statement(statement.toString().trim(), first + line);
				statement.setLength(0);
				continue;
			}
			statement.append(c);
		}
		for (; done < lines.length && !(done == lines.length - 1 && lines[done].length() == 0); done++)
			echo(lines[done], first + done);
		endStep();
	}

	private String resolve(String text)
	{
		for (int n = 0; n < 10; n++)
		{
			Matcher m = REF.matcher(text);
			StringBuffer b = new StringBuffer();
			boolean any = false;
			while (m.find())
			{
				String value = (String) symbols.get(m.group(1).toUpperCase());
				if (value == null)
					log.add("WARNING: Apparent symbolic reference " + m.group(1).toUpperCase() + " not resolved.");
				any |= value != null;
				m.appendReplacement(b, Matcher.quoteReplacement(value == null ? m.group() : value));
			}
			m.appendTail(b);
			text = b.toString();
			if (!any)
				break;
		}
		return text;
	}

	private void statement(String text, int line) throws Exception
	{
		if (job.interrupted)
			throw new Cancelled();
		if (text.length() == 0 || text.startsWith("*"))
			return;
		// Macro references are resolved in the whole statement, also inside single-quoted strings,
		// where SAS leaves them unresolved.
		String r = resolve(text), word = r.split("[\\s(]", 2)[0].toUpperCase(), rest = r.substring(word.length()).trim();
		synchronized (job.status)
		{
			if (job.status.size() > 0 && job.status.get(job.status.size() - 1) != null && index.equals(((Object[]) job.status.get(job.status.size() - 1))[0]))
				job.status.set(job.status.size() - 1, new Serializable[] {index, new CodedMessage(805, 0, String.valueOf(line))});
		}
		if (word.equals("%LET") && rest.indexOf('=') > 0)
			symbols.put(rest.substring(0, rest.indexOf('=')).trim().toUpperCase(), rest.substring(rest.indexOf('=') + 1).trim());
		else if (word.equals("%PUT"))
			log.add(rest);
		else if (word.equals("LIBNAME") && LIBNAME.matcher(r).find())
		{
			Matcher m = LIBNAME.matcher(r);
			m.find();
			// Any word is taken as the libref, and the folder is not checked for existence. SAS
			// limits a libref to 8 characters and writes a note when the folder does not exist.
			libs.put(m.group(1).toUpperCase(), new File(m.group(2)));
			log.add("NOTE: Libref " + m.group(1).toUpperCase() + " was successfully assigned as follows: Physical Name: " + m.group(2));
		}
		else if (word.equals("DATA") || word.equals("PROC"))
		{
			endStep();
			step = word.equals("DATA") ? "DATA" : rest.split("\\s", 2)[0].toUpperCase();
			Matcher m = DATAOPT.matcher(rest);
			stepTarget = word.equals("DATA") ? rest : m.find() ? m.group(1) : last;
			stepSource = null;
			stepOther = false;
		}
		else if (word.equals("SET") && "DATA".equals(step))
			stepSource = rest;
		else if (word.equals("RUN") || word.equals("QUIT"))
			endStep();
		else if (word.equals("ENDSAS"))
		{
			endStep();
			ended = true;
		}
		else
			stepOther = true;
		Matcher m = SLEEP.matcher(r.toUpperCase());
		while (m.find())
			sleep(Double.parseDouble(m.group(1)) * (m.group(2) == null ? 1 : Double.parseDouble(m.group(2))));
	}

	private void sleep(double seconds) throws Exception
	{
		for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end;)
		{
			if (job.interrupted)
				throw new Cancelled();
			Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
		}
	}

	/** The file of a table: a quoted name is a file of this machine, LIB.NAME or NAME a .sas7bdat file of the library (WORK by default). */
	private File table(String ref)
	{
		if (ref.startsWith("\"") || ref.startsWith("'"))
			return new File(ref.substring(1, ref.length() - 1));
		String[] parts = ref.split("\\.", 2);
		File lib = (File) libs.get(parts.length == 2 ? parts[0].toUpperCase() : "WORK");
		return lib == null ? null : new File(lib, parts[parts.length - 1].toLowerCase() + ".sas7bdat");
	}

	private static String display(String ref)
	{
		return ref.startsWith("\"") || ref.startsWith("'") ? ref : (ref.indexOf('.') < 0 ? "WORK." + ref : ref).toUpperCase();
	}

	private void endStep() throws IOException
	{
		if (step == null)
			return;
		String target = stepTarget == null ? null : stepTarget.trim();
		boolean one = target != null && target.length() > 0 && !target.matches(".*\\s.*") || target != null && target.matches("(\"[^\"]*\"|'[^']*')");
		if (step.equals("DATA") && one && stepSource != null && !stepOther && !target.equalsIgnoreCase("_NULL_"))
		{
			File from = table(stepSource.trim()), to = table(target);
			if (from == null || !from.isFile())
				log.add("ERROR: File " + display(stepSource.trim()) + ".DATA does not exist.");
			else if (to == null)
				log.add("ERROR: Libref " + target.split("\\.")[0].toUpperCase() + " is not assigned.");
			else
			{
				List rows = Files.readAllLines(from.toPath());
				to.getAbsoluteFile().getParentFile().mkdirs();
				Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				log.add("NOTE: There were " + Math.max(0, rows.size() - 2) + " observations read from the data set " + display(stepSource.trim()) + ".");
				log.add("NOTE: The data set " + display(target) + " has " + Math.max(0, rows.size() - 2) + " observations and " + (rows.isEmpty() ? 0 : split((String) rows.get(0)).length) + " variables.");
				last = target;
			}
		}
		else if (step.equals("DATA"))
			log.add("NOTE: The SAS stand-in can't run this DATA step (only its SLEEP calls): it made no data set.");
		else if (step.equals("PRINT") && target != null && table(target) != null && table(target).isFile())
		{
			List rows = Files.readAllLines(table(target).toPath());
			print(rows, display(target));
			log.add("NOTE: There were " + Math.max(0, rows.size() - 2) + " observations read from the data set " + display(target) + ".");
		}
		else if (step.equals("PRINT"))
			log.add("ERROR: File " + (target == null ? "_LAST_" : display(target)) + ".DATA does not exist.");
		else
			log.add("NOTE: The SAS stand-in can't run PROC " + step + ": it made no output.");
		step = null;
	}

	private static String[] split(String line)
	{
		String[] fields = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
		for (int i = 0; i < fields.length; i++)
			fields[i] = fields[i].startsWith("\"") ? fields[i].substring(1, fields[i].length() - 1).replace("\"\"", "\"") : fields[i];
		return fields;
	}

	/** PROC PRINT: an Obs column, then the table's columns, each as wide as its widest value. */
	private void print(List rows, String name)
	{
		List cells = new ArrayList();
		for (int r = 0; r < rows.size(); r++)
			if (r != 1)
			{
				String[] row = split((String) rows.get(r));
				String[] withObs = new String[row.length + 1];
				withObs[0] = r == 0 ? "Obs" : String.valueOf(r - 1);
				System.arraycopy(row, 0, withObs, 1, row.length);
				cells.add(withObs);
			}
		int[] widths = new int[((String[]) cells.get(0)).length];
		for (int r = 0; r < cells.size(); r++)
			for (int c = 0; c < widths.length && c < ((String[]) cells.get(r)).length; c++)
				widths[c] = Math.max(widths[c], ((String[]) cells.get(r))[c].length());
		listing.add("The SAS System: " + name);
		listing.add("");
		for (int r = 0; r < cells.size(); r++)
		{
			StringBuffer b = new StringBuffer();
			for (int c = 0; c < widths.length && c < ((String[]) cells.get(r)).length; c++)
				b.append(String.format("%" + widths[c] + "s  ", ((String[]) cells.get(r))[c]));
			listing.add(b.toString().replaceAll("\\s+$", ""));
		}
		listing.add("");
	}

	/** The messages of the log checks that match a line of the log, then the return code. */
	private static CodedMessage[] check(List log, Task t)
	{
		List checks = new ArrayList(Arrays.asList(new LogCheck[] {new LogCheck("ERROR", "STARTSWITH", "Y", "ERROR"), new LogCheck("WARNING", "STARTSWITH", "Y", "WARNING")}));
		checks.addAll(Arrays.asList(t.getDefaultLogChecks()));
		checks.addAll(Arrays.asList(t.getLogChecks()));
		List messages = new ArrayList();
		int code = 0, all = 0;
		boolean marked = false;
		for (Iterator i = checks.iterator(); i.hasNext();)
		{
			LogCheck c = (LogCheck) i.next();
			int type = "ERROR".equalsIgnoreCase(c.getMsgTypeText()) ? 4 : "WARNING".equalsIgnoreCase(c.getMsgTypeText()) ? 3 : 1;
			marked |= c.useAsReturnCode();
			for (int l = 0; l < log.size(); l++)
				if (matches(c, (String) log.get(l)))
				{
					messages.add(new CodedMessage(806, type, c.getText() + " (line " + (l + 1) + "): " + log.get(l)));
					all = Math.max(all, type);
					code = c.useAsReturnCode() ? Math.max(code, type) : code;
					break;
				}
		}
		code = marked ? code : all;
		messages.add(new CodedMessage(807, code, String.valueOf(code)));
		return (CodedMessage[]) messages.toArray(new CodedMessage[messages.size()]);
	}

	/** CONTAINS (the default), STARTSWITH or EQUALS, ignoring case unless the check is case sensitive. */
	static boolean matches(LogCheck c, String line)
	{
		if (c.getText() == null || c.getText().length() == 0)
			return false;
		String l = c.isCaseSensitive() ? line : line.toUpperCase(), t = c.isCaseSensitive() ? c.getText() : c.getText().toUpperCase();
		return "STARTSWITH".equalsIgnoreCase(c.getOperator()) ? l.startsWith(t) : "EQUALS".equalsIgnoreCase(c.getOperator()) ? l.trim().equals(t.trim()) : l.contains(t);
	}
}
