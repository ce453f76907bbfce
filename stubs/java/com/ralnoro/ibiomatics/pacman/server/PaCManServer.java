/*
 * Stand-in for the PaCMan server, created in this process by ApplicationFactory, one per
 * connectionID and shared by its controllers. Processes and jobs are kept in memory under
 * generated IDs. Files are read from this machine (FileInfo.getLocalFile) and written to a
 * temporary folder, handed back as SERVERTEMP items; its folder "work" is the WORK library of
 * the SAS session, which is registered with the SAS Manager stand-in. Parameter types and
 * predefined lists come from pacman.properties beside this class.
 * A process file (.prcxml) holds PaCManUtils fields: source, description, cdvuse, parseroption,
 * hideinvalidparms (Y/N), parameters (a list of tables), logchecks (a list of tables: text,
 * operator, casesensitive, msgtype, returncode) and autocalls (a list of files).
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.pacman.client.SASCodeParser;
import com.ralnoro.ibiomatics.pacman.sasmanager.server.ProcessItem;
import com.ralnoro.ibiomatics.pacman.sasmanager.server.SASManagerServer;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdom.input.SAXBuilder;

public class PaCManServer implements PaCManServerInterface, Closeable
{
	private final Map props;
	private final Properties settings = new Properties();
	private final File temp;
	private final AtomicInteger lastID = new AtomicInteger();
	private final Hashtable processes = new Hashtable();
	private final Hashtable jobs = new Hashtable();
	private ProcessItem session;
	private String url;
	private boolean audit;
	private String pool;

	private static class Proc
	{
		String source = "";
		Hashtable[] parameters = new Hashtable[0];
		LogCheck[] logChecks = new LogCheck[0];
		Hashtable settings = new Hashtable();
		FileInfo[] autocalls;
		FileInfo file;
		String rootName;
		String description;
		String cdvUse;
		String parserOption;
		boolean hideInvalidParms;
	}

	private static class Job
	{
		List tasks = new ArrayList();
		Task initialTask;
		FileInfo file;
		FileInfo basePath;
		ClinicalDataView cdv;
		boolean cdvDirty;
		boolean running;
		boolean interrupted;
	}

	public PaCManServer(Map connectionProperties) throws IOException
	{
		props = connectionProperties;
		try (InputStream in = PaCManServer.class.getResourceAsStream("pacman.properties"))
		{
			settings.load(in);
		}
		temp = Files.createTempDirectory("pacman-server").toFile();
	}

	private static UnsupportedOperationException later(String method)
	{
		return new UnsupportedOperationException("PaCManServer." + method);
	}

	private static FileInfo serverTemp(File file)
	{
		return new FileInfo("SERVERTEMP", "SERVERTEMP", file.getAbsolutePath(), "Item", null);
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}

	private File workFolder()
	{
		File work = new File(temp, "work");
		work.mkdirs();
		return work;
	}

	/** Records on the SAS session what it runs now. */
	private synchronized void running(FileInfo file, boolean isJob)
	{
		if (session == null)
			return;
		if (isJob)
			session.setJob(file);
		else
			session.setProcess(file);
		session.setName(file == null ? null : file.getName());
	}

	private Proc proc(String processID)
	{
		Proc p = processID == null ? null : (Proc) processes.get(processID);
		if (p == null)
			throw new IllegalArgumentException("No process " + processID);
		return p;
	}

	/** The process, or null when no process is started yet (processID null). */
	private Proc find(String processID)
	{
		return processID == null ? null : proc(processID);
	}

	private Job job(String jobID)
	{
		Job j = jobID == null ? null : (Job) jobs.get(jobID);
		if (j == null)
			throw new IllegalArgumentException("No job " + jobID);
		return j;
	}

	// The SAS session

	public synchronized void startSASSession(String pool) throws Exception
	{
		if (session == null || !new SASManagerServer().isProcessRunning(session))
		{
			session = SASManagerServer.startSession(pool);
			// until a process or job starts, the session runs in the server's own folder
			session.setProcess(new FileInfo("SERVERTEMP", "SERVERTEMP", temp.getAbsolutePath(), "Container", null));
		}
	}

	public void setURL(String url)
	{
		this.url = url;
	}

	public void setAudit(boolean audit)
	{
		this.audit = audit;
	}

	public synchronized String getSessionID()
	{
		return session == null ? null : session.getSasSessionAppID();
	}

	public boolean isDBCS()
	{
		throw later("isDBCS");
	}

	public boolean isPoolingEnabled()
	{
		return "true".equals(props.get("pooling"));
	}

	public String getPool()
	{
		return pool;
	}

	public void setPool(String pool)
	{
		this.pool = pool;
	}

	public void interruptAllJobs()
	{
		for (Iterator i = new ArrayList(jobs.values()).iterator(); i.hasNext();)
			((Job) i.next()).interrupted = true;
	}

	public synchronized void close()
	{
		if (session != null)
			SASManagerServer.endSession(session);
		session = null;
		processes.clear();
		jobs.clear();
		delete(temp);
	}

	// Processes

	private CodedMessageReturnValue start(Proc p, FileInfo file)
	{
		String processID = "P" + lastID.incrementAndGet();
		p.file = file;
		p.rootName = file == null ? null : file.getRootName();
		processes.put(processID, p);
		running(file, false);
		return new CodedMessageReturnValue((CodedMessage[]) null, new Serializable[] {processID, file == null ? null : new FileInfo(file)});
	}

	public CodedMessageReturnValue startProcess()
	{
		return start(new Proc(), null);
	}

	/** A SAS program (its text is the source) or a process file. */
	public CodedMessageReturnValue startProcess(FileInfo file) throws Exception
	{
		File local = file.getLocalFile(props);
		Proc p = new Proc();
		if ("sas".equalsIgnoreCase(file.getExtension()))
			p.source = new String(Files.readAllBytes(local.toPath()));
		else if ("prcxml".equalsIgnoreCase(file.getExtension()))
		{
			Hashtable f = PaCManUtils.getFieldsFromElement(new SAXBuilder().build(local).getRootElement());
			p.source = f.containsKey("source") ? (String) f.get("source") : "";
			p.description = (String) f.get("description");
			p.cdvUse = (String) f.get("cdvuse");
			p.parserOption = (String) f.get("parseroption");
			p.hideInvalidParms = "Y".equals(f.get("hideinvalidparms"));
			List parms = (List) f.getOrDefault("parameters", new ArrayList());
			p.parameters = (Hashtable[]) parms.toArray(new Hashtable[parms.size()]);
			List checks = (List) f.getOrDefault("logchecks", new ArrayList());
			p.logChecks = new LogCheck[checks.size()];
			for (int i = 0; i < checks.size(); i++)
			{
				Hashtable c = (Hashtable) checks.get(i);
				p.logChecks[i] = new LogCheck((String) c.get("text"), (String) c.get("operator"), (String) c.get("casesensitive"), (String) c.get("msgtype"));
				p.logChecks[i].setAsReturnCode("Y".equals(c.get("returncode")));
			}
			List catalogs = (List) f.get("autocalls");
			p.autocalls = catalogs == null ? null : (FileInfo[]) catalogs.toArray(new FileInfo[catalogs.size()]);
		}
		else
			throw new IllegalArgumentException("Not a SAS program or process file: " + file);
		return start(p, file);
	}

	public CodedMessageReturnValue startProcess(String jobID, FileInfo file)
	{
		throw later("startProcess");
	}

	public String startPartialProcess(String processID, int startByte, int endByte)
	{
		throw later("startPartialProcess");
	}

	public String startInputProcess(String processID, String parmID, FileInfo file)
	{
		throw later("startInputProcess");
	}

	public void stopProcess(String processID)
	{
		processes.remove(processID);
	}

	public CodedMessageReturnValue saveProcess(String processID)
	{
		throw later("saveProcess");
	}

	public CodedMessageReturnValue saveTextToFile(String text) throws Exception
	{
		File file = File.createTempFile("source", ".sas", temp);
		Files.write(file.toPath(), text.getBytes());
		return new CodedMessageReturnValue((CodedMessage[]) null, serverTemp(file));
	}

	public String getSource(String processID)
	{
		Proc p = find(processID);
		return p == null ? null : p.source;
	}

	public String setSource(String processID, String source)
	{
		return proc(processID).source = source;
	}

	public String setSource(String processID, FileInfo file) throws Exception
	{
		return setSource(processID, new String(Files.readAllBytes(file.getLocalFile(props).toPath())));
	}

	public void setProcessRootname(FileInfo file, String processID, String rootName)
	{
		Proc p = proc(processID);
		p.file = file;
		p.rootName = rootName;
	}

	public SASCodeParser getParser()
	{
		return new SASCodeParser();
	}

	public String getParserOption(String processID)
	{
		Proc p = find(processID);
		return p == null ? null : p.parserOption;
	}

	public void setParserOption(String processID, String option)
	{
		proc(processID).parserOption = option;
	}

	public CodedMessageReturnValue getParameters(String processID)
	{
		return new CodedMessageReturnValue((CodedMessage[]) null, PaCManUtils.copy(proc(processID).parameters));
	}

	public boolean setParameters(String processID, Hashtable[] parameters)
	{
		proc(processID).parameters = parameters == null ? new Hashtable[0] : (Hashtable[]) PaCManUtils.copy(parameters);
		return true;
	}

	/** One table per parameter type: its "default." settings, then its own, with "type". */
	public Hashtable[] getParameterDefaults()
	{
		String[] types = settings.getProperty("types").split(",");
		Hashtable[] defaults = new Hashtable[types.length];
		for (int t = 0; t < types.length; t++)
		{
			defaults[t] = new Hashtable();
			defaults[t].put("type", types[t]);
			for (Iterator i = settings.stringPropertyNames().iterator(); i.hasNext();)
			{
				String key = (String) i.next();
				String name = key.substring(key.indexOf('.') + 1);
				Object value = settings.getProperty(key);
				if (name.equals("filetypes"))
				{
					Hashtable fileTypes = new Hashtable();
					String[] names = ((String) value).split(",");
					for (int n = 0; n < names.length; n++)
						fileTypes.put(names[n], names[n]);
					value = fileTypes;
				}
				if (key.startsWith(types[t] + "."))
					defaults[t].put(name, value);
				else if (key.startsWith("default."))
					defaults[t].putIfAbsent(name, value);
			}
		}
		return defaults;
	}

	public Hashtable[] getFields(String processID)
	{
		throw later("getFields");
	}

	public Hashtable getField(String processID, String parmID)
	{
		throw later("getField");
	}

	public Hashtable setField(String processID, String parmID, Hashtable field)
	{
		throw later("setField");
	}

	public Hashtable setFields(String processID, Hashtable fields)
	{
		throw later("setFields");
	}

	public Hashtable setFields(String processID, Hashtable fields, boolean callGetField, boolean updateDefaults)
	{
		throw later("setFields");
	}

	public Hashtable getSettings(String processID)
	{
		return (Hashtable) PaCManUtils.copy(proc(processID).settings);
	}

	public void clearSettings(String processID)
	{
		proc(processID).settings.clear();
	}

	public void clearPartialSettings(String processID)
	{
		throw later("clearPartialSettings");
	}

	public boolean canRun(String processID)
	{
		throw later("canRun");
	}

	public String getRunCheckErrors(String processID)
	{
		throw later("getRunCheckErrors");
	}

	public boolean canDisplay(String processID)
	{
		throw later("canDisplay");
	}

	public boolean displayUI(String processID)
	{
		throw later("displayUI");
	}

	public CodedMessageReturnValue getDisplayErrors(String processID)
	{
		throw later("getDisplayErrors");
	}

	public Boolean hideInvalidParms(String processID)
	{
		return Boolean.valueOf(proc(processID).hideInvalidParms);
	}

	public void setHideInvalidParms(String processID, boolean hide)
	{
		proc(processID).hideInvalidParms = hide;
	}

	public String getProcessDescription(String processID)
	{
		return proc(processID).description;
	}

	public void setProcessDescription(String processID, String description)
	{
		proc(processID).description = description;
	}

	public String getProcessCDVUse(String processID)
	{
		return proc(processID).cdvUse;
	}

	public void setProcessCDVUse(String processID, String use)
	{
		proc(processID).cdvUse = use;
	}

	public FileInfo[] getAutocallCatalogs(String processID)
	{
		return (FileInfo[]) PaCManUtils.copy(proc(processID).autocalls);
	}

	public CodedMessage[] setAutocallCatalogs(String processID, FileInfo[] catalogs)
	{
		proc(processID).autocalls = (FileInfo[]) PaCManUtils.copy(catalogs);
		return null;
	}

	public LogCheck[] getLogChecks(String processID)
	{
		return (LogCheck[]) PaCManUtils.copy(proc(processID).logChecks);
	}

	public void setLogChecks(String processID, LogCheck[] logChecks)
	{
		proc(processID).logChecks = logChecks == null ? new LogCheck[0] : (LogCheck[]) PaCManUtils.copy(logChecks);
	}

	/** Rows {name, description, usage}. */
	public String[][] getPredefinedLists()
	{
		String[] names = settings.getProperty("lists").split(",");
		String[][] lists = new String[names.length][];
		for (int i = 0; i < names.length; i++)
			lists[i] = (names[i] + "|" + settings.getProperty("list." + names[i])).split("\\|");
		return lists;
	}

	/** Rows {key, label}; null when there is no such list. */
	public String[][] getPredefinedList(String mnemonic)
	{
		String rows = settings.getProperty("list." + mnemonic + ".rows");
		if (rows == null)
			return null;
		String[] items = rows.split(";");
		String[][] list = new String[items.length][];
		for (int i = 0; i < items.length; i++)
			list[i] = items[i].split("=", 2);
		return list;
	}

	// Jobs

	/** A new, empty job; jobs are not read from files yet. */
	public String startJob(FileInfo serverTempFile, FileInfo jobFileLocation)
	{
		if (serverTempFile != null)
			throw later("startJob");
		String jobID = "J" + lastID.incrementAndGet();
		Job j = new Job();
		j.file = jobFileLocation;
		jobs.put(jobID, j);
		running(jobFileLocation, true);
		return jobID;
	}

	public void stopJob(String jobID)
	{
		jobs.remove(jobID);
	}

	public CodedMessageReturnValue initializeJob(String jobID)
	{
		job(jobID);
		return new CodedMessageReturnValue((CodedMessage[]) null, jobID);
	}

	public CodedMessageReturnValue saveJob(String jobID)
	{
		throw later("saveJob");
	}

	public void setJobFileInfo(String jobID, FileInfo file)
	{
		job(jobID).file = file;
	}

	public Task[] getJobTasks(String jobID)
	{
		List tasks = job(jobID).tasks;
		return (Task[]) PaCManUtils.copy(tasks.toArray(new Task[tasks.size()]));
	}

	public void setJobTasks(String jobID, Task[] tasks)
	{
		job(jobID).tasks = tasks == null ? new ArrayList() : new ArrayList(Arrays.asList((Task[]) PaCManUtils.copy(tasks)));
	}

	public Task getInitialJobTask(String jobID)
	{
		return (Task) PaCManUtils.copy(job(jobID).initialTask);
	}

	public Task[] setInitialJobTask(String jobID, Task initialTask, Task[] tasks)
	{
		throw later("setInitialJobTask");
	}

	public Task syncJobTaskToInitial(String jobID, Task task)
	{
		throw later("syncJobTaskToInitial");
	}

	public FileInfo getJobBasePath(String jobID)
	{
		return job(jobID).basePath;
	}

	public void setJobBasePath(String jobID, FileInfo basePath)
	{
		job(jobID).basePath = basePath;
	}

	public ClinicalDataView getJobCDV(String jobID)
	{
		return job(jobID).cdv;
	}

	/** The job's CDV stays dirty (changed since the job started) from here on. */
	public void setJobCDV(String jobID, ClinicalDataView cdv)
	{
		Job j = job(jobID);
		j.cdv = cdv;
		j.cdvDirty = true;
	}

	public boolean isJobCDVDirty(String jobID)
	{
		return job(jobID).cdvDirty;
	}

	public CodedMessageReturnValue startCDV(String jobID, FileInfo cdvFile, FileInfo[] sdfFiles)
	{
		throw later("startCDV");
	}

	public CodedMessageReturnValue startJobCDV(String jobID, FileInfo cdvFile, FileInfo[] sdfFiles)
	{
		throw later("startJobCDV");
	}

	public Set getJobFileDomains(String jobID)
	{
		throw later("getJobFileDomains");
	}

	public Set getJobFileDomains(FileInfo jobFile)
	{
		throw later("getJobFileDomains");
	}

	public void setJobIsRunning(String jobID, boolean isRunning)
	{
		job(jobID).running = isRunning;
	}

	public void setJobRunInterruptFlag(String jobID, boolean interrupt)
	{
		job(jobID).interrupted = interrupt;
	}

	public void setUpStatusMessages(String jobID)
	{
		throw later("setUpStatusMessages");
	}

	public List getJobRunStatus(String jobID)
	{
		throw later("getJobRunStatus");
	}

	public JobLog runJob(String jobID, boolean saveResults, boolean getWorkContents)
	{
		throw later("runJob");
	}

	public TaskLog runTask(Task task)
	{
		throw later("runTask");
	}

	public CodedMessageReturnValue createJobForProcess(ClinicalDataView cdv, AppItem item, String label)
	{
		throw later("createJobForProcess");
	}

	public CodedMessageReturnValue createJobForProcess(ClinicalDataView cdv, FileInfo processFile, FileInfo basePath, Object options, String label)
	{
		throw later("createJobForProcess");
	}

	public CodedMessageReturnValue createJobForProcess(FileInfo viewFile, FileInfo[] fileReferences, String processID, String processName, boolean dirty)
	{
		throw later("createJobForProcess");
	}

	// Job logs

	public CodedMessageReturnValue startJobLog(FileInfo file)
	{
		throw later("startJobLog");
	}

	public CodedMessageReturnValue saveJobLog(JobLog jobLog)
	{
		throw later("saveJobLog");
	}

	public TaskLog saveTaskLogFiles(TaskLog taskLog)
	{
		throw later("saveTaskLogFiles");
	}

	public TaskLog saveTaskLogFiles(TaskLog taskLog, FileInfo destination)
	{
		throw later("saveTaskLogFiles");
	}

	// The WORK library

	/** A container WORK holding an item "WORK.<name>" for each file of the library. */
	public LogItem getSASWorkLogItem()
	{
		LogItem work = new LogItem("WORK", null, "WORK", "CONTAINER");
		File[] files = workFolder().listFiles();
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++)
		{
			FileInfo file = serverTemp(files[i]);
			LogItem item = new LogItem(file.getName(), file.getExtension(), "WORK." + file.getRootName(), "ITEM");
			item.file = file;
			work.add(item);
		}
		return work;
	}

	public LogItem copySASWorkFile(LogItem item, String newName)
	{
		throw later("copySASWorkFile");
	}

	public LogItem renameSASWorkFile(LogItem item, String newName)
	{
		throw later("renameSASWorkFile");
	}

	public boolean deleteSASWorkFile(LogItem item)
	{
		throw later("deleteSASWorkFile");
	}

	public void deleteAllSASWorkFiles()
	{
		File[] files = workFolder().listFiles();
		for (int i = 0; i < files.length; i++)
			delete(files[i]);
	}

	public FileInfo writeTextToPDF(String text, String title, String footer)
	{
		throw later("writeTextToPDF");
	}
}
