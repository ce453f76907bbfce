/*
 * Stand-in for the maker's selector client: the SAS catalog editor (args "app", "currentCat",
 * "catName", "displayName", "catFileInfo"). SAS catalogs are the SAS host's binary format, so
 * here a catalog (.sas7bcat) is a plain UTF-8 text file listing its entries, one a line:
 * "NAME.TYPE", then optionally blanks and the entry's description. The editor lists the entries
 * of the catalog file it is given (catFileInfo, else the catalog allocated as currentCat in the
 * selector's SAS session); OK answers {"fileInfo": that catalog}, Cancel null.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.awt.Component;
import java.awt.Dimension;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

public class CatalogEditor
{
	private final Hashtable args;
	private final SelectorController sc;

	public CatalogEditor(Hashtable args, SelectorController sc)
	{
		this.args = args;
		this.sc = sc;
	}

	/** The entries of the catalog, one row {name, type, description} each. */
	private static Object[][] entries(List lines)
	{
		List rows = new ArrayList();
		for (int i = 0; i < lines.size(); i++)
		{
			String[] parts = ((String) lines.get(i)).trim().split("\\s+", 2);
			int dot = parts[0].lastIndexOf('.');
			if (parts[0].length() > 0)
				rows.add(new Object[] {dot < 0 ? parts[0] : parts[0].substring(0, dot), dot < 0 ? "" : parts[0].substring(dot + 1), parts.length > 1 ? parts[1] : ""});
		}
		return (Object[][]) rows.toArray(new Object[rows.size()][]);
	}

	public Hashtable showDialog(Component parent) throws Exception
	{
		FileInfo catalog = args.get("catFileInfo") != null ? (FileInfo) args.get("catFileInfo") : sc.allocated((String) args.get("currentCat"));
		if (catalog == null)
			throw new IllegalArgumentException("No catalog is given.");
		Object[][] rows = entries(Files.readAllLines(sc.file(catalog).toPath(), StandardCharsets.UTF_8));
		JTable table = new JTable(new DefaultTableModel(rows, new Object[] {"Name", "Type", "Description"}));
		table.setDefaultEditor(Object.class, null);
		JScrollPane pane = new JScrollPane(table);
		pane.setPreferredSize(new Dimension(480, 240));
		String title = "SAS Catalog - " + (args.get("displayName") != null ? args.get("displayName") : catalog.getName());
		if (JOptionPane.showConfirmDialog(parent, pane, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return null;
		Hashtable result = new Hashtable();
		result.put("fileInfo", catalog);
		return result;
	}
}
