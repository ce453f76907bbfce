/*
 * Stand-in for the maker's SAS code editor: the document of a CodeEditorPane, with its undo
 * manager and the mark of the saved state. After each edit it sets the colour of the edited lines
 * again: with colouring on, a line added with a colour (a log line, LogListViewer) shows in it,
 * all else in black. Colouring edits are undone and redone with the edit they follow.
 */
package com.ralnoro.editor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class CodeEditorDocument extends DefaultStyledDocument
{
	/** Attribute key of the colour of a log line. */
	static final Object LINE_COLOR = "lineColor";

	private final UndoMgr undoManager = new UndoMgr();
	private boolean coloring;
	private boolean colorizing;

	public CodeEditorDocument()
	{
		undoManager.setLimit(5000);
		addUndoableEditListener(undoManager);
	}

	public static class UndoMgr extends UndoManager
	{
		private UndoableEdit mark;

		public synchronized void doUndo()
		{
			if (canUndo())
				undo();
		}

		/** Redoes the next edit and the colouring that followed it. */
		public synchronized void doRedo()
		{
			if (!canRedo())
				return;
			UndoableEdit edit = editToBeRedone();
			redo();
			int last = edits.indexOf(edit);
			while (last + 1 < edits.size() && !edits.get(last + 1).isSignificant())
				last++;
			if (edits.get(last) != edit)
				redoTo(edits.get(last));
		}

		synchronized void mark()
		{
			mark = editToBeUndone();
		}

		synchronized boolean isAtMark()
		{
			return editToBeUndone() == mark;
		}
	}

	/** An edit that is undone and redone together with the significant edit before it. */
	private static class Quiet extends CompoundEdit
	{
		Quiet(UndoableEdit edit)
		{
			addEdit(edit);
			end();
		}

		public boolean isSignificant()
		{
			return false;
		}
	}

	public UndoMgr getUndoManager()
	{
		return undoManager;
	}

	public boolean isDocumentModified()
	{
		return !undoManager.isAtMark();
	}

	public void markUndoStack()
	{
		undoManager.mark();
	}

	/** Forgets the undo history and marks the text as saved. */
	void resetUndo()
	{
		undoManager.discardAllEdits();
		undoManager.mark();
	}

	public void doClearAll()
	{
		try
		{
			remove(0, getLength());
		}
		catch (BadLocationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/** The offset where the line (counted from 0) starts. */
	public int getStartOffsetForLine(int line)
	{
		Element root = getDefaultRootElement();
		if (line < 0 || line >= root.getElementCount())
			throw new IllegalArgumentException("no line " + (line + 1));
		return root.getElement(line).getStartOffset();
	}

	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
	{
		super.insertString(offset, text, attributes);
		colorize(offset, offset + (text == null ? 0 : text.length()));
	}

	public void remove(int offset, int length) throws BadLocationException
	{
		super.remove(offset, length);
		colorize(offset, offset);
	}

	protected void fireUndoableEditUpdate(UndoableEditEvent e)
	{
		super.fireUndoableEditUpdate(colorizing ? new UndoableEditEvent(this, new Quiet(e.getEdit())) : e);
	}

	void setColoring(boolean coloring)
	{
		this.coloring = coloring;
		colorize(0, getLength());
	}

	/** Colours the document; the lines from..to are always set again, the rest where it differs. */
	private void colorize(int from, int to)
	{
		Element root = getDefaultRootElement();
		int start = root.getElement(root.getElementIndex(from)).getStartOffset();
		int end = Math.min(getLength(), root.getElement(root.getElementIndex(to)).getEndOffset());
		List runs = new ArrayList();
		for (int p = start; p < end; )
		{
			Element run = getCharacterElement(p);
			int next = Math.min(end, run.getEndOffset());
			runs.add(new Object[] {p, next, run.getAttributes().getAttribute(LINE_COLOR)});
			p = next;
		}
		colorizing = true;
		try
		{
			for (int i = 0; i < runs.size(); i++)
			{
				Object[] run = (Object[]) runs.get(i);
				int s = (Integer) run[0];
				int e = (Integer) run[1];
				Color color = coloring && run[2] != null ? (Color) run[2] : Color.BLACK;
				SimpleAttributeSet attributes = new SimpleAttributeSet();
				StyleConstants.setForeground(attributes, color);
				if (!hasColor(s, e, color))
					setCharacterAttributes(s, e - s, attributes, false);
				else if (Math.max(s, start) < Math.min(e, end))
					setCharacterAttributes(Math.max(s, start), Math.min(e, end) - Math.max(s, start), attributes, false);
			}
		}
		finally
		{
			colorizing = false;
		}
	}

	private boolean hasColor(int start, int end, Color color)
	{
		for (int p = start; p < end; p = getCharacterElement(p).getEndOffset())
			if (!color.equals(StyleConstants.getForeground(getCharacterElement(p).getAttributes())))
				return false;
		return true;
	}

	String text()
	{
		try
		{
			return getText(0, getLength());
		}
		catch (BadLocationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
