/*
 * Stand-in for the PaCMan server, created in this process by ApplicationFactory, one per
 * connectionID and shared by its controllers. Processes and jobs are kept in memory under
 * generated IDs. Files are read from this machine (FileInfo.getLocalFile) and written to a
 * temporary folder, handed back as SERVERTEMP items; its folder "work" is the WORK library of
 * the SAS session, which is registered with the SAS Manager stand-in. Parameter types and
 * predefined lists come from pacman.properties beside this class. The run-time fields and
 * values of a process and the runs of jobs (SAS itself) are SASRunner's.
 * A process file (the XML that saveProcess writes, kept as .prcxml or .sas) holds PaCManUtils
 * fields: source, description, cdvuse, parseroption, hideinvalidparms (Y/N), parameters (a list
 * of tables), logchecks (a list of tables: text, operator, casesensitive, msgtype, returncode)
 * and autocalls (a list of files); the process of a task log (see SASRunner) also its settings,
 * the values it ran with. Job log bundles (.jlgxml) are JobLogBundle's.
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.JCTextStyle;
import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.pacman.client.SASCodeParser;
import com.ralnoro.ibiomatics.pacman.sasmanager.server.ProcessItem;
import com.ralnoro.ibiomatics.pacman.sasmanager.server.SASManagerServer;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;
import com.ralnoro.ibiomatics.utils.SASutils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.FileAlreadyExistsException;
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

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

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

	static class Proc
	{
		String source = "";
		Hashtable[] parameters = new Hashtable[0];
		LogCheck[] logChecks = new LogCheck[0];
		Hashtable settings = new Hashtable();
		FileInfo[] autocalls;
		FileInfo file;
		/** For a task's "Code" file: the process file it was written from. */
		FileInfo processFile;
		String rootName;
		String description;
		String cdvUse;
		String parserOption;
		boolean hideInvalidParms;
	}

	static class Job
	{
		List tasks = new ArrayList();
		List status = new ArrayList(Arrays.asList(new Object[] {null}));
		Task initialTask;
		FileInfo file;
		FileInfo basePath;
		ClinicalDataView cdv;
		boolean cdvDirty;
		boolean running;
		boolean interrupted;
		List messages = new ArrayList();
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

	static FileInfo serverTemp(File file)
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

	/** Whether the SAS session (here: this machine's encoding) uses a double-byte character set. */
	public boolean isDBCS()
	{
		return Charset.defaultCharset().name().matches("(?i).*(JIS|31J|EUC|GB|BIG5|KSC|936|949|950).*");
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

	/** A SAS program (its text is the source) or a process file: a .prcxml, or a .sas that saveProcess wrote (XML). */
	public CodedMessageReturnValue startProcess(FileInfo file) throws Exception
	{
		return startProcess(file, false);
	}

	/**
	 * As startProcess(file); with parse, a SAS program's parameters are what its parse finds, laid
	 * over the TEXT defaults (the first type): for where no editor parses it (tasks, new jobs, input processes).
	 */
	private CodedMessageReturnValue startProcess(FileInfo file, boolean parse) throws Exception
	{
		String text = new String(Files.readAllBytes(file.getLocalFile(props).toPath()));
		boolean sas = "sas".equalsIgnoreCase(file.getExtension());
		Proc p = new Proc();
		if (sas && !text.trim().startsWith("<"))
		{
			p.source = text;
			if (parse)
			{
				SASCodeParser parser = getParser();
				p.parameters = parser.getParameters(parser.parseSource("STRING", p.source));
				for (int i = 0; i < p.parameters.length; i++)
				{
					Hashtable parm = new Hashtable(getParameterDefaults()[0]);
					parm.remove("class_client");
					parm.putAll(p.parameters[i]);
					p.parameters[i] = parm;
				}
			}
		}
		else if (sas || "prcxml".equalsIgnoreCase(file.getExtension()))
		{
			Hashtable f = PaCManUtils.getFieldsFromElement(new SAXBuilder().build(new StringReader(text)).getRootElement());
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
			p.settings = (Hashtable) f.getOrDefault("settings", p.settings);
			p.processFile = (FileInfo) f.get("processfile");
		}
		else
			throw new IllegalArgumentException("Not a SAS program or process file: " + file);
		return start(p, file);
	}

	/** A process of the job: a RELATIVE file is found under the job's base path, else under its file's folder. */
	public CodedMessageReturnValue startProcess(String jobID, FileInfo file) throws Exception
	{
		Job j = job(jobID);
		FileInfo folder = j.file == null || j.file.getParent() == null ? null : new FileInfo(j.file.getSource(), j.file.getSystem(), j.file.getParent(), "Container", null);
		return startProcess(file.resolveRelativePathToBase(j.basePath == null ? folder : j.basePath), true);
	}

	/** A process of the selected statements (source from startByte to endByte) with the parameters and values of the process. */
	public String startPartialProcess(String processID, int startByte, int endByte)
	{
		Proc p = proc(processID), part = new Proc();
		part.source = p.source.substring(Math.max(0, startByte), Math.min(endByte, p.source.length()));
		part.parameters = p.parameters;
		part.logChecks = p.logChecks;
		part.settings = (Hashtable) PaCManUtils.copy(p.settings);
		part.file = p.file;
		part.processFile = p.processFile;
		part.rootName = p.rootName;
		part.description = p.description;
		String partID = "P" + lastID.incrementAndGet();
		processes.put(partID, part);
		return partID;
	}

	/** A process of the file chosen for the input process parameter parmID of processID. */
	public String startInputProcess(String processID, String parmID, FileInfo file) throws Exception
	{
		proc(processID);
		return (String) ((Serializable[]) startProcess(file, true).getReturnValues())[0];
	}

	public void stopProcess(String processID)
	{
		processes.remove(processID);
	}

	/** Writes the process file (see the top) to a new SERVERTEMP file <root name>.prcxml. */
	public CodedMessageReturnValue saveProcess(String processID) throws Exception
	{
		Proc p = proc(processID);
		File file = new File(Files.createTempDirectory(temp.toPath(), "saved").toFile(), (p.rootName == null ? "process" : p.rootName) + ".prcxml");
		return new CodedMessageReturnValue((CodedMessage[]) null, serverTemp(write(processFields(p), file)));
	}

	/** The fields of the process file (see the top). */
	static Hashtable processFields(Proc p)
	{
		Hashtable f = new Hashtable();
		put(f, "source", p.source);
		put(f, "description", p.description);
		put(f, "cdvuse", p.cdvUse);
		put(f, "parseroption", p.parserOption);
		put(f, "hideinvalidparms", p.hideInvalidParms ? "Y" : "N");
		put(f, "parameters", new ArrayList(Arrays.asList(p.parameters)));
		List checks = new ArrayList();
		for (int i = 0; i < p.logChecks.length; i++)
		{
			LogCheck c = p.logChecks[i];
			Hashtable t = new Hashtable();
			put(t, "text", c.getText());
			put(t, "operator", c.getOperator());
			put(t, "casesensitive", c.isCaseSensitive() ? "Y" : "N");
			put(t, "msgtype", c.getMsgTypeText());
			put(t, "returncode", c.useAsReturnCode() ? "Y" : "N");
			checks.add(t);
		}
		put(f, "logchecks", checks);
		put(f, "autocalls", p.autocalls == null ? null : new ArrayList(Arrays.asList(p.autocalls)));
		return f;
	}

	/** Writes the fields to the file as a jdom document. */
	static File write(Hashtable fields, File file) throws Exception
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			new XMLOutputter(Format.getPrettyFormat().setTextMode(Format.TextMode.PRESERVE)).output(new Document(PaCManUtils.setFieldsToElement(fields)), out);
		}
		return file;
	}

	private static void put(Hashtable table, String key, Object value)
	{
		if (value != null)
			table.put(key, value);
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
				if (name.equals("filetypes") || name.equals("link"))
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

	// The run-time fields and values (SASRunner)

	public Hashtable[] getFields(String processID) throws Exception
	{
		return SASRunner.fields(proc(processID), this);
	}

	public Hashtable getField(String processID, String parmID) throws Exception
	{
		return SASRunner.field(SASRunner.parameter(proc(processID).parameters, parmID), proc(processID), this);
	}

	public Hashtable setField(String processID, String parmID, Hashtable field)
	{
		return SASRunner.setField(proc(processID), parmID, field, props);
	}

	public Hashtable setFields(String processID, Hashtable fields)
	{
		SASRunner.setFields(proc(processID), fields);
		return getSettings(processID);
	}

	public Hashtable setFields(String processID, Hashtable fields, boolean callGetField, boolean updateDefaults)
	{
		return setFields(processID, fields);
	}

	public Hashtable getSettings(String processID)
	{
		return (Hashtable) PaCManUtils.copy(proc(processID).settings);
	}

	public void clearSettings(String processID)
	{
		proc(processID).settings.clear();
	}

	/** Forgets the values given at earlier runs of the process, so that the next run starts from the defaults. */
	public void clearPartialSettings(String processID)
	{
		proc(processID).settings.clear();
	}

	public boolean canRun(String processID)
	{
		return getRunCheckErrors(processID) == null;
	}

	public String getRunCheckErrors(String processID)
	{
		return SASRunner.runCheckErrors(proc(processID), props);
	}

	public boolean canDisplay(String processID)
	{
		return SASRunner.displayErrors(proc(processID)).isEmpty();
	}

	public boolean displayUI(String processID) throws Exception
	{
		return getFields(processID) != null;
	}

	/** Null when the process can be displayed. */
	public CodedMessageReturnValue getDisplayErrors(String processID)
	{
		List errors = SASRunner.displayErrors(proc(processID));
		return errors.isEmpty() ? null : new CodedMessageReturnValue((CodedMessage[]) errors.toArray(new CodedMessage[errors.size()]), null);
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

	/** A new job: empty, or read from the job file (JobFile), which is kept at jobFileLocation (by default where it is). */
	public String startJob(FileInfo serverTempFile, FileInfo jobFileLocation)
	{
		String jobID = "J" + lastID.incrementAndGet();
		Job j = new Job();
		j.file = jobFileLocation == null ? serverTempFile : jobFileLocation;
		jobs.put(jobID, j);
		running(j.file, true);
		if (serverTempFile != null)
			new JobFile(this, processes, props).read(jobID, j, serverTempFile);
		return jobID;
	}

	public void stopJob(String jobID)
	{
		jobs.remove(jobID);
	}

	/** Resets the job's run status (initializing) and interrupt flag; the messages are those of reading its file. */
	public CodedMessageReturnValue initializeJob(String jobID)
	{
		setUpStatusMessages(jobID);
		List messages = job(jobID).messages;
		job(jobID).interrupted = false;
		return new CodedMessageReturnValue(messages.isEmpty() ? null : (CodedMessage[]) messages.toArray(new CodedMessage[messages.size()]), jobID);
	}

	/** Writes the job file (JobFile) to a new SERVERTEMP file <root name>.jobxml; the CDV is no longer changed since. */
	public CodedMessageReturnValue saveJob(String jobID) throws Exception
	{
		Job j = job(jobID);
		File file = new File(Files.createTempDirectory(temp.toPath(), "saved").toFile(), (j.file == null ? "job" : j.file.getRootName()) + ".jobxml");
		write(new JobFile(this, processes, props).fields(j), file);
		j.cdvDirty = false;
		return new CodedMessageReturnValue((CodedMessage[]) null, serverTemp(file));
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

	/** Sets the initial task (null clears it) and the tasks, which are returned synced to it. */
	public Task[] setInitialJobTask(String jobID, Task initialTask, Task[] tasks)
	{
		Job j = job(jobID);
		j.initialTask = (Task) PaCManUtils.copy(initialTask);
		setJobTasks(jobID, tasks);
		for (int i = 0; i < j.tasks.size(); i++)
			j.tasks.set(i, syncJobTaskToInitial(jobID, (Task) j.tasks.get(i)));
		return getJobTasks(jobID);
	}

	/** The task synced to the job's initial task (see JobFile). */
	public Task syncJobTaskToInitial(String jobID, Task task)
	{
		return new JobFile(this, processes, props).sync(job(jobID), task);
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

	/** The job's CDV is dirty (changed since the job started or was saved) from here on. */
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

	/** A clinical data view of the view file (may be null) over the data files (see JobFile); messages and no view when they are not tables alike. */
	public CodedMessageReturnValue startCDV(String jobID, FileInfo cdvFile, FileInfo[] sdfFiles)
	{
		return JobFile.cdv(cdvFile, sdfFiles, props);
	}

	/** As startCDV, for the job, which takes it by setJobCDV. */
	public CodedMessageReturnValue startJobCDV(String jobID, FileInfo cdvFile, FileInfo[] sdfFiles)
	{
		job(jobID);
		return startCDV(jobID, cdvFile, sdfFiles);
	}

	/** The systems of the files the job refers to: its file, base path, tasks, values and CDV. */
	public Set getJobFileDomains(String jobID)
	{
		Job j = job(jobID);
		return JobFile.domains(Arrays.asList(new Object[] {j.file, new JobFile(this, processes, props).fields(j)}), new java.util.TreeSet());
	}

	public Set getJobFileDomains(FileInfo jobFile) throws Exception
	{
		return JobFile.domains(Arrays.asList(new Object[] {jobFile, PaCManUtils.getFieldsFromElement(new SAXBuilder().build(jobFile.getLocalFile(props)).getRootElement())}), new java.util.TreeSet());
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
		List status = job(jobID).status;
		synchronized (status)
		{
			status.clear();
			status.add(null);
		}
	}

	/** Entries {task index (-1 = initial task), CodedMessage}, newest last; null = initializing, {null, null} = finished (also for a job no longer there). */
	public List getJobRunStatus(String jobID)
	{
		if (!jobs.containsKey(jobID))
			return new ArrayList(Arrays.asList(new Object[] {new Serializable[2]}));
		List status = job(jobID).status;
		synchronized (status)
		{
			return (List) PaCManUtils.copy(new ArrayList(status));
		}
	}

	/** Runs the job on the SAS stand-in (SASRunner); saveResults saves the outputs. */
	public JobLog runJob(String jobID, boolean saveResults, boolean getWorkContents) throws Exception
	{
		Job j = job(jobID);
		j.running = true;
		try
		{
			return SASRunner.runJob(j, processes, props, temp, workFolder(), saveResults);
		}
		finally
		{
			j.running = false;
		}
	}

	/** Runs the task alone, without saving its outputs; null when it could not run. */
	public TaskLog runTask(Task task) throws Exception
	{
		Job j = new Job();
		j.tasks.add(task);
		JobLog jobLog = SASRunner.runJob(j, processes, props, temp, workFolder(), false);
		return jobLog.getChildCount() == 0 ? null : (TaskLog) jobLog.getChildAt(0);
	}

	/** A new job whose initial task runs the current version of the item's process with the item's task's values, checks and label. */
	public CodedMessageReturnValue createJobForProcess(ClinicalDataView cdv, AppItem item, String label) throws Exception
	{
		Task old = item.getTask();
		FileInfo file = item.getFile() == null ? old.getFile() : item.getFile();
		String processID = (String) ((Serializable[]) startProcess(file, true).getReturnValues())[0];
		proc(processID).settings = old.getSettings() == null ? new Hashtable() : (Hashtable) PaCManUtils.copy(old.getSettings());
		String jobID = (String) createJobForProcess(null, null, processID, label == null ? old.getLabel() : label, false).getReturnValues();
		job(jobID).initialTask.setLogChecks(old.getLogChecks());
		job(jobID).initialTask.setStopJob(old.stopJob());
		job(jobID).cdv = cdv;
		return new CodedMessageReturnValue((CodedMessage[]) null, jobID);
	}

	/** A new job whose initial task runs the process file. */
	public CodedMessageReturnValue createJobForProcess(ClinicalDataView cdv, FileInfo processFile, FileInfo basePath, Object options, String label) throws Exception
	{
		String processID = (String) ((Serializable[]) startProcess(processFile.resolveRelativePathToBase(basePath), true).getReturnValues())[0];
		CodedMessageReturnValue jobID = createJobForProcess(null, null, processID, label, false);
		job((String) jobID.getReturnValues()).cdv = cdv;
		return jobID;
	}

	/** A new job whose initial task runs the open process, with the process's log checks. */
	public CodedMessageReturnValue createJobForProcess(FileInfo viewFile, FileInfo[] fileReferences, String processID, String processName, boolean dirty)
	{
		Proc p = proc(processID);
		String jobID = startJob(null, null);
		ProcessTask t = new ProcessTask(p.file, processID, p.logChecks);
		t.setIsInitial(true);
		t.setLabel(processName);
		t.setCanRun(canRun(processID));
		job(jobID).initialTask = t;
		return new CodedMessageReturnValue((CodedMessage[]) null, jobID);
	}

	// Job logs

	public CodedMessageReturnValue startJobLog(FileInfo file) throws Exception
	{
		return new CodedMessageReturnValue((CodedMessage[]) null, JobLogBundle.read(file.getLocalFile(props), temp));
	}

	/** Writes the bundle to a new SERVERTEMP file joblog.jlgxml. */
	public CodedMessageReturnValue saveJobLog(JobLog jobLog) throws Exception
	{
		File file = new File(Files.createTempDirectory(temp.toPath(), "saved").toFile(), "joblog.jlgxml");
		return new CodedMessageReturnValue((CodedMessage[]) null, serverTemp(write(JobLogBundle.fields(jobLog, null), file)));
	}

	/** Copies the outputs to their destinations. */
	public TaskLog saveTaskLogFiles(TaskLog taskLog) throws Exception
	{
		return saveTaskLogFiles(taskLog, null);
	}

	/** Copies the outputs to their destinations; those that have none go into the folder. */
	public TaskLog saveTaskLogFiles(TaskLog taskLog, FileInfo folder) throws Exception
	{
		return JobLogBundle.saveOutputs(taskLog, folder, props);
	}

	// The WORK library

	/** A container WORK holding an item "WORK.<name>" for each file of the library. */
	public LogItem getSASWorkLogItem()
	{
		LogItem work = new LogItem("WORK", null, "WORK", "CONTAINER");
		File[] files = workFolder().listFiles();
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++)
			work.add(workItem(files[i]));
		return work;
	}

	private static LogItem workItem(File f)
	{
		FileInfo file = serverTemp(f);
		LogItem item = new LogItem(file.getName(), file.getExtension(), "WORK." + file.getRootName(), "ITEM");
		item.file = file;
		return item;
	}

	/** The item's file, which must be a file of the WORK library. */
	private File workFile(LogItem item)
	{
		File f = item.getFile() == null ? null : item.getFile().getLocalFile(props).getAbsoluteFile();
		if (f == null || !f.isFile() || !workFolder().getAbsoluteFile().equals(f.getParentFile()))
			throw new IllegalArgumentException("Not a file of the WORK library: " + item.getFile());
		return f;
	}

	/** The file of the item's type named newName (a SAS name, in lower case as SAS keeps it) in the WORK library. */
	private File workFile(LogItem item, String newName) throws IOException
	{
		if (!SASutils.isValidSASName(newName))
			throw new IllegalArgumentException("Not a SAS name: " + newName);
		File to = new File(workFile(item).getParentFile(), newName.toLowerCase() + "." + item.getFile().getExtension());
		if (to.exists())
			throw new FileAlreadyExistsException("WORK." + newName);
		return to;
	}

	public LogItem copySASWorkFile(LogItem item, String newName) throws IOException
	{
		File to = workFile(item, newName);
		Files.copy(workFile(item).toPath(), to.toPath());
		return workItem(to);
	}

	public LogItem renameSASWorkFile(LogItem item, String newName) throws IOException
	{
		File to = workFile(item, newName);
		Files.move(workFile(item).toPath(), to.toPath());
		return workItem(to);
	}

	public boolean deleteSASWorkFile(LogItem item)
	{
		return workFile(item).delete();
	}

	public void deleteAllSASWorkFiles()
	{
		File[] files = workFolder().listFiles();
		for (int i = 0; i < files.length; i++)
			delete(files[i]);
	}

	/** The text in a PDF file of the server (through the page-layout stand-in), title and footer on every page. */
	public FileInfo writeTextToPDF(String text, String title, String footer) throws Exception
	{
		JCDocument document = new JCDocument();
		JCPage page = document.stringToTemplate("8p5x11");
		try
		{
			if (title != null)
				page.stringToFrame("header").print(JCTextStyle.stringToStyle("default text"), title);
			if (footer != null)
				page.stringToFrame("footer").print(JCTextStyle.stringToStyle("default text"), footer);
		}
		catch (EndOfFrameException ex)
		{
			// like the client's printing: a header or footer too long for its line is left out
		}
		new JCFlow(document).print(text);
		File pdf = File.createTempFile("text", ".pdf", temp);
		new JCPrinter(2, pdf.getPath()).print(document);
		return serverTemp(pdf);
	}
}
