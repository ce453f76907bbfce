/*
 * Tests the Work Library tab of the desktop against a real SAS session. startDesktop runs once for
 * the class: it builds a repository with a data file and a program that copies it into WORK,
 * starts the desktop, opens the program in an internal frame, runs it and remembers the WORK
 * folder on disk. Tests then drop files straight into that folder, use Refresh, and drive the
 * tree's right-click popup and the dialogs it opens. They check both the tree labels and the
 * files. stopDesktop disposes every other window and closes each controller.
 */
package com.ralnoro.ibiomatics.pacman.client;

import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.click;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.dialog;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.edt;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.later;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.all;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.pacman.client.editors.ContainerPanel;
import com.ralnoro.ibiomatics.pacman.client.editors.MenuBar;
import com.ralnoro.ibiomatics.pacman.client.editors.RemoteDMSAppLoader;
import com.ralnoro.ibiomatics.pacman.client.editors.RemoteDMSInternalFrame;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The desktop's Work Library tab (WorkLogViewer) over the SAS session's WORK library. */
public class WorkLogViewerTest
{
	/**
	 * The repository and WORK folder are shared by every test, since the desktop starts only once.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File repo;
	private static File work;
	private static RemoteDMSAppLoader dms;
	private static WorkLogViewer viewer;
	/** The desktop's window of the process that makes WORK.CLASS2. */
	private static RemoteDMSInternalFrame editor;

	@BeforeClass
	public static void startDesktop() throws Exception
	{
		repo = tmp.newFolder("repo");
		new File(repo, "progs").mkdirs();
		new File(repo, "data").mkdirs();
		// The data file is plain text. The explorer test expects to read back its columns name and
		// age and the rows Alice 13 and Bob 14.
		Files.writeString(new File(repo, "data/class.sas7bdat").toPath(), "name,age\nC,N\nAlice,13\nBob,14\n");
		// The program points a libname at the data folder and copies src.class into work.class2.
		Files.writeString(new File(repo, "progs/mk.sas").toPath(), "libname src \"" + new File(repo, "data") + "\";\ndata work.class2;\n  set src.class;\nrun;\n");
		dms = new RemoteDMSAppLoader(new String[] {"repository=" + repo, "connectionID=worklib"}, null);
		viewer = first(dms.getContentPane(), WorkLogViewer.class);
		edt(() -> MenuBar.openSASFileInfo(new FileInfo("/progs/mk.sas", "Item"), false));
		// The loop finds the program's frame among the desktop's internal frames by its title.
		for (JInternalFrame f : first(dms.getContentPane(), JDesktopPane.class).getAllFrames())
			if (f.getTitle().contains("mk.sas"))
				editor = (RemoteDMSInternalFrame) f;
		// The run is needed before the next line, which reads the WORK folder from the first item
		// the run lists.
		run();
		work = ((LogItem) root().getChildAt(0)).getFile().getLocalFile(null).getParentFile();
	}

	@AfterClass
	public static void stopDesktop() throws Exception
	{
		// Disposes every window except the desktop first, then closes each editor frame's
		// controller and finally the desktop's own.
		edt(() -> {
			for (Window w : Window.getWindows())
				if (w != dms)
					w.dispose();
		});
		for (JInternalFrame f : first(dms.getContentPane(), JDesktopPane.class).getAllFrames())
			if (f instanceof RemoteDMSInternalFrame)
				((RemoteDMSInternalFrame) f).getRemoteDMSPanel().getPaCManController().close();
		dms.getPacmanController().close();
		dms.dispose();
	}

	/** Code > Test (without saving) of the process in its desktop window; waits until the Work Library shows the run's WORK. */
	private static void run() throws Exception
	{
		LogItem before = root();
		edt(() -> editor.getRemoteDMSPanel().testNoSaveAction.actionPerformed(null));
		// A finished run replaces the root LogItem, so the root's identity is polled for up to 200
		// × 50 ms, that is 10 s.
		for (int i = 0; i < 200 && root() == before; i++)
			Thread.sleep(50);
		assertNotSame("the run did not end", before, root());
		// The viewer's tab is selected so that its tree is on screen for the right-clicks.
		edt(() -> ContainerPanel.getTabbedpane().setSelectedComponent(viewer));
	}

	private static LogItem root()
	{
		return ContainerPanel.getWorkRootLogItem();
	}

	private static List<String> labels()
	{
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < root().getChildCount(); i++)
			labels.add(((LogItem) root().getChildAt(i)).getLabel());
		return labels;
	}

	/** A table WORK.NAME of the session, as a step of a run leaves it. */
	private static void table(String name) throws Exception
	{
		// A table written here is not listed until a Refresh, as the close test shows.
		Files.writeString(new File(work, name + ".sas7bdat").toPath(), "name,age\nC,N\nCarl,12\n");
	}

	/** Right-clicks the tree row with the label (on the event thread). */
	private static void rightClick(String label)
	{
		JTree tree = viewer.getBundleTree();
		ContainerPanel.getTabbedpane().setSelectedComponent(viewer);
		for (int row = 0; row < tree.getRowCount(); row++)
			if (label.equals(((LogItem) tree.getPathForRow(row).getLastPathComponent()).getLabel()))
			{
				Rectangle r = tree.getRowBounds(row);
				// Sends a button-3 press with popupTrigger set, 5 px inside the row's bounds,
				// straight to the tree.
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
						r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
			}
	}

	/** Right-clicks the tree row with the label and chooses the popup item, later on the event thread (it may open a modal dialog). */
	private static void popup(String label, String item) throws Exception
	{
		edt(() -> rightClick(label));
		for (Window w : Window.getWindows())
			for (JPopupMenu menu : all(w, JPopupMenu.class))
				if (menu.isVisible())
					for (JMenuItem entry : all(menu, JMenuItem.class))
						if (item.equals(entry.getText()))
						{
							// The menu is hidden on the event thread, and the click is queued. The
							// empty edt call returns once what ran before it on the queue has
							// finished.
							edt(() -> menu.setVisible(false));
							later(entry::doClick);
							edt(() -> {});
							return;
						}
		throw new AssertionError("no popup item " + item + " for " + label);
	}

	/** Types the text into the showing input dialog with the title and clicks OK. */
	private static void enter(String title, String text) throws Exception
	{
		JDialog d = dialog(title);
		edt(() -> first(d, JTextField.class).setText(text));
		click(d, "OK");
	}

	/** The message of the showing dialog with the title, which is then closed by the button. */
	private static String answer(String title, String button) throws Exception
	{
		JDialog d = dialog(title);
		// String.valueOf copes with a message that is not a String.
		String message = String.valueOf(first(d, JOptionPane.class).getMessage());
		click(d, button);
		return message;
	}

	private static String read(String name) throws Exception
	{
		return Files.readString(new File(work, name).toPath());
	}

	@Test
	public void afterARunItsTablesAreListedAndViewedInTheDataExplorer() throws Exception
	{
		// Runs again so that WORK.class2 exists even if another test has cleared the library.
		run();
		assertEquals("WORK", root().getLabel());
		assertTrue(labels().toString(), labels().contains("WORK.class2"));
		popup("WORK.class2", "View");
		Frame explorer = null;
		// Waits up to 100 × 50 ms for a showing frame titled Data Explorer.
		for (int i = 0; i < 100 && explorer == null; i++, Thread.sleep(50))
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && "Data Explorer".equals(f.getTitle()))
					explorer = f;
		JTable grid = first(explorer, JTable.class);
		assertEquals(List.of("name", "age", "Alice", "13", "Bob", "14"),
				List.of(grid.getColumnName(0), grid.getColumnName(1), grid.getValueAt(0, 0), grid.getValueAt(0, 1), grid.getValueAt(1, 0), grid.getValueAt(1, 1)));
		explorer.dispose();
	}

	@Test
	public void copiesRenamesSavesAsAndDeletesATable() throws Exception
	{
		table("t1");
		popup("WORK", "Refresh");
		popup("WORK.t1", "Copy");
		enter("Copy...", "t1_copy");
		assertTrue(labels().contains("WORK.t1_copy"));
		// The copy has the same content as the source file.
		assertEquals(read("t1.sas7bdat"), read("t1_copy.sas7bdat"));

		popup("WORK.t1_copy", "Rename...");
		enter("Rename...", "T2");
		// The new name T2 is listed in lower case as WORK.t2, and the old file is gone.
		assertTrue(labels().toString(), labels().contains("WORK.t2") && !labels().contains("WORK.t1_copy"));
		assertFalse(new File(work, "t1_copy.sas7bdat").exists());

		popup("WORK.t2", "Save As...");
		JDialog chooser = dialog("Save");
		edt(() -> first(chooser, JTextField.class).setText("saved.sas7bdat"));
		click(chooser, "Save");
		// The Save chooser writes into the repository root.
		assertEquals(read("t2.sas7bdat"), Files.readString(new File(repo, "saved.sas7bdat").toPath()));

		popup("WORK.t2", "Delete");
		answer("Delete Confirmation", "OK");
		assertFalse(labels().contains("WORK.t2"));
		assertFalse(new File(work, "t2.sas7bdat").exists());
	}

	@Test
	public void aCatalogOpensInTheCatalogEditor() throws Exception
	{
		Files.writeString(new File(work, "fmts.sas7bcat").toPath(), "AGEFMT.FORMAT  Age groups\nREPORT.SOURCE\n");
		popup("WORK", "Refresh");
		popup("WORK.fmts", "View Catalog");
		JDialog editor = dialog("SAS Catalog - fmts.sas7bcat");
		JTable entries = first(editor, JTable.class);
		List<String> rows = new ArrayList<>();
		for (int r = 0; r < entries.getRowCount(); r++)
			rows.add(entries.getValueAt(r, 0) + "." + entries.getValueAt(r, 1) + " " + entries.getValueAt(r, 2));
		click(editor, "Cancel");
		// An entry with no description ends in a space.
		assertEquals(List.of("AGEFMT.FORMAT Age groups", "REPORT.SOURCE "), rows);
	}

	@Test
	public void closeOnTheRootClearsTheLibraryAndRefreshRereadsIt() throws Exception
	{
		table("c1");
		assertFalse(labels().contains("WORK.c1"));
		popup("WORK", "Refresh");
		assertTrue(labels().contains("WORK.c1"));
		popup("WORK", "Close");
		// Close empties the tree and deletes every file in the WORK folder.
		assertEquals(List.of(), labels());
		assertEquals(0, work.list().length);
	}

	@Test
	public void renameNeedsAValidSASNameNotInTheLibrary() throws Exception
	{
		table("r1");
		table("r2");
		popup("WORK", "Refresh");
		popup("WORK.r1", "Rename...");
		// "1bad" starts with a digit, so it is not a valid SAS name. "R2" clashes with r2 even
		// though the case differs.
		enter("Rename...", "1bad");
		assertEquals("The selected name is not valid.", answer("Invalid Name", "OK"));
		popup("WORK.r1", "Rename...");
		enter("Rename...", "R2");
		assertEquals("The selected name already exists.", answer("Invalid Name", "OK"));
		assertTrue(labels().containsAll(List.of("WORK.r1", "WORK.r2")));
		assertTrue(new File(work, "r1.sas7bdat").exists());
	}

	@Test
	public void deleteIsRefusedWhenCancelledOrTheFileIsGone() throws Exception
	{
		table("d1");
		table("d2");
		popup("WORK", "Refresh");
		popup("WORK.d1", "Delete");
		answer("Delete Confirmation", "Cancel");
		assertTrue(labels().contains("WORK.d1") && new File(work, "d1.sas7bdat").exists());

		// The file is deleted outside the viewer. The right-click is queued because it shows a
		// modal Information dialog.
		Files.delete(new File(work, "d2.sas7bdat").toPath());
		later(() -> rightClick("WORK.d2"));
		assertEquals("The file does not exist.", answer("Information", "OK"));

		// An item built here rather than listed under WORK is refused, and d1's file stays.
		assertFalse("only WORK items", dms.getPacmanController().deleteSASWorkFile(new LogItem("d1", "sas7bdat", "d1", "ITEM")));
		assertTrue(new File(work, "d1.sas7bdat").exists());
	}
}
