/*
 * Stand-in for the maker's PaCMan server library: a rule that scans a SAS log for a text.
 * The operator and the message type are keys of the predefined lists LOGCHECKOPERS and
 * LOGCHECKMSGTYPES.
 */
package com.ralnoro.ibiomatics.pacman.server;

import java.io.Serializable;

public class LogCheck implements Serializable
{
	private String text;
	private String operator;
	private boolean caseSensitive;
	private String msgType;
	private boolean asReturnCode;

	/** caseSensitive is "Y" or "N". */
	public LogCheck(String text, String operator, String caseSensitive, String msgType)
	{
		this.text = text;
		this.operator = operator;
		this.caseSensitive = "Y".equalsIgnoreCase(caseSensitive);
		this.msgType = msgType;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getOperator()
	{
		return operator;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public String getMsgTypeText()
	{
		return msgType;
	}

	public void setMsgType(String msgType)
	{
		this.msgType = msgType;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	public boolean useAsReturnCode()
	{
		return asReturnCode;
	}

	public void setAsReturnCode(boolean asReturnCode)
	{
		this.asReturnCode = asReturnCode;
	}
}
