package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** Drives the desktop (RemoteDMSAppLoader) in tests: its menus, windows and modal dialogs. */
class DesktopDriver
{
	final RemoteDMSAppLoader dms;

	/** The desktop on the repository folder, opening the repository files given. */
	DesktopDriver(String repository, String... files)
	{
		// The repository argument always comes first and the files follow, so with no files the
		// array holds only the repository.
		String[] args = new String[files.length + 1];
		args[0] = "repository=" + repository;
		System.arraycopy(files, 0, args, 1, files.length);
		dms = new RemoteDMSAppLoader(args, null);
	}

	/** Ends the SAS sessions of the windows and the desktop (File > Exit would end the JVM). */
	void close() throws Exception
	{
		// Each window's controller is closed first, then the desktop's own.
		for (JInternalFrame f : desktop().getAllFrames())
			if (f instanceof RemoteDMSInternalFrame)
				((RemoteDMSInternalFrame) f).getRemoteDMSPanel().getPaCManController().close();
		dms.getPacmanController().close();
		dms.dispose();
	}

	DesktopPanel desktop()
	{
		// Depth-first search; this throws if no DesktopPanel exists yet.
		return (DesktopPanel) find(dms, DesktopPanel.class, new ArrayList()).get(0);
	}

	/** Selects the desktop window whose title starts with the text, as a click on it would. */
	JInternalFrame select(String title) throws Exception
	{
		for (JInternalFrame f : desktop().getAllFrames())
			if (f.getTitle().startsWith(title))
				return select(f);
		throw new AssertionError("no window " + title);
	}

	static JInternalFrame select(JInternalFrame frame) throws Exception
	{
		// setSelected must run on the event thread and can throw a veto. Runnable cannot throw
		// checked exceptions, so it is wrapped.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				frame.setSelected(true);
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		});
		return frame;
	}

	/** Opens the repository file in a new window, as the explorer's Open does, and selects it. */
	ProcessEditorPanel open(String path) throws Exception
	{
		// Snapshot taken before opening. The first frame not in it is the new window, so if Open
		// reused an existing window this throws.
		List before = Arrays.asList(desktop().getAllFrames());
		MenuBar.openSASFileInfo(new FileInfo(path, "Item"), false);
		for (JInternalFrame f : desktop().getAllFrames())
			if (!before.contains(f))
				return ((RemoteDMSInternalFrame) select(f)).getRemoteDMSPanel();
		throw new AssertionError("not opened: " + path);
	}

	/** Clicks the desktop's menu item with the text (on this thread: a modal dialog blocks it). */
	void menu(String text)
	{
		named(dms.getJMenuBar(), JMenuItem.class, text).doClick();
	}

	static List find(Container root, Class type, List found)
	{
		// A JMenu keeps its items in its popup rather than as child components, so they are only
		// reached through getMenuComponents.
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : children)
		{
			if (type.isInstance(c))
				found.add(c);
			if (c instanceof Container)
				find((Container) c, type, found);
		}
		return found;
	}

	/** The first component of the type in root; for a button, the one with the text. */
	static <T extends Component> T named(Container root, Class<T> type, String text)
	{
		// Types other than buttons match on type alone and the text is ignored, so callers pass
		// "".
		for (Object c : find(root, type, new ArrayList()))
			if (!(c instanceof AbstractButton) || text.equals(((AbstractButton) c).getText()))
				return (T) c;
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

	/** Answers the next showing dialog with the title on the event thread; join() to wait. */
	static Thread answer(String title, Consumer<JDialog> answer)
	{
		Thread t = new Thread(() -> {
			// Polls 200 times at 50 ms, about 10 s. If no such dialog shows, or the thread is
			// interrupted, it ends without answering, and the caller's join() just returns.
			for (int i = 0; i < 200; i++)
			{
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					{
						try
						{
							// Runs on the event thread, which a modal dialog keeps pumping while
							// the clicking thread is blocked in it. An exception here ends only
							// this thread and never fails the test.
							SwingUtilities.invokeAndWait(() -> answer.accept((JDialog) w));
						}
						catch (Exception ex)
						{
							throw new RuntimeException(ex);
						}
						return;
					}
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException ex)
				{
					return;
				}
			}
		});
		t.start();
		return t;
	}
}
