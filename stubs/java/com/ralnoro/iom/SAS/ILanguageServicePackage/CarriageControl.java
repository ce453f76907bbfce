/*
 * Stand-in for the SAS IOM API's carriage control of a log line (an outside product that can't
 * be had). Only the normal carriage control is used.
 */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public class CarriageControl
{
	public static final CarriageControl CarriageControlNormal = new CarriageControl();

	private CarriageControl()
	{
	}
}
