/*
 * Stand-in for JClass PageLayout: markers printed into a header or footer frame that are
 * replaced by the page number or the page count on each page.
 */
package com.klg.jclass.page;

public class TextMacro
{
	public static final String PAGE_NUMBER = "{PAGE_NUMBER}";
	public static final String PAGE_TOTAL = "{PAGE_TOTAL}";
}
