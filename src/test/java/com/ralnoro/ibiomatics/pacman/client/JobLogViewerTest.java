/*
 * Drives the job log viewer's commands from end to end. Each test builds a PaCManController on a
 * temporary repository holding a small data file and the process greet, puts a JobLogViewer in a
 * frame over it, and works the viewer through its menus, its tree popup and the dialogs they open.
 * Runs are awaited through an afterRun listener that queues each run's result, so ran() can take
 * the next finished job log in order. The command-line tests start JobLogViewerAppLoader.main on a
 * daemon thread under a security manager that counts System.exit calls, and stop() removes that
 * manager again.
 */
package com.ralnoro.ibiomatics.pacman.client;

import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.button;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.*;
import static com.ralnoro.ibiomatics.pacman.client.RunProcessTest.onEdt;
import static com.ralnoro.ibiomatics.pacman.client.RunProcessTest.window;
import static org.junit.Assert.*;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.pacman.server.AppItem;
import com.ralnoro.ibiomatics.pacman.server.JobLog;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.pacman.server.PaCManUtils;
import com.ralnoro.ibiomatics.pacman.server.SASTableItem;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;
import com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.security.Permission;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The job log viewer's jobs: its window over a controller and the in-process stand-ins. */
public class JobLogViewerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File repo;
	private PaCManController pc;
	private JobLogViewer viewer;
	private JFrame frame;
	/**
	 * Every controller open() made, in order, so stop() also closes one that a later open(true)
	 * replaced in pc.
	 */
	private final List<PaCManController> controllers = new ArrayList<PaCManController>();
	/**
	 * Raised by the security manager that program() installs, once per attempted System.exit;
	 * exited() requires exactly one.
	 */
	private final AtomicInteger exits = new AtomicInteger();
	/**
	 * Filled by the afterRun listener and emptied by ran(); add throws IllegalStateException if a
	 * sixth result arrives while five are still untaken.
	 */
	private final BlockingQueue<CodedMessageReturnValue> runs = new ArrayBlockingQueue<CodedMessageReturnValue>(5);

	@Before
	public void start() throws Exception
	{
		// A fresh folder per test serves as the repository root, so files written by one test
		// never reach another.
		repo = tmp.newFolder("repo");
		// The lines are a header, a line C,N and two rows; viewing OUT later expects columns NAME
		// and AGE and a row count of 2.
		Files.write(new File(repo, "class.sas7bdat").toPath(), List.of("NAME,AGE", "C,N", "Al,12", "Bo,14"));
		// greet puts a greeting with WHO, copies IN to OUT and prints OUT, so tests look for Hello
		// World in its log and the print header in its listing.
		process("greet.prcxml", "%put Hello &WHO;\ndata \"&OUT\"; set \"&IN\"; run;\nproc print data=\"&OUT\"; run;\n");
		// Pooling is off here; the pooling test opens a second controller with it on.
		open(false);
	}

	/** A controller (with pooling on or off) and its viewer in a window, as the job log viewer program joins them. */
	private void open(boolean pooling) throws Exception
	{
		Hashtable props = new Hashtable();
		// nanoTime keeps the connection ID distinct for each controller, including a second one
		// opened in the same test.
		props.put("connectionID", "jlv-" + System.nanoTime());
		props.put("repository", repo.getPath());
		// The flag goes in as the text true or false.
		props.put("pooling", String.valueOf(pooling));
		pc = new PaCManController(props, null);
		controllers.add(pc);
		// afterRun fires when a run ends; its thread hands the result over to the test thread
		// waiting in ran().
		pc.addProcessRunEventListener(new ProcessRunEventAdapter()
		{
			public void afterRun(ProcessRunEvent e)
			{
				// The data is a CodedMessageReturnValue whose return values hold the run's JobLog,
				// which ran() casts.
				runs.add((CodedMessageReturnValue) e.getData());
			}
		});
		// The viewer and its frame are built on the event thread, as Swing requires.
		onEdt(() -> {
			viewer = new JobLogViewer(null, pc, false);
			frame = new JFrame("Job Log Viewer");
			// The viewer supplies its own menu bar; item() and menu() find items in it through the
			// frame.
			frame.setJMenuBar(viewer.getMenuBar());
			frame.getContentPane().add(viewer);
			frame.setSize(700, 600);
			frame.setVisible(true);
			viewer.setDividerLocation(350);
		});
	}

	@After
	public void stop() throws Exception
	{
		Thread.sleep(300); // the run's thread restores the cursors after its afterRun event
		// Drops the manager program() may have set, so System.exit acts normally again for later
		// tests.
		System.setSecurityManager(null);
		// The viewer closes first, then each controller, then every window still open, including
		// dialogs and frames the viewer opened.
		onEdt(() -> viewer.close(true));
		for (PaCManController c : controllers)
			c.close();
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** The process greet: WHO and IN are text, OUT a table; it puts a greeting, copies IN to OUT and prints it. */
	private void process(String name, String source) throws Exception
	{
		// Each parm call gives an id and a type followed by one more setting; OUT also gets a
		// target, so its saved copy lands as out/copy.sas7bdat.
		Hashtable out = RunProcessTest.parm("OUT", "OUTTABLE", "filetype", "SAS7BDAT");
		out.put("target", new DestinationInfo(new FileInfo("/out", "Container"), "copy", "SAS7BDAT"));
		// WHO defaults to World and IN to the absolute path of class.sas7bdat, which is why logs
		// read Hello World unless the dialog changes WHO.
		process(name, source, RunProcessTest.parm("WHO", "TEXT", "default", "World"), RunProcessTest.parm("IN", "TEXT", "default", new File(repo, "class.sas7bdat").getPath()), out);
	}

	private void process(String name, String source, Hashtable... parms) throws Exception
	{
		// A process file is a map of the source and the parameter list; setFieldsToElement turns
		// it into an XML element, and FileWriter overwrites any file of that name.
		Hashtable f = new Hashtable(java.util.Map.of("source", source, "parameters", new ArrayList(List.of(parms))));
		try (FileWriter w = new FileWriter(new File(repo, name)))
		{
			new XMLOutputter().output(PaCManUtils.setFieldsToElement(f), w);
		}
	}

	/** The next run's job log, after answering its parameter dialog (if any) with OK. */
	private JobLog ran(boolean dialog) throws Exception
	{
		// Processes run by runGreet and by Run... show a Parameters dialog first; callers pass
		// false where no dialog opens, such as re-runs and job runs.
		if (dialog)
		{
			JDialog d = window(JDialog.class, "Parameters");
			onEdt(() -> button(d, "OK").doClick());
		}
		// Waits up to 30 seconds for the listener; null means no run ended in that time.
		CodedMessageReturnValue cmrv = runs.poll(30, TimeUnit.SECONDS);
		assertNotNull("no run ended", cmrv);
		return (JobLog) cmrv.getReturnValues();
	}

	/** Runs greet from the controller, as the process editor does. */
	private JobLog runGreet(boolean save) throws Exception
	{
		// runProcess runs the process that startProcess loaded into the controller, with the
		// viewer as its parent and save choosing whether outputs are saved.
		pc.startProcess(new FileInfo("/greet.prcxml", "Item"));
		pc.runProcess(viewer, save, "greet", -1, -1);
		return ran(true);
	}

	/**
	 * For a task this gives Code, Process, Outputs, as the tests compare it.
	 */
	private static List<String> labels(LogItem item)
	{
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < item.getChildCount(); i++)
			l.add(((LogItem) item.getChildAt(i)).getLabel());
		return l;
	}

	private void select(LogItem item) throws Exception
	{
		// bundleNodes is the static model the tree shows; selecting a node also fills the message
		// table with that node's messages.
		onEdt(() -> viewer.getBundleTree().setSelectionPath(new TreePath(PaCManController.bundleNodes.getPathToRoot(item))));
	}

	/**
	 * path[0] names a top menu, every later entry an item inside the menu before it, and the last
	 * entry is returned; a path of one entry always ends in the AssertionError.
	 */
	private JMenuItem item(String... path)
	{
		JMenu m = null;
		// Stops at the first top menu whose text matches.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount() && m == null; i++)
			m = path[0].equals(frame.getJMenuBar().getMenu(i).getText()) ? frame.getJMenuBar().getMenu(i) : null;
		for (int p = 1; p < path.length; p++)
			for (int i = 0; i < m.getItemCount(); i++)
				if (m.getItem(i) != null && path[p].equals(m.getItem(i).getText()))
				{
					if (p == path.length - 1)
						return m.getItem(i);
					// Every entry before the last must be a submenu for this cast to hold.
					m = (JMenu) m.getItem(i);
					break;
				}
		throw new AssertionError("no menu item " + List.of(path));
	}

	/** Clicks the menu item; a modal dialog it opens is answered by an answer() started before. */
	private void menu(String... path) throws Exception
	{
		// A modal dialog opened by the click keeps the event thread inside doClick until it is
		// answered, so the answer must come from a thread started earlier by answer().
		JMenuItem mi = item(path);
		assertTrue(List.of(path) + " is disabled", mi.isEnabled());
		onEdt(mi::doClick);
	}

	/** Answers the next showing dialog of that title on the event thread. */
	private static void answer(String title, Consumer<JDialog> how)
	{
		// A daemon thread waits for the dialog while the test thread is blocked in menu(); the
		// answer then runs through invokeLater, which the open modal dialog still serves. An
		// exception here ends only this thread, so a dialog that never shows surfaces as the
		// test's timeout.
		Thread t = new Thread(() -> {
			try
			{
				JDialog d = window(JDialog.class, title);
				SwingUtilities.invokeLater(() -> how.accept(d));
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
		});
		// Daemon, so a waiting thread left behind never keeps the JVM running.
		t.setDaemon(true);
		t.start();
	}

	/** The component of that type (a window or a part of one) that shows, in a frame of that title when one is given. */
	private static <T extends java.awt.Component> T showing(Class<T> type, String title) throws Exception
	{
		// Polls up to 200 times at 50 ms, about ten seconds. A window matches when it is of the
		// type itself or holds such a part; a title limits the search to frames, so no dialog
		// matches then.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && (title == null || w instanceof JFrame && title.equals(((JFrame) w).getTitle())))
				{
					T found = type.isInstance(w) ? type.cast(w) : first(w, type);
					if (found != null)
						return found;
				}
		throw new AssertionError("no " + type.getSimpleName() + " shows in " + title);
	}

	private JTable messages()
	{
		// Column 2 of this table holds the message text that messageTexts() reads.
		return first((java.awt.Container) first(viewer, JSplitPane.class).getBottomComponent(), JTable.class);
	}

	private List<String> messageTexts()
	{
		List<String> l = new ArrayList<String>();
		for (int r = 0; r < messages().getRowCount(); r++)
			l.add(String.valueOf(messages().getValueAt(r, 2)));
		return l;
	}

	/**
	 * Reads the whole local file that getLocalFile gives for the controller's connection
	 * properties, decoded as UTF-8.
	 */
	private static String text(LogItem item, PaCManController pc) throws Exception
	{
		return Files.readString(item.getFile().getLocalFile(pc.getConnectionProps()).toPath());
	}

	private TaskLog newest() throws Exception
	{
		// Runs and reopened bundles go in at index 0, as the re-run test checks with assertSame,
		// so child 0 is the latest bundle and its first child a task.
		JobLog top = (JobLog) PaCManController.bundleRoot.getChildAt(0);
		return (TaskLog) top.getChildAt(0);
	}

	/** Clicks the item of the tree's popup menu over the selected row. */
	private void popup(String itemText) throws Exception
	{
		// Scrolling first makes getPathBounds give the row's visible coordinates; the press
		// carries button 3 with popupTrigger true, as a right click does.
		onEdt(() -> {
			JTree tree = viewer.getBundleTree();
			tree.scrollPathToVisible(tree.getSelectionPath());
			java.awt.Rectangle r = tree.getPathBounds(tree.getSelectionPath());
			tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
		});
		// A second event-thread step, after the press has been handled, finds the popup in the
		// frame's layered pane, where Swing puts a popup that fits inside the frame. It clicks the
		// item and hides the menu.
		onEdt(() -> {
			javax.swing.JPopupMenu menu = first(frame.getLayeredPane(), javax.swing.JPopupMenu.class);
			for (java.awt.Component c : menu.getComponents())
				if (c instanceof JMenuItem && itemText.equals(((JMenuItem) c).getText()))
				{
					((JMenuItem) c).doClick();
					menu.setVisible(false);
					return;
				}
			throw new AssertionError("no popup item " + itemText);
		});
	}

	// The jobs

	@Test(timeout = 60000)
	public void openShowsTheSavedJobItsTasksAndOutputsAndTheSelectedNodesMessages() throws Exception
	{
		// The saved bundle is copied to /logs/greet.jlgxml so that File > Open... has a repository
		// file to reopen after the bundle is closed.
		JobLog ran = runGreet(false);
		FileInfo bundle = (FileInfo) pc.saveJobLog(ran).getReturnValues();
		pc.getSelectorController().copyFiles(bundle, new FileInfo("/logs/greet.jlgxml", "Item"), null);
		select(ran);
		menu("File", "Close Bundle");
		// Close Bundle detaches the job log from the tree, leaving it with no parent.
		assertNull(ran.getParent());
		// Started before the click because Open... shows a modal chooser.
		answer("Open", d -> {
			EditorWindow.select(d, "/logs/greet.jlgxml");
			button(d, "Open").doClick();
		});
		menu("File", "Open...");
		JobLog opened = (JobLog) PaCManController.bundleRoot.getChildAt(0);
		assertEquals(ran.getLabel(), opened.getLabel());
		TaskLog task = (TaskLog) opened.getChildAt(0);
		// A reopened task shows Code, Process and Outputs; its outputs are Log, Listing and the
		// table parameter OUT.
		assertEquals(List.of("Code", "Process", "Outputs"), labels(task));
		assertEquals(List.of("Log", "Listing", "OUT"), labels(task.getOutputFiles()));
		// Opening expands the new bundle's node.
		assertTrue(viewer.getBundleTree().isExpanded(new TreePath(PaCManController.bundleNodes.getPathToRoot(opened))));
		select(task);
		// Selecting the task fills the message table with its single message.
		assertEquals(List.of("Return code 0"), messageTexts());
	}

	@Test(timeout = 60000)
	public void viewShowsLogsAsTextTablesInTheDataExplorerProcessesInAViewOnlyEditorAndJobsInABrowsingJobEditor() throws Exception
	{
		// Viewing a log opens a text window titled with the log file's name.
		TaskLog task = (TaskLog) runGreet(false).getChildAt(0);
		select(task.getLog());
		menu("View", "View");
		assertTrue(showing(JTextArea.class, "greet.log").getText().contains("\nHello World\n"));
		// Output child 2 is OUT, which opens in the Data Explorer with NAME, AGE and two rows.
		select((LogItem) task.getOutputFiles().getChildAt(2));
		menu("View", "View");
		JTable table = showing(JTable.class, "Data Explorer");
		assertEquals(List.of("NAME", "AGE", "2"), List.of(table.getColumnName(0), table.getColumnName(1), String.valueOf(table.getRowCount())));
		select(task.getProcess());
		menu("View", "View");
		// A process opens in a process editor whose code pane cannot be edited.
		com.ralnoro.ibiomatics.pacman.client.editors.ProcessEditorPanel code = showing(com.ralnoro.ibiomatics.pacman.client.editors.ProcessEditorPanel.class, null);
		assertTrue(code.getCodeEditor().getText().startsWith("%put Hello &WHO;"));
		assertFalse(code.getCodeEditor().getEditorPane().isEditable());

		job("/jobs/greet.jobxml"); // publish's DATA step copies it to its output JOB
		Hashtable copy = RunProcessTest.parm("JOB", "OUTFILE", "filetype", "JOBXML");
		copy.put("target", new DestinationInfo(new FileInfo("/out", "Container"), "copy", "JOBXML"));
		// publish's only parameter is JOB, an output file with a target in /out; child 1 of its
		// outputs is taken as that job file, which opens in a job editor listing greet's one task.
		process("publish.prcxml", "data \"&JOB\"; set \"" + new File(repo, "jobs/greet.jobxml") + "\"; run;", copy);
		pc.startProcess(new FileInfo("/publish.prcxml", "Item"));
		pc.runProcess(viewer, false, "publish", -1, -1);
		select((LogItem) ((TaskLog) ran(true).getChildAt(0)).getOutputFiles().getChildAt(1));
		menu("View", "View");
		JTable tasks = first(showing(com.ralnoro.ibiomatics.pacman.client.editors.JobEditor.class, null), JTable.class);
		assertEquals(1, tasks.getRowCount());
	}

	@Test(timeout = 60000)
	public void saveOutputsCopiesThemToTheirPlacesAndSaveAsWritesABundleThatReopensWithThemSaved() throws Exception
	{
		JobLog ran = runGreet(false);
		TaskLog task = (TaskLog) ran.getChildAt(0);
		assertFalse(task.areOutputsSaved());
		select(task);
		// Save All... on a task copies its outputs: the log and listing go beside the process as
		// greet.log and greet.lst, and OUT goes to its target.
		menu("File", "Save All...");
		// The task is read again from the bundle after saving, and the later assertSame checks it
		// stays under ran.
		TaskLog saved = (TaskLog) ran.getChildAt(0);
		assertTrue(saved.areOutputsSaved());
		assertEquals(text(task.getLog(), pc), Files.readString(new File(repo, "greet.log").toPath()));
		assertTrue(new File(repo, "greet.lst").isFile() && new File(repo, "out/copy.sas7bdat").isFile());
		select(ran);
		// Save As... on the bundle writes kept.jlgxml at the root; on the task alone it writes
		// task.jlgxml.
		answer("Save", d -> {
			EditorWindow.select(d, "/");
			first(d, JTextField.class).setText("kept");
			button(d, "Save").doClick();
		});
		menu("File", "Save As...");
		select(saved);
		answer("Save", d -> {
			EditorWindow.select(d, "/");
			first(d, JTextField.class).setText("task");
			button(d, "Save").doClick();
		});
		menu("File", "Save As...");
		assertSame(ran, saved.getParent());
		select(ran);
		menu("File", "Close Bundle");
		// A bundle holding only the task reopens labelled as a run of task followed by the task's
		// label.
		pc.startBundle(new FileInfo("/task.jlgxml", "Item"));
		assertTrue(((LogItem) newest().getParent()).getLabel().startsWith("Run of task " + saved.getLabel()));
		pc.startBundle(new FileInfo("/kept.jlgxml", "Item"));
		// The whole bundle reopens with its outputs marked saved and OUT pointing at the saved
		// copy in /out.
		TaskLog reopened = newest();
		assertTrue(reopened.areOutputsSaved());
		assertEquals(new File(repo, "out/copy.sas7bdat").getPath(), ((LogItem) reopened.getOutputFiles().getChildAt(2)).getFile().getPath());
	}

	@Test(timeout = 60000)
	public void reRunSavedRunsTheTaskAsItRanAndFreshTheCurrentProcessWithItsValues() throws Exception
	{
		pc.startProcess(new FileInfo("/greet.prcxml", "Item"));
		pc.runProcess(viewer, false, "greet", -1, -1);
		// The dialog's first text component is WHO; Ann replaces World, as the logs below show.
		JDialog d = window(JDialog.class, "Parameters");
		onEdt(() -> {
			first(d.getContentPane(), javax.swing.text.JTextComponent.class).setText("Ann");
			button(d, "OK").doClick();
		});
		TaskLog task = (TaskLog) ran(false).getChildAt(0);
		// greet is rewritten to say Hi, keeping its three parameters, so each re-run shows whether
		// it used the stored process or the current file.
		process("greet.prcxml", "%put Hi &WHO;\n");
		select(task);
		// Saved runs the task's stored code and values, so the log still reads Hello Ann, and
		// nothing is saved.
		menu("File", "Re-run", "Saved", "Do Not Save Results");
		TaskLog saved = (TaskLog) ran(false).getChildAt(0);
		assertTrue(text(saved.getLog(), pc).contains("\nHello Ann\n"));
		assertFalse(saved.areOutputsSaved());
		select(task);
		// Fresh runs the current file with the task's values, giving Hi Ann, and Save Results
		// writes its log beside the process.
		menu("File", "Re-run", "Fresh", "Save Results");
		TaskLog fresh = (TaskLog) ran(false).getChildAt(0);
		assertTrue(text(fresh.getLog(), pc).contains("\nHi Ann\n"));
		assertTrue(fresh.getLabel().startsWith("Re-run of greet"));
		assertTrue(fresh.areOutputsSaved());
		assertEquals(text(fresh.getLog(), pc), Files.readString(new File(repo, "greet.log").toPath()));
		assertSame(fresh, newest());
	}

	@Test(timeout = 60000)
	public void reRunSavedWithSaveResultsWritesTheLogAndListingBesideTheProcess() throws Exception
	{
		select((TaskLog) runGreet(false).getChildAt(0));
		// Save Results on a Saved re-run writes the log and the listing, with proc print's header
		// row, beside the process.
		menu("File", "Re-run", "Saved", "Save Results");
		TaskLog saved = (TaskLog) ran(false).getChildAt(0);
		assertTrue(saved.areOutputsSaved());
		assertEquals(text(saved.getLog(), pc), Files.readString(new File(repo, "greet.log").toPath()));
		assertTrue(Files.readString(new File(repo, "greet.lst").toPath()).contains("Obs  NAME  AGE"));
	}

	@Test(timeout = 60000)
	public void runPicksAProcessOrAJobFileAndRunsIt() throws Exception
	{
		// A process picked in Run... asks for its parameters first.
		answer("Open", d -> {
			EditorWindow.select(d, "/greet.prcxml");
			button(d, "Open").doClick();
		});
		menu("File", "Run...");
		assertTrue(text(((TaskLog) ran(true).getChildAt(0)).getLog(), pc).contains("\nHello World\n"));
		String job = pc.createJobForProcesses(new FileInfo[] {new FileInfo("/greet.prcxml", "Item")});
		pc.getSelectorController().copyFiles((FileInfo) pc.saveJob(job).getReturnValues(), new FileInfo("/jobs/greet.jobxml", "Item"), null);
		answer("Open", d -> {
			EditorWindow.select(d, "/jobs/greet.jobxml");
			button(d, "Open").doClick();
		});
		// A job file picked in Run... runs with no dialog, and its log is labelled as a run of the
		// job file.
		menu("File", "Run...");
		JobLog jobLog = ran(false);
		assertTrue(jobLog.getLabel().startsWith("Run of greet.jobxml"));
		assertTrue(text(((TaskLog) jobLog.getChildAt(0)).getLog(), pc).contains("\nHello World\n"));
	}

	@Test(timeout = 60000)
	public void showParameterValuesListsTheValuesTheTaskRanWithAndCloseRemovesTheBundle() throws Exception
	{
		JobLog ran = runGreet(false);
		select((TaskLog) ran.getChildAt(0));
		// Show Parameter Values puts one message per parameter, WHO first, three in all.
		popup("Show Parameter Values");
		assertEquals("WHO = World", messageTexts().get(0));
		assertEquals(3, messageTexts().size());
		select(ran);
		// Closing from the popup also clears the selection and the message table.
		popup("Close Bundle");
		assertNull(ran.getParent());
		assertEquals(0, viewer.getBundleTree().getSelectionCount());
		assertEquals(List.of(), messageTexts());
	}

	@Test(timeout = 60000)
	public void withPoolingToolsOffersTheSASManagerAndThePoolChooser() throws Exception
	{
		// pc, viewer and frame now refer to the pooling controller, whose menu bar gains Tools.
		open(true);
		assertEquals(List.of("File", "View", "Tools", "Help"), menus(frame.getJMenuBar()));
		assertEquals("Default", pc.getPool());
		menu("Tools", "SAS Manager");
		assertNotNull(showing(SASManagerClient.class, null));
		// The pool list holds PoolItem entries; Batch is chosen by its name before OK.
		answer("Set Pool", d -> {
			javax.swing.JComboBox pools = first(d, javax.swing.JComboBox.class);
			for (int i = 0; i < pools.getItemCount(); i++)
				if ("Batch".equals(((com.ralnoro.ibiomatics.selector.sassession.serializable.PoolItem) pools.getItemAt(i)).getName()))
					pools.setSelectedIndex(i);
			button(d, "OK").doClick();
		});
		menu("Tools", "Pool Chooser...");
		assertEquals("Batch", pc.getPool());
	}

	/** Starts the program as its main does, on a thread of its own; System.exit parks the thread that calls it for good, as if the program had ended. */
	private void program(String... args)
	{
		// Only exitVM permissions get past the first check, and each one raises exits before it is
		// handled.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission perm)
			{
				if (!perm.getName().startsWith("exitVM"))
					return;
				exits.incrementAndGet();
				// On the event thread the exit becomes an exception, so the event thread lives on
				// for later tests.
				if (SwingUtilities.isEventDispatchThread())
					throw new SecurityException("exit");
				// Any other thread sleeps here for good and ignores interrupts, so code after the
				// exit call never runs.
				for (;;)
					try
					{
						Thread.sleep(60000);
					}
					catch (InterruptedException ex)
					{
					}
			}
		});
		// The repository and a fresh connectionID come first, then the test's options and files in
		// the order given.
		List<String> a = new ArrayList<String>(List.of("repository=" + repo, "connectionID=batch-" + System.nanoTime()));
		a.addAll(List.of(args));
		// Daemon, so a thread parked by the exit check never keeps the JVM alive.
		Thread t = new Thread(() -> JobLogViewerAppLoader.main(a.toArray(new String[0])));
		t.setDaemon(true);
		t.start();
	}

	private void exited() throws Exception
	{
		// Waits up to 600 times at 50 ms, about 30 seconds, for an exit, then requires exactly one
		// and no viewer frame still showing.
		for (int i = 0; i < 600 && exits.get() == 0; i++)
			Thread.sleep(50);
		assertEquals(1, exits.get());
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			assertFalse(f instanceof JobLogViewerAppLoader && f.isShowing());
	}

	private void job(String path) throws Exception
	{
		// A job of greet alone is saved to a temporary file, then copied to path in the
		// repository.
		String job = pc.createJobForProcesses(new FileInfo[] {new FileInfo("/greet.prcxml", "Item")});
		pc.getSelectorController().copyFiles((FileInfo) pc.saveJob(job).getReturnValues(), new FileInfo(path, "Item"), null);
	}

	@Test(timeout = 60000)
	public void aProcessOnTheCommandLineRunsAfterItsParametersAndShowsItsResults() throws Exception
	{
		// The count before the run; the wait below ends when the command-line run adds its bundle.
		int before = PaCManController.bundleRoot.getChildCount();
		program("/greet.prcxml");
		JDialog d = window(JDialog.class, "Parameters");
		// The program's window already shows while its Parameters dialog waits.
		assertTrue(shown(JobLogViewerAppLoader.class).isShowing());
		onEdt(() -> {
			first(d.getContentPane(), javax.swing.text.JTextComponent.class).setText("Batch");
			button(d, "OK").doClick();
		});
		for (int i = 0; i < 600 && PaCManController.bundleRoot.getChildCount() == before; i++)
			Thread.sleep(50);
		TaskLog t = newest();
		// A process given on the command line runs wrapped in a job, labelled as a run of
		// greet.JOBXML.
		assertTrue(((LogItem) t.getParent()).getLabel().startsWith("Run of greet.JOBXML"));
		assertTrue(text(t.getLog(), pc).contains("\nHello Batch\n"));
		// The program stays open after an ordinary run, so no exit was attempted.
		assertEquals(0, exits.get());
	}

	@Test(timeout = 60000)
	public void plainProgramsOnTheCommandLineAskForTheirUnsetMacroVariablesAndRunWithTheValues() throws Exception
	{
		Files.write(new File(repo, "a.sas").toPath(), List.of("%put shade=&shade;"));
		Files.write(new File(repo, "b.sas").toPath(), List.of("%put tint=&tint;"));
		int before = PaCManController.bundleRoot.getChildCount();
		// Each plain program asks in turn for its one unset macro variable: blue goes to shade,
		// red to tint.
		program("/a.sas", "/b.sas");
		for (String value : new String[] {"blue", "red"})
		{
			JDialog d = window(JDialog.class, "Parameters");
			onEdt(() -> {
				first(d.getContentPane(), javax.swing.text.JTextComponent.class).setText(value);
				button(d, "OK").doClick();
			});
			// Waits for this dialog to close, so the next turn's window() cannot find it again.
			for (int i = 0; i < 100 && d.isShowing(); i++)
				Thread.sleep(50);
		}
		for (int i = 0; i < 600 && PaCManController.bundleRoot.getChildCount() == before; i++)
			Thread.sleep(50);
		JobLog jobLog = (JobLog) PaCManController.bundleRoot.getChildAt(0);
		assertTrue(text(((TaskLog) jobLog.getChildAt(0)).getLog(), pc).contains("\nshade=blue\n"));
		assertTrue(text(((TaskLog) jobLog.getChildAt(1)).getLog(), pc).contains("\ntint=red\n"));
	}

	@Test(timeout = 60000)
	public void withHideResultsTheJobLogIsSavedAtJobLogLocationAsAJlgxmlFileAndTheProgramEnds() throws Exception
	{
		// With these options no dialog opens; the job log is saved at /logs/batch with .jlgxml
		// added, and the program exits once.
		program("hideResults=true", "ignoreParameterization=true", "jobLogLocation=/logs/batch", "/greet.prcxml");
		exited();
		pc.startBundle(new FileInfo("/logs/batch.jlgxml", "Item"));
		TaskLog t = newest();
		assertTrue(t.areOutputsSaved());
		assertTrue(text(t.getLog(), pc).contains("\nHello World\n"));
	}

	@Test(timeout = 60000)
	public void runAsBatchWithNoJobExecutionServerTellsTheUserItWasNotSubmittedAndWhy() throws Exception
	{
		job("/jobs/nightly.jobxml");
		int port;
		// Binding port 0 and closing the socket gives a port with nothing listening on it, so the
		// submit is refused.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		program("runAsBatch=true", "connectionURL=http://127.0.0.1:" + port, "/jobs/nightly.jobxml");
		// Waits for the Not Submitted dialog, presses OK and gives back the message text checked
		// below.
		String message = RunProcessTest.answer("Not Submitted", null, "OK");
		assertTrue(message, message.startsWith("An error occurred trying to submit your job: /jobs/nightly.jobxml\njava.net.ConnectException: Connection refused"));
		exited();
	}

	// The rules

	@Test(timeout = 60000)
	public void aBundleReadsBackAsItWasSavedWithTheFilesThatWereNotSavedInIt() throws Exception
	{
		JobLog ran = runGreet(false);
		TaskLog task = (TaskLog) ran.getChildAt(0);
		String log = text(task.getLog(), pc);
		pc.getSelectorController().copyFiles((FileInfo) pc.saveJobLog(ran).getReturnValues(), new FileInfo("/round.jlgxml", "Item"), null);
		pc.close(); // its temporary files go
		// A fresh controller reads the bundle back, so everything it shows comes from the saved
		// file.
		open(false);
		pc.startBundle(new FileInfo("/round.jlgxml", "Item"));
		TaskLog back = newest();
		assertEquals(List.of("Code", "Process", "Outputs"), labels(back));
		assertTrue(back.getApp() instanceof AppItem && back.getOutputFiles().getChildAt(2) instanceof SASTableItem && back.getOutputFiles().getChildAt(2).isLeaf());
		// The log is the first output itself, the same node, not a copy of it.
		assertSame(back.getLog(), back.getOutputFiles().getChildAt(0));
		assertEquals(task.getLabel(), back.getLabel());
		assertEquals(List.of("WHO = World"), List.of(back.getParameterValues()[0].getText()));
		assertEquals(task.getMessages(true).length, back.getMessages(true).length);
		assertEquals(task.getMessages(true)[0].getText(), back.getMessages(true)[0].getText());
		assertEquals(log, text(back.getLog(), pc));
		// The task's settings keep WHO's RESULT, the value it ran with.
		assertEquals("World", ((Hashtable) ((AppItem) back.getApp()).getTask().getSettings().get("WHO")).get("RESULT"));
		assertEquals(new FileInfo("/greet.prcxml", "Item"), back.getApp().getFile());
		assertFalse(back.areOutputsSaved());
		// A task whose process has a file can re-run both ways and needs no destination for its
		// outputs.
		assertTrue(back.canRerunOriginal() && back.canRerunUpdated() && !back.requiresDestination());
	}

	@Test(timeout = 60000)
	public void aTaskOfAProcessWithNoFileOnlyRerunsAsItRanAndSavesItsOutputsToAFolderTheUserPicks() throws Exception
	{
		// A process with no file: startProcess with no argument, its source set directly.
		pc.startProcess();
		pc.setSource("%put Hi;");
		pc.runProcess(viewer, false, "new", -1, -1);
		TaskLog task = (TaskLog) ran(false).getChildAt(0);
		select(task);
		// Without a file only the Saved re-runs are enabled, and its outputs need a destination
		// the user picks.
		assertTrue(item("File", "Re-run", "Saved", "Save Results").isEnabled() && item("File", "Re-run", "Saved", "Do Not Save Results").isEnabled());
		assertFalse(item("File", "Re-run", "Fresh", "Save Results").isEnabled() || item("File", "Re-run", "Fresh", "Do Not Save Results").isEnabled());
		assertTrue(task.requiresDestination());
		new File(repo, "kept").mkdirs();
		// Save All... then asks for a folder, and the log lands in /kept as process.log.
		answer("Save Folder", d -> {
			EditorWindow.select(d, "/kept");
			button(d, "Save").doClick();
		});
		menu("File", "Save All...");
		TaskLog saved = newest();
		assertTrue(saved.areOutputsSaved() && !saved.requiresDestination());
		assertTrue(Files.readString(new File(repo, "kept/process.log").toPath()).contains("\nHi\n"));

		TaskLog withFile = (TaskLog) runGreet(false).getChildAt(0);
		select((LogItem) withFile.getApp());
		// On the App node of a task with a file, Fresh is enabled and Saved is not; on a log node
		// Re-run is disabled entirely.
		assertTrue(item("File", "Re-run", "Fresh", "Save Results").isEnabled() && !item("File", "Re-run", "Saved", "Save Results").isEnabled());
		select(withFile.getLog());
		assertFalse(item("File", "Re-run").isEnabled());
	}

	@Test(timeout = 60000)
	public void aSubmittedBatchJobPostsTheJobItsLogLocationAsAJlgxmlFileTheEmailAndThePool() throws Exception
	{
		job("/jobs/nightly.jobxml");
		// Copy-on-write, because the server's thread adds entries while the test thread reads
		// them.
		List<String> posted = new java.util.concurrent.CopyOnWriteArrayList<String>();
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			posted.add(x.getRequestMethod() + " " + x.getRequestURI().getPath() + "?" + x.getRequestURI().getQuery());
			// A length of -1 sends status 200 with no body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
		try
		{
			program("runAsBatch=true", "connectionURL=http://127.0.0.1:" + server.getAddress().getPort(), "jobLogLocation=/logs/nightly.txt", "emailAddress=me@example.com", "sasPoolName=Batch", "/jobs/nightly.jobxml");
			String message = RunProcessTest.answer("Job Submitted", null, "OK");
			assertTrue(message, message.startsWith("Job, nightly.jobxml, submitted successfully.\n\nThe results will be saved to: /logs/nightly.txt.jlgxml\n\nStatus of the submission will be sent to: me@example.com"));
			// The submission is a single POST to the job execution servlet, carrying the job path,
			// the log location with .jlgxml added, the email and the pool.
			assertEquals(List.of("POST /sas-sdd-apps/secure/JobExecutionServlet?domainURI0=/jobs/nightly.jobxml&jobLogLocation=/logs/nightly.txt.jlgxml&emailAddress=me@example.com&sasPoolName=Batch"), posted);
			exited();
		}
		finally
		{
			// stop(0) ends the server at once, even when an assertion failed.
			server.stop(0);
		}
	}
}
