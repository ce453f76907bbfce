/*
 * Starts each editor program by calling its main, finds the window it shows, checks its menu
 * titles and the main parts of its content, then has closes() shut it down. A snapshot of
 * sessions() is taken before each start and passed to newSession, so the test holds the session
 * that this start made. That session goes to closes() together with a rectangle, the same
 * rectangle as "x,y w,h" text and the action that closes the window. Each start passes its own
 * name to args, such as pe-start or dms-box.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.*;
import static org.junit.Assert.*;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.pacman.client.JobLogViewer;
import com.ralnoro.ibiomatics.pacman.client.ParameterDefinitionTable;
import com.ralnoro.ibiomatics.pacman.client.WorkLogViewer;
import com.ralnoro.ibiomatics.selector.client.SelectorExplorer;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.tree.TreeModel;

import org.junit.Test;

/** Each editor program starts as its main starts it, with its window's parts, and closes. */
public class ProgramStartTest
{
	@Test(timeout = 60000)
	public void processEditorOpensTheGivenFilesCodeOverTheParameterTable() throws Exception
	{
		Set before = sessions();
		ProcessEditorAppLoader.main(args("pe-start", "/progs/class_report.sas"));
		ProcessEditorAppLoader app = shown(ProcessEditorAppLoader.class);
		Set mine = newSession(before);
		assertEquals(List.of("File", "Edit", "Code", "View", "Tools", "Help"), menus(app.getJMenuBar()));
		assertTrue(app.getTitle().contains("class_report"));
		ProcessEditorPanel panel = first(app.getContentPane(), ProcessEditorPanel.class);
		// The expected text is the sample repository's source file, compared exactly, so the
		// editor must show the file unchanged.
		String code = Files.readString(Path.of("src/main/resources/sample-repository/progs/class_report.sas"));
		assertEquals(code, first(panel, CodeEditorPanel.class).getText());
		assertNotNull(first(panel, ParameterDefinitionTable.class));
		// Closed through File > Exit; "30,20 700,500" is the rectangle (30, 20, 700, 500) written
		// as location, then size.
		closes(app, mine, new Rectangle(30, 20, 700, 500), "30,20 700,500", () -> item(app.getJMenuBar(), "File", "Exit").doClick());
	}

	@Test(timeout = 60000)
	public void jobEditorOpensWithTheCdvAndInitTaskRowsOverTheTaskTable() throws Exception
	{
		Set before = sessions();
		// No file is named, so the job editor opens with no tasks, as the row count of zero
		// checks.
		JobEditorAppLoader.main(args("je-start"));
		JobEditorAppLoader app = shown(JobEditorAppLoader.class);
		Set mine = newSession(before);
		assertEquals(List.of("File", "Edit", "Tools", "Help"), menus(app.getJMenuBar()));
		JobEditor editor = first(app.getContentPane(), JobEditor.class);
		List<String> labels = new ArrayList<String>();
		for (JLabel l : all(editor, JLabel.class))
			labels.add(l.getText());
		assertTrue(labels.containsAll(List.of("Clinical Data View:", "Initialization task:")));
		List<String> buttons = new ArrayList<String>();
		for (JButton b : all(editor, JButton.class))
			buttons.add(b.getText());
		assertTrue(buttons.containsAll(List.of("Select...", "Explore...", "Clear", "Define...", "Up", "Down")));
		JTable tasks = first(editor, JTable.class);
		assertEquals(0, tasks.getRowCount());
		assertEquals("Name", tasks.getColumnName(1));
		closes(app, mine, new Rectangle(30, 20, 700, 500), "30,20 700,500", () -> item(app.getJMenuBar(), "File", "Exit").doClick());
	}

	@Test(timeout = 60000)
	public void remoteDmsOpensTheRepositoryExplorerResultsWorkLibraryAndAnEmptyEditor() throws Exception
	{
		Set before = sessions();
		RemoteDMSAppLoader.main(args("dms-start"));
		RemoteDMSAppLoader app = shown(RemoteDMSAppLoader.class);
		Set mine = newSession(before);
		assertEquals(List.of("File", "Edit", "Code", "Tools", "Window", "Help"), menus(app.getJMenuBar()));
		JTabbedPane tabs = first(app.getContentPane(), JTabbedPane.class);
		assertEquals("Explorer", tabs.getTitleAt(0));
		TreeModel repository = ((SelectorExplorer) tabs.getComponentAt(0)).getMainTree().getModel();
		// The explorer's tree must show the repository, whose first top-level entry is progs.
		assertEquals("progs", repository.getChild(repository.getRoot(), 0).toString());
		assertEquals("Results", tabs.getTitleAt(1));
		assertTrue(tabs.getComponentAt(1) instanceof JobLogViewer);
		assertEquals("Work Library", tabs.getTitleAt(2));
		assertTrue(tabs.getComponentAt(2) instanceof WorkLogViewer);
		assertEquals(9, all(first(app.getContentPane(), JToolBar.class), JButton.class).size());
		JInternalFrame[] frames = first(app.getContentPane(), DesktopPanel.class).getAllFrames();
		assertEquals(1, frames.length);
		// The single internal frame must hold an empty code editor.
		assertEquals("", first((RemoteDMSInternalFrame) frames[0], CodeEditorPanel.class).getText());
		closes(app, mine, new Rectangle(30, 20, 700, 500), "30,20 700,500", () -> item(app.getJMenuBar(), "File", "Exit").doClick());
	}

	@Test(timeout = 60000)
	public void eachEditorProgramClosesByItsCloseBox() throws Exception
	{
		// The three mains are kept as Runnables so one loop can start each program, find its
		// window by class and close it in turn.
		List<Runnable> mains = List.of(() -> ProcessEditorAppLoader.main(args("pe-box")),
			() -> JobEditorAppLoader.main(args("je-box")), () -> RemoteDMSAppLoader.main(args("dms-box")));
		List<Class> programs = List.of(ProcessEditorAppLoader.class, JobEditorAppLoader.class, RemoteDMSAppLoader.class);
		for (int i = 0; i < mains.size(); i++)
		{
			Set before = sessions();
			mains.get(i).run();
			Application app = (Application) shown(programs.get(i));
			Set mine = newSession(before);
			// A WINDOW_CLOSING event, as the close box sends, takes the place of File > Exit, with
			// other bounds (50, 40, 640, 480) than the menu tests use.
			closes(app, mine, new Rectangle(50, 40, 640, 480), "50,40 640,480", () -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
		}
	}
}
