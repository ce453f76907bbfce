/*
 * Stand-in for the SAS IOM API's holder of a sequence of line types, one per log line.
 */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public class LineTypeSeqHolder
{
	public LineType[] value;

	public LineTypeSeqHolder()
	{
	}
}
