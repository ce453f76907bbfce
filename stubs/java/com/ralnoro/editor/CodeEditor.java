/*
 * Stand-in for the maker's SAS code editor: a panel that edits text in a CodeEditorPane inside
 * a scroll pane, with undo and redo, a popup menu on right-click (callers add their own items),
 * a read-only mode and the options (font, tab size) of its CodeEditorDefaults.
 */
package com.ralnoro.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public class CodeEditor extends JPanel
{
	private final Frame frame;
	private final CodeEditorDefaults defaults;
	private final CodeEditorDocument document = new CodeEditorDocument();
	private final CodeEditorPane pane = new CodeEditorPane(document);
	private final JPopupMenu popup = new JPopupMenu();
	private final JMenuItem[] popupItems = new JMenuItem[6];
	private boolean promptForUnsavedData = true;

	public CodeEditor(Frame frame, CodeEditorDefaults defaults)
	{
		super(new BorderLayout());
		this.frame = frame;
		this.defaults = defaults;
		add(new JScrollPane(pane), BorderLayout.CENTER);
		defaults.editors.add(this);
		applyDefaults();
		SetReadOnly(defaults.readOnly);

		String[] labels = {"Undo", "Redo", "Cut", "Copy", "Paste", "Select All"};
		Runnable[] actions = {() -> document.getUndoManager().doUndo(), () -> document.getUndoManager().doRedo(), pane::cut, pane::copy, pane::paste, pane::selectAll};
		for (int i = 0; i < labels.length; i++)
		{
			if (i == 2)
				popup.addSeparator();
			Runnable action = actions[i];
			popupItems[i] = popup.add(labels[i]);
			popupItems[i].addActionListener(e -> action.run());
		}
		pane.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				showPopup(e);
			}
		});
	}

	private void showPopup(MouseEvent e)
	{
		if (!e.isPopupTrigger())
			return;
		boolean[] enabled = {canUndo(), canRedo(), canCut(), canCopy(), canPaste(), canSelectAll()};
		for (int i = 0; i < enabled.length; i++)
			popupItems[i].setEnabled(enabled[i]);
		popup.show(pane, e.getX(), e.getY());
	}

	/** Takes the font and tab size of the defaults. */
	void applyDefaults()
	{
		pane.setFont(new Font(defaults.fontName, Font.PLAIN, defaults.fontSize));
		int width = pane.getFontMetrics(pane.getFont()).charWidth(' ') * defaults.tabSize;
		TabStop[] stops = new TabStop[100];
		for (int i = 0; i < stops.length; i++)
			stops[i] = new TabStop((i + 1) * width);
		StyleConstants.setTabSet(document.getStyle(StyleContext.DEFAULT_STYLE), new TabSet(stops));
	}

	public void SetReadOnly(boolean readOnly)
	{
		pane.setEditable(!readOnly);
	}

	public void enablePromptForUnsavedData(boolean prompt)
	{
		promptForUnsavedData = prompt;
	}

	public boolean canClearAll()
	{
		return pane.isEditable() && document.getLength() > 0;
	}

	public boolean canSelectAll()
	{
		return document.getLength() > 0;
	}

	public boolean canUndo()
	{
		return pane.isEditable() && document.getUndoManager().canUndo();
	}

	public boolean canRedo()
	{
		return pane.isEditable() && document.getUndoManager().canRedo();
	}

	public boolean canCut()
	{
		return pane.isEditable() && canCopy();
	}

	public boolean canCopy()
	{
		return pane.getSelectionStart() != pane.getSelectionEnd();
	}

	public boolean canPaste()
	{
		try
		{
			return pane.isEditable() && pane.getToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
		}
		catch (IllegalStateException ex)
		{
			return false; // the clipboard is in use by another program
		}
	}

	/** The options dialog: OK applies the options to the defaults and to every editor that uses them. */
	public void dlgOptions(boolean showFontOptions, boolean showTabOptions)
	{
		final JDialog dialog = new JDialog(frame, "Editor Options", true);
		final CodeEditorGeneralPane options = new CodeEditorGeneralPane(dialog, defaults, showFontOptions, showTabOptions);
		JButton ok = new JButton("OK");
		ok.addActionListener(e ->
		{
			options.OnApply();
			dialog.dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		dialog.getContentPane().add(options, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	public CodeEditorDocument getDocument()
	{
		return document;
	}

	public CodeEditorPane getEditorPane()
	{
		return pane;
	}

	public JPopupMenu getPopupMenu()
	{
		return popup;
	}

	public String getText()
	{
		return document.text();
	}

	/** Replaces the text; the undo history starts again and the new text counts as saved. */
	public void setText(String text)
	{
		try
		{
			document.replace(0, document.getLength(), text, null);
		}
		catch (BadLocationException ex)
		{
			throw new IllegalStateException(ex);
		}
		document.resetUndo();
	}

	/** Loads a file of this machine; with prompting on, unsaved changes are only dropped if the user agrees. */
	public void openFile(String path) throws IOException
	{
		if (promptForUnsavedData && document.isDocumentModified()
			&& JOptionPane.showConfirmDialog(this, "Discard the unsaved changes?", "Open File", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		setText(new String(Files.readAllBytes(Paths.get(path))));
		pane.setCaretPosition(0);
	}
}
