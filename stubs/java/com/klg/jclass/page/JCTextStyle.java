/*
 * Stand-in for JClass PageLayout: a text style. Every named style is the one plain monospaced
 * text of this stand-in; the alignment is 2 = left, 3 = right, 4 = centre.
 */
package com.klg.jclass.page;

public class JCTextStyle
{
	int alignment = 2;

	private JCTextStyle()
	{
	}

	public static JCTextStyle stringToStyle(String name)
	{
		return new JCTextStyle();
	}

	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}
}
