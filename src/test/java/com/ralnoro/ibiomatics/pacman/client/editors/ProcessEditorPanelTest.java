/*
 * Exercises the process editor's File, Edit and popup menus by clicking real menu items on the
 * event thread inside a new ProcessEditorAppLoader for each test. Each app is opened on a
 * temporary repository that holds report.sas and a text file that is not a program. Modal dialogs
 * are answered by daemon threads that poll for a showing dialog with the expected title and button
 * and then act on the event thread. Anything those answers throw is collected and rethrown from
 * stop, since an exception on the event thread would not fail the test by itself. Each test starts
 * its answers before the menu click that opens the dialog, then asserts on the editor text, the
 * parameter table, the title and the files on disk.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.all;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.exits;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.editor.CodeEditorDefaults;
import com.ralnoro.editor.CodeEditorPane;
import com.ralnoro.ibiomatics.pacman.client.EditorWindow;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.client.ProgramWindows;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** The process editor's file and edit jobs, through its own window over the stand-ins. */
public class ProcessEditorPanelTest
{
	/**
	 * Gives every app opened in this JVM its own connectionID, such as pe1 and then pe2, even
	 * across tests.
	 */
	private static final AtomicInteger connections = new AtomicInteger();
	/**
	 * Holds three macro variable references, X from the %let plus DSN and TTL, which the tests
	 * expect to find as parameters.
	 */
	private static final String REPORT = "%let x = 1;\nproc print data=&dsn(obs=&x);\n  title \"&ttl\";\nrun;\n";

	/**
	 * Filled on the event thread and read on the test thread, hence a thread-safe list; stop
	 * rethrows only the first failure.
	 */
	private static final List<Throwable> failures = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A dialog left unanswered would block a menu click, so the test fails after 60 seconds
	 * instead of hanging.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);
	private File repo;
	private ProcessEditorAppLoader app;
	private ProcessEditorPanel panel;

	@Before
	public void start() throws Exception
	{
		repo = tmp.newFolder("repo");
		new File(repo, "progs").mkdirs();
		Files.writeString(new File(repo, "progs/report.sas").toPath(), REPORT);
		Files.writeString(new File(repo, "progs/notes.txt").toPath(), "not a program");
		open("/progs/report.sas");
	}

	private void open(String... files) throws Exception
	{
		// The arguments are the repository, a new connection ID and then the files to open, here
		// /progs/report.sas from start.
		List<String> args = new ArrayList<String>(List.of("repository=" + repo, "connectionID=pe" + connections.incrementAndGet()));
		args.addAll(List.of(files));
		// The window is built and shown on the event thread; invokeAndWait returns only after
		// that, so the panel lookup finds it.
		SwingUtilities.invokeAndWait(() -> {
			app = new ProcessEditorAppLoader(args.toArray(new String[0]), null);
			app.setSize(800, 600);
			app.setVisible(true);
		});
		panel = first(app.getContentPane(), ProcessEditorPanel.class);
	}

	@After
	public void stop() throws Exception
	{
		// Leftover dialogs are disposed first; panel.close runs only while a controller remains,
		// since a test that exits the window has already released it.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog)
					w.dispose();
			if (pc() != null)
				panel.close(true);
			app.dispose();
		});
		// Rethrows a failure that an answer recorded on the event thread, so the test is reported
		// as failed.
		if (!failures.isEmpty())
			throw new AssertionError(failures.remove(0));
	}

	private PaCManController pc()
	{
		return panel.getPaCManController();
	}

	private CodeEditorPane pane()
	{
		return panel.getCodeEditor().getEditorPane();
	}

	private String file(String path) throws Exception
	{
		return Files.readString(new File(repo, path).toPath());
	}

	private static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	private void menu(String menu, String item) throws Exception
	{
		// invokeAndWait returns only after the click handler has finished, including any modal
		// dialog it showed, so an answer must be started before this call.
		edt(ProgramWindows.item(app.getJMenuBar(), menu, item)::doClick);
	}

	/** Answers, on the event thread, the next showing dialog of that title that has a button with that text. */
	private static void answer(String title, String button, Consumer<JDialog> how)
	{
		// Polls every 30 ms for up to ten seconds; the first matching dialog is handed to how and
		// the thread ends, so each call answers at most one dialog and gives up silently after the
		// timeout.
		Thread t = new Thread(() -> {
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; )
			{
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()) && button(w, button) != null)
					{
						// Runs later on the event thread, which a modal dialog keeps dispatching,
						// so how acts while the dialog is still showing.
						SwingUtilities.invokeLater(() -> {
							try
							{
								how.accept((JDialog) w);
							}
							catch (Throwable ex)
							{
								// The failing dialog is disposed so the blocked menu call can
								// return and stop can rethrow the recorded failure.
								failures.add(ex);
								w.dispose();
							}
						});
						return;
					}
				try
				{
					Thread.sleep(30);
				}
				catch (InterruptedException ex)
				{
					return;
				}
			}
		});
		// A daemon thread does not keep the JVM alive if its dialog never shows.
		t.setDaemon(true);
		t.start();
	}

	private static void answer(String title, String button)
	{
		answer(title, button, d -> button(d, button).doClick());
	}

	private static AbstractButton button(Container c, String text)
	{
		// Returns the first button whose text matches exactly, or null; answer also uses the null
		// to skip dialogs that lack the button.
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/** The names the chooser shows in the folder at path. */
	private static List<String> listed(JDialog chooser, String folder)
	{
		EditorWindow.select(chooser, folder);
		JTree tree = first(chooser, JTree.class);
		// The selected folder is expanded before its node's children are read as the listed names.
		tree.expandPath(tree.getSelectionPath());
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < node.getChildCount(); i++)
			names.add(node.getChildAt(i).toString());
		return names;
	}

	private static void saveAs(JDialog chooser, String folder, String name)
	{
		EditorWindow.select(chooser, folder);
		// The name is typed without an extension; saveAsAddsTheExtensionAndCancelSavesNothing
		// shows that .sas is added.
		first(chooser, JTextField.class).setText(name);
		button(chooser, "Save").doClick();
	}

	private void type(String text) throws Exception
	{
		// Like typing, this inserts at the caret or replaces the current selection.
		edt(() -> pane().replaceSelection(text));
	}

	private List<String> parameterNames()
	{
		JTable table = first(panel, JTable.class);
		List<String> names = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++)
			names.add(String.valueOf(table.getValueAt(row, 1)));
		return names;
	}

	private Hashtable parameter(String id)
	{
		// The entries of parameterList are Hashtables with an "id" key; the first match is
		// returned, or null if none matches.
		for (Object p : pc().parameterList)
			if (id.equals(((Hashtable) p).get("id")))
				return (Hashtable) p;
		return null;
	}

	// The jobs

	@Test
	public void openListsProgramsAndProcessesAndShowsCodeParametersAndName() throws Exception
	{
		// Starts a new process first, so the Open below must load report.sas again.
		edt(() -> panel.newAction.actionPerformed(null));
		// A process file with a source field; it should be listed only under the Process filter.
		Files.writeString(new File(repo, "progs/saved.prcxml").toPath(), "<fields class=\"table\"><field name=\"source\">%put &amp;greeting;</field></fields>");
		List<List<String>> seen = new ArrayList<List<String>>();
		answer("Open", "Open", d -> {
			// The folder is listed under the default filter and again under Process; the
			// assertions that follow check the two lists.
			seen.add(listed(d, "/progs"));
			first(d, JComboBox.class).setSelectedItem("Process");
			seen.add(listed(d, "/progs"));
			first(d, JComboBox.class).setSelectedItem("SAS Program");
			EditorWindow.select(d, "/progs/report.sas");
			button(d, "Open").doClick();
		});
		menu("File", "Open...");
		assertEquals(List.of("report.sas"), seen.get(0));
		assertEquals(List.of("saved.prcxml"), seen.get(1));
		assertEquals(REPORT, panel.getCodeEditor().getText());
		assertTrue(parameterNames().toString(), parameterNames().containsAll(List.of("X", "DSN", "TTL")));
		// The title joins the file name, its folder in parentheses and the repository.
		assertEquals("Process Editor - report.sas-(/progs) from REPOSITORY", app.getTitle());

		// Cancelling the chooser leaves both the code and the open file unchanged.
		answer("Open", "Cancel");
		menu("File", "Open...");
		assertEquals(REPORT, panel.getCodeEditor().getText());
		assertEquals("/progs/report.sas", pc().getCurrentOpenFileInfo().getPath());
	}

	@Test
	public void newClearsToAnEmptyProcessAfterAskingToSave() throws Exception
	{
		type("%let y = 2;\n");
		// Cancelling the save prompt aborts New and keeps the typed text.
		answer("Warning", "Cancel");
		menu("File", "New");
		assertTrue(panel.getCodeEditor().getText().startsWith("%let y = 2;"));

		// No discards the changes without saving, so the file on disk still holds REPORT.
		answer("Warning", "No");
		menu("File", "New");
		assertEquals("", panel.getCodeEditor().getText());
		assertFalse(parameterNames().contains("X"));
		assertNull(pc().getCurrentOpenFileInfo());
		assertEquals("Process Editor - Untitled", app.getTitle());
		assertEquals(REPORT, file("progs/report.sas"));
	}

	@Test
	public void editMenuEditsTheCode() throws Exception
	{
		edt(() -> {
			// Focus and a caret at 0 make the typing and the first paste land at the start of the
			// code.
			pane().requestFocusInWindow();
			pane().setCaretPosition(0);
		});
		type("/* top */\n");
		menu("Edit", "Undo");
		assertEquals(REPORT, pane().getText());
		menu("Edit", "Redo");
		assertEquals("/* top */\n" + REPORT, pane().getText());

		edt(() -> pane().select(0, 10));
		menu("Edit", "Cut");
		assertEquals(REPORT, pane().getText());
		edt(() -> pane().setCaretPosition(pane().getDocument().getLength()));
		menu("Edit", "Paste");
		assertEquals(REPORT + "/* top */\n", pane().getText());
		// Characters 0 to 4 are "%let", which Copy then pastes at the end.
		edt(() -> pane().select(0, 4));
		menu("Edit", "Copy");
		edt(() -> pane().setCaretPosition(pane().getDocument().getLength()));
		menu("Edit", "Paste");
		assertEquals(REPORT + "/* top */\n%let", pane().getText());

		menu("Edit", "Select All");
		assertEquals(pane().getText(), pane().getSelectedText());
		// Clear All is undone as a single step, which brings back the whole text.
		menu("Edit", "Clear All");
		assertEquals("", pane().getText());
		menu("Edit", "Undo");
		assertEquals(REPORT + "/* top */\n%let", pane().getText());
	}

	@Test
	public void findGoToLineAndOptions() throws Exception
	{
		edt(() -> pane().setCaretPosition(0));
		menu("Edit", "Find...");
		// The menu call returns while Find is still showing, so the dialog is looked up directly
		// rather than answered.
		JDialog find = (JDialog) findWindow("Find");
		edt(() -> {
			// Searching for "TITLE" selects "title", which shows that the search ignores case.
			first(find, JTextField.class).setText("TITLE");
			button(find, "Find Next").doClick();
		});
		assertEquals("title", pane().getSelectedText());
		assertEquals(REPORT.indexOf("title"), pane().getSelectionStart());
		edt(find::dispose);

		answer("Go To Line", "OK", d -> {
			first(d, JTextField.class).setText("3");
			button(d, "OK").doClick();
		});
		menu("Edit", "Go To Line...");
		assertEquals(REPORT.indexOf("  title"), pane().getCaretPosition());

		fontSize(16);
		assertEquals(16, pane().getFont().getSize());
		// Restores the default size, because a changed size would carry into later tests.
		fontSize(12); // the defaults are shared
	}

	private void fontSize(int size) throws Exception
	{
		answer("Editor Options", "OK", d -> {
			// The first spinner in the dialog is set as the font size.
			all(d, JSpinner.class).get(0).setValue(size);
			button(d, "OK").doClick();
		});
		menu("Edit", "Options...");
	}

	private static Window findWindow(String title)
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return w;
		throw new AssertionError("no window " + title);
	}

	@Test
	public void thePopupMenuParsesAndEdits() throws Exception
	{
		JPopupMenu popup = panel.getCodeEditor().getPopupMenu();
		List<String> labels = new ArrayList<String>();
		for (JMenuItem mi : all(popup, JMenuItem.class))
			labels.add(mi.getText());
		// containsAll lets the popup hold more items than these.
		assertTrue(labels.toString(), labels.containsAll(List.of("Undo", "Redo", "Cut", "Copy", "Paste", "Select All", "Parse", "Show Parameters", "Test (No Save)", "Insert Code")));

		edt(() -> pane().setCaretPosition(pane().getDocument().getLength()));
		type("%put &extra;\n");
		// Parse from the popup adds EXTRA from the newly typed line to the parameters.
		edt(() -> popupItem(popup, "Parse").doClick());
		assertTrue(parameterNames().toString(), parameterNames().containsAll(List.of("X", "DSN", "TTL", "EXTRA")));
		edt(() -> popupItem(popup, "Select All").doClick());
		assertEquals(pane().getText(), pane().getSelectedText());
	}

	private static JMenuItem popupItem(JPopupMenu popup, String text)
	{
		for (JMenuItem mi : all(popup, JMenuItem.class))
			if (text.equals(mi.getText()))
				return mi;
		throw new AssertionError("no popup item " + text);
	}

	@Test
	public void saveWritesTheProcessAndReopeningGivesItBack() throws Exception
	{
		edt(() -> pane().setCaretPosition(0));
		type("/* edited */\n");
		// Column 5 holds the required flag; setting it for DSN shows up after the reopen as "Y".
		edt(() -> first(panel, JTable.class).setValueAt(Boolean.TRUE, parameterNames().indexOf("DSN"), 5)); // required
		List<String> names = parameterNames();
		menu("File", "Save");
		// Save writes the process as XML under the .sas name rather than as plain source.
		assertTrue(file("progs/report.sas").startsWith("<?xml"));
		String saved = file("progs/report.sas");

		edt(() -> panel.newAction.actionPerformed(null));
		answer("Open", "Open", d -> {
			EditorWindow.select(d, "/progs/report.sas");
			button(d, "Open").doClick();
		});
		menu("File", "Open...");
		assertEquals("/* edited */\n" + REPORT, panel.getCodeEditor().getText());
		assertEquals(names, parameterNames());
		assertEquals("Y", parameter("DSN").get("required"));
		assertEquals("N", parameter("TTL").get("required"));

		answer("Save", "Save", d -> saveAs(d, "/progs", "copy"));
		menu("File", "Save As...");
		// Save As writes the same content as Save did, to copy.sas, and the title follows the new
		// file.
		assertEquals(saved, file("progs/copy.sas"));
		assertEquals("Process Editor - copy.sas-(/progs) from REPOSITORY", app.getTitle());

		// The chooser's proposed name is accepted unchanged, and the plain code lands in
		// copy_source.sas.
		answer("Save", "Save", d -> button(d, "Save").doClick());
		menu("File", "Save Source As...");
		assertEquals("/* edited */\n" + REPORT, file("progs/copy_source.sas"));
	}

	@Test
	public void refreshSavesAndRestartsTheProcessKeepingFileAndChanges() throws Exception
	{
		edt(() -> pane().setCaretPosition(pane().getDocument().getLength()));
		type("%put &more;\n");
		// Refresh reparses the changed code but leaves the file on disk and the modified flag as
		// they were.
		menu("File", "Refresh");
		assertEquals(REPORT + "%put &more;\n", pc().getSource());
		assertTrue(parameterNames().toString(), parameterNames().containsAll(List.of("X", "DSN", "TTL", "MORE")));
		assertEquals("/progs/report.sas", pc().getCurrentOpenFileInfo().getPath());
		assertEquals(REPORT, file("progs/report.sas"));
		assertTrue(pane().getCodeEditorDocument().isDocumentModified());
	}

	@Test
	public void closingWithChangesAsksAndCancelKeepsTheWindow() throws Exception
	{
		type("%let z = 3;\n");
		answer("Warning", "Cancel");
		// Sends the same event as the window's close box.
		edt(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
		assertTrue(app.isShowing());
		assertTrue(pc() != null);

		// Yes saves the change before the exit and releases the controller, as the checks after
		// the exit show.
		answer("Warning", "Yes");
		assertTrue(exits(() -> {
			try
			{
				menu("File", "Exit");
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		}));
		assertTrue(file("progs/report.sas").contains("%let z = 3;"));
		assertNull(pc());
	}

	// The rules they rest on

	@Test
	public void editsUndoAndSaveSetTheDirtyState() throws Exception
	{
		// A freshly opened file is unmodified, and undoing back to that state clears the flag
		// again.
		assertFalse(pane().getCodeEditorDocument().isDocumentModified());
		type("x");
		assertTrue(pane().getCodeEditorDocument().isDocumentModified());
		menu("Edit", "Undo");
		assertFalse(pane().getCodeEditorDocument().isDocumentModified());
		menu("Edit", "Redo");
		assertTrue(pane().getCodeEditorDocument().isDocumentModified());
		menu("File", "Save");
		assertFalse(pane().getCodeEditorDocument().isDocumentModified());
		assertFalse(pc().isDirty());
		// No answer is started here, so a prompt would block until the timeout.
		menu("File", "New"); // nothing to ask
		assertEquals("", pane().getText());
	}

	@Test
	public void saveAsAddsTheExtensionAndCancelSavesNothing() throws Exception
	{
		type("x");
		answer("Save", "Cancel");
		menu("File", "Save As...");
		// Cancel writes nothing: the folder still holds only the two original files, and the edit
		// stays unsaved.
		assertEquals(List.of("notes.txt", "report.sas"), List.of(new File(repo, "progs").list()).stream().sorted().toList());
		assertTrue(pane().getCodeEditorDocument().isDocumentModified());

		// Saving as "top" at the root gives top.sas, and the editor switches to that file.
		answer("Save", "Save", d -> saveAs(d, "/", "top"));
		menu("File", "Save As...");
		assertTrue(new File(repo, "top.sas").isFile());
		assertEquals("/top.sas", pc().getCurrentOpenFileInfo().getPath());
	}

	@Test
	public void aViewOnlyEditorKeepsTheCodeFromChanges() throws Exception
	{
		ProcessEditorPanel[] viewer = new ProcessEditorPanel[1];
		edt(() -> {
			// A second panel over the same controller, opened view-only; typing into it leaves the
			// code unchanged, disables Save and leaves nothing to undo.
			viewer[0] = new ProcessEditorPanel(app, true, pc(), new CodeEditorDefaults(), null);
			viewer[0].getMenuBar();
			viewer[0].getCodeEditor().getEditorPane().replaceSelection("x");
		});
		assertEquals(REPORT, viewer[0].getCodeEditor().getText());
		assertFalse(viewer[0].saveSASAction.isEnabled());
		assertFalse(viewer[0].canUndo());
	}

	@Test
	public void openingAFileThatIsNoProgramShowsWhy() throws Exception
	{
		answer("Open", "Open", d -> {
			// The All Files filter makes notes.txt selectable; the warning's answer is already
			// polling when Open is pressed.
			first(d, JComboBox.class).setSelectedItem("All Files");
			EditorWindow.select(d, "/progs/notes.txt");
			button(d, "Open").doClick();
		});
		List<String> shown = new ArrayList<String>();
		answer("Warning", "OK", d -> {
			shown.add(first(d, JOptionPane.class).getMessage().toString());
			button(d, "OK").doClick();
		});
		menu("File", "Open...");
		assertTrue(shown.toString(), shown.get(0).contains("Not a SAS program or process file"));
		// The rejected file leaves the loaded code in place.
		assertEquals(REPORT, pane().getText());
	}
}
