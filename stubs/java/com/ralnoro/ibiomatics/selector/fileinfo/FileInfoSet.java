/*
 * Stand-in for the maker's selector library: the files of a folder that match a filter, as
 * SelectorFilterChooser gives them. The extensions are null when every file is meant.
 */
package com.ralnoro.ibiomatics.selector.fileinfo;

import java.io.Serializable;

public class FileInfoSet implements Serializable
{
	private final FileInfo sourceContainer;
	private final String[] extensions;

	public FileInfoSet(FileInfo sourceContainer, String[] extensions)
	{
		this.sourceContainer = sourceContainer;
		this.extensions = extensions;
	}

	public FileInfo getSourceContainer()
	{
		return sourceContainer;
	}

	public String[] getExtensions()
	{
		return extensions;
	}
}
