/*
 * Hosts a code editor above a parameter definition table in a vertical split pane and drives a
 * PaCManController to create, open, save, test-run and print processes from that editor. The
 * constructor loads the controller's source and parses it into a SourceInfo that fills the
 * parameter table, then wires the popup menu and the run listener. Whole-process saves, refreshes
 * and test runs follow one order: parse, push the parameters and any modified text to the
 * controller, parse again, then call the controller. Dirty state lives in both the controller's
 * flag and the editor document's modified flag, and resolveDirty and test check both. Per-user
 * preferences keep the divider position and two boolean switches.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCPageTableFromJTable;
import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.klg.jclass.page.TextMacro;
import com.ralnoro.editor.CodeEditor;
import com.ralnoro.editor.CodeEditorDefaults;
import com.ralnoro.editor.CodeEditorDocument;
import com.ralnoro.editor.CodeEditorPane;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.nls.Message;
import com.ralnoro.ibiomatics.nls.Utils;
import com.ralnoro.ibiomatics.pacman.client.JobLogViewer;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.client.ParameterDefinitionTable;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEvent;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEventAdapter;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEventListener;
import com.ralnoro.ibiomatics.pacman.server.JobLog;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.pacman.server.SourceInfo;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;
import com.ralnoro.ibiomatics.selector.client.CatalogListEditor;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.SimpleAttributeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessEditorPanel extends JPanel {

    private static final String CLASS_NAME = ProcessEditorPanel.class.getName();
    /**
     * Simple class name plus a dot, so for this class the tag is "ProcessEditorPanel."; it
     * prefixes resource keys and names the preferences child node.
     */
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    /**
     * Wraps the code editor; every text, parse, clipboard-state and editor command in this class
     * goes through it.
     */
    private CodeEditorPanel cep;
    private ParameterDefinitionTable parameterDefinitionTable;
    private Frame frame;
    private JSplitPane splitPane;
    /**
     * Set in the constructor and set to null by close(); the process source, parameters, dirty
     * flag and current file are all read from and written to it.
     */
    private PaCManController pacmanController = null;
    private JobLogViewer jobLogViewer = null;
    private SelectorController selectorController;
    private SelectorItemChooser selectorItemChooser = null;
    /**
     * Fixed at construction; when true, no document or mouse listeners are added and the popup is
     * not extended, so _efDocumentListener, _efMouseListener and _popup stay null.
     */
    private boolean viewOnlyMode = false;
    /**
     * Only set by showDialog() and only disposed and cleared in close().
     */
    private JFrame dlgMain = null;
    /**
     * Null in view-only mode; the save and open paths check viewOnlyMode before calling
     * resetChanged on it.
     */
    private EFDocumentListener _efDocumentListener = null;
    protected EFMouseListener _efMouseListener = null;
    private CodeEditor editor = null;
    /**
     * May be null (the five-argument constructor passes null) and every use checks for that; when
     * set it supplies the title and receives toolbar-state and log updates.
     */
    private RemoteDMSInternalFrame remoteInternalFrame = null;
    /**
     * Set true by EFDocumentListener.changedUpdate and read by getIsDirty; no code in this class
     * sets it back to false.
     */
    private boolean isDirty = false;

    /**
     *  Constructors and Initialization
     */
    public ProcessEditorPanel(Component parent, boolean viewOnly,
            PaCManController pacmanController, CodeEditorDefaults codeEditorDefaults, JobLogViewer jobLogViewer) {
        // Delegates with no remote internal frame, so toolbar updates and remote log appends are
        // skipped and titles come from the enclosing window.
        this(parent, viewOnly, pacmanController, codeEditorDefaults, jobLogViewer, null);
    }

    public ProcessEditorPanel(Component parent, boolean viewOnlyMode,
            PaCManController pacmanController, CodeEditorDefaults codeEditorDefaults, JobLogViewer jobLogViewer,
            RemoteDMSInternalFrame remoteInternalFrame) {
        super(new BorderLayout());

        // JOptionPane returns the parent's Frame ancestor, or its shared root frame when the
        // parent is null or has no Frame ancestor, so the editor panel always gets a non-null
        // owner.
        this.frame = JOptionPane.getFrameForComponent(parent);
        this.viewOnlyMode = viewOnlyMode;
        this.remoteInternalFrame = remoteInternalFrame;
        this.pacmanController = pacmanController;
        // The listener field is declared further down, but Java runs all instance field
        // initializers after super() and before the rest of the constructor body, so it is already
        // set here.
        this.pacmanController.addProcessRunEventListener(this.processRunEventListener);
        this.selectorController = pacmanController.getSelectorController();

        cep = new CodeEditorPanel(frame, viewOnlyMode, codeEditorDefaults,
                pacmanController.getParser());

        // Cached so the listeners and popup actions below can reach the editor without going
        // through cep each time.
        this.editor = getCodeEditor();

        // Only editable panels track edits and extend the editor's popup menu.
        if(!viewOnlyMode){
            this._efDocumentListener = new EFDocumentListener();
            this.editor.getDocument().addDocumentListener(this._efDocumentListener);
            this._efMouseListener = new EFMouseListener();
            this.editor.getEditorPane().addMouseListener(this._efMouseListener);
            // _popup and swdmacros are declared with null initializers further down; those run
            // before this body, so the values assigned here are not overwritten.
            _popup = this.editor.getPopupMenu();

            JMenuItem submenuitem;
            JMenu submenu = new JMenu(RB.getStringResource("ProcessEditorPanel.InsertCode.txt"));
            // Each macro row holds a label in column 0 and the text to insert in column 1; a null
            // table leaves the Insert Code submenu disabled.
            swdmacros = pacmanController.getSWDMacros();
            if(swdmacros != null) {
                for(int i=0; i<swdmacros.length; i++){
                 submenuitem = new JMenuItem(swdmacros[i][0]);
                 // Copied into a final local so each anonymous listener captures its own row's
                 // text.
                 final String macro = swdmacros[i][1];
                 submenuitem.addActionListener(new java.awt.event.ActionListener(){
                        public void actionPerformed(java.awt.event.ActionEvent ae){
                            try{
                                // Inserts at the current caret with no attributes; a
                                // BadLocationException is dropped, so a failed insert leaves the
                                // text unchanged and shows nothing.
                                editor.getEditorPane().getCodeEditorDocument().insertString(
                                    editor.getEditorPane().getCaretPosition(),macro,SimpleAttributeSet.EMPTY);
                            } catch(javax.swing.text.BadLocationException ble){}
                        }
                    });
                 submenu.add(submenuitem);
                }
            } else {
                submenu.setEnabled(false);
            }

            // The popup items delegate to the same Action fields the menus use, passing a null
            // event, so popup and menu behave alike.
            final JMenuItem showParametersMenuItem = new JMenuItem("Show Parameters");
            showParametersMenuItem.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent ae){
                    showParameterDefinitionTable.actionPerformed(null);
                }
            });

            final JMenuItem parseMenuItem = new JMenuItem("Parse");
            parseMenuItem.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent ae){
                    parseAction.actionPerformed(null);
                }
            });

            final JMenuItem resetMenuItem = new JMenuItem("Reset Parameters");
            resetMenuItem.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent ae){
                    resetAction.actionPerformed(null);
                }
            });

            final JMenuItem submitMenuItem = new JMenuItem("Test (No Save)");
            submitMenuItem.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent ae){
                    testNoSaveAction.actionPerformed(null);
                }
            });

            // Appended after the editor's own popup entries, behind a separator.
            _popup.addSeparator();
            _popup.add(parseMenuItem);
            _popup.add(showParametersMenuItem);
            _popup.add(submitMenuItem);
            _popup.add(submenu);
        }

        // Built with the controller and a reference back to this panel; parse() fills it from the
        // SourceInfo.
        parameterDefinitionTable = new ParameterDefinitionTable(null,
                pacmanController, viewOnlyMode, this);

        //Add the editor and the parameter table to a split pane.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, cep,
                parameterDefinitionTable);
        splitPane.setOneTouchExpandable(true);

        // Preferred size of the editor half, 850 by 300 pixels, the same size showDialog later
        // gives its frame.
        cep.setPreferredSize(new Dimension(850, 300));

        add(splitPane, BorderLayout.CENTER);

        Hashtable<String, String> props = new Hashtable<String, String>();
        props.put("testmode", "Y");
        this.jobLogViewer = jobLogViewer;

        // Puts the controller into test mode before the initial source load and parse.
        pacmanController.setTestMode(true);
        try {
            // A null source keeps the editor's existing contents; parse still runs.
            String source = pacmanController.getSource();
            if (source != null) {
                cep.setText(source);
            }
            parse();
            // Runs every system-parameter action once with a null event after the first parse;
            // newAction repeats the same loop after loading a fresh process.
            Iterator i = this.parameterDefinitionTable.systemParamActions.keySet().iterator();
            while(i.hasNext()){
                String key = (String) i.next();
                Action action = (Action) this.parameterDefinitionTable.systemParamActions.get(key);
                action.actionPerformed(null);
            }
        } catch (Exception ex) {
            // Any failure in loading, parsing or running the system actions is only logged, so the
            // panel still opens, possibly without the source in the editor.
            logger.error("Error getting source from process.", ex);
        }

        // Titles the window with the open file formatted by the %N-%V(%P) from %S pattern; with no
        // open file the title is left as it is.
        FileInfo fi = pacmanController.getCurrentOpenFileInfo();
        if (fi != null) {
            Application.setMainTitle(this,
                    RB.getStringResource("ProcessEditorAppLoader.app.main.title.txt")
                    + " - " + SelectorController.parseFileHashForDisplay(fi, "%N-%V(%P) from %S"));
        }
        // Clears the controller's dirty flag after the load, parse and system actions, so the
        // panel starts clean whatever those steps set.
        pacmanController.setDirty(false);

        // Per-user preferences node for this package's child named by MAIN_RESOURCE_TAG, the same
        // node close() writes the divider position to.
        java.util.prefs.Preferences selPrefs = java.util.prefs.Preferences.userNodeForPackage(ProcessEditorPanel.class).node(MAIN_RESOURCE_TAG);
        String ignoreParms = selPrefs.get("IGNORE_PARAMETERS", "false");
        // When the user chose to ignore parameters, the divider is placed 2000 pixels down, which
        // leaves the parameter table hidden unless the pane is taller than that;
        // showParameterDefinitionTable brings it back to 300.
        if(ignoreParms.equalsIgnoreCase("true")){
            splitPane.setDividerLocation(2000);
        } else {
            String tmpString = selPrefs.get("DIVIDER_LOCATION","300");
            // Parsed outside the try above, so a stored value that is not an integer throws
            // NumberFormatException out of the constructor; with nothing stored the default 300 is
            // used.
            int x = Integer.parseInt(tmpString);
            logger.debug(ProcessEditorPanel.class + " divider locaion = " + tmpString + " = " + x);
            splitPane.setDividerLocation(x);
        }
        this.setActions();
    }

    /**
     * Re-evaluates the remote frame's cut, copy and paste toolbar buttons on every mouse press and
     * release in the editor, since a click or drag can change the selection.
     */
    class EFMouseListener implements java.awt.event.MouseListener {

        public void mouseClicked(MouseEvent e) {}

        public void mouseEntered(MouseEvent e) {}

        public void mouseExited(MouseEvent e) {}

        public void mousePressed(MouseEvent e) {
            if(remoteInternalFrame != null){
                remoteInternalFrame.enableCutToolBar(canCut());
                remoteInternalFrame.enableCopyToolBar(canCopy());
                remoteInternalFrame.enablePasteToolBar(canPaste());
            }
        }

        public void mouseReleased(MouseEvent e) {
            if(remoteInternalFrame != null){
                remoteInternalFrame.enableCutToolBar(canCut());
                remoteInternalFrame.enableCopyToolBar(canCopy());
                remoteInternalFrame.enablePasteToolBar(canPaste());
            }
        }

    }

    /**
     * Marks the panel dirty and prefixes the title with "* " on the first change reported through
     * changedUpdate; hasChanged stops that prefix from being added again until resetChanged is
     * called after a save or open.
     */
    protected class EFDocumentListener implements DocumentListener{
        boolean hasChanged = false;
        public EFDocumentListener(){
        }

        public void changedUpdate(DocumentEvent e) {
            isDirty = true;
            // The title is only marked when the editor has something to undo and the title carries
            // no asterisk yet; for example a title "Editor" becomes "* Editor" once.
            if(canUndo() && -1 == getTitle().indexOf("*")){
                if(!this.hasChanged){
                    setTitleDirty(true);
                    hasChanged = true;
                }
            }

            // Toolbar buttons are re-evaluated on every changedUpdate, even after the title has
            // already been marked.
            if(remoteInternalFrame != null){
                remoteInternalFrame.enableCutToolBar(canCut());
                remoteInternalFrame.enableCopyToolBar(canCopy());
                remoteInternalFrame.enablePasteToolBar(canPaste());
            }
        }

        public void insertUpdate(DocumentEvent e) {

        }

        public void removeUpdate(DocumentEvent e) {

        }

        /**
         * Called after a save or an open so that the next change marks the title again.
         */
        public void resetChanged(){
            hasChanged = false;
        }
    }

    /**
     * Wraps this panel in a new top-level JFrame with the full menu bar and appends a Close item
     * to the end of the File menu.
     */
    public void showDialog() {
        dlgMain = new JFrame();
        dlgMain.getContentPane().setLayout(new BorderLayout());
        dlgMain.getContentPane().add(this);
        // getMenuBar builds the menus once and caches them, so the same File menu object receives
        // the Close item.
        dlgMain.getRootPane().setJMenuBar(getMenuBar());
        JMenu jm = getFileMenu();
        if (jm != null) {
            jm.addSeparator();
            JMenuItem menuItem = RB.makeMenuItem(closeAction, MAIN_RESOURCE_TAG,
                    "mnuFile_Close.txt", "mnudescFile_Close.txt",
                    "mnumnemFile_Close.txt", "mnuacclFile_Close.txt");
            jm.add(menuItem);
        }
        // Closing the window goes through close(false) instead, which prompts about unsaved
        // changes and can refuse; the frame is disposed only in close().
        dlgMain.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        dlgMain.pack();

        dlgMain.setLocationRelativeTo(null);

        dlgMain.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close(false);
            }
        });

        // Applied after pack() and centring, so the centring used the packed size and the frame
        // keeps that position's top-left corner at 850 by 300.
        dlgMain.setSize(850,300);

        // Registers this frame's glass pane with the controller.
        pacmanController.addGlassPane(dlgMain.getRootPane().getGlassPane());

        dlgMain.show();
        dlgMain.setExtendedState(JFrame.NORMAL);
    }

    public void parse() {
        // Parses with the controller's current parser option.
        parse(pacmanController.getParserOption());
    }

    /**
     * Stores the parsed SourceInfo on the controller and rebuilds the parameter table from it; the
     * table's second argument is true for every option except "N", null included.
     */
    public void parse(String parserOption) {
        SourceInfo sInfo = cep.parse(parserOption);
        this.pacmanController.setSourceInfo(sInfo);
        this.parameterDefinitionTable.initializeTable(sInfo, !"N".equals(parserOption));
    }

    /**
     * Clears the controller's partial settings; any exception is dropped with no log or message.
     */
    public void reset() {
        try {
            pacmanController.clearPartialSettings();
        } catch (Exception ex) {
        }
    }

    /**
     * Pushes the parameter table's values to the controller, then sends the editor text as the
     * process source only when the document is modified. Returns false after logging and showing
     * an error dialog; callers then skip the save or run.
     */
    private boolean synchProcessSourceAndParms() {
        try {
            this.pacmanController.setParameters();
            CodeEditor editor = getCodeEditor();
            if (editor.getEditorPane().getCodeEditorDocument().isDocumentModified()) {
                logger.debug("Code has been modified.  Setting text on process and switching to EMBEDDED mode...");
                this.pacmanController.setSource(cep.getText());
            }
        } catch (Exception ex) {
            logger.error("Error synching parameters.", ex);
            PaCManController.handleException(this,
                    RB.getStringResource("PPE.", "msgSyncException.txt"), ex);
            return false;
        }
        return true;
    }

    /**
     * Shows an open dialog for one item, filtered to the SAS and PRCXML types the selector knows,
     * with SAS preselected and an all-files filter added. Returns the chooser's table of chosen
     * files, which callers read at key Integer 0, or null on cancel or error.
     */
    private Hashtable openFile() throws Exception {

        SelectorController sc = pacmanController.getSelectorController();
        Hashtable props = new Hashtable();

        props.put("dialogMode", "open");
        props.put("itemsOrContainers", "items");
        props.put("selectMultiple", "false");
        props.put("sourceApplication", CLASS_NAME + "_OPEN");

        Hashtable fileTypes = sc.getFileListFromTypes(new String[]{"SAS", "PRCXML"});
        Hashtable filterHash = new Hashtable();

        Enumeration i = fileTypes.keys();
        while (i.hasMoreElements()) {
            String key = (String) i.nextElement();
            String value = (String) fileTypes.get(key);
            // filterHash maps each display value to a one-element array holding its type key; the
            // SAS entry's value is also the default filter.
            if ("SAS".equalsIgnoreCase(key)) {
                props.put("defaultFilter", value);
            }
            filterHash.put(value, new String[]{key});
        }

        props.put("filterHash", filterHash);
        props.put("includeAllFilter", "true");

        this.selectorItemChooser = new SelectorItemChooser(props, sc);

        String fullpath = null;
        try {
            Hashtable ret = this.selectorItemChooser.showDialog(this);
            if (ret == null) {
                return null;
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            PaCManController.handleException(this,
                    RB.getStringResource("PPE.", "msgSelectException.txt") + fullpath + ".", ex);
        }
        return null;
    }

    /**
     * Opens one given file by wrapping it in a table at key Integer 0, the shape the chooser
     * returns and startProcess reads.
     */
    protected void setSelectorTreeNode(FileInfo cinf) {
        String pathname = null;
        try {
            Hashtable inputFiles = new Hashtable();
            inputFiles.put(new Integer(0), cinf);
            startProcess(inputFiles);
        } catch (Exception ex) {
            PaCManController.handleException(this,
                    RB.getStringResource("PPE.", "msgOpenSASException.txt") + pathname, ex);
        }
    }

    /**
     * Saves the current text and parameters through the controller and restarts the process on the
     * saved copy, leaving the open-file location and dirty flag as they were. Returns true even
     * when synchronising fails or save returns no file; only an exception gives false.
     */
    public boolean refreshFile() {
        try {
            // Captured before the save, since startProcess(tempFile) points the controller at the
            // saved copy; both values are restored afterwards.
            FileInfo currentLocation = this.pacmanController.getCurrentOpenFileInfo();
            boolean dirty = this.pacmanController.isDirty();
            // Parsed before synchronising and again after it, the same order saveFile and test
            // use.
            parse(pacmanController.getParserOption());

            if (synchProcessSourceAndParms()) {
                parse(pacmanController.getParserOption());
                CodedMessageReturnValue cmrv = pacmanController.save();
                // The save's return value carries the saved file; a null file skips the restart.
                FileInfo tempFile = (FileInfo)cmrv.getReturnValues();
                if(tempFile != null){
                    pacmanController.stopProcess();
                    pacmanController.startProcess(tempFile);
                    pacmanController.setCurrentOpenFileInfo(currentLocation);
                    this.parameterDefinitionTable.initializeTable(pacmanController.getParameters());
                    pacmanController.setDirty(dirty);
                }
            }
            return true;
        } catch (Exception ex) {
            logger.error("Exception", ex);
            return false;
        }
    }

    public boolean saveFileWithPrompt() {
        return saveFileWithPrompt(false);
    }

    /**
     * Shows a save dialog for one item limited to SAS types and saves either the whole process or,
     * with sourceOnly, just the editor text. An open file is offered as the starting file; for
     * source-only saves a new FileInfo is named with the root name plus "_source", so a root of
     * "report" suggests "report_source". Returns false on cancel or error.
     */
    public boolean saveFileWithPrompt(boolean sourceOnly) {

        SelectorController sc = pacmanController.getSelectorController();
        Hashtable props = new Hashtable();
        props.put("dialogMode", "save");
        props.put("itemsOrContainers", "items");
        props.put("selectMultiple", "false");

        Hashtable fileTypes = sc.getFileListFromTypes(new String[]{"SAS"});
        Hashtable filterHash = new Hashtable();

        Enumeration i = fileTypes.keys();
        while (i.hasMoreElements()) {
            String key = (String) i.nextElement();
            String value = (String) fileTypes.get(key);
            filterHash.put(value, new String[]{key});
            if ("SAS".equalsIgnoreCase(key)) {
                props.put("defaultFilter", value);
            }
        }

        // An empty type list leaves filterHash out of the properties rather than passing an empty
        // table.
        if (filterHash.size() != 0) {
            props.put("filterHash", filterHash);
        }
        props.put("includeAllFilter", "false");
        props.put("sourceApplication", CLASS_NAME + "_SAVE");


        FileInfo lastOpened = pacmanController.getCurrentOpenFileInfo();
        if (lastOpened != null) {
            if (sourceOnly) {
                // A new FileInfo built from the open one, so renaming the suggestion is done on
                // that new object rather than on lastOpened.
                FileInfo sourceFile = new FileInfo(lastOpened);
                sourceFile.setName(sourceFile.getRootName() + "_source");
                props.put("startingFile", sourceFile);
            } else {
                props.put("startingFile", lastOpened);
            }
        }

        SelectorItemChooser sp = new SelectorItemChooser(props, sc);
        try {
            Hashtable inputFiles = sp.showDialog(this);
            if (inputFiles != null && inputFiles.size() > 0) {
                return sourceOnly ? saveSource((FileInfo)inputFiles.get(new Integer(0)))
                        : saveFile((FileInfo)inputFiles.get(new Integer(0)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PaCManController.handleException(this, RB.getStringResource("PPE.", "msgSaveException.txt"), ex);
        }
        return false;
    }

    /**
     * Saves the process through the controller, copies the saved file to destFile, uploads the
     * copy and makes the uploaded entry the current open file. Afterwards the controller is clean,
     * the undo stack is marked and the title shows destFile. A process with relative inputs is
     * restarted on the new file and the parameter table rebuilt.
     */
    private boolean saveFile(FileInfo destFile) {

        SelectorController sc = pacmanController.getSelectorController();
        try {
            if(destFile == null){
                return false;
            }
            FileInfo file = null;
                File f = null;
                parse();
                if (synchProcessSourceAndParms()) {
                    CodedMessageReturnValue cmrv = null;
                    parse(pacmanController.getParserOption());
                    cmrv = pacmanController.save();
                    if (cmrv != null) {
                        // Shows the controller's coded messages only when the most serious type is
                        // above 2; less serious ones are not shown.
                        if (cmrv.getCodedMessages() != null && CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) > 2) {
                            CodedMessageHelper.showMessageDialog(this, "Save", cmrv.getCodedMessages());
                        }
                        file = (FileInfo) cmrv.getReturnValues();
                    }
                } else {
                    return false;
                }
            logger.debug("Saving file source = " + file);
            logger.debug("Saving file dest   = " + destFile);
            destFile = sc.copyFiles(file, destFile, null);

            // A LOCAL destination drops its file comparator before it is put on the server.
            if("LOCAL".equals(destFile.getSource())){
                destFile.setFileComparator(null);
            }
            Hashtable files = new Hashtable();
            files.put(new Integer(0), destFile);
            Hashtable newFiles = this.selectorController.putFilesOnServer(files);

            // The server entry at key 0 becomes the open file, while the title below is built from
            // destFile, the copy made before the upload.
            FileInfo newDestFile = (FileInfo)newFiles.get(new Integer(0));

            pacmanController.setCurrentOpenFileInfo(newDestFile);
            Application.setMainTitle(this, RB.getStringResource("ProcessEditorAppLoader.app.main.title.txt")
                    + " - " + SelectorController.parseFileHashForDisplay(destFile, "%N-%V(%P) from %S"));

            pacmanController.setDirty(false);
            CodeEditor editor = getCodeEditor();
            // Marks the undo stack at the saved state.
            editor.getEditorPane().getCodeEditorDocument().markUndoStack();

            if (pacmanController.containsRelativeInputProcesses()) {
                pacmanController.stopProcess();
                pacmanController.startProcess(newDestFile);
                this.parameterDefinitionTable.initializeTable(pacmanController.getParameters());
            }
            if(!viewOnlyMode){
                this._efDocumentListener.resetChanged();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            PaCManController.handleException(this,
                    RB.getStringResource("PPE.", "msgSaveException.txt"), ex);
            return false;
        }
    }

    /**
     * Saves only the editor text via saveText and copies the result to destFile. Unlike saveFile
     * it leaves the open file, the dirty flag, the title and the undo stack alone, and it neither
     * parses nor synchronises parameters.
     */
    private boolean saveSource(FileInfo destFile) {

        SelectorController sc = pacmanController.getSelectorController();
        try {
            if(destFile == null){
                return false;
            }
            FileInfo file = null;
            File f = null;
            CodedMessageReturnValue cmrv = pacmanController.saveText(cep.getText());
            if (cmrv != null) {
                if (cmrv.getCodedMessages() != null && CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) > 2) {
                    CodedMessageHelper.showMessageDialog(this, "Save", cmrv.getCodedMessages());
                }
                file = (FileInfo) cmrv.getReturnValues();
            }

            destFile = sc.copyFiles(file, destFile, null);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            PaCManController.handleException(this, RB.getStringResource("PPE.", "msgSaveException.txt"), ex);
            return false;
        }
    }

    /**
     * Uploads the chosen files, stops the running process and starts a new one on the file at key
     * 0, then loads its source into the editor, parses, clears the dirty flag, retitles both the
     * remote frame and the main window and resets the title marker.
     */
    private void startProcess(Hashtable inputProcessFiles) {
        String pathname = null;

        try {
            // putFilesOnServer returns the server-side entries, which replace the passed table
            // before key 0 is read.
            inputProcessFiles = this.selectorController.putFilesOnServer(inputProcessFiles);

            pacmanController.stopProcess();
            FileInfo fi = (FileInfo) inputProcessFiles.get(new Integer(0));
            logger.debug("Opened file is " + fi.getName());

            pacmanController.startProcess(fi);

            pathname = SelectorController.parseFileHashForDisplay(pacmanController.getCurrentOpenFileInfo(), "%N-%V(%P) from %S");

            String source = pacmanController.getSource();
            cep.setText(source);
            parse();
            pacmanController.setDirty(false);
            if(this.remoteInternalFrame != null){
                this.remoteInternalFrame.setTheTitle(RB.getStringResource("ProcessEditorAppLoader.app.main.title.txt") + " - " + pathname);
            }
            Application.setMainTitle(this, RB.getStringResource("ProcessEditorAppLoader.app.main.title.txt") + " - " + pathname);
            if(!viewOnlyMode){
                this._efDocumentListener.resetChanged();
            }
        } catch (Exception ex) {
            PaCManController.handleException(this,
                    RB.getStringResource("PPE.", "msgOpenSASException.txt") + pathname, ex);
        }
    }

    public PaCManController getPaCManController(){
        return this.pacmanController;
    }

    /**
     * Lets the user pick a file and opens it; a cancelled or empty choice does nothing. Unsaved
     * work is not checked here; openSASAction calls resolveDirty first.
     */
    public void openSAS() {
        String pathname = null;
        try {
            Hashtable inputFiles = this.openFile();
            if (inputFiles != null && inputFiles.size() > 0) {
                startProcess(inputFiles);
            }
        } catch (Exception ex) {
            PaCManController.handleException(this,
                    RB.getStringResource("PPE.", "msgOpenSASException.txt") + pathname, ex);
        }
    }

    /**
     * Test-runs the whole process, or only the statements covering the selection, passing
     * saveResults and the window title to the controller. With SAVE_BEFORE_RUN set to "true",
     * dirty work is saved first through saveSASAction. A failed synchronisation skips the run but
     * still restores the normal cursor.
     */
    private void test(boolean saveResults) {
        logger.info("test action chosen");
        if ((pacmanController.isDirty() || getCodeEditor().getEditorPane().getCodeEditorDocument().isDocumentModified())
                && getSaveBeforeRun().equalsIgnoreCase("true")) {
            //If somehow the dirty isn't set but editor is changed (dirty), set save anyway.
            saveSASAction.actionPerformed(null);
        }
        pacmanController.showWaitCursor();
        parse();
        if (synchProcessSourceAndParms()) {
            parse(pacmanController.getParserOption());

            // A selection is widened to whole statements by the SourceInfo: a selection from 12 to
            // 40 inside statements spanning 5 to 57 becomes 5 and 57. With no selection, start
            // equals end, so both become -1, and runProcess receives -1 and -1.
            int startByte = -1;
            int endByte = -1;

            startByte = getCodeEditor().getEditorPane().getSelectionStart();
            endByte = getCodeEditor().getEditorPane().getSelectionEnd();

            if (startByte >= 0 && endByte > startByte) {
                int indices[] = pacmanController.getSourceInfo().getWholeStatementIndices(startByte, endByte);
                startByte = indices[0];
                endByte = indices[1];
            } else {
                startByte = -1;
                endByte = -1;
            }
            // The end index is inclusive, so selecting up to endByte + 1 highlights exactly the
            // run statements; for 5 and 57 the editor selects characters 5 through 57.
            if(startByte >= 0 && endByte > startByte){
                //There was a selection to run.
                getCodeEditor().getEditorPane().select(startByte, endByte + 1);
            }
            pacmanController.runProcess(this, saveResults, this.getTitle(), startByte, endByte);
            ContainerPanel.showJobLogViewer();
        }

        pacmanController.showNormalCursor();
    }

    /**
     * Asks whether to save when either the controller or the editor document is dirty. Yes saves
     * (prompting for a location when no file is open) and returns the save's result, No returns
     * true so the work is discarded, and Cancel or closing the dialog returns false. With nothing
     * dirty it returns true without asking.
     */
    private boolean resolveDirty() {
        boolean resolved = true;
        if (pacmanController.isDirty() || getCodeEditor().getEditorPane().getCodeEditorDocument().isDocumentModified()) {
            int ret = JOptionPane.showConfirmDialog(
                    this,
                    Message.format(RB.getStringResource("PPE.","msgDirtyDialogText.txt"),
                    pacmanController.getCurrentOpenFileInfo() == null ? this.getTitle()
                    : SelectorController.parseFileHashForDisplay(pacmanController.getCurrentOpenFileInfo(), "%N")),
                    Utils.getCommonStringResource("common.Warning.txt"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (ret == JOptionPane.YES_OPTION) {
                resolved = pacmanController.getCurrentOpenFileInfo() == null ? saveFileWithPrompt()
                        : saveFile(pacmanController.getCurrentOpenFileInfo());
            } else if (ret == JOptionPane.NO_OPTION) {
                resolved = true;
            } else {
                resolved = false;
            }
        }

        return resolved;
    }

    /**
     * Returns false without closing when forceClose is false and the user cancels or the save
     * fails. Otherwise closes the controller, stores the divider position for the next panel and
     * disposes the frame made by showDialog; any exception is logged and reported as false.
     */
    public boolean close(boolean forceClose) {
        try {

            if (!forceClose && !resolveDirty()) {
                return false;
            }
            if (pacmanController != null) {
                pacmanController.close();
            }
            pacmanController = null;

            java.util.prefs.Preferences selPrefs = java.util.prefs.Preferences.userNodeForPackage(ProcessEditorPanel.class).node(MAIN_RESOURCE_TAG);
            // Read back as DIVIDER_LOCATION by the constructor unless IGNORE_PARAMETERS is true.
            selPrefs.put("DIVIDER_LOCATION", String.valueOf(splitPane.getDividerLocation()));
            if (dlgMain != null) {
                dlgMain.dispose();
            }
            dlgMain = null;
            return true;
        } catch (Exception ex) {
            logger.error("", ex);
            return false;
        }
    }

    /**
     * Backs the Close item added in showDialog; it goes through the unsaved-changes prompt.
     */
    public AbstractAction closeAction = new AbstractAction("Close") {

        public void actionPerformed(ActionEvent e) {
            close(false);
        }
    };

    /**
     * Shows the about text, with "Audit ON" appended while auditing is on. Hidden gestures on the
     * dialog: a Ctrl+Shift double-click toggles audit and refreshes the text, a Shift click with
     * Alt or Meta requests garbage collection, and an Alt or Meta click alone logs memory use.
     */
    public void about() {
        String title = RB.getStringResource("PPE.","msgAboutDialogTitle.txt");
        final String text = RB.getStringResource("PPE.","msgAboutDialogText.txt");

        final JOptionPane jp = new JOptionPane(text + (pacmanController.getAudit() ? "\nAudit ON\n" : "\n"),
                    JOptionPane.PLAIN_MESSAGE);
        final JDialog jd = jp.createDialog(this, title);
        jd.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){

                boolean shiftPressed = e.isShiftDown();
                boolean ctrlPressed = e.isControlDown();
                // The branches are checked in this order, so a Shift+Alt single click requests
                // collection and never reaches the memory branch.
                if(e.getClickCount() == 2 && shiftPressed && ctrlPressed){
                    pacmanController.setAudit(!pacmanController.getAudit());
                    jp.setMessage(text + (pacmanController.getAudit() ? "\nAudit ON\n" : "\n"));
                    jp.repaint();
                } else if(e.getClickCount() == 1 && shiftPressed && (e.isAltDown() || e.isMetaDown())){
                    Runtime exEnv = Runtime.getRuntime();
                    logger.info("Requesting garabage collection...");
                    exEnv.gc();
                    logger.info("Garabage collection done.");
                } else if(e.getClickCount() == 1 && (e.isAltDown() || e.isMetaDown())){
                    Runtime exEnv = Runtime.getRuntime();
                    long total = exEnv.totalMemory();
                    long free = exEnv.freeMemory();
                    long used = total - free;
                    // The percentage is used over total, truncated: 200,000,000 bytes total and
                    // 50,000,000 free give 150,000,000 used and 75%.
                    logger.info("MEMORY: total=" + (total) + " free=" + (free) + " used=" + (used) + " " + (long)(((double)used / (double)total) * 100.0) + "%");
                }
            }});

        jd.show();

    }

    /**
     * Built once and cached; the menu getters it calls cache their menus too, so repeated calls
     * return the same objects.
     */
    public JMenuBar getMenuBar() {
        if (menuBar == null) {
            menuBar = new JMenuBar();
            menuBar.add(getFileMenu());
            menuBar.add(getEditMenu());
            menuBar.add(getCodeMenu());
            menuBar.add(getViewMenu());
            menuBar.add(getToolMenu());
            menuBar.add(getHelpMenu());
        }
        return menuBar;
    }

    /**
     * Builds the File menu once; the view-only block below runs on every call, disabling the new,
     * open, save and test actions and making the editor read-only.
     */
    public JMenu getFileMenu() {
        if (fileMenu == null) {
            fileMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuFile.txt", "mnudescFile.txt",
                    "mnumnemFile.txt");
            JMenuItem newMenuItem = RB.makeMenuItem(newAction, MAIN_RESOURCE_TAG, "mnuFile_New.txt",
                    "mnudescFile_New.txt", "mnumnemFile_New.txt",
                    "mnuacclFile_New.txt");

            JMenuItem openMenuItem = RB.makeMenuItem(openSASAction, MAIN_RESOURCE_TAG, "mnuFile_OpenSAS.txt",
                    "mnudescFile_OpenSAS.txt", "mnumnemFile_OpenSAS.txt",
                    "mnuacclFile_OpenSAS.txt");

            JMenuItem refreshMenuItem = RB.makeMenuItem(refreshAction, MAIN_RESOURCE_TAG, "mnuFile_Refresh.txt",
                    "mnudescFile_Refresh.txt", "mnumnemFile_Refresh.txt",
                    "mnuacclFile_Refresh.txt");

            JMenuItem saveMenuItem = RB.makeMenuItem(saveSASAction, MAIN_RESOURCE_TAG, "mnuFile_SaveSAS.txt",
                    "mnudescFile_SaveSAS.txt", "mnumnemFile_SaveSAS.txt",
                    "mnuacclFile_SaveSAS.txt");

            JMenuItem saveAsMenuItem = RB.makeMenuItem(saveSASAsAction, MAIN_RESOURCE_TAG, "mnuFile_SaveSASAs.txt",
                    "mnudescFile_SaveSASAs.txt", "mnumnemFile_SaveSASAs.txt",
                    "mnuacclFile_SaveSASAs.txt");

            JMenuItem saveSourceAsMenuItem = RB.makeMenuItem(saveSourceAsAction, MAIN_RESOURCE_TAG, "mnuFile_SaveSourceAs.txt",
                    "mnudescFile_SaveSourceAs.txt", "mnumnemFile_SaveSourceAs.txt",
                    "mnuacclFile_SaveSourceAs.txt");

            JMenu submenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuPrint.txt", "mnudescPrint.txt",
                    "mnumnemPrint.txt");


			JMenuItem menuItem = RB.makeMenuItem(filePrintToPrinter, MAIN_RESOURCE_TAG, "mnuFile_PrintToPrinter.txt",
                        "mnudescFile_PrintToPrinter.txt", "mnumnemFile_PrintToPrinter.txt",
                        "mnuacclFile_PrintToPrinter.txt");
            submenu.add(menuItem);

                menuItem = RB.makeMenuItem(filePrintToPDF, MAIN_RESOURCE_TAG, "mnuFile_PrintToPDF.txt",
                        "mnudescFile_PrintToPDF.txt", "mnumnemFile_PrintToPDF.txt",
                        "mnuacclFile_PrintToPDF.txt");
                submenu.add(menuItem);

            menuItem = RB.makeMenuItem(filePrintToScreen, MAIN_RESOURCE_TAG, "mnuFile_PrintToScreen.txt",
                        "mnudescFile_PrintToScreen.txt", "mnumnemFile_PrintToScreen.txt",
                        "mnuacclFile_PrintToScreen.txt");
            submenu.add(menuItem);

            fileMenu.add(submenu);

            fileMenu.add(newMenuItem);
            fileMenu.add(openMenuItem);
            fileMenu.add(refreshMenuItem);
            fileMenu.add(saveMenuItem);
            fileMenu.add(saveAsMenuItem);
            fileMenu.add(saveSourceAsMenuItem);
            fileMenu.addSeparator();
            // A Swing component has one parent, so this second add moves the print submenu from
            // the top of the menu to the end, after the separator.
            fileMenu.add(submenu);
        }
        // Disabling the shared Action objects also disables any other menu item built from them.
        if (viewOnlyMode) {
            newAction.setEnabled(false);
            saveSASAction.setEnabled(false);
            openSASAction.setEnabled(false);
            testNoSaveAction.setEnabled(false);
            testSaveAction.setEnabled(false);
            getCodeEditor().SetReadOnly(true);
        }
        return fileMenu;
    }

    /**
     * Cut, copy and paste use Swing's default editor kit actions, which act on the most recently
     * focused text component rather than on a fixed editor.
     */
    public JMenu getEditMenu() {
        if (editMenu == null) {
            editMenu = RB.makeMenu("PPE.", "mnuEdit.txt", "mnudescEdit.txt",
                    "mnumnemEdit.txt");
            JMenuItem undoMenuItem = RB.makeMenuItem(undoAction, "PPE.", "mnuEdit_Undo.txt",
                    "mnudescEdit_Undo.txt", "mnumnemEdit_Undo.txt",
                    "mnuacclEdit_Undo.txt");
            JMenuItem redoMenuItem = RB.makeMenuItem(redoAction, "PPE.", "mnuEdit_Redo.txt",
                    "mnudescEdit_Redo.txt", "mnumnemEdit_Redo.txt",
                    "mnuacclEdit_Redo.txt");
            JMenuItem cutMenuItem = RB.makeMenuItem(new DefaultEditorKit.CutAction(), "PPE.", "mnuEdit_Cut.txt",
                    "mnudescEdit_Cut.txt", "mnumnemEdit_Cut.txt",
                    "mnuacclEdit_Cut.txt");
            JMenuItem copyMenuItem = RB.makeMenuItem(new DefaultEditorKit.CopyAction(), "PPE.", "mnuEdit_Copy.txt",
                    "mnudescEdit_Copy.txt", "mnumnemEdit_Copy.txt",
                    "mnuacclEdit_Copy.txt");
            JMenuItem pasteMenuItem = RB.makeMenuItem(new DefaultEditorKit.PasteAction(), "PPE.", "mnuEdit_Paste.txt",
                    "mnudescEdit_Paste.txt", "mnumnemEdit_Paste.txt",
                    "mnuacclEdit_Paste.txt");
            JMenuItem selectAllMenuItem = RB.makeMenuItem(selectAllAction, "PPE.", "mnuEdit_SelectAll.txt",
                    "mnudescEdit_SelectAll.txt", "mnumnemEdit_SelectAll.txt",
                    "mnuacclEdit_SelectAll.txt");
            JMenuItem clearAllMenuItem = RB.makeMenuItem(clearAllAction, "PPE.", "mnuEdit_ClearAll.txt",
                    "mnudescEdit_ClearAll.txt", "mnumnemEdit_ClearAll.txt",
                    "mnuacclEdit_ClearAll.txt");
            JMenuItem findMenuItem = RB.makeMenuItem(findAction, "PPE.", "mnuEdit_Find.txt",
                    "mnudescEdit_Find.txt", "mnumnemEdit_Find.txt",
                    "mnuacclEdit_Find.txt");
            JMenuItem goToLineMenuItem = RB.makeMenuItem(goToLineAction, "PPE.", "mnuEdit_GoToLine.txt",
                    "mnudescEdit_GoToLine.txt", "mnumnemEdit_GoToLine.txt",
                    "mnuacclEdit_GoToLine.txt");
            JMenuItem optionsMenuItem = RB.makeMenuItem(optionsAction, "PPE.", "mnuEdit_Options.txt",
                    "mnudescEdit_Options.txt", "mnumnemEdit_Options.txt",
                    "mnuacclEdit_Options.txt");

            editMenu.add(undoMenuItem);
            editMenu.add(redoMenuItem);
            editMenu.addSeparator();
            editMenu.add(cutMenuItem);
            editMenu.add(copyMenuItem);
            editMenu.add(pasteMenuItem);
            editMenu.addSeparator();
            editMenu.add(selectAllMenuItem);
            editMenu.add(clearAllMenuItem);
            editMenu.addSeparator();
            editMenu.add(findMenuItem);
            editMenu.add(goToLineMenuItem);
            editMenu.addSeparator();
            editMenu.add(optionsMenuItem);
        }
        return editMenu;
    }

    public JMenu getCodeMenu() {
        if (codeMenu == null) {
            codeMenu = RB.makeMenu("PPE.", "mnuCode.txt", "mnudescCode.txt",
                    "mnumnemCode.txt");

            JMenuItem parseMenuItem = RB.makeMenuItem(parseAction, "PPE.", "mnuCode_Parse.txt",
                    "mnudescCode_Parse.txt", "mnumnemCode_Parse.txt",
                    "mnuacclCode_Parse.txt");

            JMenuItem resetMenuItem = RB.makeMenuItem(resetAction, "PPE.", "mnuCode_Reset.txt",
                    "mnudescCode_Reset.txt", "mnumnemCode_Reset.txt",
                    "mnuacclCode_Reset.txt");

            JMenuItem CMVMenuItem = RB.makeMenuItem(CMVAction, "PPE.", "mnuCode_Macro.txt",
                    "mnudescCode_Macro.txt", "mnumnemCode_Macro.txt",
                    "mnuacclCode_Macro.txt");

            JMenu testMenu = RB.makeMenu("PPE.", "mnuCodeTest.txt", "mnudescCodeTest.txt",
                    "mnumnemCodeTest.txt");

            JMenuItem testSaveMenuItem = RB.makeMenuItem(testSaveAction, "PPE.", "mnuCode_TestSave.txt",
                    "mnudescCode_TestSave.txt", "mnumnemCode_TestSave.txt",
                    "mnuacclCode_TestSave.txt");

            JMenuItem testNoSaveMenuItem = RB.makeMenuItem(testNoSaveAction, "PPE.", "mnuCode_TestNoSave.txt",
                    "mnudescCode_TestNoSave.txt", "mnumnemCode_TestNoSave.txt",
                    "mnuacclCode_TestNoSave.txt");

            testMenu.add(testSaveMenuItem);
            testMenu.add(testNoSaveMenuItem);

            codeMenu.add(parseMenuItem);
            codeMenu.add(resetMenuItem);
            codeMenu.add(CMVMenuItem);
            codeMenu.add(testMenu);
        }
        // In view-only mode the whole Code menu is disabled, checked on each call.
        if (viewOnlyMode) {
            codeMenu.setEnabled(false);
        }
        return codeMenu;
    }

    public JMenu getViewMenu() {
        if (viewMenu == null) {
            viewMenu = RB.makeMenu("PPE.", "mnuView.txt", "mnudescView.txt",
                    "mnumnemView.txt");
            JMenuItem viewRBVMenuItem = RB.makeMenuItem(showRBVAction, "PPE.", "mnuView_ShowRBV.txt",
                    "mnudescView_ShowRBV.txt", "mnumnemView_ShowRBV.txt","mnuacclView_ShowRBV.txt");

            viewMenu.add(viewRBVMenuItem);
        }
        // As with the Code menu, view-only mode disables the whole View menu on each call.
        if (viewOnlyMode) {
            viewMenu.setEnabled(false);
        }
        return viewMenu;
    }

    /**
     * Unlike the Code and View menus, the view-only check here runs only when the menu is first
     * built, and it disables the two items rather than the menu.
     */
    public JMenu getToolMenu() {
        if (toolMenu == null) {
            toolMenu = RB.makeMenu("PPE.", "mnuTools.txt", "mnudescTools.txt",
                    "mnumnemTools.txt");
            // The literal prefix "ProcessEditorPanel." equals MAIN_RESOURCE_TAG for this class.
            JMenuItem catalogListMenuItem = RB.makeMenuItem(catalogList,"ProcessEditorPanel.", "mnuFile_CatalogList.txt",
                    "mnudescFile_CatalogList.txt", "mnumnemFile_CatalogList.txt", "mnuacclFile_CatalogList.txt");

            // The process options item takes its label from the LogSearch resource keys.
            JMenuItem processOptionsMenuItem = RB.makeMenuItem(processSettingsAction,
                    MAIN_RESOURCE_TAG, "mnuFile_LogSearch.txt",
                    "mnudescFile_LogSearch.txt", "mnumnemFile_LogSearch.txt",
                    "mnuacclFile_LogSearch.txt");

            toolMenu.add(catalogListMenuItem);
            toolMenu.add(processOptionsMenuItem);

            if (viewOnlyMode) {
                catalogListMenuItem.setEnabled(false);
                processOptionsMenuItem.setEnabled(false);
            }
        }

        return toolMenu;
    }

    public JMenu getHelpMenu() {
        if (helpMenu == null) {
            helpMenu = RB.makeMenu("PPE.", "mnuHelp.txt", "mnudescHelp.txt",
                    "mnumnemHelp.txt");
            JMenuItem aboutMenuItem = RB.makeMenuItem(aboutAction, "PPE.", "mnuHelp_About.txt",
                    "mnudescHelp_About.txt", "mnumnemHelp_About.txt",
                    "mnuacclHelp_About.txt");
            helpMenu.add(aboutMenuItem);
        }
        return helpMenu;
    }

    /**
     * After unsaved work is resolved, replaces the running process with a fresh one, loads its
     * source, parses and runs the system-parameter actions as the constructor does, then titles
     * the window with the new-file name and clears the dirty flag.
     */
    public AbstractAction newAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            if (resolveDirty()) {
                try {
                    pacmanController.stopProcess();
                    pacmanController.startProcess();
                    String source = pacmanController.getSource();
                    cep.setText(source);
                    parse();
                    Iterator i = parameterDefinitionTable.systemParamActions.keySet().iterator();
                    while(i.hasNext()){
                        String key = (String) i.next();
                        Action action = (Action) parameterDefinitionTable.systemParamActions.get(key);
                        action.actionPerformed(null);
                    }
                    Application.setMainTitle(ProcessEditorPanel.this,
                            RB.getStringResource("ProcessEditorAppLoader.app.main.title.txt")
                            + " - " + RB.getStringResource("PPE.","newFilename.txt"));
                    pacmanController.setDirty(false);
                    setActions();
                } catch (Exception ex) {
                    PaCManController.handleException(ProcessEditorPanel.this,
                            "Error trying to create a new process.", ex);
                }


            }
        }
    };

    /**
     * Opens the process options dialog on "Results" for this controller, passing the view-only
     * flag on.
     */
    public AbstractAction processSettingsAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            ProcessOptionsDialog pod = new ProcessOptionsDialog(ProcessEditorPanel.this,
                    pacmanController, viewOnlyMode);
            pod.show("Results");
            setActions();
        }
    };

    public AbstractAction findAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            cep.find();
        }
    };

    public AbstractAction aboutAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            logger.info("preparing to display about dialog");
            ProcessEditorPanel.this.about();
        }
    };

    /**
     * Both test actions share test(); this one passes false for saveResults and is also reached
     * from the popup's Test (No Save) item.
     */
    public AbstractAction testNoSaveAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            test(false);
        }
    };

    public AbstractAction testSaveAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            test(true);
        }
    };

    /**
     * Moves the divider to 300 pixels, the same default as DIVIDER_LOCATION, which reopens a table
     * hidden by IGNORE_PARAMETERS.
     */
    public AbstractAction showParameterDefinitionTable = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            splitPane.setDividerLocation(300);
        }
    };

    public AbstractAction parseAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            parse();
        }
    };

    public AbstractAction resetAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            reset();
        }
    };

    public AbstractAction CMVAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            cep.cmv();
        }
    };

    /**
     * Checks unsaved work before opening; refreshAction and the save actions do not prompt.
     */
    public AbstractAction openSASAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            if (resolveDirty()) {
                openSAS();
            }
        }
    };

    public AbstractAction refreshAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            refreshFile();
        }
    };


    public AbstractAction saveSASAsAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            saveFileWithPrompt();
        }
    };

    public AbstractAction saveSourceAsAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            saveFileWithPrompt(true);
        }
    };

    /**
     * Saves in place when a file is open, otherwise prompts for a location.
     */
    public AbstractAction saveSASAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {

            boolean saved = pacmanController.getCurrentOpenFileInfo() == null ? saveFileWithPrompt() : saveFile(pacmanController.getCurrentOpenFileInfo());
        }
    };

    /**
     * filePrintToPrinter and filePrintToScreen differ only in the number passed to
     * Application.getPrinter; both render through printProcess.
     */
    public AbstractAction filePrintToPrinter = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {

            logger.debug("filePrint");

            JCPrinter printer = Application.getPrinter(1);

            printProcess(printer);
        }
    };

    /**
     * Asks for a PDF destination, then builds the PDF one of two ways: for DBCS text the
     * controller writes the editor text straight to a PDF, otherwise printProcess renders to a
     * temporary local file that is uploaded. The resulting file is copied to the chosen
     * destination; a null file shows a warning instead.
     */
    public AbstractAction filePrintToPDF = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {

            logger.debug("filePrint");

            SelectorController sc = pacmanController.getSelectorController();
            Hashtable props = new Hashtable();

            props.put("dialogMode", "save");
            props.put("itemsOrContainers", "items");
            props.put("selectMultiple", "false");
            Hashtable fileTypes = sc.getFileListFromTypes(new String[]{"PDF"});

            Hashtable fileHash = sc.getFileInfo();

            Hashtable filterHash = new Hashtable();

            Hashtable fileInfo = null;
            Enumeration i = fileTypes.keys();
            while (i.hasMoreElements()) {
                String key = (String) i.nextElement();
                String value = (String) fileTypes.get(key);
                fileInfo = (Hashtable)fileHash.get(key);

                filterHash.put(value, new String[]{key});
                if ("PDF".equalsIgnoreCase(key)) {
                    props.put("defaultFilter", value);
                }

            }
            props.put("filterHash", filterHash);
            props.put("includeAllFilter", "false");
            props.put("sourceApplication", CLASS_NAME + "_SAVE");

            SelectorItemChooser sp = new SelectorItemChooser(props, sc);
            try {
                Hashtable inputFiles = sp.showDialog(ProcessEditorPanel.this);

                if (inputFiles != null && inputFiles.size() > 0) {
                    FileInfo destFile = (FileInfo)inputFiles.get(new Integer(0));
                    destFile.getExtension();
                    FileInfo file = null;
                    if (pacmanController.isDBCS()) {
                        file = pacmanController.writeTextToPDF(cep.getText(), null, null);
                    } else {
                        // The temporary file is named "sdd-temp-" plus generated characters and
                        // the destination's extension, and is deleted when the JVM exits.
                        File f = File.createTempFile("sdd-temp-", "." + destFile.getExtension());
                        if (f != null) {
                            f.deleteOnExit();
                        }
                        String tmpFile = f.getAbsolutePath();
                        if (tmpFile != null) {
                            JCPrinter printer = Application.getPrinter(2, tmpFile);
                            printProcess(printer);
                            // Wrapped as a LOCAL item so the selector can upload it and then copy
                            // it to the destination.
                            file = new FileInfo("LOCAL", "LOCAL", tmpFile, "Item", null);
                            Hashtable files = new Hashtable();
                            files.put(new Integer(0), file);
                            sc.putFilesOnServer(files);
                        }
                    }
                    if (file != null){
                        destFile = sc.copyFiles(file, destFile, null);
                    }
                    else {
                        JOptionPane.showMessageDialog(ProcessEditorPanel.this,
                                "Error generating PDF file.\n", "Warning", JOptionPane.WARNING_MESSAGE);

                    }
                } // close if(inputFiles
            } catch (Exception ex) {
                logger.error("Error generating PDF file.", ex);
                JOptionPane.showMessageDialog(ProcessEditorPanel.this,
                        "Error generating PDF file\n" + ex);

            }
        }
    };

    public AbstractAction filePrintToScreen = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {

            logger.debug("filePrint");

            JCPrinter printer = Application.getPrinter(3);

            printProcess(printer);
        }
    };

    /**
     * Loads the current autocall catalogs (a failure is reported and the editor starts without
     * them), lets the user edit them in a CatalogListEditor and writes whatever the dialog returns
     * back to the controller.
     */
    public AbstractAction catalogList = new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
            FileInfo[] autocalls = null;
            try {
                autocalls = pacmanController.getAutocallCatalogs();
            } catch (Exception ex) {
                PaCManController.handleException(ProcessEditorPanel.this,
                        "An error occurred getting the autocall catalogs.", ex);
            }
            Hashtable args = new Hashtable();
            if (autocalls != null) {
                args.put("initialFileInfos", autocalls);
            }
            args.put("app", "sasautos");
            logger.debug("args passed to CatalogListEditor constructor: " + args);
            CatalogListEditor catListPane = new CatalogListEditor(
                    args, pacmanController.getSelectorController());
            autocalls = catListPane.showDialog(null);

            try {
                pacmanController.setAutocallCatalogs(autocalls);
            } catch (Exception ex) {
                PaCManController.handleException(ProcessEditorPanel.this,
                        "An error occurred setting the autocall catalogs.", ex);
            }
        }
    };

    // Edit Menu
    public AbstractAction undoAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            getCodeEditor().getEditorPane().getCodeEditorDocument().getUndoManager().doUndo();
        }
    };
    public AbstractAction redoAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            getCodeEditor().getEditorPane().getCodeEditorDocument().getUndoManager().doRedo();

        }
    };
    public AbstractAction selectAllAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {

            // Setting the caret to 0 and then moving it to the end leaves the mark at 0 and the
            // dot at the document length, which selects every character.
            CodeEditorPane pane = getCodeEditor().getEditorPane();
            CodeEditorDocument doc = pane.getCodeEditorDocument();

            pane.setCaretPosition(0);
            pane.moveCaretPosition(doc.getLength());
        }
    };
    public AbstractAction clearAllAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            getCodeEditor().getEditorPane().getCodeEditorDocument().doClearAll();
        }
    };

    public AbstractAction optionsAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            cep.options();
        }
    };

    public AbstractAction goToLineAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            cep.goToLine();
        }
    };

    /**
     * Opens the job log viewer passed to the constructor.
     */
    public AbstractAction showRBVAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            jobLogViewer.showDialog();
        }
    };

    /* MENUS */
    private JMenuBar menuBar = null;
    private JMenu fileMenu = null;
    private JMenu editMenu = null;
    private JMenu codeMenu = null;
    private JMenu viewMenu = null;
    private JMenu toolMenu = null;
    private JMenu helpMenu = null;

    /**
     * Editor popup extended in the constructor; stays null in view-only mode.
     */
    private JPopupMenu _popup = null;


    /**
     * Macro rows from the controller, label then insert text; null when the controller has none.
     */
    private String swdmacros[][] = null;


    private void setActions() {
    }

    /**
     * The can* methods all delegate to the code editor panel; the listeners use canCut, canCopy,
     * canPaste and canUndo to update the toolbar and title.
     */
    public boolean canClearAll() {
        return cep.canClearAll();
    }

    public boolean canSelectAll() {
        return cep.canSelectAll();
    }

    public boolean canUndo() {
        return cep.canUndo();
    }

    public boolean canRedo() {
        return cep.canRedo();
    }

    public boolean canCut() {
        return cep.canCut();
    }

    public boolean canCopy() {
        return cep.canCopy();
    }

    public boolean canPaste() {
        return cep.canPaste();
    }

    public CodeEditor getCodeEditor() {
        return cep.getCodeEditor();
    }

    private ProcessRunEventListener processRunEventListener = new ProcessRunEventAdapter() {

        public void afterRun(ProcessRunEvent e) {
            // Handles runs started from any ProcessEditorPanel, not only this one, and shows the
            // wait cursor while handling; the finally block restores it even on error.
            if (e != null && e.getSource() instanceof ProcessEditorPanel) {
                pacmanController.showWaitCursor();
                try {
                    CodedMessageReturnValue cmrv = (CodedMessageReturnValue) e.getData();

                    if (cmrv != null){

                        // Only results whose most serious message type is above 3 have their task
                        // log appended to the remote frame; for a JobLog the first TaskLog child
                        // is used, and a TaskLog result is used directly.
                        if (cmrv.getCodedMessages() != null && CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) > 3) {
                            LogItem runLog = cmrv != null ? (LogItem) cmrv.getReturnValues() : null;
                            TaskLog taskRunLog = null;
                            if(runLog instanceof JobLog){
                                for(int i=0; i<runLog.getChildCount(); i++){
                                    LogItem child = (LogItem)runLog.getChildAt(i);
                                    if(child instanceof TaskLog){
                                        taskRunLog = (TaskLog)child;
                                        break;
                                    }
                                }
                            } else if(runLog instanceof TaskLog){
                                taskRunLog = (TaskLog)runLog;
                            }

                            if(remoteInternalFrame != null){
                                if(taskRunLog != null){
                                    LogItem logI = taskRunLog.getLog();
                                    if(logI != null){
                                        FileInfo loginfo = logI.getServerFileInfo();
                                        remoteInternalFrame.appendLog(loginfo);
                                    }
                                }
                            }
                        }

                        // Whatever the severity, a remote frame also gets the controller's work
                        // log item when one exists.
                        if(remoteInternalFrame != null){
                            LogItem workLogItem = pacmanController.getSASWorkLogItem();
                            if(workLogItem != null){
                                ContainerPanel.addWorkLogItem(workLogItem);
                            }
                        }
                    }
                } catch (Exception ex) {
                    PaCManController.handleException(
                            ProcessEditorPanel.this, RB.getStringResource("PPE.", "msgRunException.txt"), ex);
                } finally {
                    pacmanController.showNormalCursor();
                }
            }
        }
    };

	/**
	 * Whitespace-only text counts as no text, since the text is trimmed before the comparison.
	 */
	public boolean getHasText() {
        boolean hasText = false;
        String text = cep.getText();
        text = text.trim();
        if (!"".equals(text)) {
            hasText = true;
        }
        return hasText;
    }

    public boolean getIsDirty() {
        return this.isDirty;
    }

    public void giveCodeEditorFocus() {
        this.cep.getCodeEditor().getEditorPane().requestFocus();
    }

    /**
     * Uses the remote frame's title when there is one; otherwise walks up the parent chain and
     * keeps the title of the last JFrame or JDialog found. A window's parent is its owner, so for
     * a panel in a dialog owned by a frame the frame's title wins. Returns "" when there is no
     * such window.
     */
    public String getTitle() {
        String thetitle = "";
        if(this.remoteInternalFrame != null){
            thetitle = this.remoteInternalFrame.getTitle();
        } else {
            for(java.awt.Component comp = this.getParent(); comp != null; comp = comp.getParent()){
                if(comp instanceof javax.swing.JFrame){
                    thetitle = ((javax.swing.JFrame)comp).getTitle();
                }
                if(comp instanceof javax.swing.JDialog){
                    thetitle = ((javax.swing.JDialog)comp).getTitle();
                }
            }
        }
        return thetitle;
    }

    /**
     * Marking dirty prefixes "* ", so "Process Editor" becomes "* Process Editor"; the result is
     * applied through Application.setMainTitle.
     */
    public void setTitleDirty(boolean dirty){
        String oldTitle = getTitle();
        String title = "";
        if(dirty){
            Object args[] = new Object[2];
            args[0] = "* ";
            args[1] = (String) oldTitle;
            title = MessageFormat.format("{0}{1}", args);
        } else {
           int asteriskIndex = oldTitle.indexOf("* ");
           if(asteriskIndex > 0){
               title = oldTitle.substring(0, asteriskIndex);
           }
        }
        Application.setMainTitle(this, title);
    }

    /**
     * Prints the editor text as a two-column table of line numbers and lines (0.5 and 6.0 inches
     * wide) under a header with the panel title and a footer with the print time and page number
     * of total, follows it with the parameter table and sends the document to the given printer.
     */
    private void printProcess(JCPrinter printer){
        JCDocument document = Application.getPrinterDefaultDocument(printer);
        JCPage template_page = document.stringToTemplate("8p5x11");
        JCFrame header_frame = template_page.stringToFrame("header");
        JCFrame footer_frame = template_page.stringToFrame("footer");

        JCTextStyle style = JCTextStyle.stringToStyle("default text");

        // An EndOfFrameException while filling the header or footer is caught and ignored, so
        // printing continues.
        try {
            style.setAlignment(2);
            header_frame.print(style, getTitle());
            style.setAlignment(3);
            footer_frame.print(style, "Printed " + Calendar.getInstance().getTime() + "  " + "Page: ");
            footer_frame.print(style, TextMacro.PAGE_NUMBER);
            footer_frame.print(style, " of ");
            footer_frame.print(style, TextMacro.PAGE_TOTAL);
        } catch (EndOfFrameException e) {
        }
        JCFlow flow = new JCFlow(document);

        style = JCTextStyle.stringToStyle("default text");
        style.setAlignment(2);
        flow.setCurrentTextStyle(style);

        JCPageTable table = new JCPageTable(document,
                new JCUnit.Measure[]{new JCUnit.Measure(JCUnit.INCHES, 0.50),
                    new JCUnit.Measure(JCUnit.INCHES, 6.0)}, JCTableStyle.STYLE_0);

        table.getColumn(0).setBackgroundColor(Color.LIGHT_GRAY);

        // Line-number column plus one row per source line; blank lines get their own row.
        java.util.StringTokenizer toker = new java.util.StringTokenizer(this.cep.getText(),"\n",true);
        // skipToken is true right after a text line, so the newline ending that line is skipped; a
        // newline seen while skipToken is false is a blank line and gets an empty numbered row.
        // For "a\n\nb" the tokens a, \n, \n, b give rows 1 "a", 2 "", 3 "b"; text starting with a
        // newline begins with an empty row 1.
        boolean skipToken = false;
        int lineCnt = 0;
        JCTextStyle rowHeadStyle = JCTextStyle.stringToStyle("default text");
        rowHeadStyle.setAlignment(3);
        JCTextStyle rowBodyStyle = JCTextStyle.stringToStyle("default text");
        rowBodyStyle.setAlignment(2);

        while(toker.hasMoreTokens()){
            String line = toker.nextToken();
            if(!line.equals("\n")){
                table.printToCell(lineCnt, 0, rowHeadStyle, String.valueOf(lineCnt + 1));
                table.printToCell(lineCnt, 1, rowBodyStyle, line);
                lineCnt++;
                skipToken = true;
            } else if(!skipToken){
                table.printToCell(lineCnt, 0, rowHeadStyle, String.valueOf(lineCnt + 1));
                table.printToCell(lineCnt, 1, rowBodyStyle, "");
                lineCnt++;
            } else {
                skipToken = false;
            }
        }

        flow.print(table);
        flow.newLine();

        // The parameter table goes into the same flow after a line break, before the document is
        // printed.
        printTable(document, flow);
        Application.printDocument(document, printer);
    }

    /**
     * Copies the parameter JTable into a page table with a light gray header row of column names
     * and a light gray first column, shading rows by resolution.
     */
    private void printTable(JCDocument document, JCFlow flow){

            JTable jTable = this.parameterDefinitionTable.getTable();

            if(jTable.getRowCount() > 0){
                JCPageTable table = JCPageTableFromJTable.createTable(document, jTable, false);

                table.getColumn(0).setBackgroundColor(Color.LIGHT_GRAY);
                table.setOverflowMode(2);
                table.setAlignment(4);

                JCPageTable headers = table.createHeaders();
                String headerVals[] = new String[jTable.getColumnCount()];
                for(int i=0; i<jTable.getColumnCount(); i++){
                    headerVals[i] = jTable.getColumnName(i);
                }
                headers.addRow(headerVals);

                headers.getRow(0).setBackgroundColor(Color.LIGHT_GRAY);

                JCTextStyle rowHeadStyle = JCTextStyle.stringToStyle("default text");
                rowHeadStyle.setAlignment(3);
                JCTextStyle rowBodyStyle = JCTextStyle.stringToStyle("default text");
                rowBodyStyle.setAlignment(2);

                for(int lineCnt=0; lineCnt < jTable.getRowCount(); lineCnt++){
                    // JTable row lineCnt is matched to entry lineCnt of the controller's
                    // parameterList; rows whose resolution is not INPUT in any case, or is
                    // missing, are shaded gray.
                    if(!"INPUT".equalsIgnoreCase((String)((Hashtable)this.pacmanController.parameterList.get(lineCnt)).get("resolution"))){
                        table.getRow(lineCnt).setBackgroundColor(Color.GRAY);
                    }
                    for(int i=0; i<jTable.getColumnCount(); i++){
                        // Column 0 always prints the 1-based row number, not the cell value.
                        // Hashtable cells print their "label", Boolean cells print "X" or "", empty
                        // cells (e.g. no tab name) print "", and anything else prints toString().
                        if(i == 0){
                            table.printToCell(lineCnt, i, rowHeadStyle, String.valueOf(lineCnt + 1));
                        } else {
                            String ret = "";
                            Object value = jTable.getValueAt(lineCnt,i);
                            if(value instanceof Hashtable){
                                ret = (String)((Hashtable)value).get("label");
                            } else if(value instanceof Boolean){
                                ret = ((Boolean)value).booleanValue() ? "X" : "";
                            } else if(value != null){
                                ret = value.toString();
                            }
                            table.printToCell(lineCnt, i, rowBodyStyle, ret);
                        }
                    }
                }

                flow.print(table);
            } else {
                // An empty parameter table prints a single text line instead.
                flow.print("No parameters are defined.");
            }

    }

   /**
    * Returns the stored string, "false" when unset; the constructor compares it case-insensitively
    * to "true".
    */
   public static String getIgnoreParameters(){
       java.util.prefs.Preferences selPrefs = java.util.prefs.Preferences.userNodeForPackage(ProcessEditorPanel.class).node(MAIN_RESOURCE_TAG);
       String ignoreParms = selPrefs.get("IGNORE_PARAMETERS", "false");
       logger.debug("ignoreParms is ||" + ignoreParms + "||");
       return ignoreParms;
   }

   /**
    * Stores "true" or "false" under IGNORE_PARAMETERS; the constructor reads it to decide whether
    * the table starts hidden.
    */
   public static void setIgnoreParameters(boolean ignoreParms) {
       logger.debug("ignoreParms is " + ignoreParms);
       java.util.prefs.Preferences selPrefs = java.util.prefs.Preferences.userNodeForPackage(ProcessEditorPanel.class).node(MAIN_RESOURCE_TAG);
       if(ignoreParms){
           selPrefs.put("IGNORE_PARAMETERS", "true");
       } else {
           selPrefs.put("IGNORE_PARAMETERS", "false");
       }
   }

   /**
    * Read by test() to decide whether to save before a run; "false" when unset.
    */
   public static String getSaveBeforeRun(){
       java.util.prefs.Preferences selPrefs = java.util.prefs.Preferences.userNodeForPackage(ProcessEditorPanel.class).node(MAIN_RESOURCE_TAG);
       String saveBeforeRun= selPrefs.get("SAVE_BEFORE_RUN", "false");
       logger.debug("saveBeforeRun is ||" + saveBeforeRun + "||");
       return saveBeforeRun;
   }

    /**
     * Stores "true" or "false" under SAVE_BEFORE_RUN in the same preferences node.
     */
    public static void setSaveBeforeRun(boolean saveBeforeRun) {
       logger.debug("saveBeforeEachRun is " + saveBeforeRun);
       java.util.prefs.Preferences selPrefs = java.util.prefs.Preferences.userNodeForPackage(ProcessEditorPanel.class).node(MAIN_RESOURCE_TAG);
       if(saveBeforeRun){
           selPrefs.put("SAVE_BEFORE_RUN", "true");
       } else {
           selPrefs.put("SAVE_BEFORE_RUN", "false");
       }
   }

   /**
    * Returns the view-only flag given at construction.
    */
   public boolean viewOnlyMode(){
       return this.viewOnlyMode;
   }



}
