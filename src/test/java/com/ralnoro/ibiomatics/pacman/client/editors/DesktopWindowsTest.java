/*
 * Runs the desktop's editor windows, log windows, menu bar and toolbar end to end against a
 * repository folder that is rebuilt before each test. Each test calls start to build a desktop
 * through DesktopDriver, acts on it by clicks and typing sent on the Swing event thread through
 * edt, and checks window text, repository files, the clipboard, colours and enabled states. A
 * modal dialog blocks the click that opens it, so its answer runs on a helper thread (answer,
 * answerAll) that is started before the click and joined after it. Runs and log windows appear
 * later, so waitFor polls for them, and stop closes the controllers and disposes every window
 * after each test.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.exits;
import static com.ralnoro.ibiomatics.pacman.client.editors.DesktopDriver.answer;
import static com.ralnoro.ibiomatics.pacman.client.editors.DesktopDriver.find;
import static com.ralnoro.ibiomatics.pacman.client.editors.DesktopDriver.named;
import static org.junit.Assert.*;

import com.ralnoro.editor.CodeEditorPane;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.selector.client.SelectorExplorer;
import com.ralnoro.ibiomatics.selector.sassession.serializable.PoolItem;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The desktop's editor and log windows, and the menu bar and toolbar acting on the selected one. */
public class DesktopWindowsTest
{
	/**
	 * Each test gets a fresh folder that is deleted afterwards, so files written by one test never
	 * reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * This stays null until start is called; stop checks for that so a test that fails before
	 * starting has nothing to close.
	 */
	private DesktopDriver desktop;
	private File repo;

	@Before
	public void makeRepository() throws Exception
	{
		// The repository holds progs with two programs and a log with one line of each kind the
		// colouring tells apart: a numbered source line, NOTE, WARNING and ERROR at the line
		// start, an indented ERROR and a mixed-case Error. Tests add their own files with write
		// before they call start.
		repo = tmp.newFolder("repo");
		new File(repo, "progs").mkdirs();
		write("progs/a.sas", "data a;\n  x = 1;\nrun;\n");
		write("progs/b.sas", "%let n = 2;\ndata b;\n  y = &n;\nrun;\n");
		write("progs/run.log", "1    data x; set y; run;\nNOTE: SAS started.\nWARNING: Check this.\nERROR: File WORK.Y.DATA does not exist.\n  ERROR indented\nError: mixed case\n");
	}

	/** The desktop on the repository, started as its main starts it with these arguments. */
	private void start(String... args) throws Exception
	{
		// The connectionID argument carries System.nanoTime, so a desktop started twice in one
		// test gets a new value each time; any extra arguments follow it, after the repository
		// argument that DesktopDriver puts first.
		List<String> a = new ArrayList<String>(List.of("connectionID=desk-" + System.nanoTime()));
		a.addAll(List.of(args));
		desktop = new DesktopDriver(repo.getPath(), a.toArray(new String[0]));
	}

	@After
	public void stop() throws Exception
	{
		if (desktop == null)
			return;
		// The controllers of editor windows are closed before the desktop's own, and absent
		// controllers are skipped.
		for (JInternalFrame f : frames())
			if (f instanceof RemoteDMSInternalFrame && editor(f).getPaCManController() != null)
				editor(f).getPaCManController().close();
		if (desktop.dms.getPacmanController() != null)
			desktop.dms.getPacmanController().close();
		// Every Window is disposed, not only the desktop, so dialogs and frames such as the
		// manager frame that a test left showing go as well.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	private void write(String path, String text) throws Exception
	{
		// The path is relative to the repository root and its folder must already exist;
		// makeRepository creates progs.
		Files.writeString(new File(repo, path).toPath(), text);
	}

	private String read(String path) throws Exception
	{
		return Files.readString(new File(repo, path).toPath());
	}

	private static void edt(Runnable r) throws Exception
	{
		// This blocks until the event thread has run r, so anything read afterwards reflects it;
		// it must not be called on the event thread itself, where invokeAndWait throws.
		SwingUtilities.invokeAndWait(r);
	}

	private static <T> T edt(Callable<T> c) throws Exception
	{
		// The one-element array carries the value out of the lambda; a checked exception is
		// wrapped, and invokeAndWait hands any throwable to the caller as an
		// InvocationTargetException.
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = c.call();
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		});
		return (T) result[0];
	}

	private static void waitFor(String what, Callable<Boolean> done) throws Exception
	{
		// The condition is polled up to 400 times, 50 ms apart (about 20 s), and each check runs
		// on the event thread so it sees settled Swing state; a condition that is true at the
		// third check returns after about 100 ms.
		for (int i = 0; i < 400; i++)
		{
			if (edt(done))
				return;
			Thread.sleep(50);
		}
		fail("waited in vain for " + what);
	}

	/** The toolbar button with the tooltip. */
	private JButton tool(String tip)
	{
		// The toolbar is the first JToolBar under the content pane (named ignores the text for
		// components that are not buttons), and its buttons are matched by tooltip, not by text.
		for (Object b : find(named(desktop.dms.getContentPane(), JToolBar.class, ""), JButton.class, new ArrayList()))
			if (tip.equals(((JButton) b).getToolTipText()))
				return (JButton) b;
		throw new AssertionError("no tool " + tip);
	}

	private void click(String tip) throws Exception
	{
		// When the click opens a modal dialog, this call does not return until the dialog closes,
		// so an answering thread must already be running.
		edt(() -> tool(tip).doClick());
	}

	private JInternalFrame[] frames()
	{
		return desktop.desktop().getAllFrames();
	}

	private JInternalFrame selected()
	{
		return desktop.desktop().getSelectedFrame();
	}

	private static ProcessEditorPanel editor(JInternalFrame f)
	{
		return ((RemoteDMSInternalFrame) f).getRemoteDMSPanel();
	}

	private static CodeEditorPane pane(JInternalFrame f)
	{
		// A log window keeps its text in the pane of its log list viewer and an editor window in
		// its code editor; any other frame fails the cast in editor.
		return f instanceof RemoteDMSLogFrame ? ((RemoteDMSLogFrame) f).getRemoteDMSLogPanel().getLogListViewer().getEditorPane()
			: editor(f).getCodeEditor().getEditorPane();
	}

	private static String text(JInternalFrame f)
	{
		return f instanceof RemoteDMSLogFrame ? ((RemoteDMSLogFrame) f).getText() : editor(f).getCodeEditor().getText();
	}

	/** Types the text at the caret of the window's editor, as keys do. */
	private static void type(JInternalFrame f, int at, String text) throws Exception
	{
		edt(() -> {
			// Moving the caret and then replacing the empty selection inserts at that offset
			// through the document, as a keystroke does; type(b, 0, "") inserts nothing and only
			// puts the caret at the start, so a later Paste prepends.
			pane(f).setCaretPosition(at);
			pane(f).replaceSelection(text);
		});
	}

	/** Selects the text with the mouse, so that the window's listeners see it. */
	private static void mouseSelect(JInternalFrame f, int start, int end) throws Exception
	{
		edt(() -> {
			pane(f).select(start, end);
			// The left-button release with click count 1 is the event the window's mouse listeners
			// react to; select alone would change the selection without it, and the Cut and Copy
			// states checked later follow this event.
			pane(f).dispatchEvent(new MouseEvent(pane(f), MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
		});
	}

	private static JInternalFrame select(JInternalFrame f) throws Exception
	{
		return DesktopDriver.select(f);
	}

	/** Opens the menu (its listener sets what it offers) and closes it again. */
	private JMenu openMenu(String name) throws Exception
	{
		// Selecting and then deselecting the menu fires its menu listener without leaving the
		// popup open; tests call this before they read item states or the Window list.
		JMenu menu = named(desktop.dms.getJMenuBar(), JMenu.class, name);
		edt(() -> {
			menu.setSelected(true);
			menu.setSelected(false);
		});
		return menu;
	}

	private JMenuItem item(String text)
	{
		// The search is depth-first through submenus via getMenuComponents, and the first item
		// whose text is exactly equal wins.
		return named(desktop.dms.getJMenuBar(), JMenuItem.class, text);
	}

	/** Clicks the menu item on the event thread, as the user does. */
	private void menu(String item) throws Exception
	{
		edt(() -> item(item).doClick());
	}

	/** Clicks the menu item and answers the modal dialog of that title. */
	private void dialog(String item, String title, Consumer<JDialog> answer) throws Exception
	{
		// The answering thread starts before the click because the click blocks this thread until
		// the modal dialog closes; join waits at most 10 s and does not fail when no dialog came.
		Thread t = answer(title, answer);
		menu(item);
		t.join(10000);
	}

	/** The showing dialog of that title. */
	private static JDialog showing(String title) throws Exception
	{
		// This is used after a click that has already returned, so the dialog it finds does not
		// block; it searches for up to about 10 s (200 tries, 50 ms apart).
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Answers the next n dialogs of that title with the button. */
	private static Thread answerAll(String title, int n, String button)
	{
		Thread t = new Thread(() -> {
			for (int i = 0; i < n; i++)
			{
				try
				{
					// Each round starts one answer thread and waits for it, then pauses 200 ms so
					// the answered dialog can close before the next search for that title; a
					// dialog that never comes costs 10 s per round.
					answer(title, d -> named(d, AbstractButton.class, button).doClick()).join(10000);
					Thread.sleep(200);
				}
				catch (InterruptedException ex)
				{
					return;
				}
			}
		});
		t.start();
		return t;
	}

	/** Chooses the repository item in the selector's Open or Save dialog. */
	private static void choose(JDialog d, String name, String button)
	{
		JTree tree = named(d, JTree.class, "");
		// Each row is expanded while the loop walks, so getRowCount grows and nested items such as
		// those in progs come into view in the same pass; the last matching row stays selected.
		for (int r = 0; r < tree.getRowCount(); r++)
		{
			tree.expandRow(r);
			if (tree.getPathForRow(r).getLastPathComponent().toString().equals(name))
				tree.setSelectionRow(r);
		}
		// For Save the name field is filled too, since a new name like c.sas has no row to select.
		if (button.equals("Save"))
			named(d, JTextField.class, "").setText(name);
		named(d, AbstractButton.class, button).doClick();
	}

	private JTree explorer()
	{
		return ((SelectorExplorer) named(desktop.dms.getContentPane(), SelectorExplorer.class, "")).getMainTree();
	}

	/** Selects the item in the explorer tree; returns its row. */
	private int explorerSelect(String name) throws Exception
	{
		JTree tree = explorer();
		// This is the same expanding walk, but it stops at the first match and returns its row,
		// which the Job Log Viewer step uses for the row bounds; a missing item surfaces from
		// invokeAndWait wrapped in an InvocationTargetException.
		return edt(() -> {
			for (int r = 0; r < tree.getRowCount(); r++)
			{
				tree.expandRow(r);
				if (tree.getPathForRow(r).getLastPathComponent().toString().equals(name))
				{
					tree.setSelectionRow(r);
					return r;
				}
			}
			throw new AssertionError("no " + name + " in the explorer");
		});
	}

	/** Double-clicks the item in the explorer, which opens it. */
	private void explorerOpen(String name) throws Exception
	{
		explorerSelect(name);
		JTree tree = explorer();
		// The double-click event holds a fixed point and a click count of 2, not the row's
		// position, so the item acted on is the one selected just before.
		edt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false)));
	}

	/** The window that the explorer's Open of the repository file opened (or reused), selected. */
	private JInternalFrame open(String name) throws Exception
	{
		explorerOpen(name);
		// The frame selected after the double-click is taken as the one opened or reused, and is
		// selected again through setSelected so that commands act on it.
		return select(selected());
	}

	private static String clipboard() throws Exception
	{
		// Cut and Copy are checked through the system clipboard, so these tests need one that can
		// be read.
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	private static List<String> parameters(JInternalFrame f)
	{
		List<String> ids = new ArrayList<String>();
		// Each parameter is a Hashtable whose id is the variable's name; the tests expect upper
		// case, so %let k gives K.
		for (Object p : editor(f).getPaCManController().parameterList)
			ids.add((String) ((Hashtable) p).get("id"));
		return ids;
	}

	private RemoteDMSLogFrame logWindow() throws Exception
	{
		waitFor("a log window", () -> {
			for (JInternalFrame f : frames())
				if (f instanceof RemoteDMSLogFrame)
					return true;
			return false;
		});
		// If the wait succeeds, the window exists; null comes back only if it closed in between,
		// since waitFor fails the test after about 20 s.
		for (JInternalFrame f : frames())
			if (f instanceof RemoteDMSLogFrame)
				return (RemoteDMSLogFrame) f;
		return null;
	}

	/** The colour of the first log line that the pattern matches. */
	private static Color color(RemoteDMSLogFrame log, String pattern)
	{
		String[] lines = log.getText().split("\n");
		// The variable at is the offset of line i, advanced by the line's length plus one for its
		// newline; in run.log the first line has 24 characters, so NOTE starts at 25. Only the
		// first character's colour is read, and matches needs the whole line, hence patterns
		// ending in .*.
		for (int i = 0, at = 0; i < lines.length; at += lines[i].length() + 1, i++)
			if (lines[i].matches(pattern))
				return StyleConstants.getForeground(pane(log).getCodeEditorDocument().getCharacterElement(at).getAttributes());
		throw new AssertionError("no log line " + pattern);
	}

	/** What the program writes to the error stream while the action runs. */
	private static String errors(Callable<Object> action) throws Exception
	{
		PrintStream old = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The replacement stream flushes on each write, and System.err is restored in finally even
		// when the action throws; output from other threads during the action is captured too.
		System.setErr(new PrintStream(out, true));
		try
		{
			action.call();
		}
		finally
		{
			System.setErr(old);
		}
		return out.toString();
	}

	/** The desktop's results of runs: the bundles of the Results tab. */
	private int bundles()
	{
		// The count is the number of children of the bundle tree's root; tests take it before
		// Submit and wait for one more per run.
		return desktop.dms.getJobLogViewer().getBundleTree().getModel().getChildCount(desktop.dms.getJobLogViewer().getBundleTree().getModel().getRoot());
	}

	// The jobs

	@Test(timeout = 60000)
	public void newAndOpenMakeWindowsAndTheWindowMenuListsSelectsMinimizesAndRestoresThem() throws Exception
	{
		start();
		// The desktop starts with one window; New adds a second and selects it.
		JInternalFrame first = frames()[0];
		click("New");
		assertEquals(2, frames().length);
		JInternalFrame second = selected();
		assertNotSame(first, second);
		// Open from the menu loads a.sas into the selected window, which was empty, so the count
		// stays at two; the toolbar Open that follows finds that window in use and makes a third.
		dialog("Open...", "Open", d -> choose(d, "a.sas", "Open"));
		assertEquals(2, frames().length);
		assertSame(second, selected());
		assertTrue(second.getTitle().contains("a.sas"));
		assertEquals("data a;\n  x = 1;\nrun;\n", text(second));
		Thread t = answer("Open", d -> choose(d, "b.sas", "Open"));
		click("Open");
		t.join(10000);
		assertEquals(3, frames().length);
		assertTrue(selected().getTitle().contains("b.sas"));
		menu("New");
		assertEquals(4, frames().length);

		JMenu window = openMenu("Window");
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < window.getItemCount(); i++)
			items.add(window.getItem(i).getText());
		// The four windows plus Minimize All Windows make five items, so the last item has index
		// 4.
		assertEquals(5, items.size());
		assertTrue(items.contains(second.getTitle()) && items.contains(first.getTitle()));
		assertEquals("Minimize All Windows", items.get(4));
		edt(() -> window.getItem(items.indexOf(second.getTitle())).doClick());
		assertSame(second, selected());
		// The same item toggles: once the windows are minimized, reopening the menu relabels it
		// Restore All Windows, and clicking it again restores every frame.
		edt(() -> window.getItem(4).doClick());
		for (JInternalFrame f : frames())
			assertTrue(f.isIcon());
		assertEquals("Restore All Windows", openMenu("Window").getItem(4).getText());
		edt(() -> window.getItem(4).doClick());
		for (JInternalFrame f : frames())
			assertFalse(f.isIcon());
	}

	@Test(timeout = 60000)
	public void editMenuAndToolbarActOnTheSelectedWindow() throws Exception
	{
		start();
		JInternalFrame a = open("a.sas");
		JInternalFrame b = open("b.sas");
		assertEquals(2, frames().length);
		select(a);
		// The offsets 0 to 7 cover "data a;", which Cut removes from a and puts on the clipboard.
		mouseSelect(a, 0, 7);
		click("Cut");
		assertEquals("\n  x = 1;\nrun;\n", text(a));
		assertEquals("data a;", clipboard());
		select(b);
		type(b, 0, "");
		click("Paste");
		assertEquals("data a;%let n = 2;\ndata b;\n  y = &n;\nrun;\n", text(b));
		// After the paste, b starts with the seven characters "data a;", so offsets 7 to 18 cover
		// the 11 characters of "%let n = 2;".
		mouseSelect(b, 7, 18);
		openMenu("Edit");
		menu("Copy");
		assertEquals("%let n = 2;", clipboard());
		select(a);
		openMenu("Edit");
		menu("Select All");
		assertEquals(text(a), pane(a).getSelectedText());

		explorerOpen("run.log");
		RemoteDMSLogFrame log = logWindow();
		assertSame(log, selected());
		assertEquals("run.log", log.getTitle());
		openMenu("Edit");
		menu("Select All");
		menu("Copy");
		assertEquals(log.getText(), clipboard());
		assertEquals(text(a), pane(a).getSelectedText()); // the editor's selection stays as it was
		click("Find");
		// The Find dialog is looked up after the click returns, so it does not block; Find Next
		// selects the first WARNING in the selected log.
		JDialog find = showing("Find");
		edt(() -> {
			named(find, JTextField.class, "").setText("WARNING");
			named(find, AbstractButton.class, "Find Next").doClick();
			find.dispose();
		});
		assertEquals("WARNING", pane(log).getSelectedText());
	}

	@Test(timeout = 60000)
	public void codeMenuAndSubmitActOnTheSelectedEditorAndTheRunsLogOpensInALogWindow() throws Exception
	{
		write("progs/bad.sas", "%put WARNING: Check this.;\ndata b;\n  set work.nosuch;\nrun;\n");
		start();
		JInternalFrame a = open("a.sas");
		JInternalFrame bad = open("bad.sas");
		// Parse acts only on the selected window: the new %let k shows up as K in a's parameters
		// and not in bad's.
		type(a, 0, "%let k = 1;\n");
		select(a);
		menu("Parse");
		assertTrue(parameters(a).contains("K"));
		assertFalse(parameters(bad).contains("K"));
		menu("Macro Variables...");
		javax.swing.JTable vars = named(showing("Macro Variables"), javax.swing.JTable.class, "");
		List<Object> cells = new ArrayList<Object>();
		for (int r = 0; r < vars.getRowCount(); r++)
			for (int c = 0; c < vars.getColumnCount(); c++)
				cells.add(String.valueOf(vars.getValueAt(r, c)).toUpperCase());
		assertTrue(cells.toString(), cells.contains("K"));

		select(bad);
		int results = bundles();
		click("Submit");
		RemoteDMSLogFrame log = logWindow();
		waitFor("the whole log", () -> log.getText().contains("ERROR: File WORK.NOSUCH.DATA does not exist."));
		// The log lacks a's code, which shows that Submit ran only the selected window, bad.
		assertFalse(log.getText().contains("data a;"));
		// Errors are red, warnings green (0, 128, 0), notes blue, and echoed numbered source lines
		// black.
		assertEquals(Color.RED, color(log, "ERROR: File WORK.NOSUCH.DATA.*"));
		assertEquals(new Color(0, 128, 0), color(log, "WARNING: Check this."));
		assertEquals(Color.BLUE, color(log, "NOTE: .*"));
		assertEquals(Color.BLACK, color(log, "\\d+ +set work.nosuch;"));
		waitFor("the run's results", () -> bundles() == results + 1);
		// The run ends with the tab at index 1 of the container selected.
		assertEquals(1, ContainerPanel.getTabbedpane().getSelectedIndex());
	}

	@Test(timeout = 60000)
	public void saveSaveAsAndRefreshActOnTheSelectedWindowAndChangesAreAskedForOnCloseAndExit() throws Exception
	{
		start();
		JInternalFrame a = open("a.sas");
		JInternalFrame b = open("b.sas");
		type(a, 0, "/* A */\n");
		type(b, 0, "/* B */\n");
		select(a);
		// Save writes only the selected window, so b.sas keeps its old text.
		menu("Save");
		assertTrue(read("progs/a.sas").contains("/* A */"));
		assertEquals("%let n = 2;\ndata b;\n  y = &n;\nrun;\n", read("progs/b.sas"));
		select(b);
		// Save As writes c.sas and retitles b, while b.sas is left as it was.
		dialog("Save As...", "Save", d -> choose(d, "c.sas", "Save"));
		assertTrue(read("progs/c.sas").contains("/* B */"));
		assertTrue(b.getTitle().contains("c.sas"));
		assertFalse(read("progs/b.sas").contains("/* B */"));
		type(a, 0, "%put &more;\n");
		select(a);
		// Refresh reparses the editor's current text: the controller's source starts with the
		// typed line and MORE joins only a's parameters.
		menu("Refresh");
		assertTrue(editor(a).getPaCManController().getSource().startsWith("%put &more;"));
		assertTrue(parameters(a).contains("MORE"));
		assertFalse(parameters(b).contains("MORE"));

		// Cancel at the close prompt keeps the window; No closes it without saving.
		Thread t = answerAll("Warning", 1, "Cancel");
		edt(() -> a.doDefaultCloseAction());
		t.join(10000);
		assertTrue(a.isVisible());
		t = answerAll("Warning", 1, "No");
		edt(() -> a.doDefaultCloseAction());
		t.join(10000);
		assertFalse(a.isVisible());
		assertFalse(read("progs/a.sas").contains("%put &more;"));

		// Window b now shows c.sas, so opening b.sas gives a separate window d, and the two
		// changed windows each raise a prompt at Exit.
		JInternalFrame d = open("b.sas");
		type(d, 0, "/* D */\n");
		type(b, 0, "/* B2 */\n");
		t = answerAll("Warning", 2, "Yes");
		// The Exit click runs inside exits, whose result must be true; the two Yes answers save
		// c.sas from b and b.sas from d.
		assertTrue(exits(() -> {
			try
			{
				menu("Exit");
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		}));
		t.join(10000);
		assertTrue(read("progs/c.sas").contains("/* B2 */"));
		assertTrue(read("progs/b.sas").contains("/* D */"));
		assertEquals(0, frames().length);
	}

	@Test(timeout = 60000)
	public void editorOptionsChangeTheEditorsAndPreferencesAndSaveBeforeRunAreKeptAndTakeEffect() throws Exception
	{
		write("progs/g.sas", "%put Delta is &delta;\n");
		start();
		JInternalFrame a = open("a.sas");
		JInternalFrame b = open("b.sas");
		// The options dialog is opened on the event thread and then found with showing, so it does
		// not block that thread; the first spinner sets the font size.
		edt(() -> item("Editor Options...").doClick());
		JDialog options = showing("Code Editor Options");
		edt(() -> {
			((JSpinner) find(options.getContentPane(), JSpinner.class, new ArrayList()).get(0)).setValue(20);
			named(options, AbstractButton.class, "OK").doClick();
		});
		assertEquals(20, pane(a).getFont().getSize());
		assertEquals(20, pane(b).getFont().getSize());
		menu("New");
		// A window made after the change also gets size 20.
		assertEquals(20, pane(selected()).getFont().getSize());

		try
		{
			type(a, 0, "/* unsaved */\n");
			select(a);
			int results = bundles();
			click("Submit");
			waitFor("the first run's results", () -> bundles() == results + 1);
			// With the default settings Submit runs the unsaved text without writing the file.
			assertFalse(read("progs/a.sas").contains("/* unsaved */"));
			menu("Save Before Run");
			menu("Preferences");
			// stop and start build a new desktop, so the two toggles must come back selected from
			// kept settings.
			stop();
			start();
			assertTrue(((JMenuItem) item("Save Before Run")).isSelected());
			assertTrue(((JMenuItem) item("Preferences")).isSelected());
			a = open("a.sas");
			type(a, 0, "/* saved first */\n");
			click("Submit");
			// The count taken before the first run must now be two higher, so results from before
			// the restart are still counted.
			waitFor("the second run's results", () -> bundles() == results + 2);
			assertTrue(read("progs/a.sas").contains("/* saved first */"));
			JInternalFrame g = open("g.sas");
			// With Preferences on, DELTA in g.sas resolves as INTERNAL.
			assertEquals("INTERNAL", ((Hashtable) editor(g).getPaCManController().parameterList.get(parameters(g).indexOf("DELTA"))).get("resolution"));
		}
		finally
		{
			// This resets two static settings of ProcessEditorPanel so later tests run without
			// them even when this test fails.
			ProcessEditorPanel.setSaveBeforeRun(false);
			ProcessEditorPanel.setIgnoreParameters(false);
		}
	}

	@Test(timeout = 60000)
	public void jobEditorJobLogViewerAndDocumentationOpenTheirAddressesAndAboutShows() throws Exception
	{
		write("progs/j.jobxml", "<job/>");
		write("progs/r.jlgxml", "<joblog/>");
		start("jobEditorURL=http://localhost:1/jobeditor", "jobLogViewerURL=http://localhost:1/joblogviewer");
		explorerSelect("j.jobxml");
		// The job editor address is set by a start argument; this platform cannot open it and the
		// message goes to System.err, where errors captures it, holding the item's path and its
		// type taken from the extension in upper case.
		String shown = errors(() -> {
			menu("Job Editor");
			return null;
		});
		assertTrue(shown, shown.contains("This platform cannot open web pages: http://localhost:1/jobeditor?childIds=/progs/j.jobxml&childTypes=JOBXML"));
		int row = explorerSelect("r.jlgxml");
		JTree tree = explorer();
		java.awt.Rectangle at = tree.getRowBounds(row);
		// The release is sent at 5 pixels inside the row's bounds with the popup trigger set and
		// button 3, so the explorer's popup opens for r.jlgxml.
		edt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, at.x + 5, at.y + 5, 1, true, MouseEvent.BUTTON3)));
		JPopupMenu popup = desktop.desktop().getMenuBar().getSelectorExplorerMenu();
		shown = errors(() -> {
			edt(() -> named(popup, JMenuItem.class, "Open in Job Log Viewer").doClick());
			return null;
		});
		assertTrue(shown, shown.contains("This platform cannot open web pages: http://localhost:1/joblogviewer?childIds=/progs/r.jlgxml&childTypes=JLGXML"));

		List<LogRecord> warnings = new ArrayList<LogRecord>();
		Handler handler = new Handler()
		{
			public void publish(LogRecord record)
			{
				if (record.getLevel() == java.util.logging.Level.WARNING)
					warnings.add(record);
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		// The handler collects WARNING records of MenuBar's logger, and the finally removes it so
		// it does not outlive the test.
		Logger.getLogger(MenuBar.class.getName()).addHandler(handler);
		try
		{
			menu("SAS Documentation");
			click("Help");
		}
		finally
		{
			Logger.getLogger(MenuBar.class.getName()).removeHandler(handler);
		}
		// The documentation item and the Help tool each log one warning whose thrown exception
		// holds the same address.
		assertEquals(2, warnings.size());
		for (LogRecord r : warnings)
			assertEquals("This platform cannot open web pages: http://support.ralnoro.com/onlinedoc/913/docMainpage.jsp", r.getThrown().getMessage());

		String[] text = new String[1];
		// The About dialog is modal, so it is answered on the event thread: its JOptionPane
		// message is read and then OK is pressed.
		dialog("About", "About Process Editor", d -> {
			text[0] = String.valueOf(named(d, JOptionPane.class, "").getMessage());
			named(d, AbstractButton.class, "OK").doClick();
		});
		assertEquals("Process Editor: edits, parses and tests SAS processes.\n", text[0]);
	}

	@Test(timeout = 60000)
	public void withPoolingSetPoolChoosesTheDesktopsPoolAndSasManagerListsItsSessions() throws Exception
	{
		start("pooling=true");
		PaCManController pc = desktop.dms.getPacmanController();
		// With pooling on, no pool is set until Set Pool chooses one.
		assertNull(pc.getPool());
		dialog("Set Pool...", "Set Pool", d -> {
			named(d, AbstractButton.class, "Pool from the list:").doClick();
			JComboBox pools = named(d, JComboBox.class, "");
			for (int i = 0; i < pools.getItemCount(); i++)
				if (((PoolItem) pools.getItemAt(i)).getName().equals("Batch"))
					pools.setSelectedIndex(i);
			named(d, AbstractButton.class, "OK").doClick();
		});
		assertEquals("Batch", pc.getPool());
		// Cancel leaves the chosen pool as it was.
		dialog("Set Pool...", "Set Pool", d -> named(d, AbstractButton.class, "Cancel").doClick());
		assertEquals("Batch", pc.getPool());

		menu("SAS Manager");
		JFrame manager = null;
		// The manager is looked up among all Frames by title and must show a table.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && "SAS Manager".equals(f.getTitle()))
				manager = (JFrame) f;
		assertNotNull(manager);
		assertTrue(find(manager.getContentPane(), javax.swing.JTable.class, new ArrayList()).size() > 0);
	}

	// The rules they rest on

	@Test(timeout = 60000)
	public void editItemsAreEnabledOnlyWhereTheSelectedWindowCanAct() throws Exception
	{
		start();
		JInternalFrame a = open("a.sas");
		// Before any text is selected, Cut and Copy are disabled on both the toolbar and the menu.
		assertFalse(tool("Cut").isEnabled() || tool("Copy").isEnabled());
		openMenu("Edit");
		assertFalse(item("Cut").isEnabled() || item("Copy").isEnabled() || item("Undo").isEnabled());
		mouseSelect(a, 0, 4);
		assertTrue(tool("Cut").isEnabled() && tool("Copy").isEnabled() && tool("Find").isEnabled());
		openMenu("Edit");
		assertTrue(item("Cut").isEnabled() && item("Copy").isEnabled() && item("Select All").isEnabled());

		explorerOpen("run.log");
		logWindow();
		// A log window is read-only: editing, Submit, Save and the Code items are disabled, while
		// Copy, Select All and Find stay enabled.
		assertFalse(tool("Cut").isEnabled() || tool("Paste").isEnabled() || tool("Submit").isEnabled() || tool("Save").isEnabled());
		openMenu("Edit");
		assertTrue(item("Copy").isEnabled() && item("Select All").isEnabled() && item("Find...").isEnabled() && tool("Find").isEnabled());
		assertFalse(item("Cut").isEnabled() || item("Paste").isEnabled() || item("Undo").isEnabled());
		openMenu("Code");
		assertFalse(item("Parse").isEnabled() || item("Test").isEnabled() || item("Macro Variables...").isEnabled());
		openMenu("File");
		assertFalse(item("Save").isEnabled());

		// Once every window is closed, nothing is selected and even Copy and Select All are
		// disabled.
		for (JInternalFrame f : frames())
			edt(() -> f.doDefaultCloseAction());
		assertEquals(0, frames().length);
		openMenu("Edit");
		assertFalse(item("Copy").isEnabled() || item("Select All").isEnabled() || item("Find...").isEnabled());
	}

	@Test(timeout = 60000)
	public void openReusesTheSelectedWindowOnlyWhenItIsEmptyAndUnchanged() throws Exception
	{
		start();
		JInternalFrame empty = frames()[0];
		// Typing and then clearing leaves the window empty but changed, so Open does not reuse it.
		type(empty, 0, "x");
		edt(() -> pane(empty).setText(""));
		JInternalFrame a = open("a.sas");
		assertNotSame(empty, a);
		assertEquals("", text(empty));
		menu("New");
		JInternalFrame fresh = selected();
		// A fresh New window is empty and unchanged, so Open loads b.sas into it and the count
		// stays at three.
		assertSame(fresh, open("b.sas"));
		assertEquals(3, frames().length);
	}

	@Test(timeout = 60000)
	public void aLogLineIsAnErrorWarningOrNoteByItsFirstWordAndTheCaretGoesToTheFirstError() throws Exception
	{
		start();
		explorerOpen("run.log");
		RemoteDMSLogFrame log = logWindow();
		assertEquals(Color.BLUE, color(log, "NOTE: SAS started."));
		assertEquals(new Color(0, 128, 0), color(log, "WARNING: Check this."));
		assertEquals(Color.RED, color(log, "ERROR: File WORK.Y.DATA does not exist."));
		// Only ERROR, WARNING and NOTE in upper case at the very start of a line are coloured;
		// indented or mixed-case words stay black.
		assertEquals(Color.BLACK, color(log, "  ERROR indented"));
		assertEquals(Color.BLACK, color(log, "Error: mixed case"));
		assertEquals(Color.BLACK, color(log, "1    data x; set y; run;"));
		// The caret lands on the first ERROR line when the log opens.
		assertEquals(log.getText().indexOf("ERROR: File"), pane(log).getCaretPosition());
	}

	@Test(timeout = 60000)
	public void aRunWithErrorsAppendsItsLogToTheOpenLogWindowAndACleanRunOpensNone() throws Exception
	{
		write("progs/bad.sas", "data b;\n  set work.nosuch;\nrun;\n");
		start();
		JInternalFrame a = open("a.sas");
		int results = bundles();
		click("Submit");
		waitFor("the clean run's results", () -> bundles() == results + 1);
		// The pause gives a late log window time to appear before the count shows that a clean run
		// opened none.
		Thread.sleep(300);
		assertEquals(1, frames().length);

		JInternalFrame bad = open("bad.sas");
		click("Submit");
		RemoteDMSLogFrame log = logWindow();
		waitFor("the first log", () -> log.getText().contains("ERROR: File WORK.NOSUCH.DATA"));
		int first = log.getText().length();
		select(bad);
		click("Submit");
		// The second run's error must appear after the first log's length, so the log was appended
		// to the same window and the frame count stays at three.
		waitFor("the second log", () -> log.getText().indexOf("ERROR: File WORK.NOSUCH.DATA", first) > 0);
		assertEquals(3, frames().length);
		// The caret moves to the first error of the newest log, not of the whole text.
		assertEquals(log.getText().indexOf("ERROR: File WORK.NOSUCH.DATA", first), pane(log).getCaretPosition());
		edt(() -> log.doDefaultCloseAction());
		select(bad);
		click("Submit");
		// Once the log window is closed, the next run with errors opens a new one, so there are
		// three frames again without the old log.
		waitFor("a new log window", () -> frames().length == 3 && !List.of(frames()).contains(log));
	}
}
