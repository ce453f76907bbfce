/*
 * Stand-in for the maker's SAS session library: a SAS server pool as the SAS Manager lists it.
 */
package com.ralnoro.ibiomatics.selector.sassession.serializable;

import java.io.Serializable;

public class PoolItem implements Serializable
{
	private final String name;
	private final boolean internal;
	private boolean isDefault;

	public PoolItem(String name, boolean internal, boolean isDefault)
	{
		this.name = name;
		this.internal = internal;
		this.isDefault = isDefault;
	}

	public String getName()
	{
		return name;
	}

	public boolean isInternal()
	{
		return internal;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public void setDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}

	public String toString()
	{
		return name;
	}
}
