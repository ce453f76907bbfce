/*
 * Wraps a CodeEditor in a panel and links it to a SASCodeParser and a macro-variable dialog. parse
 * runs the parser on the editor text, optionally selects the first reported select range, shows
 * serious parser messages, and caches the macro-variable headers and rows before pushing them to
 * the dialog, whose Parse button calls parse again. open asks the selector chooser for a file and
 * passes its id to openFile, which loads it, parses it and retitles the frame. parse needs a
 * parser, which only the constructors taking one supply, and open needs a selector controller from
 * a constructor or setSelectorController.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.editor.CodeEditor;
import com.ralnoro.editor.CodeEditorDefaults;
import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.pacman.client.SASCodeParser;
import com.ralnoro.ibiomatics.pacman.server.SourceInfo;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CodeEditorPanel extends JPanel {
	private static final String CLASS_NAME = CodeEditorPanel.class.getName();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);

	private CMVDialog cmv;
	private JPanel panel;
	private SASCodeParser parser;
	private Frame frame;
	private CodeEditor editor;
	private CodeEditorDefaults editorDefaults;
	protected ActionMap editorActionMap;
	private String pathname;
  private String[] parsedRowHeaderData = null;
  private String[][] parsedRowData = null;
  private SelectorController selectorController;

	public CodeEditorPanel(Component parent, boolean viewOnly) {
		this(JOptionPane.getFrameForComponent(parent), viewOnly, null, null, null);
	}

  public CodeEditorPanel(Component parent, boolean viewOnly, SelectorController selectorController) {
    this(JOptionPane.getFrameForComponent(parent), viewOnly, null, selectorController, null);
  }

	public CodeEditorPanel(Frame frame, boolean viewOnly,  CodeEditorDefaults codeEditorDefaults, SASCodeParser parser) {
		this(frame, viewOnly, codeEditorDefaults, null, parser);
	}

	public CodeEditorPanel(Frame frame, boolean viewOnly) {
		this(frame, viewOnly, null, null, null);
	}

	/**
	 * The other constructors delegate here, passing null for whatever they lack; a null
	 * codeEditorDefaults is replaced by a fresh CodeEditorDefaults.
	 */
	public CodeEditorPanel(Frame frame, boolean viewOnly, CodeEditorDefaults codeEditorDefaults, SelectorController selectorController, SASCodeParser parser) {
		super(new BorderLayout());

		this.frame = frame;
    this.selectorController = selectorController;
		this.parser = parser;


		// 1. create the editor with the defaults
		if (codeEditorDefaults != null) {
			editorDefaults = codeEditorDefaults;
		} else {
			editorDefaults = new CodeEditorDefaults();
		}
		editor = new CodeEditor(frame, editorDefaults);
		editor.enablePromptForUnsavedData(false); //do not prompt to save unsaved data.
		// Read-only is set only when viewOnly is true, so false leaves the editor's own default.
		if (viewOnly) { editor.SetReadOnly(viewOnly); };
		editorActionMap = editor.getEditorPane().getActionMap();

		// 2. create the main panel
		panel = new JPanel(new BorderLayout());


		// 3.  supply an action to the code editor dialog
		cmv = new CMVDialog(frame, new ParseAction());

		// 4. add the editor to the main panel
		panel.add(editor, BorderLayout.CENTER);

		// add this panel 
		add(panel, BorderLayout.CENTER);

	}

  public void setSelectorController(SelectorController sc) {
    this.selectorController = sc;
  }

  public void setToolBar(JToolBar toolBar) {
		panel.add(toolBar, BorderLayout.NORTH);
	}
  
	/**
	 * A null pathname is replaced by "Untitled" in the field itself, giving "Code Editor -
	 * [Untitled]"; openFile later overwrites it with the real path.
	 */
	public void setTitle() {
	  if (pathname == null) {
      pathname = "Untitled";
	  }
		frame.setTitle("Code Editor - ["+pathname+"]");
	}

  public SourceInfo parse(String parserOption) {
		logger.debug("parsing code");
    SourceInfo sourceInfo = parser.parseSource("STRING", getText());
    // With option "B" the first select range, given as start and end offsets, is highlighted in
    // the editor; any other option leaves the selection alone.
    if ("B".equals(parserOption)) {
      int[] select = sourceInfo.getFirstSelect();
      if (select!=null) { editor.getEditorPane().select(select[0],select[1]); }
    }
    CodedMessage msgs[] = sourceInfo.getCodedMessages();
    // The message dialog appears only when the most serious message type is nonzero; the
    // macro-variable results are cached and sent to the dialog either way.
    if (msgs != null && msgs.length > 0 && CodedMessageHelper.getMostSeriousType(msgs) != 0) {
      CodedMessageHelper.showMessageDialog(CodeEditorPanel.this, RB.getStringResource("CE.","parsedCodeMessagesTitle.txt"), msgs);
    }
    parsedRowHeaderData = parser.getParameterHeaders();
    parsedRowData = sourceInfo.getUserMacroVarNames();
    cmv.refresh(parsedRowHeaderData,parsedRowData);
    return sourceInfo; }

  /**
   * Both getters return null until parse has run once.
   */
  public String[] getParsedRowHeaderData() {
    return parsedRowHeaderData;
  }

  public String[][] getParsedRowData() {
    return parsedRowData;
  }

	public CodeEditor getCodeEditor(){
		return editor;
	}

	public String getText() {
		return editor.getText();
	}

	public void setText(String text) {
		editor.setText(text);
    // Moves the caret to the start so the view begins at the top of the new text.
    editor.getEditorPane().setCaretPosition(0);
	}

	public void openFile(String pathname) {
		// pathname is set only after the file loads; on IOException the failure is logged and the
		// path and title stay as before.
		try {
			editor.openFile(pathname);
      this.pathname = pathname;
      parse("B");
			setTitle();
    } catch (IOException exception) {
			logger.error("Openning file: " + pathname, exception);
		}

	}

  public void open() {
		try {
      Hashtable props = new Hashtable();
      props.put("dialogMode","open");
      props.put("itemsOrContainers","items");
      props.put("selectMultiple","false");
      // For each row returned, the filter table is keyed by its second column with the lower-cased
      // first column as value, and the first row's second column becomes the default filter.
      String[][] fileTypes = selectorController.getFileTypesFromExtension("sas");
      Hashtable filterHash = new Hashtable();
      for (int i=0; i<fileTypes.length; i++) {
        filterHash.put(fileTypes[i][1],new String[]{fileTypes[i][0].toLowerCase()});
        if (i==0) {
          props.put("defaultFilter",fileTypes[i][1]);
        }
      }
      props.put("filterHash",filterHash);
      props.put("includeAllFilter","true");
      SelectorItemChooser sp = new SelectorItemChooser(props, selectorController);
      Hashtable files = sp.showDialog(this);
      if (files != null) {
        // The chooser's result holds the chosen item under key 0; its "id" entry is passed to
        // openFile, and a null result or empty entry opens nothing.
        Hashtable file = (Hashtable)files.get(new Integer(0));
        if (!file.isEmpty()) {
			    openFile(((String)file.get("id")));
        }
      }
    } catch (Exception exception) {
			// Any failure while building the chooser or opening the file is logged, not rethrown.
			logger.error("Opening CodeEditorPanel",exception);
		}
  }

	public void goToLine() {
		editor.getEditorPane().dlgGoToLine();
	}

	public void find() {
		editor.getEditorPane().dlgFind();
	}

  public void options() {
    editor.dlgOptions(true, true);
  }

	/**
	 * Shows the dialog with the rows from the last parse; it does not reparse.
	 */
	public void cmv() {
		cmv.show();
  }

	public boolean canClearAll() {
		return editor.canClearAll();
	}

	public boolean canSelectAll() {
		return editor.canSelectAll();
	}

	public boolean canUndo() {
		return editor.canUndo();
	}

	public boolean canRedo() {
		return editor.canRedo();
	}

	public boolean canCut() {
		return editor.canCut();
	}

	public boolean canCopy() {
		return editor.canCopy();
	}

	public boolean canPaste() {
		return editor.canPaste();
	}

	public com.ralnoro.editor.CodeEditor getEditor(){
		return editor;
	}

	// parse action and class to supply to the dialog
	private class ParseAction extends AbstractAction {
		public ParseAction() {
			super ("Parse");
		}

		public ParseAction(Icon icon) {
			super ("Parse",icon);
		}

		/**
		 * Serves as the dialog's Parse button, so clicking it reparses the current text and
		 * reselects the first select range.
		 */
		public void actionPerformed (ActionEvent e) {
			parse("B");
		};
	}
}
