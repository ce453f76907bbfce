/*
 * Stand-in for the data explorer (an outside product that can't be had): a window showing the
 * table of its DataExplorerController, the column tree beside the grid of the selected columns.
 */
package com.ralnoro.ibiomatics.de.applet;

import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;

import java.awt.Component;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class DataExplorer
{
	private final DataExplorerController controller;
	private final boolean ownController;
	private Window window;

	/** Properties: the connection properties, which locate the repository. */
	public DataExplorer(Hashtable properties, ApplicationFactory factory)
	{
		controller = new DataExplorerController(properties, factory, "DE");
		ownController = true;
	}

	/** Shows the given controller's table; closing leaves the controller to its owner. */
	public DataExplorer(Hashtable properties, DataExplorerController controller)
	{
		this.controller = controller;
		ownController = false;
	}

	public DataExplorerController getDEController()
	{
		return controller;
	}

	public void setFileOpenOperationsEnabled(boolean enabled)
	{
		controller.getDEActions().fileOpenData.setEnabled(enabled);
	}

	public void showDialog(Component owner)
	{
		show(owner, true);
	}

	public void showFrame(Component owner)
	{
		show(owner, false);
	}

	private void show(Component owner, boolean dialog)
	{
		if (window == null)
		{
			Window parent = owner == null || owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
			window = dialog ? (Window) new JDialog(parent, "Data Explorer") : new JFrame("Data Explorer");
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, controller.getDMRTree(), controller.glpMain);
			split.setDividerLocation(200);
			((RootPaneContainer) window).getContentPane().add(split);
			window.setSize(800, 500);
			window.setLocationRelativeTo(owner);
		}
		window.setVisible(true);
	}

	public void close()
	{
		close(true);
	}

	/** There is nothing to save, so a forced close and a plain one are the same. */
	public boolean close(boolean force)
	{
		if (window != null)
			window.dispose();
		window = null;
		if (ownController)
			controller.close();
		return true;
	}
}
