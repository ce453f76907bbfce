/*
 * Stand-in for the maker's settings library: one named setting of a type, with its value.
 */
package com.ralnoro.ibiomatics.settings.server;

import java.io.Serializable;

public class Setting implements Serializable
{
	private String name;
	private int type;
	private Object value;
	private String context;
	private String[] relationships;

	public Setting()
	{
	}

	public Setting(String name, int type, Object value)
	{
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setContext(String context)
	{
		this.context = context;
	}

	/** The items this setting belongs to, e.g. the open process file. */
	public void setRelationships(String[] relationships)
	{
		this.relationships = relationships;
	}

	public String toString()
	{
		return name;
	}
}
