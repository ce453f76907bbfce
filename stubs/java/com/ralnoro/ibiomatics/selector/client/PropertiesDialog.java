/*
 * Stand-in for the maker's selector client: shows an item's properties, one tab per group of
 * getTypeDefInfo (String[] {label, keys...}), or all of them in one tab when only simple
 * properties are asked for or no groups are given.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

public class PropertiesDialog extends JDialog
{
	public PropertiesDialog(ArrayList groups, HashMap properties, SelectorController sc, FileInfo fileInfo, boolean onlySimpleProperties, JTree tree) throws Exception
	{
		super(JOptionPane.getFrameForComponent(tree), "Properties - " + fileInfo.getName(), true);
		JTabbedPane tabs = new JTabbedPane();
		if (onlySimpleProperties || groups == null)
			tabs.addTab("Properties", table(properties, new TreeSet(properties.keySet()).toArray()));
		else
			for (Iterator i = groups.iterator(); i.hasNext();)
			{
				String[] group = (String[]) i.next();
				Object[] keys = new Object[group.length - 1];
				System.arraycopy(group, 1, keys, 0, keys.length);
				tabs.addTab(group[0], table(properties, keys));
			}
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(420, 260);
		setLocationRelativeTo(tree);
	}

	private static JScrollPane table(HashMap properties, Object[] keys)
	{
		Object[][] rows = new Object[keys.length][];
		for (int i = 0; i < keys.length; i++)
			rows[i] = new Object[] {keys[i], properties.get(keys[i])};
		JTable table = new JTable(rows, new Object[] {"Property", "Value"});
		table.setEnabled(false);
		return new JScrollPane(table);
	}
}
