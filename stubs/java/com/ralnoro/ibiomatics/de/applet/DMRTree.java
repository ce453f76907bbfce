/*
 * Stand-in for the data explorer (an outside product that can't be had): a tree of the columns
 * of a DataExplorerController's table, one leaf (a ColumnInfo) per column.
 */
package com.ralnoro.ibiomatics.de.applet;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class DMRTree extends JPanel
{
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Columns");
	private final DataExplorerController controller;

	public final JTree tree = new JTree(root);

	public DMRTree(DataExplorerController controller)
	{
		super(new BorderLayout());
		this.controller = controller;
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	public void populateColumnTree()
	{
		root.removeAllChildren();
		List columns = controller.getColumns();
		for (int i = 0; i < columns.size(); i++)
			root.add(new DefaultMutableTreeNode(columns.get(i), false));
		((DefaultTreeModel) tree.getModel()).reload();
	}

	/** The mnemonics of the first max leaves, of all leaves when max is negative. */
	public String[] getLeafMnemonicList(int max)
	{
		int count = max < 0 ? root.getChildCount() : Math.min(max, root.getChildCount());
		String[] mnemonics = new String[count];
		for (int i = 0; i < count; i++)
			mnemonics[i] = leaf(i).mnemonic;
		return mnemonics;
	}

	private ColumnInfo leaf(int i)
	{
		return (ColumnInfo) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject();
	}

	/** The mnemonics of the selected leaves in tree order; empty when none is selected. */
	public String[] getSelectedMnemonics()
	{
		List mnemonics = new ArrayList();
		for (int i = 0; i < root.getChildCount(); i++)
			if (tree.isPathSelected(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath())))
				mnemonics.add(leaf(i).mnemonic);
		return (String[]) mnemonics.toArray(new String[mnemonics.size()]);
	}

	private DefaultMutableTreeNode find(String mnemonic)
	{
		for (int i = 0; i < root.getChildCount(); i++)
			if (leaf(i).mnemonic.equalsIgnoreCase(mnemonic))
				return (DefaultMutableTreeNode) root.getChildAt(i);
		return null;
	}

	public boolean mnemonicExists(String mnemonic)
	{
		return find(mnemonic) != null;
	}

	/** Selects the column's leaf, first clearing the selection when asked. */
	public void selectTreeNodeByMnemonic(String mnemonic, boolean clearSelection)
	{
		DefaultMutableTreeNode node = find(mnemonic);
		if (clearSelection)
			tree.clearSelection();
		if (node != null)
			tree.addSelectionPath(new TreePath(node.getPath()));
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		tree.setEnabled(enabled);
	}
}
