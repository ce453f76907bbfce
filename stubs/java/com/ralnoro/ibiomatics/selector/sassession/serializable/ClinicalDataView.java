/*
 * Stand-in for the maker's SAS session library: a clinical data view, made from a view file
 * (may be null) over the data files that contribute to it.
 */
package com.ralnoro.ibiomatics.selector.sassession.serializable;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

public class ClinicalDataView extends TableView
{
	private final FileInfo viewInitializationFileInfo;
	private final FileInfo[] contributingFiles;

	public ClinicalDataView(Object deid, FileInfo viewInitializationFileInfo, FileInfo[] contributingFiles)
	{
		super(deid);
		this.viewInitializationFileInfo = viewInitializationFileInfo;
		this.contributingFiles = contributingFiles;
	}

	public FileInfo getViewInitializationFileInfo()
	{
		return viewInitializationFileInfo;
	}

	public FileInfo[] getContributingFiles()
	{
		return contributingFiles;
	}
}
