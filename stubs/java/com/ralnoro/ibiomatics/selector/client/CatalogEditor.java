/*
 * Stand-in for the maker's selector client: the SAS catalog editor (args "app", "currentCat",
 * "catName", "displayName", "catFileInfo"). Reading a catalog's entries needs SAS or a reader of
 * the catalog format, which this stand-in does not have yet.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.awt.Component;
import java.util.Hashtable;

public class CatalogEditor
{
	public CatalogEditor(Hashtable args, SelectorController sc)
	{
	}

	public Hashtable showDialog(Component parent) throws Exception
	{
		throw new UnsupportedOperationException("CatalogEditor.showDialog");
	}
}
