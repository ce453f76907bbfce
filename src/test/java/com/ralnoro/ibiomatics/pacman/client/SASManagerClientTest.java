/*
 * Exercises SASManagerClient against real SAS sessions started through PaCManController and
 * SASManagerServer. Each test opens clients and controllers under its own connection ID and
 * records them in opened. cleanUp runs before and after every test: it deletes the admin settings
 * file, closes what was opened and kills every session the server lists. Tests find the client's
 * JTables, combo boxes and buttons by walking its components. They answer modal dialogs from the
 * test thread while the click that opens them waits on the event queue.
 */
package com.ralnoro.ibiomatics.pacman.client;

import static com.ralnoro.ibiomatics.pacman.client.EditorWindow.button;
import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.pacman.sasmanager.server.ProcessItem;
import com.ralnoro.ibiomatics.pacman.sasmanager.server.SASManagerServer;
import com.ralnoro.ibiomatics.settings.server.SettingsServer;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SASManagerClientTest
{
	/**
	 * This user's name, as it appears in column 4 of the session tables.
	 */
	private static final String ME = System.getProperty("user.name");
	/**
	 * Holds both SASManagerClient and PaCManController objects; cleanUp closes each kind in its
	 * own way.
	 */
	private final List opened = new ArrayList();
	private final File adminSettings = new File(SettingsServer.getHome(), "sasmanager.properties");

	@Before
	@After
	public void cleanUp() throws Exception
	{
		adminSettings.delete();
		for (Object c : opened)
			if (c instanceof PaCManController)
				((PaCManController) c).close();
			else
				((SASManagerClient) c).close(false);
		opened.clear();
		// Kills every session the server lists, not only this test's, so each test starts with
		// none.
		new SASManagerServer().killSASSessions(new Vector(new SASManagerServer().getProcessList()));
	}

	private SASManagerClient client(String connectionID) throws Exception
	{
		Hashtable props = new Hashtable();
		props.put("connectionID", connectionID);
		SASManagerClient client = new SASManagerClient(props, null, null);
		opened.add(client);
		return client;
	}

	private PaCManController userSession(String connectionID) throws Exception
	{
		Hashtable props = new Hashtable();
		props.put("connectionID", connectionID);
		// A controller in the Default pool gives a session that shows in the user table.
		props.put("POOL", "Default");
		PaCManController pc = new PaCManController(props, null);
		opened.add(pc);
		return pc;
	}

	private static List column(JTable table, int col)
	{
		List values = new ArrayList();
		for (int i = 0; i < table.getRowCount(); i++)
			values.add(table.getValueAt(i, col));
		return values;
	}

	/** Waits for a modal dialog, clicks the button with the text, and returns the dialog's text. */
	private static void answer(String buttonText) throws Exception
	{
		// Polls for up to 100 × 50 ms, that is 5 s, and clicks in the first showing JDialog it
		// meets.
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
				{
					AbstractButton b = button(w, buttonText);
					SwingUtilities.invokeAndWait(b::doClick);
					return;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/** Selects the rows as a mouse drag does: the change ends with a final, non-adjusting event. */
	private static void select(JTable table, int first, int last)
	{
		// Setting adjusting to true and then false sends a final, non-adjusting selection event,
		// as a drag would.
		table.getSelectionModel().setValueIsAdjusting(true);
		table.setRowSelectionInterval(first, last);
		table.getSelectionModel().setValueIsAdjusting(false);
	}

	/** A SAS session of another user in the Default pool. */
	private static void otherUsersSession() throws Exception
	{
		String real = System.getProperty("user.name");
		// The session is recorded under the user "other", and the real name is put back
		// afterwards.
		System.setProperty("user.name", "other");
		SASManagerServer.startSession("Default");
		System.setProperty("user.name", real);
	}

	@Test
	public void listsTheSessionsOfThisProcessByPool() throws Exception
	{
		SASManagerClient client = client("smc1");
		List tables = all(client, JTable.class);
		// The first table lists user sessions and the second lists the client's own internal-pool
		// session.
		JTable user = (JTable) tables.get(0);
		JTable advanced = (JTable) tables.get(1);
		// the client's own controller has a session in the internal pool
		assertEquals(List.of(ME), column(advanced, 4));
		assertEquals(0, user.getRowCount());

		userSession("smc2");
		button(client, "Refresh").doClick();
		assertEquals(List.of(ME), column(user, 4));
		// A new session shows an elapsed time of "0:00:00" in column 3.
		assertEquals("0:00:00", user.getValueAt(0, 3));
		assertNotNull(user.getValueAt(0, 2));
	}

	@Test
	public void theUserFilterFollowsTheAdminRules() throws Exception
	{
		userSession("smc3");
		otherUsersSession();

		SASManagerClient client = client("smc4");
		JTable user = all(client, JTable.class).get(0);
		// The table shows two rows, this user's session and the other user's, because no admin
		// file limits the view yet.
		assertEquals(2, user.getRowCount());
		JComboBox users = all(client, JComboBox.class).get(0);
		users.setSelectedItem("other");
		assertEquals(List.of("other"), column(user, 4));

		// only admins may see the sessions of others: this user is none
		try (FileWriter w = new FileWriter(adminSettings))
		{
			// No user is an admin and only admins may view others' sessions. A client made after
			// the file is written shows only this user's sessions and one combo box.
			w.write("pools=Default,Application\npool.Application.internal=true\nsystemDefaultPool=Default\nadmins=\nonlyAdminCanViewOthersProcesses=true\n");
		}
		SASManagerClient restricted = client("smc5");
		user = all(restricted, JTable.class).get(0);
		assertEquals(List.of(ME), column(user, 4));
		assertTrue(all(restricted, JComboBox.class).size() == 1);
	}

	@Test
	public void endProcessAsksAndEndsTheSelectedSessions() throws Exception
	{
		userSession("smc6");
		SASManagerClient client = client("smc7");
		JTable user = all(client, JTable.class).get(0);
		AbstractButton end = button(client, "End Process");
		// End Process stays disabled until a row is selected.
		assertFalse(end.isEnabled());

		select(user, 0, 0);
		assertTrue(end.isEnabled());
		// The confirmation dialog is modal, so the click is queued. The empty invokeAndWait that
		// follows answer waits until the click's work has finished before the asserts.
		SwingUtilities.invokeLater(end::doClick);
		answer("No");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(1, user.getRowCount());

		SwingUtilities.invokeLater(end::doClick);
		answer("Yes");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(0, user.getRowCount());
		// No session is left in the Default pool.
		for (Object item : new SASManagerServer().getProcessList())
			assertFalse("Default".equals(((ProcessItem) item).getPoolName()));
	}

	@Test
	public void endProcessIsOnlyForTheUsersOwnSessionsWhateverTheSelection() throws Exception
	{
		userSession("smc10");
		otherUsersSession();
		SASManagerClient client = client("smc11");
		JTable user = all(client, JTable.class).get(0);
		assertEquals(List.of(ME, "other"), column(user, 4));
		AbstractButton end = button(client, "End Process");

		// A selection that includes another user's session disables End Process, while this user's
		// row alone enables it.
		SwingUtilities.invokeAndWait(() -> select(user, 0, 1));
		assertFalse(end.isEnabled());
		SwingUtilities.invokeAndWait(() -> user.setRowSelectionInterval(0, 0));
		assertTrue(end.isEnabled());
	}

	@Test
	public void closingLeavesTheHostsControllerOpen() throws Exception
	{
		PaCManController host = userSession("smc9");
		// The client shares the host's controller. close(false) must leave that controller usable,
		// as getPoolList shows.
		SASManagerClient client = new SASManagerClient(host.getConnectionProps(), host, host.getApplicationFactory());
		client.close(false);
		assertNotNull(host.getSASManagerController().getPoolList());
	}

	@Test
	public void aboutAndCloseEndTheControllersSession() throws Exception
	{
		SASManagerClientAppLoader app = new SASManagerClientAppLoader(new String[] {"connectionID=smc8"});
		// The loader's own controller has started exactly one session.
		assertEquals(1, new SASManagerServer().getProcessList().size());
		// The first item of the second menu opens a dialog that is answered with OK.
		SwingUtilities.invokeLater(() -> app.getJMenuBar().getMenu(1).getItem(0).doClick());
		answer("OK");

		// System.exit is turned into a SecurityException so the JVM survives Close. The finally
		// block removes the manager again.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission perm)
			{
				if (perm.getName().startsWith("exitVM"))
					throw new SecurityException("exit");
			}
		});
		try
		{
			button(app.getContentPane(), "Close").doClick();
		}
		catch (SecurityException expected)
		{
		}
		finally
		{
			System.setSecurityManager(null);
		}
		app.dispose();
		// Close ended the loader's session, so none remain.
		assertEquals(0, new SASManagerServer().getProcessList().size());
	}
}
