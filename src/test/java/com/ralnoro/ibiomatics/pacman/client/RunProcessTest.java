/*
 * Runs processes through PaCManController end to end and checks what each run produces. start
 * builds a controller over a temporary repository and queues the result of each afterRun event.
 * open writes a process file as XML from a Hashtable of fields and starts it in the controller.
 * runProcess then shows a Parameters dialog, which the tests fill and confirm on the event thread.
 * taskLog waits on the queue for the finished run and returns its single TaskLog; the assertions
 * read that log's file, messages, label and outputs. Some tests call the controller's checking and
 * job methods directly, and the static helpers poll for visible windows and answer modal option
 * panes.
 */
package com.ralnoro.ibiomatics.pacman.client;

import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.button;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.*;
import static org.junit.Assert.*;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.ProcessTimeTracker;
import com.ralnoro.ibiomatics.pacman.server.JobLog;
import com.ralnoro.ibiomatics.pacman.server.LogCheck;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.pacman.server.PaCManUtils;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Running a process: its run-time parameter panels, the run on the SAS stand-in, its status, log and results. */
public class RunProcessTest
{
	/**
	 * repo is a fresh temporary folder for each test and serves as the controller's repository.
	 */
	private File repo;
	private PaCManController pc;
	private final javax.swing.JPanel parent = new javax.swing.JPanel();
	/**
	 * Each finished run adds one result here, and taskLog takes them in order.
	 * ArrayBlockingQueue.add throws IllegalStateException once five results are waiting unread.
	 */
	private final BlockingQueue<CodedMessageReturnValue> runs = new ArrayBlockingQueue<CodedMessageReturnValue>(5);

	@Before
	public void start() throws Exception
	{
		repo = Files.createTempDirectory("run-repo").toFile();
		Hashtable props = new Hashtable();
		// nanoTime makes the connection ID differ from one test to the next.
		props.put("connectionID", "run-" + System.nanoTime());
		props.put("repository", repo.getPath());
		pc = new PaCManController(props, null);
		pc.addProcessRunEventListener(new ProcessRunEventAdapter()
		{
			public void afterRun(ProcessRunEvent e)
			{
				// This runs on the run's own thread, so the queue is what hands the result over to
				// the test thread waiting in taskLog.
				runs.add((CodedMessageReturnValue) e.getData());
			}
		});
	}

	@After
	public void stop() throws Exception
	{
		Thread.sleep(300); // the run's thread restores the cursors after its afterRun event
		// Every window is disposed, and disposed windows are no longer showing, so window() in the
		// next test cannot return a dialog left over from this one.
		pc.close();
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/**
	 * Builds a parameter from alternating keys and values after id, type and resolution INPUT. For
	 * example, parm("N", "NUMERIC", "default", "2") gives {id=N, type=NUMERIC, resolution=INPUT,
	 * default=2}. An odd number of extra strings throws ArrayIndexOutOfBoundsException on the last
	 * key.
	 */
	static Hashtable parm(String id, String type, String... keysAndValues)
	{
		Hashtable p = new Hashtable();
		p.put("id", id);
		p.put("type", type);
		p.put("resolution", "INPUT");
		for (int i = 0; i < keysAndValues.length; i += 2)
			p.put(keysAndValues[i], keysAndValues[i + 1]);
		return p;
	}

	/** Writes the process file and opens it in the controller. */
	private void open(String name, String source, LogCheck[] checks, Hashtable... parms) throws Exception
	{
		// The process file holds "source", a "parameters" list and a "logchecks" list. Each check
		// becomes a Hashtable whose flags are written as "Y" or "N". A null checks array gives an
		// empty list.
		Hashtable f = new Hashtable();
		f.put("source", source);
		// List.of is immutable; the copy gives the file a mutable list.
		List p = new ArrayList(List.of(parms));
		f.put("parameters", p);
		List c = new ArrayList();
		for (int i = 0; checks != null && i < checks.length; i++)
		{
			Hashtable t = new Hashtable();
			t.put("text", checks[i].getText());
			t.put("operator", checks[i].getOperator());
			t.put("casesensitive", checks[i].isCaseSensitive() ? "Y" : "N");
			t.put("msgtype", checks[i].getMsgTypeText());
			t.put("returncode", checks[i].useAsReturnCode() ? "Y" : "N");
			c.add(t);
		}
		f.put("logchecks", c);
		try (FileWriter w = new FileWriter(new File(repo, name)))
		{
			// setFieldsToElement turns the field Hashtable into an XML element, which is written
			// at the repository root under the given name. That is the path "/" + name that
			// startProcess opens.
			new XMLOutputter().output(PaCManUtils.setFieldsToElement(f), w);
		}
		pc.startProcess(new FileInfo("/" + name, "Item"));
	}

	static <T extends Window> T window(Class<T> type, String title) throws Exception
	{
		// Polls every 50 ms up to 200 times, about 10 seconds, for a showing window of that type.
		// A null title matches any title. With a non-null title the window is cast to Dialog, so
		// the type must be a Dialog.
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(((java.awt.Dialog) w).getTitle())))
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + title);
	}

	static void onEdt(Runnable r) throws Exception
	{
		// invokeAndWait blocks until r has run on the event thread; Swing throws an Error if this
		// is itself called on the event thread.
		SwingUtilities.invokeAndWait(r);
	}

	/** The parameter dialog of the run, with its panels built. */
	private JDialog parameters() throws Exception
	{
		JDialog d = window(JDialog.class, "Parameters");
		// An empty task run and waited for lets every event queued before it finish first, so the
		// panels the dialog builds are present when it is returned.
		onEdt(() -> {});
		return d;
	}

	private <T> T panel(JDialog d, Class<T> type, int n)
	{
		// Picks the n-th component of that type, in the order all returns them from the content
		// pane.
		return all(d.getContentPane(), type).get(n);
	}

	private static String text(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()));
	}

	private TaskLog taskLog() throws Exception
	{
		// Waits up to 30 seconds for the next finished run. Each run is expected to have exactly
		// one task under its job log.
		CodedMessageReturnValue cmrv = runs.poll(30, TimeUnit.SECONDS);
		assertNotNull("no run ended", cmrv);
		JobLog jobLog = (JobLog) cmrv.getReturnValues();
		assertEquals(1, jobLog.getChildCount());
		return (TaskLog) jobLog.getChildAt(0);
	}


	/** Answers the modal dialog of that title: types the text (if any), clicks the button; returns the dialog's message. */
	static String answer(String title, String typed, String button) throws Exception
	{
		// Typing and clicking happen in one event-thread call. The message is read from the pane
		// after the click, and the dialog is expected to be closed by then.
		JDialog d = window(JDialog.class, title);
		JOptionPane pane = first(d.getContentPane(), JOptionPane.class);
		onEdt(() -> {
			if (typed != null)
				first(d.getContentPane(), javax.swing.JTextField.class).setText(typed);
			button(d, button).doClick();
		});
		return String.valueOf(pane.getMessage());
	}

	/** Runs the process with the given values typed into its text fields, in order. */
	private TaskLog run(String title, boolean save, int start, int end, String... typed) throws Exception
	{
		// The values go into the first typed.length text components in the order panel finds them,
		// so the parameter order in the file decides which value each field gets.
		pc.runProcess(parent, save, title, start, end);
		JDialog d = parameters();
		onEdt(() -> {
			for (int i = 0; i < typed.length; i++)
				panel(d, JTextComponent.class, i).setText(typed[i]);
			button(d, "OK").doClick();
		});
		return taskLog();
	}

	private static List<Integer> types(LogItem item)
	{
		List<Integer> t = new ArrayList<Integer>();
		// Collects the numeric type of each message, in order, so a test can compare the whole
		// sequence.
		for (com.ralnoro.ibiomatics.common.CodedMessage m : item.getMessages(false))
			t.add(m.getMessageType());
		return t;
	}

	private static String messages(LogItem item)
	{
		StringBuffer b = new StringBuffer();
		for (com.ralnoro.ibiomatics.common.CodedMessage m : item.getMessages(false))
			b.append(com.ralnoro.ibiomatics.framework.client.CodedMessageHelper.getMessage(m)).append('\n');
		return b.toString();
	}

	/**
	 * The shape setFields and setField take for each parameter: its ID and the value under RESULT.
	 */
	private static Hashtable result(String id, Object value)
	{
		Hashtable r = new Hashtable();
		r.put("ID", id);
		r.put("RESULT", value);
		return r;
	}

	private String log(TaskLog t) throws Exception
	{
		// The run's log file is turned into a local file through the controller's connection
		// properties before it is read.
		return text(t.getLog().getFile().getLocalFile(pc.getConnectionProps()));
	}

	@Test(timeout = 60000)
	public void testNoSaveAsksForTextNumberAndBooleanThenLogsTheCodeWithTheValues() throws Exception
	{
		// The first text panel's button opens a HelpDialog titled "*Who" that shows the
		// description. Checking the Boolean box gives LOUD=YES, and N keeps its default of 2. The
		// call sleep keeps the run going for a few seconds, while the loop below samples the
		// status window's labels until that window closes.
		open("greet.prcxml", "%put Hello &WHO, &N times;\ndata _null_;\n  call sleep(3, 1);\nrun;\n", null,
				parm("WHO", "TEXT", "label", "Who", "required", "Y", "description", "Whom to greet"), parm("N", "NUMERIC", "default", "2", "numtype", "INTEGER"),
				parm("LOUD", "BOOLEAN", "true", "YES", "false", "NO"));
		pc.runProcess(parent, false, "greet", -1, -1);
		JDialog d = parameters();
		onEdt(() -> first(panel(d, TextStringPanel.class, 0), javax.swing.JButton.class).doClick());
		assertTrue(all(window(HelpDialog.class, "*Who").getContentPane(), JTextComponent.class).get(0).getText().contains("Whom to greet"));
		onEdt(() -> {
			panel(d, JTextComponent.class, 0).setText("World");
			all(d.getContentPane(), javax.swing.JCheckBox.class).get(0).setSelected(true);
			button(d, "OK").doClick();
		});
		ProcessTimeTracker status = window(ProcessTimeTracker.class, "Run Status");
		List<String> seen = new ArrayList<String>();
		while (status.isShowing())
		{
			for (JLabel l : all(status.getContentPane(), JLabel.class))
				if (!seen.contains(l.getText()))
					seen.add(l.getText());
			Thread.sleep(100);
		}
		TaskLog t = taskLog();
		String log = log(t);
		assertTrue(log, log.contains("%let WHO=World;"));
		assertTrue(log, log.contains("%let N=2;"));
		assertTrue(log, log.contains("%let LOUD=YES;"));
		assertTrue(log, log.contains("%put Hello &WHO, &N times;"));
		assertTrue(log, log.contains("\nHello World, 2 times\n"));
		assertTrue(seen.toString(), seen.contains("Running the statement ending in line 6"));
		assertFalse(t.areOutputsSaved());
	}

	@Test(timeout = 60000)
	public void theValuesGivenForTheHeaderParametersReachTheProcessBody() throws Exception
	{
		// The %let lines before the "* PROCESSBODY;" marker give defaults. The values typed for
		// WHO and REPS must replace them, so the body prints Zelda and 7, not Nobody and 2.
		open("header.prcxml", "%let who = Nobody;\n%let reps = 2;\n* PROCESSBODY;\n%put RUNCHK who=&who reps=&reps;\n", null, parm("WHO", "TEXT"), parm("REPS", "TEXT"));
		String log = log(run("header", false, -1, -1, "Zelda", "7"));
		assertTrue(log, log.contains("\nRUNCHK who=Zelda reps=7\n"));
	}

	@Test(timeout = 60000)
	public void anEmptyRequiredFieldOrANonNumberIsRefusedWithThePanelsMessage() throws Exception
	{
		// Three refused tries: an empty required WHO, the non-number "ten", and 11 above the
		// maximum of 10. OK is queued with invokeLater because it raises a modal warning that
		// answer must close from this thread. After each try the dialog must still be showing and
		// no run may have been queued. 10 is then accepted, since the maximum itself is allowed.
		open("check.prcxml", "%put &WHO &N;", null, parm("WHO", "TEXT", "required", "Y"), parm("N", "NUMERIC", "minimum", "1", "maximum", "10"));
		pc.runProcess(parent, false, "check", -1, -1);
		JDialog d = parameters();
		String[][] tries = {{"", "5"}, {"me", "ten"}, {"me", "11"}};
		for (String[] values : tries)
		{
			onEdt(() -> {
				panel(d, JTextComponent.class, 0).setText(values[0]);
				panel(d, JTextComponent.class, 1).setText(values[1]);
			});
			SwingUtilities.invokeLater(() -> button(d, "OK").doClick());
			assertEquals("One or more parameters failed validation.", answer("Input Validation Warning", null, "OK"));
			assertTrue(d.isShowing());
		}
		assertTrue(runs.isEmpty());
		onEdt(() -> {
			panel(d, JTextComponent.class, 1).setText("10");
			button(d, "OK").doClick();
		});
		assertTrue(log(taskLog()).contains("%let N=10;"));
	}

	@Test(timeout = 60000)
	public void anOutputFileWithoutFileTypesValidatesAndKeepsItsInitialExtension() throws Exception
	{
		// A process with no parameters is opened just to give the controller something loaded. The
		// panel is then built directly from upper-case keys with a required INITIAL destination.
		// The one-element array carries the result out of the lambda.
		open("out.prcxml", "", null);
		Hashtable a = new Hashtable(java.util.Map.of("ID", "OUT", "TYPE", "OUTFILE", "LABEL", "Out", "REQUIRED", Boolean.TRUE,
				"INITIAL", new com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo(new FileInfo("/", "Container"), "report", "LST")));
		Hashtable[] results = new Hashtable[1];
		onEdt(() -> {
			OutFilePanel p = new OutFilePanel(a, pc);
			assertTrue(p.isValidated());
			results[0] = p.getResults();
		});
		com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo d = (com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo) results[0].get("RESULT");
		assertEquals(List.of("report", "LST"), List.of(d.getDestinationRootName(), d.getDestinationExtension()));
	}

	@Test(timeout = 60000)
	public void theServerChecksRequiredValuesBoundsDependenciesAndReferences() throws Exception
	{
		// The error shown changes as values are set. First the missing WHO is reported by its
		// label. N=11 is out of bounds. With N=10 and WHO=admin, PW is enabled through its
		// dependency and, being required, is reported missing. setField returns the parameter's
		// values, including MACROVALUE, and a null value clears WHO again. The second file has
		// reference problems that give two display errors.
		open("rules.prcxml", "%put &WHO;", null, parm("WHO", "TEXT", "required", "Y", "label", "Who"), parm("N", "NUMERIC", "minimum", "1", "maximum", "10"),
				parm("PW", "TEXT", "required", "Y", "dependsid", "WHO", "dependsexpression", "admin", "dependsaction", "ENABLE"));
		assertEquals("The required parameter Who has no value.", pc.getRunCheckErrors());
		Hashtable values = new Hashtable();
		values.put("WHO", result("WHO", "me"));
		values.put("N", result("N", Double.valueOf(11)));
		pc.setFields(values);
		assertEquals("The value of N is out of its bounds.", pc.getRunCheckErrors());
		values.put("N", result("N", Double.valueOf(10)));
		values.put("WHO", result("WHO", "admin"));
		pc.setFields(values);
		assertEquals("The required parameter PW has no value.", pc.getRunCheckErrors());
		assertFalse(pc.canRun());
		assertEquals("admin", pc.setField("WHO", result("WHO", "admin")).get("MACROVALUE"));
		pc.setField("WHO", null);
		assertEquals("The required parameter Who has no value.", pc.getRunCheckErrors());
		assertTrue(pc.canDisplay());
		open("refs.prcxml", "", null, parm("VARS", "VARLIST", "link", "T"), parm("T", "INTABLE"), parm("P", "INPROCESS"));
		assertFalse(pc.canDisplay());
		assertEquals(2, pc.getDisplayErrors().getCodedMessages().length);
	}

	@Test(timeout = 60000)
	public void aVariableListWithoutALinkStopsTheRunWithTheProcessNotProperlyDefinedMessage() throws Exception
	{
		// An empty link on a VARLIST is caught before any parameter dialog, and the check that
		// follows shows no run starts within a second.
		open("unlinked.prcxml", "%put &VARS;", null, parm("VARS", "VARLIST", "link", ""));
		pc.runProcess(parent, false, "unlinked", -1, -1);
		assertEquals("The parameter VARS (VARLIST) has a type that needs a link to another parameter, and it has none.", answer("Process Not Properly Defined", null, "OK"));
		assertNull(runs.poll(1, TimeUnit.SECONDS));
	}

	@Test(timeout = 60000)
	public void testSaveKeepsTheLogAndListingAtTheirDestinationsWhereNoSaveDoesNot() throws Exception
	{
		// The data file is comma text and is listed by the run. The LSTFILE parameter gets the
		// target /lists/report.lst. The unsaved run must leave neither report.log nor a lists
		// folder in the repository. The saved run copies its log to report.log and its listing to
		// lists/report.lst, which is output child 1.
		Files.write(new File(repo, "class.sas7bdat").toPath(), List.of("NAME,AGE", "C,N", "Al,12", "Bo,14"));
		Hashtable listing = parm("LSTFILE", "LSTFILE", "filetype", "LST");
		listing.put("target", new com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo(new FileInfo("/lists", "Container"), "report", "LST"));
		open("report.prcxml", "proc print data=\"&IN\"; run;", null, parm("IN", "TEXT"), listing);
		String in = new File(repo, "class.sas7bdat").getPath();
		TaskLog unsaved = run("report", false, -1, -1, in);
		assertFalse(unsaved.areOutputsSaved());
		assertFalse(new File(repo, "report.log").exists() || new File(repo, "lists").exists());
		TaskLog saved = run("report", true, -1, -1, in);
		assertTrue(saved.areOutputsSaved());
		assertEquals(log(saved), text(new File(repo, "report.log")));
		File lst = new File(repo, "lists/report.lst");
		assertEquals(lst.getPath(), ((LogItem) saved.getOutputFiles().getChildAt(1)).getFile().getPath());
		assertTrue(text(lst), text(lst).contains("Obs  NAME  AGE\n  1    Al   12\n  2    Bo   14"));
	}

	@Test(timeout = 60000)
	public void aSelectionRunsOnlyTheWholeStatementsItCovers() throws Exception
	{
		String source = "%put one;\n%put two; %put three;\n%put four;\n";
		open("parts.prcxml", source, null);
		// The selection runs from inside "two" to inside "three". The indices returned cover
		// exactly those whole statements, so the log must show two and three and neither one nor
		// four. A later run with -1, -1 runs the whole source again.
		int[] whole = new com.ralnoro.ibiomatics.pacman.server.SourceInfo(source, null, new String[0][], java.util.Set.of()).getWholeStatementIndices(source.indexOf("wo"), source.indexOf("thr"));
		pc.runProcess(parent, false, "parts", whole[0], whole[1]);
		String log = log(taskLog());
		assertTrue(log, log.contains("\ntwo\n") && log.contains("\nthree\n"));
		assertFalse(log, log.contains("\none\n") || log.contains("\nfour\n"));
		pc.runProcess(parent, false, "parts", -1, -1);
		assertTrue(log(taskLog()).contains("\nfour\n"));
	}

	@Test(timeout = 60000)
	public void logChecksThatMatchMarkTheTaskAndSetItsReturnCode() throws Exception
	{
		// The return-code check matches "Total: 3" although its text is "total:", since its case
		// flag is "N". The message list must then end with the return-code line. Type lists are
		// compared as whole lists, so both the count and the order of messages count. The second
		// process has an ERROR line and an unresolved &MISSING, which marks the task label
		// "(failed)".
		LogCheck rc = new LogCheck("total:", "STARTSWITH", "N", "WARNING");
		rc.setAsReturnCode(true);
		LogCheck[] checks = {new LogCheck("BAD", "CONTAINS", "Y", "ERROR"), new LogCheck("A Bad Thing", "EQUALS", "N", "NOTE"), rc};
		open("checks.prcxml", "%put a bad thing;\n%put Total: &N;\n", checks, parm("N", "TEXT"));
		TaskLog t = run("checks", false, -1, -1, "3");
		assertEquals(List.of(1, 3, 3), types(t));
		assertTrue(messages(t), messages(t).contains("Log check total: (line 6): Total: 3") && messages(t).endsWith("Return code 3\n"));
		assertFalse(t.getLabel().endsWith("(failed)"));
		open("errors.prcxml", "%put ERROR: no &MISSING here;\n", checks);
		pc.runProcess(parent, false, "errors", -1, -1);
		TaskLog failed = taskLog();
		assertEquals(List.of(4, 3, 0), types(failed));
		assertTrue(messages(failed), messages(failed).contains("Apparent symbolic reference MISSING not resolved"));
		assertTrue(failed.getLabel().endsWith("(failed)"));
	}

	@Test(timeout = 60000)
	public void abortInTheStatusDialogStopsTheRun() throws Exception
	{
		// The 60-second sleep keeps the run busy while Abort is clicked and the confirmation is
		// answered Yes. The run must end well under 20 seconds with the cancel message, never
		// reach the "after" line, and be labelled failed.
		open("long.prcxml", "data _null_;\n  call sleep(60);\nrun;\n%put after;\n", null);
		long start = System.currentTimeMillis();
		pc.runProcess(parent, false, "long", -1, -1);
		ProcessTimeTracker status = window(ProcessTimeTracker.class, "Run Status");
		SwingUtilities.invokeLater(() -> button(status, "Abort").doClick());
		assertTrue(answer("Warning", null, "Yes").startsWith("Do you want to stop the run?"));
		TaskLog t = taskLog();
		assertTrue(System.currentTimeMillis() - start < 20000);
		assertTrue(log(t).contains("ERROR: The run was cancelled at the user's request."));
		assertFalse(log(t).contains("\nafter\n"));
		assertTrue(t.getLabel().endsWith("(failed)"));
	}

	@Test(timeout = 60000)
	public void aSavedParameterSettingComesBackInALaterRun() throws Exception
	{
		open("setting.prcxml", "%put &WHO;", null, parm("WHO", "TEXT"), parm("N", "NUMERIC"));
		// nanoTime gives the saved setting a name that no earlier setting shares.
		String name = "setting " + System.nanoTime();
		pc.runProcess(parent, false, "setting", -1, -1);
		JDialog d = parameters();
		onEdt(() -> {
			panel(d, JTextComponent.class, 0).setText("saved one");
			panel(d, JTextComponent.class, 1).setText("7");
		});
		// Save... asks for a name in a modal Input dialog, so the click is queued and answer fills
		// the name in. Cancel then closes the parameter dialog without starting a run.
		SwingUtilities.invokeLater(() -> button(d, "Save...").doClick());
		answer("Input", name, "OK");
		onEdt(() -> button(d, "Cancel").doClick());
		pc.runProcess(parent, false, "setting", -1, -1);
		JDialog again = parameters();
		onEdt(() -> {
			panel(again, JTextComponent.class, 0).setText("typed later");
			javax.swing.JComboBox saved = first(again.getContentPane(), javax.swing.JComboBox.class);
			for (int i = 0; i < saved.getItemCount(); i++)
				if (name.equals(String.valueOf(saved.getItemAt(i))))
					saved.setSelectedIndex(i);
			// The text typed before Load must be overwritten by the saved values. N comes back as
			// "7.0", the way its saved number is shown, not as the "7" typed.
			button(again, "Load").doClick();
		});
		onEdt(() -> {
			assertEquals("saved one", panel(again, JTextComponent.class, 0).getText());
			assertEquals("7.0", panel(again, JTextComponent.class, 1).getText());
			button(again, "OK").doClick();
		});
		assertTrue(log(taskLog()).contains("%let WHO=saved one;"));
	}

	@Test(timeout = 60000)
	public void theJobStatusGoesFromInitializingThroughTheRunningTaskToFinished() throws Exception
	{
		// createJobForProcess returns the job's ID as its return value. Right after initializeJob
		// the status list holds a single null. After the run it holds three entries: the initial
		// null, a running entry of -1 with the statement message, and a finished entry of two
		// nulls.
		Files.write(new File(repo, "wait.sas").toPath(), List.of("%put start;", "data _null_; call sleep(1); run;"));
		String job = (String) pc.createJobForProcess(null, new FileInfo("/wait.sas", "Item"), null, "wait").getReturnValues();
		pc.initializeJob(job);
		assertEquals(java.util.Arrays.asList(new Object[] {null}), pc.getJobRunStatus(job));
		pc.runJob(parent, job, false);
		assertNotNull(taskLog());
		List status = pc.getJobRunStatus(job);
		assertEquals(3, status.size());
		assertNull(status.get(0));
		Object[] running = (Object[]) status.get(1), finished = (Object[]) status.get(2);
		assertEquals(-1, running[0]);
		assertEquals("Running the statement ending in line 2", com.ralnoro.ibiomatics.framework.client.CodedMessageHelper.getMessage((com.ralnoro.ibiomatics.common.CodedMessage) running[1]));
		assertArrayEquals(new Object[2], finished);
	}

	@Test(timeout = 60000)
	public void everyRunTimePanelTypeTakesAValueThatReachesTheLog() throws Exception
	{
		// Covers every run-time panel type in one process. IN is relative to base BASE_1 at the
		// root, and SEL defaults to B out of its two-item list. VARS defaults to AGE, VALS lists
		// values of VARS, and GRP groups IN by SEX. OUT targets /out/copy.sas7bdat, and saving is
		// on so the copy is written.
		new File(repo, "data").mkdirs();
		Files.write(new File(repo, "data/class.sas7bdat").toPath(), List.of("NAME,SEX,AGE", "C,C,N", "Al,M,14", "Bo,M,12", "Cy,F,13"));
		Hashtable base = parm("BASE_1", "BASEPATH"), in = parm("IN", "INTABLE", "base", "BASE_1", "required", "Y"), sel = parm("SEL", "SELECTIONLIST", "maxselects", "1");
		base.put("basepath", new FileInfo("/", "Container"));
		in.put("default", new Hashtable(java.util.Map.of("file", new FileInfo("RELATIVE", "RELATIVE", "data/class.sas7bdat", "Item", null))));
		sel.put("list", new String[][] {{"A", "Alpha"}, {"B", "Beta"}});
		sel.put("default", new String[] {"B"});
		Hashtable vars = parm("VARS", "VARLIST", "link", "IN"), vals = parm("VALS", "VALUELIST", "link", "VARS", "maxselects", "1");
		vars.put("default", new String[] {"AGE"});
		Hashtable indir = parm("INDIR", "FOLDER"), outdir = parm("OUTDIR", "FOLDER", "writefiles", "Y"), out = parm("OUT", "OUTTABLE", "filetype", "SAS7BDAT");
		indir.put("file", new FileInfo("/data", "Container"));
		outdir.put("file", new FileInfo("/out", "Container"));
		out.put("target", new com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo(new FileInfo("/out", "Container"), "copy", "SAS7BDAT"));
		open("panels.prcxml", "data \"&OUT\"; set \"&IN\"; run;\nproc print data=\"&OUT\"; run;\n%put VARS=&VARS VALS=&VALS GRP=&GRP SEL=&SEL;\n%put INDIR=&INDIR OUTDIR=&OUTDIR BASE=&BASE_1;\n", null,
				base, in, vars, vals, parm("GRP", "GROUPVAR", "link", "IN", "sourcevariable", "SEX"), sel, indir, outdir, out);
		pc.runProcess(parent, true, "panels", -1, -1);
		JDialog d = parameters();
		onEdt(() -> {
			// The combo at index 1 holds SEL, which starts at B and is switched to A. The combo at
			// index 0 starts at "<no selection>", and picking index 1 yields VALS=12 in the log.
			// In the group panel, the group variable is named GENDER and one group "boys" gets the
			// last value in the list before Apply.
			javax.swing.JComboBox choice = all(d.getContentPane(), javax.swing.JComboBox.class).get(1);
			assertEquals("B", ((String[]) choice.getSelectedItem())[0]);
			choice.setSelectedIndex(0);
			javax.swing.JComboBox ages = all(d.getContentPane(), javax.swing.JComboBox.class).get(0);
			assertEquals("<no selection>", ((String[]) ages.getSelectedItem())[0]);
			ages.setSelectedIndex(1);
			com.ralnoro.ibiomatics.de.applet.GroupTLPanel groups = first(d.getContentPane(), com.ralnoro.ibiomatics.de.applet.GroupTLPanel.class);
			List<javax.swing.JTextField> names = all(groups, javax.swing.JTextField.class);
			names.get(0).setText("GENDER");
			names.get(1).setText("boys");
			javax.swing.JList values = first(groups, javax.swing.JList.class);
			values.setSelectedIndex(values.getModel().getSize() - 1);
			button(groups, "Add >").doClick();
			button(groups, "Apply").doClick();
		});
		onEdt(() -> button(d, "OK").doClick());
		TaskLog t = taskLog();
		String log = log(t);
		File data = new File(repo, "data"), outFolder = new File(repo, "out");
		// BASE_1 is accepted with or without a trailing separator. The copied table must be byte
		// for byte the same text as its source.
		assertTrue(log, log.contains("%let BASE_1=" + repo.getAbsolutePath() + "/;") || log.contains("%let BASE_1=" + repo.getAbsolutePath() + ";"));
		assertTrue(log, log.contains("%let IN=" + new File(data, "class.sas7bdat").getAbsolutePath() + ";"));
		assertTrue(log, log.contains("VARS=AGE VALS=12 GRP=GENDER SEL=A"));
		assertTrue(log, log.contains("INDIR=" + data.getAbsolutePath() + " OUTDIR=" + outFolder.getAbsolutePath()));
		assertTrue(log, log.contains("NOTE: The data set \"" ));
		assertEquals(text(new File(data, "class.sas7bdat")), text(new File(outFolder, "copy.sas7bdat")));
	}
}
