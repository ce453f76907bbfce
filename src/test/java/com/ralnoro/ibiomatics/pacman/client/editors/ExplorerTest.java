/*
 * Drives the desktop's explorer tree with mouse events made on the event thread, then checks which
 * items its popup offers and what they do to a temporary repository folder. One desktop runs for
 * the whole class over files laid out once in startDesktop, so each test sees the pasted, deleted
 * and uploaded items that earlier tests left behind. Helpers first find a node with select,
 * expanding folders on the way, and then press or click on it. Modal dialogs are handled by
 * threads from answer, which start before the item that opens them, and the test waits for them
 * with join.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.edt;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.later;
import static com.ralnoro.ibiomatics.pacman.client.editors.DesktopDriver.answer;
import static com.ralnoro.ibiomatics.pacman.client.editors.DesktopDriver.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The desktop's Explorer tab: the repository tree and its popup (SelectorObjectProcessor), and the Tools menu's repository items. */
public class ExplorerTest
{
	/**
	 * The folder is created once for the class and removed after it, so the repository under it
	 * lasts across all tests here.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File repo;
	private static DesktopDriver desktop;

	@BeforeClass
	public static void startDesktop() throws Exception
	{
		// The repository gets the same layout each time, and the nested rules/inner folder is made
		// in one mkdirs call.
		repo = tmp.newFolder("repo");
		for (String folder : new String[] {"progs", "data", "docs", "box", "copies", "moves", "rules/inner"})
			new File(repo, folder).mkdirs();
		write("progs/a.sas", "data a;\n  x = 1;\nrun;\n");
		write("progs/run.log", "NOTE: SAS started.\nERROR: File WORK.Y.DATA does not exist.\n");
		write("progs/run.lst", "Obs    x\n  1    1\n");
		// 33 characters repeated 100000 times makes 3,300,000 bytes, over the 3 MBytes that the
		// big-log test expects its warning to name.
		write("progs/big.log", "NOTE: a line of a very large log\n".repeat(100000));
		// The second line, C,N, is not shown as a data row: the data explorer test expects only
		// the Alice and Bob rows, under the columns name and age.
		write("data/class.sas7bdat", "name,age\nC,N\nAlice,13\nBob,14\n");
		write("docs/note.txt", "A note.\n");
		write("docs/keep.txt", "Kept.\n");
		// The name is the same as docs/note.txt, so pasting this file into /docs is refused rather
		// than overwriting.
		write("rules/note.txt", "Another note.\n");
		write("rules/moved.txt", "Moved.\n");
		desktop = new DesktopDriver(repo.getPath(), "connectionID=explorer");
	}

	@AfterClass
	public static void stopDesktop() throws Exception
	{
		desktop.close();
	}

	private static void write(String path, String text) throws Exception
	{
		Files.writeString(new File(repo, path).toPath(), text);
	}

	private static JTree tree()
	{
		return desktop.dms.getSelectorExplorer().getMainTree();
	}

	/** Selects the explorer's node of the repository path, opening the folders on the way. */
	private static TreePath select(String path) throws Exception
	{
		// A one-element array lets the lambda on the event thread hand the path back, since edt
		// returns only after the lambda has run.
		TreePath[] found = new TreePath[1];
		edt(() -> {
			JTree tree = tree();
			// Rows are scanned in order, and expanding a path puts its children in the rows right
			// after it, so one pass goes down level by level. For /rules/inner, the root "/" is a
			// prefix and is expanded, then "/rules" gets a "/" added and matches, is expanded, and
			// then /rules/inner is equal.
			for (int row = 0; row < tree.getRowCount() && found[0] == null; row++)
			{
				TreePath p = tree.getPathForRow(row);
				String at = ((FileInfo) ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject()).getPath();
				if (at.equals(path))
					found[0] = p;
				else if (path.startsWith(at.endsWith("/") ? at : at + "/"))
					tree.expandPath(p);
			}
			// When nothing matched this clears the selection, and the assertion below fails with
			// the path.
			tree.setSelectionPath(found[0]);
		});
		assertNotNull("no node " + path, found[0]);
		return found[0];
	}

	private static void mouse(TreePath path, int id, int button, int clicks) throws Exception
	{
		edt(() -> {
			Rectangle r = tree().getPathBounds(path);
			// The point is 5 pixels inside the node's bounds. For the right button the event
			// carries the BUTTON3 mask and is flagged as a popup trigger, which is what makes the
			// tree show its popup menu.
			tree().dispatchEvent(new MouseEvent(tree(), id, System.currentTimeMillis(), button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : 0,
					r.x + 5, r.y + 5, clicks, button == MouseEvent.BUTTON3, button));
		});
	}

	/** Double-clicks the node of the path. */
	private static void open(String path) throws Exception
	{
		mouse(select(path), MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 2);
		// An empty task on the event thread returns only after the events queued by the
		// double-click have been handled.
		edt(() -> {});
	}

	/** Right-clicks the node of the path: the texts of the popup's items (the popup is then closed). */
	private static List<String> popup(String path) throws Exception
	{
		mouse(select(path), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
		JPopupMenu menu = desktop.desktop().getMenuBar().getSelectorExplorerMenu();
		assertTrue(menu.isVisible());
		// The menu is hidden before its items are read. The item texts still reflect the build for
		// this node, which choose relies on to find the item again.
		edt(() -> menu.setVisible(false));
		List<String> items = new ArrayList<>();
		for (Component c : menu.getComponents())
			if (c instanceof JMenuItem)
				items.add(((JMenuItem) c).getText());
		return items;
	}

	/** Right-clicks the node of the path and chooses the popup item, later on the event thread (it may open a modal dialog). */
	private static void choose(String path, String item) throws Exception
	{
		assertTrue(item + " not offered for " + path, popup(path).contains(item));
		// The click is queued with later and not run through edt, so a modal dialog it opens does
		// not hold the test thread. The empty edt call then waits for it.
		later(named(desktop.desktop().getMenuBar().getSelectorExplorerMenu(), JMenuItem.class, item)::doClick);
		edt(() -> {});
	}

	/** The names the explorer shows in the folder. */
	private static List<String> shown(String folder) throws Exception
	{
		TreePath p = select(folder);
		List<String> names = new ArrayList<>();
		edt(() -> {
			// Expanding the node loads its children before they are read. Names come from each
			// child's toString.
			tree().expandPath(p);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) p.getLastPathComponent();
			for (int i = 0; i < node.getChildCount(); i++)
				names.add(node.getChildAt(i).toString());
		});
		return names;
	}

	private static JInternalFrame frame(String title)
	{
		// This returns the first internal frame in getAllFrames order whose title starts with the
		// prefix.
		for (JInternalFrame f : desktop.desktop().getAllFrames())
			if (f.getTitle().startsWith(title))
				return f;
		throw new AssertionError("no window " + title);
	}

	/** The showing window (of this machine's opener, or of the data explorer) whose title starts so; it is closed. */
	private static Frame window(String title) throws Exception
	{
		// Polls every 50 ms, up to 100 times (about 5 seconds). The window is disposed once found,
		// so a later call with the same prefix, such as sdd-temp-, finds the new window and not an
		// old one.
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().startsWith(title))
				{
					edt(f::dispose);
					return f;
				}
		throw new AssertionError("no window " + title);
	}

	@Test
	public void opensProcessesLogsAndListingsIntoTheirWindows() throws Exception
	{
		open("/progs/a.sas");
		RemoteDMSInternalFrame editor = (RemoteDMSInternalFrame) frame("Process Editor - a.sas");
		assertEquals("data a;\n  x = 1;\nrun;\n", editor.getRemoteDMSPanel().getCodeEditor().getEditorPane().getText());

		choose("/progs/run.log", "Open Log");
		assertEquals("NOTE: SAS started.\nERROR: File WORK.Y.DATA does not exist.", named(frame("run.log"), LogPanel.class, "").getText().trim());
		choose("/progs/run.lst", "Open Listing");
		assertEquals("Obs    x\n  1    1", named(frame("Output"), LogPanel.class, "").getText().trim());

		String[] warning = new String[1];
		// The answering thread starts before the item is chosen, so it is waiting when the warning
		// dialog appears.
		Thread large = answer("Warning", d -> {
			warning[0] = named(d, JOptionPane.class, "").getMessage().toString();
			named(d, AbstractButton.class, "OK").doClick();
		});
		choose("/progs/big.log", "Open Log");
		large.join(10000);
		edt(() -> {});
		assertTrue(warning[0], warning[0].startsWith("The log is larger than 3 MBytes"));
		// A log over the limit leaves its panel empty. The text shows instead in a separate window
		// whose title starts with sdd-temp-.
		assertEquals("", named(frame("big.log"), LogPanel.class, "").getText());
		assertTrue(named(window("sdd-temp-"), JTextArea.class, "").getText().startsWith("NOTE: a line of a very large log\n"));
	}

	@Test
	public void viewsAFileAndShowsItsProperties() throws Exception
	{
		choose("/docs/note.txt", "View");
		assertEquals("A note.\n", named(window("sdd-temp-"), JTextArea.class, "").getText());

		List<String> rows = new ArrayList<>();
		Thread properties = answer("Properties - note.txt", d -> {
			JTable table = named(d, JTable.class, "");
			for (int r = 0; r < table.getRowCount(); r++)
				rows.add(table.getValueAt(r, 0) + "=" + table.getValueAt(r, 1));
			named(d, AbstractButton.class, "Close").doClick();
		});
		choose("/docs/note.txt", "Properties...");
		properties.join(10000);
		// Only the first three rows are checked. The size 8 is the length of "A note.\n".
		assertEquals(List.of("name=note.txt", "path=/docs/note.txt", "size=8"), rows.subList(0, 3));
	}

	@Test
	public void cutCopyPasteDeleteAddFolderUploadAndRefresh() throws Exception
	{
		choose("/docs/note.txt", "Copy");
		choose("/box", "Paste");
		assertEquals(List.of("note.txt"), shown("/box"));

		// Delete first asks for confirmation in a Warning dialog. OK goes on with the delete.
		Thread ok = answer("Warning", d -> named(d, AbstractButton.class, "OK").doClick());
		choose("/box/note.txt", "Delete");
		ok.join(10000);
		assertEquals(List.of(), shown("/box"));
		assertFalse(new File(repo, "box/note.txt").exists());

		Thread name = answer("Add Folder", d -> {
			named(d, JTextField.class, "").setText("new");
			named(d, AbstractButton.class, "OK").doClick();
		});
		choose("/box", "Add Folder...");
		name.join(10000);
		assertEquals(List.of("new"), shown("/box"));

		File local = tmp.newFile("upload.txt");
		Files.writeString(local.toPath(), "From this machine.\n");
		// The file chooser's title names the target folder, and a Message dialog confirms the
		// upload after it.
		Thread upload = answer("Upload to /box", d -> {
			JFileChooser chooser = named(d, JFileChooser.class, "");
			chooser.setSelectedFiles(new File[] {local});
			chooser.approveSelection();
		});
		Thread done = answer("Message", d -> named(d, AbstractButton.class, "OK").doClick());
		choose("/box", "Upload...");
		upload.join(10000);
		done.join(10000);
		assertEquals("From this machine.\n", Files.readString(new File(repo, "box/upload.txt").toPath()));

		// A file written straight to disk is not listed until Refresh. The expected order puts the
		// folder first, then the files in name order.
		write("box/later.txt", "Made outside.\n");
		choose("/box", "Refresh");
		assertEquals(List.of("new", "later.txt", "upload.txt"), shown("/box"));
	}

	@Test
	public void aTableOpensInTheDataExplorer() throws Exception
	{
		open("/data/class.sas7bdat");
		JTable grid = named(window("Data Explorer"), JTable.class, "");
		assertEquals(List.of("name", "age"), List.of(grid.getColumnName(0), grid.getColumnName(1)));
		assertEquals(List.of("Alice", "13", "Bob", "14"), List.of(grid.getValueAt(0, 0), grid.getValueAt(0, 1), grid.getValueAt(1, 0), grid.getValueAt(1, 1)));
	}

	@Test
	public void toolsKeepsSASLibrariesAndUploadsIntoTheSelectedFolder() throws Exception
	{
		// Every existing library row is removed first, so Add makes row 0 the only row.
		Thread add = answer("SAS Libraries", d -> {
			JTable table = named(d, JTable.class, "");
			while (table.getRowCount() > 0)
			{
				table.setRowSelectionInterval(0, 0);
				named(d, AbstractButton.class, "Remove").doClick();
			}
			named(d, AbstractButton.class, "Add").doClick();
			table.setValueAt("mylib", 0, 0);
			table.setValueAt("/data/mylib", 0, 1);
			named(d, AbstractButton.class, "OK").doClick();
		});
		later(() -> desktop.menu("SAS Library Manager..."));
		add.join(10000);
		edt(() -> {});
		List<String> kept = new ArrayList<>();
		Thread look = answer("SAS Libraries", d -> {
			JTable table = named(d, JTable.class, "");
			for (int r = 0; r < table.getRowCount(); r++)
				kept.add(table.getValueAt(r, 0) + "=" + table.getValueAt(r, 1));
			named(d, AbstractButton.class, "Cancel").doClick();
		});
		later(() -> desktop.menu("SAS Library Manager..."));
		look.join(10000);
		// The second dialog shows the library name upper-cased, and the path as it was typed.
		assertEquals(List.of("MYLIB=/data/mylib"), kept);

		File local = tmp.newFile("tools.sas");
		Files.writeString(local.toPath(), "run;\n");
		// With a file selected, the Tools menu's Upload goes to that file's folder, here /docs.
		select("/docs/keep.txt");
		Thread upload = answer("Upload to /docs", d -> {
			JFileChooser chooser = named(d, JFileChooser.class, "");
			chooser.setSelectedFiles(new File[] {local});
			chooser.approveSelection();
		});
		Thread done = answer("Message", d -> named(d, AbstractButton.class, "OK").doClick());
		later(() -> desktop.menu("Upload..."));
		upload.join(10000);
		done.join(10000);
		assertEquals("run;\n", Files.readString(new File(repo, "docs/tools.sas").toPath()));
	}

	@Test
	public void pasteAfterCutMovesAndAfterCopyCopies() throws Exception
	{
		choose("/rules/moved.txt", "Cut");
		choose("/moves", "Paste");
		assertEquals(List.of("moved.txt"), shown("/moves"));
		assertFalse(new File(repo, "rules/moved.txt").exists());
		// After a cut has been pasted once, Paste is no longer offered for any folder.
		assertFalse("a cut is pasted once", popup("/copies").contains("Paste"));

		choose("/rules/inner", "Copy");
		choose("/moves", "Paste");
		choose("/copies", "Paste");
		assertTrue(new File(repo, "rules/inner").isDirectory());
		// A copied folder can be pasted more than once, and the source stays.
		assertTrue(new File(repo, "moves/inner").isDirectory() && new File(repo, "copies/inner").isDirectory());
	}

	@Test
	public void offersOnlyTheOperationsThatCanAct() throws Exception
	{
		List<String> root = popup("/");
		// The root offers no Cut, Copy or Delete, but does offer the folder items.
		assertFalse(root.toString(), root.contains("Cut") || root.contains("Copy") || root.contains("Delete"));
		assertTrue(root.containsAll(List.of("Upload...", "Add Folder...", "Refresh")));
		List<String> item = popup("/docs/keep.txt");
		assertTrue(item.containsAll(List.of("Properties...", "View", "Cut", "Copy", "Delete")));
		assertFalse(item.contains("Paste") || item.contains("Upload...") || item.contains("Add Folder..."));

		choose("/docs/keep.txt", "Copy");
		// Paste is not offered for the folder the copied item already sits in.
		assertFalse("not into its own folder", popup("/docs").contains("Paste"));
		assertTrue(popup("/progs").contains("Paste"));
	}

	@Test
	public void refusedPastesAreShownAndACancelledDeleteKeepsTheItem() throws Exception
	{
		List<String> said = new ArrayList<>();
		choose("/rules/note.txt", "Copy");
		Thread refused = answer("", d -> {
			said.add(named(d, JOptionPane.class, "").getMessage().toString());
			named(d, AbstractButton.class, "OK").doClick();
		});
		// This paste clashes with docs/note.txt. The check below shows the existing file keeps its
		// text.
		choose("/docs", "Paste");
		refused.join(10000);
		assertEquals("A note.\n", Files.readString(new File(repo, "docs/note.txt").toPath()));

		choose("/rules", "Cut");
		refused = answer("", d -> {
			said.add(named(d, JOptionPane.class, "").getMessage().toString());
			named(d, AbstractButton.class, "OK").doClick();
		});
		// Pasting a cut folder into its own subfolder is refused, and the folder stays where it
		// was.
		choose("/rules/inner", "Paste");
		refused.join(10000);
		assertTrue(new File(repo, "rules/inner").isDirectory());

		assertEquals(List.of("An item named note.txt is already in the target folder.", "/rules cannot be put into itself or into a folder within it."), said);

		// Cancel in the delete confirmation leaves the file on disk.
		Thread cancel = answer("Warning", d -> named(d, AbstractButton.class, "Cancel").doClick());
		choose("/docs/keep.txt", "Delete");
		cancel.join(10000);
		assertTrue(new File(repo, "docs/keep.txt").exists());
	}
}
