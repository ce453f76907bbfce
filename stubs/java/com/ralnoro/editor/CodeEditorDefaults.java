/*
 * Stand-in for the maker's SAS code editor: the options that editors share (font, tab size,
 * whether new editors open read-only). Editors made with these defaults follow their changes.
 */
package com.ralnoro.editor;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class CodeEditorDefaults
{
	String fontName = Font.MONOSPACED;
	int fontSize = 12;
	int tabSize = 4;
	boolean readOnly;
	final Set editors = Collections.newSetFromMap(new WeakHashMap());

	public CodeEditorDefaults()
	{
	}

	void apply()
	{
		List list = new ArrayList(editors);
		for (int i = 0; i < list.size(); i++)
			((CodeEditor) list.get(i)).applyDefaults();
	}
}
