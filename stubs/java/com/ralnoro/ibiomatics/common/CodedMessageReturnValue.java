/*
 * Stand-in for the maker's common library: a server call's messages and its result.
 */
package com.ralnoro.ibiomatics.common;

import java.io.Serializable;

public class CodedMessageReturnValue implements Serializable
{
	private final CodedMessage[] codedMessages;
	private final Object returnValues;

	public CodedMessageReturnValue(CodedMessage[] codedMessages)
	{
		this(codedMessages, null);
	}

	public CodedMessageReturnValue(CodedMessage codedMessage, Object returnValues)
	{
		this(new CodedMessage[] {codedMessage}, returnValues);
	}

	public CodedMessageReturnValue(CodedMessage[] codedMessages, Object returnValues)
	{
		this.codedMessages = codedMessages;
		this.returnValues = returnValues;
	}

	public CodedMessage[] getCodedMessages()
	{
		return codedMessages;
	}

	public Object getReturnValues()
	{
		return returnValues;
	}
}
