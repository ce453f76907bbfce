/*
 * Stand-in for the maker's selector client: a modal dialog to open or save items of the
 * repository. Setup keys: dialogMode (open/save), itemsOrContainers, selectMultiple, filterHash
 * (label -> extensions), defaultFilter, includeAllFilter, startingFile, and relativeEnabled,
 * relativeRoot, relativeOnly (D = relative by default, Y = only relative), restrictToRelativeRoot.
 * showDialog gives the chosen items as Integer 0..n -> FileInfo, or null when cancelled.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

public class SelectorItemChooser
{
	private static final String ALL_FILES = "All Files";

	private final Hashtable props;
	private final SelectorController sc;

	private boolean save;
	private boolean containers;
	private FileInfo base;
	private Hashtable filters;
	private JDialog dialog;
	private JTree tree;
	private JComboBox filter;
	private JTextField name;
	private JCheckBox relative;
	private Hashtable result;

	public SelectorItemChooser(Hashtable props, SelectorController sc)
	{
		this.props = props;
		this.sc = sc;
	}

	private String prop(String key)
	{
		Object value = props.get(key);
		return value instanceof String ? (String) value : null;
	}

	public Hashtable showDialog(Component parent) throws Exception
	{
		save = "save".equalsIgnoreCase(prop("dialogMode"));
		containers = "containers".equalsIgnoreCase(prop("itemsOrContainers"));
		boolean multiple = !save && "true".equalsIgnoreCase(prop("selectMultiple"));
		filters = props.get("filterHash") instanceof Hashtable ? (Hashtable) props.get("filterHash") : new Hashtable();
		base = prop("relativeEnabled") != null && props.get("relativeRoot") instanceof FileInfo ? (FileInfo) props.get("relativeRoot") : null;
		String relativeOnly = prop("relativeOnly");
		FileInfo rootInfo = SelectorController.repositoryRoot();
		if (base != null && "Y".equalsIgnoreCase(prop("restrictToRelativeRoot")))
			rootInfo = new FileInfo(base.getSource(), base.getSystem(), base.getPath(), SelectorController.CONTAINER, null);

		Vector labels = new Vector(new TreeSet(filters.keySet()));
		if (labels.isEmpty() || "true".equalsIgnoreCase(prop("includeAllFilter")))
			labels.add(ALL_FILES);
		filter = new JComboBox(labels);
		if (labels.contains(props.get("defaultFilter")))
			filter.setSelectedItem(props.get("defaultFilter"));
		final ExplorerTreeNode root = new ExplorerTreeNode(rootInfo);
		root.setFilter(extensions(), containers);
		tree = ExplorerTreeNode.createTree(sc, root);
		tree.getSelectionModel().setSelectionMode(multiple ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
		filter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				root.setFilter(extensions(), containers);
				ExplorerTreeNode.reload(sc, tree, root);
			}
		});

		JPanel south = new JPanel(new GridLayout(0, 1, 4, 4));
		if (save && !containers)
		{
			name = new JTextField(30);
			south.add(labelled("Name:", name));
			tree.addTreeSelectionListener(e -> {
				FileInfo fi = selected(tree.getSelectionPath());
				if (fi != null && SelectorController.ITEM.equals(fi.getItemType()))
					name.setText(fi.getName());
			});
		}
		south.add(labelled("Files of type:", filter));
		if (base != null)
		{
			relative = new JCheckBox("Relative to " + base.getPath(), "D".equalsIgnoreCase(relativeOnly) || "Y".equalsIgnoreCase(relativeOnly));
			relative.setEnabled(!"Y".equalsIgnoreCase(relativeOnly));
			south.add(relative);
		}
		showStart(props.get("startingFile"));

		JButton ok = new JButton(save ? "Save" : "Open");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> finish());
		cancel.addActionListener(e -> dialog.dispose());
		tree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				FileInfo fi = selected(tree.getPathForLocation(e.getX(), e.getY()));
				if (e.getClickCount() == 2 && fi != null && SelectorController.ITEM.equals(fi.getItemType()) && !containers)
					finish();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		south.add(buttons);

		Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		dialog = new JDialog(owner, (save ? "Save" : "Open") + (containers ? " Folder" : ""), Dialog.ModalityType.APPLICATION_MODAL);
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setPreferredSize(new Dimension(420, 320));
		content.add(scroll, BorderLayout.CENTER);
		content.add(south, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return result;
	}

	private static JPanel labelled(String label, Component c)
	{
		JPanel p = new JPanel(new BorderLayout(6, 0));
		p.add(new JLabel(label), BorderLayout.WEST);
		p.add(c, BorderLayout.CENTER);
		return p;
	}

	private String[] extensions()
	{
		return (String[]) filters.get(filter.getSelectedItem());
	}

	private static FileInfo selected(TreePath path)
	{
		return path == null ? null : (FileInfo) ((ExplorerTreeNode) path.getLastPathComponent()).getUserObject();
	}

	private void showStart(Object start)
	{
		if (!(start instanceof FileInfo))
			return;
		FileInfo fi = ((FileInfo) start).resolveRelativePathToBase(base);
		TreePath path = ExplorerTreeNode.pathTo(tree, fi);
		if (path != null)
		{
			tree.setSelectionPath(path);
			tree.scrollPathToVisible(path);
		}
		if (name != null && SelectorController.ITEM.equals(fi.getItemType()))
			name.setText(fi.getName());
	}

	/** Makes the result from the selection; the dialog stays open when it is not valid. */
	private void finish()
	{
		ArrayList chosen = new ArrayList();
		TreePath[] paths = tree.getSelectionPaths();
		if (name != null)
		{
			String n = name.getText().trim();
			if (n.length() == 0)
			{
				JOptionPane.showMessageDialog(dialog, "Enter a name.");
				return;
			}
			String[] exts = extensions();
			if (n.indexOf('.') < 0 && exts != null && exts.length == 1)
				n = n + "." + exts[0].toLowerCase();
			FileInfo folder = paths == null ? (FileInfo) ((ExplorerTreeNode) tree.getModel().getRoot()).getUserObject() : selected(paths[0]);
			if (!SelectorController.CONTAINER.equals(folder.getItemType()))
				folder = selected(paths[0].getParentPath());
			chosen.add(new FileInfo(folder, n, SelectorController.ITEM));
		}
		else
			for (int i = 0; paths != null && i < paths.length; i++)
				if (containers == SelectorController.CONTAINER.equals(selected(paths[i]).getItemType()))
					chosen.add(selected(paths[i]));
		if (chosen.isEmpty())
		{
			JOptionPane.showMessageDialog(dialog, containers ? "Select a folder." : "Select an item.");
			return;
		}
		Hashtable r = new Hashtable();
		for (int i = 0; i < chosen.size(); i++)
		{
			FileInfo fi = (FileInfo) chosen.get(i);
			try
			{
				if (name != null && sc.fileInfoExists(fi) && JOptionPane.showConfirmDialog(dialog, fi.getName() + " exists. Replace it?", "Save", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(dialog, ex.toString());
				return;
			}
			if (relative != null && relative.isSelected())
			{
				FileInfo rel = fi.generateRelativePathFromBase(base);
				if (rel == fi && !relative.isEnabled())
				{
					JOptionPane.showMessageDialog(dialog, "Choose an item inside " + base.getPath() + ".");
					return;
				}
				fi = rel;
			}
			r.put(Integer.valueOf(i), fi);
		}
		result = r;
		dialog.dispose();
	}
}
