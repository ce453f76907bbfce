/*
 * Stand-in for the maker's SAS code editor: the text pane of a CodeEditor or LogListViewer,
 * with its find and go-to-line dialogs.
 */
package com.ralnoro.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class CodeEditorPane extends JTextPane
{
	private String findText = "";
	private boolean matchCase;

	public CodeEditorPane(CodeEditorDocument document)
	{
		super(document);
	}

	public CodeEditorDocument getCodeEditorDocument()
	{
		return (CodeEditorDocument) getDocument();
	}

	public void EnableDocumentColoring(boolean enable)
	{
		getCodeEditorDocument().setColoring(enable);
	}

	public void dlgGoToLine()
	{
		CodeEditorDocument document = getCodeEditorDocument();
		int lines = document.getDefaultRootElement().getElementCount();
		String answer = JOptionPane.showInputDialog(this, "Line number (1 - " + lines + "):", "Go To Line", JOptionPane.QUESTION_MESSAGE);
		if (answer == null)
			return;
		try
		{
			setCaretPosition(document.getStartOffsetForLine(Integer.parseInt(answer.trim()) - 1));
			requestFocusInWindow();
		}
		catch (IllegalArgumentException ex)
		{
			JOptionPane.showMessageDialog(this, "There is no line " + answer.trim() + ".", "Go To Line", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** A dialog that finds text from the caret on, down or up, starting again at the other end. */
	public void dlgFind()
	{
		final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this), "Find");
		final JTextField what = new JTextField(getSelectedText() != null ? getSelectedText() : findText, 25);
		final JCheckBox caseBox = new JCheckBox("Match case", matchCase);
		final JCheckBox upBox = new JCheckBox("Search up");
		JButton next = new JButton("Find Next");
		JButton close = new JButton("Close");
		next.addActionListener(e ->
		{
			findText = what.getText();
			matchCase = caseBox.isSelected();
			if (!findNext(upBox.isSelected()))
				JOptionPane.showMessageDialog(dialog, "Cannot find \"" + findText + "\".", "Find", JOptionPane.INFORMATION_MESSAGE);
		});
		close.addActionListener(e -> dialog.dispose());
		JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fields.add(new JLabel("Find what:"));
		fields.add(what);
		fields.add(caseBox);
		fields.add(upBox);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(next);
		buttons.add(close);
		dialog.getContentPane().add(fields, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(next);
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	private boolean findNext(boolean up)
	{
		if (findText.length() == 0)
			return false;
		Matcher m = Pattern.compile(Pattern.quote(findText), matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(getCodeEditorDocument().text());
		int start = -1;
		int end = -1;
		if (!up)
		{
			if (m.find(getSelectionEnd()) || m.find(0))
			{
				start = m.start();
				end = m.end();
			}
		}
		else
		{
			boolean before = false;
			while (m.find() && !(before && m.start() >= getSelectionStart()))
			{
				before = m.start() < getSelectionStart();
				start = m.start();
				end = m.end();
			}
		}
		if (start < 0)
			return false;
		select(start, end);
		getCaret().setSelectionVisible(true);
		return true;
	}
}
