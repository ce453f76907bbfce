/*
 * Stand-in for the maker's common library: a message by number, with its type (0 = note,
 * 3 = warning, 4 = error) and an optional text for the message's {0}.
 */
package com.ralnoro.ibiomatics.common;

import java.io.Serializable;

public class CodedMessage implements Serializable
{
	private final int code;
	private final int messageType;
	private final String text;

	public CodedMessage(int code, int messageType)
	{
		this(code, messageType, null);
	}

	public CodedMessage(int code, int messageType, String text)
	{
		this.code = code;
		this.messageType = messageType;
		this.text = text;
	}

	public int getCode()
	{
		return code;
	}

	public int getMessageType()
	{
		return messageType;
	}

	public String getText()
	{
		return text;
	}
}
