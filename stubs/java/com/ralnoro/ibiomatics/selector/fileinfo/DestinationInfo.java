/*
 * Stand-in for the maker's selector library: where an output file goes (a folder, a root name
 * and an extension; each may be null while not chosen).
 */
package com.ralnoro.ibiomatics.selector.fileinfo;

import java.io.Serializable;

public class DestinationInfo implements Serializable
{
	private FileInfo destinationFolder;
	private String destinationRootName;
	private String destinationExtension;

	public DestinationInfo(FileInfo destinationFolder, String destinationRootName, String destinationExtension)
	{
		this.destinationFolder = destinationFolder;
		this.destinationRootName = destinationRootName;
		this.destinationExtension = destinationExtension;
	}

	public FileInfo getDestinationFolder()
	{
		return destinationFolder;
	}

	public void setDestinationFolder(FileInfo destinationFolder)
	{
		this.destinationFolder = destinationFolder;
	}

	public String getDestinationRootName()
	{
		return destinationRootName;
	}

	public void setDestinationRootName(String destinationRootName)
	{
		this.destinationRootName = destinationRootName;
	}

	public String getDestinationExtension()
	{
		return destinationExtension;
	}

	public void setDestinationExtension(String destinationExtension)
	{
		this.destinationExtension = destinationExtension;
	}
}
