/*
 * Drives the parameter editor's Customize... dialog end to end, one test per parameter type,
 * against an EditorWindow opened over a fresh temporary repository. A test may first switch a
 * row's type with w.type and then call customize. customize opens the dialog from the row's popup
 * and checks its title. It passes the AttrPanel to a lambda that fills it through the text,
 * choose, check, add and browse helpers, clicks OK, and returns the Hashtable the row now stores.
 * Assertions read keys of that Hashtable, grid columns or the order of row names. The files
 * written in start are what browse picks and what the Input Process test reads parameters from.
 */
package com.ralnoro.ibiomatics.pacman.client;

import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.button;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.click;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.dialog;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.edt;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.part;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.pick;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.settle;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.first;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralnoro.ibiomatics.selector.client.SelectorFilterChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.DestinationInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfoSet;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Customize... on a parameter: the attribute panel of its type, and what OK stores. */
public class AttrDialogTest
{
	/**
	 * The program text the editor opens. The tests work on the DSN and FILTER rows, and the row
	 * names asserted later also include TITLE; those three match the macro variables this text
	 * refers to.
	 */
	private static final String REPORT = "%let title = Report;\nproc print data=&dsn;\n  where &filter;\n  title \"&title\";\nrun;\n";

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so every test starts
	 * from the same repository contents.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private EditorWindow w;

	@Before
	public void start() throws Exception
	{
		// other.sas is the file the Input File test browses to, and class.sas7bdat is the one the
		// Input Table test picks. child.sas is the program for the Input Process test; its &n,
		// &lib and &tab references line up with the N, LIB and TAB rows that test expects to
		// appear.
		File repo = tmp.newFolder("repo");
		new File(repo, "data").mkdirs();
		Files.writeString(new File(repo, "data/class.sas7bdat").toPath(), "NAME,SEX,AGE\nC,C,N\nAlfred,M,14\n");
		new File(repo, "progs").mkdirs();
		Files.writeString(new File(repo, "progs/other.sas").toPath(), "%put &other;\n");
		Files.writeString(new File(repo, "progs/child.sas").toPath(), "%let n = 5;\nproc print data=&lib..&tab(obs=&n); run;\n");
		// Each test gets its own editor over the repository built above, and stop closes it.
		w = new EditorWindow(repo, REPORT);
	}

	@After
	public void stop() throws Exception
	{
		// Releases the editor opened in start, so no test sees windows left by another.
		w.close();
	}

	/**
	 * A custom interface is used instead of Consumer so the fill lambdas may throw checked
	 * exceptions from the helpers below.
	 */
	private interface Fill
	{
		void in(AttrPanel panel) throws Exception;
	}

	/** Customize... on the row, the panel filled in as the test says, then OK; gives the parameter. */
	private Hashtable customize(String id, String title, Fill fill) throws Exception
	{
		// The dialog is first found by its title prefix, and then its full title is checked
		// against "Customizing <type> - <id>", for example "Customizing Text - DSN". Reading
		// w.parm(id) after OK returns what the row stores at that point, so a test can compare it
		// with what it typed.
		w.popup(id, "Customize...");
		JDialog d = dialog("Customizing ");
		assertEquals("Customizing " + title + " - " + id, d.getTitle());
		fill.in(first(d, AttrPanel.class));
		click(d, "OK");
		return w.parm(id);
	}

	private static void text(Object panel, String part, String text) throws Exception
	{
		// The cast fails with ClassCastException if the named part is not a text component, which
		// makes a renamed or retyped field fail loudly.
		edt(() -> ((JTextComponent) part(panel, part)).setText(text));
	}

	private static void choose(Object panel, String part, Object item) throws Exception
	{
		edt(() -> ((JComboBox) part(panel, part)).setSelectedItem(item));
	}

	private static void check(Object panel, String part) throws Exception
	{
		// Only ever selects the button and never clears it; it is also used for radio buttons such
		// as rbReadAndWriteFilesToFolder. Swing's setSelected fires item and change events but no
		// action event.
		edt(() -> ((AbstractButton) part(panel, part)).setSelected(true));
	}

	/** Adds a row to a list of values of the panel and types the value in it. */
	private static void add(Object panel, String list, String value) throws Exception
	{
		// Add is expected to append the new row at the end, so the value is written into column 0
		// of the last row. Doing both steps in one edt call keeps anything else from running
		// between them.
		edt(() -> {
			JPanel values = part(panel, list);
			button(values, "Add").doClick();
			JTable rows = first(values, JTable.class);
			rows.setValueAt(value, rows.getRowCount() - 1, 0);
		});
	}

	/** Browse... in the panel, and the repository file picked in the chooser. */
	private static void browse(AttrPanel panel, String file) throws Exception
	{
		// The click is handed to later instead of being done and waited for, so this thread stays
		// free to find the modal Open chooser and pick the file in it. settle then lets the panel
		// take in the choice before the fill lambda returns.
		EditorWindow.later(() -> button(panel, "Browse...").doClick());
		pick(dialog("Open"), file);
		settle();
	}

	private String shownDefault(String id)
	{
		// Column 6 of the grid shows the row's default. String.valueOf turns a null cell into
		// "null" instead of throwing.
		return String.valueOf(w.grid().getValueAt(w.row(id), 6));
	}

	@Test
	public void customizeOpensThePanelOfTheTypeAndOkStoresItsValues() throws Exception
	{
		// A Text row opens TextAttrPanel. The txtMaxLen field is stored under "maxlength", the
		// label appears in grid column 3, and "tabname" comes out as "Parameters" even though no
		// field sets it.
		Hashtable dsn = customize("DSN", "Text", p -> {
			assertEquals(TextAttrPanel.class, p.getClass());
			text(p, "txtDefault", "sashelp.class");
			text(p, "txtMaxLen", "41");
			text(p, "txtLabel", "Data set");
		});
		assertEquals("sashelp.class", dsn.get("default"));
		assertEquals("41", dsn.get("maxlength"));
		assertEquals("Data set", w.grid().getValueAt(w.row("DSN"), 3));
		assertEquals("sashelp.class", shownDefault("DSN"));
		assertEquals("Parameters", dsn.get("tabname"));
	}

	@Test
	public void closingTheReusedDialogWithItsCloseButtonKeepsTheEditOut() throws Exception
	{
		// The first customize stores a default. Reopening the same row brings up the dialog again,
		// where a different value is typed and the window is closed with a WINDOW_CLOSING event
		// rather than OK. The stored default must still be the first value.
		customize("DSN", "Text", p -> text(p, "txtDefault", "sashelp.class"));
		w.popup("DSN", "Customize...");
		JDialog d = dialog("Customizing ");
		text(first(d, AttrPanel.class), "txtDefault", "sashelp.cars");
		edt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		settle();
		assertEquals("sashelp.class", w.parm("DSN").get("default"));
	}

	@Test
	public void textStoresItsCheckAndQuoting() throws Exception
	{
		Hashtable dsn = customize("DSN", "Text", p -> {
			// The pattern is stored exactly as typed, and each checked box is stored as "Y".
			text(p, "txtValidation", "\\w+\\.\\w+");
			text(p, "txtDefault", "sashelp.class");
			check(p, "chbQuoteValue");
			check(p, "chbMultiLine");
		});
		assertEquals(List.of("\\w+\\.\\w+", "Y", "Y"), List.of(dsn.get("validation"), dsn.get("quote"), dsn.get("multiline")));
	}

	@Test
	public void numericStoresItsKindBoundsAndDefault() throws Exception
	{
		// Changing the type before customizing decides both the panel class and the type word in
		// the dialog title.
		w.type("FILTER", "Numeric");
		Hashtable filter = customize("FILTER", "Numeric", p -> {
			choose(p, "cboNumericType", "REAL");
			text(p, "txtMinValue", "0");
			text(p, "txtMaxValue", "99.5");
			text(p, "txtDefault", "18");
		});
		// All four values come back as the strings that were typed or chosen, not as parsed
		// numbers.
		assertEquals(List.of("REAL", "0", "99.5", "18"), List.of(filter.get("numtype"), filter.get("minimum"), filter.get("maximum"), filter.get("default")));
	}

	@Test
	public void booleanStoresItsValuesAndShowsTheDefaultOne() throws Exception
	{
		w.type("FILTER", "Boolean");
		Hashtable filter = customize("FILTER", "Boolean", p -> {
			text(p, "txtTrue", "age > 12");
			text(p, "txtFalse", "1");
			check(p, "chbDefault");
		});
		// The checked default is stored as the string "true", while the grid shows the true-value
		// text instead ("age > 12").
		assertEquals(List.of("age > 12", "1", "true"), List.of(filter.get("true"), filter.get("false"), filter.get("default")));
		assertEquals("age > 12", shownDefault("FILTER"));
	}

	@Test
	public void folderStoresItsUseAndFilesOfAType() throws Exception
	{
		w.type("DSN", "Folder");
		Hashtable dsn = customize("DSN", "Folder", p -> {
			// Choosing "SAS Data Set" in the filter chooser's combo is stored as the extension
			// "SAS7BDAT". The read-and-write radio button sets both "readfiles" and "writefiles"
			// to "Y" and "baseoption" to "A". The grid shows the folder as "/data from
			// REPOSITORY".
			SelectorFilterChooser files = part(p, "sfcFilterPanel");
			check(p, "rbReadAndWriteFilesToFolder");
			edt(() -> {
				files.getScfTextField().setText("/data");
				first(files, JComboBox.class).setSelectedItem("SAS Data Set");
			});
		});
		FileInfoSet set = (FileInfoSet) dsn.get("fileset");
		assertEquals("/data", set.getSourceContainer().getPath());
		assertArrayEquals(new String[] {"SAS7BDAT"}, set.getExtensions());
		assertEquals(List.of("Y", "Y", "A"), List.of(dsn.get("readfiles"), dsn.get("writefiles"), dsn.get("baseoption")));
		assertEquals("/data from REPOSITORY", shownDefault("DSN"));
	}

	@Test
	public void inputFileStoresTheChosenFile() throws Exception
	{
		w.type("DSN", "Input File");
		Hashtable dsn = customize("DSN", "Input File", p -> {
			// The file type starts out selected as "SAS" without the test choosing it. The picked
			// file is stored nested as default → file.
			assertEquals("SAS", ((JComboBox) part(p, "cboFileType")).getSelectedItem());
			check(p, "chbWriteFile");
			browse(p, "/progs/other.sas");
		});
		assertEquals("/progs/other.sas", ((FileInfo) ((Hashtable) dsn.get("default")).get("file")).getPath());
		assertEquals(List.of("SAS", "Y"), List.of(dsn.get("filetype"), dsn.get("writefile")));
	}

	@Test
	public void outputFileStoresWhereItGoes() throws Exception
	{
		w.type("DSN", "Output File");
		Hashtable dsn = customize("DSN", "Output File", p -> {
			// The save location is the "textField" part inside scfSaveLocation. The root name gets
			// the type's extension appended in lower case, so "summary" with LST becomes
			// "summary.lst".
			text(part(p, "scfSaveLocation"), "textField", "/results");
			text(p, "txtDestName", "summary");
			choose(p, "cboFileType", "LST");
			check(p, "chbAutoLaunch");
		});
		DestinationInfo target = (DestinationInfo) dsn.get("target");
		assertEquals(List.of("/results", "summary.lst", "LST"), List.of(target.getDestinationFolder().getPath(), target.getDestinationRootName(), target.getDestinationExtension()));
		assertEquals(List.of("LST", "Y"), List.of(dsn.get("filetype"), dsn.get("autolaunch")));
	}

	@Test
	public void inputTableStoresTheChosenTable() throws Exception
	{
		w.type("DSN", "Input Table");
		// As with Input File, the chosen table is stored as a FileInfo under default → file.
		Hashtable dsn = customize("DSN", "Input Table", p -> browse(p, "/data/class.sas7bdat"));
		assertEquals("/data/class.sas7bdat", ((FileInfo) ((Hashtable) dsn.get("default")).get("file")).getPath());
	}

	@Test
	public void inputProcessStoresTheProcessAndBringsInItsParameters() throws Exception
	{
		// Picking child.sas brings in its N, LIB and TAB parameters as rows placed right after
		// FILTER. Each is suffixed "  [FILTER]" (two spaces), and the grid shows the default as
		// "child.sas-(/progs) from REPOSITORY".
		w.type("FILTER", "Input Process");
		Hashtable filter = customize("FILTER", "Input Process", p -> {
			choose(p, "cboFileType", "SAS");
			browse(p, "/progs/child.sas");
		});
		assertEquals("/progs/child.sas", ((FileInfo) ((Hashtable) filter.get("default")).get("file")).getPath());
		assertEquals(List.of("LOGFILE", "LSTFILE", "TITLE", "DSN", "FILTER", "N  [FILTER]", "LIB  [FILTER]", "TAB  [FILTER]"), w.names());
		assertEquals("child.sas-(/progs) from REPOSITORY", shownDefault("FILTER"));
	}

	@Test
	public void selectionListStoresItsListAndDefaults() throws Exception
	{
		w.type("FILTER", "Selection List");
		Hashtable filter = customize("FILTER", "Selection List", p -> {
			// "listtype" comes out as "NAMEVALUE" without being chosen. The defaults typed into
			// vltDefaults are stored as a String array.
			choose(p, "cboListID", "YESNO");
			choose(p, "cboSelType", "MULTIPLE");
			add(p, "vltDefaults", "Y");
		});
		assertEquals(List.of("YESNO", "NAMEVALUE", "MULTIPLE"), List.of(filter.get("listid"), filter.get("listtype"), filter.get("selecttype")));
		assertArrayEquals(new String[] {"Y"}, (String[]) filter.get("default"));
	}

	@Test
	public void valueListStoresHowManyAndHowTheyAreJoined() throws Exception
	{
		w.type("FILTER", "Value List");
		Hashtable filter = customize("FILTER", "Value List", p -> {
			// "minselects" is stored as "1" although no field is filled for it, and "maxselects"
			// takes the typed "3".
			choose(p, "cboSelType", "MULTIPLE");
			choose(p, "cboDelimType", ",");
			text(p, "txtMaxValue", "3");
			add(p, "vltDefaults", "M");
		});
		assertEquals(List.of("MULTIPLE", ",", "1", "3"), List.of(filter.get("selecttype"), filter.get("delimiter"), filter.get("minselects"), filter.get("maxselects")));
		assertArrayEquals(new String[] {"M"}, (String[]) filter.get("default"));
	}

	@Test
	public void variableListStoresItsKindAndItsTable() throws Exception
	{
		// DSN is made an Input Table first so it can be chosen as FILTER's link. The label "Site
		// ID" is stored as "SITEID", and "selecttype" is "MULTIPLE" without being chosen. The
		// second customize checks that reopening shows the label again.
		w.type("DSN", "Input Table");
		w.type("FILTER", "Variable List");
		Hashtable filter = customize("FILTER", "Variable List", p -> {
			choose(p, "cboVarType", "N");
			choose(p, "cboLinkedItemID", "DSN");
			choose(p, "txtCDVLabel", "Site ID");
		});
		assertEquals(List.of("N", "MULTIPLE", "DSN", "SITEID"), List.of(filter.get("vartype"), filter.get("selecttype"), filter.get("link"), filter.get("cdvdefault")));
		customize("FILTER", "Variable List", p -> assertEquals("Site ID", ((JComboBox) part(p, "txtCDVLabel")).getSelectedItem()));
	}

	@Test
	public void variableStoresItsKindTableAndDefault() throws Exception
	{
		w.type("DSN", "Input Table");
		w.type("FILTER", "Variable");
		Hashtable filter = customize("FILTER", "Variable", p -> {
			choose(p, "cboVarType", "C");
			choose(p, "cboLinkedItemID", "DSN");
			add(p, "vltDefaults", "SEX");
		});
		assertEquals(List.of("C", "DSN"), List.of(filter.get("vartype"), filter.get("link")));
		assertArrayEquals(new String[] {"SEX"}, (String[]) filter.get("default"));
	}

	@Test
	public void groupVariableStoresItsSourceVariable() throws Exception
	{
		w.type("DSN", "Input Table");
		w.type("FILTER", "Group Variable");
		Hashtable filter = customize("FILTER", "Group Variable", p -> {
			// The source variable is typed with spaces around it and stored trimmed, as "SEX".
			text(p, "txtSourceVariable", " SEX ");
			choose(p, "cboLinkedItemID", "DSN");
		});
		assertEquals(List.of("SEX", "DSN"), List.of(filter.get("sourcevariable"), filter.get("link")));
	}

	@Test
	public void aNewLinkAndDependencyBothMoveTheRowBelowTheirTargets() throws Exception
	{
		// Add > User Defined on the DSN row creates USER_1. Linking it to DSN and making it depend
		// on FILTER puts it below both, so the row order ends DSN, FILTER, USER_1.
		w.popup("DSN", "Add", "User Defined");
		settle();
		w.type("DSN", "Input Table");
		w.type("USER_1", "Group Variable");
		customize("USER_1", "Group Variable", p -> {
			text(p, "txtSourceVariable", "SEX");
			choose(p, "cboLinkedItemID", "DSN");
			choose(p, "cboDependsItemId", "FILTER");
		});
		assertEquals(List.of("LOGFILE", "LSTFILE", "TITLE", "DSN", "FILTER", "USER_1"), w.names());
	}

	@Test
	public void basePathStoresItsFolder() throws Exception
	{
		// Adding with no row selected creates a base-path row, which gets the id BASE_1.
		w.popup(null, "Add", "Base Path");
		settle();
		Hashtable base = customize("BASE_1", "Base Path", p -> {
			text(part(p, "scfBasePath"), "textField", "/data");
			check(p, "chbUseCDVPath");
		});
		assertEquals("/data", ((FileInfo) base.get("basepath")).getPath());
		assertEquals("Y", base.get("usecdvpath"));
	}
}
