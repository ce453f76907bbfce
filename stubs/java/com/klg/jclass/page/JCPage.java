/*
 * Stand-in for JClass PageLayout: a page template, e.g. "8p5x11" (8.5 by 11 inches), with a
 * one-line "header" and "footer" frame.
 */
package com.klg.jclass.page;

public class JCPage
{
	final float width;
	final float height;
	final JCFrame header = new JCFrame(this);
	final JCFrame footer = new JCFrame(this);

	JCPage(String name)
	{
		String[] size = name.replace('p', '.').split("x");
		try
		{
			width = Float.parseFloat(size[0]) * 72;
			height = Float.parseFloat(size[1]) * 72;
		}
		catch (RuntimeException ex)
		{
			throw new IllegalArgumentException("unknown page template " + name);
		}
	}

	public JCFrame stringToFrame(String name)
	{
		if ("header".equals(name))
			return header;
		if ("footer".equals(name))
			return footer;
		throw new IllegalArgumentException("unknown frame " + name);
	}
}
