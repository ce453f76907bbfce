/*
 * Stand-in for the SAS IOM API's holder of a sequence of carriage controls, one per log line.
 */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public class CarriageControlSeqHolder
{
	public CarriageControl[] value;

	public CarriageControlSeqHolder()
	{
	}
}
