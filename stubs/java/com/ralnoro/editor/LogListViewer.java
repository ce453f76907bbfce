/*
 * Stand-in for the maker's SAS code editor: a read-only view of a SAS log. Each line shows in
 * the colour of its line type (note blue, warning green, error red) once the pane's colouring
 * is on. The mode (1 = a log, 2 = other text) does not change the view here.
 */
package com.ralnoro.editor;

import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;

public class LogListViewer extends JPanel
{
	private final CodeEditorDocument document = new CodeEditorDocument();
	private final CodeEditorPane pane = new CodeEditorPane(document);

	public LogListViewer(Frame frame, int mode, LogListHolder log)
	{
		super(new BorderLayout());
		pane.setEditable(false);
		pane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		add(new JScrollPane(pane), BorderLayout.CENTER);
		append(log);
	}

	public void append(LogListHolder log)
	{
		try
		{
			for (int i = 0; i < log.lines.value.length; i++)
			{
				SimpleAttributeSet attributes = new SimpleAttributeSet();
				attributes.addAttribute(CodeEditorDocument.LINE_COLOR, color(log.lineTypes.value[i]));
				document.insertString(document.getLength(), log.lines.value[i] + "\n", attributes);
			}
		}
		catch (BadLocationException ex)
		{
			throw new IllegalStateException(ex);
		}
		document.resetUndo();
	}

	private static Color color(LineType type)
	{
		if (type == LineType.LineTypeError)
			return Color.RED;
		if (type == LineType.LineTypeWarning)
			return new Color(0, 128, 0);
		if (type == LineType.LineTypeNote)
			return Color.BLUE;
		return Color.BLACK;
	}

	public CodeEditorPane getEditorPane()
	{
		return pane;
	}

	public int getLineCount()
	{
		return document.getDefaultRootElement().getElementCount() - 1;
	}

	public String getText()
	{
		return document.text();
	}
}
