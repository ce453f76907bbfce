/*
 * Stand-in for the maker's framework: shows CodedMessages. The texts come from the bundle
 * com/ralnoro/ibiomatics/framework/client/messages.properties, key "msg." + code, where {0}
 * stands for the message's own text.
 */
package com.ralnoro.ibiomatics.framework.client;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class CodedMessageHelper
{
	private static final String[] TYPES = {"Note", "Note", "Note", "Warning", "Error"};

	public static int getMostSeriousType(CodedMessage[] msgs)
	{
		int most = 0;
		for (int i = 0; msgs != null && i < msgs.length; i++)
			if (msgs[i] != null)
				most = Math.max(most, msgs[i].getMessageType());
		return most;
	}

	public static String getMessage(CodedMessage msg)
	{
		String text = msg.getText() == null ? "" : msg.getText();
		try
		{
			return MessageFormat.format(ResourceBundle.getBundle("com.ralnoro.ibiomatics.framework.client.messages").getString("msg." + msg.getCode()), text);
		}
		catch (MissingResourceException ex)
		{
			return ("Message " + msg.getCode() + " " + text).trim();
		}
	}

	public static String getMessages(CodedMessageReturnValue cmrv, String separator)
	{
		StringBuffer buff = new StringBuffer();
		CodedMessage[] msgs = cmrv.getCodedMessages();
		for (int i = 0; msgs != null && i < msgs.length; i++)
			buff.append(i > 0 ? separator : "").append(getMessage(msgs[i]));
		return buff.toString();
	}

	public static void showMessageDialog(Component parent, String title, CodedMessage msg)
	{
		showMessageDialog(parent, title, new CodedMessage[] {msg});
	}

	public static void showMessageDialog(Component parent, String title, CodedMessage[] msgs)
	{
		int type = getMostSeriousType(msgs);
		int optionType = type >= 4 ? JOptionPane.ERROR_MESSAGE : type >= 3 ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
		JOptionPane.showMessageDialog(parent, getMessages(new CodedMessageReturnValue(msgs), "\n"), title == null ? TYPES[Math.min(type, 4)] : title, optionType);
	}

	/** A table of the messages: type, number and text. */
	public static Component buildMessageTable(CodedMessage[] msgs)
	{
		int n = msgs == null ? 0 : msgs.length;
		Object[][] rows = new Object[n][];
		for (int i = 0; i < n; i++)
			rows[i] = new Object[] {TYPES[Math.min(Math.max(msgs[i].getMessageType(), 0), 4)], msgs[i].getCode(), getMessage(msgs[i])};
		JTable table = new JTable(rows, new Object[] {"Type", "Number", "Message"});
		table.setEnabled(false);
		return new JScrollPane(table);
	}
}
