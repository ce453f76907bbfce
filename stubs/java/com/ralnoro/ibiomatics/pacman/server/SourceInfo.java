/*
 * Stand-in for the maker's PaCMan server library: what a parse of SAS source found (made by
 * the project's client.SASCodeParser.parseSource), and the rules that order and rank the
 * parameter instances of a process. Statement ends and an unclosed quote or comment are found
 * here in the source text, as the parser finds them.
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class SourceInfo implements Serializable
{
	private static final String MAIN = "<MAIN>";
	private static final String[] REFERENCES = {"level", "link", "dependsid", "base"};

	private final int length;
	private final CodedMessage[] codedMessages;
	private final String[][] userMacroVarNames;
	private final Set inputMacroVarNames;
	private final List statementEnds = new ArrayList();
	private final int[] firstSelect;

	/** userMacroVarNames: rows {NAME, TYPE, SCOPE}; inputMacroVarNames: the names the code does not set itself. */
	public SourceInfo(String source, CodedMessage[] codedMessages, String[][] userMacroVarNames, Set inputMacroVarNames)
	{
		this.codedMessages = codedMessages;
		this.userMacroVarNames = userMacroVarNames;
		this.inputMacroVarNames = inputMacroVarNames;
		length = source.length();
		int open = -1;
		char close = 0;
		for (int i = 0; i < length; i++)
		{
			char c = source.charAt(i);
			if (open >= 0)
			{
				if (close == '/' ? source.startsWith("*/", i) : c == close)
				{
					i += close == '/' ? 1 : 0;
					open = -1;
				}
			}
			else if (source.startsWith("/*", i))
			{
				open = i++;
				close = '/';
			}
			else if (c == '\'' || c == '"')
			{
				open = i;
				close = c;
			}
			else if (c == ';')
				statementEnds.add(i);
		}
		firstSelect = open < 0 ? null : new int[] {open, length};
	}

	public CodedMessage[] getCodedMessages()
	{
		return codedMessages;
	}

	/** The unclosed quote or comment, from its start to the end of the source; null when none. */
	public int[] getFirstSelect()
	{
		return firstSelect;
	}

	public String[][] getUserMacroVarNames()
	{
		return userMacroVarNames;
	}

	/** The selection start..end widened to the whole statements it touches. */
	public int[] getWholeStatementIndices(int start, int end)
	{
		int[] whole = {0, length};
		for (int i = statementEnds.size() - 1; i >= 0; i--)
		{
			int semicolon = ((Integer) statementEnds.get(i)).intValue();
			if (semicolon >= end - 1)
				whole[1] = semicolon + 1;
			else if (semicolon < start && whole[0] == 0)
				whole[0] = semicolon + 1;
		}
		return whole;
	}

	/** Only a macro variable that the code reads without setting it can take an input process. */
	public boolean canMacroBeInprocess(String id)
	{
		return id != null && inputMacroVarNames.contains(id.toUpperCase());
	}

	/**
	 * Of the instances of one id, the first at level <MAIN> (else the first) is dominant; the
	 * others are marked dominatedby its level.
	 */
	public CodedMessage[] setPrecedence(Hashtable[] parms)
	{
		for (int i = 0; i < parms.length; i++)
		{
			Hashtable dominant = null;
			for (int j = 0; j < parms.length; j++)
				if (String.valueOf(parms[j].get("id")).equalsIgnoreCase(String.valueOf(parms[i].get("id"))) && (dominant == null || !MAIN.equals(level(dominant)) && MAIN.equals(level(parms[j]))))
					dominant = parms[j];
			parms[i].put("dominant", dominant == parms[i] ? "Y" : "N");
			if (dominant == parms[i])
				parms[i].remove("dominatedby");
			else
				parms[i].put("dominatedby", level(dominant));
		}
		return new CodedMessage[0];
	}

	private static String level(Hashtable parm)
	{
		return parm.get("level") == null ? MAIN : (String) parm.get("level");
	}

	/**
	 * With reorder set, moves each parameter behind the parameters it refers to (its level, link,
	 * dependsid and base); the return value is the list in the new order.
	 */
	public CodedMessageReturnValue checkParmOrder(List parms, boolean reorder)
	{
		List ordered = new ArrayList(parms);
		boolean moved = reorder;
		for (int pass = 0; moved && pass < ordered.size(); pass++)
		{
			moved = false;
			for (int i = 0; i < ordered.size(); i++)
			{
				Hashtable parm = (Hashtable) ordered.get(i);
				int last = i;
				for (int r = 0; r < REFERENCES.length; r++)
				{
					Object ref = parm.get(REFERENCES[r]);
					for (int j = last + 1; ref != null && j < ordered.size(); j++)
						if (ref.toString().equalsIgnoreCase((String) ((Hashtable) ordered.get(j)).get("id")))
							last = j;
				}
				if (last > i)
				{
					ordered.add(last, ordered.remove(i));
					moved = true;
				}
			}
		}
		return new CodedMessageReturnValue((CodedMessage[]) null, ordered);
	}

	/**
	 * The parameter instances with the parameters of the input process parmID in place of its
	 * earlier ones: right behind the input process parameter, all at level parmID; the return
	 * value is the new array, its precedence set again (a <MAIN> instance outranks them).
	 */
	public CodedMessageReturnValue syncParametersWithMacroVars(String parmID, Hashtable[] parms, Hashtable[] inputProcessParms) throws Exception
	{
		List synced = new ArrayList();
		for (int i = 0; i < parms.length; i++)
		{
			if (!parmID.equalsIgnoreCase(level(parms[i])))
				synced.add(parms[i]);
			if (parmID.equalsIgnoreCase((String) parms[i].get("id")) && MAIN.equals(level(parms[i])))
				for (int j = 0; inputProcessParms != null && j < inputProcessParms.length; j++)
				{
					Hashtable parm = new Hashtable(inputProcessParms[j]);
					parm.put("level", parmID);
					synced.add(parm);
				}
		}
		Hashtable[] result = (Hashtable[]) synced.toArray(new Hashtable[synced.size()]);
		return new CodedMessageReturnValue(setPrecedence(result), result);
	}
}
