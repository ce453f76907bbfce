/*
 * Drives the job editor through its own application window over a new temporary repository for
 * each test. start writes process files, data files, views and program files, then opens the
 * window on the event thread and gets the editor and its controller. Tests act through menus,
 * buttons and modal dialogs, and check the table and the controller's job state. Menu clicks go
 * through later so the dialogs they open can be found and answered while the test thread waits in
 * settle or until. stop disposes every other window before closing the editor and the application
 * window.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.*;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.all;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.first;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.item;
import static org.junit.Assert.*;

import com.ralnoro.ibiomatics.framework.client.ProcessTimeTracker;
import com.ralnoro.ibiomatics.pacman.client.JobLogViewer;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.JobLog;
import com.ralnoro.ibiomatics.pacman.server.LogCheck;
import com.ralnoro.ibiomatics.pacman.server.PaCManUtils;
import com.ralnoro.ibiomatics.pacman.server.Task;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** The job editor's jobs, through its own window (JobEditorAppLoader) over the stand-ins. */
public class JobEditorTest
{
	/**
	 * It is static so each test's window and the restarted window in the start-file test get a new
	 * connection ID. JUnit makes a new instance for each test.
	 */
	private static final AtomicInteger connections = new AtomicInteger();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Each test is stopped after 60 seconds, so a dialog that never appears fails the test instead
	 * of hanging it.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);
	private File repo;
	private JobEditorAppLoader app;
	private JobEditor editor;
	private PaCManController pc;

	@Before
	public void start() throws Exception
	{
		repo = tmp.newFolder("repo");
		for (String dir : List.of("progs", "views", "jobs"))
			new File(repo, dir).mkdirs();
		// greet needs WHO, so a task made from it stays unrunnable until WHO is given. morning
		// also has WHEN, which is not required.
		process("progs/greet.prcxml", "%put Hello &WHO;", List.of(), parm("WHO", "Y"));
		process("progs/morning.prcxml", "%put Good morning &WHO &WHEN;", List.of(), parm("WHO", "Y"), parm("WHEN", "N"));
		LogCheck check = new LogCheck("broken", "CONTAINS", "N", "ERROR");
		// The fail process has one log check with the text "broken". Its source prints a line
		// containing that word, so running it ends in a failed task.
		process("progs/fail.prcxml", "%put this is broken;", List.of(check));
		write("progs/hello.sas", "%put hello;\n");
		// s1 and s2 have the same columns and other.sas7bdat does not. The demo view joins s1 and
		// s2 (3 rows), and the mixed view is refused.
		write("views/s1.sas7bdat", "NAME,AGE\nC,N\nAl,12\nBo,14\n");
		write("views/s2.sas7bdat", "NAME,AGE\nC,N\nCy,13\n");
		write("views/other.sas7bdat", "ID\nN\n1\n");
		write("views/demo.cdvxml", "<view><file>/views/s1.sas7bdat</file><file>/views/s2.sas7bdat</file></view>");
		write("views/mixed.cdvxml", "<view><file>/views/s1.sas7bdat</file><file>/views/other.sas7bdat</file></view>");
		edt(() -> {
			// The window is built on the event thread. Its arguments name the repository folder
			// and the connection ID.
			app = new JobEditorAppLoader(new String[] {"repository=" + repo, "connectionID=je" + connections.incrementAndGet()}, null);
			app.setSize(900, 600);
			app.setVisible(true);
			editor = first(app.getContentPane(), JobEditor.class);
			pc = part(editor, "pacmanController");
		});
	}

	@After
	public void stop() throws Exception
	{
		Thread.sleep(200);
		edt(() -> {
			for (Window w : Window.getWindows())
				if (w != app)
					w.dispose();
			editor.close(true);
			app.dispose();
		});
	}

	private void write(String path, String text) throws Exception
	{
		Files.writeString(new File(repo, path).toPath(), text);
	}

	private static Hashtable parm(String id, String required)
	{
		// Each parameter is a TEXT input. required is Y or N.
		return new Hashtable(Map.of("id", id, "type", "TEXT", "resolution", "INPUT", "required", required));
	}

	/** A process file with the source, log checks and parameters. */
	private void process(String path, String source, List<LogCheck> checks, Hashtable... parms) throws Exception
	{
		// Every log check is written with casesensitive and returncode set to N. Only its text,
		// operator and message type come from the LogCheck.
		List c = new ArrayList();
		for (LogCheck l : checks)
			c.add(new Hashtable(Map.of("text", l.getText(), "operator", l.getOperator(), "casesensitive", "N", "msgtype", l.getMsgTypeText(), "returncode", "N")));
		Hashtable f = new Hashtable(Map.of("source", source, "parameters", new ArrayList(List.of(parms)), "logchecks", c));
		try (FileWriter w = new FileWriter(new File(repo, path)))
		{
			// The whole table becomes one XML element through setFieldsToElement and is written as
			// the process file.
			new XMLOutputter().output(PaCManUtils.setFieldsToElement(f), w);
		}
	}

	private static void until(BooleanSupplier condition) throws Exception
	{
		// Polls every 50 ms for up to 20 seconds, then settles so that work the condition started
		// can finish.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited in vain");
		settle();
	}

	private static boolean tracking()
	{
		// A showing ProcessTimeTracker window means a run is still going, so the run checks wait
		// for it to close.
		for (Window w : Window.getWindows())
			if (w instanceof ProcessTimeTracker && w.isShowing())
				return true;
		return false;
	}

	private void menu(String menu, String item)
	{
		// later keeps a modal dialog opened by the item from blocking the test thread.
		later(() -> item(app.getJMenuBar(), menu, item).doClick());
	}

	private JTable table()
	{
		return first(editor, JTable.class);
	}

	private List<String> column(int c)
	{
		List<String> values = new ArrayList<String>();
		for (int row = 0; row < table().getRowCount(); row++)
			values.add(String.valueOf(table().getValueAt(row, c)));
		return values;
	}

	private Task task(int row)
	{
		// Row n of the table is task n of the controller's list, and tests use that to check a
		// row's task.
		return (Task) pc.getJobTaskList().get(row);
	}

	private void select(int row) throws Exception
	{
		edt(() -> table().setRowSelectionInterval(row, row));
	}

	private void addTask(String path) throws Exception
	{
		menu("Edit", "Add Tasks...");
		pick(dialog("Open"), path);
		settle();
	}

	/** The status cell's colour: red = its parameters must be resolved, blue = depends on the initialization task. */
	private Color status(int row) throws Exception
	{
		Color[] c = new Color[1];
		// The renderer is asked for the status cell so the colour reflects the task's state: red,
		// light grey or blue.
		edt(() -> c[0] = table().prepareRenderer(table().getCellRenderer(row, 0), row, 0).getBackground());
		return c[0];
	}

	private JTextField field(int n)
	{
		// In the editor's order, field 0 shows the job's view and field 1 shows the initialization
		// task.
		return all(editor, JTextField.class).get(n);
	}

	/** Answers the parameter dialog of the task with the text values. */
	private void parameters(String... values) throws Exception
	{
		JDialog d = dialog("Parameters");
		settle();
		edt(() -> {
			// Only as many text components are filled as values are given, in dialog order. Any
			// others keep their text.
			for (int i = 0; i < values.length; i++)
				all(d.getContentPane(), JTextComponent.class).get(i).setText(values[i]);
			button(d, "OK").doClick();
		});
		settle();
	}

	private void open(String path) throws Exception
	{
		String before = editor.jobID;
		menu("File", "Open...");
		pick(dialog("Open"), path);
		// jobID is compared by reference, so the wait ends only on a new ID object, and only once
		// the showCDVStatus thread has finished.
		until(() -> editor.jobID != before && !((Thread) part(editor, "showCDVStatus")).isAlive());
	}

	private void saveAs(String folder, String name) throws Exception
	{
		JDialog d = dialog("Save");
		edt(() -> {
			JTree tree = first(d, JTree.class);
			// The loop keeps going after a match, so the last row whose text is the folder name is
			// the one selected.
			for (int row = 0; row < tree.getRowCount(); row++)
				if (tree.getPathForRow(row).getLastPathComponent().toString().equals(folder))
					tree.setSelectionRow(row);
			first(d, JTextField.class).setText(name);
			button(d, "Save").doClick();
		});
		settle();
	}

	private static Hashtable value(String id, String value)
	{
		return new Hashtable(Map.of("ID", id, "RESULT", value));
	}

	private static Hashtable taskTable(String file, String label, Hashtable settings)
	{
		// Tasks point at their files as Items, with stop-job off and no log checks of their own.
		// Settings are added only when given.
		Hashtable t = new Hashtable(Map.of("file", new FileInfo(file, "Item"), "label", label, "stopjob", "N", "logchecks", new ArrayList()));
		if (settings != null)
			t.put("settings", settings);
		return t;
	}

	/** A job file of the stand-in's format (see JobFile). */
	private void writeJob(String path, Hashtable job) throws Exception
	{
		try (FileWriter w = new FileWriter(new File(repo, path)))
		{
			new XMLOutputter().output(PaCManUtils.setFieldsToElement(job), w);
		}
	}

	@Test
	public void fileOpenLoadsASavedJobAndNewStartsAnEmptyOne() throws Exception
	{
		Hashtable job = new Hashtable();
		// The greet task's settings give WHO the value World, so it is runnable once loaded.
		job.put("tasks", new ArrayList(List.of(taskTable("/progs/greet.prcxml", "Greet", new Hashtable(Map.of("WHO", value("WHO", "World")))), taskTable("/progs/hello.sas", "Hi", null))));
		job.put("initialtask", taskTable("/progs/hello.sas", "Init", null));
		job.put("cdv", new Hashtable(Map.of("view", new FileInfo("/views/demo.cdvxml", "Item"), "files", new ArrayList(List.of(new FileInfo("/views/s1.sas7bdat", "Item"))))));
		writeJob("jobs/two.jobxml", job);
		open("/jobs/two.jobxml");
		assertEquals(List.of("greet.prcxml", "hello.sas"), column(1));
		assertEquals(List.of("Greet", "Hi"), column(2));
		assertEquals("World", ((Map) task(0).getSettings().get("WHO")).get("RESULT"));
		assertTrue(task(0).canRun());
		// The initialization task is shown as name, source and path, and the view as name, folder
		// and source.
		assertEquals("hello.sas from REPOSITORY(/progs/hello.sas)", field(1).getText());
		assertEquals("demo.cdvxml-(/views) from REPOSITORY", field(0).getText());
		assertTrue(app.getTitle().endsWith("two.jobxml-(/jobs) from REPOSITORY"));
		// A job just opened is not dirty, so New clears it below without asking to save.
		assertFalse(pc.isJobDirty(editor.jobID));
		menu("File", "New");
		until(() -> table().getRowCount() == 0);
		assertEquals("", field(0).getText() + field(1).getText());
		// New also drops the initialization task.
		assertNull(pc.getInitialJobTask(editor.jobID));
		assertTrue(app.getTitle().endsWith("Untitled"));
	}

	@Test
	public void addTaskAppendsAndRemoveCopyUpDownAndLabelEditsChangeTheJob() throws Exception
	{
		addTask("/progs/hello.sas");
		addTask("/progs/greet.prcxml");
		assertEquals(List.of("hello.sas", "greet.prcxml"), column(1));
		assertEquals("/progs/hello.sas", table().getValueAt(0, 3));
		// Adding tasks marks the job as changed.
		assertTrue(pc.isJobDirty(editor.jobID));
		select(1);
		edt(() -> button(editor, "Up").doClick());
		assertEquals(List.of("greet.prcxml", "hello.sas"), column(1));
		pc.getJobTasks(editor.jobID);
		// After Up, the controller's task list has greet first too, not only the table.
		assertEquals("greet.prcxml", task(0).getFile().getName());
		select(1);
		// Copy appends a copy of the selected row at the end, here as row 2.
		edt(() -> item(app.getJMenuBar(), "Edit", "Copy").doClick());
		edt(() -> table().setValueAt("second hello", 2, 2));
		assertEquals(List.of("greet.prcxml", "hello.sas", "hello.sas"), column(1));
		// Labels never set print as "null", since String.valueOf turns a null label into that
		// text.
		assertEquals(List.of("null", "null", "second hello"), column(2));
		select(0);
		edt(() -> button(editor, "Down").doClick());
		assertEquals(List.of("hello.sas", "greet.prcxml", "hello.sas"), column(1));
		select(0);
		edt(() -> item(app.getJMenuBar(), "Edit", "Remove").doClick());
		assertEquals(List.of("greet.prcxml", "hello.sas"), column(1));
		// The edited label moves with its task when the rows above it change.
		assertEquals("second hello", task(1).getLabel());
	}

	@Test
	public void parametersAskForTheTasksValuesAndMakeItRunnable() throws Exception
	{
		addTask("/progs/greet.prcxml");
		// A task with a required parameter still unset is red and cannot run, and Run stays
		// disabled for the job.
		assertEquals(Color.RED, status(0));
		assertFalse(task(0).canRun());
		assertFalse(item(app.getJMenuBar(), "File", "Run...").isEnabled());
		select(0);
		menu("Edit", "Parameters...");
		parameters("World");
		assertTrue(task(0).canRun());
		assertEquals(Color.LIGHT_GRAY, status(0));
		assertEquals("World", ((Map) task(0).getSettings().get("WHO")).get("RESULT"));
		assertTrue(item(app.getJMenuBar(), "File", "Run...").isEnabled());
	}

	@Test
	public void checksEditTheTasksAdditionalLogChecksAndStopJob() throws Exception
	{
		addTask("/progs/fail.prcxml");
		select(0);
		menu("Edit", "Log Checks...");
		JDialog d = dialog("Set Job Log Checks");
		edt(() -> {
			JTabbedPane tabs = first(d, JTabbedPane.class);
			// Tab 0 holds the process's own checks, read-only. Tab 1 holds the checks this task
			// adds.
			LogCheckPane defaults = (LogCheckPane) tabs.getComponentAt(0), own = (LogCheckPane) tabs.getComponentAt(1);
			assertEquals("broken", defaults.parmsTable.getValueAt(0, 1));
			assertFalse(defaults.parmsTable.isCellEditable(0, 1));
			javax.swing.AbstractButton stop = button(d, "Stop the job when a log check is met");
			assertFalse(stop.isSelected());
			stop.setSelected(true);
			((javax.swing.Action) part(own, "rowAddAction")).actionPerformed(null);
			own.parmsTable.setValueAt("this", 0, 1);
			// Column 4 set to true turns the new check into a fail condition, which the task and
			// table show below.
			own.parmsTable.setValueAt(Boolean.TRUE, 0, 4);
			button(d, "OK").doClick();
		});
		assertTrue(task(0).stopJob());
		assertEquals("this", task(0).getLogChecks()[0].getText());
		assertTrue(task(0).isFailConditionSet());
		assertEquals("broken", task(0).getDefaultLogChecks()[0].getText());
		assertEquals(Boolean.TRUE, table().getValueAt(0, 4));
		assertTrue(pc.isJobDirty(editor.jobID));
	}

	@Test
	public void initializationTaskDefineTakesAProcessAndItsValuesAndClearRemovesIt() throws Exception
	{
		addTask("/progs/morning.prcxml");
		assertEquals(Color.RED, status(0));
		// Define and its dialog use edt and later in turn: the Parameters button opens a modal
		// dialog, so it is queued.
		edt(() -> button(editor, "Define...").doClick());
		JDialog d = dialog("Set Initialization Task");
		edt(() -> first(d, JTextField.class).setText("/progs/greet.prcxml"));
		later(() -> button(d, "Parameters...").doClick());
		parameters("Earth");
		edt(() -> button(d, "OK").doClick());
		assertEquals("greet.prcxml from REPOSITORY(/progs/greet.prcxml)", field(1).getText());
		Task init = pc.getInitialJobTask(editor.jobID);
		assertEquals("Earth", ((Map) init.getSettings().get("WHO")).get("RESULT"));
		// The initialization task gives WHO a value, so morning's task depends on it and can run,
		// and its status turns blue.
		assertTrue(task(0).dependsOnInitial());
		assertTrue(task(0).canRun());
		assertEquals(Color.BLUE, status(0));
		assertEquals("Earth", ((Map) task(0).getSettings().get("WHO")).get("RESULT"));
		// reduce keeps the last Clear button, which belongs to the initialization task. The view's
		// Clear is found first, at 771.
		edt(() -> all(editor, javax.swing.JButton.class).stream().filter(b -> b.getText().equals("Clear")).reduce((a, b) -> b).get().doClick());
		assertNull(pc.getInitialJobTask(editor.jobID));
		assertEquals("", field(1).getText());
		assertFalse(task(0).dependsOnInitial());
	}

	@Test
	public void cdvSelectPicksAViewAndItsDataExploreShowsItAndClearRemovesIt() throws Exception
	{
		// Select opens a modal dialog, so it is queued with later, as is OK at 766, which opens an
		// error.
		later(() -> button(editor, "Select...").doClick());
		JDialog d = dialog("Open View");
		edt(() -> {
			first(d, JTextField.class).setText("/views/demo.cdvxml");
			button(d, "OK").doClick();
		});
		settle();
		assertEquals("demo.cdvxml-(/views) from REPOSITORY", field(0).getText());
		assertEquals(List.of("/views/s1.sas7bdat", "/views/s2.sas7bdat"), paths(pc.getJobCDV(editor.jobID).getContributingFiles()));
		assertTrue(pc.isJobDirty(editor.jobID));
		edt(() -> button(editor, "Explore...").doClick());
		JDialog explorer = dialog("Data Explorer");
		// The demo view joins s1's two rows and s2's one, giving 3.
		assertEquals(3, first(explorer, JTable.class).getRowCount());
		later(() -> button(editor, "Select...").doClick());
		JDialog again = dialog("Open View");
		edt(() -> {
			assertEquals("/views/demo.cdvxml", first(again, JTextField.class).getText());
			first(again, JTextField.class).setText("/views/mixed.cdvxml");
			javax.swing.JList files = first(again, javax.swing.JList.class);
			// The dialog lists the two data files of the view typed in. Both are selected and
			// removed.
			assertEquals(2, files.getModel().getSize());
			files.setSelectionInterval(0, 1);
			button(again, "Remove").doClick();
		});
		later(() -> button(again, "OK").doClick());
		JDialog refused = dialog("Error");
		// The mixed view is refused because other.sas7bdat's columns differ from those of s1, the
		// first data file.
		assertTrue(String.valueOf(first(refused, JOptionPane.class).getMessage()).contains("does not have the columns of the first data file"));
		click(refused, "OK");
		// After the refusal the job has no view at all, and Clear then leaves the field empty with
		// Explore disabled.
		assertNull(pc.getJobCDV(editor.jobID));
		edt(() -> all(editor, javax.swing.JButton.class).stream().filter(b -> b.getText().equals("Clear")).findFirst().get().doClick());
		assertEquals("", field(0).getText());
		assertFalse(button(editor, "Explore...").isEnabled());
	}

	private static List<String> paths(FileInfo[] files)
	{
		List<String> p = new ArrayList<String>();
		for (FileInfo f : files)
			p.add(f.getPath());
		return p;
	}

	@Test
	public void setBasePathSetsTheJobsBaseFolderThatRelativeTasksComeFrom() throws Exception
	{
		menu("Tools", "Set Base Path...");
		JDialog d = dialog("Set Base Path");
		edt(() -> {
			first(d, JTextField.class).setText("/progs");
			button(d, "OK").doClick();
		});
		settle();
		assertEquals("/progs", pc.getJobBasePath(editor.jobID).getPath());
		menu("Edit", "Add Tasks...");
		JDialog chooser = dialog("Open");
		// The chooser's check box makes the task's file relative to the base path. The table then
		// shows hello.sas, not /progs/hello.sas.
		edt(() -> first(chooser, JCheckBox.class).setSelected(true));
		pick(chooser, "/progs/hello.sas");
		settle();
		assertEquals("RELATIVE", task(0).getFile().getSource());
		assertEquals("hello.sas", table().getValueAt(0, 3));
		assertTrue(task(0).canRun());
	}

	@Test
	public void aLabelEditMarksTheJobChangedSoNewAsksToSaveAndYesKeepsTheLabel() throws Exception
	{
		writeJob("jobs/label.jobxml", new Hashtable(Map.of("tasks", new ArrayList(List.of(taskTable("/progs/hello.sas", "Hi", null))))));
		open("/jobs/label.jobxml");
		// Editing a label in the table marks the job as changed, so New asks in a Warning dialog.
		// Yes saves over the opened file.
		edt(() -> table().setValueAt("Hello there", 0, 2));
		menu("File", "New");
		click(dialog("Warning"), "Yes");
		until(() -> table().getRowCount() == 0);
		assertTrue(Files.readString(new File(repo, "jobs/label.jobxml").toPath()).contains("Hello there"));
	}

	@Test
	public void anInitializationTaskPickedRelativeToTheBasePathIsSetAndRuns() throws Exception
	{
		// The base path is set on the controller directly, with no dialog.
		pc.setJobBasePath(editor.jobID, new FileInfo("/progs", "Container"));
		TreeModel logs = first(part(app, "jobLogViewer"), JTree.class).getModel();
		int before = logs.getChildCount(logs.getRoot());
		edt(() -> button(editor, "Define...").doClick());
		JDialog d = dialog("Set Initialization Task");
		later(() -> button(d, "Browse...").doClick());
		JDialog chooser = dialog("Open");
		edt(() -> first(chooser, JCheckBox.class).setSelected(true));
		pick(chooser, "/progs/hello.sas");
		later(() -> button(d, "Run").doClick());
		// The Run button in the initialization dialog adds one log to the viewer. The wait also
		// needs the time tracker to be gone.
		until(() -> logs.getChildCount(logs.getRoot()) == before + 1 && !tracking());
		edt(() -> button(d, "OK").doClick());
		assertEquals("RELATIVE", pc.getInitialJobTask(editor.jobID).getFile().getSource());
	}

	@Test
	public void saveWritesTheJobAndReopeningGivesBackItsTasksValuesChecksInitTaskAndCdv() throws Exception
	{
		addTask("/progs/greet.prcxml");
		addTask("/progs/hello.sas");
		select(0);
		menu("Edit", "Parameters...");
		parameters("World");
		task(1).setLabel("Hi");
		task(1).setStopJob(true);
		task(1).setLogChecks(new LogCheck[] {new LogCheck("hello", "STARTSWITH", "Y", "WARNING")});
		edt(() -> button(editor, "Define...").doClick());
		JDialog init = dialog("Set Initialization Task");
		edt(() -> {
			first(init, JTextField.class).setText("/progs/hello.sas");
			button(init, "OK").doClick();
		});
		// The view is built from demo.cdvxml with only s2 as a contributing file, and the reopened
		// job must give back exactly that.
		pc.setJobCDV(editor.jobID, (com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView) pc.startJobCDV(editor.jobID, new FileInfo("/views/demo.cdvxml", "Item"),
				new FileInfo[] {new FileInfo("/views/s2.sas7bdat", "Item")}).getReturnValues());
		menu("File", "Save");
		// An untitled job's Save opens the Save dialog. The job is then clean and titled with the
		// new file.
		saveAs("jobs", "round");
		assertTrue(new File(repo, "jobs/round.jobxml").isFile());
		assertFalse(pc.isJobDirty(editor.jobID));
		assertTrue(app.getTitle().endsWith("round.jobxml-(/jobs) from REPOSITORY"));
		menu("File", "New");
		until(() -> table().getRowCount() == 0);
		open("/jobs/round.jobxml");
		assertEquals(List.of("greet.prcxml", "hello.sas"), column(1));
		assertEquals("World", ((Map) task(0).getSettings().get("WHO")).get("RESULT"));
		assertTrue(task(0).canRun());
		assertEquals("Hi", task(1).getLabel());
		assertTrue(task(1).stopJob() && !task(0).stopJob());
		assertEquals("hello", task(1).getLogChecks()[0].getText());
		assertEquals("WARNING", task(1).getLogChecks()[0].getMsgTypeText());
		assertEquals("/progs/hello.sas", pc.getInitialJobTask(editor.jobID).getFile().getPath());
		assertEquals("/views/demo.cdvxml", pc.getJobCDV(editor.jobID).getViewInitializationFileInfo().getPath());
		assertEquals(List.of("/views/s2.sas7bdat"), paths(pc.getJobCDV(editor.jobID).getContributingFiles()));
		// The label edit makes the job dirty again, so closing without forcing asks to save.
		// Cancel keeps the editor open.
		edt(() -> table().setValueAt("changed", 0, 2));
		later(() -> editor.close(false));
		JDialog ask = dialog("Warning");
		assertEquals("round.jobxml has changed. Save the changes?", first(ask, JOptionPane.class).getMessage());
		click(ask, "Cancel");
		assertTrue(editor.isShowing());
	}

	@Test
	public void runAsksToSaveThenRunsTheJobUntilAFailedStopJobTaskAndShowsItsLog() throws Exception
	{
		addTask("/progs/hello.sas");
		addTask("/progs/fail.prcxml");
		addTask("/progs/hello.sas");
		// Only the middle task stops the job, and it is the one made to fail.
		task(1).setStopJob(true);
		TreeModel logs = first(part(app, "jobLogViewer"), JTree.class).getModel();
		int before = logs.getChildCount(logs.getRoot());
		menu("File", "Run...");
		JDialog ask = dialog("Save Before Run");
		// Run on an unsaved job asks first. Yes leads to the Save dialog, and the run starts after
		// the save.
		edt(() -> button(ask, "Yes").doClick());
		saveAs("jobs", "run");
		until(() -> logs.getChildCount(logs.getRoot()) == before + 1 && !tracking());
		JobLog jobLog = (JobLog) logs.getChild(logs.getRoot(), 0);
		// The run stops after the failed stop-job task, so there are two task logs and the third
		// task never runs. The newest job log is at index 0.
		assertEquals(2, jobLog.getChildCount());
		assertTrue(((TaskLog) jobLog.getChildAt(1)).getLabel().endsWith("(failed)"));
		assertTrue(((JobLogViewer) part(app, "jobLogViewer")).isShowing());
		select(0);
		menu("Edit", "Run Task");
		until(() -> logs.getChildCount(logs.getRoot()) == before + 2 && !tracking());
		JobLog taskRuns = (JobLog) logs.getChild(logs.getRoot(), 0);
		// A single task run is logged under a log for the job's task runs. It holds one child.
		assertTrue(taskRuns.getLabel().startsWith("Runs of tasks in run.jobxml"));
		assertEquals(1, taskRuns.getChildCount());
	}

	@Test
	public void aJobFileGivenAtStartOpensWithoutATaskWhoseProcessIsGone() throws Exception
	{
		writeJob("jobs/start.jobxml", new Hashtable(Map.of("tasks", new ArrayList(List.of(taskTable("/progs/gone.sas", "Gone", null), taskTable("/progs/hello.sas", "Hi", null))))));
		// The first window is shut before a second one opens on a job file given as an argument.
		stop();
		later(() -> app = new JobEditorAppLoader(new String[] {"repository=" + repo, "connectionID=je" + connections.incrementAndGet(), "/jobs/start.jobxml"}, null));
		// The task whose file is missing is reported when the job opens, and then left out, so
		// only Hi remains.
		JDialog d = dialog("Start Job Messages");
		assertTrue(String.valueOf(first(d, JOptionPane.class).getMessage()).startsWith("The task REPOSITORY:/progs/gone.sas ("));
		click(d, "OK");
		editor = first(app.getContentPane(), JobEditor.class);
		pc = part(editor, "pacmanController");
		assertEquals(List.of("Hi"), column(2));
		assertTrue(app.getTitle().endsWith("start.jobxml-(/jobs) from REPOSITORY"));
	}
}
