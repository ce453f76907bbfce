/*
 * Stand-in for the data explorer (an outside product that can't be had): a group variable as a
 * GroupTLPanel defines it, for DataExplorerController.processGroup.
 */
package com.ralnoro.ibiomatics.de.applet;

import java.util.EventObject;

public class GroupEvent extends EventObject
{
	/** The mnemonic of the column whose values are grouped. */
	public final String column;
	/** The name of the group variable. */
	public final String name;
	/** One row {group, value} for each value put in a group. */
	public final String[][] groups;
	/** The mnemonic of the group variable being changed, null for a new one. */
	public final String mnemonic;

	public GroupEvent(Object source, String column, String name, String[][] groups, String mnemonic)
	{
		super(source);
		this.column = column;
		this.name = name;
		this.groups = groups;
		this.mnemonic = mnemonic;
	}
}
