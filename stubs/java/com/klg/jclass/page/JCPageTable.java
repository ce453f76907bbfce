/*
 * Stand-in for JClass PageLayout: a table printed into a flow. Rows grow as cells are printed;
 * the header rows (createHeaders) are printed above the body rows. Cell text that is wider
 * than its column wraps onto more lines.
 */
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

public class JCPageTable
{
	final JCDocument document;
	final double[] widths;
	final JCPageColumn[] columns;
	final List rows = new ArrayList();
	JCPageTable headers;
	int alignment = 2;

	public JCPageTable(JCDocument document, JCUnit.Measure[] widths, JCTableStyle style)
	{
		this(document, points(widths));
	}

	JCPageTable(JCDocument document, double[] widths)
	{
		this.document = document;
		this.widths = widths;
		columns = new JCPageColumn[widths.length];
		for (int i = 0; i < widths.length; i++)
			columns[i] = new JCPageColumn();
	}

	private static double[] points(JCUnit.Measure[] measures)
	{
		double[] points = new double[measures.length];
		for (int i = 0; i < measures.length; i++)
			points[i] = measures[i].points;
		return points;
	}

	public JCPageTable createHeaders()
	{
		if (headers == null)
			headers = new JCPageTable(document, widths);
		return headers;
	}

	public JCPageColumn getColumn(int column)
	{
		return columns[column];
	}

	public JCPageRow getRow(int row)
	{
		while (rows.size() <= row)
			rows.add(new JCPageRow(widths.length));
		return (JCPageRow) rows.get(row);
	}

	public void addRow(String[] cells)
	{
		JCPageRow row = getRow(rows.size());
		for (int i = 0; i < cells.length && i < widths.length; i++)
			row.text[i] = cells[i];
	}

	public void printToCell(int row, int column, JCTextStyle style, String text)
	{
		JCPageRow r = getRow(row);
		r.text[column] = r.text[column] == null ? text : r.text[column] + text;
		r.align[column] = style.alignment;
	}

	/** Where the table sits across the page: 2 = left, 3 = right, 4 = centre. */
	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	/** Cells always wrap in this stand-in, whatever the mode. */
	public void setOverflowMode(int mode)
	{
	}
}
