/*
 * Stand-in for JClass PageLayout: a table style. STYLE_0 is a plain table without rules.
 */
package com.klg.jclass.page;

public class JCTableStyle
{
	public static final JCTableStyle STYLE_0 = new JCTableStyle();

	private JCTableStyle()
	{
	}
}
