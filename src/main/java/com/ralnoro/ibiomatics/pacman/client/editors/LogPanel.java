/*
 * Shows a log or listing file in a LogListViewer and offers printing of its text. getLogData
 * copies the file to a local temp file, reads it line by line and tags each line by its leading
 * word. It leaves the first ERROR line index and the line count in two fields. The constructor and
 * appendLogLines read those fields right after calling getLogData, then reset them to -999 and 0.
 * The three print actions all end in printProcess, which lays the text out as a numbered
 * two-column table with a title header and a page-count footer.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.klg.jclass.page.TextMacro;
import com.ralnoro.editor.LogListHolder;
import com.ralnoro.editor.LogListViewer;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogPanel extends JPanel {

    private static final String CLASS_NAME = LogPanel.class.getName();
    /**
     * Simple class name plus a trailing dot, e.g. "LogPanel.".
     */
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
    private static final Log logger = LogFactory.getLog(CLASS_NAME);
    private LogListViewer _log = null;
    private DesktopPanel desktop = null;
    private PaCManController pacmanController = null;
    // -999 means no error line was found
    private int currentErrorLine = -999;
    /**
     * Line count from the most recent getLogData call; reset to 0 once the constructor or
     * appendLogLines has used it.
     */
    private int currentNumLines = 0;
    /**
     * Prints the current text on the printer that Application.getPrinter returns for code 1.
     */
    public AbstractAction filePrintToPrinter = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            logger.debug("filePrintToPrinter");
            JCPrinter printer = Application.getPrinter(1);
            printProcess(printer);
        }
    };
    /**
     * Lets the user pick a PDF destination in a save dialog, builds the PDF locally, then copies
     * it to the chosen location through the selector controller.
     */
    public AbstractAction filePrintToPDF = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            logger.debug("filePrintToPDF");
            SelectorController sc = pacmanController.getSelectorController();
            Hashtable props = new Hashtable();
            props.put("dialogMode", "save");
            props.put("itemsOrContainers", "items");
            props.put("selectMultiple", "false");
            Hashtable fileTypes = sc.getFileListFromTypes(new String[] {
                "PDF"
            });
            Hashtable fileHash = sc.getFileInfo();
            Hashtable filterHash = new Hashtable();
            Hashtable fileInfo = null;
            // Each fileTypes key is a type name and its value is the filter label; the label maps
            // to a one-element array of that type, and the "PDF" entry becomes the default filter.
            Enumeration i = fileTypes.keys();
            while(i.hasMoreElements()) {
                String key = (String)i.nextElement();
                String value = (String)fileTypes.get(key);
                fileInfo = (Hashtable)fileHash.get(key);
                filterHash.put(value, (new String[] {
                    key
                }));
                if("PDF".equalsIgnoreCase(key))
                    props.put("defaultFilter", value);
            }

            props.put("filterHash", filterHash);
            props.put("includeAllFilter", "false");
            props.put("sourceApplication", (new StringBuilder()).append(CLASS_NAME).append("_SAVE").toString());
            SelectorItemChooser sp = new SelectorItemChooser(props, sc);
            try {
                Hashtable inputFiles = sp.showDialog(LogPanel.this);
                if(inputFiles != null && inputFiles.size() > 0) {
                    // The single chosen destination is stored under key Integer 0.
                    FileInfo destFile = (FileInfo)inputFiles.get(new Integer(0));
                    destFile.getExtension();
                    FileInfo file = null;
                    // For DBCS sessions the controller renders the text to PDF itself; otherwise
                    // the text is printed through printer code 2 into a temp file with the
                    // destination's extension.
                    if(pacmanController.isDBCS()) {
                        file = pacmanController.writeTextToPDF(getText(), null, null);
                    } else {
                        File f = File.createTempFile("sdd-temp-", (new StringBuilder()).append(".").append(destFile.getExtension()).toString());
                        if(f != null)
                            f.deleteOnExit();
                        String tmpFile = f.getAbsolutePath();
                        if(tmpFile != null) {
                            JCPrinter printer = Application.getPrinter(2, tmpFile);
                            printProcess(printer);
                            // The temp file is wrapped as a LOCAL item and pushed to the server so
                            // that copyFiles can take it as a source.
                            file = new FileInfo("LOCAL", "LOCAL", tmpFile, "Item", null);
                            Hashtable files = new Hashtable();
                            files.put(new Integer(0), file);
                            sc.putFilesOnServer(files);
                        }
                    }
                    // A null file means no PDF was produced, so the user gets a warning instead of
                    // a copy.
                    if(file != null)
                        destFile = sc.copyFiles(file, destFile, null);
                    else
                        JOptionPane.showMessageDialog(LogPanel.this, (new StringBuilder()).append("Error generating PDF file.\n").toString(), "Warning", 2);
                }
            }
            catch(Exception ex) {
                logger.error("Error generating PDF file.", ex);
                JOptionPane.showMessageDialog(LogPanel.this, (new StringBuilder()).append("Error generating PDF file\n").append(ex).toString());
            }
        }
    };
    /**
     * Prints the current text through printer code 3.
     */
    public AbstractAction filePrintToScreen = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            logger.debug("filePrintToScreen");
            JCPrinter printer = Application.getPrinter(3);
            printProcess(printer);
        }
    };

    public LogPanel(DesktopPanel desktop, FileInfo file, boolean isLog, PaCManController pacmanController) {
        super(new BorderLayout());
        this.desktop = desktop;
        this.pacmanController = pacmanController;
        logger.info((new StringBuilder()).append("****************** LogPanel file = ").append(file).toString());
        if(isLog) {
            // Log mode (viewer type 1) also moves the caret to the first ERROR line that
            // getLogData recorded.
            _log = new LogListViewer(desktop.getContainerPanel().getAppLoader(), 1, getLogData(file));
            getCurrentNumberOfLines();
            int errorLine = getCurrentErrorLine();
            // The check is > 0, so when the first line itself is the error (index 0), or no error
            // was found (-999), the caret stays where it is.
            if(errorLine > 0) {
                int offset = (_log.getEditorPane().getCodeEditorDocument()).getStartOffsetForLine(errorLine);
                _log.getEditorPane().setCaretPosition(offset);
            }
            // Resetting keeps a later appendLogLines from seeing this load's values.
            setCurrentErrorLine(-999);
            setCurrentNumberOfLines(0);
        } else {
            _log = new LogListViewer(desktop.getContainerPanel().getAppLoader(), 2, getLogData(file));
        }
        _log.getEditorPane().EnableDocumentColoring(true);
        add(_log, BorderLayout.CENTER);
    }

    /**
     * Appends another file's lines and moves the caret to the first ERROR line among the new ones,
     * counted from the end of the existing text.
     */
    public void appendLogLines(FileInfo file) {
        int numberExistingLines = _log.getLineCount();
        _log.append(getLogData(file));
        int numLines = getCurrentNumberOfLines();
        int errorLine = getCurrentErrorLine();
        int newNumLines = numberExistingLines + numLines;
        int offsetErrorLine = numberExistingLines + errorLine;
        // -999 is tested before the offset is used, since adding it to a line count could give a
        // wrong but positive line.
        if(errorLine != -999 && offsetErrorLine > 0) {
            int offset = (_log.getEditorPane().getCodeEditorDocument()).getStartOffsetForLine(offsetErrorLine);
            _log.getEditorPane().setCaretPosition(offset);
        }
        setCurrentErrorLine(-999);
        setCurrentNumberOfLines(0);
    }

    public String getText() {
        return _log.getText();
    }

    public LogListViewer getLogListViewer() {
        return _log;
    }

    public void clear() {
    }

    /**
     * Returns three parallel arrays of the same length: text, carriage control (always normal) and
     * line type. Also sets the error-line and line-count fields as a side effect. A null file, an
     * oversized file or any exception leaves whatever was read so far, possibly nothing.
     */
    private LogListHolder getLogData(FileInfo file) {
        StringSeqHolder seqtext = new StringSeqHolder();
        CarriageControlSeqHolder cc = new CarriageControlSeqHolder();
        LineTypeSeqHolder lt = new LineTypeSeqHolder();
        int linecounter = 0;
        int firstErrorLine = -999;
        String text = null;
        ArrayList seqtextlines = new ArrayList();
        ArrayList ccholder = new ArrayList();
        ArrayList ltholder = new ArrayList();
        try {
            if(file != null) {
                // The source may be remote, so it is first copied to a temp file that is deleted
                // when the JVM exits.
                File f = File.createTempFile("sdd-temp-", (new StringBuilder()).append(".").append(file.getExtension()).toString());
                if(f != null)
                    f.deleteOnExit();
                String tempPath = f.getAbsolutePath();
                FileInfo destFileInfo = new FileInfo("LOCAL", "LOCAL", tempPath, "Item", null);
                SelectorController sc = desktop.getContainerPanel().getAppLoader().getSelectorExplorer().getSelectorController();
                sc.copyFiles(file, destFileInfo, null);
                logger.debug((new StringBuilder()).append(LogPanel.class).append("The file size is ").append(f.length()).toString());
                // Files of 3,000,000 bytes or more are not loaded into the viewer; the user is
                // warned and the temp copy is opened with the desktop's native application
                // instead.
                if(f.length() < 3000000L) {
                    BufferedReader reader = null;
                    // The selector session encoding is used when set; otherwise the reader falls
                    // back to the platform default charset.
                    String selectorEncoding = desktop.getContainerPanel().getAppLoader().getSelectorExplorer().getSelectorController().getSessionEncoding();
                    if(selectorEncoding != null)
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(tempPath), selectorEncoding));
                    else
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(tempPath)));
                    for(String line = ""; line != null;) {
                        line = reader.readLine();
                        if(line != null) {
                            text = line;
                            seqtextlines.add(text);
                            ccholder.add(CarriageControl.CarriageControlNormal);
                            // Case-sensitive prefix tests in this order; a line matching none of
                            // the three prefixes is typed as normal.
                            if(text.startsWith("WARNING"))
                                ltholder.add(LineType.LineTypeWarning);
                            else
                            if(text.startsWith("NOTE"))
                                ltholder.add(LineType.LineTypeNote);
                            else
                            if(text.startsWith("ERROR")) {
                                ltholder.add(LineType.LineTypeError);
                                // Only the first ERROR line is kept, as a zero-based index into
                                // this file's lines.
                                if(firstErrorLine == -999)
                                    firstErrorLine = linecounter;
                            } else {
                                ltholder.add(LineType.LineTypeNormal);
                            }
                            linecounter++;
                        }
                    }

                    reader.close();
                } else {
                    JOptionPane.showMessageDialog(this, "The log is larger than 3 MBytes, it will have to be\n launched on the desktop.", "Warning", 2);
                    String tmpFile = f.getAbsolutePath();
                    String url = (new StringBuilder()).append("file:///").append(tmpFile.replace('\\', '/')).toString();
                    try {
                        Application.showDocument(url);
                    }
                    catch(Exception ex) {
                        logger.warn("Cannot show document with native app.  Attempting to launch via command line.  Root cause is:", ex);
                    }
                }
            }
        }
        catch(Exception ex) {
            // Any failure while copying or reading is only logged, and the method still returns
            // the lines gathered so far.
            logger.error((new StringBuilder()).append("Error attempting to create or read file").append(ex).toString());
        }
        int numItems = seqtextlines.size();
        seqtext.value = new String[numItems];
        cc.value = new CarriageControl[numItems];
        lt.value = new LineType[numItems];
        seqtextlines.toArray(seqtext.value);
        ccholder.toArray(cc.value);
        ltholder.toArray(lt.value);
        LogListHolder logData = new LogListHolder(seqtext, cc, lt);
        // These fields carry results back to the caller, so callers must read them right after
        // this method and before another load.
        setCurrentErrorLine(firstErrorLine);
        setCurrentNumberOfLines(linecounter);
        return logData;
    }

    private void setCurrentNumberOfLines(int numLines) {
        currentNumLines = numLines;
    }

    private int getCurrentNumberOfLines() {
        return currentNumLines;
    }

    private void setCurrentErrorLine(int lineNumber) {
        currentErrorLine = lineNumber;
    }

    private int getCurrentErrorLine() {
        return currentErrorLine;
    }

    /**
     * The header gets the window title and the footer gets the print time with "Page: N of M"
     * macros. The body is a table with a 0.5 inch line-number column on a light gray background
     * and a 6 inch text column.
     */
    private void printProcess(JCPrinter printer) {
        JCDocument document = Application.getPrinterDefaultDocument(printer);
        JCPage template_page = document.stringToTemplate("8p5x11");
        JCFrame header_frame = template_page.stringToFrame("header");
        JCFrame footer_frame = template_page.stringToFrame("footer");
        JCTextStyle style = JCTextStyle.stringToStyle("default text");
        try {
            style.setAlignment(2);
            header_frame.print(style, getTitle());
            style.setAlignment(3);
            footer_frame.print(style, (new StringBuilder()).append("Printed ").append(Calendar.getInstance().getTime()).append("  Page: ").toString());
            footer_frame.print(style, TextMacro.PAGE_NUMBER);
            footer_frame.print(style, " of ");
            footer_frame.print(style, TextMacro.PAGE_TOTAL);
        }
        catch(EndOfFrameException endofframeexception) { }
        JCFlow flow = new JCFlow(document);
        style = JCTextStyle.stringToStyle("default text");
        style.setAlignment(2);
        flow.setCurrentTextStyle(style);
        JCPageTable table = new JCPageTable(document, new JCUnit.Measure[] {
            new JCUnit.Measure(JCUnit.INCHES, 0.5D), new JCUnit.Measure(JCUnit.INCHES, 6D)
        }, JCTableStyle.STYLE_0);
        table.getColumn(0).setBackgroundColor(Color.LIGHT_GRAY);
        // Newlines are returned as tokens, so blank lines can be detected.
        StringTokenizer toker = new StringTokenizer(getText(), "\n", true);
        logger.debug(getText());
        // skipToken is true right after a text token, so the newline that ends that line adds no
        // row. A newline that follows another newline, or that starts the text, becomes an empty
        // numbered row. For "a\n\nb" the tokens a, \n, \n, b give rows 1:a, 2:"" and 3:b.
        boolean skipToken = false;
        int lineCnt = 0;
        JCTextStyle rowHeadStyle = JCTextStyle.stringToStyle("default text");
        rowHeadStyle.setAlignment(3);
        JCTextStyle rowBodyStyle = JCTextStyle.stringToStyle("default text");
        rowBodyStyle.setAlignment(2);
        do {
            if(!toker.hasMoreTokens())
                break;
            String line = toker.nextToken();
            if(!line.equals("\n")) {
                table.printToCell(lineCnt, 0, rowHeadStyle, String.valueOf(lineCnt + 1));
                table.printToCell(lineCnt, 1, rowBodyStyle, line);
                lineCnt++;
                skipToken = true;
            } else
            if(!skipToken) {
                table.printToCell(lineCnt, 0, rowHeadStyle, String.valueOf(lineCnt + 1));
                table.printToCell(lineCnt, 1, rowBodyStyle, "");
                lineCnt++;
            } else {
                skipToken = false;
            }
        } while(true);
        flow.print(table);
        flow.newLine();
        Application.printDocument(document, printer);
    }

    /**
     * Walks every ancestor up to the top. A later match overwrites an earlier one, so the
     * outermost JFrame or JDialog title wins. Returns "" when there is none.
     */
    public String getTitle() {
        String thetitle = "";
        for(Component comp = getParent(); comp != null; comp = comp.getParent()) {
            if(comp instanceof JFrame)
                thetitle = ((JFrame)comp).getTitle();
            if(comp instanceof JDialog)
                thetitle = ((JDialog)comp).getTitle();
        }

        return thetitle;
    }
}
