/*
 * Stand-in for the maker's selector client: a SelectorChooserField for a folder, a filter of
 * file types and a table of the folder's files that match it. Listeners hear code 0 when a
 * folder is chosen and code 3 when the filter changes.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.LogFactory;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfoSet;

public class SelectorFilterChooser extends JPanel
{
	private static final String ALL_FILES = "All Files";

	private final SelectorController sc;
	private final SelectorChooserField field;
	private final JComboBox filter = new JComboBox();
	private final Hashtable filterExtensions = new Hashtable();
	private final DefaultTableModel model = new DefaultTableModel(new Object[] {"Name", "Size", "Modified"}, 0)
	{
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	};
	private final JTable table = new JTable(model);
	private Hashtable fileTypes;
	private boolean tableAllowed = true;

	public SelectorFilterChooser(Hashtable props, String label, SelectorController sc)
	{
		super(new BorderLayout(0, 4));
		this.sc = sc;
		field = new SelectorChooserField(props, label, sc);
		field.setItemsOrContainersMode(5);
		field.addSelectionEventListener(new SelectionEventAdapter()
		{
			public void filesSelected(SelectionEvent e)
			{
				updateFilterTable();
			}
		});
		JPanel types = new JPanel(new BorderLayout(4, 0));
		types.add(new JLabel("Files of type:"), BorderLayout.WEST);
		types.add(filter, BorderLayout.CENTER);
		JPanel top = new JPanel(new BorderLayout(0, 4));
		top.add(field, BorderLayout.NORTH);
		top.add(types, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		setFileTypesList(null);
		filter.addActionListener(e -> {
			updateFilterTable();
			field.fire(new SelectionEvent(this, SelectionEvent.FILTER_SELECTED));
		});
	}

	public SelectorChooserField getSelectorChooserField()
	{
		return field;
	}

	public JTextField getScfTextField()
	{
		return field.getTextField();
	}

	public FileInfo getSelectedFileInfo()
	{
		return field.getSelectedFileInfo();
	}

	public void setFileInfo(FileInfo fileInfo)
	{
		field.setFileInfo(fileInfo);
	}

	private String selectedExtension()
	{
		return (String) filterExtensions.get(String.valueOf(filter.getSelectedItem()));
	}

	/** The chosen folder (may be null) with the extension of the chosen filter (none = all files). */
	public FileInfoSet getSelectedFileInfoSet()
	{
		String ext = selectedExtension();
		return new FileInfoSet(getSelectedFileInfo(), ext == null ? null : new String[] {ext});
	}

	public void setFileInfoSet(FileInfoSet set)
	{
		field.setFileInfo(set == null ? null : set.getSourceContainer());
		String[] exts = set == null ? null : set.getExtensions();
		if (exts == null)
			filter.setSelectedItem(ALL_FILES);
		for (Object e : filterExtensions.entrySet())
			if (exts != null && exts.length == 1 && exts[0].equalsIgnoreCase((String) ((Map.Entry) e).getValue()))
				filter.setSelectedItem(((Map.Entry) e).getKey());
		updateFilterTable();
	}

	public Hashtable getFileTypesList()
	{
		return fileTypes;
	}

	/** The types offered (keys: extensions or categories); All Files is always offered. */
	public void setFileTypesList(Hashtable fileTypes)
	{
		this.fileTypes = fileTypes;
		filterExtensions.clear();
		Vector labels = new Vector();
		if (fileTypes != null && sc != null)
		{
			TreeMap list = new TreeMap(sc.getFileListFromTypes((String[]) fileTypes.keySet().toArray(new String[0])));
			for (Object e : list.entrySet())
			{
				labels.add(((Map.Entry) e).getValue());
				filterExtensions.put(((Map.Entry) e).getValue(), ((Map.Entry) e).getKey());
			}
		}
		labels.add(ALL_FILES);
		filter.setModel(new DefaultComboBoxModel(labels));
	}

	/** The category of the chosen file type, "" for All Files. */
	public String getSelectedFilterCategory()
	{
		String ext = selectedExtension();
		Hashtable type = ext == null || sc == null ? null : (Hashtable) sc.getFileInfo().get(ext);
		return type == null ? "" : (String) type.get("category");
	}

	public Hashtable getSetupArgs()
	{
		return field.getSetupArgs();
	}

	public void setSetupArgs(Hashtable setupArgs)
	{
		field.setSetupArgs(setupArgs);
		field.setItemsOrContainersMode(5);
	}

	public void updateFilterTable()
	{
		clearTable();
		FileInfoSet set = getSelectedFileInfoSet();
		if (!tableAllowed || sc == null || set.getSourceContainer() == null)
			return;
		Hashtable args = getSetupArgs();
		FileInfo base = args.get("relativeEnabled") != null && args.get("relativeRoot") instanceof FileInfo ? (FileInfo) args.get("relativeRoot") : null;
		try
		{
			FileInfo[] files = (FileInfo[]) sc.getFileInfosForContainer(set, base).getReturnValues();
			for (int i = 0; i < files.length; i++)
			{
				File f = sc.file(files[i]);
				model.addRow(new Object[] {files[i].getName(), Long.valueOf(f.length()), new Date(f.lastModified())});
			}
		}
		catch (Exception ex)
		{
			LogFactory.getLog(SelectorFilterChooser.class).warn("Cannot list " + set.getSourceContainer(), ex);
		}
	}

	public void clearTable()
	{
		model.setRowCount(0);
	}

	public void allowUpdateAndEnableTable(boolean allow)
	{
		tableAllowed = allow;
		table.setEnabled(allow);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		field.setEnabled(enabled);
		filter.setEnabled(enabled);
		table.setEnabled(enabled && tableAllowed);
	}

	public void addSelectionEventListener(SelectionEventAdapter listener)
	{
		field.addSelectionEventListener(listener);
	}
}
