/*
 * Stand-in for the maker's selector client: the repository explorer, a tree of the repository
 * folder (ExplorerTreeNode nodes). Collapsing and expanding a folder reads it again.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public class SelectorExplorer extends JPanel
{
	private final SelectorController selectorController;
	private final JTree mainTree;

	public SelectorExplorer(Hashtable props, SelectorController selectorController)
	{
		super(new BorderLayout());
		this.selectorController = selectorController;
		mainTree = ExplorerTreeNode.createTree(selectorController, new ExplorerTreeNode(SelectorController.repositoryRoot()));
		add(new JScrollPane(mainTree), BorderLayout.CENTER);
	}

	public JTree getMainTree()
	{
		return mainTree;
	}

	public SelectorController getSelectorController() throws Exception
	{
		return selectorController;
	}
}
