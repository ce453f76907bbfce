/*
 * Stand-in for the maker's selector client: a node of a repository tree, whose user object is a
 * FileInfo. A container's children are read from its folder each time the node is expanded, so
 * collapsing and expanding a node refreshes it.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

public class ExplorerTreeNode extends DefaultMutableTreeNode
{
	private String[] extensions;
	private boolean containersOnly;

	public ExplorerTreeNode(FileInfo fileInfo)
	{
		super(fileInfo);
	}

	/** True for a node that names no item; every node of these trees names one. */
	public boolean isTopLevelNode()
	{
		return !(getUserObject() instanceof FileInfo);
	}

	public boolean isLeaf()
	{
		return !SelectorController.CONTAINER.equalsIgnoreCase(((FileInfo) getUserObject()).getItemType());
	}

	public String toString()
	{
		FileInfo fi = (FileInfo) getUserObject();
		return "/".equals(fi.getPath()) ? "Repository" : fi.getName();
	}

	/** Which items the node shows when next loaded: those with one of the extensions (null = all). */
	void setFilter(String[] extensions, boolean containersOnly)
	{
		this.extensions = extensions;
		this.containersOnly = containersOnly;
	}

	void load(SelectorController sc) throws IOException
	{
		removeAllChildren();
		FileInfo[] items = sc.list((FileInfo) getUserObject());
		for (int i = 0; i < items.length; i++)
		{
			boolean container = SelectorController.CONTAINER.equals(items[i].getItemType());
			if (container || (!containersOnly && SelectorController.matches(items[i], extensions)))
			{
				ExplorerTreeNode child = new ExplorerTreeNode(items[i]);
				child.setFilter(extensions, containersOnly);
				add(child);
			}
		}
	}

	/** A tree over root whose containers are read again each time they are expanded. */
	static JTree createTree(final SelectorController sc, ExplorerTreeNode root)
	{
		final JTree tree = new JTree(new DefaultTreeModel(root));
		tree.addTreeWillExpandListener(new TreeWillExpandListener()
		{
			public void treeWillExpand(TreeExpansionEvent e)
			{
				reload(sc, tree, (ExplorerTreeNode) e.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent e)
			{
			}
		});
		reload(sc, tree, root);
		tree.expandRow(0);
		return tree;
	}

	static void reload(SelectorController sc, JTree tree, ExplorerTreeNode node)
	{
		if (sc == null)
			return;
		try
		{
			node.load(sc);
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(tree, ex.getMessage(), "Repository", JOptionPane.ERROR_MESSAGE);
		}
		((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
	}

	/** The path to target, expanding the folders on the way; it ends at the nearest existing one. */
	static TreePath pathTo(JTree tree, FileInfo target)
	{
		ExplorerTreeNode node = (ExplorerTreeNode) tree.getModel().getRoot();
		FileInfo rootInfo = (FileInfo) node.getUserObject();
		String prefix = rootInfo.getPath().endsWith("/") ? rootInfo.getPath() : rootInfo.getPath() + "/";
		if (!rootInfo.getSource().equals(target.getSource()) || !target.getPath().startsWith(prefix))
			return null;
		TreePath path = new TreePath(node);
		String[] parts = target.getPath().substring(prefix.length()).split("/");
		for (int p = 0; p < parts.length; p++)
		{
			if (parts[p].length() == 0)
				continue;
			tree.expandPath(path);
			ExplorerTreeNode next = null;
			for (int i = 0; i < node.getChildCount() && next == null; i++)
				if (((FileInfo) ((ExplorerTreeNode) node.getChildAt(i)).getUserObject()).getName().equals(parts[p]))
					next = (ExplorerTreeNode) node.getChildAt(i);
			if (next == null)
				break;
			node = next;
			path = path.pathByAddingChild(node);
		}
		return path;
	}
}
