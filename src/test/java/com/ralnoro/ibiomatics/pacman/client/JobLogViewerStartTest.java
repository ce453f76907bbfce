package com.ralnoro.ibiomatics.pacman.client;

import static com.ralnoro.ibiomatics.pacman.client.ProgramWindows.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

/** The job log viewer starts as its main starts it, with its window's parts, and closes. */
public class JobLogViewerStartTest
{
	private static Set newSessions(Set before)
	{
		Set mine = sessions();
		mine.removeAll(before);
		assertEquals(1, mine.size());
		return mine;
	}

	@Test(timeout = 60000)
	public void opensTheBundleTreeOverTheMessageTableAndExitsByFileExit() throws Exception
	{
		Set before = sessions();
		JobLogViewerAppLoader.main(args("jlv-start"));
		JobLogViewerAppLoader app = shown(JobLogViewerAppLoader.class);
		Set mine = newSessions(before);
		assertEquals(List.of("File", "View", "Help"), menus(app.getJMenuBar()));
		JobLogViewer viewer = first(app.getContentPane(), JobLogViewer.class);
		JSplitPane split = first(viewer, JSplitPane.class);
		assertSame(viewer.getBundleTree(), first((java.awt.Container) split.getTopComponent(), JTree.class));
		JTable messages = first((java.awt.Container) split.getBottomComponent(), JTable.class);
		assertEquals(List.of("Type", "Number", "Message"), List.of(messages.getColumnName(0), messages.getColumnName(1), messages.getColumnName(2)));

		place(app, new Rectangle(30, 20, 700, 500));
		assertTrue(exits(() -> item(app.getJMenuBar(), "File", "Exit").doClick()));
		assertEquals("30,20 700,500", savedBounds(JobLogViewerAppLoader.class));
		assertTrue(Collections.disjoint(mine, sessions()));
		app.dispose();
	}

	@Test(timeout = 60000)
	public void closesByItsCloseBox() throws Exception
	{
		Set before = sessions();
		JobLogViewerAppLoader.main(args("jlv-box"));
		JobLogViewerAppLoader app = shown(JobLogViewerAppLoader.class);
		Set mine = newSessions(before);
		place(app, new Rectangle(50, 40, 640, 480));
		assertTrue(exits(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING))));
		assertEquals("50,40 640,480", savedBounds(JobLogViewerAppLoader.class));
		assertTrue(Collections.disjoint(mine, sessions()));
		app.dispose();
	}
}
