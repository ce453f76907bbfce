/*
 * Stand-in for JClass PageLayout: the one-line header or footer frame of a page template,
 * repeated on every page. Text that would not fit on its line is refused.
 */
package com.klg.jclass.page;

public class JCFrame
{
	private final JCPage page;
	final StringBuilder text = new StringBuilder();
	int alignment = -1;

	JCFrame(JCPage page)
	{
		this.page = page;
	}

	public void print(JCTextStyle style, String text) throws EndOfFrameException
	{
		String line = (this.text + text).replace(TextMacro.PAGE_NUMBER, "9999").replace(TextMacro.PAGE_TOTAL, "9999");
		if (line.indexOf('\n') >= 0 || line.length() > JCDocument.chars(page.width - 2 * JCDocument.MARGIN))
			throw new EndOfFrameException("text does not fit the frame: " + text);
		if (alignment < 0)
			alignment = style.alignment;
		this.text.append(text);
	}
}
