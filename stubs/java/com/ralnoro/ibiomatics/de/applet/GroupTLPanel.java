/*
 * Stand-in for the data explorer (an outside product that can't be had): lets the user group
 * the values of a column into named groups, making a group variable. The left list holds the
 * column's values not yet in a group, the right table the {group, value} pairs. Apply (doApply)
 * tells the GroupListeners about the new or changed variable.
 */
package com.ralnoro.ibiomatics.de.applet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class GroupTLPanel extends JPanel
{
	private final DataExplorerController controller;
	private final List listeners = new ArrayList();
	private final DefaultListModel values = new DefaultListModel();
	private final JList valueList = new JList(values);
	private final DefaultTableModel groups = new DefaultTableModel(new Object[] {"Group", "Value"}, 0);
	private final JTable groupTable = new JTable(groups);
	private final JTextField variableName = new JTextField(12);
	private final JTextField groupName = new JTextField(8);
	private final JButton add = new JButton("Add >");
	private final JButton remove = new JButton("< Remove");
	private final JButton apply = new JButton("Apply");
	private String column;
	private String mnemonic;

	/** The owner, mode and flag of the callers (null, 1, false) are not needed by this stand-in. */
	public GroupTLPanel(Object owner, DataExplorerController controller, int mode, boolean flag)
	{
		super(new BorderLayout(4, 4));
		this.controller = controller;
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Group variable name:"));
		top.add(variableName);
		add(top, BorderLayout.NORTH);
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
		buttons.add(new JLabel("Group:"));
		buttons.add(groupName);
		buttons.add(add);
		buttons.add(remove);
		buttons.add(Box.createVerticalGlue());
		JPanel lists = new JPanel(new GridLayout(1, 2, 4, 4));
		lists.add(new JScrollPane(valueList));
		lists.add(new JScrollPane(groupTable));
		add(lists, BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottom.add(apply);
		add(bottom, BorderLayout.SOUTH);
		groupTable.setDefaultEditor(Object.class, null);
		add.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				List selected = valueList.getSelectedValuesList();
				for (int i = 0; groupName.getText().trim().length() > 0 && i < selected.size(); i++)
				{
					groups.addRow(new Object[] {groupName.getText().trim(), selected.get(i)});
					values.removeElement(selected.get(i));
				}
			}
		});
		remove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int[] rows = groupTable.getSelectedRows();
				for (int i = rows.length - 1; i >= 0; i--)
				{
					values.addElement(groups.getValueAt(rows[i], 1));
					groups.removeRow(rows[i]);
				}
			}
		});
		apply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!doApply())
					JOptionPane.showMessageDialog(GroupTLPanel.this, "Put values in groups and give the group variable a name that no other column has.");
			}
		});
	}

	public void addGroupListener(GroupListener listener)
	{
		listeners.add(listener);
	}

	/** Lists the column's values; a new variable also drops the groups and the variable being edited. */
	public void setCurrentColumn(String mnemonic, boolean newVariable)
	{
		column = mnemonic;
		values.clear();
		String[][] found = controller.getDiscreteValues(mnemonic, true);
		for (int i = 0; found != null && i < found.length; i++)
			values.addElement(found[i][0]);
		if (newVariable)
		{
			this.mnemonic = null;
			groups.setRowCount(0);
			variableName.setText("");
		}
	}

	/** Edits the group variable of that mnemonic and name, defined by rows {group, value}. */
	public void populateFrom(String[][] groupData, String mnemonic, String name)
	{
		groups.setRowCount(0);
		for (int i = 0; i < groupData.length; i++)
		{
			groups.addRow(new Object[] {groupData[i][0], groupData[i][1]});
			values.removeElement(groupData[i][1]);
		}
		this.mnemonic = mnemonic;
		variableName.setText(name);
	}

	public void setEnabledState(boolean enabled)
	{
		Component[] parts = {valueList, groupTable, variableName, groupName, add, remove, apply};
		for (int i = 0; i < parts.length; i++)
			parts[i].setEnabled(enabled);
	}

	/** Tells the listeners about the variable; false when it lacks a column, groups or a free name. */
	public boolean doApply()
	{
		String name = variableName.getText().trim();
		ColumnInfo other = controller.getColumnInfoByMnemonic(name);
		if (column == null || name.length() == 0 || groups.getRowCount() == 0 || other != null && !other.mnemonic.equalsIgnoreCase(mnemonic))
			return false;
		String[][] data = new String[groups.getRowCount()][];
		for (int i = 0; i < data.length; i++)
			data[i] = new String[] {(String) groups.getValueAt(i, 0), (String) groups.getValueAt(i, 1)};
		GroupEvent event = new GroupEvent(this, column, name, data, mnemonic);
		for (int i = 0; i < listeners.size(); i++)
		{
			if (mnemonic == null)
				((GroupListener) listeners.get(i)).groupCreated(event);
			else
				((GroupListener) listeners.get(i)).groupChanged(event);
		}
		mnemonic = name;
		return true;
	}

	public void close()
	{
		listeners.clear();
	}
}
