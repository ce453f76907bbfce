/*
 * Stand-in for the maker's selector client: edits an ordered list of SAS catalog files of the
 * repository (args: "initialFileInfos" -> FileInfo[]). showDialog gives the edited list, or
 * the list it was given when cancelled.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

public class CatalogListEditor
{
	private final Hashtable args;
	private final SelectorController sc;

	public CatalogListEditor(Hashtable args, SelectorController sc)
	{
		this.args = args;
		this.sc = sc;
	}

	public FileInfo[] showDialog(Component parent)
	{
		FileInfo[] initial = (FileInfo[]) args.get("initialFileInfos");
		DefaultListModel model = new DefaultListModel();
		for (int i = 0; initial != null && i < initial.length; i++)
			model.addElement(initial[i]);
		JPanel panel = listPanel(model, sc, new String[] {"CATALOG"});
		if (JOptionPane.showConfirmDialog(parent, panel, "Autocall Catalogs", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return initial;
		FileInfo[] result = new FileInfo[model.size()];
		model.copyInto(result);
		return result;
	}

	/** A list of FileInfos with buttons to add items of the given types, remove and reorder. */
	static JPanel listPanel(final DefaultListModel model, final SelectorController sc, final String[] types)
	{
		final JList list = new JList(model);
		final JPanel panel = new JPanel(new BorderLayout(4, 4));
		JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
		JButton add = new JButton("Add...");
		add.addActionListener(e -> {
			Hashtable props = new Hashtable();
			props.put("dialogMode", "open");
			props.put("selectMultiple", "true");
			Hashtable filters = new Hashtable();
			filters.put("Files", sc.getFileListFromTypes(types).keySet().toArray(new String[0]));
			props.put("filterHash", filters);
			try
			{
				Hashtable chosen = new SelectorItemChooser(props, sc).showDialog(panel);
				for (int i = 0; chosen != null && i < chosen.size(); i++)
					model.addElement(chosen.get(Integer.valueOf(i)));
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(panel, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		});
		JButton remove = new JButton("Remove");
		remove.addActionListener(e -> {
			for (int i = list.getMaxSelectionIndex(); i >= 0; i--)
				if (list.isSelectedIndex(i))
					model.remove(i);
		});
		JButton up = new JButton("Up");
		up.addActionListener(e -> move(list, model, -1));
		JButton down = new JButton("Down");
		down.addActionListener(e -> move(list, model, 1));
		buttons.add(add);
		buttons.add(remove);
		buttons.add(up);
		buttons.add(down);
		JPanel east = new JPanel(new BorderLayout());
		east.add(buttons, BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		panel.add(east, BorderLayout.EAST);
		return panel;
	}

	private static void move(JList list, DefaultListModel model, int step)
	{
		int i = list.getSelectedIndex();
		if (i < 0 || i + step < 0 || i + step >= model.size())
			return;
		Object item = model.remove(i);
		model.add(i + step, item);
		list.setSelectedIndex(i + step);
	}
}
