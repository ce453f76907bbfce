/*
 * Stand-in for JClass PageLayout (an outside printing product that can't be had): thrown when
 * text does not fit the frame it is printed into.
 */
package com.klg.jclass.page;

public class EndOfFrameException extends Exception
{
	EndOfFrameException(String message)
	{
		super(message);
	}
}
