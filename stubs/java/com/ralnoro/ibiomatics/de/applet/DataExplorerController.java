/*
 * Stand-in for the data explorer (an outside product that can't be had): holds one table and
 * answers column and value lookups from the table's own data. A table is a plain UTF-8 text
 * file of this machine in CSV form: line 1 holds the column names, line 2 their types ("C"
 * character, "N" numeric), each further line one row; a field holding a comma or a quote is
 * written in quotes, with "" for a quote; an empty field is a missing value. A column's
 * mnemonic is its name (matched ignoring case). Several files are read as one table when they
 * have the same columns. Group variables (processGroup) become new character columns of the
 * table. The grid (glpMain) shows the selected responses: the columns selected in this
 * controller's DMRTree.
 */
package com.ralnoro.ibiomatics.de.applet;

import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.selector.client.OpenViewDialog;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;
import com.ralnoro.ibiomatics.selector.sassession.serializable.TableView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;

public class DataExplorerController
{
	/** The grid that shows the table's rows in the selected responses. */
	public final JPanel glpMain = new JPanel(new BorderLayout());

	private final Map connectionProperties;
	private final List columns = new ArrayList();
	private final List rows = new ArrayList();
	private final Map groups = new HashMap();
	private int groupCount = 0;
	private String[] responses = new String[0];
	private TableView tableView;
	private final DEActions deActions = new DEActions();
	private final DMRTree dmrTree;

	private final AbstractTableModel grid = new AbstractTableModel()
	{
		public int getRowCount()
		{
			return rows.size();
		}

		public int getColumnCount()
		{
			return responses.length;
		}

		public String getColumnName(int column)
		{
			return responses[column];
		}

		public Object getValueAt(int row, int column)
		{
			return ((String[]) rows.get(row))[indexOf(responses[column])];
		}
	};

	/** The actions of the explorer's window that callers run directly. */
	public class DEActions
	{
		/** Opens the files of the event's source, a map Integer 0..n to FileInfo. */
		public final Action fileOpenData = new AbstractAction("Open Data")
		{
			public void actionPerformed(ActionEvent e)
			{
				Map files = (Map) e.getSource();
				FileInfo[] list = new FileInfo[files.size()];
				for (int i = 0; i < list.length; i++)
					list[i] = (FileInfo) files.get(i);
				setSelectedInputFiles(list, null, false);
			}
		};
	}

	/** The factory and the caller's use name (e.g. "GDB") are not needed by this stand-in. */
	public DataExplorerController(Map connectionProperties, ApplicationFactory factory, String use)
	{
		this.connectionProperties = connectionProperties;
		JTable table = new JTable(grid);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		glpMain.add(new JScrollPane(table), BorderLayout.CENTER);
		dmrTree = new DMRTree(this);
		dmrTree.tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				responses = dmrTree.getSelectedMnemonics();
				grid.fireTableStructureChanged();
			}
		});
	}

	public DEActions getDEActions()
	{
		return deActions;
	}

	public DMRTree getDMRTree()
	{
		return dmrTree;
	}

	List getColumns()
	{
		return columns;
	}

	/**
	 * Reads the files as the table, whose view then has the FileInfo (for several files the
	 * FileInfo[]) as its DEID. The transformation is not used (see determineTransformation).
	 */
	public void setSelectedInputFiles(FileInfo[] files, Object transformation, boolean selectAllResponses)
	{
		tableView = files == null || files.length == 0 ? null : new TableView(files.length == 1 ? (Object) files[0] : files);
		columns.clear();
		rows.clear();
		groups.clear();
		try
		{
			for (int i = 0; files != null && i < files.length; i++)
				read(files[i].getLocalFile(connectionProperties));
		}
		catch (IOException ex)
		{
			tableView = null;
			columns.clear();
			rows.clear();
			throw new UncheckedIOException(ex);
		}
		finally
		{
			refresh();
		}
		if (selectAllResponses)
			setCurrSelectedResponsesAll();
	}

	private void refresh()
	{
		dmrTree.populateColumnTree();
		responses = dmrTree.getSelectedMnemonics();
		grid.fireTableStructureChanged();
	}

	private void read(File file) throws IOException
	{
		List lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		if (lines.size() < 2)
			throw new IOException(file + ": a table needs a line of names and a line of types");
		String[] names = split((String) lines.get(0));
		String[] types = split((String) lines.get(1));
		if (types.length != names.length)
			throw new IOException(file + ": " + names.length + " names but " + types.length + " types");
		if (columns.isEmpty())
			for (int i = 0; i < names.length; i++)
				columns.add(new ColumnInfo(names[i], types[i]));
		else
			for (int i = 0; i < names.length; i++)
				if (columns.size() != names.length || indexOf(names[i]) != i)
					throw new IOException(file + ": its columns differ from the first table's");
		for (int i = 2; i < lines.size(); i++)
		{
			String[] row = Arrays.copyOf(split((String) lines.get(i)), names.length);
			for (int j = 0; j < row.length; j++)
				row[j] = row[j] == null ? "" : row[j];
			rows.add(row);
		}
	}

	private static String[] split(String line)
	{
		List fields = new ArrayList();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"')
				field.append(line.charAt(++i));
			else if (c == '"')
				quoted = !quoted;
			else if (c == ',' && !quoted)
			{
				fields.add(field.toString());
				field.setLength(0);
			}
			else
				field.append(c);
		}
		fields.add(field.toString());
		return (String[]) fields.toArray(new String[fields.size()]);
	}

	/** Tables are read as they are, so there is no transformation: null. */
	public Object determineTransformation(FileInfo[] files)
	{
		return null;
	}

	public Object determineTransformation(TableView view)
	{
		return null;
	}

	/**
	 * Shows the table of the view: its getDEID() is the FileInfo of the table file (or a
	 * FileInfo[]), else a clinical data view's contributing files are read; null clears.
	 */
	public void setCurrentTableView(TableView view, Object transformation)
	{
		Object id = view == null ? null : view.getDEID();
		FileInfo[] files = id instanceof FileInfo ? new FileInfo[] {(FileInfo) id} : id instanceof FileInfo[] ? (FileInfo[]) id : null;
		if (files == null && view instanceof ClinicalDataView)
			files = ((ClinicalDataView) view).getContributingFiles();
		if (view != null && files == null)
			throw new IllegalArgumentException("The table view names no table file: " + id);
		setSelectedInputFiles(files, transformation, false);
		tableView = view;
	}

	public TableView getCurrentTableView()
	{
		return tableView;
	}

	/** Shows the tables the view refers to in the grid (this stand-in's only grid is glpMain), all their columns selected. */
	public void openWithView(JPanel glp, OpenViewDialog.ViewAndDataSpec view) throws Exception
	{
		FileInfo[] files = view.getFileReferences();
		if (files == null || files.length == 0)
			throw new IllegalArgumentException("The view refers to no table: " + view.getViewFileInfo());
		setSelectedInputFiles(files, null, true);
	}

	public void setCurrSelectedResponsesAll()
	{
		String[] all = dmrTree.getLeafMnemonicList(-1);
		for (int i = 0; i < all.length; i++)
			dmrTree.selectTreeNodeByMnemonic(all[i], false);
	}

	private int indexOf(String mnemonic)
	{
		for (int i = 0; i < columns.size(); i++)
			if (((ColumnInfo) columns.get(i)).mnemonic.equalsIgnoreCase(mnemonic))
				return i;
		return -1;
	}

	public ColumnInfo getColumnInfoByMnemonic(String mnemonic)
	{
		int i = indexOf(mnemonic);
		return i < 0 ? null : (ColumnInfo) columns.get(i);
	}

	/** Columns have no labels or groups here, so the display name is the column's name (null if none). */
	public String getDisplayNameByMnemonic(String mnemonic, String separator, boolean full)
	{
		ColumnInfo column = getColumnInfoByMnemonic(mnemonic);
		return column == null ? null : column.name;
	}

	/** The distinct values of the column, one {value} each, sorted if asked; null if there is no such column. */
	public String[][] getDiscreteValues(String mnemonic, boolean sorted)
	{
		final int i = indexOf(mnemonic);
		if (i < 0)
			return null;
		LinkedHashSet distinct = new LinkedHashSet();
		for (int r = 0; r < rows.size(); r++)
			distinct.add(((String[]) rows.get(r))[i]);
		List values = new ArrayList(distinct);
		final boolean numeric = "N".equals(((ColumnInfo) columns.get(i)).datatype);
		if (sorted)
			Collections.sort(values, new Comparator()
			{
				public int compare(Object a, Object b)
				{
					return numeric ? Double.compare(number((String) a), number((String) b)) : ((String) a).compareTo((String) b);
				}
			});
		String[][] result = new String[values.size()][];
		for (int v = 0; v < result.length; v++)
			result[v] = new String[] {(String) values.get(v)};
		return result;
	}

	private static double number(String value)
	{
		return value.trim().length() == 0 ? Double.NEGATIVE_INFINITY : Double.parseDouble(value);
	}

	/** The definition of a group variable: one row {group, value} for each grouped value. */
	public String[][] getGroupInputData(String grgid)
	{
		return (String[][]) groups.get(grgid);
	}

	/**
	 * Adds the group variable as a character column (or replaces the one being changed): each
	 * row gets the group of its value in the grouped column, "" when the value is in no group.
	 * Returns the variable's mnemonic.
	 */
	public String processGroup(GroupEvent e)
	{
		ColumnInfo column = e.mnemonic == null ? null : getColumnInfoByMnemonic(e.mnemonic);
		if (column == null)
		{
			column = new ColumnInfo(e.name, "C");
			column.grgid = "G" + (++groupCount);
			columns.add(column);
		}
		column.name = e.name;
		column.mnemonic = e.name;
		column.grmnem = e.column;
		groups.put(column.grgid, e.groups);
		int source = indexOf(e.column);
		int target = columns.indexOf(column);
		for (int r = 0; r < rows.size(); r++)
		{
			String[] row = Arrays.copyOf((String[]) rows.get(r), columns.size());
			row[target] = "";
			for (int g = 0; source >= 0 && g < e.groups.length; g++)
				if (e.groups[g][1].equals(row[source]))
					row[target] = e.groups[g][0];
			rows.set(r, row);
		}
		refresh();
		return column.mnemonic;
	}

	/** Drops the table. */
	public void close()
	{
		setSelectedInputFiles(null, null, false);
	}
}
