/*
 * Stand-in for JClass PageLayout: builds an empty JCPageTable with the columns (and widths)
 * of a Swing JTable; with includeHeaders its column names form the header row.
 */
package com.klg.jclass.page;

import javax.swing.JTable;

public class JCPageTableFromJTable
{
	public static JCPageTable createTable(JCDocument document, JTable table, boolean includeHeaders)
	{
		double[] widths = new double[table.getColumnCount()];
		String[] names = new String[widths.length];
		for (int i = 0; i < widths.length; i++)
		{
			widths[i] = table.getColumnModel().getColumn(i).getWidth();
			names[i] = table.getColumnName(i);
		}
		JCPageTable pageTable = new JCPageTable(document, widths);
		if (includeHeaders)
			pageTable.createHeaders().addRow(names);
		return pageTable;
	}
}
