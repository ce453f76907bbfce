/*
 * Stand-in for the data explorer (an outside product that can't be had): one column of the
 * table a DataExplorerController holds. The mnemonic is the column's name; a group variable
 * (made with a GroupTLPanel) also has its group definition's id (grgid) and the mnemonic of the
 * column whose values it groups (grmnem).
 */
package com.ralnoro.ibiomatics.de.applet;

public class ColumnInfo
{
	public String name;
	public String datatype;
	public String mnemonic;
	public String grgid;
	public String grmnem;

	public ColumnInfo(String name, String datatype)
	{
		this.name = name;
		this.datatype = datatype;
		this.mnemonic = name;
	}

	public String toString()
	{
		return name;
	}
}
