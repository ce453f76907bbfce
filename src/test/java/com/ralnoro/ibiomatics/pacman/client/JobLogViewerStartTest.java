/*
 * Starts the job log viewer through its main and finds the window it shows. It also finds the
 * session that start added, by comparing sessions() taken before and after. The first test checks
 * the File, View, Help menus and that the viewer's split pane holds the bundle tree on top and a
 * Type, Number, Message table below. Each test then hands the window, its session and a pair of
 * matching bounds, as a rectangle and as text, to closes, with the action that shuts it: File >
 * Exit in one test, a WINDOW_CLOSING event in the other.
 */
package com.ralnoro.ibiomatics.pacman.client;

import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Set;

import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

/** The job log viewer starts as its main starts it, with its window's parts, and closes. */
public class JobLogViewerStartTest
{
	@Test(timeout = 60000)
	public void opensTheBundleTreeOverTheMessageTableAndExitsByFileExit() throws Exception
	{
		// Taken before main runs, so newSession can single out the session this start added.
		Set before = sessions();
		JobLogViewerAppLoader.main(args("jlv-start"));
		JobLogViewerAppLoader app = shown(JobLogViewerAppLoader.class);
		Set mine = newSession(before);
		assertEquals(List.of("File", "View", "Help"), menus(app.getJMenuBar()));
		JobLogViewer viewer = first(app.getContentPane(), JobLogViewer.class);
		JSplitPane split = first(viewer, JSplitPane.class);
		assertSame(viewer.getBundleTree(), first((java.awt.Container) split.getTopComponent(), JTree.class));
		JTable messages = first((java.awt.Container) split.getBottomComponent(), JTable.class);
		assertEquals(List.of("Type", "Number", "Message"), List.of(messages.getColumnName(0), messages.getColumnName(1), messages.getColumnName(2)));

		closes(app, mine, new Rectangle(30, 20, 700, 500), "30,20 700,500", () -> item(app.getJMenuBar(), "File", "Exit").doClick());
	}

	@Test(timeout = 60000)
	public void closesByItsCloseBox() throws Exception
	{
		Set before = sessions();
		JobLogViewerAppLoader.main(args("jlv-box"));
		JobLogViewerAppLoader app = shown(JobLogViewerAppLoader.class);
		Set mine = newSession(before);
		closes(app, mine, new Rectangle(50, 40, 640, 480), "50,40 640,480", () -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
	}
}
