/*
 * Wraps a remote server interface, created through an ApplicationFactory, and keys most calls by
 * the current processID or by a job ID. The constructor connects, starts a SAS session in an
 * optional pool, optionally opens a process file, and builds selector and SAS-manager controllers;
 * close() tears all of this down and must be the last call. Parameter Hashtables from the server
 * are split into a displayed list and overridden instances grouped by level, then recombined when
 * sent back. Runs execute on worker threads that fire ProcessRunEvents, poll job status into a
 * progress window, and add job logs to a tree model held in static fields shared by every
 * instance. Pooled runs are handed to extra controllers, one per request, which are kept so
 * close() can close them.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.framework.client.ProcessTimeTracker;
import com.ralnoro.ibiomatics.nls.Utils;
import com.ralnoro.ibiomatics.pacman.sasmanager.client.SASManagerController;
import com.ralnoro.ibiomatics.pacman.server.AppItem;
import com.ralnoro.ibiomatics.pacman.server.JobLog;
import com.ralnoro.ibiomatics.pacman.server.LogCheck;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.pacman.server.PaCManServerInterface;
import com.ralnoro.ibiomatics.pacman.server.ProcessTask;
import com.ralnoro.ibiomatics.pacman.client.SASCodeParser;
import com.ralnoro.ibiomatics.pacman.server.SourceInfo;
import com.ralnoro.ibiomatics.pacman.server.Task;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;
import com.ralnoro.ibiomatics.selector.client.OpenViewDialog;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;
import com.ralnoro.ibiomatics.settings.client.SettingsController;
import com.ralnoro.ibiomatics.utils.LoggingUtils;
import com.ralnoro.ibiomatics.utils.PropertyUtils;
import com.ralnoro.ibiomatics.utils.SASutils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All background process calls are done within this class.  No UI classes
 * should call pacmanServer directly
 *
 */
public class PaCManController {

    private static final String CLASS_NAME = PaCManController.class.getName();
    /**
     * Strips the package, so com.ralnoro.ibiomatics.pacman.client.PaCManController gives
     * "PaCManController."; this serves as a resource-key prefix and as the Preferences child node
     * under which PPEOptions lives.
     */
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    /**
     * The factory gets this class name both to create the server object and to release it; release
     * must use the same name with the same connectionID.
     */
    private static final String PACMAN_SERVER_CLASS = "com.ralnoro.ibiomatics.pacman.server.PaCManServer";
    /**
     * Connection properties as passed in; sub-controllers and pool controllers each get a
     * Hashtable copy, never this map itself.
     */
    private Map props = null;
    /**
     * Application ID used to create and release the server object; controllers built by
     * getControllerForPool carry a marker in it that runJob checks.
     */
    private String connectionID=null;
    private FileInfo procFile = null;
    private FileInfo jobFile = null;
    private ApplicationFactory appFactory = null;
    private PaCManServerInterface pacmanServer = null;
    /**
     * Server-side ID that every per-process call targets; startProcess, getTask, setTask and the
     * restore after partial runs all reassign it, so it refers to whichever process was set last.
     */
    private String processID = null;
    /**
     * Holds the main processID while a partial process runs; the afterRun notification or a
     * cancelled parameter dialog copies it back and clears it.
     */
    private String parentProcessID = null;
    /**
     * Lazy cache of parameter defaults, one Hashtable per parameter type, filled on the first
     * successful request.
     */
    private Hashtable[] parameterDefaults = null;
    /**
     * Cached parameters of the current process; getParameters only fetches while this is null,
     * which is why stopProcess nulls it.
     */
    private Hashtable[] parameters = null;
    private boolean auditSwitch = false;
    /**
     * Parameters shown to the user: dominant entries, entries without a dominatedby marker, and
     * level-less references, as sorted by setCurrentParameterList.
     */
    public List parameterList = new ArrayList();
    /**
     * Maps a level (the id of a displayed parameter, or <MAIN>) to the dominated Hashtables filed
     * under it; getAllParametersInstances reinserts them after their owner.
     */
    private Hashtable overriddenParms = new Hashtable();
    /**
     * Client copy of the process log checks; getLogChecks refills it and setLogChecks sends its
     * contents back to the server.
     */
    protected List logCheckList = new ArrayList();
    /**
     * Client copy of one task's log checks, refilled by getTaskLogChecks and written back by
     * setTaskLogChecks.
     */
    protected List taskLogCheckList = new ArrayList();
    /**
     * Client copy of a task's default log checks, refilled by getTaskDefaultLogChecks.
     */
    protected List defaultTaskLogCheckList = new ArrayList();
    /**
     * Tasks of the job being edited or run; several methods clear and refill this same list object
     * instead of replacing it.
     */
    protected List jobTaskList = new ArrayList();
    /**
     * processDirty backs isDirty and is raised by source edits, CDV use, parser option and
     * log-check option changes.
     */
    private boolean processDirty = false;
    private boolean processRunDirty = false;
    private boolean jobDirty = false;
    private boolean jobRunDirty = false;
    /**
     * Static, so the job log root and its model are shared by every controller in the JVM, pool
     * controllers included; the first constructor creates them.
     */
    protected static JobLog bundleRoot = null;
    protected static DefaultTreeModel bundleNodes = null;
    /**
     * Static viewer of the job log tree; while it is null, addJobLogToTree still changes the model
     * but expands, selects and auto-launches nothing.
     */
    private static JTree jobLogViewerTree = null;
    private JobLog currentJobLog = null;
    /**
     * Synchronized set of glass panes across open windows; close() clears it and sets it to null.
     */
    private Set glassPanes = Collections.synchronizedSet(new HashSet());
    private boolean testMode = false;
    private boolean optionsShowSaveResultsOnTestRun = true;
    private boolean optionsCheckProcedureOutput;
    private FileInfo[] autocalls = null;
    private boolean optionsCheckLog;
    private String[][] swdMacros = null;
    protected EventListenerList listenerList = new EventListenerList();
    private SelectorController selectorController = null;
    private SASManagerController sasmanagerController = null;
    private SettingsController settingsController = null;
    /**
     * Null until the server is first asked, then cached for the controller's lifetime.
     */
    private Boolean poolingEnabled = null;
    private Map poolControllerMap = null;
    /**
     * Null until the first hideInvalidParms call or a successful setHideInvalidParms.
     */
    private Boolean hideParms = null;
    private SASCodeParser codeParser = null;
    private SourceInfo sourceInfo = null;
    /**
     * Name shown in the status text for the initial task; set on pool controllers before a run and
     * cleared when ShowJobStatus ends.
     */
    private String processRunName = null;

    /**
     * Reads connectionID, procFile and POOL from props. Any failure while connecting or opening
     * procFile is rethrown as one Exception, while failures creating the selector or SAS-manager
     * controllers are only logged and leave those fields null.
     */
    public PaCManController(Map props, ApplicationFactory applicationFactory) throws Exception {
        this.props = props;
        appFactory = applicationFactory;
        connectionID = (String)props.get("connectionID");
        procFile = (FileInfo)props.get("procFile");

        // see if we need to startProcess
        // 1. Try to connect to server
        try {


            // getControllerForPool passes a null factory, so such a controller builds its own from
            // the same props.
            if (null == appFactory) {
                appFactory = new ApplicationFactory(props);
            }

            pacmanServer = (PaCManServerInterface) appFactory.createApplication(PACMAN_SERVER_CLASS, connectionID);

            // start the sas session here, allow user to pass in a pool name
            logger.debug("starting SASSession with pool (if null will use the default internal pool): " + (String) props.get("POOL"));
            pacmanServer.startSASSession((String) props.get("POOL"));
            // The connection URL is sent to the server only when the factory has one.
            String url = getApplicationFactory().getConnectionURL();
            if (url != null) { pacmanServer.setURL(url); }


            // open a single PROC_FILE passed on the CL as TOP level pgm
            // Otherwise it's a null (unassigned) top level program
            if (procFile != null) {
                // Opening the file here loads its parameters and resets the dirty flag, as
                // startProcess does.
                startProcess(procFile);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The cause's text is appended, so callers see it in getMessage().
            throw new Exception("Connection to server NOT established:\n" + ex);
        }
        logger.debug("PaCManServer connection established.");
        // instantiate the objects below

        // selector Controller Startup
        Hashtable propsSelector = new Hashtable(props); // see below -- clone Map for each Controller
        // Each sub-controller gets its own Hashtable copy of props, so one controller's changes to
        // its map do not reach the others.
        try {
            selectorController = new SelectorController(propsSelector, appFactory);
        } catch (Exception ex) {
            logger.error("Error creating SelectorController.",ex);
            selectorController = null;
        }

        // sasManager Controller Startup
        // each controller has its own Map instance
        Hashtable propsSASMan = new Hashtable(props); 
        try {
            sasmanagerController = new SASManagerController(propsSASMan, appFactory);
        } catch (Exception ex) {
            logger.error("Error creating SASManagerController.",ex);
            sasmanagerController = null;
        }
        
       // Options live under the user Preferences node for this package, child MAIN_RESOURCE_TAG,
       // then PPEOptions; close() writes the same key back.
       Preferences selPrefs = Preferences.userNodeForPackage(this.getClass()).node(MAIN_RESOURCE_TAG);
        selPrefs = selPrefs.node("PPEOptions");

        // Defaults to true when the key has never been stored.
        optionsShowSaveResultsOnTestRun = selPrefs.getBoolean("ShowSaveResultsOnTestRun" , true);

        // Later controllers reuse the existing root, so only the label is set again.
        if (bundleRoot == null) {
            bundleRoot = new JobLog();
        }
        bundleRoot.setLabel("TREE ROOT NODE");
        if (bundleNodes == null) {
            // The true argument makes the model use each node's allowsChildren setting to decide
            // whether it is a leaf.
            bundleNodes = new DefaultTreeModel(bundleRoot, true);
        }
        
    }

    public boolean getAudit() { return auditSwitch; }

    /**
     * Set the audit within the code (allows runs without audit as well
     * @param newVal 
     */
    public void setAudit(boolean newVal) {
        // The local switch changes only after the server accepts the value; on failure it keeps
        // its old value and the error is logged.
        try {
            pacmanServer.setAudit(newVal);
            auditSwitch = newVal;
         } catch (Exception ex) {
            logger.error("ERROR: trying to set audit on server",ex);
        }
        // reload configuration
        try {
            // The logging configuration is reloaded whether or not the server call succeeded.
            LoggingUtils.reloadLoggingConfiguration();
        } catch (Exception ex) {
            logger.error("ERROR: trying to reloadLoggingConfiguration",ex);
        }

    }


    /**
     * Null components are ignored; adding the same pane twice stores it once because the set is
     * hash-based.
     */
    public synchronized void addGlassPane(Component glp) {
        logger.trace("Adding glassPane as " + (glp == null ? "null" : glp.getClass().getName()));
        if (glp != null) { glassPanes.add(glp); }
    }

    /**
     * Show a wait cursor on all opened GUI windows
     */
    public synchronized void showWaitCursor() {
        // Making each glass pane visible lets its wait cursor show over the whole window; null
        // entries are skipped.
        if (glassPanes != null && glassPanes.size() > 0) {
            Iterator i = glassPanes.iterator();
            while (i.hasNext()) {
                Component glassPane = (Component) i.next();
                logger.trace("glassPane is a " + (glassPane == null ? "null" : glassPane.getClass().getName()));
                if (glassPane == null) { continue; }
                glassPane.setVisible(true);
                glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        }
    }

    /**
     * Show a normal cursor on all opened GUI windows
     */
    public synchronized void showNormalCursor() {
        // Reverses showWaitCursor pane by pane: cursor reset first, then the pane hidden.
        if (glassPanes != null && glassPanes.size() > 0) {
            Iterator i = glassPanes.iterator();
            while (i.hasNext()) {
                Component glassPane = (Component) i.next();
                logger.trace("glassPane is a " + (glassPane == null ? "null" : glassPane.getClass().getName()));
                if (glassPane == null) { continue; }
                glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                glassPane.setVisible(false);
            }
        }
    }

    /**
     * Set test mode.
     *
     * @param newVal
     */
    public void setTestMode(boolean newVal) { testMode = newVal; }

    public boolean getTestMode() { return testMode; }

    /**
     * checkNewInputProcessFile, removeInprocessLevelParms and the trimming step of
     * checkParameterErrors rely on this SourceInfo; startProcess clears it.
     */
    public void setSourceInfo(SourceInfo sInfo) {
        logger.debug(">> PaCManController: setSourceInfo");
        sourceInfo = sInfo;
    }
    public SourceInfo getSourceInfo() { return sourceInfo; }

    /**
    * Gets the current open file info. This is where the original file that opened PPE is noted.
    * 
    * @return the currentOpenFileInfo
    */
    public FileInfo getCurrentOpenFileInfo() { return procFile; }

    /**
     * Sets the current open file info.
     *
     * @param newVal the fileInfo to set
     */
    public void setCurrentOpenFileInfo(FileInfo newVal) { 
        // Also renames the process on the server with the file's root name, or null when the file
        // is cleared; failures there are only logged.
        procFile = newVal;
        setProcessRootname(newVal, newVal == null ? null : newVal.getRootName());
    }

    public FileInfo getCurrentOpenJobFileInfo() { return jobFile; }
    public void setCurrentOpenJobFileInfo(FileInfo newVal) { 
        // Changing the job file drops the current job log, so the next task run starts a fresh
        // one.
        jobFile = newVal; 
        setCurrentJobLog(null);
    }

    /**
     * A job log that is null or no longer a direct child of the root is forgotten, since
     * getIndexOfChild returns -1 in both cases.
     */
    public JobLog getCurrentJobLog() {
        // check to see if the currentJob log is the tree
        if (bundleNodes.getIndexOfChild(bundleRoot, currentJobLog) < 0) {
            setCurrentJobLog(null);
        }
        return currentJobLog;
    }
    
    public void setCurrentJobLog(JobLog newVal) {
        currentJobLog = newVal;
    }

    /**
     * Stored statically, so the tree set last by any controller is the one all of them update.
     */
    public void setJobLogViewerTree(JTree tree) { jobLogViewerTree = tree; }

    public Map getConnectionProps() { return props; }
    public ApplicationFactory getApplicationFactory() { return appFactory; }

    /**
     * Retrieve the controller to allow access to the Selector
     *
     * @return
     */
    public SelectorController getSelectorController() { return selectorController; }

    /**
     * Created on the first call from a Hashtable copy of the connection properties; if creation
     * fails, null is returned and the next call tries again.
     */
    public SettingsController getSettingsController() { 
        // instantiate the object if it doesn't already exist
        if (settingsController == null) {
            // see constructor -- always clone Map for each Controller
            Hashtable props = new Hashtable(this.getConnectionProps());
            try {
                settingsController  = new SettingsController(props, this.getApplicationFactory());
            } catch (Exception ex) {
                logger.error("Error creating SettingsController.",ex);
                settingsController  = null;
            }
        }
        return settingsController; 
    }

    /**
     * Indicates if the "Hide Invalid Input and Output Parameters" option be set on the current process
     * @return <code>true</code> if the <code>hideInvalidParms</code> switch is set
     */

    public synchronized boolean hideInvalidParms() { 
        // Fetched once for the processID current at that moment and cached from then on; a server
        // failure is shown in a warning dialog.
        if (hideParms == null) {
            try {
                hideParms = pacmanServer.hideInvalidParms(processID);
            } catch (Exception ex) {
                logger.error("Error getting hideInvalidParms for process.",ex);
                handleException(null, "Error getting hideInvalidParms for process.", ex);
            }
        }
        return hideParms;
    }
    /**
     * Sets the value of the "Hide Invalid Input and Output Parameters" option on the current process
     * @param hide the new value
     */
    public void setHideInvalidParms(boolean hide) throws Exception { 
        try {
            // The cache changes only after the server call succeeds; failures go to
            // handleException instead of being thrown.
            pacmanServer.setHideInvalidParms(processID, hide);
            hideParms = hide;
        } catch (Exception ex) {
            logger.error("Error setting hideInvalidParms for process.",ex);
            handleException(null, "Error setting hideInvalidParms for process.", ex);
           
        }
    }
   /**
    * Retrieve the controller to allow access to the SASManager
    *
    * @return
    */
    public SASManagerController getSASManagerController() { 
        return sasmanagerController; 
    }

    /**
     * Starts an unnamed top-level process with no file.
     */
    public void startProcess() throws Exception { startProcess(null); }

    /**
     * Both branches read the new processID from element 0 of the returned Serializable[]; with a
     * file, element 1 is the FileInfo the server resolved, which becomes the open file. sourceInfo
     * is dropped first because it described the previous process.
     */
    public void startProcess(FileInfo file) throws Exception {
        sourceInfo = null;
        if (file == null ) {
            procFile = null;
            CodedMessageReturnValue msg = pacmanServer.startProcess();
            processID = (String) ((Serializable[])msg.getReturnValues())[0];
            // parameters is not cleared here, so a fresh fetch depends on stopProcess having set
            // it to null.
            getParameters();
        } else {
            CodedMessageReturnValue msg = pacmanServer.startProcess(file);
            processID = (String) ((Serializable[])msg.getReturnValues())[0];

            // A null processID means the server refused the file; the user is warned, and
            // procFile, parameters and the dirty flag stay as they were.
            if (processID == null) {
                JOptionPane.showMessageDialog(null,
                        "The process, " + file + ", could not be opened.  Check that you have selected a SAS or PRCXML file.", "Warning", JOptionPane.WARNING_MESSAGE );
            } else {

                FileInfo gottenFile = (FileInfo) ((Serializable[])msg.getReturnValues())[1];

                setCurrentOpenFileInfo(gottenFile);
                getParameters();
                // connect to paths here
                if (this.parameters != null && this.parameters.length > 0) {
                    // For each parameter that has a destination FileInfo, the selector
                    // authenticates to that file's domain.
                    for (int i = 0 ; i < this.parameters.length ; i++) {
                        FileInfo destFile = (FileInfo) parameters[i].get("destination");
                        if (destFile != null) {
                            selectorController.authenticateToDomain(destFile, null, true);
                        }
                    }
                }

                // reset the dirty flag
                this.setDirty(false);
            }
        }
    }

    /** Called AFTER the process has been closed this object
     * called during Close All, or Close File
     *
     * Stops the server-side process
     *
     * The Controller should not call this method b/c it is
     * called from the PE only
     *
     * @throws java.lang.Exception
     */
    public void stopProcess() throws Exception {
        // procFile and the parameter lists are cleared before the server call, but processID is
        // nulled only after the server stops the process without error.
        logger.debug("Stopping process = " + processID);

        // clear this parameters, may not be necesssary
        setCurrentParameterList((List) null);
        // set these null as well to stop dupes
        procFile = null;
        parameters = null;

        // With no open process, only local state is reset.
        if (processID != null) {
            pacmanServer.stopProcess(processID);
        }
        processID = null;

        // remove the jobLog from view
        setCurrentJobLog(null);

    }

    /**
     * On a server failure the stack trace is printed and null returned; the cache stays null, so
     * the next call retries.
     */
    public Hashtable[] getParameterDefaults() {
        if (parameterDefaults == null) {
            try {
                parameterDefaults = pacmanServer.getParameterDefaults();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return parameterDefaults;
    }

    /**
     * The type key is compared ignoring case, and an unknown type falls back to the first entry.
     * Example: with defaults typed infile then outfile, OUTFILE returns the second and xyz returns
     * the first.
     */
    public Hashtable getParameterDefaults(String type) {
        if (parameterDefaults == null) {
            // gets all
            getParameterDefaults();
        }
        // extract hashtable with matching type only
        for (int i=0; i < parameterDefaults.length; i++) {
            if (((String)parameterDefaults[i].get("type")).equalsIgnoreCase(type)) {
                return parameterDefaults[i];
            }
        }
        // return the first entry if not found
        return parameterDefaults[0];
    }

    /**
     * Grab a predefined list from the server by mnemonic
     * 
     * @return 2D array including [list rows][name, value pairs][name, value]
     */
    public String[][] getPredefinedLists() throws Exception { return pacmanServer.getPredefinedLists(); }
    public String[][] getPredefinedList(String mnemonic) throws Exception { return pacmanServer.getPredefinedList(mnemonic); }

    /**
     * Returns null when the server call fails.
     */
    public String getSessionID() {
        String ret = null;
        try {
          ret = pacmanServer.getSessionID();
        } catch (Exception ex) {
            logger.error("Error getting sessionID",ex);
        }
        return ret;
    }

    /**
     * Only a non-null list is cached, so a failed or empty fetch is tried again on the next call.
     */
    public String[][] getSWDMacros() {
        if (swdMacros == null) {
            try {
                String[][] macs = getPredefinedList("SWDMacros");
                if (macs != null) { swdMacros = macs; }
            } catch (Exception ex) {
                logger.error("Error occurred getting macro list from server.", ex);
            }
        }
        return swdMacros;
    }
    

    /**
     * The parser is fetched once and reused; if fetching fails, null is returned and the next call
     * tries again.
     */
    public SASCodeParser getParser() {
        if (codeParser == null) {
            try {
                codeParser = pacmanServer.getParser();
            } catch (Exception ex) {
                logger.error("Creating parser",ex);
            }
            if (codeParser == null) {
                logger.error("Parser is null");
            }
        }
        return codeParser;
    }
    /**
     * Return the contents of the active Program
     * 
     * @return
     * @throws java.lang.Exception
     */
    public String getSource() throws Exception { return pacmanServer.getSource(processID); }

    /**
     * Any source change marks the process dirty, even if the text is identical.
     */
    public void setSource(String source) throws Exception {
        pacmanServer.setSource(processID, source);
        setDirty(true);
    }

    /**
     * Marks the process dirty and returns the server's result string.
     */
    public String setSource(FileInfo file, boolean embed) throws Exception {
        String ret = pacmanServer.setSource(processID, file);
        setDirty(true);

        return ret;
    }

    /**
     * Fetches only while the cache is null. The array is then split into displayed and overridden
     * lists, and a dialog lists the server's messages when their most serious type is above 3.
     */
    public Hashtable[] getParameters() throws Exception {
        logger.debug(">> PaCManController: getParameters");
        if (parameters == null) {
            CodedMessageReturnValue cmrv = pacmanServer.getParameters(processID);
            parameters = (Hashtable[]) cmrv.getReturnValues();
            // The Hashtables are shared with the cached array, so checkParameterErrors, run inside
            // this call, can retype INPROCESS entries in the cache itself.
            setCurrentParameterList(parameters);

            // notify and display the messages if any are serious
            CodedMessage[] msgs = cmrv.getCodedMessages();
            if (msgs != null && CodedMessageHelper.getMostSeriousType(msgs) > 3) {
                CodedMessageHelper.showMessageDialog(null,
                        RB.getStringResource("PPE.", "statusOfParametersTitle.txt"),
                        cmrv.getCodedMessages());
            }
            
        }
        logger.debug("<< PaCManController: getParameters");
        return parameters;
    }

    /**
     * The main process stays open: the server starts a separate input process for parmID and file,
     * its parameters are fetched under that new ID, and sourceInfo merges them with every current
     * parameter instance. A null ID or any exception, including one from a null sourceInfo, yields
     * CodedMessage(63, 4) with null values.
     */
    public CodedMessageReturnValue checkNewInputProcessFile(String parmID, FileInfo file) throws Exception {
        logger.debug(">> PaCManController: checkNewInputProcessFile: " + parmID 
                + ", processID=" + processID + ", file=" + file);
        
        CodedMessageReturnValue cmrv = null;
        Hashtable[] parms = null;
        try {
            // keep the process open on the server -- start a new process for this call
            // and use the new processID for the call to getParameters
            String inpID = pacmanServer.startInputProcess(processID, parmID, file);
            if (inpID != null) {
                CodedMessageReturnValue ret = pacmanServer.getParameters(inpID);
                cmrv = sourceInfo.syncParametersWithMacroVars(parmID, 
                        (Hashtable[]) getAllParametersInstances().toArray(new Hashtable[0]), 
                        (Hashtable[]) ret.getReturnValues());
            } else {
                cmrv = new CodedMessageReturnValue(new CodedMessage[] { new CodedMessage(63, 4) }, parms);
            }
        } catch (Exception ex) {
            logger.error("Exception in checkNewInputProcessFile", ex);
            cmrv = new CodedMessageReturnValue(new CodedMessage[] { new CodedMessage(63, 4) }, parms);
        }
        logger.debug("<< PaCManController: checkNewInputProcessFile");
        return cmrv;
    }

    /**
     * Validate the parameter list to make sure there are no edited macro vars
     * that are flagged INPROCESS
     * @return <code>true</code> if any macros were found to have INPROCESS
     * violations
     */
    public boolean checkParameterErrors() {
        // Only the displayed list is scanned. An INPROCESS entry whose id sourceInfo refuses is
        // retyped in place to infile, its id is appended to a tab-separated buffer, and a code 404
        // message is queued; all messages then appear in one dialog.
        logger.debug(">> PaCManController: checkParameterErrors");
        boolean refresh = false;
        StringBuffer buff = new StringBuffer();
        if (parameterList != null && parameterList.size() > 0) {
            ArrayList msgs = new ArrayList();
            for (int i=0; i < parameterList.size(); i++) {
                Hashtable h = (Hashtable) parameterList.get(i);
                String type = (String) h.get("type");
                String id = (String) h.get("id");
                if (sourceInfo != null && "INPROCESS".equalsIgnoreCase(type) && ! sourceInfo.canMacroBeInprocess(id)) {
                    refresh = true;
                    buff.append('\t').append(id);
                    msgs.add(new CodedMessage(404, 3, id));
                    h.put("type", "infile");
                }
            }

            if (msgs.size() > 0) {
                CodedMessageHelper.showMessageDialog(null,
                        null,
                        (CodedMessage[]) msgs.toArray(new CodedMessage[msgs.size()]));
            }
            // now go through and clear out any SUB macros from that top level MACRO with INPROCESS problems
            // "refresh" will only be TRUE if there were (INPROCESS) errors in the parameters
            if (refresh) {
                // Each instance is kept only if its level does not occur in the tab-joined ids.
                // Example: ids "\tM1\tM2" drops instances at level M1 or M2; the rest are
                // reordered by sourceInfo and split again.
                String ids = buff.toString();
                List x = getAllParametersInstances();
                List n = new ArrayList();
                for (int i=0; i < (x == null ? 0 : x.size()); i++) {
                    Hashtable h = (Hashtable) x.get(i);
                    if (ids.indexOf((String) h.get("level")) < 0) {
                        n.add(h);
                    }
                }
                if (n.size() > 0) {
                    Hashtable[] newParms = (Hashtable[]) n.toArray(new Hashtable[0]);
                    sourceInfo.setPrecedence(newParms);
                    // Splitting again calls this method once more; the offending entries are now
                    // typed infile, so the second pass finds nothing and the recursion stops.
                    setCurrentParameterList(newParms);
                }

            }
        }
        logger.debug("<< PaCManController: checkParameterErrors");
        return refresh;
    }

    /**
     * Rebuilds both lists from scratch and changes the incoming Hashtables: a missing dominatedby
     * marker sets dominant to Y, and a dominated entry with no level gets level <MAIN>. Example:
     * A{dominant=Y} and B{dominatedby=A, level=A} give parameterList [A] and overriddenParms
     * {A:[B]}.
     */
    public void setCurrentParameterList(List parmList) {
        logger.debug(">> PaCManController: setCurrentParameterList");
        parameterList = new ArrayList();
        overriddenParms = new Hashtable();

        // separate the lists into overriden parms and the ones to display
        for (int i=0; i < (parmList == null ? 0 : parmList.size()); i++) {
            Hashtable h = (Hashtable) parmList.get(i);

            String dominant = (String) h.get("dominant");
            // Only the exact string Y counts as dominant.
            if ("Y".equals(dominant)) {
                parameterList.add(h);
            } else {
                if (! h.containsKey("dominatedby")) {
                    // just in case the marker is left out by mistake
                    h.put("dominant", "Y");
                    parameterList.add(h);
                } else {
                    String level = (String) h.get("level");
                    // A dominated entry with no level is a plain macro reference, so it is
                    // labelled <MAIN> and still displayed.
                    if (level == null) {
                        // IF this is ONLY a macro reference, add it (even though it's not dominant)
                        h.put("level", "<MAIN>");
                        parameterList.add(h);
                    } else {
                        // Each level gets its list on first use, so instances keep their input
                        // order within a level.
                        ArrayList a = (ArrayList) overriddenParms.get(level);
                        if (a == null) {
                            a = new ArrayList();
                            overriddenParms.put(level, a);
                        }
                        a.add(h);
                    }
                }
            }
        }

        // Validation runs on every rebuild, so a list with INPROCESS problems can be trimmed and
        // rebuilt before this method returns.
        checkParameterErrors();

        printParameterList();
        printOverriddenParms();
        logger.debug("<< PaCManController: setCurrentParameterList");
    }

    /**
     * Null and empty arrays both clear the lists; otherwise Arrays.asList wraps the array, so the
     * Hashtables are the same objects as the caller's.
     */
    public void setCurrentParameterList(Hashtable[] parmList) {
        if (parmList == null || parmList.length == 0) {
            setCurrentParameterList((List) null);
        } else {
            setCurrentParameterList(Arrays.asList(parmList));
        }
    }

    /**
     * With no overrides the live parameterList is returned, so callers that modify it change
     * controller state. Otherwise each displayed entry is followed by the instances filed under
     * its id, and the <MAIN> group comes last. Example: [A, C] with {A:[B], <MAIN>:[D]} gives [A,
     * B, C, D].
     */
    public List getAllParametersInstances() {
        logger.debug(">> PaCManController: getAllParametersInstances");
        printParameterList();
        printOverriddenParms();

        if (overriddenParms == null || overriddenParms.size() < 1) {
            return parameterList;
        } else {
            List parms = new ArrayList();

            for (int i=0; i < parameterList.size(); i++) {
                Hashtable h = (Hashtable) parameterList.get(i);
                parms.add(h);

                String id = (String) h.get("id");
                // The level key is looked up with the exact id string.
                ArrayList a = (ArrayList) overriddenParms.get(id);
                for (int j=0; j < (a == null ? 0 : a.size()); j++) {
                    parms.add((Hashtable) a.get(j));
                }
            }
            // tack on the simple References that have no named level
            ArrayList a = (ArrayList) overriddenParms.get("<MAIN>");
            for (int j=0; j < (a == null ? 0 : a.size()); j++) {
                parms.add((Hashtable) a.get(j));
            }
            printParmArrayList((ArrayList) parms);
            logger.debug("<< PaCManController: getAllParametersInstances");
            return parms;
        }
    }

    /** 
     * Replace all inputs based on the inputprocess which marks the level of INPROCESS parameters to remove, return the justified array
     * @param parmID The INPROCESS macro ID currently executing
     * @return The justified parameters
     */
    public Hashtable[] removeInprocessLevelParms(String parmID) {
        // Keeps every instance whose level is not exactly parmID and lets sourceInfo reorder the
        // survivors; returns null when nothing survives. parameterList and overriddenParms are not
        // reassigned, and parmID must not be null.
        Hashtable[] newParms = null;
        List n = new ArrayList();
        List x = getAllParametersInstances();
        for (int i=0; i < (x == null ? 0 : x.size()); i++) {
            Hashtable h = (Hashtable) x.get(i);
            if (! parmID.equals((String) h.get("level"))) {
                n.add(h);
            }
        }

        if (n.size() > 0) {
            newParms = (Hashtable[]) n.toArray(new Hashtable[0]);
            sourceInfo.setPrecedence(newParms);
        }
        return newParms;
    }

    
    /**
     * Return a list of parameter IDs of a given type (dependent/input/output/)
     * @param type
     * @return
     */
    public List getParameterIDsOfType(String type) {
        // Scans only the displayed list; types match ignoring case, _ALL_ matches every entry, and
        // a null type gives an empty list.
        List ret = new ArrayList();
        if (type == null) { return ret; }
        if (parameterList != null && parameterList.size() > 0) {
            for (int i=0; i < parameterList.size(); i++) {
                Hashtable ht = (Hashtable) parameterList.get(i);
                if (type.equalsIgnoreCase((String) ht.get("type")) || "_ALL_".equals(type)) {
                    ret.add((String) ht.get("id"));
                }
            }
        }
        return ret;
    }

    public List getParameterIDsOfType() {
        return getParameterIDsOfType("_ALL_");
    }

    /**
     * Only the keys of types are used, each looked up on its own, so an id matching several keys
     * appears once per key.
     */
    public List getParameterIDsOfTypes(Hashtable types) {
        List ret = new ArrayList();
        Enumeration i = types.keys();
        while (i.hasMoreElements()) {
            String type = (String) i.nextElement();
            ret.addAll(getParameterIDsOfType(type));
        }
        return ret;
    }
    
    /**
     * Retrieve the parameter (field) definition for a specific parameter.
     *
     * @param id
     * @return
     */
    public Hashtable getParameterByID(String id) {
        // The first displayed entry whose id matches ignoring case wins; overridden instances are
        // never returned.
        if (id != null && parameterList != null) {
            for (int i=0; i < parameterList.size(); i++) {
                Hashtable ht = (Hashtable) parameterList.get(i);
                if (id.equalsIgnoreCase((String) ht.get("id"))) {
                    return ht;
                }
            }
        }
        return null;
    }
    
    /**
     * Retrieve a base path for this process based on parameters defined in the PRCxml
     * @param basePathId Name of the parameter to get the basepath for
     * @return 
     */
    public FileInfo getEffectiveBasePath(String basePathId) {
        // The open process file is the fallback only when no parameter has that id; once the
        // parameter exists, its basepath entry is returned even when null.
        FileInfo base = getCurrentOpenFileInfo();
        Hashtable param = getParameterByID(basePathId);
        if (param != null) {
            base = (FileInfo) param.get("basepath"); // will only be populated if the parameter is defined to do this
        }
        return base;
    }
    
    public FileInfo getEffectiveJobBasePath(String jobID) {
        // The server's job base path is used first, then the open job file; after a server failure
        // a warning is shown and the fallback applies.
        FileInfo base = getJobBasePath(jobID);
        if (base == null) { base = getCurrentOpenJobFileInfo(); }
        return base;
    }
    
    /**
     * Returns null after a warning dialog if the server call fails.
     */
    public FileInfo getJobBasePath(String jobID) {
        FileInfo ret = null;
        try {
            ret = pacmanServer.getJobBasePath(jobID);
        } catch (Exception ex) {
            logger.error("Error gettingBasePath",ex);
            handleException(null, "Error gettingBasePath", ex);
       }
        return ret;
    }
    
    public void setJobBasePath(String jobID, FileInfo basePath) {
        try {
            pacmanServer.setJobBasePath(jobID, basePath);
        } catch (Exception ex) {
            logger.error("Error settingBasePath",ex);
            handleException(null, "Error settingBasePath", ex);
       }
    }


    /**
     * These field and settings calls pass straight through for the current processID and let
     * server exceptions propagate.
     */
    public Hashtable[] getFields() throws Exception {
        return pacmanServer.getFields(processID);
    }

    public Hashtable getSettings() throws Exception {
        return pacmanServer.getSettings(processID);
    }

    public void clearPartialSettings() throws Exception {
        pacmanServer.clearPartialSettings(processID);
    }

    public void clearSettings() throws Exception {
        pacmanServer.clearSettings(processID);
    }
    /**
    * Retrieve the field with the given ID
    *
    * @param parmID
    * @return
    * @throws Exception
    */
    public Hashtable getField(String parmID) throws Exception {
        return pacmanServer.getField(processID, parmID);
    }

    public Hashtable setField(String parmID, Hashtable result) throws Exception {
        return pacmanServer.setField(processID, parmID, result);
    }

    public Hashtable setFields(Hashtable result) throws Exception {
        Hashtable ret = pacmanServer.setFields(processID, result);
        return ret;
    }
    
    /**
     * Set the field value in a way that is most appropriate for the GUI and Process context
     * @param result
     * @param callGetField
     * @param updateDefaults
     * @return
     * @throws java.lang.Exception
     */
    public Hashtable setFields(Hashtable result, boolean callGetField, boolean updateDefaults) throws Exception {
        // Both flags go to the server unchanged.
        Hashtable ret = pacmanServer.setFields(processID, result, callGetField, updateDefaults);
        return ret;
    }

    /**
     * Create and return a new PaCManController connected to the given pool
     *
     * @return controller to the given pool
     */

    public PaCManController getControllerForPool(String poolName) {
        // A new controller is built on every call, even for a pool used before; each is kept in
        // poolControllerMap so close() can close it. A null pool or a failed construction gives
        // null.
        PaCManController poolPacmanController = null;
        if (poolName != null) {
            if (poolControllerMap == null) { poolControllerMap = new HashMap(); }
            // see constructor -- always clone Map for each Controller
            Map newPoolProps = new Hashtable(this.getConnectionProps());
            // this pacmancontroller is not defined on the process tab so create it newly using
            // the connection from the current controller's connection propertiea
            String poolAppID=new StringBuffer().append( (new java.util.Date()).getTime() )
                                .append("sddpoolingflag")
                                .append("_POOLNAME_")
                                .append(poolName).toString();
            // The ID joins the current time in milliseconds, sddpoolingflag, _POOLNAME_ and the
            // pool name, e.g. 1000sddpoolingflag_POOLNAME_P1 for pool P1 at time 1000; runJob
            // looks for the marker, so a pool controller runs its own jobs.
            newPoolProps.put("connectionID", poolAppID);
            // With POOL set, the new controller's constructor starts its SAS session in that pool.
            newPoolProps.put("POOL", poolName);
            try {
                poolPacmanController = new PaCManController(newPoolProps, null);
                // add the ProcessRunEventListeners to the newly created pacmanController
                Object[] listeners = listenerList.getListenerList();
                // EventListenerList keeps class and listener in pairs, so stepping back two at a
                // time visits each registration; only ProcessRunEventListeners are copied, so
                // pooled runs notify the same listeners.
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == ProcessRunEventListener.class) {
                        poolPacmanController.addProcessRunEventListener(
                                (ProcessRunEventListener) listeners[i + 1]);
                    }
                }
                // The pool is also set on the new controller's server object.
                poolPacmanController.setPool(poolName);
                poolControllerMap.put(poolAppID, poolPacmanController);
            } catch (Exception e) {
                logger.error(new StringBuffer().append("Error creating pacmanController for pool: ").append(poolName).toString(), e);
                poolName = null;
            }
        }
        return poolPacmanController;
    }
    
    
    /**
     * Save all parameters from the form back to the server
     * @throws java.lang.Exception
     */

    public boolean setParameters() throws Exception {
        // Sends every instance, displayed and overridden, in getAllParametersInstances order.
        List a = getAllParametersInstances();
        if (a == null) {
            return pacmanServer.setParameters(processID, (Hashtable[]) null);
        } else {
            return pacmanServer.setParameters(processID, (Hashtable[]) a.toArray(new Hashtable[0]));
        }
    }
    
    public void setProcessRootname(FileInfo fileInfo, String rootName) {
        try {
            // Failures are only logged.
            pacmanServer.setProcessRootname(fileInfo, processID, rootName);
        } catch (Exception ex) {
            logger.error("Cannot set root name on process.", ex);
        }
    }


    /**
     * Test if this process is ready to display
     *
     * @return true if ready to display
     */
    public boolean checkCanDisplay(Component parent) {
        // Any exception counts as not displayable; the server's display errors are shown only when
        // the server returns them.
        boolean ret = false;
        try {
            ret = canDisplay();
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }

        if (! ret) {
            CodedMessageReturnValue msgRet = getDisplayErrors();
            if (msgRet != null) {
                CodedMessageHelper.showMessageDialog(parent,
                                                    RB.getStringResource("PPE.", "processNotProperlyDefinedTitle.txt"),
                                                    msgRet.getCodedMessages());
            }
        }

        return ret;
    }

    /**
     * Retrieve the log check list
     */
    public LogCheck[] getLogChecks() throws Exception {

        // A server failure propagates before the list is touched; otherwise logCheckList is
        // replaced by the returned checks, or emptied if none.
        LogCheck[] logChecks = null;
        try {
            logChecks =  pacmanServer.getLogChecks(processID);

        } catch (Exception ex) {
            throw ex;
        }
        // sync up the UI
        logCheckList.clear();
        for (int i=0; i < (logChecks == null ? 0 : logChecks.length); i++) {
          logCheckList.add(logChecks[i]);
        }

      return logChecks;

    }

    /**
     * Get the logchecks for the given task
     * @param task
     * @return taskLogChecks - the task's logchecks
     * @throws java.lang.Exception
     */
    public LogCheck[] getTaskLogChecks(Task task) throws Exception {

        // Reads from the Task object, not the server, and refills taskLogCheckList the same way.
        LogCheck[] allLogChecks = null;
        try {
            allLogChecks = task.getLogChecks();

        } catch (Exception ex) {
            throw ex;
        }
        // sync up the UI
        taskLogCheckList.clear();
        for (int i=0; i < (allLogChecks == null ? 0 : allLogChecks.length); i++) {
          taskLogCheckList.add(allLogChecks[i]);
        }

      return allLogChecks;
    }

    public List getTaskLogCheckList() {
      return taskLogCheckList;
    }

    /**
     * Get the default logchecks for the given task
     * @param task
     * @return defaultLogChecks
     * @throws java.lang.Exception
     */
    public LogCheck[] getTaskDefaultLogChecks(Task task) throws Exception {

        // Reads the task's defaults and refills defaultTaskLogCheckList; the edited list is not
        // affected.
        LogCheck[] defaultLogChecks = null;
        try {
            defaultLogChecks = task.getDefaultLogChecks();

        } catch (Exception ex) {
            throw ex;
        }
        // sync up the UI
        defaultTaskLogCheckList.clear();
        for (int i=0; i < (defaultLogChecks == null ? 0 : defaultLogChecks.length); i++) {
          defaultTaskLogCheckList.add(defaultLogChecks[i]);
        }

      return defaultLogChecks;
    }

    public List getDefaultTaskLogCheckList() {
      return defaultTaskLogCheckList;
    }


    public void setTaskLogChecks(Task task) throws Exception {
      // Sends taskLogCheckList back to the task in list order.
      LogCheck[] checks = new LogCheck[taskLogCheckList.size()];
      for (int i=0; i < taskLogCheckList.size(); i++) {
          checks[i] = (LogCheck) taskLogCheckList.get(i);
      }
      task.setLogChecks(checks);
    }

    /**
     * set the log checks
     */
    public void setLogChecks() throws Exception {

        // Sends logCheckList, as edited through the list getters, back to the server for the
        // current process.
        LogCheck[] checks = new LogCheck[logCheckList.size()];
        for (int i=0; i < logCheckList.size(); i++) {
            checks[i] = (LogCheck) logCheckList.get(i);
        }

        pacmanServer.setLogChecks(processID, checks);
    }

    public FileInfo[] getAutocallCatalogs() throws Exception {
        // The returned catalogs are also kept in autocalls.
        autocalls = pacmanServer.getAutocallCatalogs(processID);
        return autocalls;
    }

    public CodedMessage[] setAutocallCatalogs(FileInfo[] cats) throws Exception {
        return pacmanServer.setAutocallCatalogs(processID, cats);
    }

    /**
     * Return the List of LogChecks set
     */
    public List getLogCheckList() {
        return logCheckList;

    }

    /**
     * set the log checks
     */
    public void setLogCheckList(List logChecks) {

    // A null argument resets to an empty list; otherwise the caller's list is kept by reference,
    // so its later changes are what setLogChecks sends.
    if(logChecks == null) {
      logCheckList = new ArrayList();
    }else {
      logCheckList = logChecks;
    }
    }

    public String getProcessCDVUse() {
        String ret = null;
        try {
            // Returns null after a warning dialog when the server fails.
            ret = pacmanServer.getProcessCDVUse(processID);
        } catch (Exception ex) {
            logger.error("Error getting CDV use.", ex);
            handleException(null, "Error getting CDV use.", ex);
        }
        return ret;
    }

    public void setProcessCDVUse(String use) {
        try {
            pacmanServer.setProcessCDVUse(processID, use);
            // Dirty is raised only after the server accepts the value; the parser option setter
            // does the same, while the description setter does not.
            processDirty = true;
        } catch (Exception ex) {
            logger.error("Error setting CDV use.", ex);
            handleException(null, "Error setting CDV use.", ex);
        }
    }

    public String getParserOption() {
        String ret = null;
        try {
            ret = pacmanServer.getParserOption(processID);
        } catch (Exception ex) {
            logger.error("Error getting parser option.", ex);
            handleException(null, "Error getting parser option.", ex);
        }
        return ret;
    }

    public void setParserOption(String use) {
        try {
            pacmanServer.setParserOption(processID, use);
            processDirty = true;
        } catch (Exception ex) {
            logger.error("Error setting parser option.", ex);
            handleException(null, "Error setting parser option.", ex);
        }
    }
    
    
    public String getProcessDescription() {
        String ret = null;
        try {
            ret = pacmanServer.getProcessDescription(processID);
        } catch (Exception ex) {
            logger.error("Error getting process description.", ex);
            handleException(null, "Error getting process description.", ex);
        }
        return ret;
    }

    public void setProcessDescription(String desc) {
        try {
            pacmanServer.setProcessDescription(processID, desc);
        } catch (Exception ex) {
            logger.error("Error setting process description.", ex);
            handleException(null, "Error setting process description.", ex);
        }
    }

    /**
     * Test if the current process can be displayed
     *
     * @return TRUE if the GUI can display all fields
     */
    public boolean canDisplay() throws Exception { return pacmanServer.canDisplay(processID); }

    /**
     * Returns null on failure, which makes checkCanDisplay skip its dialog.
     */
    public CodedMessageReturnValue getDisplayErrors() {
        CodedMessageReturnValue ret = null;
        try {
            ret = pacmanServer.getDisplayErrors(processID);
        } catch (Exception ex) {
            logger.error("Error calling getDisplayErrors.", ex);
        }
        return ret;
    }
    
    /**
     * Test if this process can be run
     * If not, show the problems
     * @return true if it can run, show a message if it can't
     */

    public boolean checkCanRun(Component parent) {
        // An exception counts as not runnable and brings up the same warning as a plain refusal.
        boolean ret = false;
        try {
            ret = canRun();
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }

        if (! ret) {
            JOptionPane.showMessageDialog(parent, 
                                          RB.getStringResource(MAIN_RESOURCE_TAG, 
                                                               "checkCanRunRequiredInputsNotSatisfied.txt"), 
                                          "Warning",
                                          JOptionPane.WARNING_MESSAGE);
        }
        return ret;
    }

    /**
     * Test if this process can be run
     *
     * @return TRUE if the process can run, else FALSE
     */
    public boolean canRun() throws Exception {
      return pacmanServer.canRun(processID);
    }

    /**
     * Test if the process of the given task can be run
     *
     * @return TRUE if the process can run, else FALSE
     */

    public boolean canRun(Task task) throws Exception {
      // Task must be a ProcessTask, or the cast throws ClassCastException; the check uses the
      // task's own process, not processID.
      ProcessTask pTask = (ProcessTask) task;
      String pID = pTask.getProcessID();
      return pacmanServer.canRun(pID);
    }


    /**
     * Get the errors preventing an SAS pgm from running (server side)
     * If not, return NULL
     *
     * @return The error list if one exists, else NULL
     */
    public String getRunCheckErrors() throws Exception { return pacmanServer.getRunCheckErrors(processID); }


    /**
     * Indicates if any of the input processes use relative paths to point to the main code file
     * 
     * @return 
     * @throws java.lang.Exception 
     */
    public boolean containsRelativeInputProcesses() throws Exception {
        // True as soon as one displayed INPROCESS entry has a Hashtable default whose file source
        // is RELATIVE, compared ignoring case; overridden instances are not examined.
        if (parameterList != null && parameterList.size() >= 1) {
            for (int i=0; i < parameterList.size(); i++) {
                Hashtable h = (Hashtable) parameterList.get(i);
                String type = (String) h.get("type");
                if ("INPROCESS".equalsIgnoreCase(type)) {
                    Object def = h.get("default");
                    if (def != null && (def instanceof Hashtable)) {
                        FileInfo file = (FileInfo) ((Hashtable) def).get("file");
                        if (file != null && file.getSource().equalsIgnoreCase("RELATIVE")) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * Save the current process
     *
     * @throws Exception
     * @return new FileInfo for the saved process
     */
    public CodedMessageReturnValue save() throws Exception {
        // The pooled branch of ProcessRunThread reads the saved FileInfo from this result's return
        // values.
        CodedMessageReturnValue ret = pacmanServer.saveProcess(processID);
        return ret;
    }

    /**
     * Get data and pass-through to server to write to mainpgm
     * @param text
     */
    public CodedMessageReturnValue saveText(String text) throws Exception {
        // No processID is sent with the text.
        CodedMessageReturnValue ret = pacmanServer.saveTextToFile(text);
        return ret;
    }


    /**
     * Is the current process dirty
     *
     * @return TRUE if this process needs to be saved 
     */

    public boolean isDirty() { return processDirty; }

    /**
     * Set the dirty flag to the given state
     * @param newVal
     */
    public void setDirty(boolean newVal) { processDirty = newVal; }

    public boolean isProcessRunDirty() { return processRunDirty; }

    public void setProcessRunDirty(boolean newVal) { 
        processRunDirty = newVal; 
    }

    /**
     * Is the current job dirty
     *
     * @param jobID
     * @return TRUE if this process needs to be saved 
     */

    public boolean isJobDirty(String jobID) { 
        // The local flag wins; otherwise the server's CDV dirty state for the job decides, and a
        // failure to reach the server counts as clean.
        if (jobDirty) { 
            return true; 
        } else {
            boolean d = false;
            try {
                d = pacmanServer.isJobCDVDirty(jobID);
            } catch (Exception ex) {
                d = false;
            }
            return d; 
        } 
    }

    /**
     * Set the dirty flag to the given state
     * @param newVal
     */
    public void setJobDirty(boolean newVal) { 
        jobDirty = newVal; 

    }

    public boolean isJobRunDirty() { 
        return jobRunDirty; 
    }

    public void setJobRunDirty(boolean newVal) { 
        jobRunDirty = newVal; 
    }

    /**
     * Opens a job log file on the server and adds it to the job log tree.
     * @param file
     * @throws java.lang.Exception
     */
    public void startBundle(FileInfo file) throws Exception {
        // The server opens the log file. A dialog shows its messages when the most serious type is
        // nonzero, and a returned JobLog is labelled if needed and put at the top of the tree.
        logger.debug("Starting bundle file:" + file);
        CodedMessageReturnValue cmrv = pacmanServer.startJobLog(file);

        // show the coded messages from opening this bundle, if any
        if (cmrv != null && CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) != 0) {
            CodedMessageHelper.showMessageDialog(null,
                                                 RB.getStringResource("PPE.", "statusOfStartingBundleTitle.txt"),
                                                 cmrv.getCodedMessages());

        }

        // Add this jobLog object to the tree
        if (cmrv != null) {
            JobLog jobLog = (JobLog)cmrv.getReturnValues();
            if(jobLog != null) {
		// wrap the job log messages and the job log in the return value
		cmrv = new CodedMessageReturnValue(jobLog.getMessages(true), jobLog);

                String label=jobLog.getLabel();
                // A blank label becomes "Run of", then the job file's display name (or New Job
                // when no job file is open), then the current date.
                if (label == null || label.trim().length() == 0) {
                    FileInfo currFile = this.getCurrentOpenJobFileInfo();
                    if (currFile == null) {
                        label = "New Job";
                    } else {
                        label = SelectorController.parseFileHashForDisplay(currFile, "%N(%P)");
                    }
                    jobLog.setLabel("Run of "+label+" on "+new java.util.Date());
                }

                addJobLogToTree(jobLog);
            }
        }
    }

    /**
     * Removing any JobLog forgets the current one. The parent is read before removal because
     * removeNodeFromParent detaches the node; it is then expanded again if a viewer tree is
     * registered.
     */
    public void removeLogItemFromTree(LogItem logItem) throws Exception {
        if (logItem instanceof JobLog) {
            setCurrentJobLog(null);
        }
        LogItem parent = (LogItem)logItem.getParent();
        bundleNodes.removeNodeFromParent(logItem);
        if(parent != null && jobLogViewerTree != null) {
            jobLogViewerTree.expandPath(new TreePath(bundleNodes.getPathToRoot(parent)));
        }
    }

    private void addJobLogToTree(JobLog jobLog) throws Exception {
        // Index 0 puts the newest job log first under the root.
        bundleNodes.insertNodeInto(jobLog, bundleRoot, 0);
        // Expanding, selecting and auto-launching output files all happen only when a viewer tree
        // has been registered.
        if(jobLogViewerTree != null) {
           jobLogViewerTree.expandPath(new TreePath(bundleNodes.getPathToRoot(jobLog)));
           jobLogViewerTree.setSelectionPath(new TreePath(bundleNodes.getPathToRoot(jobLog)));
           // The output-files node of each TaskLog child is passed to autoLaunchFile.
           for (int i=0; i<jobLog.getChildCount(); i++) {
                TaskLog taskRunLog;
                LogItem outfileItems;
                LogItem child = (LogItem)jobLog.getChildAt(i);
                if (child instanceof TaskLog) {
                    taskRunLog = (TaskLog)child;
                    if(taskRunLog != null) {
                        outfileItems = taskRunLog.getOutputFiles();
                        if(outfileItems != null) {
                            autoLaunchFile(outfileItems);
                        }
                    }
                }
           }
        }
    }

    /** This dynamically determines which files to autoLaunch, based on
    ** the output file items that were tracked and returned.
    */
    private void autoLaunchFile(LogItem outfileItems) {
	// For each leaf child flagged for auto-launch, siblings whose id is in its dependencies are
	// copied to the client first, then the item is opened. Example: an item depending on [X] with
	// a leaf sibling X copies X, then shows the item. An exception skips only the current item.
	LogItem tn;
	String[] dependentParmIDs;
	int numchildren = outfileItems.getChildCount();
	logger.debug("numchildren is "+numchildren);
          for(int i=0; i<numchildren; i++) {
            tn = (LogItem)outfileItems.getChildAt(i);
            dependentParmIDs = tn.getDependencies();
            if (tn.autolaunchEnabled() && tn.isLeaf() ) {
                 try {
                     if(dependentParmIDs != null && dependentParmIDs.length > 0) {
                         int numDependentParmIDs = dependentParmIDs.length;
                         for (int j=0; j<numDependentParmIDs; j++) {
                            for (int k=0; k<numchildren; k++) {
                                LogItem possibleDepLogItem = (LogItem)outfileItems.getChildAt(k);
                                if(possibleDepLogItem.isLeaf() && dependentParmIDs[j].equals(possibleDepLogItem.getID())) {
                                        copyFileToClient(possibleDepLogItem);
                                }
                            }
                         }
                     }
                     showContent(tn);
                 }
                 catch ( Exception ex ) {
                       logger.error("Error running command", ex);
                 }
            }
          }
    }

    /**
     * Show the requested logEntry node in a GUI
     *
     * @param tn
     */

    public void showContent(LogItem tn) {
        // The item is always copied to the client first, and the local path is what gets opened.
        String file = copyFileToClient(tn);
        String title = tn.getLabel();

        if (tn.isLeaf()) {
            LogItem pn = (LogItem) tn.getParent();
            title = title + " of " + pn.getLabel();
        }
        String url = "file:///" + file.replace('\\', '/');

        // if windows, launch separate thread to open the document in its own process
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            launchAppInThreadOnFile(file);
        } else {
            try {
                // Failures here are only logged.
                Application.showDocument(url);
            } catch (Exception ex) {
                logger.warn("Cannot show document with native app.  Attempting to laucnh via command line.  Root cause is:", ex);
            }
        }
    }

    /**
     * Sponsors new Thread to dispatch shell application and launch file
     */
    private void launchAppInThreadOnFile(String file) {
        // A null path starts no thread.
        if (file != null) {
            AppThread newAppThread = new AppThread(file);
            newAppThread.start();
        }
    }


    public String copyFileToClient(LogItem tn) {
        String tmpFile = null;

        // A received file description is preferred over the item's own file. The local path is the
        // client work path plus the file name, and it is returned even when the transfer failed.
        FileInfo fileInfo = tn.getReceivedFileInfo();
	if(fileInfo == null) {
	    fileInfo = tn.getFile();
	}
        tmpFile = PropertyUtils.getPreferencesClientWorkPath()+fileInfo.getName();
        SelectorController sc = getSelectorController();
        try {
            sc.getFileAsTypeOnClient(fileInfo, tmpFile, null);
        } catch (Exception ex) {
                logger.warn("Error transferring file to the client.", ex);
        }
        if (tmpFile == null) { tmpFile = ""; }
        return tmpFile;
    }

    /**
     * Close the current server connection
     * Called once when the application quits
     */

    public void close() {

       // Writes ShowSaveResultsOnTestRun back to the node the constructor read.
       Preferences selPrefs = Preferences.userNodeForPackage(this.getClass()).node(MAIN_RESOURCE_TAG);
       selPrefs = selPrefs.node("PPEOptions");
       selPrefs.putBoolean("ShowSaveResultsOnTestRun", optionsShowSaveResultsOnTestRun);

      // close subordinate controllers as needed
       if (selectorController != null) {
           try {
                // Each sub-controller is closed on its own; one failure does not stop the others,
                // and a controller that failed to close stays referenced.
                selectorController.close();
                selectorController = null;
            } catch (Exception ex) {
                logger.error("ERROR trying to close selectorController from PaCManController.", ex);
            }
        }
       
        if (sasmanagerController != null) {
            try {
                sasmanagerController.close();
                sasmanagerController = null;
            } catch (Exception ex) {
                logger.error("ERROR trying to close sasmanagerController from PaCManController.", ex);
            }
        }

        if (settingsController != null) {
            try {
                settingsController.close();
                settingsController  = null;
            } catch (Exception ex) {
                logger.error("ERROR trying to close settingsController from PaCManController.", ex);
            }
        } 

        
        // stopProcess runs before the server object is released, because it needs that object to
        // stop the process.
        try {
            // stop the process if any
            this.stopProcess();
            // release the server
            if (pacmanServer != null) { appFactory.releaseApplication(pacmanServer, PACMAN_SERVER_CLASS, connectionID); }


        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error("Error closing PaCManServer server.", ex);
        }
        logger.debug("PaCManServer connection closed.");
        // Pool controllers created by getControllerForPool are closed last, each releasing its own
        // server object.
        if (poolControllerMap != null) {
            Iterator i = poolControllerMap.values().iterator();
            while (i.hasNext()) {
                PaCManController poolPacmanController = (PaCManController) i.next();
                poolPacmanController.close();
            }
        }

        // remove jobLog from UI
        currentJobLog = null;

        // glassPanes and listenerList are set to null, so later wait-cursor calls do nothing and
        // listener registration or events cannot be used.
        if (glassPanes != null) { glassPanes.clear(); }
        glassPanes = null;

        listenerList = null;
    }

    public boolean getOptionsShowSaveResultsOnTestRun() { return optionsShowSaveResultsOnTestRun; }
    public void setOptionsShowSaveResultsOnTestRun(boolean newVal) { optionsShowSaveResultsOnTestRun = newVal; }
    public boolean getOptionsCheckProcedureOutput() { return optionsCheckProcedureOutput; }
    public void setOptionsCheckProcedureOutput(boolean newVal) { optionsCheckProcedureOutput = newVal; }
    /**
     * Toggling log checking marks the process dirty.
     */
    public void setOptionsCheckLog(boolean newVal) { optionsCheckLog = newVal; setDirty(true); }
    public boolean getOptionsCheckLog() { return optionsCheckLog; }

    /**
     * The no-argument form starts a job with no server file and no location; the one-argument form
     * passes only the server file.
     */
    public String startJob() throws Exception { return startJob(null, null); }
    public String startJob(FileInfo file) throws Exception { return startJob(file, null); }
    public String startJob(FileInfo serverTempFile, FileInfo jobFileLocation) {
        String jobID = null;
        try {
            // Returns null when the server call fails.
            jobID = pacmanServer.startJob(serverTempFile, jobFileLocation);
        } catch (Exception e) {
             logger.error("Error calling startJob",e);
        }
        return jobID;
    }

    public CodedMessageReturnValue initializeJob(String jobID) {
        CodedMessageReturnValue cmrv = null;
        try {
            // On success jobTaskList is refilled with the job's tasks; any failure returns null.
            cmrv = pacmanServer.initializeJob(jobID);
            getJobTasks(jobID);  // also syncs the current job list in the UI layer
        } catch (Exception e) {
            logger.error("Error calling initializeJob",e);
        }
        return cmrv;
    }

    public void stopJob(String jobID) throws Exception {
        pacmanServer.stopJob(jobID);
    }

    
    public void getJobTasks(String jobID) throws Exception {
         // Replaces the contents of jobTaskList with the server's tasks, or empties it for null,
         // keeping the same list object so references from getJobTaskList stay current.
         Task t[] = pacmanServer.getJobTasks(jobID);
         jobTaskList.clear();
         for (int i=0; i < (t == null ? 0 : t.length); i++) {
             jobTaskList.add(t[i]);
         }
    }   
    
    public List getJobTaskList() {
        return jobTaskList;
    }
    
    public void setJobTasks(String jobID, Task [] t) throws Exception {
        pacmanServer.setJobTasks(jobID, t);
    }


    /**
     * Uses the given processID, not the controller's current one; failures return false.
     */
    public boolean displayUI(String processID) {
      boolean displayUI=false;
      try{
      displayUI=pacmanServer.displayUI(processID);
      }catch(Exception e){
        e.printStackTrace();
      }
      return displayUI;
    }


    public Task getTask(String jID, FileInfo file, boolean isInitial) {
        // Starts a process for file within job jID and makes it the current processID, because
        // getLogChecks and canRun below act on processID.
        logger.debug(">> PaCManController: **** getTask: jobID=" + jID + ", isInitial=" + isInitial);
        ProcessTask pTask = null;
        if (file != null) {
            CodedMessageReturnValue cmrv = null;
            try {
                cmrv = pacmanServer.startProcess(jID, file);
                processID = (String) ((Serializable[])cmrv.getReturnValues())[0];

                // With no processID, the server's messages are shown and null is returned.
                if (processID == null) {
                    CodedMessageHelper.showMessageDialog(null, null, cmrv.getCodedMessages());
                } else if (! pacmanServer.canDisplay(processID)) {
                    CodedMessage[] msgs = new CodedMessage[1];
                    msgs[0] = new CodedMessage(68, 4, file.getName());
                    CodedMessageHelper.showMessageDialog(null, null, msgs);
                    pacmanServer.stopProcess(processID);
                } else {
                    // gets the associated logchecks as well
                    pTask = new ProcessTask(file, processID, getLogChecks());
                    pTask.setIsInitial(isInitial);
                    boolean canRun = canRun();
                    pTask.setCanRun(canRun);
                    // Only non-initial, runnable tasks of a known job are synced to the job's
                    // initial task on the server.
                    if ((! isInitial) && canRun && jID != null) {
                        pTask = (ProcessTask) pacmanServer.syncJobTaskToInitial(jID, pTask);
                    }
                }
            } catch (Exception ex) {
                // Any exception leaves pTask null.
                logger.error("Error getting task.", ex);
            }
        }
        logger.debug("<< PaCManController: **** getTask");
        return pTask;
    }

    public void setJobIsRunning(String jobID, boolean isRunning) throws Exception {
        pacmanServer.setJobIsRunning(jobID, isRunning);
    }
    
    public void setTask(Task t) {
        // Makes the task's process the target of every later per-process call; t must be a
        // ProcessTask.
        ProcessTask pTask = (ProcessTask) t;
        processID = pTask.getProcessID();
        logger.debug("PaCManController: setTask: processID=" + processID);
    }

    public Task getInitialJobTask(String jobID) {
        Task t = null;
        try {
            // Returns null when the server fails.
            t=pacmanServer.getInitialJobTask(jobID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public void setInitialJobTask(String jobID, Task initTask) throws Exception {
        // The server gets the current task list and returns the updated one, which replaces the
        // contents of jobTaskList.
        Task[] t = pacmanServer.setInitialJobTask(jobID, initTask, (Task[]) getJobTaskList().toArray(new Task[0]));
        jobTaskList.clear();
        for (int i=0; i < (t == null ? 0 : t.length); i++) {
             jobTaskList.add(t[i]);
        }
    }
    
    public void saveTaskLogFiles(TaskLog taskLog) throws Exception {
        // The server returns a new TaskLog that replaces the old one at the same index under its
        // job log; nodeStructureChanged makes the tree reread that subtree, and the new node is
        // expanded and selected in the viewer tree.
        LogItem jobLog = (LogItem) taskLog.getParent();
        int index = jobLog.getIndex(taskLog);
        TaskLog updatedTaskLog = pacmanServer.saveTaskLogFiles(taskLog);
        jobLog.replace(index,updatedTaskLog);
        bundleNodes.nodeStructureChanged(jobLog);
        jobLogViewerTree.expandPath(new TreePath(bundleNodes.getPathToRoot(updatedTaskLog)));
        jobLogViewerTree.setSelectionPath(new TreePath(bundleNodes.getPathToRoot(updatedTaskLog)));
    }

    /**
     * Same as the one-argument form, but the files go to destContainer.
     */
    public void saveTaskLogFiles(TaskLog taskLog, FileInfo destContainer) throws Exception {
        LogItem jobLog = (LogItem) taskLog.getParent();
        int index = jobLog.getIndex(taskLog);
        TaskLog updatedTaskLog = pacmanServer.saveTaskLogFiles(taskLog, destContainer);
        jobLog.replace(index,updatedTaskLog);
        bundleNodes.nodeStructureChanged(jobLog);
        jobLogViewerTree.expandPath(new TreePath(bundleNodes.getPathToRoot(updatedTaskLog)));
        jobLogViewerTree.setSelectionPath(new TreePath(bundleNodes.getPathToRoot(updatedTaskLog)));
    }
    
    public void runJob(Component parent, String jobID, boolean saveResults) {
        // The job goes to a pool controller only when pooling is enabled, this controller's
        // connectionID lacks the sddpoolingflag marker, and a pool is set.
        String pool = getPool();
        try {
            logger.debug ("runJob - appID is: " + connectionID + ", pacmanServer.getPool() is: " + pool);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (isPoolingEnabled()) {
            try {
                if (connectionID.indexOf("sddpoolingflag") == -1 && pool != null) {
                    // get the proper pacmanController corresponding to the pool
                    PaCManController poolPacmanController = getControllerForPool(pool);
                    // save the job to a file
                    CodedMessageReturnValue cmrvSavedJob = saveJob(jobID);
                    // The saved job file is reopened as a new job in the pool controller, with
                    // this controller's job file as its location and open job file.
                    FileInfo savedJobFile = (FileInfo) cmrvSavedJob.getReturnValues();
                    // start up a new job in the PaCManController that was created for the pool
                    String savedJobID = poolPacmanController.startJob(savedJobFile, this.getCurrentOpenJobFileInfo());
                    // set the "job is running" flag
                    poolPacmanController.setJobIsRunning(savedJobID, true);
                    poolPacmanController.setCurrentOpenJobFileInfo(getCurrentOpenJobFileInfo());
                    // Loads the new job's tasks so the pool controller's ShowJobStatus can name
                    // them.
                    poolPacmanController.getJobTasks(savedJobID);
                    // run the job in a thread
                    poolPacmanController.startRunJobProcessTimeTracker(parent, savedJobID, saveResults, true);
                    // when finished running job, clear out the "job is running" flag for this job
                    poolPacmanController.setJobIsRunning(savedJobID, false);
                } else {
                    // we're not doing a run inside a pool
                    // so just run the job
                    startRunJobProcessTimeTracker(parent, jobID, saveResults, true);
                }
            } catch (Exception e) {
                // If the pooled path fails, the job runs on this controller instead.
                logger.error(new StringBuffer().append("Error attempting to run job ").append(jobID).append(" in pool").toString(), e);
                // We are already atempting to run a job in a pool, but for some reason, it failed.
                // Just go ahead and run the job in the regular way.
                startRunJobProcessTimeTracker(parent, jobID, saveResults, true);
            }
        } else {
            // we're not doing a run inside a pool
            // so just run the job
            startRunJobProcessTimeTracker(parent, jobID, saveResults, true);
        }
        logger.debug("<< PaCManController: runJob: processID=" + processID);
    }

    /**
     * Shows a progress window, then starts JobRun to execute the job and ShowJobStatus to poll it;
     * both threads run concurrently and the method returns at once.
     */
    private void startRunJobProcessTimeTracker(Component parent, String jobID, boolean saveResults, boolean getWorkContents) {
        ProcessTimeTracker processTimeTracker = new ProcessTimeTracker(parent, 
                RB.getStringResource("ProcessTimeTracker.", "runstatus.windowTitle.txt"), 0, true);
        processTimeTracker.setLocationRelativeTo(null);
        processTimeTracker.setVisible();
        processTimeTracker.addStatusMsg(new String[] { RB.getStringResource("JobEditor.", "running.txt") + "...", "" } , true);
        //run the job
        JobRun jobRun = new JobRun(parent, jobID, saveResults, getWorkContents);
        jobRun.start();
        // get the job status
        ShowJobStatus showJobStatus = new ShowJobStatus(parent, jobID, processTimeTracker);
        showJobStatus.start();
    }

    /**
     * Runs the job synchronously on the server and returns its messages wrapped with the JobLog;
     * with no JobLog, the result holds CodedMessage(0, 0) and null.
     */
    private CodedMessageReturnValue runJob(String jobID, boolean saveResults, boolean getWorkContents) throws Exception {
        logger.debug ("private runJob appID is: " + connectionID + ", pacmanServer.getPool is: " + pacmanServer.getPool());
        CodedMessageReturnValue cmrv = null;
        JobLog jobLog = null;
        jobLog = pacmanServer.runJob(jobID, saveResults, false);
        cmrv = new CodedMessageReturnValue(new CodedMessage(0, 0), jobLog);
        
        // Update display
        if(jobLog != null) {
            // wrap the job log messages and the job log in the return value
            cmrv = new CodedMessageReturnValue(jobLog.getMessages(true), jobLog);

            String label=jobLog.getLabel();
            if (label == null || label.trim().length() == 0) {
                FileInfo currFile = this.getCurrentOpenJobFileInfo();
                if (currFile == null) {
                    label = "New Job";
                } else {
                    label = SelectorController.parseFileHashForDisplay(currFile, "%N(%P)");
                }
                jobLog.setLabel("Run of "+label+" on "+new java.util.Date());
            }
            addJobLogToTree(jobLog);
        }
        return cmrv;
    }
    
    /**
     * Builds the progress window with 1 instead of the 0 used for whole jobs, and starts a single
     * thread that also hides the window.
     */
    public void runJobTask(Component parent, Task task) throws Exception {
        ProcessTimeTracker processTimeTracker = new ProcessTimeTracker(parent, 
                RB.getStringResource("ProcessTimeTracker.", "runstatus.windowTitle.txt"), 1, true);
        processTimeTracker.setLocationRelativeTo(null);
        processTimeTracker.setVisible();
        processTimeTracker.addStatusMsg(new String[] { RB.getStringResource("JobEditor.", "running.txt") + "...", "" } , true);
        //run the job
        JobTaskRun jobTaskRun = new JobTaskRun(parent, task, processTimeTracker);
        jobTaskRun.start();
    }
        
    /**
     * Polls job status next to a running JobRun; a confirmed abort only sets the tracker's
     * cancelled flag and the server's interrupt flag.
     */
    private class ShowJobStatus extends Thread {
        private Component parent = null;
        private String jobID = null;
        private ProcessTimeTracker processTimeTracker = null;
        
        public ShowJobStatus(Component parent, String jobID, ProcessTimeTracker processTimeTracker) {
            this.parent = parent;
            this.jobID = jobID;
            final String killJobID = jobID;
            this.processTimeTracker = processTimeTracker;
            // The abort button asks for confirmation; yes marks the tracker cancelled, which run()
            // polls, and sets the job's interrupt flag on the server. Without pooling or without a
            // pool, the message gets two extra lines.
            processTimeTracker.addAbortActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String msg = RB.getStringResource("ProcessTimeTracker.", "abortConfirm.txt");
                    if (! isPoolingEnabled() || getPool() == null) {
                        msg = msg + "\n"
                                + RB.getStringResource("ProcessTimeTracker.", "abortConfirmNoPool1.txt") + "\n"
                                + RB.getStringResource("ProcessTimeTracker.", "abortConfirmNoPool2.txt");
                    }
                    int ret = JOptionPane.showConfirmDialog(parent,
                                        msg,
                                        Utils.getCommonStringResource("common.Warning.txt"),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE);
                    if (ret == JOptionPane.YES_OPTION) {
                        processTimeTracker.setCancelled(true);
                        setJobRunInterruptFlag(killJobID, true);
                    } else {
                        processTimeTracker.setCancelled(false);
                    }
                }
            });
        }

        public void run() {
            // Polls every 2 seconds until the tracker is cancelled or the status says the job
            // finished, then hides the window.
            boolean finishedRunning = false;
            boolean cancel = false;
            try {
                CodedMessage taskStatus = null;
                Integer taskRunning = new Integer(0);
                String taskName = "";
                String[] taskStat = { RB.getStringResource("JobEditor.", "running.txt") + "...", "" };
                while (! finishedRunning) {
                    Thread.sleep(2000);
                    cancel = processTimeTracker.isCancelled();
                    if (cancel) {    // job interrupted by the user
                        processTimeTracker.updateStatusMsg(new String[] { RB.getStringResource("JobEditor.", "cancelling.txt"), "" } , taskRunning.intValue() + 1);
                        processTimeTracker.setInVisible();
                        finishedRunning = true;
                    } else {
                        List jobStatusMsgList = getJobRunStatus(jobID);
                        if (jobStatusMsgList != null) {
                            // Only the last status entry is read: null while the server job
                            // initialises, [null, null] when finished, otherwise [task index,
                            // CodedMessage], where index -1 means the initial task.
                            Serializable[] cm = (Serializable[]) jobStatusMsgList.get(jobStatusMsgList.size() - 1);
                            if (cm == null) {   // initializing Server Job
                                // prevents displaying initializing Server job in time tracker window
                                processTimeTracker.updateStatusMsg(null, taskRunning.intValue() + 1);
                            } else if (cm[0] == null && cm[1] == null) { // job is finished running
                                processTimeTracker.setInVisible();
                                finishedRunning = true;
                            } else {
                                taskStatus = (CodedMessage) cm[1];
                                taskRunning = (Integer) cm[0];
                                // For the initial task, the name comes from processRunName when
                                // set, otherwise from the initial task's file; if neither exists,
                                // the previous text stays.
                                if (taskRunning.intValue() == -1) { // running initial task
                                    Task initJobTask = getInitialJobTask(jobID);
                                    if (processRunName != null) {
                                        taskStat[0] = RB.getStringResource("JobEditor.", "running.txt") + processRunName + " ...";
                                    } else if (initJobTask != null && initJobTask.getFile() != null) {
                                        taskStat[0] = RB.getStringResource("JobEditor.", "running.txt") + initJobTask.getFile().getName() + " ...";
                                    }
                                } else {    // running task in job
                                    // Task indexes are zero-based, so index 2 of 5 tasks shows (3
                                    // of 5).
                                    taskName = ((Task)getJobTaskList().get(taskRunning)).getFile().getName();
                                    taskStat[0] = RB.getStringResource("JobEditor.", "running.txt") + taskName + " (" + (taskRunning.intValue() + 1) + " " +
                                    RB.getStringResource("JobEditor.", "of.txt") + " " + getJobTaskList().size() + ")...";
                                }
                                taskStat[1] = CodedMessageHelper.getMessage(taskStatus);
                            }
                        }
                        // Progress is index plus 1, so the initial task (-1) reports 0; when the
                        // status list is null, the last text is shown again.
                        processTimeTracker.updateStatusMsg(taskStat, taskRunning.intValue() + 1) ;
                    }
                }
            } catch (Exception e2) {
                handleException(parent, RB.getStringResource("JobEditor.", "runJobException.txt"), e2);
            } finally {
                if(processTimeTracker != null) {
                    processTimeTracker.setInVisible();
                }
                // processRunName is cleared on every exit, so a later run does not reuse the name.
                processRunName = null;
            }
        }
    }

    /**
     * Runs one task of the job on its own thread and files the result in the job log tree.
     */
    private class JobTaskRun extends Thread {
        private Component parent = null;
        private Task task = null;
        private ProcessTimeTracker processTimeTracker = null;
        
        public JobTaskRun(Component parent, Task task, ProcessTimeTracker processTimeTracker) {
            this.parent = parent;
            this.task = task;
            this.processTimeTracker = processTimeTracker;
        }

        /**
         * Runs the task on the server, labels its log with the run date, and puts it at the top of
         * the current job log, first creating and registering a job log when none is current.
         */
        public void run() {
            try {
                TaskLog taskRunLog = pacmanServer.runTask(task);

                // Update display
                if(taskRunLog != null) {
                    String tasklabel=taskRunLog.getLabel();
                    // Only a null label is replaced; a blank one is kept.
                    if (tasklabel == null) {
                    tasklabel="New Task";
                    }
                    taskRunLog.setLabel(tasklabel +" run on "+new java.util.Date());
                    logger.debug("**** Contents of TaskLog ****\n"+taskRunLog);

                    JobLog jobLog = getCurrentJobLog();
                    if(jobLog == null) {
                        jobLog = new JobLog();
                        FileInfo currFile = getCurrentOpenJobFileInfo();
                        String joblabel = null;
                        if (currFile == null) {
                            joblabel = "New Job";
                        } else {
                            joblabel = SelectorController.parseFileHashForDisplay(currFile, "%N(%P)");
                        }

                        jobLog.setLabel("Runs of tasks in "+joblabel);
                        // Add this jobLog object to the tree and view jobs in the jobs tree
                        setCurrentJobLog(jobLog);
                        addJobLogToTree(jobLog);
                    }
                    // Newest task runs go first under their job log.
                    bundleNodes.insertNodeInto(taskRunLog, jobLog, 0);
                    jobLogViewerTree.expandPath(new TreePath(bundleNodes.getPathToRoot(taskRunLog)));
                    jobLogViewerTree.setSelectionPath(new TreePath(bundleNodes.getPathToRoot(taskRunLog)));
                    if(taskRunLog != null) {
                        LogItem outfileItems = taskRunLog.getOutputFiles();
                        if(outfileItems != null) {
                            autoLaunchFile(outfileItems);
                        }
                    }
                }
            } catch (Exception ex) {
                handleException(parent, RB.getStringResource("JobEditor.", "runJobException.txt"), ex);
            } finally {
                // The window is hidden whether the run succeeded or failed.
                processTimeTracker.setInVisible();
            }
        }
    }
    
    /**
     * Runs a whole job on its own thread between beforeRun and afterRun notifications.
     */
    private class JobRun extends Thread {
        private Component parent = null;
        private String jobID = null;
        private boolean saveResults = false;
        private boolean getWorkContents = false;
        
        public JobRun(Component parent, String jobID, boolean saveResults, boolean getWorkContents) {
            this.parent = parent;
            this.jobID = jobID;
            this.saveResults = saveResults;
            this.getWorkContents = getWorkContents;
        }
        /**
         * Listeners get beforeRun (type 3), then the job is initialised and run synchronously, and
         * afterRun (type 4) carries the result; afterRun also restores a saved parentProcessID.
         */
        public void run() {
            try {
                logger.debug ( "JobRun: run() connectionID is: " + connectionID);
                showWaitCursor();
                fireProcessRunEvent(new ProcessRunEvent(parent), 3);
                // show the job is place in the run queued state
                initializeJob(jobID);
                CodedMessageReturnValue cmrv = runJob(jobID, saveResults, getWorkContents);
                fireProcessRunEvent(new ProcessRunEvent(parent, cmrv), 4);
                // The normal cursor is restored on success, and also before an exception goes to
                // handleException.
                showNormalCursor();
            } catch (Exception e1) {
                showNormalCursor();
                handleException(parent, RB.getStringResource("JobEditor.", "runJobException.txt"), e1);
            }
        }
    }
    
    public CodedMessageReturnValue createJobForProcess(ClinicalDataView cdv, 
                                                AppItem item, 
                                                String label) {
        CodedMessageReturnValue cmrv = null;
        try {
            cmrv = pacmanServer.createJobForProcess(cdv, item, label);
        } catch (Exception ex) {
            // ignored; null is returned
        }
        return cmrv;
    }


    public CodedMessageReturnValue createJobForProcess(ClinicalDataView cdv, 
                                                FileInfo procFile, 
                                                FileInfo basePath, 
                                                String label) {
        CodedMessageReturnValue cmrv = null;
        try {
            cmrv = pacmanServer.createJobForProcess(cdv, procFile, basePath, null, label);
        } catch (Exception ex) {
            // ignored; null is returned
        }
        return cmrv;
    }
    
    /**
     * Starts and initialises a new empty job; success means no coded messages came back, and the
     * job ID is then read from the return values. Each non-null file becomes a non-initial task
     * synced to the initial task and appended to jobTaskList, and the whole list is sent to the
     * server. getTask also changes processID along the way.
     */
    public String createJobForProcesses(FileInfo[] procFiles) throws Exception {
        CodedMessageReturnValue cmrv = null;
        String jobID = null;
        cmrv = initializeJob(startJob());
        if (cmrv.getCodedMessages() == null) {
            jobID = (String) cmrv.getReturnValues();
            // The new job has no job file yet.
            setCurrentOpenJobFileInfo(null);
            for (int i = 0 ; i < procFiles.length ; i++) {
                Task processTask = null;
                if (procFiles[i] != null) {
                    processTask = getTask(jobID, procFiles[i], false);
                }
                if (processTask != null) {
                    processTask = syncJobTaskToInitial(jobID, processTask);
                    if (processTask != null) {
                        (getJobTaskList()).add(processTask);
                    }
                }
            }
            Task[] tasks = (Task[]) getJobTaskList().toArray(new Task[0]);
            setJobTasks(jobID, tasks);
        } else {
            // clear out the UI
            getJobTaskList().clear();
            // The exception text joins all coded messages with newlines.
            throw new Exception(CodedMessageHelper.getMessages(cmrv, "\n"));
        }
        return jobID;
    }

    /**
     * Byte offsets of -1 mean the whole process is run.
     */
    public void runProcess(Component parent, String title) throws Exception { runProcess(parent, false, title, -1, -1); }
    public void runProcess(Component parent, boolean saveResults, String title) { runProcess(parent, saveResults, title, -1, -1); }
    public void runProcess(Component parent, final boolean saveResults, final String title, final int startByte, final int endByte) {
        logger.debug(">> PaCManController: runProcess: processID=" + processID);
        logger.debug ("runProcess - appID is: " + connectionID + ", getPool is: " + getPool());
        // The run happens on ProcessRunThread, so this returns before any dialog appears.
        ProcessRunThread processThread = new ProcessRunThread(this, parent, saveResults, title, startByte, endByte);
        processThread.start();
        logger.debug("<< PaCManController: runProcess: processID=" +processID);
    }

    /**
     * Carries the run options onto a worker thread; pc is the controller that started it and is
     * handed to DynamicParameterDisplay.
     */
    private class ProcessRunThread extends Thread {

        private Component parent = null;
        private boolean saveResults = false;
        private String title = null;
        private PaCManController pc = null;
        private int startByte = -1;
        private int endByte = -1;

        public ProcessRunThread(PaCManController pacman, Component parent, boolean saveResults, String title, int startB, int endB) {
            this.parent = parent;
            this.saveResults = saveResults;
            this.title = title;
            pc = pacman;
            startByte = startB;
            endByte = endB;
        }

        public void run() {
            // Nothing happens unless the process can be displayed; checkCanDisplay shows the
            // reasons otherwise.
            if ( PaCManController.this.checkCanDisplay(parent) ) {
                String processCDVUse = PaCManController.this.getProcessCDVUse();
                // only show viewChooser if using a CDV or a SDD
                FileInfo currentSelectedViewFileInfo = null;
                FileInfo[] cdvfileReferences = null;

                // CDV use A makes a data view mandatory and O optional: cancelling the view dialog
                // ends the run under A and continues without a view under O. Other values skip the
                // dialog.
                if ("A".equalsIgnoreCase(processCDVUse)
                    || "O".equalsIgnoreCase(processCDVUse)) {
                    OpenViewDialog openViewDialog = new OpenViewDialog(parent, PaCManController.this.getSelectorController(), true, false, false);
                    OpenViewDialog.ViewAndDataSpec results = openViewDialog.showDialog();
                    if (results == null) {

                        if ("A".equalsIgnoreCase(processCDVUse)) {
                            JOptionPane.showMessageDialog(parent,
                                    "You have cancelled out of the CDV selection.  This process requires a CDV, so the run has been cancelled.",
                                    "Clincal Data View Required", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                    } else {
                        currentSelectedViewFileInfo = results.getViewFileInfo();
                        cdvfileReferences = results.getFileReferences();
                    }
                }
                try {
                    FileInfo finalCurrentSelectedViewFileInfo = currentSelectedViewFileInfo;
                    FileInfo finalFileReferences[] = cdvfileReferences;
                    // Referenced data files are put on the server under a wait cursor before the
                    // job is created.
                    if (cdvfileReferences != null) {
                        PaCManController.this.showWaitCursor();
                        PaCManController.this.selectorController.putFilesOnServer(cdvfileReferences, null);
                    }
                    boolean isPartial = false;
                    String procID = null;


                    // A partial run needs startByte >= 0 and endByte > startByte, e.g. 100 and
                    // 250; 100 and 100, or the -1 defaults, run the whole process. If the server
                    // starts a partial process, the main processID is saved in parentProcessID so
                    // it can be restored after the run or a cancel.
                    if (startByte >= 0 && endByte > startByte) {
                        procID = pacmanServer.startPartialProcess(processID, startByte, endByte);
                    }
                    if (procID == null) {
                        procID = processID;

                    } else {
                        parentProcessID = processID;
                    }
                    // The job is built around procID with the selected view and file references,
                    // either of which may be null.
                    CodedMessageReturnValue cmrv = pacmanServer.createJobForProcess(finalCurrentSelectedViewFileInfo, finalFileReferences, procID, null, isPartial ? false : isDirty());

		  			PaCManController.this.showNormalCursor();

                    // A null result or null job ID leads to the message branches below.
                    String jobId = cmrv == null ? null : (String) cmrv.getReturnValues();
                    boolean saveJobResults = saveResults;
                    boolean isPartialProcess = isPartial;
                    if (jobId != null) {
                        final Task currentTask = getInitialJobTask(jobId);
                        final FileInfo currentProcFile = getCurrentOpenFileInfo() == null ? null : new FileInfo(getCurrentOpenFileInfo());
                        jobTaskList.clear();
                        // jobTaskList is emptied and the initial task's process becomes the
                        // current one before the parameter dialog opens.
                        setTask(currentTask);
                        // show the wait cursor again
                        PaCManController.this.showWaitCursor();
                        // showing the displayUI icon on the splashscreen now.
                        final ShowDynamicUIStatus showdynUIStatus = new ShowDynamicUIStatus(parent);
                        // The status thread runs alongside the parameter dialog, which receives
                        // the same instance.
                        showdynUIStatus.start();

                        ProcessRunEventAdapter processRunEventListener = new ProcessRunEventAdapter() {
                            // Receives the outcome of parameter entry; return code 1 takes the
                            // cancel branch and any other code continues the run.
                            public void afterParameterResolution(ProcessRunEvent event) {
				try {
                                if (!(event.getReturnCode() == 1)) {
				    if (!isPartialProcess) {
                                        // The task takes the process settings before it becomes
                                        // the job's initial task, unless the run is partial.
                                        currentTask.setSettings(getSettings());
				    }
                                    currentTask.setCanRun(true);
                                    setInitialJobTask(jobId, currentTask);
                                    // When the server has a pool, the process is saved, reopened
                                    // in a fresh pool controller, a new job is built there around
                                    // it, and that controller runs it; its marked connectionID
                                    // keeps its runJob from delegating again. Otherwise the job
                                    // runs here.
                                    if (pacmanServer.getPool() != null) {
                                        PaCManController poolPacmanController = getControllerForPool(pacmanServer.getPool());
                                        CodedMessageReturnValue cmrvSavedProcess = PaCManController.this.save();
                                        FileInfo savedProcessFile = (FileInfo) cmrvSavedProcess.getReturnValues();
                                        // start up a new job in the PaCManController that was created for the pool
                                        poolPacmanController.startProcess(savedProcessFile);
                                        // use server side to refresh inputprocess statement (if applicable)
                                        CodedMessageReturnValue newJobCMRV = poolPacmanController.pacmanServer.createJobForProcess(finalCurrentSelectedViewFileInfo, finalFileReferences, poolPacmanController.processID, PaCManController.this.getCurrentOpenFileInfo() != null ? PaCManController.this.getCurrentOpenFileInfo().getName() : null, false);
                                        String newJobId = newJobCMRV == null ? null : (String) newJobCMRV.getReturnValues();
                                        Task task = poolPacmanController.getInitialJobTask(newJobId);
                                        poolPacmanController.setTask(task);

                                        task.setSettings(getSettings());
                                        task.setCanRun(true);
                                        poolPacmanController.setInitialJobTask(newJobId, task);
                                        if (currentProcFile != null) {
                                            poolPacmanController.setCurrentOpenFileInfo(currentProcFile);
                                            // processRunName lets the pool controller's status
                                            // window show the file name for the initial task.
                                            poolPacmanController.processRunName = currentProcFile.getName();
                                        }
                                        // run the job in a thread
                                        poolPacmanController.runJob(ProcessRunThread.this.parent, newJobId, saveJobResults);
                                    } else {
                                        // run the job in a thread
                                        runJob(ProcessRunThread.this.parent, jobId, saveJobResults);
                                    }

                                } else {
                                    // Reset the parent information upon a CANCEL, the child info will died on its own
                                    if (parentProcessID != null) { processID = parentProcessID;  parentProcessID = null; }
                                    logger.debug("***** after dynui cancel: processID="+processID);
                                }
				} catch (Exception ex) {
				    handleException(ProcessRunThread.this.parent, "An error occurred while running the process.", ex);
				}
                            }
                        };
                        // DynamicParameterDisplay receives this controller, the status thread and
                        // the listener; the run continues in afterParameterResolution.
                        new DynamicParameterDisplay(parent, pc, true, true, showdynUIStatus, processRunEventListener);
                        PaCManController.this.showNormalCursor();
                    } else if (cmrv != null) {
                        CodedMessageHelper.showMessageDialog(null, null, cmrv.getCodedMessages());
                    } else {
                        JOptionPane.showMessageDialog(parent,
                         "The process/job could not be executed and no information was returned from the server.",
                         "Error Running Process/Job",
                         JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception ex) {
                    // Any failure restores the normal cursor before the warning dialog.
                    showNormalCursor();
                    handleException(parent,
                        RB.getStringResource(MAIN_RESOURCE_TAG, "setParmsException.txt"),
                        ex);
                }
            }
        }
    }
    
    public void setPool(String pool) {
        try {
            // Failures are printed and ignored.
            pacmanServer.setPool(pool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null on failure, which callers treat the same as no pool.
     */
    public String getPool() {
        String ret = null;
        try {
            ret = pacmanServer.getPool();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Returns null on failure; runJob reads the saved FileInfo from its return values.
     */
    public CodedMessageReturnValue saveJob(String jobID) {
        CodedMessageReturnValue cmrv = null;
        try {
            cmrv = pacmanServer.saveJob(jobID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmrv;
    }
    
    public CodedMessageReturnValue setJobFileInfo(String jobID, FileInfo saveFile) {
        CodedMessageReturnValue cmrv = null;
        try {
            pacmanServer.setJobFileInfo(jobID, saveFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmrv;
    }
    
    public void setUpStatusMessages(String jobID) {
        try {
            pacmanServer.setUpStatusMessages(jobID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the server's status list, or null on failure; ShowJobStatus reads only the last
     * entry.
     */
    public List getJobRunStatus(String jobID) {
        List cmrv = null;
        try {
            cmrv = pacmanServer.getJobRunStatus(jobID);
        } catch (Exception e) {
            e.printStackTrace();
            }
        return cmrv;
	}

    /**
     * ShowJobStatus sets this flag when the user confirms an abort.
     */
    public void setJobRunInterruptFlag(String jobID, boolean interruptRun) {
        try {
            pacmanServer.setJobRunInterruptFlag(jobID, interruptRun);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save the given job log on the server
     * @param jobLog - the job log to save
     * @return the result of the save
     */
    public CodedMessageReturnValue saveJobLog(JobLog jobLog) throws Exception {
        CodedMessageReturnValue cmrv = null;
        cmrv = pacmanServer.saveJobLog(jobLog);
        return cmrv;
    }
    
    public Set getJobFileDomains(FileInfo jobfile) {
        Set domains = null;
        try {
            domains = pacmanServer.getJobFileDomains(jobfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domains;
    }
    
    public Set getJobFileDomains(String jobID) {
        Set domains = null;
        try {
            domains = pacmanServer.getJobFileDomains(jobID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domains;
    }
    
    /**
     * Returns null on failure, which createJobForProcesses treats as a task not to add.
     */
    public Task syncJobTaskToInitial(String jobID, Task t) {
        Task task=null;
        try {
            task = pacmanServer.syncJobTaskToInitial(jobID, t);
        } catch (Exception e) {
            logger.error("Error calling syncJobTaskToInitial for " + t + ": ", e);   
        }
        return task;
    }

    public CodedMessageReturnValue startCDV(FileInfo cdvFile, FileInfo[] sdfFiles) {
        CodedMessageReturnValue cmrv = null;
        try {
            // No job ID is sent, unlike startJobCDV.
            cmrv = pacmanServer.startCDV(null, cdvFile, sdfFiles);
        } catch (Exception e) {
            logger.error("Error calling startCDV", e);				
        }
        return cmrv;														
    }
    
    public CodedMessageReturnValue startJobCDV(String jobID, FileInfo cdvFile, FileInfo[] sdfFiles) {
        CodedMessageReturnValue cmrv = null;
        try {
            cmrv = pacmanServer.startJobCDV(jobID, cdvFile, sdfFiles);
        } catch (Exception e) {
            logger.error("Error calling startJobCDV", e);				
        }
        return cmrv;														
    }
    
    public ClinicalDataView getJobCDV(String jobID) {
        ClinicalDataView cdv = null;
        try {
            cdv = pacmanServer.getJobCDV(jobID);
        } catch (Exception e) {
            logger.error("Error calling getJobCDV", e);
        }
        return cdv;
    }
        
    public void setJobCDV(String jobID, ClinicalDataView cdv) {
        try {
            pacmanServer.setJobCDV(jobID, cdv);
        } catch (Exception e) {
            logger.error("Error calling setJobCDV", e);
        }
    }


    /**
     * Adds ProcessRunEventListener to list of event listeners
     *
     * @param l
     */
    public void addProcessRunEventListener(ProcessRunEventListener l) { listenerList.add(ProcessRunEventListener.class, l); }

    /**
     * Removes ProcessRunEventListener from list of event listeners
     *
     * @param l
     */
    public void removeProcessRunEventListener(ProcessRunEventListener l) { listenerList.remove(ProcessRunEventListener.class, l); }

    /**
     * Notify all registered ProcessRunEventListeners of the event of the given type.
     *
     * @param e - the event, created if null
     * @param type - the kind of notification
     */
    protected void fireProcessRunEvent(ProcessRunEvent e, int type) {

        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // reverse the arrayList while cycling through it
        for (int i = listeners.length-2; i>=0; i-=2) {
            // Listeners run from the last registered to the first; when no event is passed, one
            // with this controller as source is created on reaching the first listener.
            if (listeners[i] == ProcessRunEventListener.class) {
                if (e==null) {
                    e = new ProcessRunEvent(this);
                }

                // Type 1 is beforeParameterResolution, 2 afterParameterResolution, 3 beforeRun and
                // 4 afterRun; any other value notifies nobody.
                switch (type) {
                case 1:
                    ((ProcessRunEventListener) listeners[i+1]).beforeParameterResolution(e);
                    break;
                case 2:
                    ((ProcessRunEventListener) listeners[i+1]).afterParameterResolution(e);
                    break;
                case 3:
                    ((ProcessRunEventListener) listeners[i+1]).beforeRun(e);
                    break;
                case 4:
                    ((ProcessRunEventListener) listeners[i+1]).afterRun(e);
                    // either set the process ID back to main
                    // or set the processID back to null
                    if (parentProcessID != null) { processID = parentProcessID;  parentProcessID = null; }
                    // The processID restore sits inside the loop, so it needs at least one
                    // registered listener; it happens once because parentProcessID is cleared.
                    logger.debug("**** afterRun: processID="+processID);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Handle the exception
     * @param parent
     * @param message
     * @param ex
     */

    public static void handleException(Component parent, String message, Exception ex) {
        // Logs the exception and shows a warning of the message, a colon, a newline and the
        // exception's toString; a null exception leaves only the message.
        logger.error("Exception:", ex);
        JOptionPane.showMessageDialog(parent, message + ":\n" + (ex != null ? ex.toString() : ""), "Warning", JOptionPane.WARNING_MESSAGE);
    }

    public boolean isPoolingEnabled() {
        // Asked from the server once, then cached.
        if (poolingEnabled == null) {
            try {
                poolingEnabled = new Boolean(pacmanServer.isPoolingEnabled());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return poolingEnabled.booleanValue();
    }
    
    /**
     * Each application ID gets its own server object from the factory, which is told to interrupt
     * all its jobs; one try wraps the loop, so the first failure skips the remaining IDs. A null
     * array does nothing.
     */
    public void interruptAllJobs(String[] appids) {
        try {
            PaCManServerInterface pacmanToInterrupt = null;
            for (int i = 0 ; i < (appids != null ? appids.length : 0) ; i++) {
                pacmanToInterrupt = (PaCManServerInterface) appFactory.createApplication(PACMAN_SERVER_CLASS, appids[i]);
                pacmanToInterrupt.interruptAllJobs();
            }
        } catch (Exception e) {
            logger.error("An error occurred attempting to interrupt the selected job(s)", e);
        }
    }
    
    public LogItem getSASWorkLogItem() {
        LogItem l = null;
        try {
            l = pacmanServer.getSASWorkLogItem();
        } catch (Exception e) {
            logger.error("Error calling getSASWorkLogItem", e);
        }
        return l;
    }

    public boolean deleteSASWorkFile(LogItem l) {
        logger.debug(">> deleteSASWorkFile");
        // Only leaf items whose label starts with WORK. are sent to the server; anything else, or
        // a server failure, gives false.
        if (l != null && l.isLeaf()) {
            String label = l.getLabel();
            if (label != null && label.startsWith("WORK.")) {
                boolean deleted = false;
                try {
                deleted = pacmanServer.deleteSASWorkFile(l);
                } catch (Exception e) {
                    logger.error("Error calling deleteSASWorkFile", e);
                }
                logger.debug("<< deleteSASWorkFile: file=" + label + ", deleted=" + deleted);
                return deleted;
            }
            return false;
        } else { return false; }
    }

    public void deleteAllSASWorkFiles() throws Exception {
        logger.debug(">> deleteAllSASWorkFiles");
        try {
           pacmanServer.deleteAllSASWorkFiles();
        } catch (Exception e) {
            logger.error("Error calling deleteSASWorkFile", e);
        }
        logger.debug("<< deleteAllSASWorkFiles");
    }

    public boolean checkNewSASWorkFileName(LogItem l, LogItem current, String newName) {
        logger.debug(">> checkNewSASWorkFileName: " + newName);
        // Accepts newName only if it is a valid SAS name and no child of the work container with
        // current's file type is labelled WORK. plus that name, ignoring case. The container
        // defaults to the server's work item. Example: dm is refused while a same-type WORK.DM
        // exists. A leaf or missing container, a non-leaf current, or a current with no file type
        // also give false.
        if (newName != null && SASutils.isValidSASName(newName)) {
            if (l == null) {
                l = getSASWorkLogItem();
            }
            if (l != null && (! l.isLeaf())) {
                if (current != null && current.isLeaf()) {
                    String type = current.getFileType();
                    if (type == null) { return false; }
                    boolean ok = true;
                    Enumeration enumer = l.children();
                    while (ok && enumer.hasMoreElements()) {
                        LogItem fileL = (LogItem) enumer.nextElement();
                        if (type.equals(fileL.getFileType())) {
                            String label = fileL.getLabel();
                            // substring(5) drops the five-character WORK. prefix.
                            if (label.startsWith("WORK.") && label.substring(5).equalsIgnoreCase(newName)) {
                                ok = false;
                            }
                        }
                    }
                    logger.debug("<< checkNewSASWorkFileName: " + ok);
                    return ok;
                } else { return false; }
            } else { return false; }
      } else { return false; }
    }

    public LogItem copySASWorkFile(LogItem l, String newName) {
        logger.debug(">> copySASWorkFile");
        // Same guards as deleteSASWorkFile plus a valid newName; returns the server's new item, or
        // null when a guard fails or the server call fails.
        if (l != null && l.isLeaf() && newName != null && SASutils.isValidSASName(newName)) {
            String label = l.getLabel();
            if (label != null && label.startsWith("WORK.")) {
                LogItem copyL = null;
                try {
                copyL = pacmanServer.copySASWorkFile(l, newName);
                } catch (Exception e) {
                    logger.error("Error calling copySASWorkFile", e);
                }
                logger.debug("<< copySASWorkFile: copied=" + (copyL == null ? "false" : "true"));
                return copyL;
            }
            return null;
        } else { return null; }
    }

    public LogItem renameSASWorkFile(LogItem l, String newName) {
      logger.debug(">> renameSASWorkFile");
        // Same guards as copySASWorkFile; returns the renamed item from the server, or null.
        if (l != null && l.isLeaf() && newName != null && SASutils.isValidSASName(newName)) {
            String label = l.getLabel();
            if (label != null && label.startsWith("WORK.")) {
                LogItem renameL = null;
                try {
                renameL = pacmanServer.renameSASWorkFile(l, newName);
                } catch (Exception e) {
                    logger.error("Error calling renameSASWorkFile", e);
                }
                logger.debug("<< renameSASWorkFile");
                return renameL;
            }
            return null;
        } else { return null; }
    }

    /**
     * Writes each level and its overridden instances to the debug log.
     */
    public void printOverriddenParms() {
        logger.debug(">>>> printOverriddenParms");
        if (overriddenParms != null && overriddenParms.size() > 0) {
            Iterator iter = overriddenParms.keySet().iterator();
            while (iter.hasNext()) {
                String id = (String) iter.next();
                logger.debug("level=" + id);
                printParmArrayList((ArrayList) overriddenParms.get(id));
            }
        }
        logger.debug("<<<< printOverriddenParms");
    }

    public void printParameterList() {
        logger.debug(">>>> printParameterList");
        for (int i = 0 ; i < (parameterList == null ? 0 : parameterList.size()) ; i++) {
            printParmHash((Hashtable) parameterList.get(i));
        }
        logger.debug("<<<< printParameterList");
    }

    public void printParmArrayList(ArrayList a) {
        for (int i = 0 ; i < (a == null ? 0 : a.size()) ; i++) {
            printParmHash((Hashtable) a.get(i));
        }
    }

    /**
     * One debug line per parameter with its id, level and dominance markers.
     */
    public void printParmHash(Hashtable h) {
        if (h != null) {
            logger.debug("id=" + (String) h.get("id")
                    + ", level=" + (String) h.get("level")
                    + ", dominant=" + (String) h.get("dominant")
                    + ", dominatedby=" + (String) h.get("dominatedby"));
        }
    }
    
    public FileInfo writeTextToPDF(String text, String title, String footer) {
        logger.debug(">> writeTextToPDF");
        FileInfo pdfFile = null;
      try {
            // Returns null when the server fails.
            pdfFile = pacmanServer.writeTextToPDF(text, title, footer);
        } catch (Exception e) {
            logger.error("Error calling writeTextToPDF", e);
        }
        logger.debug("<< writeTextToPDF");
        return pdfFile;
    }
    
    public boolean isDBCS() {
        boolean dbcs = false;
        try {
            // False when the server cannot be asked.
            dbcs = pacmanServer.isDBCS();
        } catch (Exception ex) {
            logger.error("Exception getting dbcs",ex);
        }
        return dbcs;
    }

    /**
     * Opens a local file with the desktop's default application, offering a retry after each
     * failure, then schedules the file for deletion when the JVM exits.
     */
    private class AppThread extends Thread {
        private String file;

        public AppThread(String inFile) {
            file = inFile;
        }

        public void run() {
            try {
                    boolean errors = false;
                    boolean rerun = false;
                    int runCount = 0 ;
                do {
                    logger.debug("    opening file = " + file);
                    String errorText = null;
                    errors = false;
                    rerun = false;
                    try {
                        // Desktop.open throws when no application is associated or the file cannot
                        // be opened; the message, or the exception text when it has none, goes
                        // into the retry dialog.
                        Desktop.getDesktop().open(new File(file));
                    } catch (Exception openEx) {
                        errorText = openEx.getMessage() != null ? openEx.getMessage() : openEx.toString();
                        errors = true;
                    }
                    // runCount caps the loop at 10 attempts even if the user keeps choosing yes.
                    runCount++;
                    if (errors) {
                        errorText = "The following error(s) occurred:\n\n" + errorText + "\n\n" + "Try again?";
                        rerun = JOptionPane.showConfirmDialog(null, errorText, "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
                    }
                } while (rerun && runCount < 10);
            } catch (Exception ex) {
                logger.warn("Error running command", ex);
            }

            logger.debug("Done running command.  Deleting file " + file );
            File f = new File(file);
            if (f != null) {
                // deleteOnExit removes the copy only when the JVM shuts down, so the opened
                // application can still read it meanwhile.
                f.deleteOnExit();
            }
        }
    }

}
