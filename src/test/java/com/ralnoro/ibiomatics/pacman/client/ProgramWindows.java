package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.pacman.sasmanager.server.SASManagerServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/** What the start tests share: starting a program as its main does, finding its parts, closing it. */
public class ProgramWindows
{
	/** The sample repository and a connection of the test's own, so its SAS session is its own. */
	public static String[] args(String connectionID, String... files)
	{
		// The arguments are the sample repository, the connection, and then any files to open, in
		// that order.
		List a = new ArrayList(List.of("repository=src/main/resources/sample-repository", "connectionID=" + connectionID));
		a.addAll(List.of(files));
		return (String[]) a.toArray(new String[0]);
	}

	/** The showing frame of that class that main just opened. */
	public static <T extends Frame> T shown(Class<T> type)
	{
		// Frame.getFrames also returns frames that are hidden or disposed, so only a visible one
		// counts.
		for (Frame f : Frame.getFrames())
			if (type.isInstance(f) && f.isVisible())
				return type.cast(f);
		throw new AssertionError("no " + type.getSimpleName() + " window");
	}

	public static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// The search is depth-first with each parent before its children, so first() returns the
		// earliest match in that order.
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	public static <T> T first(Container c, Class<T> type)
	{
		List<T> found = all(c, type);
		// This returns null when nothing matches, and callers use that null to tell one dialog
		// layout from another.
		return found.isEmpty() ? null : found.get(0);
	}

	public static List<String> menus(JMenuBar bar)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++)
			names.add(bar.getMenu(i).getText());
		return names;
	}

	public static JMenuItem item(JMenuBar bar, String menu, String item)
	{
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getText().equals(menu))
			{
				JMenu m = bar.getMenu(i);
				for (int j = 0; j < m.getItemCount(); j++)
					if (m.getItem(j) != null && m.getItem(j).getText().equals(item))
						return m.getItem(j);
			}
		throw new AssertionError("no " + menu + " > " + item);
	}

	/** Moves the shown window and waits until the window system has it there. */
	public static void place(Frame frame, Rectangle bounds) throws Exception
	{
		// The bounds must match on two checks in a row, because the window manager can move a
		// window back after a first match. There are at most 50 tries at 50 ms each, about 2.5 s,
		// and the assertion after the loop reports the last bounds seen.
		for (int i = 0, settled = 0; settled < 2 && i < 50; i++)
		{
			EventQueue.invokeAndWait(() -> frame.setBounds(bounds));
			Toolkit.getDefaultToolkit().sync();
			Thread.sleep(50);
			settled = frame.getBounds().equals(bounds) ? settled + 1 : 0;
		}
		assertEquals(bounds, frame.getBounds());
	}

	/** The SAS sessions that the SAS Manager lists now. */
	public static Set sessions()
	{
		try
		{
			return new HashSet(new SASManagerServer().getProcessList());
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/** The SAS sessions started since before: exactly one, the program's own. */
	public static Set newSession(Set before)
	{
		Set mine = sessions();
		mine.removeAll(before);
		// Any other session started in the meantime fails this, so tests that use it must not run
		// sessions in parallel.
		assertEquals(1, mine.size());
		return mine;
	}

	/** The close path exits, saving the window's place and size (as saved) and ending the program's SAS session. */
	public static void closes(Application app, Set mySession, Rectangle bounds, String saved, Runnable close) throws Exception
	{
		place(app, bounds);
		assertTrue(exits(close));
		// A missing key shows up as "null" in the joined string.
		assertEquals(saved, savedBounds(app.getClass()));
		assertTrue(Collections.disjoint(mySession, sessions()));
		// The exit was refused, so the frame still exists and has to be disposed here.
		app.dispose();
	}

	/** Runs a close path with System.exit refused; true when the program asked to exit. */
	public static boolean exits(Runnable close)
	{
		final boolean[] exited = {false};
		// Exit checks come as RuntimePermission "exitVM.<status>", and throwing here stops the
		// exit. Every other permission passes because super is never called.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission perm)
			{
				if (perm.getName().startsWith("exitVM"))
				{
					exited[0] = true;
					throw new SecurityException("exit");
				}
			}
		});
		try
		{
			close.run();
		}
		catch (SecurityException expected)
		{
		}
		finally
		{
			// This resets in finally so later code can exit. The reset itself passes because the
			// manager above allows it.
			System.setSecurityManager(null);
		}
		return exited[0];
	}

	/** The place and size that the program saved under its preferences node. */
	public static String savedBounds(Class program)
	{
		// The node is the class's simple name with a trailing dot, under the class's package node.
		Preferences prefs = Preferences.userNodeForPackage(program).node(program.getSimpleName() + ".");
		return prefs.get("MAIN_FRAME_LOCATION", null) + " " + prefs.get("MAIN_FRAME_SIZE", null);
	}
}
