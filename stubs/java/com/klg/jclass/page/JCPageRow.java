/*
 * Stand-in for JClass PageLayout: a row of a JCPageTable (JCPageTable.getRow), holding the text
 * and style of each cell.
 */
package com.klg.jclass.page;

import java.awt.Color;

public class JCPageRow
{
	final String[] text;
	final int[] align;
	Color background;

	JCPageRow(int columns)
	{
		text = new String[columns];
		align = new int[columns];
	}

	public void setBackgroundColor(Color color)
	{
		background = color;
	}
}
