/*
 * Drives the process editor's parameter table through its popup menu, its Up and Down buttons and
 * its grid cells, then checks the order of parameter IDs and the attributes stored for each. Each
 * test gets a fresh EditorWindow over a temporary repository that holds the REPORT program; start
 * builds it and stop closes it. The private helpers select rows and act on the Swing event thread.
 * The tests then compare w.names() with expected ID lists and read attributes back through w.parm.
 * The first test also saves, closes and reopens the program, so its edits are checked after they
 * come back.
 */
package com.ralnoro.ibiomatics.pacman.client;

import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.button;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.click;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.dialog;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.edt;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.settle;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.first;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.selector.client.SelectorChooserField;
import com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo;

import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Defining the parameters in the table of the process editor: its popup, buttons and cells. */
public class ParameterDefinitionTableTest
{
	/**
	 * The program behind the table. TITLE is set by %let, while DSN and FILTER are only read.
	 * Together with LOGFILE and LSTFILE these give the five starting rows that the first test
	 * expects.
	 */
	private static final String REPORT = "%let title = Report;\nproc print data=&dsn;\n  where &filter;\n  title \"&title\";\nrun;\n";

	/**
	 * Creates a new folder for each test, so every test starts from an empty repository.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private EditorWindow w;

	@Before
	public void start() throws Exception
	{
		w = new EditorWindow(tmp.newFolder("repo"), REPORT);
	}

	@After
	public void stop() throws Exception
	{
		w.close();
	}

	/**
	 * The Up button acts on the current selection, so the rows are selected before the click.
	 */
	private void up(String... ids) throws Exception
	{
		w.select(ids);
		edt(() -> button(w.table(), "Up").doClick());
	}

	private void down(String... ids) throws Exception
	{
		w.select(ids);
		edt(() -> button(w.table(), "Down").doClick());
	}

	/**
	 * A null id is used below to run an item with no row under the pointer, for example Add > Base
	 * Path.
	 */
	private void choose(String id, String... path) throws Exception
	{
		w.popup(id, path);
		settle();
	}

	/** Answers the tab dialog that the popup item opens. */
	private void tab(String id, String item, String name) throws Exception
	{
		w.popup(id, "Tab(s)", item);
		JDialog d = dialog("Add Tab");
		edt(() -> {
			// The dialog holds either a combo box of existing tab names or a text field. The name
			// goes into whichever one is present.
			JComboBox names = first(d, JComboBox.class);
			if (names != null)
				names.setSelectedItem(name);
			else
				first(d, JTextField.class).setText(name);
		});
		click(d, "OK");
	}

	@Test
	public void theTablesChangesReachTheServerAtSaveAndComeBackWhenReopened() throws Exception
	{
		// This is how the first edits are placed. Add > User Defined on DSN puts USER_1 just above
		// DSN. Removing LOGFILE and then Add > Log File on TITLE puts LOGFILE back just above
		// TITLE. Add > Base Path with no row puts BASE_1 at the top.
		assertEquals(List.of("LOGFILE", "LSTFILE", "TITLE", "DSN", "FILTER"), w.names());
		choose("DSN", "Add", "User Defined");
		choose("LOGFILE", "Remove");
		choose(null, "Add", "Base Path");
		choose("TITLE", "Add", "Log File");
		assertEquals(List.of("BASE_1", "LSTFILE", "LOGFILE", "TITLE", "USER_1", "DSN", "FILTER"), w.names());
		// The re-added LOGFILE is marked "S" in userdefined, while the base path is marked "B"
		// (asserted at the end).
		assertEquals("S", w.parm("LOGFILE").get("userdefined"));

		// Column 1 holds the ID. Writing OUTNAME there renames USER_1, so later steps look the row
		// up as OUTNAME.
		edt(() -> w.grid().setValueAt("OUTNAME", w.row("USER_1"), 1));
		w.type("DSN", "Input Table");
		// Both rows stay selected, so Rename Tab names the tab of DSN and FILTER alike; both read
		// back as "Data".
		w.select("DSN", "FILTER");
		tab("DSN", "Rename Tab", "Data");
		choose("FILTER", "Disable");
		choose("DSN", "Required");
		choose("FILTER", "Ignore Macro");
		choose("TITLE", "Resolve Macro");
		tab("TITLE", "Select Tab", "Data");
		// Column 7 is the tab name, read back as OUTNAME's tabname "Output".
		edt(() -> w.grid().setValueAt("Output", w.row("OUTNAME"), 7));
		// Before the moves the order is BASE_1, LSTFILE, LOGFILE, TITLE, OUTNAME, DSN, FILTER. Up
		// on FILTER swaps it with DSN. Down on TITLE swaps it with OUTNAME, which gives the list
		// asserted next.
		up("FILTER");
		down("TITLE");

		List<String> names = w.names();
		assertEquals(List.of("BASE_1", "LSTFILE", "LOGFILE", "OUTNAME", "TITLE", "FILTER", "DSN"), names);
		// The program is saved through the File menu, closed and reopened. The asserts that follow
		// therefore read the stored parameters, not the live table.
		edt(() -> item(w.app.getJMenuBar(), "File", "Save").doClick());
		w.close();
		w.open("/progs/report.sas");

		assertEquals(names, w.names());
		// Shows how each menu choice is stored: Input Table becomes INTABLE, Required becomes "Y",
		// Disable sets enable to "N", Ignore Macro sets resolution INTERNAL, and Resolve Macro
		// sets INPUT.
		assertEquals("INTABLE", w.parm("DSN").get("type"));
		assertEquals("Y", w.parm("DSN").get("required"));
		assertEquals("N", w.parm("FILTER").get("enable"));
		assertEquals("INTERNAL", w.parm("FILTER").get("resolution"));
		assertEquals("INPUT", w.parm("TITLE").get("resolution"));
		assertEquals(List.of("Data", "Data", "Data", "Output"), List.of(w.parm("DSN").get("tabname"), w.parm("FILTER").get("tabname"),
				w.parm("TITLE").get("tabname"), w.parm("OUTNAME").get("tabname")));
		assertEquals("B", w.parm("BASE_1").get("userdefined"));
	}

	@Test
	public void setDefaultLocationGivesTheSelectedOutputsTheirFolder() throws Exception
	{
		w.select("LOGFILE", "LSTFILE");
		w.popup("LSTFILE", "Set Default Location...");
		JDialog d = dialog("Set Default Location for Output Parameters");
		// The folder must exist before browsing, so that the Open Folder dialog can pick /results.
		new File(w.repo, "results").mkdirs();
		// Browse opens a modal dialog, so it is clicked through later rather than waited on; the
		// next line then answers that dialog.
		EditorWindow.later(() -> button(first(d, SelectorChooserField.class), "Browse...").doClick());
		EditorWindow.pick(dialog("Open Folder"), "/results");
		click(d, "OK");
		for (String id : List.of("LOGFILE", "LSTFILE"))
			assertEquals("/results", ((DestinationInfo) w.parm(id).get("target")).getDestinationFolder().getPath());
		// DSN was not selected, so it gets no target.
		assertNull(w.parm("DSN").get("target"));
	}

	@Test
	public void rowsMoveUpAndDownButNeverAboveWhatTheyReferTo() throws Exception
	{
		// Now FILTER refers to DSN and TITLE refers to LSTFILE. So Up on FILTER and Down on DSN
		// are both refused, because each would put FILTER above DSN.
		w.parm("FILTER").put("dependsid", "DSN");
		w.parm("TITLE").put("link", "LSTFILE");
		up("FILTER");
		down("DSN");
		assertEquals(List.of("LOGFILE", "LSTFILE", "TITLE", "DSN", "FILTER"), w.names());
		// Moving TITLE up would put it above LSTFILE, so the order does not change. Moving it down
		// is allowed.
		up("TITLE");
		assertEquals(List.of("LOGFILE", "LSTFILE", "TITLE", "DSN", "FILTER"), w.names());
		down("TITLE");
		assertEquals(List.of("LOGFILE", "LSTFILE", "DSN", "TITLE", "FILTER"), w.names());
		// Each selected row moves up one place: LSTFILE passes LOGFILE, and TITLE passes DSN while
		// staying below LSTFILE.
		up("LSTFILE", "TITLE");
		assertEquals(List.of("LSTFILE", "LOGFILE", "TITLE", "DSN", "FILTER"), w.names());
		// LSTFILE moves down past LOGFILE. DSN stays where it is, because moving it would put it
		// below FILTER, which depends on it.
		down("LSTFILE", "DSN");
		assertEquals(List.of("LOGFILE", "LSTFILE", "TITLE", "DSN", "FILTER"), w.names());
	}

	@Test
	public void onlyAddedRowsAreRemovedAndAUsedBasePathOnlyAfterConfirming() throws Exception
	{
		// DSN comes from the program code, so Remove is disabled for it. Only added rows may be
		// removed.
		assertFalse(w.enabled("DSN", "Remove"));
		choose("DSN", "Add", "User Defined");
		choose("USER_1", "Remove");
		choose(null, "Add", "Base Path");
		// DSN now refers to BASE_1, so removing BASE_1 asks for confirmation first.
		w.parm("DSN").put("base", "BASE_1");

		w.popup("BASE_1", "Remove");
		// Answering No keeps both the row and DSN's reference to it.
		click(dialog("Warning"), "No");
		assertEquals("BASE_1", w.parm("DSN").get("base"));
		w.popup("BASE_1", "Remove");
		click(dialog("Warning"), "Yes");
		assertEquals(List.of("LOGFILE", "LSTFILE", "TITLE", "DSN", "FILTER"), w.names());
		// Answering Yes removes the row and also drops the base key from the parameter that used
		// it.
		assertFalse(w.parm("DSN").containsKey("base"));
		assertTrue(w.enabled("LOGFILE", "Remove"));
	}
}
