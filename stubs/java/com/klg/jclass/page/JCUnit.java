/*
 * Stand-in for JClass PageLayout: units of length. Lengths are kept in points (1/72 inch).
 */
package com.klg.jclass.page;

public class JCUnit
{
	public static final int INCHES = 1;

	public static class Measure
	{
		final double points;

		public Measure(int units, double value)
		{
			if (units != INCHES)
				throw new IllegalArgumentException("unknown unit " + units);
			points = value * 72;
		}
	}
}
