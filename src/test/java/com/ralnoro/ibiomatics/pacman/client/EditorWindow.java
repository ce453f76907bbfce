package com.ralnoro.ibiomatics.pacman.client;

import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.all;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.first;

import com.ralnoro.ibiomatics.pacman.client.editors.ProcessEditorAppLoader;
import com.ralnoro.ibiomatics.pacman.client.editors.ProcessEditorPanel;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** A process editor window (ProcessEditorAppLoader) on a repository file, and how the tests work it as a user does. */
public class EditorWindow
{
	/**
	 * Static, so every window opened in one JVM gets a distinct connection ID: editor1, editor2,
	 * and so on.
	 */
	private static final AtomicInteger connections = new AtomicInteger();

	public final File repo;
	public JFrame app;
	public ProcessEditorPanel panel;

	/** Opens repository file /progs/report.sas holding the code. */
	public EditorWindow(File repo, String code) throws Exception
	{
		this.repo = repo;
		new File(repo, "progs").mkdirs();
		Files.writeString(new File(repo, "progs/report.sas").toPath(), code);
		open("/progs/report.sas");
	}

	public void open(String file) throws Exception
	{
		edt(() -> {
			// The frame is built on the event thread. Its arguments are repository=, connectionID=
			// and then the file to open.
			app = new ProcessEditorAppLoader(new String[] {"repository=" + repo, "connectionID=editor" + connections.incrementAndGet(), file}, null);
			app.setSize(1000, 700);
			app.setVisible(true);
			panel = first(app.getContentPane(), ProcessEditorPanel.class);
		});
	}

	public void close() throws Exception
	{
		edt(() -> {
			// Dialogs a failed test left open go first. Then the panel closes with true, and only
			// then the frame.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog)
					w.dispose();
			panel.close(true);
			app.dispose();
		});
	}

	public static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** Runs an action that opens a modal dialog: later on the event thread, so the test can answer the dialog. */
	public static void later(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}

	/** The showing dialog whose title starts so. */
	public static JDialog dialog(String title) throws Exception
	{
		// Polls every 30 ms for up to 10 s. The title only has to start with the text, and a null
		// title compares as "null".
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(30))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).startsWith(title))
					return (JDialog) w;
		throw new AssertionError("no dialog " + title);
	}

	/** Clicks the button of the showing dialog and waits until the action behind the dialog has ended. */
	public static void click(JDialog dialog, String button) throws Exception
	{
		edt(() -> button(dialog, button).doClick());
		// This empty call returns only after the events the click queued have run.
		edt(() -> {});
	}

	public static AbstractButton button(Container c, String text)
	{
		// The first button with that exact text, in component order.
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** A field of a panel, as the panel's own code reaches its parts. */
	public static <T> T part(Object panel, String name)
	{
		// Walks up the superclasses so that inherited private fields are found too. The cast is
		// unchecked, so a wrong T fails only at the caller.
		for (Class c = panel.getClass(); c != null; c = c.getSuperclass())
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(panel);
			}
			catch (NoSuchFieldException ex)
			{
				continue;
			}
			catch (IllegalAccessException ex)
			{
				throw new IllegalStateException(ex);
			}
		throw new AssertionError("no part " + name);
	}

	public PaCManController pc()
	{
		return panel.getPaCManController();
	}

	public ParameterDefinitionTable table()
	{
		return first(panel, ParameterDefinitionTable.class);
	}

	public JTable grid()
	{
		return table().getTable();
	}

	/** The Var Name column. */
	public List<String> names()
	{
		List<String> names = new ArrayList<String>();
		for (int row = 0; row < grid().getRowCount(); row++)
			names.add(String.valueOf(grid().getValueAt(row, 1)));
		return names;
	}

	public int row(String id)
	{
		// -1 when no row has that id.
		return names().indexOf(id);
	}

	public Hashtable parm(String id)
	{
		for (Object p : pc().parameterList)
			if (id.equals(((Hashtable) p).get("id")))
				return (Hashtable) p;
		// null when no parameter has that id.
		return null;
	}

	public void select(String... ids) throws Exception
	{
		edt(() -> {
			grid().clearSelection();
			for (String id : ids)
				grid().addRowSelectionInterval(row(id), row(id));
		});
	}

	/** Changes the parameter's type in its Type cell to the type of that label. */
	public void type(String id, String label) throws Exception
	{
		edt(() -> {
			// The Type cell's editor is asked for its combo only to read its items. An item
			// matches on its "label" key. When no label matches, nothing changes and no error is
			// raised.
			JComboBox types = (JComboBox) grid().getCellEditor(row(id), 2).getTableCellEditorComponent(grid(), null, false, row(id), 2);
			for (int i = 0; i < types.getItemCount(); i++)
				if (label.equals(((Hashtable) types.getItemAt(i)).get("label")))
					grid().setValueAt(types.getItemAt(i), row(id), 2);
		});
	}

	/** Right-clicks the row of that parameter (none: below the rows); gives the popup it shows. */
	private JPopupMenu rightClick(String id) throws Exception
	{
		edt(() -> {
			// With no id, the row count is used as the row. JTable then gives a cell rectangle at
			// the table's height, so the press lands 5 px below the last row.
			Rectangle cell = grid().getCellRect(id == null ? grid().getRowCount() : row(id), 1, true);
			grid().dispatchEvent(new MouseEvent(grid(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		// The popup is found once the press has been handled. It is hidden again, and its items
		// are still clicked by path.
		for (Window w : Window.getWindows())
			for (JPopupMenu m : all(w, JPopupMenu.class))
				if (m.isVisible())
				{
					edt(() -> m.setVisible(false));
					return m;
				}
		throw new AssertionError("no popup");
	}

	/** Right-clicks the row and chooses the popup item at the end of the path, later on the event thread. */
	public void popup(String id, String... path) throws Exception
	{
		java.awt.Component[] items = rightClick(id).getComponents();
		JMenuItem item = null;
		for (String name : path)
		{
			item = entry(item == null ? items : ((JMenu) item).getMenuComponents(), name);
			// A disabled item on the path fails the test instead of doing nothing.
			if (!item.isEnabled())
				throw new AssertionError(name + " is disabled");
		}
		// Queued for later, because the item may open a modal dialog.
		later(item::doClick);
	}

	/** Whether the popup item is enabled for the row. */
	public boolean enabled(String id, String item) throws Exception
	{
		return entry(rightClick(id).getComponents(), item).isEnabled();
	}

	private static JMenuItem entry(java.awt.Component[] items, String text)
	{
		for (java.awt.Component c : items)
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		throw new AssertionError("no popup item " + text);
	}

	/** In the open chooser: picks the repository item at path (opening the folders on the way) and opens it. */
	public static void pick(JDialog chooser, String path) throws Exception
	{
		edt(() -> {
			select(chooser, path);
			button(chooser, "Open").doClick();
		});
	}

	/** In a chooser: selects the repository item at path, expanding the folders on the way. */
	public static void select(JDialog chooser, String path)
	{
		JTree tree = first(chooser, JTree.class);
		// expandPath adds rows as it goes, so the loop reaches the children of each folder it
		// opens.
		for (int row = 0; row < tree.getRowCount(); row++)
		{
			TreePath p = tree.getPathForRow(row);
			String at = ((FileInfo) ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject()).getPath();
			if (at.equals(path))
			{
				tree.setSelectionPath(p);
				return;
			}
			// Matches a folder only with a slash after it, so "/data" does not open "/database".
			// The root "/" already ends in one.
			if (path.startsWith(at.endsWith("/") ? at : at + "/"))
				tree.expandPath(p);
		}
		throw new AssertionError("not in the chooser: " + path);
	}

	/** Waits for the action chosen later to end. */
	public static void settle() throws Exception
	{
		edt(() -> {});
	}
}
