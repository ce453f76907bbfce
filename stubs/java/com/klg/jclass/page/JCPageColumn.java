/*
 * Stand-in for JClass PageLayout: a column of a JCPageTable (JCPageTable.getColumn).
 */
package com.klg.jclass.page;

import java.awt.Color;

public class JCPageColumn
{
	Color background;

	public void setBackgroundColor(Color color)
	{
		background = color;
	}
}
