/*
 * Drives one running desktop through DesktopDriver, over a temporary repository, to check that a
 * process's Code menu settings survive File > Save and a reopen. The settings covered are the
 * description, parser option, CDV use, hiding of invalid parameters, autocall catalogs and log
 * checks; other tests check how the log check pane edits its rows. Each setting is changed in its
 * modal dialog, the file is saved and reopened, and the same dialog is opened again, read and
 * cancelled. dialog() prepares an answering thread before each menu click, and the lambdas pass
 * values back through arrays or lists. Each test opens its own program file, so one test's save
 * does not feed another.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import static com.ralnoro.ibiomatics.pacman.client.editors.DesktopDriver.answer;
import static com.ralnoro.ibiomatics.pacman.client.editors.DesktopDriver.find;
import static com.ralnoro.ibiomatics.pacman.client.editors.DesktopDriver.named;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.pacman.server.LogCheck;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The desktop's Code menu settings of a process, kept in its saved file. */
public class ProcessOptionsTest
{
	/**
	 * Created before the first test and removed after the last, so the repository lives as long as
	 * the shared desktop.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started once in startDesktop and closed in stopDesktop; every test works through this one
	 * instance.
	 */
	private static DesktopDriver desktop;

	@BeforeClass
	public static void startDesktop() throws Exception
	{
		File repo = tmp.newFolder("repo");
		new File(repo, "progs").mkdirs();
		new File(repo, "cats").mkdirs();
		// One program per test that opens a file, all with the same three-line code, so settings
		// saved by one test never show up in another.
		for (String name : new String[] {"desc", "opts", "cats", "checks", "blank", "lists", "cancel"})
			Files.writeString(new File(repo, "progs/" + name + ".sas").toPath(), "data a;\n  x = 1;\nrun;\n");
		// Two catalogs in one folder, so the catalog test can show that only the chosen one,
		// more.sas7bcat, is kept rather than the whole folder.
		Files.writeString(new File(repo, "cats/macros.sas7bcat").toPath(), "catalog");
		Files.writeString(new File(repo, "cats/more.sas7bcat").toPath(), "catalog");
		desktop = new DesktopDriver(repo.getPath());
	}

	@AfterClass
	public static void stopDesktop() throws Exception
	{
		desktop.close();
	}

	/** Clicks the menu item and answers the modal dialog it opens. */
	private static void dialog(String menu, String title, Consumer<JDialog> answer) throws Exception
	{
		// The answerer is prepared before the menu click because a modal dialog can hold up the
		// call that opens it. join waits at most ten seconds and does not fail while the thread is
		// still alive, so a dialog that never came shows up later as a failed assertion.
		Thread t = answer(title, answer);
		desktop.menu(menu);
		t.join(10000);
	}

	/** File > Save, then the explorer's Open of the same file in a new window. */
	private static ProcessEditorPanel saveAndReopen(String path) throws Exception
	{
		// Save acts on the current window; the later dialogs of a test then read the reopened
		// window, so what they show comes from the saved file.
		desktop.menu("Save");
		return desktop.open(path);
	}

	@Test
	public void keepsTheProcessDescription() throws Exception
	{
		desktop.open("/progs/desc.sas");
		dialog("Process Description", "Process Description", d -> {
			// The line break in the text checks that a multi-line description comes back
			// unchanged.
			named(d, JTextArea.class, "").setText("Makes table A.\nOne row.");
			named(d, AbstractButton.class, "OK").doClick();
		});
		saveAndReopen("/progs/desc.sas");
		// A one-element array, since the lambda runs on the answering thread and can only capture
		// effectively final variables; it is read after dialog() has joined that thread.
		String[] shown = new String[1];
		dialog("Process Description", "Process Description", d -> {
			shown[0] = named(d, JTextArea.class, "").getText();
			named(d, AbstractButton.class, "Cancel").doClick();
		});
		assertEquals("Makes table A.\nOne row.", shown[0]);
	}

	@Test
	public void keepsParserOptionCdvUseAndHideInvalidParameters() throws Exception
	{
		desktop.open("/progs/opts.sas");
		dialog("Parser Option...", "Run-Time Execution Options", d -> {
			named(d, AbstractButton.class, "No messages and no block").doClick();
			named(d, AbstractButton.class, "OK").doClick();
		});
		dialog("Process CDV Use...", "Process Can Use CDV", d -> {
			named(d, AbstractButton.class, "Never").doClick();
			named(d, AbstractButton.class, "OK").doClick();
		});
		// A toggle in the menu itself, with no dialog to answer.
		desktop.menu("Remove Invalid Parameters");
		ProcessEditorPanel reopened = saveAndReopen("/progs/opts.sas");
		// Index 0 holds the parser option and index 1 the CDV choice, both read from the reopened
		// window.
		boolean[] shown = new boolean[2];
		dialog("Parser Option...", "Run-Time Execution Options", d -> {
			shown[0] = named(d, AbstractButton.class, "No messages and no block").isSelected();
			named(d, AbstractButton.class, "Cancel").doClick();
		});
		dialog("Process CDV Use...", "Process Can Use CDV", d -> {
			shown[1] = named(d, AbstractButton.class, "Never").isSelected();
			named(d, AbstractButton.class, "Cancel").doClick();
		});
		assertArrayEquals(new boolean[] {true, true}, shown);
		// Hiding invalid parameters is checked both in the reopened panel's controller and in the
		// check state of the desktop's menu item.
		assertTrue(reopened.getPaCManController().hideInvalidParms());
		assertTrue(named(desktop.dms.getJMenuBar(), JMenuItem.class, "Remove Invalid Parameters").isSelected());
	}

	@Test
	public void keepsTheAutocallCatalogsChosenFromTheRepository() throws Exception
	{
		desktop.open("/progs/cats.sas");
		dialog("Catalog List...", "Autocall Catalogs", d -> {
			// Add... opens a second modal dialog, so its answerer is prepared inside the outer one
			// before the click. Rows are matched in name order: expanding the cats row makes its
			// children visible rows, so the second pass finds more.sas7bcat, and the last
			// setSelectionRow leaves only that file selected.
			Thread chooser = answer("Open", o -> {
				JTree tree = named(o, JTree.class, "");
				for (String name : new String[] {"cats", "more.sas7bcat"})
					for (int r = 0; r < tree.getRowCount(); r++)
						if (tree.getPathForRow(r).getLastPathComponent().toString().equals(name))
						{
							tree.expandRow(r);
							tree.setSelectionRow(r);
						}
				named(o, AbstractButton.class, "Open").doClick();
			});
			named(d, AbstractButton.class, "Add...").doClick();
			named(d, AbstractButton.class, "OK").doClick();
		});
		saveAndReopen("/progs/cats.sas");
		// Filled on the answering thread with the domain path of each listed catalog.
		List shown = new ArrayList();
		dialog("Catalog List...", "Autocall Catalogs", d -> {
			ListModel model = named(d, JList.class, "").getModel();
			for (int i = 0; i < model.getSize(); i++)
				shown.add(((FileInfo) model.getElementAt(i)).getDomainURI());
			named(d, AbstractButton.class, "Cancel").doClick();
		});
		// Exactly one entry, the repository path of the chosen catalog, not its folder.
		assertEquals(Arrays.asList("/cats/more.sas7bcat"), shown);
	}

	/** Right-click on the log check table and the popup's item. */
	private static void popup(JTable table, String item)
	{
		// A released right button at (5, 5) with the popup-trigger flag set, dispatched straight
		// to the table. A popup can sit in a window of its own, so every window is searched and
		// the first visible popup menu gets the click; no visible popup fails the test.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		for (Window w : Window.getWindows())
			for (Object menu : find(w, JPopupMenu.class, new ArrayList()))
				if (((JPopupMenu) menu).isVisible())
				{
					named((JPopupMenu) menu, JMenuItem.class, item).doClick();
					return;
				}
		throw new AssertionError("no popup");
	}

	/** The entry of a column's list editor (operator or message type) with the key. */
	private static Object choice(JTable table, int column, String key)
	{
		// Each combo item is a String[] whose first element is the key, and the whole array is
		// returned because that is what the table stores; for example, choice(table, 0,
		// "CONTAINS") gives the operator item whose key is CONTAINS. The editor of row 0 is used
		// whatever row is being set.
		JComboBox combo = (JComboBox) ((DefaultCellEditor) table.getCellEditor(0, column)).getComponent();
		for (int i = 0; i < combo.getItemCount(); i++)
			if (((String[]) combo.getItemAt(i))[0].equals(key))
				return combo.getItemAt(i);
		throw new AssertionError("no " + key);
	}

	/** The log check rows shown by Code > Process Options... (cancelled). */
	private static List rows() throws Exception
	{
		// Reads the first five model columns of every row and replaces each String[] by its key,
		// so a row compares with plain values such as [CONTAINS, ERROR:, true, ERROR, true]. The
		// dialog is cancelled, so reading never changes the stored checks.
		List rows = new ArrayList();
		dialog("Process Options...", "Process Options", d -> {
			LogCheckPane pane = named(d, LogCheckPane.class, "");
			for (int r = 0; r < pane.parmsTableModel.getRowCount(); r++)
			{
				List row = new ArrayList();
				for (int c = 0; c < 5; c++)
				{
					Object value = pane.parmsTableModel.getValueAt(r, c);
					row.add(value instanceof String[] ? ((String[]) value)[0] : value);
				}
				rows.add(row);
			}
			named(d, AbstractButton.class, "Cancel").doClick();
		});
		return rows;
	}

	@Test
	public void keepsTheLogChecksEditedInTheirPane() throws Exception
	{
		desktop.open("/progs/checks.sas");
		dialog("Process Options...", "Process Options", d -> {
			JTable table = named(d, LogCheckPane.class, "").parmsTable;
			// Four new rows: rows 0 and 1 are filled, row 2 is removed again and row 3 stays
			// blank, so only the first two are expected after the reopen.
			for (int i = 0; i < 4; i++)
				popup(table, "Add");
			table.setValueAt("ERROR:", 0, 1);
			table.setValueAt(choice(table, 0, "CONTAINS"), 0, 0);
			// Written to the model, not the JTable, whose setValueAt takes a view column; this way
			// model column 4 is set whatever the view shows.
			named(d, LogCheckPane.class, "").parmsTableModel.setValueAt(Boolean.TRUE, 0, 4);
			table.setValueAt("uninitialized", 1, 1);
			table.setValueAt(choice(table, 0, "STARTSWITH"), 1, 0);
			table.setValueAt(choice(table, 3, "NOTE"), 1, 3);
			table.setValueAt(Boolean.FALSE, 1, 2);
			table.setValueAt("dropped by Remove", 2, 1);
			// Remove acts on the selected row, so row 2 is selected first.
			table.setRowSelectionInterval(2, 2);
			popup(table, "Remove");
			named(d, AbstractButton.class, "OK").doClick();
		});
		saveAndReopen("/progs/checks.sas");
		assertEquals(Arrays.asList(Arrays.asList("CONTAINS", "ERROR:", true, "ERROR", true), Arrays.asList("STARTSWITH", "uninitialized", false, "NOTE", false)), rows());
	}

	@Test
	public void dropsBlankRowsOnOk() throws Exception
	{
		ProcessEditorPanel panel = desktop.open("/progs/blank.sas");
		dialog("Process Options...", "Process Options", d -> {
			JTable table = named(d, LogCheckPane.class, "").parmsTable;
			for (int i = 0; i < 4; i++)
				popup(table, "Add");
			// Rows 1 and 3 get text; row 0 is never touched, and row 2 is edited and committed
			// with no value. Both end up dropped on OK, leaving WARNING and NOTE: SAS in that
			// order.
			table.setValueAt("WARNING", 1, 1);
			table.editCellAt(2, 1);
			table.getCellEditor().stopCellEditing();
			table.setValueAt("NOTE: SAS", 3, 1);
			named(d, AbstractButton.class, "OK").doClick();
			assertEquals(2, table.getRowCount());
		});
		// Read from the controller without a save, so OK alone must store the checks.
		LogCheck[] stored = panel.getPaCManController().getLogChecks();
		assertEquals(2, stored.length);
		assertEquals("WARNING", stored[0].getText());
		assertEquals("NOTE: SAS", stored[1].getText());
	}

	@Test
	public void newRowsOfferThePredefinedListsAndStartCaseSensitive() throws Exception
	{
		ProcessEditorPanel panel = desktop.open("/progs/lists.sas");
		List offered = new ArrayList();
		dialog("Process Options...", "Process Options", d -> {
			JTable table = named(d, LogCheckPane.class, "").parmsTable;
			popup(table, "Add");
			// Text is set so the row is not blank and is kept on OK, which the final
			// getLogChecks()[0] needs.
			table.setValueAt("Errors found", 0, 1);
			for (int c : new int[] {0, 3})
			{
				JComboBox combo = (JComboBox) ((DefaultCellEditor) table.getCellEditor(0, c)).getComponent();
				for (int i = 0; i < combo.getItemCount(); i++)
					offered.add(Arrays.asList((String[]) combo.getItemAt(i)));
			}
			// The new row's operator, case flag and message type key, expected to be null, true
			// and ERROR.
			offered.add(Arrays.asList(table.getValueAt(0, 0), table.getValueAt(0, 2), ((String[]) table.getValueAt(0, 3))[0]));
			named(d, AbstractButton.class, "OK").doClick();
		});
		List expected = new ArrayList();
		// The offered items must equal the controller's predefined lists, operators first and then
		// message types, each in its own order.
		for (String list : new String[] {"LOGCHECKOPERS", "LOGCHECKMSGTYPES"})
			for (String[] row : panel.getPaCManController().getPredefinedList(list))
				expected.add(Arrays.asList(row));
		expected.add(Arrays.asList(null, true, "ERROR"));
		assertEquals(expected, offered);
		assertTrue(panel.getPaCManController().getLogChecks()[0].isCaseSensitive());
	}

	@Test
	public void cancelKeepsTheStoredChecks() throws Exception
	{
		desktop.open("/progs/cancel.sas");
		dialog("Process Options...", "Process Options", d -> {
			JTable table = named(d, LogCheckPane.class, "").parmsTable;
			popup(table, "Add");
			table.setValueAt("kept", 0, 1);
			named(d, AbstractButton.class, "OK").doClick();
		});
		// Row 1 is added and row 0 changed, then Cancel; rows() must still see only the single row
		// stored by the first OK.
		dialog("Process Options...", "Process Options", d -> {
			JTable table = named(d, LogCheckPane.class, "").parmsTable;
			popup(table, "Add");
			table.setValueAt("not kept", 1, 1);
			table.setValueAt("changed", 0, 1);
			named(d, AbstractButton.class, "Cancel").doClick();
		});
		List rows = rows();
		assertEquals(1, rows.size());
		assertEquals("kept", ((List) rows.get(0)).get(1));
	}
}
