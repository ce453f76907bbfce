/*
 * Builds the editor window's menu bar and fills a toolbar, then routes each menu item, toolbar
 * button and selector-tree gesture to whichever internal frame the desktop has selected. Most
 * actions call desktop.getSelectedInternalFrame() and test whether it is a RemoteDMSInternalFrame
 * or a RemoteDMSLogFrame. They forward to an action or editor pane inside that frame and do
 * nothing for any other frame. Enabled states are kept in step in two ways: addRDMSPanelActions
 * and removeRDMSPanelActions are public hooks that take a ProcessEditorPanel, and the File, Edit,
 * Code and Window menu listeners recompute their items each time a menu opens. The desktop,
 * selector tree and controllers are held in static fields so the static open and show helpers can
 * run without an instance, which means they depend on a constructor having run first.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.editor.CodeEditorGeneralPane;
import com.ralnoro.ibiomatics.de.applet.DataExplorer;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.pacman.client.JobLogViewer;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.client.SASManagerClient;
import com.ralnoro.ibiomatics.pacman.sasmanager.client.SASPoolChooser;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode;
import com.ralnoro.ibiomatics.selector.client.SASLibraryEditor;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorExporter;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends JMenuBar so the instance can be added as a window's menu bar; the constructor also
 * appends its buttons to the JToolBar it is given.
 */
public class MenuBar extends JMenuBar {

    // menu bar
    private JMenu fileMenu = new JMenu(RB.getStringResource("MenuBar.FileMenu.txt"));
    /**
     * editMenu and codeMenu, like fileMenu, are given a menu by their initializers, but the
     * constructor reassigns all three with RB.makeMenu, so the menus added to the bar are the
     * constructor's.
     */
    private JMenu editMenu = new JMenu(RB.getStringResource("MenuBar.EditMenu.txt"));
    private JMenu codeMenu = new JMenu(RB.getStringResource("MenuBar.CodeMenu.txt"));
    /**
     * The Tools menu holds the editor options item, the two preference checkboxes and, when
     * pooling is enabled, the pool and manager items, followed by the upload, job editor and
     * library manager items.
     */
    private JMenu tools = new JMenu(RB.getStringResource("MenuBar.ToolsMenu.txt"));
    private JMenuItem showOptions = new JMenuItem(RB.getStringResource("MenuBar.EditorOptions.txt"));
    /**
     * Mirrors ProcessEditorPanel.getIgnoreParameters() when the bar is built; each toggle writes
     * its state back through preferencesDialogAction.
     */
    private JCheckBoxMenuItem preferences = new JCheckBoxMenuItem(RB.getStringResource("MenuBar.PreferencesMenu.txt"));
    /**
     * Mirrors ProcessEditorPanel.getSaveBeforeRun() when the bar is built; each toggle writes its
     * state back through saveBeforeRunAction.
     */
    private JCheckBoxMenuItem saveBeforeRun = new JCheckBoxMenuItem(RB.getStringResource("MenuBar.SaveBeforeRun.txt"));
    /**
     * Per-frame setting: addRDMSPanelActions resets its check state from the panel's controller,
     * and toggling it pushes the new state to the selected editor frame's controller.
     */
    private JCheckBoxMenuItem removeParmCheckBox = new JCheckBoxMenuItem(
            RB.getStringResource("MenuBar.RemoveParmMenuItem.txt"));

    // print menu
    private JMenu printmenu = null;
    /**
     * The three print items sit in printmenu, which is nested at the top of the File menu, and
     * each forwards to the print action of the same name on the selected frame.
     */
    private JMenuItem filePrintToPrinterMenu = null;
    private JMenuItem filePrintToPDFMenu = null;
    private JMenuItem filePrintToScreenMenu = null;

    /**
     * Emptied and refilled by WindowMenuListener every time it opens, so it never holds stale
     * frame titles.
     */
    private JMenu window = new JMenu(RB.getStringResource("MenuBar.WindowMenu.txt"));
    private JMenu helpMenu = new JMenu(RB.getStringResource("MenuBar.HelpMenu.txt"));
    /**
     * Bound to Ctrl+Q in the constructor; it runs exitApp, which closes the job log viewer and
     * other windows before the desktop exits.
     */
    private JMenuItem quit = new JMenuItem(RB.getStringResource("MenuBar.Exit.txt"));

    /**
     * Static so the static helpers (openSASFileInfo, openLogFileInfo, getDesktop and the rest) can
     * reach it; every constructor call overwrites it, so with more than one MenuBar they all share
     * the last one's desktop.
     */
    private static DesktopPanel desktop = null;

    /**
     * Supplied by the caller; the constructor appends the buttons below to it and the enable
     * methods change their state later.
     */
    private JToolBar toolbar = null;
    private JButton editorButton = null;
    private JButton openButton = null;
    private JButton saveButton = null;
    private JButton findButton = null;
    private JButton cutButton = null;
    private JButton copyButton = null;
    private JButton pasteButton = null;
    /**
     * Runs testNoSaveMenuItemAction, the same action as the test-without-save item.
     */
    private JButton submitButton = null;
    private JButton helpButton = null;

    private JMenuItem newMenuItem = null;
    private JMenuItem openMenuItem = null;
    private JMenuItem refreshMenuItem = null;
    private JMenuItem saveMenuItem = null;
    private JMenuItem saveAsMenuItem = null;
    private JMenuItem saveSourceAsMenuItem = null;

    private JMenuItem processOptionsMenuItem = null;
    private JMenuItem processCDVUseMenuItem = null;
    private JMenuItem parserOptionMenuItem = null;
    private JMenuItem catalogListMenuItem = null;
    private JMenuItem uploadGenericMenuItem = null;
    private JMenuItem jobEditorMenuItem = null;
    private JMenuItem sasLibraryManagerMenuItem = null;
    /**
     * Built only when pacmanController.isPoolingEnabled() is true; otherwise both stay null and
     * the Tools menu skips them under the same check.
     */
    private JMenuItem setPoolMenuItem = null;
    private JMenuItem sasmanagerMenuItem = null;

    /**
     * Edit menu items; their enabled state is changed through the backing actions
     * (undoMenuItemAction and the rest) rather than on the items.
     */
    private JMenuItem _find = null;
    private JMenuItem _goto = null;
    private JMenuItem _cut = null;
    private JMenuItem _copy = null;
    private JMenuItem _paste = null;
    private JMenuItem _undo = null;
    private JMenuItem _redo = null;
    private JMenuItem _selectAll = null;
    private JMenuItem _clearAll = null;

    // code and test menu
    private JMenu testMenu = null;
    private JMenuItem parseMenuItem = null;
    private JMenuItem resetMenuItem = null;
    private JMenuItem CMVMenuItem = null;
    private JMenuItem testSaveMenuItem = null;
    private JMenuItem testNoSaveMenuItem = null;

    private JMenuItem processDescriptionMenuItem = null;

    private JMenuItem propertiesMenuItem = null;
    private JMenuItem viewMenuItem = null;
    private JMenuItem deleteMenuItem = null;
    private JMenuItem cutMenuItem = null;
    private JMenuItem copyMenuItem = null;
    private JMenuItem pasteMenuItem = null;
    private JMenuItem uploadMenuItem = null;
    private JMenuItem addFolderMenuItem = null;
    private JMenuItem refreshNodeMenuItem = null;

    /**
     * WindowMenuListener adds one of these two items after the frame list, depending on whether
     * any visible frame is still un-iconified.
     */
    private JMenuItem minimizeAllWindowsMenuItem = new JMenuItem(
            RB.getStringResource("MenuBar.minimizeAllWindows.txt"));
    private JMenuItem restoreAllWindowsMenuItem = new JMenuItem(
            RB.getStringResource("MenuBar.restoreAllWindows.txt"));

    /**
     * Shared by every right-click on the selector tree; SelectorPopupTrigger empties it before
     * each popup.
     */
    private JPopupMenu selectorExplorerPopup = null;

    /**
     * Created the first time showOptionsDialog runs and reused afterwards, so the dialog keeps its
     * pane between openings.
     */
    private CodeEditorGeneralPane codeEditGenPane = null;
    private JDialog codeEditGenPaneParent = null;
    /**
     * Set by addRDMSPanelActions and cleared by removeRDMSPanelActions; EditMenuListener reads it
     * to set the cut, copy and paste toolbar buttons.
     */
    private ProcessEditorPanel currentRDMSPanel = null;
    
    private static final String CLASS_NAME = MenuBar.class.getName();

    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    /**
     * Item-type constants; TYPE_ITEM is compared case-insensitively with FileInfo.getItemType()
     * before a double-click opens a file.
     */
    public static final String TYPE_CONTAINER = "Container";

    public static final String TYPE_ITEM = "Item";

    /**
     * The selector explorer's main tree; it is static so the static open helpers can read its
     * current selection.
     */
    private static JTree selectorTree = null;

    private JTree jobLogTree = null;

    /**
     * Static, taken from the desktop in the constructor; the static helpers and the pool, audit
     * and connection actions use it.
     */
    private static PaCManController pacmanController = null;

    /**
     * Comes from pacmanController; it supplies the job editor and job log viewer URLs and the type
     * lists appended to them.
     */
    private static SelectorController selectorController = null;

    /**
     * True when tab 0 of the container's tabbed pane is selected and false for tab 1; any other
     * index leaves it as it was.
     */
    private boolean selectorTabSelected = true;

    /**
     * Taken from the app loader; exitApp closes it before anything else.
     */
    private JobLogViewer jobLogViewer = null;

    /**
     * Static holder for a selector file that was cut or copied, shared across instances through
     * the static getter and setter below.
     */
    public static CutCopyFileInfoObject _cutCopyFileInfoObject = null;

    /**
     * Created lazily by sasmanagerMenuItemAction and closed by close().
     */
    public SASManagerClient sasmanagerClient = null;

    /**
     * Each DataExplorer opened by showTable, keyed by file path, so that close() can close every
     * one of them.
     */
    private Hashtable dataExplorerDialogs = new Hashtable();

    /**
     * Suffix source for repeated paths in dataExplorerDialogs; it grows only when a path is
     * already a key.
     */
    private int counter = 0;

    /**
     * Requires the desktop's container panel and app loader to provide the job log viewer and
     * selector explorer, and getPacManController to return a controller, because each is
     * dereferenced here before any menu is built.
     */
    public MenuBar(DesktopPanel theDesktop, JToolBar tlbar) {

        // Must be assigned first: every following line that reaches the job log viewer, selector
        // tree or controller goes through this field.
        desktop = theDesktop;
        jobLogViewer = desktop.getContainerPanel().getAppLoader().getJobLogViewer();
        jobLogTree = desktop.getContainerPanel().getAppLoader().getJobLogViewer().getBundleTree();
        selectorTree = desktop.getContainerPanel().getAppLoader().getSelectorExplorer().getMainTree();
        // The mouse listener is registered once here; it handles double-click opening and the
        // right-click popup for the whole tree.
        selectorTree.addMouseListener(new SelectorPopupTrigger());
        toolbar = tlbar;

        // fetch pacmanController from desktop
        pacmanController = desktop.getPacManController();
        // Depends on pacmanController, which is assigned on the line just above.
        selectorController = pacmanController.getSelectorController();

        // Icons are loaded by classpath resource path through RB.createImage.
        ImageIcon progedit = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/cmd_fileNewScript.gif");
        ImageIcon fileopenicon = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/cmd_fileopen.gif");
        ImageIcon filesaveicon = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/cmd_filesave.gif");
        ImageIcon findicon = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/cmd_editFind.gif");
        ImageIcon cuticon = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/cmd_editCut.gif");
        ImageIcon copyicon = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/cmd_editCopy.gif");
        ImageIcon pasteicon = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/cmd_editPaste.gif");
        ImageIcon executeicon = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/cmd_editRunScript.gif");
        ImageIcon helpicon = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/help.gif");
        ImageIcon printicon = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/printer.gif");

        // file menu items
        fileMenu = RB.makeMenu("ProcessEditorPanel.", "mnuFile.txt", "mnudescFile.txt", "mnumnemFile.txt");
        // Each item is built from an action plus a resource prefix and keys for label,
        // description, mnemonic and accelerator; for most entries the enabled state is later
        // changed on these actions rather than on the items.
        newMenuItem = RB.makeMenuItem(newMenuItemAction, "ProcessEditorPanel.", "mnuFile_New.txt",
                "mnudescFile_New.txt", "mnumnemFile_New.txt", "mnuacclFile_New.txt");
        openMenuItem = RB.makeMenuItem(openMenuItemAction, "ProcessEditorPanel.", "mnuFile_OpenSAS.txt",
                "mnudescFile_OpenSAS.txt", "mnumnemFile_OpenSAS.txt", "mnuacclFile_OpenSAS.txt");
        refreshMenuItem = RB.makeMenuItem(refreshMenuItemAction, "ProcessEditorPanel.", "mnuFile_Refresh.txt",
                "mnudescFile_Refresh.txt", "mnumnemFile_Refresh.txt", "mnuacclFile_Refresh.txt");
        saveMenuItem = RB.makeMenuItem(saveMenuItemAction, "ProcessEditorPanel.", "mnuFile_SaveSAS.txt",
                "mnudescFile_SaveSAS.txt", "mnumnemFile_SaveSAS.txt", "mnuacclFile_SaveSAS.txt");
        saveAsMenuItem = RB.makeMenuItem(saveAsMenuItemAction, "ProcessEditorPanel.", "mnuFile_SaveSASAs.txt",
                "mnudescFile_SaveSASAs.txt", "mnumnemFile_SaveSASAs.txt", "mnuacclFile_SaveSASAs.txt");
        saveSourceAsMenuItem = RB.makeMenuItem(saveSourceAsMenuItemAction, "ProcessEditorPanel.",
                "mnuFile_SaveSourceAs.txt", "mnudescFile_SaveSourceAs.txt", "mnumnemFile_SaveSourceAs.txt",
                "mnuacclFile_SaveSourceAs.txt");

        // Labelled from the ProcessOptionsDialog title key while its other keys are the LogSearch
        // ones; logChecksMenuItemAction forwards to the frame's processSettingsAction.
        processOptionsMenuItem = RB.makeMenuItem(logChecksMenuItemAction, "ProcessEditorPanel.",
                "ProcessOptionsDialog.title.txt", "mnudescFile_LogSearch.txt", "mnumnemFile_LogSearch.txt",
                "mnuacclFile_LogSearch.txt");
        processCDVUseMenuItem = RB.makeMenuItem(processCDVUseAction, "ProcessEditorPanel.",
                "mnuCode_ProcessCDVUse.txt", "mnudescCode_ProcessCDVUse.txt", "mnumnemCode_ProcessCDVUse.txt",
                "mnuacclCode_ProcessCDVUse.txt");
        parserOptionMenuItem = RB.makeMenuItem(parserOptionAction, "ProcessEditorPanel.", "mnuCode_ParserOption.txt",
                "mnudescCode_ParserOption.txt", "mnumnemCode_ParserOption.txt", "mnuacclCode_ParserOption.txt");
        catalogListMenuItem = RB.makeMenuItem(catalogListMenuItemAction, "ProcessEditorPanel.",
                "mnuFile_CatalogList.txt", "mnudescFile_CatalogList.txt", "mnumnemFile_CatalogList.txt",
                "mnuacclFile_CatalogList.txt");
        uploadGenericMenuItem = RB.makeMenuItem(uploadGenericMenuItemAction, "ProcessEditorPanel.",
                "mnuTools_Upload.txt", "mnuDescTools_Upload.txt", "mnuMnemTools_Upload.txt", "mnuAcclTools_Upload.txt");
        jobEditorMenuItem = RB.makeMenuItem(jobEditorMenuItemAction, "ProcessEditorPanel.", "mnuTools_Job.txt",
                "mnuDescTools_Job.txt", "mnuMnemTools_Job.txt", "mnuAcclTools_Job.txt");
        // These two items exist only with pooling on; the Tools menu adds them later under the
        // same condition, so neither is ever added while null.
        if (pacmanController.isPoolingEnabled()) {
            sasmanagerMenuItem = RB.makeMenuItem(sasmanagerMenuItemAction, "ProcessEditorPanel.",
                    "mnuTools_SASManager.txt", "mnuDescTools_SASManager.txt", "mnuMnemTools_SASManager.txt",
                    "mnuAcclTools_SASManager.txt");
            setPoolMenuItem = RB.makeMenuItem(setPoolMenuItemAction, "ProcessEditorPanel.", "mnuTools_SetPool.txt",
                    "mnuDescTools_SetPool.txt", "mnuMnemTools_SetPool.txt", "mnuAcclTools_SetPool.txt");
        }
        sasLibraryManagerMenuItem = RB.makeMenuItem(sasLibraryManagerMenuItemAction, "ProcessEditorPanel.",
                "mnuTools_LibraryManager.txt", "mnuDescTools_LibraryManager.txt", "mnuMnemTools_LibraryManager.txt",
                "mnuAcclTools_LibraryManager.txt");

        // print menu
        printmenu = RB.makeMenu("ProcessEditorPanel.", "mnuPrint.txt", "mnudescPrint.txt", "mnumnemPrint.txt");
        // Each print item forwards to the print action of the same name on either an editor frame
        // or a log frame.
        filePrintToPrinterMenu = RB.makeMenuItem(filePrintToPrinter, "ProcessEditorPanel.",
                "mnuFile_PrintToPrinter.txt", "mnudescFile_PrintToPrinter.txt", "mnumnemFile_PrintToPrinter.txt",
                "mnuacclFile_PrintToPrinter.txt");
        printmenu.add(filePrintToPrinterMenu);
        filePrintToPDFMenu = RB.makeMenuItem(filePrintToPDF, "ProcessEditorPanel.", "mnuFile_PrintToPDF.txt",
                "mnudescFile_PrintToPDF.txt", "mnumnemFile_PrintToPDF.txt", "mnuacclFile_PrintToPDF.txt");
        printmenu.add(filePrintToPDFMenu);
        filePrintToScreenMenu = RB.makeMenuItem(filePrintToScreen, "ProcessEditorPanel.", "mnuFile_PrintToScreen.txt",
                "mnudescFile_PrintToScreen.txt", "mnumnemFile_PrintToScreen.txt", "mnuacclFile_PrintToScreen.txt");
        printmenu.add(filePrintToScreenMenu);
        // The print submenu is added before New, so it is the first entry of the File menu.
        fileMenu.add(printmenu);
        fileMenu.addSeparator();
        fileMenu.add(newMenuItem);
        fileMenu.add(openMenuItem);
        fileMenu.add(refreshMenuItem);
        fileMenu.add(saveMenuItem);
        fileMenu.add(saveAsMenuItem);
        fileMenu.add(saveSourceAsMenuItem);
        fileMenu.addSeparator();

        // edit menu items
        editMenu = RB.makeMenu("PPE.", "mnuEdit.txt", "mnudescEdit.txt", "mnumnemEdit.txt");
        // Edit, Code and Help items use the "PPE." resource prefix, while the File and Tools items
        // use "ProcessEditorPanel.".
        _undo = RB.makeMenuItem(undoMenuItemAction, "PPE.", "mnuEdit_Undo.txt", "mnudescEdit_Undo.txt",
                "mnumnemEdit_Undo.txt", "mnuacclEdit_Undo.txt");
        _redo = RB.makeMenuItem(redoMenuItemAction, "PPE.", "mnuEdit_Redo.txt", "mnudescEdit_Redo.txt",
                "mnumnemEdit_Redo.txt", "mnuacclEdit_Redo.txt");
        _cut = RB.makeMenuItem(cutMenuItemAction, "PPE.", "mnuEdit_Cut.txt", "mnudescEdit_Cut.txt",
                "mnumnemEdit_Cut.txt", "mnuacclEdit_Cut.txt");
        _copy = RB.makeMenuItem(copyMenuItemAction, "PPE.", "mnuEdit_Copy.txt", "mnudescEdit_Copy.txt",
                "mnumnemEdit_Copy.txt", "mnuacclEdit_Copy.txt");
        _paste = RB.makeMenuItem(pasteMenuItemAction, "PPE.", "mnuEdit_Paste.txt", "mnudescEdit_Paste.txt",
                "mnumnemEdit_Paste.txt", "mnuacclEdit_Paste.txt");
        _selectAll = RB.makeMenuItem(selectAllMenuItemAction, "PPE.", "mnuEdit_SelectAll.txt",
                "mnudescEdit_SelectAll.txt", "mnumnemEdit_SelectAll.txt", "mnuacclEdit_SelectAll.txt");
        _clearAll = RB.makeMenuItem(clearAllMenuItemAction, "PPE.", "mnuEdit_ClearAll.txt",
                "mnudescEdit_ClearAll.txt", "mnumnemEdit_ClearAll.txt", "mnuacclEdit_ClearAll.txt");
        _find = RB.makeMenuItem(findMenuItemAction, "PPE.", "mnuEdit_Find.txt", "mnudescEdit_Find.txt",
                "mnumnemEdit_Find.txt", "mnuacclEdit_Find.txt");
        _goto = RB.makeMenuItem(goToLineMenuItemAction, "PPE.", "mnuEdit_GoToLine.txt", "mnudescEdit_GoToLine.txt",
                "mnumnemEdit_GoToLine.txt", "mnuacclEdit_GoToLine.txt");

        editMenu.add(_undo);
        editMenu.add(_redo);
        editMenu.addSeparator();
        editMenu.add(_cut);
        editMenu.add(_copy);
        editMenu.add(_paste);
        editMenu.addSeparator();
        editMenu.add(_selectAll);
        editMenu.add(_clearAll);
        editMenu.addSeparator();
        editMenu.add(_find);
        editMenu.add(_goto);

        // code menu items
        codeMenu = RB.makeMenu("PPE.", "mnuCode.txt", "mnudescCode.txt", "mnumnemCode.txt");
        parseMenuItem = RB.makeMenuItem(parseMenuItemAction, "PPE.", "mnuCode_Parse.txt", "mnudescCode_Parse.txt",
                "mnumnemCode_Parse.txt", "mnuacclCode_Parse.txt");
        resetMenuItem = RB.makeMenuItem(resetMenuItemAction, "PPE.", "mnuCode_Reset.txt", "mnudescCode_Reset.txt",
                "mnumnemCode_Reset.txt", "mnuacclCode_Reset.txt");
        CMVMenuItem = RB.makeMenuItem(CMVMenuItemAction, "PPE.", "mnuCode_Macro.txt", "mnudescCode_Macro.txt",
                "mnumnemCode_Macro.txt", "mnuacclCode_Macro.txt");
        processDescriptionMenuItem = RB.makeMenuItem(processDescriptionAction, "PPE.", "mnuCode_ProcessDesc.txt",
                "mnudesc_ProcessDesc.txt", "mnumnem_ProcessDesc.txt", "mnuaccl_ProcessDesc.txt");
        // The toggle first runs preferencesDialogAction, which copies the preferences checkbox
        // (not this one) into ProcessEditorPanel.setIgnoreParameters, and then applies this
        // checkbox's own state to the selected editor frame.
        removeParmCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MenuBar.this.preferencesDialogAction.actionPerformed(null);

                JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
                // Other frame types ignore the toggle; the checkbox keeps its new state, and
                // addRDMSPanelActions resets it when a panel is next added.
                if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                    RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;

                    // get checkbox selected value
                    boolean hideParmsSelected = removeParmCheckBox.isSelected();
                    try {
                        // set hideinvalidParms for current remote dms panel
                        remoteDMSPanel.getRemoteDMSPanel().getPaCManController().setHideInvalidParms(hideParmsSelected);
                    } catch (Exception exc) {
                        // On failure the error is only logged, so the checkbox can show a state
                        // the controller never received.
                        logger.warn("Cannot call setHideInvalidParms", exc);
                    }
                }
            }
        });

        // test menu items
        testMenu = RB.makeMenu("PPE.", "mnuCodeTest.txt", "mnudescCodeTest.txt", "mnumnemCodeTest.txt");
        // The two test actions differ only in which frame action they forward to, testSaveAction
        // or testNoSaveAction.
        testSaveMenuItem = RB.makeMenuItem(testSaveMenuItemAction, "PPE.", "mnuCode_TestSave.txt",
                "mnudescCode_TestSave.txt", "mnumnemCode_TestSave.txt", "mnuacclCode_TestSave.txt");
        testNoSaveMenuItem = RB.makeMenuItem(testNoSaveMenuItemAction, "PPE.", "mnuCode_TestNoSave.txt",
                "mnudescCode_TestNoSave.txt", "mnumnemCode_TestNoSave.txt", "mnuacclCode_TestNoSave.txt");
        testMenu.add(testSaveMenuItem);
        testMenu.add(testNoSaveMenuItem);

        // add menu items to code menu
        codeMenu.add(parseMenuItem);
        // Code menu order: parse, reset, the test submenu, CMV, then description and the
        // hide-parameters checkbox, then the run-time option dialogs.
        codeMenu.add(resetMenuItem);
        codeMenu.add(testMenu);
        codeMenu.add(CMVMenuItem);
        codeMenu.addSeparator();
        codeMenu.add(processDescriptionMenuItem);
        codeMenu.add(removeParmCheckBox);
        codeMenu.addSeparator();

        // add run time options/processing options
        codeMenu.add(catalogListMenuItem);
        codeMenu.add(processOptionsMenuItem);
        codeMenu.add(processCDVUseMenuItem);
        codeMenu.add(parserOptionMenuItem);

        // The Help menu and the toolbar help button both end in showSASDocumentationURL.
        helpMenu = RB.makeMenu("PPE.", "mnuHelp.txt", "mnudescHelp.txt", "mnumnemHelp.txt");
        JMenuItem aboutMenuItem = RB.makeMenuItem(aboutMenuItemAction, "PPE.", "mnuHelp_About.txt",
                "mnudescHelp_About.txt", "mnumnemHelp_About.txt", "mnuacclHelp_About.txt");
        JMenuItem sasDocMenuItem = RB.makeMenuItem(sasDocumentationHelp, "PPE.", "mnuHelp_Documentation.txt",
                "mnudescHelp_Documentation.txt", "mnumnemHelp_Documentation.txt", "mnuacclHelp_Documentation.txt");
        helpMenu.add(sasDocMenuItem);
        helpMenu.add(aboutMenuItem);

        // quit menuItem and add a listener for it.
        quit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK, false));
        // The quit item is added last to the File menu, below the separator that follows the save
        // entries.
        quit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitApp();
            }
        });

        // add listeners to menus
        fileMenu.addMenuListener(new FileMenuListener());
        // Only File, Edit, Code and Window recompute their state when opened; Tools and Help keep
        // their items as built.
        editMenu.addMenuListener(new EditMenuListener());
        codeMenu.addMenuListener(new CodeMenuListener());
        window.addMenuListener(new WindowMenuListener());

        // add quit menuItem to fileMenu
        fileMenu.add(quit);

        // add listner for show options
        showOptions.addActionListener(new java.awt.event.ActionListener() {
            // Opens the editor options dialog, which is created on the first call and reused
            // afterwards.
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showOptionsDialog();
            }
        });

        // Only a value equal to "true", ignoring case, checks the box; any other string leaves it
        // unchecked.
        preferences.setState(ProcessEditorPanel.getIgnoreParameters().equalsIgnoreCase("true"));
        preferences.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MenuBar.this.preferencesDialogAction.actionPerformed(null);
            }
        });

        // Same rule as preferences: only "true", ignoring case, starts it checked.
        saveBeforeRun.setState(ProcessEditorPanel.getSaveBeforeRun().equalsIgnoreCase("true"));
        saveBeforeRun.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MenuBar.this.saveBeforeRunAction.actionPerformed(null);
            }
        });

        // add menu items to tool menu
        tools.add(showOptions);
        tools.add(preferences);
        tools.add(saveBeforeRun);
        tools.addSeparator();
        // Same pooling check as when the items were built, so setPoolMenuItem and
        // sasmanagerMenuItem are non-null whenever they are added.
        if (pacmanController.isPoolingEnabled()) {
            tools.add(setPoolMenuItem);
            tools.add(sasmanagerMenuItem);
        }
        tools.add(uploadGenericMenuItem);
        tools.add(jobEditorMenuItem);
        tools.addSeparator();
        tools.add(sasLibraryManagerMenuItem);

        // add the menus to the menu bar
        this.add(fileMenu);
        // Menus appear on the bar in the order they are added here.
        this.add(editMenu);
        this.add(codeMenu);
        this.add(tools);
        this.add(window);
        this.add(helpMenu);

        // set button actions and add to toolbar
        editorButton = new JButton(progedit);
        // Same effect as File > New: it opens a new frame through the desktop.
        editorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createFrame();
            }
        });
        // Every toolbar button gets zero insets and no painted border so that only the icon shows.
        editorButton.setMargin(new Insets(0, 0, 0, 0));
        editorButton.setBorderPainted(false);
        editorButton.setFocusPainted(true);
        editorButton.setToolTipText(RB.getStringResource("MenuBar.newTooltip.txt"));
        toolbar.add(editorButton);

        openButton = new JButton(fileopenicon);
        openButton.setMargin(new Insets(0, 0, 0, 0));
        openButton.setBorderPainted(false);
        openButton.setFocusPainted(true);
        openButton.setToolTipText(RB.getStringResource("MenuBar.openTooltip.txt"));
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Toolbar buttons reuse the menu actions and pass a null event, which none of
                // these actions read.
                openMenuItemAction.actionPerformed(null);
            }
        });
        toolbar.add(openButton);

        saveButton = new JButton(filesaveicon);
        saveButton.setMargin(new Insets(0, 0, 0, 0));
        saveButton.setBorderPainted(false);
        saveButton.setFocusPainted(true);
        saveButton.setToolTipText(RB.getStringResource("MenuBar.saveTooltip.txt"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveMenuItemAction.actionPerformed(null);
            }
        });
        toolbar.add(saveButton);
        toolbar.addSeparator();

        findButton = new JButton(findicon);
        findButton.setMargin(new Insets(0, 0, 0, 0));
        findButton.setBorderPainted(false);
        findButton.setFocusPainted(true);
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findMenuItemAction.actionPerformed(null);
            }
        });
        findButton.setToolTipText(RB.getStringResource("MenuBar.findTooltip.txt"));
        toolbar.add(findButton);

        cutButton = new JButton(cuticon);
        cutButton.setMargin(new Insets(0, 0, 0, 0));
        cutButton.setBorderPainted(false);
        cutButton.setFocusPainted(true);
        cutButton.setToolTipText(RB.getStringResource("MenuBar.cutTooltip.txt"));
        cutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cutMenuItemAction.actionPerformed(null);
            }
        });
        toolbar.add(cutButton);

        copyButton = new JButton(copyicon);
        copyButton.setMargin(new Insets(0, 0, 0, 0));
        copyButton.setBorderPainted(false);
        copyButton.setFocusPainted(true);
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyMenuItemAction.actionPerformed(null);
            }
        });
        copyButton.setToolTipText(RB.getStringResource("MenuBar.copyTooltip.txt"));
        toolbar.add(copyButton);

        pasteButton = new JButton(pasteicon);
        pasteButton.setMargin(new Insets(0, 0, 0, 0));
        pasteButton.setBorderPainted(false);
        pasteButton.setFocusPainted(true);
        pasteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pasteMenuItemAction.actionPerformed(null);
            }
        });
        pasteButton.setToolTipText(RB.getStringResource("MenuBar.pasteTooltip.txt"));
        toolbar.add(pasteButton);
        toolbar.addSeparator();

        submitButton = new JButton(executeicon);
        submitButton.setMargin(new Insets(0, 0, 0, 0));
        submitButton.setBorderPainted(false);
        submitButton.setFocusPainted(true);
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The submit button maps to the no-save test, so it runs the code without first
                // saving it through this action.
                testNoSaveMenuItemAction.actionPerformed(null);
            }
        });
        submitButton.setToolTipText(RB.getStringResource("MenuBar.submitToolTip.txt"));
        toolbar.add(submitButton);

        helpButton = new JButton(helpicon);
        helpButton.setMargin(new Insets(0, 0, 0, 0));
        helpButton.setBorderPainted(false);
        helpButton.setFocusPainted(true);
        helpButton.setToolTipText(RB.getStringResource("MenuBar.helpTooltip.txt"));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                logger.info("calling showSASDocumentationURL");

                // The help button calls the same method as the Help > Documentation item.
                showSASDocumentationURL();
            }
        });
        toolbar.add(helpButton);

        // set button status initially
        saveButton.setEnabled(false);
        // Save, find, cut, copy and paste start disabled until addRDMSPanelActions enables them
        // for a panel; new, open, submit and help start enabled.
        findButton.setEnabled(false);
        cutButton.setEnabled(false);
        copyButton.setEnabled(false);
        pasteButton.setEnabled(false);

        // Tracks which tab of the container's tabbed pane is showing; index 0 is the selector
        // explorer and index 1 the job log viewer.
        ContainerPanel.getTabbedpane().getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The listener is attached to the tabbed pane's model, so the event source is that
                // selection model.
                SingleSelectionModel model = (SingleSelectionModel) e.getSource();
                if (model.getSelectedIndex() == 0) {
                    selectorTabSelected = true;
                    logger.debug("SelectorExplorer tab is active");
                } else if (model.getSelectedIndex() == 1) {
                    selectorTabSelected = false;
                    logger.debug("JobLogViewer tab is active");
                }
            }
        });

        // add actions to minimize and restore windows
        minimizeAllWindowsMenuItem.addActionListener(new ActionListener() {
            // Iconifies every frame on the desktop; a frame that vetoes the change keeps its state
            // and the loop moves on to the next one.
            public void actionPerformed(ActionEvent e) {
                JInternalFrame[] currentWindows = desktop.getAllFrames();
                int numWindows = currentWindows.length;
                for (int frames = 0; frames < numWindows; frames++) {
                    try {
                        currentWindows[frames].setIcon(true);
                    } catch (PropertyVetoException pve) {
                    }
                }
            }
        });
        restoreAllWindowsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Restores every iconified frame; a veto is ignored in the same way as in the
                // minimize handler.
                JInternalFrame[] currentWindows = desktop.getAllFrames();
                int numWindows = currentWindows.length;
                for (int frames = 0; frames < numWindows; frames++) {
                    try {
                        currentWindows[frames].setIcon(false);
                    } catch (PropertyVetoException pve) {
                    }
                }
            }
        });

        // Created empty; doPopup refills it each time it is shown.
        selectorExplorerPopup = new JPopupMenu("Selector");
    }

    /**
     * openMenuItemAction reads getSelectedInternalFrame right after calling this and treats the
     * result as the new frame.
     */
    private void createFrame() {

        // create frame
        desktop.createFrame();
    }
    
    /**
     * Copies the preferences checkbox state into ProcessEditorPanel's ignore-parameters setting;
     * removeParmCheckBox also runs it.
     */
    private AbstractAction preferencesDialogAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            ProcessEditorPanel.setIgnoreParameters(preferences.getState());
        }
    };

    /**
     * Copies the saveBeforeRun checkbox state into ProcessEditorPanel's save-before-run setting.
     */
    private AbstractAction saveBeforeRunAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            ProcessEditorPanel.setSaveBeforeRun(saveBeforeRun.getState());
        }
    };

    /**
     * Forwards to the matching print action of an editor frame or a log frame; with any other
     * frame or none selected it does nothing.
     */
    public AbstractAction filePrintToPrinter = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            logger.debug("filePrint");
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().filePrintToPrinter.actionPerformed(null);
            } else if (currentSelectedInternalFrame instanceof RemoteDMSLogFrame) {
                RemoteDMSLogFrame remoteDMSPanel = (RemoteDMSLogFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSLogPanel().filePrintToPrinter.actionPerformed(null);
            }
        }
    };

    /**
     * Same dispatch as filePrintToPrinter, but to the frame's PDF action.
     */
    public AbstractAction filePrintToPDF = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            logger.debug("filePrint");
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().filePrintToPDF.actionPerformed(null);
            } else if (currentSelectedInternalFrame instanceof RemoteDMSLogFrame) {
                RemoteDMSLogFrame remoteDMSPanel = (RemoteDMSLogFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSLogPanel().filePrintToPDF.actionPerformed(null);
            }
        }
    };

    /**
     * Same dispatch as filePrintToPrinter, but to the frame's print-to-screen action.
     */
    public AbstractAction filePrintToScreen = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            logger.debug("filePrint");
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().filePrintToScreen.actionPerformed(null);
            } else if (currentSelectedInternalFrame instanceof RemoteDMSLogFrame) {
                RemoteDMSLogFrame remoteDMSPanel = (RemoteDMSLogFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSLogPanel().filePrintToScreen.actionPerformed(null);
            }
        }
    };

    /**
     * Brings the bar in line with a panel that has become current: cut, copy, paste, undo, redo,
     * select-all and clear-all follow the panel's can* answers, while the save, parse, test and
     * code-option entries depend on view-only mode. For a view-only panel, for example, save and
     * submit are disabled but copy still follows canCopy().
     */
    public void addRDMSPanelActions(ProcessEditorPanel rdmspanel) {
        currentRDMSPanel = rdmspanel;
        findButton.setEnabled(true);
        cutButton.setEnabled(currentRDMSPanel.canCut());
        copyButton.setEnabled(currentRDMSPanel.canCopy());
        pasteButton.setEnabled(currentRDMSPanel.canPaste());

        // A view-only panel turns off every entry that would change or run the code, including the
        // test submenu and the toolbar save and submit buttons.
        if (rdmspanel.viewOnlyMode()) {
            refreshMenuItem.setEnabled(false);
            saveAsMenuItem.setEnabled(false);
            saveSourceAsMenuItem.setEnabled(false);
            saveMenuItem.setEnabled(false);
            saveButton.setEnabled(false);
            parseMenuItemAction.setEnabled(false);
            testMenu.setEnabled(false);
            testNoSaveMenuItemAction.setEnabled(false);
            testSaveMenuItemAction.setEnabled(false);
            CMVMenuItemAction.setEnabled(false);
            processDescriptionAction.setEnabled(false);
            removeParmCheckBox.setEnabled(false);
            catalogListMenuItemAction.setEnabled(false);
            logChecksMenuItemAction.setEnabled(false);
            processCDVUseAction.setEnabled(false);
            parserOptionAction.setEnabled(false);
            submitButton.setEnabled(false);
        } else {
            refreshMenuItem.setEnabled(true);
            saveAsMenuItem.setEnabled(true);
            saveSourceAsMenuItem.setEnabled(true);
            saveMenuItem.setEnabled(true);
            saveButton.setEnabled(true);
            parseMenuItemAction.setEnabled(true);
            testMenu.setEnabled(true);
            testNoSaveMenuItemAction.setEnabled(true);
            testSaveMenuItemAction.setEnabled(true);
            CMVMenuItemAction.setEnabled(true);
            processDescriptionAction.setEnabled(true);
            removeParmCheckBox.setEnabled(true);
            catalogListMenuItemAction.setEnabled(true);
            logChecksMenuItemAction.setEnabled(true);
            processCDVUseAction.setEnabled(true);
            parserOptionAction.setEnabled(true);
            submitButton.setEnabled(true);
        }

        // These are set the same way for view-only and editable panels, so a view-only panel can
        // still enable copy or select all.
        undoMenuItemAction.setEnabled(currentRDMSPanel.canUndo());
        redoMenuItemAction.setEnabled(currentRDMSPanel.canRedo());
        cutMenuItemAction.setEnabled(currentRDMSPanel.canCut());
        copyMenuItemAction.setEnabled(currentRDMSPanel.canCopy());
        pasteMenuItemAction.setEnabled(currentRDMSPanel.canPaste());
        selectAllMenuItemAction.setEnabled(currentRDMSPanel.canSelectAll());
        clearAllMenuItemAction.setEnabled(currentRDMSPanel.canClearAll());
        findMenuItemAction.setEnabled(true);
        goToLineMenuItemAction.setEnabled(true);

        // Shows this panel's own hide-invalid-parameters state instead of whatever the previous
        // panel left behind.
        removeParmCheckBox.setState(rdmspanel.getPaCManController().hideInvalidParms());
    }

    /**
     * Disables what addRDMSPanelActions enabled, except saveMenuItem and the parse, test, CMV and
     * description entries; the File and Code menu listeners recheck those when their menus open.
     */
    public void removeRDMSPanelActions(ProcessEditorPanel rdmspanel) {
        currentRDMSPanel = null;
        findButton.setEnabled(false);
        submitButton.setEnabled(false);
        cutButton.setEnabled(false);
        copyButton.setEnabled(false);
        pasteButton.setEnabled(false);

        refreshMenuItem.setEnabled(false);
        saveAsMenuItem.setEnabled(false);
        saveSourceAsMenuItem.setEnabled(false);
        logChecksMenuItemAction.setEnabled(false);
        processCDVUseAction.setEnabled(false);
        parserOptionAction.setEnabled(false);
        catalogListMenuItemAction.setEnabled(false);
        undoMenuItemAction.setEnabled(false);
        redoMenuItemAction.setEnabled(false);
        cutMenuItemAction.setEnabled(false);
        copyMenuItemAction.setEnabled(false);
        pasteMenuItemAction.setEnabled(false);
        selectAllMenuItemAction.setEnabled(false);
        clearAllMenuItemAction.setEnabled(false);
        findMenuItemAction.setEnabled(false);
        goToLineMenuItemAction.setEnabled(false);
        saveButton.setEnabled(false);
    }

    /**
     * These three change only the toolbar buttons; the matching Edit menu actions are recomputed
     * when that menu opens.
     */
    public void enableCutToolBar(boolean setShowing) {
        cutButton.setEnabled(setShowing);
    }

    public void enableCopyToolBar(boolean setShowing) {
        copyButton.setEnabled(setShowing);
    }

    public void enablePasteToolBar(boolean setShowing) {
        pasteButton.setEnabled(setShowing);
    }

    /**
     * Returns the shared popup that SelectorPopupTrigger refills before each show.
     */
    public JPopupMenu getSelectorExplorerMenu() {
        return selectorExplorerPopup;
    }

    public AbstractAction newMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            createFrame();
        }
    };

    /**
     * Reuses the selected editor frame when it is unchanged and empty; otherwise it opens a new
     * frame and runs the open action there. Cases: a clean, empty editor frame opens in place; a
     * dirty or non-empty one gets a new frame; no editor frame selected (a log frame, for example)
     * also creates a frame.
     */
    public AbstractAction openMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            boolean useNewWindow = false;
            boolean noInternalFrame = true;
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                noInternalFrame = false;
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;

                // Both tests must pass: a frame with unsaved changes, or with any text, is left
                // untouched.
                if ((!remoteDMSPanel.getIsDirty()) && (!remoteDMSPanel.getHasText())) {
                    remoteDMSPanel.getRemoteDMSPanel().openSASAction.actionPerformed(null);
                } else {
                    useNewWindow = true;
                    createFrame();
                }
            }

            // Both the new-window case and the no-frame case re-read the selected frame, because
            // createFrame is expected to make the new frame the selected one.
            if (useNewWindow || noInternalFrame) {
                if (noInternalFrame) {
                    createFrame();
                }
                // get the newly created frame
                currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
                // If the newly selected frame is not an editor frame, nothing is opened.
                if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                    RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                    remoteDMSPanel.getRemoteDMSPanel().openSASAction.actionPerformed(null);
                }
            }
        }
    };

    /**
     * Refresh, save, save-as and save-source-as each forward to the same-named action of the
     * selected editor frame and ignore log frames.
     */
    private AbstractAction refreshMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().refreshAction.actionPerformed(null);
            }
        }
    };

    private AbstractAction saveMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().saveSASAction.actionPerformed(null);
            }
        }
    };

    private AbstractAction saveAsMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().saveSASAsAction.actionPerformed(null);
            }
        }
    };

    private AbstractAction saveSourceAsMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().saveSourceAsAction.actionPerformed(null);
            }
        }
    };

    /**
     * Despite the name, this runs the frame's processSettingsAction, the process options dialog.
     */
    private AbstractAction logChecksMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().processSettingsAction.actionPerformed(null);
            }
        }
    };

    /**
     * Shows a three-choice dialog for the parser option stored as "B", "M" or "N" on the frame's
     * controller. A stored "B" preselects the first button and "N" the third; any other value,
     * null included, preselects "M". The option is written back only when the user confirms.
     */
    private AbstractAction parserOptionAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                // Button labels come from resources, while the dialog title passed below is a
                // fixed English string.
                String optB = RB.getStringResource("PPE.", "parseB.txt");
                String optM = RB.getStringResource("PPE.", "parseM.txt");
                String optN = RB.getStringResource("PPE.", "parseN.txt");
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                JRadioButton rdoMessageAndBlock = new JRadioButton(optB);
                JRadioButton rdoMessageOnly = new JRadioButton(optM);
                JRadioButton rdoNoMessageOrBlock = new JRadioButton(optN);
                JPanel options = new JPanel(new BorderLayout());
                options.add(rdoMessageAndBlock, BorderLayout.NORTH);
                options.add(rdoMessageOnly, BorderLayout.CENTER);
                options.add(rdoNoMessageOrBlock, BorderLayout.SOUTH);

                ButtonGroup buttonGroup = new ButtonGroup();
                buttonGroup.add(rdoMessageAndBlock);
                buttonGroup.add(rdoMessageOnly);
                buttonGroup.add(rdoNoMessageOrBlock);

                String use = remoteDMSPanel.getRemoteDMSPanel().getPaCManController().getParserOption();
                if ("B".equals(use)) {
                    rdoMessageAndBlock.setSelected(true);
                } else if ("N".equals(use)) {
                    rdoNoMessageOrBlock.setSelected(true);
                } else {
                    rdoMessageOnly.setSelected(true);
                }
                // showConfirmDialog returns 0 (OK_OPTION) for OK; cancel or closing the dialog
                // skips the write, so the stored value stays unchanged.
                if (0 == JOptionPane.showConfirmDialog(desktop, options, "Run-Time Execution Options",
                        JOptionPane.OK_CANCEL_OPTION)) {
                    if (rdoMessageAndBlock.isSelected()) {
                        use = "B";
                    } else if (rdoNoMessageOrBlock.isSelected()) {
                        use = "N";
                    } else {
                        use = "M";
                    }
                    remoteDMSPanel.getRemoteDMSPanel().getPaCManController().setParserOption(use);
                }
            }
        }
    };

    /**
     * Same pattern as parserOptionAction, with the codes "A" (always), "O" (optionally) and "N"
     * (never). A stored null or unrecognised value shows Optionally, and OK then saves "O".
     */
    private AbstractAction processCDVUseAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                // These labels and the dialog title are fixed English strings, unlike the
                // resource-based labels in the parser dialog.
                JRadioButton rdoAlwaysUseCDV = new JRadioButton("Always");
                JRadioButton rdoOptionallyUseCDV = new JRadioButton("Optionally");
                JRadioButton rdoNeverUseCDV = new JRadioButton("Never");
                JPanel options = new JPanel(new BorderLayout());
                options.add(rdoAlwaysUseCDV, BorderLayout.NORTH);
                options.add(rdoOptionallyUseCDV, BorderLayout.CENTER);
                options.add(rdoNeverUseCDV, BorderLayout.SOUTH);

                ButtonGroup buttonGroup = new ButtonGroup();
                buttonGroup.add(rdoAlwaysUseCDV);
                buttonGroup.add(rdoOptionallyUseCDV);
                buttonGroup.add(rdoNeverUseCDV);

                String use = remoteDMSPanel.getRemoteDMSPanel().getPaCManController().getProcessCDVUse();
                if ("A".equals(use)) {
                    rdoAlwaysUseCDV.setSelected(true);
                } else if ("N".equals(use)) {
                    rdoNeverUseCDV.setSelected(true);
                } else {
                    rdoOptionallyUseCDV.setSelected(true);
                }
                if (0 == JOptionPane.showConfirmDialog(desktop, options, "Process Can Use CDV",
                        JOptionPane.OK_CANCEL_OPTION)) {
                    if (rdoAlwaysUseCDV.isSelected()) {
                        use = "A";
                    } else if (rdoNeverUseCDV.isSelected()) {
                        use = "N";
                    } else {
                        use = "O";
                    }
                    remoteDMSPanel.getRemoteDMSPanel().getPaCManController().setProcessCDVUse(use);
                }
            }
        }
    };

    /**
     * Forwards to the selected editor frame's catalogList action; log frames are ignored.
     */
    private AbstractAction catalogListMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().catalogList.actionPerformed(null);
            }
        }
    };

    /**
     * The SAS manager client is created on first use and then reused, so later calls show the same
     * dialog again. A client closed through its File > Close is replaced by a new one.
     */
    private AbstractAction sasmanagerMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (sasmanagerClient == null || !sasmanagerClient.isDisplayable()) {
                sasmanagerClient = new SASManagerClient(pacmanController.getConnectionProps(), pacmanController,
                        pacmanController.getApplicationFactory());
            }

            sasmanagerClient.showDialog();
        }
    };

    /**
     * Opens the SelectorExporter dialog; when a tree node is selected, its FileInfo is passed
     * under "parentPath", and otherwise the map is empty.
     */
    private AbstractAction uploadGenericMenuItemAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            try {

                TreePath currentSelectedPath = selectorTree.getSelectionPath();
                FileInfo cinf = null;

                Map argMap = new HashMap();

                if (currentSelectedPath != null) {

                    // Assumes the selected node is an ExplorerTreeNode holding a FileInfo; a
                    // failing cast lands in the catch below, and the dialog is not shown.
                    ExplorerTreeNode tn = (com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode) getTreeNode(currentSelectedPath);
                    cinf = (FileInfo) tn.getUserObject();
                    argMap.put("parentPath", cinf);
                }
                SelectorExporter advancedLoader = new SelectorExporter(argMap, selectorController);
                advancedLoader.showDialog();
            } catch (Exception ex) {
                // Any failure, including the casts above, is logged as a warning and the dialog is
                // not shown.
                logger.warn("Cannot Open  Advanced Loader", ex);
            }
        }
    };

    /**
     * Wraps the static showJobEditor; because that method catches its own exceptions, this catch
     * sees little.
     */
    private AbstractAction jobEditorMenuItemAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            try {
                showJobEditor();
            } catch (Exception ex) {
                logger.warn("Cannot Open  Job Editor", ex);
            }
        }
    };

    /**
     * Builds a new library editor on every click, parented to the desktop.
     */
    private AbstractAction sasLibraryManagerMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // open sasLibrary editor
            SASLibraryEditor sasLibraryEditor = new SASLibraryEditor(desktop, selectorController);
            sasLibraryEditor.showDialog();
        }

    };

    /**
     * Lets the user choose a pool in a confirm dialog. A new chooser is built each time,
     * preselected with the controller's current pool, and closed after either answer.
     */
    private AbstractAction setPoolMenuItemAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            SASPoolChooser sasPoolChooser = new SASPoolChooser(new Hashtable(),
                    pacmanController.getSASManagerController(), true);
            sasPoolChooser.setSelectedPool(pacmanController.getPool());
            sasPoolChooser.setPreferredSize(new Dimension(550, 100));

            if (0 == JOptionPane.showConfirmDialog(desktop, sasPoolChooser, "Set Pool", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE)) {
                // Confirming with nothing selected calls setPool(null), so OK with an empty choice
                // clears the pool.
                pacmanController.setPool(sasPoolChooser.getSelectedPool() != null ? sasPoolChooser.getSelectedPool()
                        .getName() : null);
            }

            // close sasPoolChooser
            sasPoolChooser.close();
        }

    };

    /**
     * Undo and redo go through the editor document's undo manager; log frames are not handled, so
     * both do nothing there.
     */
    private AbstractAction undoMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().getCodeEditorDocument()
                        .getUndoManager().doUndo();
            }
        }
    };

    private AbstractAction redoMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().getCodeEditorDocument()
                        .getUndoManager().doRedo();
            }
        }
    };

    /**
     * Cut and paste act only on editor frames; with a log frame selected they do nothing.
     */
    private AbstractAction cutMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().cut();
            }
        }
    };

    /**
     * Copy works for both frame kinds, taking text from the log frame's list viewer pane when a
     * log is selected.
     */
    private AbstractAction copyMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().copy();
            } else if (currentSelectedInternalFrame instanceof RemoteDMSLogFrame) {
                RemoteDMSLogFrame remoteDMSLogframe = (RemoteDMSLogFrame) currentSelectedInternalFrame;
                remoteDMSLogframe.getRemoteDMSLogPanel().getLogListViewer().getEditorPane().copy();
            }
        }
    };

    private AbstractAction pasteMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().paste();
            }
        }
    };

    /**
     * Select all, clear all, find and go-to-line all have an editor branch and a log branch that
     * call the same method on different panes.
     */
    private AbstractAction selectAllMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().selectAll();
            } else if (currentSelectedInternalFrame instanceof RemoteDMSLogFrame) {
                RemoteDMSLogFrame remoteDMSLogframe = (RemoteDMSLogFrame) currentSelectedInternalFrame;
                remoteDMSLogframe.getRemoteDMSLogPanel().getLogListViewer().getEditorPane().selectAll();
            }
        }
    };

    /**
     * Clearing goes through the document's doClearAll for editor and log frames alike.
     */
    private AbstractAction clearAllMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().getCodeEditorDocument().doClearAll();
            } else if (currentSelectedInternalFrame instanceof RemoteDMSLogFrame) {
                RemoteDMSLogFrame remoteDMSLogframe = (RemoteDMSLogFrame) currentSelectedInternalFrame;
                remoteDMSLogframe.getRemoteDMSLogPanel().getLogListViewer().getEditorPane().getCodeEditorDocument()
                        .doClearAll();
            }
        }
    };

    /**
     * Opens the pane's own find dialog; the toolbar find button calls this as well.
     */
    private AbstractAction findMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().dlgFind();
            } else if (currentSelectedInternalFrame instanceof RemoteDMSLogFrame) {
                RemoteDMSLogFrame remoteDMSLogframe = (RemoteDMSLogFrame) currentSelectedInternalFrame;
                remoteDMSLogframe.getRemoteDMSLogPanel().getLogListViewer().getEditorPane().dlgFind();
            }
        }
    };

    private AbstractAction goToLineMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().getCodeEditor().getEditorPane().dlgGoToLine();
            } else if (currentSelectedInternalFrame instanceof RemoteDMSLogFrame) {
                RemoteDMSLogFrame remoteDMSLogframe = (RemoteDMSLogFrame) currentSelectedInternalFrame;
                remoteDMSLogframe.getRemoteDMSLogPanel().getLogListViewer().getEditorPane().dlgGoToLine();
            }
        }
    };

    /**
     * Forwards to the selected editor frame's testSaveAction.
     */
    private AbstractAction testSaveMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().testSaveAction.actionPerformed(null);
            }
        }
    };

    /**
     * Forwards to the frame's testNoSaveAction; the toolbar submit button calls this too.
     */
    private AbstractAction testNoSaveMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().testNoSaveAction.actionPerformed(null);
            }
        }
    };

    /**
     * Parse, reset and CMV each forward to the same-named action of the selected editor frame.
     */
    private AbstractAction parseMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().parseAction.actionPerformed(null);
            }
        }
    };

    private AbstractAction resetMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().resetAction.actionPerformed(null);
            }
        }
    };

    private AbstractAction CMVMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().CMVAction.actionPerformed(null);
            }
        }
    };

    /**
     * Edits the process description in a text area inside an OK/Cancel option pane. A null
     * description starts the area empty. Only OK writes the edited text back to the controller;
     * Cancel or closing the window leaves the stored description untouched.
     */
    private AbstractAction processDescriptionAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                // open up box with current value
                String description = "";
                // get process description
                if (remoteDMSPanel.getRemoteDMSPanel().getPaCManController().getProcessDescription() != null) {
                    description = remoteDMSPanel.getRemoteDMSPanel().getPaCManController().getProcessDescription();
                }

                // The text area is wrapped in a scroll pane, and the dialog is sized 400 by 300
                // below so that long descriptions fit.
                JTextArea ta = new JTextArea(description);
                JScrollPane scroll = new JScrollPane(ta);
                /* either ok or cancel */
                JOptionPane jop = new JOptionPane(scroll, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

                JDialog dialog = jop.createDialog(scroll, RB.getStringResource("PPE.", "mnuCode_ProcessDesc.txt"));
                dialog.setSize(400, 300);
                // Dialogs from JOptionPane.createDialog are modal, so this call blocks until the
                // user closes the dialog, and getValue is read only afterwards.
                dialog.show();/*
                               * make sure that user hits OK button not the X
                               */
                Object selectedValue = jop.getValue();
                int okCan = 2; /*
                                * assume cancel; the value is an Integer containing the button you clicked, or a
                                * CLOSED_OPTION if the option pane was closed
                                */
                if (selectedValue instanceof Integer) {
                    okCan = ((Integer) selectedValue).intValue();
                }
                /*
                 * OK_OPTION means user hits space bar (enter) or hits OK otherwise, user wants to cancel immediately
                 */
                if (JOptionPane.OK_OPTION == okCan) { // user hit OK button
                    description = ta.getText(); // pick up new description
                    // set new description
                    remoteDMSPanel.getRemoteDMSPanel().getPaCManController().setProcessDescription(description);
                    dialog.dispose(); // close dialog
                } else { // user hit cancel: don't peek at text of description
                    dialog.dispose(); // close dialog
                }

            }
        }
    };

    private AbstractAction viewRBVMenuItemAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                remoteDMSPanel.getRemoteDMSPanel().showRBVAction.actionPerformed(null);
            }
        }
    };

    /**
     * Backs the Help > Documentation item.
     */
    private AbstractAction sasDocumentationHelp = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            showSASDocumentationURL();
        }
    };

    /**
     * Shows the about text with an "Audit ON" line while auditing is enabled. The dialog also
     * answers hidden mouse gestures: a double click with Shift+Ctrl toggles auditing and refreshes
     * the message; a single click with Shift+Alt or Shift+Meta requests garbage collection; a
     * single click with Alt or Meta alone logs memory use.
     */
    private AbstractAction aboutMenuItemAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {

            final String title = RB.getStringResource("PPE.", "msgAboutDialogTitle.txt");
            final String text = RB.getStringResource("PPE.", "msgAboutDialogText.txt");

            final JOptionPane jp = new JOptionPane(text + (pacmanController.getAudit() ? "\nAudit ON\n" : "\n"), JOptionPane.PLAIN_MESSAGE);
            final JDialog jd = jp.createDialog(desktop, title);
            jd.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {

                    // double click and shift-ctrl: set/unset audit
                    boolean shiftPressed = e.isShiftDown();
                    boolean ctrlPressed = e.isControlDown();
                    // The branches are tested in order, so a single Shift+Alt click runs garbage
                    // collection and never reaches the memory branch.
                    if (e.getClickCount() == 2 && shiftPressed && ctrlPressed) {
                        pacmanController.setAudit(!pacmanController.getAudit());
                        jp.setMessage(text + (pacmanController.getAudit() ? "\nAudit ON\n" : "\n"));
                        jp.repaint();
                    }

                    // single click and shift-alt/meta: run gc
                    else if (e.getClickCount() == 1 && shiftPressed && (e.isAltDown() || e.isMetaDown())) {
                        Runtime exEnv = Runtime.getRuntime();
                        logger.info("Requesting garabage collection...");
                        exEnv.gc();
                        logger.info("Garabage collection done.");
                    }

                    // single click and alt/meta: print memory information
                    else if (e.getClickCount() == 1 && (e.isAltDown() || e.isMetaDown())) {
                        // The percentage is used divided by total, times 100, then truncated:
                        // total 200 MB with 50 MB free gives used 150 MB and 75%.
                        Runtime exEnv = Runtime.getRuntime();
                        long total = exEnv.totalMemory();
                        long free = exEnv.freeMemory();
                        long used = total - free;
                        logger.info("MEMORY: total=" + total + " free=" + free + " used=" + used + " "
                                + (long) (((double) used / (double) total) * 100) + "%");
                    }
                }
            });
            jd.show();
        }
    };

    /**
     * The last component of the path must be a DefaultMutableTreeNode, or the cast throws
     * ClassCastException.
     */
    static DefaultMutableTreeNode getTreeNode(TreePath path) {
        return (DefaultMutableTreeNode) (path.getLastPathComponent());
    }

    /**
     * Always opens a new frame through the desktop, with the viewOnly flag passed along.
     */
    public static void openSASFileInfo(FileInfo fi, boolean viewOnly) {

        desktop.createFrame(fi, viewOnly);
    }

    /**
     * Opens the log for the selected tree node; with no selection it does nothing. The FileInfo
     * overload does the work.
     */
    public static void openLogFileInfo() {

        TreePath currentSelectedPath = selectorTree.getSelectionPath();
        if (currentSelectedPath != null) {

            ExplorerTreeNode tn = (com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode) getTreeNode(currentSelectedPath);
            FileInfo cinf = (FileInfo) tn.getUserObject();
            openLogFileInfo(cinf);
        }
    }

    /**
     * Any failure from desktop.createLog is logged as a warning and not rethrown.
     */
    public static void openLogFileInfo(FileInfo fileInf) {

        try {
            desktop.createLog(fileInf);
        } catch (Exception ex) {
            logger.warn("Cannot create log " + fileInf.getName() + " file", ex);
        }
    }

    /**
     * Same as openLogFileInfo but for listing files; with no selection it does nothing.
     */
    public static void openLstFileInfo() {

        TreePath currentSelectedPath = selectorTree.getSelectionPath();
        if (currentSelectedPath != null) {

            ExplorerTreeNode tn = (com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode) getTreeNode(currentSelectedPath);
            FileInfo cinf = (FileInfo) tn.getUserObject();
            openLstFileInfo(cinf);
        }
    }

    /**
     * Failures from desktop.createLst are logged as a warning and not rethrown.
     */
    public static void openLstFileInfo(FileInfo fileInf) {

        try {
            desktop.createLst(fileInf);
        } catch (Exception ex) {
            logger.warn("Cannot create lst " + fileInf.getName() + " file", ex);
        }
    }

    /**
     * Opens the selected tree node's data in a new DataExplorer built from a copy of the
     * connection properties. The explorer is cached in dataExplorerDialogs so that close() can
     * shut it. The first explorer for a path is stored under the path itself; later ones get "___"
     * plus the counter, so opening "/d/x" three times gives the keys "/d/x", "/d/x___0" and
     * "/d/x___1".
     */
    public void showTable() {

        try {
            TreePath currentSelectedPath = selectorTree.getSelectionPath();
            if (currentSelectedPath != null) {

                // get props of current connection
                Hashtable props = new Hashtable(pacmanController.getConnectionProps());
                // The copy drops any "initialFileInfos" entry from the connection properties; the
                // file to open travels instead in the table passed to fileOpenData below.
                props.remove("initialFileInfos");

                // create initialFileInfos Hashtable
                Hashtable initialFileInfos = new Hashtable();

                ExplorerTreeNode tn = (com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode) getTreeNode(currentSelectedPath);
                FileInfo file = (FileInfo) tn.getUserObject();
                logger.debug("Preparing to launch: " + file.getDomainURI());
                // A single entry, keyed by Integer 0, holds the selected file.
                initialFileInfos.put(new Integer(0), file);

                DataExplorer dataExplorer = new DataExplorer(props, pacmanController.getApplicationFactory());

                // reference Hashtable to store dialogs for each data explorer initiated
                String path = file.getPath();
                logger.debug("Path is: " + path);
                // Without the suffix, a second explorer on the same path would replace the first
                // in the table, and close() would never reach the first one.
                if (dataExplorerDialogs.size() > 0) {
                    if (dataExplorerDialogs.containsKey(path)) {
                        String newkey = path;
                        newkey = newkey.concat("___").concat(Integer.toString(counter));
                        counter++;
                        logger.debug("caching de dialog: " + newkey);
                        dataExplorerDialogs.put(newkey, dataExplorer);
                    } else {
                        logger.debug("caching de dialog: " + path);
                        dataExplorerDialogs.put(path, dataExplorer);
                    }
                } else {
                    logger.debug("caching de dialog: " + path);
                    dataExplorerDialogs.put(path, dataExplorer);
                }

                // show the frame and open the data
                dataExplorer.showFrame(this);
                // The file table is passed as the ActionEvent source, with id 0 and an empty
                // command string.
                dataExplorer.getDEController().getDEActions().fileOpenData.actionPerformed(new ActionEvent(
                        initialFileInfos, 0, ""));
                // Runs after the open action, once the data has been requested.
                dataExplorer.getDEController().setCurrSelectedResponsesAll();
            }
        } catch (Exception e) {
            // Any failure, including a cast of the selected node, is printed to standard error and
            // the explorer is not cached beyond that point.
            e.printStackTrace();
        }
    }

    /**
     * Builds the job editor URL from the selected FileInfo and opens it through
     * Application.showDocument. With base URL E, path /p/j and types [t1, t2], the result is
     * E?childIds=/p/j&childTypes=t1&t2.
     */
    public static void showJobEditor() {
        try {

            String jobEditorURL = selectorController.getJobEditorApplicationURL();
            ArrayList types = selectorController.getJobEditorApplicationTypes();
            TreePath currentSelectedPath = selectorTree.getSelectionPath();
            if (currentSelectedPath != null) {

                ExplorerTreeNode tn = (com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode) getTreeNode(currentSelectedPath);
                FileInfo file = (FileInfo) tn.getUserObject();
                // A node whose user object is null gets only a debug log, and the plain base URL
                // is opened below.
                if (file != null) {
                    StringBuffer buf = new StringBuffer().append(jobEditorURL);
                    buf.append("?childIds=");
                    buf.append(file.getPath());
                    buf.append("&childTypes=");

                    int i = 0;
                    // The built string is copied back only when the type list is non-empty; with
                    // no types the base URL is opened without query parameters.
                    if (types.size() > 0) {
                        buf.append(types.get(0));

                        for (i = 1; i < types.size(); i++) {
                            buf.append("&");
                            buf.append(types.get(i));
                        }
                        jobEditorURL = buf.toString();
                    }

                } else {
                    logger.debug("Error Getting file.\n Unable to launch Job Editor.");
                }
            }

            // Runs whether or not anything was selected, so the editor opens at the bare URL when
            // no node is selected.
            Application.showDocument(jobEditorURL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same URL building as showJobEditor, using the job log viewer's URL and type list.
     */
    public static void showJobLogViewer() {
        try {

            String jobLogViewerURL = selectorController.getJobLogViewerApplicationURL();
            ArrayList types = selectorController.getJobLogViewerApplicationTypes();

            TreePath currentSelectedPath = selectorTree.getSelectionPath();
            if (currentSelectedPath != null) {
                ExplorerTreeNode tn = (com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode) getTreeNode(currentSelectedPath);
                FileInfo file = (FileInfo) tn.getUserObject();
                if (file != null) {
                    StringBuffer buf = new StringBuffer().append(jobLogViewerURL);
                    buf.append("?childIds=");
                    buf.append(file.getPath());
                    buf.append("&childTypes=");
                    int i = 0;
                    if (types.size() > 0) {
                        buf.append(types.get(0));
                        for (i = 1; i < types.size(); i++) {
                            buf.append("&");
                            buf.append(types.get(i));
                        }
                        jobLogViewerURL = buf.toString();
                    }
                } else {
                    logger.debug("Error Getting file.\n Unable to launch Job Log Viewer.");
                }
            }

            // As with the job editor, the viewer opens at the bare URL when there is no selection
            // or the type list is empty.
            Application.showDocument(jobLogViewerURL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a fixed documentation URL through Application.showDocument; failures are only logged.
     */
    private void showSASDocumentationURL()
    {
        String url = "http://support.ralnoro.com/onlinedoc/913/docMainpage.jsp";
        
        try {
            Application.showDocument(url);
        }

        catch (Exception ex) {
            logger.warn(
                    "Cannot show document with native app.  Attempting to launch via command line.  Root cause is:",
                    ex);
        }
    }
    
    /**
     * Opens the selected tree file in an editor. It reuses the selected editor frame when that
     * frame is clean and empty, and otherwise opens a new frame. With no selection it does
     * nothing.
     */
    public static void openSelectorSASFile() {
        TreePath currentSelectedPath = selectorTree.getSelectionPath();
        if (currentSelectedPath != null) {

            ExplorerTreeNode tn = (com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode) getTreeNode(currentSelectedPath);
            FileInfo cinf = (FileInfo) tn.getUserObject();
            // copy a local fileinfo for open
            if ("LOCAL".equals(cinf.getSource())) {
                // The comparator is cleared on the tree's own FileInfo before the copy is made, so
                // the node's object is changed as well; the editor then works on the copy.
                cinf.setFileComparator(null);
                cinf = new FileInfo(cinf);
            }

            // reuse the active frame if it is unchanged and empty, otherwise open a new frame
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            // The reuse rule matches openMenuItemAction: no unsaved changes and no text.
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                if ((!remoteDMSPanel.getIsDirty()) && (!remoteDMSPanel.getHasText())) {
                    remoteDMSPanel.getRemoteDMSPanel().setSelectorTreeNode(cinf);
                } else {
                    openSASFileInfo(cinf, false);
                }
            } else {
                openSASFileInfo(cinf, false);
            }
        }
    }

    /**
     * Closes in order: the job log viewer, then the manager client and the data explorers, and
     * finally the desktop.
     */
    public void exitApp() {
        // close job log viewer
        jobLogViewer.closeAction.actionPerformed(null);

        // close other items if any
        close(false);

        desktop.exitApp();
    }

    /**
     * The forceClose flag goes only to the manager client; each DataExplorer is closed with true
     * whatever the flag. Each key is removed from the table after its explorer is closed.
     */
    public void close(boolean forceClose) {
        if (sasmanagerClient != null) {
            sasmanagerClient.close(forceClose);
        }

        // loop thru Data Explorers and call close
        Enumeration en = dataExplorerDialogs.keys();

        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            logger.debug("removing key element is " + key);
            DataExplorer de = (DataExplorer) dataExplorerDialogs.get(key);
            if (de != null) {
                logger.debug("About to close DE...");
                de.close(true);
            }

            // clear value from hashtable
            dataExplorerDialogs.remove(key);
        }
    }

    public void showContent(LogItem tn, String file) {

        String label = tn.getLabel();

        if (tn.isLeaf()) {
            LogItem pn = (LogItem) tn.getParent();
            label = label + " of " + pn.getLabel();
        }
        String url = "file:///" + file.replace('\\', '/');

        // Any os.name that contains "Windows" takes the shell path.
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            launchAppInThreadOnFile(file);
        } else {
            try {
                Application.showDocument(url);
            }

            catch (Exception ex) {
                logger.warn(
                        "Cannot show document with native app.  Attempting to laucnh via command line.  Root cause is:",
                        ex);
            }
        }
    }

    /**
     * A null file starts no thread and does nothing.
     */
    private void launchAppInThreadOnFile(String file) {
        if (file != null) {
            // launch native app
            AppThread newAppThread = new AppThread(file);
            newAppThread.start();
        }
    }

    /**
     * Opens a file with rundll32 and url.dll's FileProtocolHandler and logs the command output. If
     * the command writes anything to standard error, the user is asked whether to retry. The
     * command runs at most 10 times, and then the file is marked for deletion when the JVM exits.
     */
    private class AppThread extends Thread {
        private java.lang.String file;

        public AppThread(String inFile) {
            file = inFile;
        }

        public void run() {
            try {
                boolean errors = false;
                boolean rerun = false;
                int runCount = 0;

                do {

                    String[] command = new String[] { "rundll32", "url.dll,FileProtocolHandler", file };
                    logger.debug("    running command = " + command[0] + " " + command[1] + " " + command[2]);
                    String s = null;
                    String errorText = null;
                    Process p = Runtime.getRuntime().exec(command);

                    // Standard output is read to its end before standard error, and each line goes
                    // to the debug log.
                    BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

                    BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));

                    // read the output from the command
                    while ((s = stdInput.readLine()) != null) {
                        logger.debug(s);
                    }

                    // read any error output
                    errors = false;
                    errorText = null;
                    rerun = false;

                    // Error lines are joined with newlines, and any line at all counts as an
                    // error, even if the process succeeded.
                    while ((s = stdError.readLine()) != null) {
                        errorText = ((errorText != null) ? errorText + "\n" : "") + s;
                        errors = true;
                    }

                    // The count rises on every run, so "Yes" after the tenth run still ends the
                    // loop.
                    runCount++;
                    if (errors) {
                        errorText = "The following error(s) occurred:\n\n" + errorText + "\n\n" + "Try again?";
                        rerun = (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(desktop, errorText, "",
                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
                    }
                } while (rerun && runCount < 10);

            } catch (Exception ex) {
                logger.warn("Error running command", ex);
            }

            // deleteOnExit only schedules deletion; the file stays until the JVM ends, so the
            // opened application can still read it.
            logger.debug("Done running command.  Deleting file " + file);
            File f = new File(file);
            if (f != null) {
                f.deleteOnExit();
            }
        }
    }

    /**
     * Rebuilds the Window menu every time it opens. Each visible frame gets an item that restores
     * it if iconified, brings it to the front and selects it. A minimize-all or restore-all item
     * follows.
     */
    class WindowMenuListener implements MenuListener {
        JInternalFrame[] currentWindows = null;

        public int frames = 0;

        public void menuCanceled(MenuEvent e) {
        }

        public void menuDeselected(MenuEvent e) {
        }

        public void menuSelected(MenuEvent e) {

            // remove all menu items from the window menu
            window.removeAll();

            // get current frames
            currentWindows = desktop.getAllFrames();

            // The value comes from the outer MenuBar's menu count.
            int menuItemCount = getMenuCount();

            // loop through all current frames and add the titles to the
            // window menu
            int numWindows = currentWindows.length;
            if (numWindows > 0) {
                boolean isNotIcon = false;
                for (frames = 0; frames < numWindows; frames++) {

                    String title = currentWindows[frames].getTitle();
                    JMenuItem windowItem = new JMenuItem(title);
                    // Hidden frames get no item but keep their index, so the captured index still
                    // points into currentWindows.
                    if (currentWindows[frames].isVisible()) {
                        window.add(windowItem);
                        windowItem.addActionListener(new ActionListener() {

                            // The field initializer runs when the listener is created, so each
                            // item keeps the loop index from that moment and not the final value
                            // of the shared frames field.
                            public int windownumber = frames;

                            public void actionPerformed(ActionEvent evt) {
                                try {
                                    // Reads the currentWindows field, which is replaced on the
                                    // next menu open; because the items are rebuilt at the same
                                    // moment, an item always indexes the array it was built from.
                                    if (currentWindows[windownumber].isIcon()) {
                                        currentWindows[windownumber].setIcon(false);
                                    }
                                    currentWindows[windownumber].moveToFront();
                                    currentWindows[windownumber].setSelected(true);
                                } catch (Exception ex) {
                                }
                            }
                        });

                        if (!currentWindows[frames].isIcon()) {
                            isNotIcon = true;
                        }
                    }
                }

                // If any visible frame is not iconified, minimize-all is offered; if all visible
                // frames are iconified, restore-all is offered; with no frames, minimize-all is
                // shown disabled.
                if (isNotIcon) {
                    minimizeAllWindowsMenuItem.setEnabled(true);
                    window.add(minimizeAllWindowsMenuItem);
                } else {
                    window.add(restoreAllWindowsMenuItem);
                }
            } else {
                minimizeAllWindowsMenuItem.setEnabled(false);
                window.add(minimizeAllWindowsMenuItem);
            }
        }
    }

    /**
     * Handles the selector tree's mouse events: a double click on a leaf opens the item by file
     * extension, and a popup trigger selects the row under the pointer and shows the context menu.
     */
    class SelectorPopupTrigger extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                TreePath currentSelectedPath = selectorTree.getSelectionPath();

                if (currentSelectedPath != null) {

                    ExplorerTreeNode tn = (com.ralnoro.ibiomatics.selector.client.ExplorerTreeNode) getTreeNode(currentSelectedPath);
                    if (tn.isLeaf()) {
                        FileInfo cinf = (FileInfo) tn.getUserObject();
                        if (TYPE_ITEM.equalsIgnoreCase(cinf.getItemType())) {
                            String fileInfoName = cinf.getName();
                            // Extensions are compared after lower-casing, so "REPORT.LST" opens as
                            // a listing; .sas and .prcxml open in the editor, and unlisted
                            // extensions are ignored.
                            if (fileInfoName.toLowerCase().endsWith(".sas")
                                    || (fileInfoName.toLowerCase().endsWith(".prcxml"))) {
                                MenuBar.openSelectorSASFile();

                            } else if (fileInfoName.toLowerCase().endsWith(".lst")) {

                                MenuBar.openLstFileInfo();

                            } else if (fileInfoName.toLowerCase().endsWith(".log")) {

                                MenuBar.openLogFileInfo();

                            } else if (fileInfoName.toLowerCase().endsWith(".sas7bdat")) { // DataExplorer launch of
                                                                                          // datasets
                                showTable();
                            } else if (fileInfoName.toLowerCase().endsWith(".jobxml")) {

                                MenuBar.showJobEditor();
                            }

                        }
                    }
                }

            }

            else if (e.isPopupTrigger()) {
                selectorExplorerPopup.removeAll();
                // Selecting the row under the pointer first makes the popup apply to the clicked
                // node and not to the earlier selection.
                selectorTree.setSelectionRow(selectorTree.getRowForLocation(e.getX(), e.getY()));
                doPopup(e);
            }

        }

        /**
         * The popup trigger is checked on press and on release as well, because platforms raise it
         * on different events.
         */
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                selectorExplorerPopup.removeAll();
                selectorTree.setSelectionRow(selectorTree.getRowForLocation(e.getX(), e.getY()));
                doPopup(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                selectorExplorerPopup.removeAll();
                selectorTree.setSelectionRow(selectorTree.getRowForLocation(e.getX(), e.getY()));
                doPopup(e);
            }
        }

        /**
         * The processor is built from the emptied popup, this bar, the tree and the controller
         * before the popup is shown; the processor object is not kept.
         */
        public void doPopup(MouseEvent e) {

            SelectorObjectProcessor sop = new SelectorObjectProcessor(selectorExplorerPopup, MenuBar.this,
                    selectorTree, selectorController);

            selectorExplorerPopup.show(selectorTree, e.getX(), e.getY());

        }
    }

    /**
     * Enables Save only while the selected frame is an editor frame that is not view-only.
     */
    class FileMenuListener implements MenuListener {

        public void menuCanceled(MenuEvent e) {
        }

        public void menuDeselected(MenuEvent e) {
        }

        public void menuSelected(MenuEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                if (remoteDMSPanel.getRemoteDMSPanel().viewOnlyMode()) {
                    saveMenuItem.setEnabled(false);
                } else {
                    saveMenuItem.setEnabled(true);
                }
            } else {
                saveMenuItem.setEnabled(false);
            }
        }
    }

    /**
     * Recomputes the Edit entries when the menu opens. Editor frames follow the panel's can*
     * answers; log frames enable find, select all, clear all, copy and go-to-line and leave undo,
     * redo, cut and paste as they were; other frames disable all.
     */
    class EditMenuListener implements MenuListener {
        public void menuCanceled(MenuEvent e) {
        }

        public void menuDeselected(MenuEvent e) {
        }

        public void menuSelected(MenuEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                undoMenuItemAction.setEnabled(remoteDMSPanel.getRemoteDMSPanel().canUndo());
                redoMenuItemAction.setEnabled(remoteDMSPanel.getRemoteDMSPanel().canRedo());
                cutMenuItemAction.setEnabled(remoteDMSPanel.getRemoteDMSPanel().canCut());
                copyMenuItemAction.setEnabled(remoteDMSPanel.getRemoteDMSPanel().canCopy());
                pasteMenuItemAction.setEnabled(remoteDMSPanel.getRemoteDMSPanel().canPaste());
                selectAllMenuItemAction.setEnabled(remoteDMSPanel.getRemoteDMSPanel().canSelectAll());
                clearAllMenuItemAction.setEnabled(remoteDMSPanel.getRemoteDMSPanel().canClearAll());
                findButton.setEnabled(true);
                // The toolbar buttons read currentRDMSPanel, the panel last passed to
                // addRDMSPanelActions, and not the frame found above.
                cutButton.setEnabled(currentRDMSPanel.canCut());
                copyButton.setEnabled(currentRDMSPanel.canCopy());
                pasteButton.setEnabled(currentRDMSPanel.canPaste());
                findMenuItemAction.setEnabled(true);
                goToLineMenuItemAction.setEnabled(true);
            } else if (currentSelectedInternalFrame instanceof RemoteDMSLogFrame) {
                RemoteDMSLogFrame remoteDMSlogPanel = (RemoteDMSLogFrame) currentSelectedInternalFrame;
                findButton.setEnabled(true);
                findMenuItemAction.setEnabled(true);
                selectAllMenuItemAction.setEnabled(true);
                clearAllMenuItemAction.setEnabled(true);
                copyMenuItemAction.setEnabled(true);
                goToLineMenuItemAction.setEnabled(true);
            } else {
                undoMenuItemAction.setEnabled(false);
                redoMenuItemAction.setEnabled(false);
                cutMenuItemAction.setEnabled(false);
                copyMenuItemAction.setEnabled(false);
                pasteMenuItemAction.setEnabled(false);
                selectAllMenuItemAction.setEnabled(false);
                clearAllMenuItemAction.setEnabled(false);
                findMenuItemAction.setEnabled(false);
                goToLineMenuItemAction.setEnabled(false);
            }
        }
    }

    /**
     * Recomputes the Code entries when the menu opens. Parse, reset and CMV are set on their
     * items, the rest through their actions, and view-only or non-editor frames get them disabled.
     */
    class CodeMenuListener implements MenuListener {
        public void menuCanceled(MenuEvent e) {
        }

        public void menuDeselected(MenuEvent e) {
        }

        public void menuSelected(MenuEvent e) {
            JInternalFrame currentSelectedInternalFrame = desktop.getSelectedInternalFrame();
            if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
                RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;
                if (remoteDMSPanel.getRemoteDMSPanel().viewOnlyMode()) {
                    CMVMenuItem.setEnabled(false);
                    parseMenuItem.setEnabled(false);
                    resetMenuItem.setEnabled(false);
                    testMenu.setEnabled(false);
                    CMVMenuItemAction.setEnabled(false);
                    processDescriptionAction.setEnabled(false);
                    removeParmCheckBox.setEnabled(false);
                    catalogListMenuItemAction.setEnabled(false);
                    logChecksMenuItemAction.setEnabled(false);
                    processCDVUseAction.setEnabled(false);
                    parserOptionAction.setEnabled(false);
                } else {
                    CMVMenuItem.setEnabled(true);
                    parseMenuItem.setEnabled(true);
                    resetMenuItem.setEnabled(true);
                    testMenu.setEnabled(true);
                    CMVMenuItemAction.setEnabled(true);
                    processDescriptionAction.setEnabled(true);
                    removeParmCheckBox.setEnabled(true);
                    catalogListMenuItemAction.setEnabled(true);
                    logChecksMenuItemAction.setEnabled(true);
                    processCDVUseAction.setEnabled(true);
                    parserOptionAction.setEnabled(true);
                }
            } else {
                parseMenuItem.setEnabled(false);
                resetMenuItem.setEnabled(false);
                CMVMenuItem.setEnabled(false);
                testMenu.setEnabled(false);
                processDescriptionAction.setEnabled(false);
                removeParmCheckBox.setEnabled(false);
                catalogListMenuItemAction.setEnabled(false);
                logChecksMenuItemAction.setEnabled(false);
                processCDVUseAction.setEnabled(false);
                parserOptionAction.setEnabled(false);
            }
        }
    }

    /**
     * Creates the editor options dialog once, then only shows it again. OK applies the pane's
     * settings and disposes the dialog; Cancel disposes without applying. A disposed dialog can be
     * shown again with setVisible, so the same pane, with any unapplied edits, comes back next
     * time.
     */
    private void showOptionsDialog() {
        if (codeEditGenPaneParent != null) {
            codeEditGenPaneParent.setVisible(true);
        } else {
            codeEditGenPaneParent = new JDialog();
            codeEditGenPaneParent.setTitle(RB.getStringResource("MenuBar.CodeEditorOptions.txt"));
            JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 11));
            panel.setLayout(new BorderLayout());
            codeEditGenPane = new CodeEditorGeneralPane(codeEditGenPaneParent, DesktopPanel.getCodeEditorDefaults(),
                    true, true);
            panel.add(codeEditGenPane, BorderLayout.CENTER);

            JButton ok = new JButton(RB.getStringResource("Common.OK.txt"));
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    codeEditGenPane.OnApply();
                    codeEditGenPaneParent.dispose();

                }
            });
            JPanel buttonPanel = new JPanel();
            JPanel emptyPanel1 = new JPanel();
            JPanel emptyPanel2 = new JPanel();
            JPanel emptyPanel3 = new JPanel();
            JPanel emptyPanel4 = new JPanel();
            // Six columns: four empty panels fill the first cells so that OK and Cancel sit in the
            // last two.
            buttonPanel.setLayout(new java.awt.GridLayout(1, 6, 10, 5));
            buttonPanel.add(emptyPanel1);
            buttonPanel.add(emptyPanel2);
            buttonPanel.add(emptyPanel3);
            buttonPanel.add(emptyPanel4);
            buttonPanel.add(ok);

            JButton cancel = new JButton(RB.getStringResource("MenuBar.Cancel.txt"));
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    codeEditGenPaneParent.dispose();
                }
            });
            buttonPanel.add(cancel);
            panel.add(buttonPanel, BorderLayout.SOUTH);
            codeEditGenPane.showReadOnlyCheckbox(false);
            codeEditGenPaneParent.setContentPane(panel);
            codeEditGenPaneParent.setLocationRelativeTo(this);
            codeEditGenPaneParent.pack();
            codeEditGenPaneParent.setVisible(true);
        }
    }

    /**
     * Static access to the desktop that the most recent constructor stored.
     */
    public static DesktopPanel getDesktop() {
        return desktop;
    }

    /**
     * Stores the shared cut/copy record; it replaces any earlier record for every MenuBar, since
     * the field is static.
     */
    public static void setCutCopyFileInfoObject(CutCopyFileInfoObject cutCopyFileInfoObject) {

        _cutCopyFileInfoObject = cutCopyFileInfoObject;

    }

    public static CutCopyFileInfoObject getCutCopyFileInfoObject() {

        return _cutCopyFileInfoObject;

    }

    /**
     * Value holder for a cut or copy in the selector tree: the source FileInfo, the cut-or-copy
     * string as the caller passed it, and the tree path it came from.
     */
    public static class CutCopyFileInfoObject {
        String _cutOrCopy;
        FileInfo _source;
        TreePath _treePath;

        public CutCopyFileInfoObject(FileInfo source, String cutOrCopy, TreePath treePath) {

            _cutOrCopy = cutOrCopy;
            _source = source;
            _treePath = treePath;
        }

        public String getCutorCopy() {
            return _cutOrCopy;
        }

        public FileInfo getSource() {
            return _source;
        }

        public TreePath getTreePath() {
            return _treePath;
        }
    }

}
