/*
 * Stand-in for JClass PageLayout: writes text and tables one after another into the body of
 * a document.
 */
package com.klg.jclass.page;

public class JCFlow
{
	private final JCDocument document;
	private JCTextStyle style = JCTextStyle.stringToStyle("default text");

	public JCFlow(JCDocument document)
	{
		this.document = document;
	}

	public void setCurrentTextStyle(JCTextStyle style)
	{
		this.style = style;
	}

	public void print(String text)
	{
		document.addText(style, text);
	}

	public void print(JCPageTable table)
	{
		document.body.add(table);
	}

	public void newLine()
	{
		document.body.add(new Object[] {style.alignment, new StringBuilder()});
	}
}
