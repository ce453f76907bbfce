/*
 * Stand-in for the SAS IOM API's type of a log line: normal, note, warning or error.
 */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public class LineType
{
	public static final LineType LineTypeNormal = new LineType();
	public static final LineType LineTypeNote = new LineType();
	public static final LineType LineTypeWarning = new LineType();
	public static final LineType LineTypeError = new LineType();

	private LineType()
	{
	}
}
