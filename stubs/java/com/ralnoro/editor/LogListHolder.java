/*
 * Stand-in for the maker's SAS code editor: the lines of a SAS log as the SAS API gives them,
 * three parallel arrays with one entry per line (text, carriage control, line type).
 */
package com.ralnoro.editor;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public class LogListHolder
{
	final StringSeqHolder lines;
	final CarriageControlSeqHolder carriageControls;
	final LineTypeSeqHolder lineTypes;

	public LogListHolder(StringSeqHolder lines, CarriageControlSeqHolder carriageControls, LineTypeSeqHolder lineTypes)
	{
		this.lines = lines;
		this.carriageControls = carriageControls;
		this.lineTypes = lineTypes;
	}
}
