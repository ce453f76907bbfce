/*
 * Checks the Code menu's Parse, Macro Variables and Reset through an EditorWindow built from
 * REPORT in a new temporary repository for each test. Parameter names come from w.names() in table
 * order, where the process editor lists LOGFILE and LSTFILE ahead of the code's own variables.
 * Code is replaced without parsing, and the names change only after a Parse. The last test swaps
 * the window for a RemoteDMSAppLoader on the same repository, to show that its editor window
 * parses its own code.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.click;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.dialog;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.edt;
import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.later;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.all;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.first;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.pacman.client.EditorWindow;
import com.ralnoro.ibiomatics.pacman.client.ProgramWindows;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Code > Parse, Macro Variables and Reset in the process editor and in a desktop editor window. */
public class ProcessEditorParseTest
{
	/**
	 * The %let defines TITLE, which is expected as INTERNAL, while DSN and WHO are only referenced
	 * and are expected as INPUT; parameters follow the order of first appearance.
	 */
	private static final String REPORT = "%let title = Report;\nproc print data=&dsn;\n  title \"&title for &who\";\nrun;\n";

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

	private void menu(String menu, String name) throws Exception
	{
		JMenuItem mi = item(w.app.getJMenuBar(), menu, name);
		edt(mi::doClick);
	}

	private void code(String text) throws Exception
	{
		// setText replaces the whole code without parsing it, so the parameters stay as they were
		// until Parse is clicked.
		edt(() -> w.panel.getCodeEditor().getEditorPane().setText(text));
	}

	private static List<String> column(TableModel model, int column)
	{
		List<String> values = new ArrayList<String>();
		for (int row = 0; row < model.getRowCount(); row++)
			values.add(String.valueOf(model.getValueAt(row, column)));
		return values;
	}

	@Test
	public void parseListsTheMacroVariablesInOrderAndFollowsTheEditedCode() throws Exception
	{
		assertEquals(List.of("LOGFILE", "LSTFILE", "TITLE", "DSN", "WHO"), w.names());
		assertEquals("INTERNAL", w.parm("TITLE").get("resolution"));
		assertEquals("INPUT", w.parm("DSN").get("resolution"));
		// This code drops WHO and adds NOBS and DONE, which appear after Parse in the order they
		// first occur.
		code("%let title = Report;\nproc print data=&dsn(obs=&nobs);\n  title \"&title\";\nrun;\n%put &done;\n");
		menu("Code", "Parse");
		assertEquals(List.of("LOGFILE", "LSTFILE", "TITLE", "DSN", "NOBS", "DONE"), w.names());
	}

	@Test
	public void thePopupsParseShowsWhatTheParserFlagsAndSelectsIt() throws Exception
	{
		// The quote opened after title is never closed, which the parser reports.
		String open = "proc print data=&dsn;\n  title 'Report for &who;\nrun;\n";
		code(open);
		w.pc().setParserOption("B");
		JMenuItem parse = null;
		for (JMenuItem mi : all(w.panel.getCodeEditor().getPopupMenu(), JMenuItem.class))
			if ("Parse".equals(mi.getText()))
				parse = mi;
		// The popup's Parse shows a modal dialog, so it is clicked later on the event thread while
		// dialog waits for the message window.
		later(parse::doClick);
		JDialog msg = dialog("Parsed Code Messages");
		assertTrue(all(msg, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("single quote that is not closed")));
		click(msg, "OK");
		// Only DSN comes before the quote, and the text from the quote to the end is selected.
		assertEquals(List.of("LOGFILE", "LSTFILE", "DSN"), w.names());
		assertEquals(open.substring(open.indexOf('\'')), w.panel.getCodeEditor().getEditorPane().getSelectedText());
	}

	@Test
	public void macroVariablesShowsTheParsedVariablesAndItsButtonParsesAgain() throws Exception
	{
		menu("Code", "Macro Variables...");
		JDialog cmv = dialog("Macro Variables");
		TableModel vars = first(cmv, JTable.class).getModel();
		// The Macro Variables table has the columns NAME, TYPE and SCOPE.
		assertEquals(List.of("NAME", "TYPE", "SCOPE"), List.of(vars.getColumnName(0), vars.getColumnName(1), vars.getColumnName(2)));
		assertEquals(List.of("TITLE", "DSN", "WHO"), column(vars, 0));
		// Inside the macro, its parameter n is LOCAL while DSN stays GLOBAL; TITLE and WHO are
		// gone after the reparse.
		code("%macro run(n);\n  proc print data=&dsn(obs=&n); run;\n%mend;\n");
		edt(() -> EditorWindow.button(cmv, "Parse").doClick());
		// The model is fetched again after the dialog's Parse.
		vars = first(cmv, JTable.class).getModel();
		assertEquals(List.of("N", "DSN"), column(vars, 0));
		assertEquals(List.of("LOCAL", "GLOBAL"), column(vars, 2));
	}

	@Test
	public void resetClearsTheValuesGivenAtEarlierRuns() throws Exception
	{
		Hashtable value = new Hashtable();
		value.put("RESULT", "sashelp.class");
		Hashtable given = new Hashtable();
		given.put("DSN", value);
		// A RESULT given for DSN counts as one setting, which Reset then removes.
		w.pc().setFields(given);
		assertEquals(1, w.pc().getSettings().size());
		menu("Code", "Reset");
		assertEquals(0, w.pc().getSettings().size());
	}

	@Test
	public void aDesktopEditorWindowParsesItsOwnCode() throws Exception
	{
		// Closes the EditorWindow first and reuses w to hold the desktop app and its panel.
		w.close();
		edt(() -> {
			w.app = new RemoteDMSAppLoader(new String[] {"repository=" + w.repo, "connectionID=parse-desktop", "/progs/report.sas"}, null);
			w.app.setSize(1000, 700);
			w.app.setVisible(true);
			w.panel = first(w.app.getContentPane(), ProcessEditorPanel.class);
		});
		// the user picks the editor window
		edt(() -> {
			try
			{
				((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, w.panel)).setSelected(true);
			}
			catch (java.beans.PropertyVetoException ex)
			{
				throw new IllegalStateException(ex);
			}
		});
		// the window opens the file after its editor is built, so the system parameters are not added
		assertEquals(List.of("TITLE", "DSN", "WHO"), w.names());
		// The new code yields exactly DSN and LIMIT, with no system parameters in front.
		code("data x; set &dsn; where y > &limit; run;");
		menu("Code", "Parse");
		assertEquals(List.of("DSN", "LIMIT"), w.names());
		// Closes the desktop through ProgramWindows.exits.
		ProgramWindows.exits(() -> ((RemoteDMSAppLoader) w.app).close(true));
	}
}
