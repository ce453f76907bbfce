/*
 * Stand-in for the SAS IOM API's holder of a sequence of strings (e.g. the lines of a log).
 */
package com.ralnoro.iom.SASIOMDefs;

public class StringSeqHolder
{
	public String[] value;

	public StringSeqHolder()
	{
	}
}
