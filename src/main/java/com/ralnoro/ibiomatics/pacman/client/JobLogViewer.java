/*
 * Shows the saved job and task run logs from the bundle model shared through PaCManController in a
 * tree, with a message table under it for the selected node, and acts on that tree. A change of
 * selection calls setActions to enable the matching actions and refreshes the message table.
 * Double-click or View hands each selected leaf to viewItem, which picks a viewer by file
 * extension: DataExplorer, a job or process editor, the desktop application, or the MenuBar
 * openers when cameFromDMS is set. Viewers it opens are cached by file path, so closeBundleItems
 * can close them when a bundle closes. Open, save and re-run go through SelectorItemChooser
 * dialogs and the controller, or a per-pool controller.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.de.applet.DataExplorer;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.pacman.client.editors.DesktopPanel;
import com.ralnoro.ibiomatics.pacman.client.editors.JobEditor;
import com.ralnoro.ibiomatics.pacman.client.editors.MenuBar;
import com.ralnoro.ibiomatics.pacman.client.editors.ProcessEditorPanel;
import com.ralnoro.ibiomatics.pacman.sasmanager.client.SASPoolChooser;
import com.ralnoro.ibiomatics.pacman.server.AppItem;
import com.ralnoro.ibiomatics.pacman.server.JobLog;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.pacman.server.SASTableItem;
import com.ralnoro.ibiomatics.pacman.server.Task;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;
import com.ralnoro.ibiomatics.selector.client.OpenViewDialog;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.utils.PropertyUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobLogViewer is a JPanel used to view a saved log of a job.  That is, after
 * a job has run.
 */
public class JobLogViewer extends JPanel
{
  /**
   * Fully qualified class name, used for the logger and as the base of every sourceApplication
   * value passed to the chooser dialogs, such as CLASS_NAME + "_SAVE".
   */
  private static final String CLASS_NAME = JobLogViewer.class.getName();
  /**
   * Simple class name plus a dot, for example "JobLogViewer.", used as the prefix for the menu and
   * message resource keys looked up below.
   */
  private static final String MAIN_RESOURCE_TAG =
    CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
  private static final Log logger = LogFactory.getLog(CLASS_NAME);

  /**
   * Replaced by the constructor argument, which may be null; only its "testmode" entry is read
   * here.
   */
  private Map parameters = new Hashtable();
  /**
   * Filled by the constructor with open-mode, multi-select chooser settings tagged with the
   * "_SOURCE" suffix.
   */
  private Map args;
  /**
   * Required: the constructor and nearly every action dereference it without a null check.
   */
  private PaCManController pacmanController = null;
  /**
   * Top half holds the tree; the bottom component is replaced with a fresh message table each time
   * the selection changes or parameter values are shown.
   */
  private JSplitPane split = null;

  /**
   * Its model is the static PaCManController.bundleNodes, so the nodes shown here are the same
   * objects the controller adds to and removes from.
   */
  private JTree bundleTree = null;
  /**
   * Both menus stay null until getMenuBar runs, which is why setActions checks reRunMenu for null
   * before using it.
   */
  private JMenu fileMenu = null;
  private JMenu reRunMenu = null;

  /**
   * Created once in the constructor; LeafRenderer chooses among these for each tree cell.
   */
  private ImageIcon imgLog = null;
  private ImageIcon imgSource = null;
  private ImageIcon imgOutput = null;
  private ImageIcon imgTable = null;
  private ImageIcon imgTableView = null;
  private ImageIcon imgCDView = null;
  private ImageIcon imgProcess = null;
  private ImageIcon imgFolder = null;
  private ImageIcon imgFolderOpen = null;
  private ImageIcon imgFolderErrors = null;
  private ImageIcon imgFolderOpenErrors = null;
  private ImageIcon imgFolderNoSave = null;
  private ImageIcon imgFolderOpenNoSave = null;
  private ImageIcon imgJob = null;

  /**
   * Built on the first showDialog call and reused by every later call.
   */
  private JFrame dlgMain = null;

  /**
   * Caches of opened viewers keyed by file path, or by path + "___" + counter when the path is
   * already a key; closeBundleItems matches both forms and removes the entries it closes.
   */
  private Hashtable dataExplorerDialogs = new Hashtable();
  private Hashtable jobEditorDialogs = new Hashtable();
  private Hashtable processEditorDialogs = new Hashtable();

  /**
   * Starts as CANCEL_OPTION and is what showDialog returns.
   */
  private int dialogReturn = JOptionPane.CANCEL_OPTION;

  /**
   * Each set stays null until its is...File method first runs, then holds the upper-case file-type
   * keys fetched from the selector controller for that category.
   */
  private Set outputFileTypes = null;
  private Set procFileTypes = null;
  private Set dataFileTypes = null;
  private Set jobFileTypes = null;

  /**
   * True when the "testmode" parameter equals "Y" in any case; setActions then disables Run and
   * all re-run actions, and the window titles get a TEST Mode suffix.
   */
  private boolean testMode = false;
  /**
   * One counter serves all three viewer caches and only grows, so each duplicate-path suffix is
   * distinct within this viewer.
   */
  private int counter = 0;  //for unique dialog cache keys
  /**
   * When true, process, SAS, LOG and LST files open through the MenuBar static openers, and the
   * constructor skips the default-pool setup.
   */
  private boolean cameFromDMS = false;

  /**
   * Replaced by a new client each time the SAS manager tool runs; close() closes whichever one was
   * created last.
   */
  private SASManagerClient sasmanagerClient = null;
  /**
   * Pool controllers used by rerun are appended here (the same one may be added more than once);
   * close() closes them only when closing the bundle items throws.
   */
  private Vector poolControllers = null;
  /**
   * Set only by the constructor, when it assigns the system default pool; rerun and runAction then
   * run through the pool's own controller.
   */
  private boolean usePoolController = false;
  
  /**
   * Lets the user pick one PROCESSBUNDLE file, copies it to the server, starts it as a bundle in
   * the controller and resets the window title.
   */
  private AbstractAction openAction =
    new AbstractAction("Open...")
    {
      public void actionPerformed(ActionEvent e)
      {
        SelectorController sc = pacmanController.getSelectorController();
        try
        {
          // The chooser returns selections keyed by Integer index; a null or empty result means
          // the dialog was cancelled, and nothing else happens.
          Hashtable inputFiles = openFile(new String[] {"PROCESSBUNDLE"});
          if (inputFiles != null && inputFiles.size() > 0)
          {
            // The finally block restores the normal cursor whether the upload or start succeeds,
            // throws, or the dialog was cancelled.
            pacmanController.showWaitCursor();
            // The selection is replaced by its server-side result, and only the entry at key 0 is
            // used afterwards.
            inputFiles = pacmanController.getSelectorController().putFilesOnServer(inputFiles);
            FileInfo file = (FileInfo)inputFiles.get(new Integer(0));
            pacmanController.startBundle(file);
            // The title is set on this panel's parent, with " - TEST Mode - " appended in test
            // mode.
            Application.setMainTitle(JobLogViewer.this.getParent(),
              RB.getStringResource("JobLogViewerAppLoader.app.main.title.txt")
                + (testMode ? " - TEST Mode - " : ""));
          }
        }
        catch (Exception ex)
        {
          logger.warn("Error opening file ", ex);
          PaCManController.handleException(JobLogViewer.this, "An error occurred when opening the process.", ex);
          return;
        }
        finally
        {
          pacmanController.showNormalCursor();
        }
      }
    };
    
  private AbstractAction saveAsAction =
    new AbstractAction("Save As...")
    {
      public void actionPerformed(ActionEvent e)
      {
        doSave();
      }
    };

  /**
   * Saves the output files of the first selected node, and only when that node is a TaskLog; other
   * node types fall through without any action.
   */
  private AbstractAction saveAllAction =
    new AbstractAction("Save Outputs")
    {
      public void actionPerformed(ActionEvent e)
      {
        TreePath[] paths = bundleTree.getSelectionPaths();
        LogItem tn = null;

        try
        {
          if (paths != null)
          {
		    // Only the first selected path is considered, even when several are selected.
		    int i = 0;
            tn = (LogItem)paths[i].getLastPathComponent();
              
            if (tn instanceof TaskLog)
            {
              // When the task log needs a destination, the user picks one target container first;
              // otherwise the controller saves the outputs without one.
              if (((TaskLog)tn).requiresDestination())
              {
                SelectorController sc = pacmanController.getSelectorController();
                Hashtable props = new Hashtable();
          
                // Single-select save dialog over containers, so the result is a folder-like
                // target, not a file name.
                props.put("dialogMode", "save");
                props.put("itemsOrContainers", "containers");
                props.put("selectMultiple", "false");
                props.put("sourceApplication", CLASS_NAME + "_SAVE");
                props.put("includeAllFilter", "true");
          
                SelectorItemChooser sp = new SelectorItemChooser(props, sc);

                Hashtable inputFiles = null;
                try
                {
                  inputFiles = sp.showDialog(JobLogViewer.this);
                }
                catch (Exception ex) { PaCManController.handleException(JobLogViewer.this, "An error occurred when selecting the destination for the output files.", ex); return; }
                // A cancelled chooser returns nothing, so no save is attempted.
                if (inputFiles != null && inputFiles.size() > 0)
                  pacmanController.saveTaskLogFiles((TaskLog)tn, (FileInfo)inputFiles.get(new Integer(0)));
              }
              else
                pacmanController.saveTaskLogFiles((TaskLog)tn);
            
            }
          }
        }
        catch (Exception ex)
        {
          PaCManController.handleException(JobLogViewer.this, "An error occurred when saving the output files.", ex);
          logger.error("Error saving outputs", ex);
        }
      }
    };
  /**
   * Lets the user pick one JOB or TASK file, copies it to the server and runs it according to its
   * extension.
   */
  private AbstractAction runAction =
    new AbstractAction("Run...")
    {
      public void actionPerformed(ActionEvent e)
      {
        SelectorController sc = pacmanController.getSelectorController();
        try
        {
          Hashtable inputFiles = openFile(new String[] {"JOB", "TASK"});
          if (inputFiles != null && inputFiles.size() > 0)
          {
            pacmanController.showWaitCursor();
            inputFiles = sc.putFilesOnServer(inputFiles);
            FileInfo file = (FileInfo)inputFiles.get(new Integer(0));
            // The process check comes first, so an extension listed under both TASK and JOB is run
            // as a process: the current process is stopped, the new one started, then run.
            if (isProcessFile(file.getExtension()))
            {
              pacmanController.stopProcess();
              pacmanController.startProcess(file);
              pacmanController.runProcess(JobLogViewer.this, false, null);
            }
            else if (isJobFile(file.getExtension()))
            {
              try
              {
                // With a pooled setup the job starts and runs on the controller for the current
                // pool; otherwise on this viewer's own controller, with the open job file recorded
                // either way.
                if (usePoolController)
                {
                  PaCManController pc = pacmanController.getControllerForPool(pacmanController.getPool());
                  String savedJobID = pc.startJob(file);
                  pc.setCurrentOpenJobFileInfo(file);
                  pc.runJob(JobLogViewer.this, savedJobID, true);
                }
                else
                {
                  String jobID = pacmanController.startJob(file);
                  pacmanController.setCurrentOpenJobFileInfo(file);
                  pacmanController.runJob(JobLogViewer.this, jobID, true);
                }
              }
              catch (Exception e2)
              {
                // Job start failures are reported with the job editor's message here, so they do
                // not reach the outer handler's re-run message.
                PaCManController.handleException(JobLogViewer.this, RB.getStringResource("JobEditor.", "startJobException.txt"), e2);
              }
            }
          }
        }
        catch (Exception ex)
        {
          PaCManController.handleException(JobLogViewer.this, "An error occurred when re-running process.", ex);
          return;
        }
        finally
        {
          pacmanController.showNormalCursor();
        }
      }
    };
  /**
   * The four re-run actions differ only in the arguments to rerun: the Saved variants pass
   * reloadData true, the Fresh variants false, and each exists once with and once without saving
   * results.
   */
  private AbstractAction reRunSavedActionSaveResults =
    new AbstractAction("Re-run")
      {
        public void actionPerformed(ActionEvent e)
        {
          rerun(true, true);
        }
      };
  private AbstractAction reRunFreshActionSaveResults =
    new AbstractAction("Re-run")
      {
        public void actionPerformed(ActionEvent e)
        {
          rerun(false, true);
        }
      };
  private AbstractAction reRunSavedActionNoSaveResults =
    new AbstractAction("Re-run")
      {
        public void actionPerformed(ActionEvent e)
        {
          rerun(true, false);
        }
      };
  private AbstractAction reRunFreshActionNoSaveResults =
    new AbstractAction("Re-run")
      {
        public void actionPerformed(ActionEvent e)
        {
          rerun(false, false);
        }
      };

  /**
   * Closes each selected TaskLog or JobLog: its cached viewers are closed without forcing, and the
   * node is removed from the tree only if none of them refused.
   */
  public AbstractAction closeAction =
    new AbstractAction("Close")
    {
      public void actionPerformed(ActionEvent e)
      {
        TreePath[] paths = bundleTree.getSelectionPaths();
        LogItem tn = null;
        if (paths != null)
        {
          for(int i = 0; i < paths.length; i++)
          {
            // Other node types in the selection are skipped, and a failure on one node is logged
            // without stopping the loop over the rest.
            logger.debug("selected item is a "+paths[i].getLastPathComponent().getClass().getName());

            tn = (LogItem)paths[i].getLastPathComponent();
            if (tn instanceof TaskLog || tn instanceof JobLog)
            {
              try {
                if (closeBundleItems(tn, false))
                  pacmanController.removeLogItemFromTree(tn);
              } catch (Exception ex) { logger.error("Error closing bundle", ex); }
            }
          }
        }
      }
    };
  /**
   * Shares viewItem with a double-click on the tree.
   */
  private AbstractAction viewAction =
    new AbstractAction("View")
    {
      public void actionPerformed(ActionEvent e)
      {
        viewItem();
      }
    };
  /**
   * Replaces the message table with the parameter values of the first selected node, which is cast
   * to TaskLog; setActions enables this only for a single selected TaskLog.
   */
  private AbstractAction showParameterValuesAction =
    new AbstractAction("Show Parameter Values")
    {
      public void actionPerformed(ActionEvent e)
      {
        TreePath[] paths = bundleTree.getSelectionPaths();
        if (paths == null)
          return;

		int i = 0;
        TaskLog tn = (TaskLog)paths[i].getLastPathComponent();
        // Replacing the bottom component is bracketed by reading and restoring the divider
        // location, so the split keeps the height the user chose.
        int loc = split.getDividerLocation();
        split.setBottomComponent(CodedMessageHelper.buildMessageTable(tn.getParameterValues()));
        split.setDividerLocation(loc);
      }
    };
    
  /**
   * Creates a new SAS manager client from the controller's connection properties on every use and
   * keeps it so close() can shut it down.
   */
  private AbstractAction sasmanagerMenuItemAction = new AbstractAction()
  {
    public void actionPerformed(ActionEvent e)
    {
      sasmanagerClient = new SASManagerClient(pacmanController.getConnectionProps(),
        pacmanController, pacmanController.getApplicationFactory());

      sasmanagerClient.showDialog();
    }
  };
  
  /**
   * Shows a pool chooser preselected with the current pool, or the system default when none is
   * set, and stores the chosen pool's name on OK.
   */
  private AbstractAction poolChooserAction = new AbstractAction()
  {
    public void actionPerformed(ActionEvent e)
    {
      SASPoolChooser sasPoolChooser = new SASPoolChooser(new Hashtable(),
        pacmanController.getSASManagerController(), false);

      sasPoolChooser.setSelectedPool( pacmanController.getPool() != null ?
        pacmanController.getPool() :
        pacmanController.getSASManagerController().getSystemDefaultPool() );
        
      // Fixed preferred size so the chooser fits the confirm dialog.
      sasPoolChooser.setPreferredSize(new Dimension(400, 50));
      if (JOptionPane.OK_OPTION ==
        JOptionPane.showConfirmDialog(JobLogViewer.this, sasPoolChooser, "Set Pool",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) )
        pacmanController.setPool(sasPoolChooser.getSelectedPool().getName());
      // The chooser is closed after both OK and Cancel.
      sasPoolChooser.close();
    }
  };

  private AbstractAction optionsAction =
    new AbstractAction("Options...")
    {
      public void actionPerformed(ActionEvent e)
      {
      }
    };

  /**
   * Shows the About text, with "Audit ON" appended when the controller's audit flag is set, and
   * adds hidden mouse gestures to the dialog.
   */
  private AbstractAction helpAboutAction =
    new AbstractAction("About...")
    {
      public void actionPerformed(ActionEvent e)
      {
        String title = RB.getStringResource(MAIN_RESOURCE_TAG, "msgAboutDialogTitle.txt");
        final String text = RB.getStringResource(MAIN_RESOURCE_TAG, "msgAboutDialogText.txt");
        final JOptionPane jp = new JOptionPane(text + (pacmanController.getAudit() ? "\nAudit ON\n" : "\n"), JOptionPane.PLAIN_MESSAGE);
        final JDialog jd = jp.createDialog(JobLogViewer.this, title);
        jd.addMouseListener(
        new MouseAdapter()
        {
          public void mouseClicked(MouseEvent e)
          {
            boolean shiftPressed = e.isShiftDown();
            boolean ctrlPressed = e.isControlDown();
            // Ctrl+Shift double-click toggles auditing and redraws the text; this test comes
            // first, so it wins over the Alt/Meta cases below.
            if (e.getClickCount() == 2 && shiftPressed && ctrlPressed)
            {
              pacmanController.setAudit(!pacmanController.getAudit());
              jp.setMessage(text + (pacmanController.getAudit() ? "\nAudit ON\n" : "\n"));
              jp.repaint();
            }
            else if (e.getClickCount() == 1 && shiftPressed && (e.isAltDown() || e.isMetaDown()) )
            {
              Runtime exEnv = Runtime.getRuntime();
              logger.info("Requesting garabage collection...");
              exEnv.gc();
              logger.info("Garabage collection done.");
            }
            else if (e.getClickCount() == 1 && (e.isAltDown() || e.isMetaDown()) )
            {
              Runtime exEnv = Runtime.getRuntime();
              long total = exEnv.totalMemory();
              long free = exEnv.freeMemory();
              long used = total - free;
              // Percentage is used/total times 100, truncated: for total=200 and free=50, used=150
              // and 150/200*100 logs 75%.
              logger.info("MEMORY: total="+total+" free="+free+" used="+used+" "+(long)(((double)used/(double)total)*100)+"%");
            }
          }
        });
        // show() on the dialog made by JOptionPane.createDialog is modal, so the action returns
        // only after the dialog closes.
        jd.show();
      }
    };

  /**
   * Builds the tree and split pane and wires the tree listeners; DMSProcessEditor says whether the
   * viewer is hosted from DMS, and pc must not be null.
   */
  public JobLogViewer(Map parms, PaCManController pc, boolean DMSProcessEditor) {
    cameFromDMS = DMSProcessEditor;

    args = new LinkedHashMap();
    args.put("dialogMode", "open");
    args.put("itemsOrContainers", "items");
    args.put("selectMultiple", "true");
    args.put("sourceApplication", CLASS_NAME + "_SOURCE");

    logger.debug(">> Constructor JobLogViewer");
    parameters =  parms;
  	// A null parameter map leaves testMode false.
  	if (parameters != null)
      testMode = "Y".equalsIgnoreCase((String)parameters.get("testmode"));
    pacmanController = pc;
    
    // Outside DMS, with pooling enabled and no pool chosen yet, the system default pool is
    // assigned and usePoolController is set; this is the only place it becomes true.
    if (!cameFromDMS && pacmanController.isPoolingEnabled()
        && pacmanController.getPool() == null)
    {
      pacmanController.setPool(pacmanController.getSASManagerController().getSystemDefaultPool());
      usePoolController = true;
    }
    
    // All fourteen icons are loaded up front with keys under the "JobLogViewer." prefix.
    imgLog = RB.createImage(RB.getStringResource("JobLogViewer.imgLog"));
    imgSource = RB.createImage(RB.getStringResource("JobLogViewer.imgSource"));
    imgOutput = RB.createImage(RB.getStringResource("JobLogViewer.imgOutput"));
    imgTable = RB.createImage(RB.getStringResource("JobLogViewer.imgTable"));
    imgTableView = RB.createImage(RB.getStringResource("JobLogViewer.imgTableView"));
    imgCDView = RB.createImage(RB.getStringResource("JobLogViewer.imgCDView"));
    imgProcess = RB.createImage(RB.getStringResource("JobLogViewer.imgProcess"));
    imgFolder = RB.createImage(RB.getStringResource("JobLogViewer.imgFolder"));
    imgFolderOpen = RB.createImage(RB.getStringResource("JobLogViewer.imgFolderOpen"));
    imgFolderErrors = RB.createImage(RB.getStringResource("JobLogViewer.imgFolderErrors"));
    imgFolderOpenErrors = RB.createImage(RB.getStringResource("JobLogViewer.imgFolderOpenErrors"));
    imgFolderNoSave = RB.createImage(RB.getStringResource("JobLogViewer.imgFolderNoSave"));
    imgFolderOpenNoSave = RB.createImage(RB.getStringResource("JobLogViewer.imgFolderOpenNoSave"));
    imgJob = RB.createImage(RB.getStringResource("JobLogViewer.imgJob"));

    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    setLayout(gridBag);

    // The tree is registered with the controller right after creation, so the controller holds the
    // same tree instance that shows its shared nodes.
    bundleTree = new JTree(PaCManController.bundleNodes);
    pacmanController.setJobLogViewerTree(bundleTree);
    // Hiding the root and showing root handles makes each top-level bundle look like a root that
    // can be expanded.
    bundleTree.setRootVisible(false);
    bundleTree.setShowsRootHandles(true);
    bundleTree.putClientProperty("JTree.lineStyle", "Angled");
    bundleTree.setCellRenderer(new LeafRenderer());
    // Keeps action enablement in step with every change of selection.
    bundleTree.addTreeSelectionListener(
      new TreeSelectionListener()
      {
        public void valueChanged(TreeSelectionEvent e)
        {
          setActions();
        }
      }
    );
    // Single clicks refresh the message table and double-clicks open the selection; the popup test
    // runs on click, press and release because the trigger event differs between platforms.
    bundleTree.addMouseListener(
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          updateStatusInfo();
          if (e.getClickCount() == 2)
            viewItem();
          else if (e.isPopupTrigger())
          {
	        // A right-click on an unselected row selects that row first, so the popup acts on what
	        // was clicked and not on the old selection.
	        int selRow = bundleTree.getRowForLocation(e.getX(), e.getY());

	        if (!bundleTree.isRowSelected(selRow))
		      bundleTree.setSelectionRow(selRow);

            doPopup(e);
          }
        }
        public void mousePressed(MouseEvent e)
        {
          if (e.isPopupTrigger())
          {
	        int selRow = bundleTree.getRowForLocation(e.getX(), e.getY());

	        if (!bundleTree.isRowSelected(selRow))
		      bundleTree.setSelectionRow(selRow);

            doPopup(e);
          }
        }
        public void mouseReleased(MouseEvent e)
        {
          if (e.isPopupTrigger())
          {
	        int selRow = bundleTree.getRowForLocation(e.getX(), e.getY());

	        if (!bundleTree.isRowSelected(selRow))
		      bundleTree.setSelectionRow(selRow);

            doPopup(e);
          }
        }

        // Builds a new popup from the current selection each time; when no item gets added the
        // popup is not shown.
        public void doPopup(MouseEvent e)
        {
          JPopupMenu pop = new JPopupMenu();
          TreePath[] paths = bundleTree.getSelectionPaths();

          if ( paths == null || paths.length == 0 )
            return;
          else
          {
            // Fresh re-run submenus are built for each popup because a Swing menu item can sit in
            // only one menu; they reuse the shared re-run actions, so setActions' enablement
            // applies here too.
            JMenu reRunSavedMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuFile_ReRunSaved.txt", "mnudescFile_ReRunSaved.txt", "mnumnemFile_ReRunSaved.txt");
            JMenuItem menuItem = RB.makeMenuItem(reRunSavedActionSaveResults, MAIN_RESOURCE_TAG, "mnuFile_SaveResults.txt", "mnudescFile_SaveResults.txt", "mnumnemFile_SaveResults.txt", "mnuacclFile_SaveResults.txt");
            reRunSavedMenu.add(menuItem);

            menuItem = RB.makeMenuItem(reRunSavedActionNoSaveResults, MAIN_RESOURCE_TAG, "mnuFile_DoNotSaveResults.txt", "mnudescFile_DoNotSaveResults.txt", "mnumnemFile_DoNotSaveResults.txt", "mnuacclFile_DoNotSaveResults.txt");
            reRunSavedMenu.add(menuItem);
            
            JMenu reRunRefreshMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuFile_ReRunFresh.txt", "mnudescFile_ReRunFresh.txt", "mnumnemFile_ReRunFresh.txt");
            menuItem = RB.makeMenuItem(reRunFreshActionSaveResults, MAIN_RESOURCE_TAG, "mnuFile_SaveResults.txt", "mnudescFile_SaveResults.txt", "mnumnemFile_SaveResults.txt", "mnuacclFile_SaveResults.txt");
            reRunRefreshMenu.add(menuItem);
            
            menuItem = RB.makeMenuItem(reRunFreshActionNoSaveResults, MAIN_RESOURCE_TAG, "mnuFile_DoNotSaveResults.txt", "mnudescFile_DoNotSaveResults.txt", "mnumnemFile_DoNotSaveResults.txt", "mnuacclFile_DoNotSaveResults.txt");
            reRunRefreshMenu.add(menuItem);
            
            // With several items selected only Close is offered, and only when every item is a
            // TaskLog or JobLog that is not a leaf.
            if (paths.length != 1)
            {
              boolean canClose = true;
          	  for (int i = 0; i < paths.length; i++)
              {
                LogItem tn = (LogItem)paths[i].getLastPathComponent();
                if ( tn.isLeaf() || !(tn instanceof TaskLog || tn instanceof JobLog) )
                {
                  canClose = false;
                  break;
                }
              }
              
              if (canClose)
                pop.add(new JMenuItem(closeAction));
            }
            else
            {
              LogItem tn = (LogItem)paths[0].getLastPathComponent();

              // A single leaf offers View and Save As.
              if (tn.isLeaf())
              {
                pop.add(RB.makeMenuItem(viewAction, MAIN_RESOURCE_TAG, "mnuView_View.txt", "mnudescView_View.txt", "mnumnemView_View.txt", "mnuacclView_View.txt"));
                pop.addSeparator();
                pop.add(RB.makeMenuItem(saveAsAction, MAIN_RESOURCE_TAG, "mnuFile_SaveAs.txt", "mnudescFile_SaveAs.txt", "mnumnemFile_SaveAs.txt", "mnuacclFile_SaveAs.txt"));
              }
              else if (tn instanceof TaskLog || tn instanceof JobLog)
              {
                pop.add(RB.makeMenuItem(saveAsAction, MAIN_RESOURCE_TAG, "mnuFile_SaveAs.txt", "mnudescFile_SaveAs.txt", "mnumnemFile_SaveAs.txt", "mnuacclFile_SaveAs.txt")); // Save As...
                if (tn instanceof TaskLog)
                {
                  pop.add(RB.makeMenuItem(saveAllAction, MAIN_RESOURCE_TAG, "mnuFile_SaveAll.txt", "mnudescFile_SaveAll.txt", "mnumnemFile_SaveAll.txt", "mnuacclFile_SaveAll.txt")); // Save All..
                
                  pop.addSeparator();
                  pop.add(reRunSavedMenu);
                  pop.add(reRunRefreshMenu);
                  pop.addSeparator();
                  pop.add(new JMenuItem(showParameterValuesAction));
                }
                pop.addSeparator();
                pop.add(new JMenuItem(closeAction));
              }
            }

            if (pop.getSubElements().length > 0)
              pop.show(bundleTree, e.getX(), e.getY());
          }
        }
      }
    );
    bundleTree.addTreeSelectionListener(
      new TreeSelectionListener()
      {
        public void valueChanged(TreeSelectionEvent e)
        {
          // This fires on deselection as well (also of an item just removed from the tree, which
          // has no parent); the path is the changed path, not the current selection.
          LogItem li = (LogItem)e.getPath().getLastPathComponent();
          logger.debug("Clicked "+li.getLabel()+" with parent "+li.getParent());
          updateStatusInfo();
        }
      }
    );

    // The tree scrolls inside the top half of a vertical split, with the message table below.
    JScrollPane jsp = new JScrollPane(bundleTree);
    split = new JSplitPane();
    split.setOrientation(JSplitPane.VERTICAL_SPLIT);
    split.setTopComponent(jsp);
    // A table built from null messages serves as the empty state until something is selected.
    split.setBottomComponent(CodedMessageHelper.buildMessageTable(null));
    // Tree and table share any lack or surplus of height, so the table can't squeeze out the tree.
    split.setResizeWeight(0.5);

    // Add bundle tree to this
    gbc.weightx = 1.0;
    // Full weights on both axes with BOTH fill let the split take all of the panel's space.
    gbc.weighty = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.WEST;
    gridBag.setConstraints(split, gbc);

    add(split);
    // Runs once with an empty selection so every selection-dependent action starts disabled;
    // reRunMenu is still null here.
    setActions();

    logger.debug("<< Constructor JobLogViewer");
  }

  /**
   * Exposes the split divider position, for example to save and restore the layout.
   */
  public int getDividerLocation()
  {
    return split.getDividerLocation();
  }
  
  public void setDividerLocation(int newVal)
  {
    split.setDividerLocation(newVal);
  }
  
  /**
   * Builds a new menu bar on each call and points fileMenu and reRunMenu at the new menus; its
   * items share the action objects with the popup, so enabling an action affects both.
   */
  public JMenuBar getMenuBar()
  {
    JMenuBar menuBar = new JMenuBar();

    fileMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuFile.txt", "mnudescFile.txt", "mnumnemFile.txt");
    menuBar.add(fileMenu);

    JMenuItem menuItem = RB.makeMenuItem(openAction, MAIN_RESOURCE_TAG, "mnuFile_Open.txt", "mnudescFile_Open.txt", "mnumnemFile_Open.txt", "mnuacclFile_Open.txt");
    fileMenu.add(menuItem);

    fileMenu.addSeparator();

    fileMenu.add(RB.makeMenuItem(saveAsAction, MAIN_RESOURCE_TAG, "mnuFile_SaveAs.txt", "mnudescFile_SaveAs.txt", "mnumnemFile_SaveAs.txt", "mnuacclFile_SaveAs.txt"));
    fileMenu.add(RB.makeMenuItem(saveAllAction, MAIN_RESOURCE_TAG, "mnuFile_SaveAll.txt", "mnudescFile_SaveAll.txt", "mnumnemFile_SaveAll.txt", "mnuacclFile_SaveAll.txt"));

    fileMenu.addSeparator();
    
    menuItem = RB.makeMenuItem(runAction, MAIN_RESOURCE_TAG, "mnuFile_Run.txt", "mnudescFile_Run.txt", "mnumnemFile_Run.txt", "mnuacclFile_Run.txt");
    fileMenu.add(menuItem);
    
    reRunMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuFile_ReRun.txt", "mnudescFile_ReRun.txt", "mnumnemFile_ReRun.txt");
    fileMenu.add(reRunMenu);
    
    // Saved and Fresh submenus each hold a Save Results and a Do Not Save Results item, matching
    // the four re-run actions.
    JMenu reRunSavedMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuFile_ReRunSaved.txt", "mnudescFile_ReRunSaved.txt", "mnumnemFile_ReRunSaved.txt");
    reRunMenu.add(reRunSavedMenu);
    menuItem = RB.makeMenuItem(reRunSavedActionSaveResults, MAIN_RESOURCE_TAG, "mnuFile_SaveResults.txt", "mnudescFile_SaveResults.txt", "mnumnemFile_SaveResults.txt", "mnuacclFile_SaveResults.txt");
    reRunSavedMenu.add(menuItem);
    
    menuItem = RB.makeMenuItem(reRunSavedActionNoSaveResults, MAIN_RESOURCE_TAG, "mnuFile_DoNotSaveResults.txt", "mnudescFile_DoNotSaveResults.txt", "mnumnemFile_DoNotSaveResults.txt", "mnuacclFile_DoNotSaveResults.txt");
    reRunSavedMenu.add(menuItem);
    
    JMenu reRunRefreshMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuFile_ReRunFresh.txt", "mnudescFile_ReRunFresh.txt", "mnumnemFile_ReRunFresh.txt");
    reRunMenu.add(reRunRefreshMenu);
    menuItem = RB.makeMenuItem(reRunFreshActionSaveResults, MAIN_RESOURCE_TAG, "mnuFile_SaveResults.txt", "mnudescFile_SaveResults.txt", "mnumnemFile_SaveResults.txt", "mnuacclFile_SaveResults.txt");
    reRunRefreshMenu.add(menuItem);
    
    menuItem = RB.makeMenuItem(reRunFreshActionNoSaveResults, MAIN_RESOURCE_TAG, "mnuFile_DoNotSaveResults.txt", "mnudescFile_DoNotSaveResults.txt", "mnumnemFile_DoNotSaveResults.txt", "mnuacclFile_DoNotSaveResults.txt");
    reRunRefreshMenu.add(menuItem);
    
    fileMenu.addSeparator();

    menuItem = RB.makeMenuItem(closeAction, MAIN_RESOURCE_TAG, "mnuFile_CloseBundle.txt", "mnudescFile_CloseBundle.txt", "mnumnemFile_CloseBundle.txt", "mnuacclFile_CloseBundle.txt");
    fileMenu.add(menuItem);

    JMenu menu1 = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuView.txt", "mnudescView.txt", "mnumnemView.txt");
    menuBar.add(menu1);
    
    menuItem = RB.makeMenuItem(viewAction, MAIN_RESOURCE_TAG, "mnuView_View.txt", "mnudescView_View.txt", "mnumnemView_View.txt", "mnuacclView_View.txt");
    menu1.add(menuItem);


  // The Tools menu, with the SAS manager and pool chooser, is added only when pooling is enabled
  // in the controller.
  if (pacmanController.isPoolingEnabled())
  {
    menu1 = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuTools.txt", "mnudescTools.txt", "mnumnemTools.txt");
    menuBar.add(menu1);

    // add tools menu items
    menuItem = RB.makeMenuItem(sasmanagerMenuItemAction, MAIN_RESOURCE_TAG, "mnuTools_SASManager.txt", "mnuDescTools_SASManager.txt", "mnuMnemTools_SASManager.txt", "mnuAcclTools_SASManager.txt");
    menu1.add(menuItem);

    menuItem = RB.makeMenuItem(poolChooserAction, MAIN_RESOURCE_TAG, "mnuTools_PoolChooser.txt", "mnuDescTools_PoolChooser.txt", "mnuMnemTools_PoolChooser.txt", "mnuAcclTools_PoolChooser.txt");
    menu1.add(menuItem);
  }

    menu1 = new JMenu(RB.getStringResource(MAIN_RESOURCE_TAG, "mnuHelp.txt"));
    menu1 = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuHelp.txt", "mnudescHelp.txt", "mnumnemHelp.txt");
    menuBar.add(menu1);

    menuItem = RB.makeMenuItem(helpAboutAction, MAIN_RESOURCE_TAG, "mnuHelp_About.txt", "mnudescHelp_About.txt", "mnumnemHelp_About.txt", "mnuacclHelp_About.txt");
    menu1.add(menuItem);

    return menuBar;
  }

  public JMenu getFileMenu() { return fileMenu; }

  /**
   * Shows this panel in its own frame; the first call builds the frame with a menu bar and an Exit
   * item that only hides it, and later calls only show it again.
   */
  public int showDialog()
  {
    AbstractAction closeAction =
      new AbstractAction("Close")
      {
        public void actionPerformed(ActionEvent e)
        {
          dlgMain.hide();
        }
      };

    // Because the frame is reused, the Exit item and this panel are added only once.
    if (dlgMain == null)
    {
      dlgMain = new JFrame();
      dlgMain.setJMenuBar(getMenuBar());
      JMenu jm = getFileMenu();
      if (jm != null)
      {
        jm.addSeparator();
        JMenuItem menuItem = RB.makeMenuItem(closeAction, MAIN_RESOURCE_TAG, "mnuFile_Exit.txt", "mnudescFile_Exit.txt", "mnumnemFile_Exit.txt", "mnuacclFile_Exit.txt");
        jm.add(menuItem);
      }
      
      Application.setMainTitle(dlgMain, RB.getStringResource("JobLogViewerAppLoader.app.main.title.txt") + (testMode ? " - TEST Mode" : ""));

      dlgMain.getContentPane().removeAll();
      dlgMain.getContentPane().add(this);
      dlgMain.pack();
      // Width is fixed at 400 pixels while the height packed from the content is kept.
      dlgMain.setSize(400, dlgMain.getSize().height);
      // The frame's glass pane is handed to the controller when the frame is built.
      pacmanController.addGlassPane(dlgMain.getGlassPane());
    }
    dlgMain.show();
    // Restores the frame to normal state if it was minimized or maximized.
    dlgMain.setExtendedState(JFrame.NORMAL);
    // JFrame.show does not block, so this returns at once.
    return dialogReturn;
  }

  /**
   * Sets the enabled state of every selection-based action from the current tree selection, then
   * lets test mode switch off all running actions.
   */
  private void setActions()
  {
    // With nothing selected everything that depends on a selection is off; runAction is left as it
    // is, since it needs no selection.
    if (bundleTree.getSelectionCount() == 0)
    {
      viewAction.setEnabled(false);
      saveAsAction.setEnabled(false);
      saveAllAction.setEnabled(false);
      reRunSavedActionNoSaveResults.setEnabled(false);
      reRunFreshActionNoSaveResults.setEnabled(false);
      reRunSavedActionSaveResults.setEnabled(false);
      reRunFreshActionSaveResults.setEnabled(false);
      if (reRunMenu != null)
        reRunMenu.setEnabled(false);
      closeAction.setEnabled(false);
      showParameterValuesAction.setEnabled(false);
    }
    else
    {
      TreePath[] paths = bundleTree.getSelectionPaths();
      // With several items selected, only Close can be on, and only when every selected node is a
      // TaskLog or JobLog.
      if (paths.length != 1)
      {
        viewAction.setEnabled(false);
        saveAsAction.setEnabled(false);
        saveAllAction.setEnabled(false);
        reRunSavedActionNoSaveResults.setEnabled(false);
        reRunFreshActionNoSaveResults.setEnabled(false);
        reRunSavedActionSaveResults.setEnabled(false);
        reRunFreshActionSaveResults.setEnabled(false);
        if (reRunMenu != null)
          reRunMenu.setEnabled(false);
        showParameterValuesAction.setEnabled(false);
        
            boolean canClose = true;
          	for (int i = 0; i < paths.length; i++)
            {
              LogItem tn = (LogItem)paths[i].getLastPathComponent();
              if ( !(tn instanceof TaskLog || tn instanceof JobLog) )
              {
                canClose = false;
                break;
              }
            }
            closeAction.setEnabled(canClose);
      }
      else
      {
        LogItem tn = (LogItem)paths[0].getLastPathComponent();
        // A single leaf can be viewed and saved; the Fresh re-run actions and the Re-run menu
        // follow AppItem.canRerunUpdated when the leaf is an AppItem.
        if (tn.isLeaf())
        {
          viewAction.setEnabled(true);
          saveAsAction.setEnabled(true);
          saveAllAction.setEnabled(false);
          reRunSavedActionNoSaveResults.setEnabled(false);
          reRunSavedActionSaveResults.setEnabled(false);
          if (reRunMenu != null)
            reRunMenu.setEnabled(false);
          if ( tn instanceof AppItem && reRunMenu != null )
            reRunMenu.setEnabled(((AppItem)tn).canRerunUpdated());
          if ( tn instanceof AppItem )
            reRunFreshActionSaveResults.setEnabled(((AppItem)tn).canRerunUpdated());
          if ( tn instanceof AppItem )
            reRunFreshActionNoSaveResults.setEnabled(((AppItem)tn).canRerunUpdated());
          closeAction.setEnabled(false);
          showParameterValuesAction.setEnabled(false);
        }
        else
        {
          viewAction.setEnabled(false);
          // A single TaskLog enables saving, parameter values, and re-runs: Saved variants follow
          // canRerunOriginal, Fresh variants canRerunUpdated, and the Re-run menu is on if either
          // is true.
          if (tn instanceof TaskLog)
          {
            saveAsAction.setEnabled(true);
            saveAllAction.setEnabled(true);
            if (reRunMenu != null)
              reRunMenu.setEnabled(((TaskLog)tn).canRerunOriginal() || ((TaskLog)tn).canRerunUpdated());
            reRunSavedActionNoSaveResults.setEnabled(((TaskLog)tn).canRerunOriginal());
            reRunFreshActionNoSaveResults.setEnabled(((TaskLog)tn).canRerunUpdated());
            reRunSavedActionSaveResults.setEnabled(((TaskLog)tn).canRerunOriginal());
            reRunFreshActionSaveResults.setEnabled(((TaskLog)tn).canRerunUpdated());
            showParameterValuesAction.setEnabled(true);
          }
          else
          {
            // Any other non-leaf node can be saved only if it is a JobLog and cannot be re-run.
            saveAsAction.setEnabled(tn instanceof JobLog);
            saveAllAction.setEnabled(false);
            if (reRunMenu != null)
              reRunMenu.setEnabled(false);
            reRunSavedActionNoSaveResults.setEnabled(false);
            reRunFreshActionNoSaveResults.setEnabled(false);
            reRunSavedActionSaveResults.setEnabled(false);
            reRunFreshActionSaveResults.setEnabled(false);
            showParameterValuesAction.setEnabled(false);
          }
          closeAction.setEnabled(tn instanceof TaskLog || tn instanceof JobLog);
        }
      }
    }
    // Applied last so it overrides every branch above; runAction is never turned back on here,
    // which holds because testMode is fixed after construction.
    if (testMode)
    {
      runAction.setEnabled(false);
      if (reRunMenu != null)
        reRunMenu.setEnabled(false);
      reRunSavedActionNoSaveResults.setEnabled(false);
      reRunFreshActionNoSaveResults.setEnabled(false);
      reRunSavedActionSaveResults.setEnabled(false);
      reRunFreshActionSaveResults.setEnabled(false);
    }
  }

  /**
   * Closes the SAS manager client, then every cached viewer under the bundle root; returns true
   * only when none of them refused.
   */
  public boolean close(boolean forceClose)
  {
  	// close the sasmanager
  	if (sasmanagerClient != null)
  	  sasmanagerClient.close(forceClose);
  	  
    try
    {
      // forceClose is passed through to each editor's close, so with true the editors should not
      // refuse.
      return closeBundleItems(PaCManController.bundleRoot, forceClose);
    }
    catch (Exception ex)
    { 
      // Only when closing throws are the pooled controllers from rerun closed here; the method
      // then returns false.
      logger.error("Error closingBundleItems and removeLogItemFromTree on bundleRoot.", ex);

      // close pooled controllers
      if (poolControllers != null && !poolControllers.isEmpty())
      {
      	Enumeration e = poolControllers.elements();
      	while (e.hasMoreElements())
      	{
      	  PaCManController poolPC = (PaCManController)e.nextElement();
      	  poolPC.close();
      	}
      }
    }
    
    return false;
  }
    
  /**
   * True when the most serious message type in tn.getMessages(true) is 4 or more; LeafRenderer
   * uses it to pick the error folder icon.
   */
  private boolean errorsInLogItem(LogItem tn)
  {
    return (CodedMessageHelper.getMostSeriousType(tn.getMessages(true)) >= 4);
  }
  
  /**
   * Same test with a threshold of 3.
   */
  private boolean warningsInLogItem(LogItem tn)
  {
    return (CodedMessageHelper.getMostSeriousType(tn.getMessages(true)) >= 3);
  }

  /**
   * The SASOUTPUT type keys are fetched once and cached; the argument is upper-cased before
   * lookup, so "abc" is looked up as "ABC".
   */
  public boolean isOutputFile(String filetype)
  {
    if (outputFileTypes == null)
    {
      Hashtable fTypes = pacmanController.getSelectorController().getFileListFromTypes(new String[] { "SASOUTPUT" });
      logger.debug("Types for SASOUTPUT = "+fTypes);
      outputFileTypes = new HashSet(Collections.list(fTypes.keys()));
    }
    if (filetype != null) filetype = filetype.toUpperCase();
    // The set is built from Hashtable keys, which cannot be null, so a null filetype always
    // returns false.
    return outputFileTypes.contains(filetype);
  }

  /**
   * Data files are the keys of the STUDY, TABLE and VIEW categories combined, fetched once and
   * looked up in upper case.
   */
  public boolean isDataFile(String filetype)
  {
    if (dataFileTypes == null)
    {
      Hashtable fTypes = pacmanController.getSelectorController().getFileListFromTypes(new String[] { "STUDY", "TABLE", "VIEW" });
      logger.debug("Types for TABLE = "+fTypes);
      dataFileTypes = new HashSet(Collections.list(fTypes.keys()));
    }
    if (filetype != null) filetype = filetype.toUpperCase();
    return dataFileTypes.contains(filetype);
  }

  /**
   * Case-insensitive match on the extension alone; null gives false.
   */
  public boolean isTableViewFile(String filetype)
  {
    return "TBVXML".equalsIgnoreCase(filetype);
  }

  public boolean isCDViewFile(String filetype)
  {
    return "CDVXML".equalsIgnoreCase(filetype);
  }

  /**
   * JOB category keys, fetched once and looked up in upper case; runAction and viewItem use it to
   * spot job files.
   */
  public boolean isJobFile(String filetype)
  {
    if (jobFileTypes == null)
    {
      Hashtable fTypes = pacmanController.getSelectorController().getFileListFromTypes(new String[] { "JOB" });
      logger.debug("Types for JOB = "+fTypes);
      jobFileTypes = new HashSet(Collections.list(fTypes.keys()));
    }
    if (filetype != null) filetype = filetype.toUpperCase();
    return jobFileTypes.contains(filetype);
  }

  /**
   * TASK category keys, fetched once and looked up in upper case; these files open in a process
   * editor or run as a process.
   */
  public boolean isProcessFile(String filetype)
  {
    if (procFileTypes == null)
    {
      Hashtable fTypes = pacmanController.getSelectorController().getFileListFromTypes(new String[] { "TASK" });
      logger.debug("Types for TASK = "+fTypes);
      procFileTypes = new HashSet(Collections.list(fTypes.keys()));
    }
    if (filetype != null) filetype = filetype.toUpperCase();
    return procFileTypes.contains(filetype);
  }

  /**
   * Opens one local file with the desktop's associated application on a separate thread, offering
   * to retry after an IOException.
   */
  private class AppThread extends java.lang.Thread
  {
    private String file;

    public AppThread(String inFile)
    {
      file = inFile;
    }

    public void run()
    {
      try
      {
    	String s = null;
    	String errorText = null;
    	
    	boolean errors = false;
    	boolean rerun = false;
    	int runCount = 0;
    	
        // Each pass resets the error state; the loop repeats only when the open failed and the
        // user answered Yes, for at most 10 attempts in total.
        do
        {
          logger.debug("    opening file = " + file);
          
          // open the file with its associated application
          errors = false;
		  errorText = null;
		  rerun = false;
          try
          {
            // Only IOException is caught here; anything else, such as an unsupported desktop, ends
            // the loop and reaches the outer catch, which logs it.
            Desktop.getDesktop().open(new File(file));
          }
          catch (IOException ioe)
          {
            errorText = ioe.getMessage();
            errors = true;
          }
		  
          runCount++;
		  
		  if (errors)
		  {
		    errorText =	"The following error(s) occurred:\n\n" + errorText + "\n\n" + "Try again?";
		    // 0 is JOptionPane.YES_OPTION, so Yes, No or closing the dialog decides whether
		    // another attempt is made.
		    rerun = 0 == JOptionPane.showConfirmDialog(JobLogViewer.this, errorText, "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		  }
        }
        while (rerun && runCount < 10);
      }
      catch (Exception ex){ logger.warn("Error running command", ex);}
      logger.debug("Done running command.  Deleting file "+file);
    }

  }

  /**
   * Starts a new AppThread for each non-null file so the caller is not kept waiting while the
   * application opens; null is ignored.
   */
  private void launchAppInThreadOnFile(String file)
  {
    if (file != null)
    {
      AppThread newAppThread = new AppThread(file);
      newAppThread.start();
    }
  }

  /**
   * Copies the item's file into the client work folder and returns the local path; the received
   * file info is preferred over the item's own file.
   */
  public String copyFileToClient(LogItem tn)
  {
    FileInfo fileInfo = tn.getReceivedFileInfo();
    if (fileInfo == null) fileInfo = tn.getFile();
    
    // The work path and the file name are joined directly with no separator added, so the work
    // path must end with one; for a file named a.log the result is the work path followed by
    // a.log.
    String tmpFile = PropertyUtils.getPreferencesClientWorkPath() + fileInfo.getName();

    SelectorController sc = pacmanController.getSelectorController();
    // A failed copy is only logged, and the local path is still returned, so callers may get a
    // path to a file that does not exist.
    try
    {
      // copy results file to client for use
      sc.getFileAsTypeOnClient(fileInfo, tmpFile, null);

      // delete the temporary copy at shutdown
      File f = new File(tmpFile);
      if (f != null)  f.deleteOnExit();
    }
    catch (Exception ex) { logger.warn("Error transferring file to the client.", ex);  }

    if (tmpFile == null) tmpFile = "";
    return tmpFile;
  }

  /**
   * Copies the item's file to the client, then opens it with the desktop application on Windows or
   * through Application.showDocument with a file URL elsewhere.
   */
  public void showContent(LogItem tn)
  {

    String file = copyFileToClient(tn);
    String title = tn.getLabel();
    if (tn.isLeaf())
    {
      LogItem pn = (LogItem)tn.getParent();
      title = title + " of " + pn.getLabel();
    }
    String url = "file:///" + file.replace('\\', '/');
    // Windows is detected by "Windows" appearing anywhere in the os.name property.
    if (System.getProperty("os.name").indexOf("Windows") != -1)
      launchAppInThreadOnFile(file);
    else
    {
      try
      {
        Application.showDocument(url);
      } catch (Exception ex) { logger.warn("Cannot show document with native app.  Attempting to laucnh via command line.  Root cause is:", ex); }
    }
  }

  /**
   * Opens the item's data or view file in a new DataExplorer built from a copy of the connection
   * properties, and caches it for closing later.
   */
  private void showTable(LogItem tn)
  {
    try {
      DataExplorer dataExplorer = null;
      Hashtable props = new Hashtable(pacmanController.getConnectionProps());
      // Any initialFileInfos from the connection properties is removed, so the explorer starts
      // empty and the file is opened by the action below.
      props.remove("initialFileInfos");
      Hashtable initialFileInfos = new Hashtable();
      FileInfo file = tn.getReceivedFileInfo();
      if (file == null) file = tn.getFile();
      // The file must still exist on the server; otherwise the user is told it cannot be viewed,
      // and no explorer is made.
      if (file != null && pacmanController.getSelectorController().fileInfoExists(file))
      {
        logger.debug("Preparing to launch: " + file.getDomainURI());
        initialFileInfos.put(new Integer(0), file);
  
        dataExplorer = new DataExplorer(props, pacmanController.getApplicationFactory());
        // Cache key is the received file's path, else the item's file path, else "NO PATH".
        String path = (tn.getReceivedFileInfo() != null) ? tn.getReceivedFileInfo().getPath() : (tn.getFile() != null) ? tn.getFile().getPath() : "NO PATH";
  
        logger.debug("Path is: " + path);

        if (dataExplorerDialogs.size() >0) {
            // A path already in the cache gets the shared counter as a suffix: a second open of
            // /d/t1 with counter 0 is stored as /d/t1___0, and counter becomes 1.
            if (dataExplorerDialogs.containsKey(path)) { //already open, then append key and add to hash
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

        dataExplorer.showFrame(this);
  
        // CDVXML and TBVXML files open as views through a view spec; other files open through the
        // explorer's open-data action, with the Integer-keyed file table as the event source.
        if ("CDVXML".equalsIgnoreCase(file.getExtension()) ||"TBVXML".equalsIgnoreCase(file.getExtension())) {
          OpenViewDialog.ViewAndDataSpec viewSpec = new OpenViewDialog.ViewAndDataSpec(file, pacmanController.getSelectorController());
          dataExplorer.getDEController().openWithView(dataExplorer.getDEController().glpMain, viewSpec);
        } else {
          ActionEvent evt2 = new ActionEvent(initialFileInfos, 0, "");

          dataExplorer.getDEController().getDEActions().fileOpenData.actionPerformed(evt2);
          // For anything but SDFXML, every response is then marked as selected.
          if (!"SDFXML".equalsIgnoreCase(file.getExtension()))
            dataExplorer.getDEController().setCurrSelectedResponsesAll();
        }
      }
      else
      {
        JOptionPane.showMessageDialog(this, "This file cannot be viewed or saved.  Either, it was never saved when the task was run or it is no longer available at the location to which it was saved.", "Information", JOptionPane.INFORMATION_MESSAGE);
      }
    } catch (Exception ex) {
      logger.error("Error creating Data Explorer",ex);
    }
  }

  /**
   * Opens the item's job file in a JobEditor that has its own new controller, built from a copy of
   * the connection properties, and caches the editor by file path.
   */
  private void showJob(LogItem tn)
  {
    try {
      PaCManController tmpCon = new PaCManController(new Hashtable(pacmanController.getConnectionProps()), pacmanController.getApplicationFactory());

      JobEditor jobEd = null;
      Hashtable props = new Hashtable(tmpCon.getConnectionProps());
      Hashtable initialFileInfos = new Hashtable();
      // The editor starts from the item's own file, not the received file info that other viewers
      // prefer.
      initialFileInfos.put(new Integer(0), tn.getFile());
      props.put("initialFileInfos", initialFileInfos);
      jobEd = new JobEditor(props, tmpCon, true, this);

      String path = (tn.getReceivedFileInfo() != null) ? tn.getReceivedFileInfo().getPath() : (tn.getFile() != null) ? tn.getFile().getPath() : "NO PATH";

        // Same key scheme as the DataExplorer cache: path, or path + "___" + counter when the path
        // is already cached.
        if (jobEditorDialogs.size() >0) {
            if (jobEditorDialogs.containsKey(path)) { //already open, then append key and add to hash
                String newkey = path;
                newkey = newkey.concat("___").concat(Integer.toString(counter));
                counter++;
                jobEditorDialogs.put(newkey, jobEd);
            } else
                jobEditorDialogs.put(path, jobEd);
        } else
            jobEditorDialogs.put(path, jobEd);

      jobEd.showDialog();
    } catch (Exception ex) {
      logger.error("Error creating Job Editor",ex);
    }
  }

  /**
   * For a leaf whose file still exists, starts the process on a new controller and shows it in a
   * ProcessEditorPanel cached by file path; non-leaf items are ignored.
   */
  private void showProcess(LogItem tn)
  {
    if (tn.isLeaf())
    {
      try {
        PaCManController tmpCon = new PaCManController(new Hashtable(pacmanController.getConnectionProps()), pacmanController.getApplicationFactory());
        FileInfo file = tn.getReceivedFileInfo();
        if (file == null) file = tn.getFile();
        if (file != null && pacmanController.getSelectorController().fileInfoExists(file))
        {
          tmpCon.startProcess(file);

          ProcessEditorPanel processEditor = new ProcessEditorPanel(this, true, tmpCon,
            DesktopPanel.getCodeEditorDefaults(), this, null);
          String path = (tn.getReceivedFileInfo() != null) ? tn.getReceivedFileInfo().getPath() : (tn.getFile() != null) ? tn.getFile().getPath() : "NO PATH";

          if (processEditorDialogs.size() >0) {
              if (processEditorDialogs.containsKey(path)) { //already open, then append key and add to hash
                  String newkey = path;
                  newkey = newkey.concat("___").concat(Integer.toString(counter));
                  counter++;
                  processEditorDialogs.put(newkey, processEditor);
              } else
                  processEditorDialogs.put(path, processEditor);
          } else
              processEditorDialogs.put(path, processEditor);

          // Failures here are reported to the user, unlike showJob and showTable, which only log
          // them.
          processEditor.showDialog();
        }
        else
        {
          JOptionPane.showMessageDialog(this, "This file cannot be viewed or saved.  Either, it was never saved when the task was run or it is no longer available at the location to which it was saved.", "Information", JOptionPane.INFORMATION_MESSAGE);
          return;
        }
      } catch (Exception ex) {
        PaCManController.handleException(this, "An error occurred while opening the Process in this bundle.", ex);
        return;
      }
    }
  }

  /**
   * Opens every selected leaf in turn, choosing the viewer by extension; non-leaf items are
   * skipped, and the wait cursor is restored in the finally block however the loop ends.
   */
  private void viewItem() {
    TreePath[] paths = bundleTree.getSelectionPaths();
    try
    {
      if (paths != null)
      {
        SelectorController sc = pacmanController.getSelectorController();

        pacmanController.showWaitCursor();

        LogItem tn = null;
        LogItem outfileItems = null;

        for(int i = 0; i < paths.length; i++)
        {
          tn = (LogItem)paths[i].getLastPathComponent();
          if (tn.isLeaf())
          {
            // Items with dependencies first have the matching output files of their task copied to
            // the client, so those files exist locally before the item opens.
            String[] dependentParmIDs = tn.getDependencies();

            //fetch dependents
            if (dependentParmIDs != null && dependentParmIDs.length > 0)
            {
              //find the task log this item belongs to
              LogItem parentLog = (LogItem)tn.getParent();
              // Climbs parents until a TaskLog is reached; a dependent leaf is expected to have
              // one above it.
              while( !(parentLog instanceof TaskLog) )
                parentLog = (LogItem)parentLog.getParent();

              TaskLog taskRunLog = (TaskLog)parentLog;
              outfileItems = taskRunLog.getOutputFiles();
              int numchildren = outfileItems.getChildCount();

              int numDependentParmIDs = dependentParmIDs.length;
              LogItem possibleDepLogItem = null;
              // Each dependency ID is compared with the ID of every output-file leaf; all matches
              // are copied, and non-leaf children are skipped.
              for (int j=0; j<numDependentParmIDs; j++)
              {
                // for each dependent parm id
                for (int k=0; k<numchildren; k++)
                {
                  // for each output file
                  possibleDepLogItem = (LogItem)outfileItems.getChildAt(k);
                  if (possibleDepLogItem.isLeaf())
                  {
                    if (dependentParmIDs[j].equals(possibleDepLogItem.getID()))
                    {
                      //requested file
                      copyFileToClient(possibleDepLogItem);
                    }
                  }
                }
              }
            }

            try
            {
              FileInfo logItemFile = tn.getReceivedFileInfo();
              if (logItemFile == null) logItemFile = tn.getFile();

              // A missing or vanished file ends the whole method, so selected items after this one
              // are not opened either.
              if (logItemFile == null || !pacmanController.getSelectorController().fileInfoExists(logItemFile))
              {
                JOptionPane.showMessageDialog(this, "This file cannot be viewed or saved.  Either, it was never saved when the task was run or it is no longer available at the location to which it was saved.", "Information", JOptionPane.INFORMATION_MESSAGE);
                return;
              }

              // Order of checks decides the viewer: data and view files first, then process, then
              // SAS/LOG/LST, then job; anything else opens with the desktop application.
              if ( isDataFile(logItemFile.getExtension()) || isTableViewFile(logItemFile.getExtension()) || isCDViewFile(logItemFile.getExtension()))
              {
                logger.debug("showing DATA/VIEW file : "+logItemFile);
                showTable(tn);
              }
              else if (isProcessFile(logItemFile.getExtension()))
              {
                logger.debug("showing PROCESS file : "+logItemFile);
                // From DMS, process files open through MenuBar.openSASFileInfo; otherwise in a
                // process editor.
                if (cameFromDMS)
                  MenuBar.openSASFileInfo(logItemFile, true);
                else
                  showProcess(tn);
              }
              else if ("SAS".equalsIgnoreCase(logItemFile.getExtension()) || "LOG".equalsIgnoreCase(logItemFile.getExtension()) || "LST".equalsIgnoreCase(logItemFile.getExtension()))
              {
                logger.debug("showing LOG/SAS file : "+logItemFile);
                // From DMS each of SAS, LOG and LST has its own MenuBar opener; otherwise the file
                // is opened locally.
                if (cameFromDMS)
                {
                  if( "SAS".equalsIgnoreCase(logItemFile.getExtension())) 
                    MenuBar.openSASFileInfo(logItemFile, true);
                  else if ( "LOG".equalsIgnoreCase(logItemFile.getExtension()) )
                    MenuBar.openLogFileInfo(logItemFile);
                  else if ( "LST".equalsIgnoreCase(logItemFile.getExtension()) )
                    MenuBar.openLstFileInfo(logItemFile);
                }
                else
                {
                  logger.debug("else: "+logItemFile);
                  showContent(tn);
                }
              }
              else if (isJobFile(logItemFile.getExtension()))
              {
                showJob(tn);
                logger.debug("showing OUTPUT file : "+logItemFile);
              }
              else
                showContent(tn);
            }
            catch (Exception ex) { logger.error("Error running command", ex); PaCManController.handleException(this, "Error running command", ex); }
          }
        }
      }
    }
    finally
    {
      pacmanController.showNormalCursor();
    }
  }

  /**
   * Shows a single-select open chooser filtered to the given type categories and returns its
   * Integer-keyed selection, or null/empty when cancelled.
   */
  private Hashtable openFile(String[] fileTypes) throws Exception
  {
    SelectorController sc = pacmanController.getSelectorController();

    Hashtable props = new Hashtable();

    props.put("dialogMode", "open");
    props.put("itemsOrContainers", "items");
    props.put("selectMultiple", "false");
    props.put("sourceApplication", CLASS_NAME + "_OPEN");

    Hashtable fileTypesInfo = sc.getFileListFromTypes(fileTypes);
    // When the first category has a label, one filter under that label lists every extension of
    // all the given categories and becomes the default.
    String label = (String)sc.getCategoryList().get(fileTypes[0]);
    Hashtable filterHash = new Hashtable();
    if (label != null)
    {
      filterHash.put(label, (String[])Collections.list(fileTypesInfo.keys()).toArray(new String[0]));
      props.put("defaultFilter", label);
    }
    // One extra filter per extension, named by its description; with no category label, the first
    // one enumerated becomes the default, and Hashtable order decides which.
    Enumeration i = fileTypesInfo.keys();
    while (i.hasMoreElements())
    {
      String key = (String)i.nextElement();
      String value = (String)fileTypesInfo.get(key);
      filterHash.put(value, new String[] {key});
      if ( !props.containsKey("defaultFilter") ) props.put("defaultFilter", value);
    }

    props.put("filterHash", filterHash);
    props.put("includeAllFilter", "true");

    SelectorItemChooser sp = new SelectorItemChooser(props, sc);
    return sp.showDialog(this);
  }

  /**
   * Fills the message table with the messages of the first selected item, or an empty table when
   * nothing is selected, keeping the divider position.
   */
  private void updateStatusInfo()
  {
    TreePath[] paths = bundleTree.getSelectionPaths();
    if ( paths != null )
    {
      LogItem tn = null;
      int i = 0;
      tn = (LogItem)paths[i].getLastPathComponent();
        
      int loc = split.getDividerLocation();
      split.setBottomComponent(CodedMessageHelper.buildMessageTable(tn.getMessages(true)));
      split.setDividerLocation(loc);
    }
    else
    {
      int loc = split.getDividerLocation();
      split.setBottomComponent(CodedMessageHelper.buildMessageTable(null));
      split.setDividerLocation(loc);
    }
      
  }

  /**
   * Saves the first selected item to a location the user chooses; returns true only when the copy
   * succeeded.
   */
  private boolean doSave()
  {
    SelectorController sc = pacmanController.getSelectorController();
    TreePath[] paths = bundleTree.getSelectionPaths();
    LogItem tn = null;
    int i;
    
    FileInfo logItemFileInfo = null;
    
    if (paths == null)
      return false;

    String[] fileTypeArray = null; 
    
    i = 0;
    tn = (LogItem)paths[i].getLastPathComponent();
    
    try
    {
      if (tn.isLeaf())
      {
        try
        {
          // Unlike viewItem, a leaf prefers its own file over the received file info, and the save
          // filter is limited to that file's upper-cased extension.
          logItemFileInfo = tn.getFile();
          if (logItemFileInfo == null) logItemFileInfo = tn.getReceivedFileInfo();
          if (logItemFileInfo == null || !pacmanController.getSelectorController().fileInfoExists(logItemFileInfo))
          {
            JOptionPane.showMessageDialog(this, "This file cannot be viewed or saved.  Either, it was never saved when the task was run or it is no longer available at the location to which it was saved.", "Information", JOptionPane.INFORMATION_MESSAGE);
            return false;
          }
        }
        catch (Exception ex) { JOptionPane.showMessageDialog(this, "An error occurred obtaining the file for this item in the log.", "Error", JOptionPane.ERROR_MESSAGE); return false; }
        fileTypeArray = new String[] {(logItemFileInfo.getExtension()).toUpperCase()};
      }
      else if (tn instanceof JobLog || tn instanceof TaskLog)
      {
        // Log nodes are first written on the server as a JLGXML job log, and the saved log file is
        // what gets copied.
        fileTypeArray = new String[] {"JLGXML"};

        CodedMessageReturnValue cmrv = null;
        if (tn instanceof JobLog)
          cmrv = pacmanController.saveJobLog((JobLog)tn);
        else if (tn instanceof TaskLog)
        {
          // A TaskLog is wrapped in a new JobLog labelled "Run of task " + its label + " on " +
          // the current date, so a lone task run saves in the same format.
          JobLog jobLog = new JobLog();
          jobLog.setLabel("Run of task " + tn.getLabel() + " on " + new Date());
          jobLog.addToContents(tn);
          cmrv = pacmanController.saveJobLog(jobLog);
        }
        if (cmrv != null)
        {
          // Messages whose most serious type is above 2 are shown to the user, but the save still
          // goes ahead.
          if (cmrv.getCodedMessages() != null && CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) > 2)
            CodedMessageHelper.showMessageDialog(this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobMessage.txt"), cmrv.getCodedMessages());
          logItemFileInfo = (FileInfo)cmrv.getReturnValues();
        }
      }
    }
    catch (Exception ex)
    {
      PaCManController.handleException(this, "An error occurred when saving the file.", ex);
      return false;
    }

    return saveFileWithPrompt(logItemFileInfo, fileTypeArray);
  }

  /**
   * Asks for a single destination file, limited to filters for the given types (no All filter) or
   * open to all types when none are given, then copies srcFile there.
   */
  private boolean saveFileWithPrompt(FileInfo srcFile, String[] fileTypeArray)
  {
    SelectorController sc = pacmanController.getSelectorController();
    Hashtable props = new Hashtable();
    props.put("dialogMode", "save");
    props.put("itemsOrContainers", "items");
    props.put("selectMultiple", "false");
    props.put("sourceApplication", CLASS_NAME + "_SAVE");

    if (fileTypeArray != null && fileTypeArray.length > 0)
    {
      Hashtable fileTypes = sc.getFileListFromTypes(fileTypeArray);
      Hashtable filterHash = new Hashtable();
        
      Enumeration ii = fileTypes.keys();
      while (ii.hasMoreElements())
      {
        String key = (String)ii.nextElement();
        String value = (String)fileTypes.get(key);
        filterHash.put(value, new String[] {key});
        if ( !props.containsKey("defaultFilter") ) props.put("defaultFilter", value);
      }

      props.put("filterHash", filterHash);
      props.put("includeAllFilter", "false");
    }
    else
      props.put("includeAllFilter", "true");

    SelectorItemChooser sp = new SelectorItemChooser(props, sc);
    Hashtable inputFiles = null;
    try
    { 
      inputFiles = sp.showDialog(this);
    }
    catch (Exception ex)
    {
      PaCManController.handleException(this, "An error occurred when saving the file.", ex);
      return false;
    }
    // A cancelled dialog returns false without copying.
    if (inputFiles != null && inputFiles.size() > 0)
      return saveFile(srcFile, (FileInfo)inputFiles.get(new Integer(0)));
      
    return false;
  }
    
  /**
   * Copies srcFile to destFile through the selector controller under a wait cursor; returns false
   * after reporting any failure.
   */
  private boolean saveFile(FileInfo srcFile, FileInfo destFile)
  {
    logger.debug(">> saveFile: "+srcFile+", "+destFile);
    SelectorController sc = pacmanController.getSelectorController();

    try
    {
      pacmanController.showWaitCursor();
      sc.copyFiles(srcFile, destFile, null);
      logger.debug("<< saveFile: true");
      return true;
    }
    catch (Exception ex) { logger.warn("Error saving file ", ex); PaCManController.handleException(this, "An error occurred when saving the file.", ex); }
    finally { pacmanController.showNormalCursor(); }

    logger.debug("<< saveFile: false");
    return false;
  }

  /**
   * Builds a new job from the first selected item's run and runs it; reloadData selects which
   * source the job is built from, and saveResults is passed to runJob.
   */
  private void rerun(boolean reloadData, boolean saveResults)
  {
    TreePath[] paths = bundleTree.getSelectionPaths();
    SelectorController sc = pacmanController.getSelectorController();
    
    PaCManController pc = pacmanController;
      // Pooled runs use the controller for the current pool, which gets the open job file from
      // this viewer's controller and is kept for close().
      if (usePoolController ||
        (pacmanController.isPoolingEnabled() && pacmanController.getPool() != null) )
      {
        pc = pacmanController.getControllerForPool(pacmanController.getPool());
        pc.setCurrentOpenJobFileInfo(pacmanController.getCurrentOpenJobFileInfo());
        if (poolControllers == null)
          poolControllers = new Vector();
        poolControllers.add(pc);
      }
    
    if (paths != null)
    {
	  outer:
	  {
        try
        {
          boolean showDialog = false;
		  int i = 0;
          LogItem tn = (LogItem)paths[i].getLastPathComponent();
          LogItem jobLog = null;
          String jobID = null;
          // Without reloadData the job is built from the app item: the TaskLog's app, or the
          // selected AppItem, whose job log is its parent or grandparent.
          if ( !reloadData )
          {
            AppItem aI = null;
            if ( tn instanceof TaskLog )
            {
              aI = (AppItem)((TaskLog)tn).getApp();
              jobLog = (LogItem)tn.getParent();
            }
            else if ( tn instanceof AppItem)
            {
              aI = (AppItem)tn;
              jobLog = (LogItem)tn.getParent();
              if (jobLog != null && !(jobLog instanceof JobLog))
              {
                jobLog = (LogItem)jobLog.getParent();
              }
            }
            if ( jobLog != null && jobLog instanceof JobLog && aI != null )
            {
              FileInfo rpFile = aI.getFile();
              Task t = aI.getTask();
              if ( t != null )
              {
                FileInfo taskFile = t.getFile();
                // The task's own file is preferred, with the app item's file as fallback; no file
                // means no job and nothing is run.
                if (taskFile == null) taskFile = rpFile;
                if ( taskFile != null )
                {
                  String label = t.getLabel();
                  // Labels gain a prefix once only: "Load" becomes "Re-run of Load", while "Re-run
                  // of Load" is kept as it is.
                  if (label != null && !label.startsWith("Re-run")) label = "Re-run of " + label;
                  CodedMessageReturnValue cmrv = pc.createJobForProcess(((JobLog)jobLog).getCDV(), aI, label);
                  jobID = (String)cmrv.getReturnValues();
                  if ( jobID != null ) showDialog = true;
                }
              }
            }
          }
          else
          {
            // With reloadData only a TaskLog directly under a JobLog qualifies, and the job is
            // built from its process item's file.
            if ( tn instanceof TaskLog )
            {
              jobLog = (LogItem)tn.getParent();
              LogItem pL = ((TaskLog)tn).getProcess(); 
              if (jobLog != null && jobLog instanceof JobLog && pL != null)
              {
                FileInfo rpFile = pL.getFile();
                if ( rpFile != null )
                {
                  CodedMessageReturnValue cmrv = pc.createJobForProcess(((JobLog)jobLog).getCDV(), rpFile, null, null);
                  jobID = (String)cmrv.getReturnValues();
                  if ( jobID != null ) showDialog = true;
                }
              }
            }
          }

          if (showDialog)
          {
            try
            {
              // The job log is set on the controller for the run and cleared in the finally block,
              // even when the run fails.
              if (jobLog != null && jobLog instanceof JobLog)
                pc.setCurrentJobLog((JobLog)jobLog);
              try
              {
                pc.runJob(this, jobID, saveResults);
              }
              catch( Exception ex )
              {
                PaCManController.handleException(this, "Error running the process.", ex);
                // Leaving the labelled block after reporting ends the re-run; the outer finally
                // still restores the normal cursor.
                break outer;
              }
              finally { pc.setCurrentJobLog(null); }
            }
            catch( Exception ex )
            { PaCManController.handleException(this, "Error running the process.", ex); break outer; }
          }
          else
            logger.error("Unable to restart the task.");
        }
        catch (Exception ex)
        {
          PaCManController.handleException(this, "An error occurred when re-running.", ex);
          break outer;
        }
        finally
        {
          pc.showNormalCursor();
        }
	  }
    }
  }

  /**
   * Walks the children of tn depth first, closing every cached viewer whose key matches a child's
   * path; returns false if any job or process editor refused to close.
   */
  private boolean closeBundleItems(LogItem tn, boolean forceClose) throws Exception
  {
    Enumeration keys;
    
    boolean canClose = true;

    Enumeration j;

    if (tn == null) return canClose;
    
    j = tn.children();
    while (j.hasMoreElements())
    {
      LogItem ch = (LogItem)j.nextElement();
      logger.debug("Closing: "+ch.getID());
      logger.debug("ch is:" + ch.toString() );
      // Keys match the child's path exactly or with a "___" suffix, so duplicate opens are closed
      // too; a child with no file matches only keys stored as "NO PATH".
      keys = dataExplorerDialogs.keys();
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        String path = (ch.getReceivedFileInfo() != null ) ? ch.getReceivedFileInfo().getPath() : (ch.getFile() != null ) ? ch.getFile().getPath() : "NO PATH";
        logger.debug("de dialogs: key="+key+" path="+path);
        if (key.equals(path) || key.startsWith(path.concat("___")))
        {
          logger.debug("removing key element is " + key);
          DataExplorer de = (DataExplorer)dataExplorerDialogs.get(key);
          if (de != null)
          {
            logger.debug("About to close DE...");
            // DataExplorers cannot refuse; their result is not checked.
            de.close(forceClose);
          }
          dataExplorerDialogs.remove(key);
        }
      }

      keys = jobEditorDialogs.keys();
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        String path = (ch.getReceivedFileInfo() != null ) ? ch.getReceivedFileInfo().getPath() : (ch.getFile() != null ) ? ch.getFile().getPath() : "NO PATH";
        if (key.equals(path) || key.startsWith(path.concat("___")))
        {
          logger.debug("removing key element is " + key);
          JobEditor jd = (JobEditor)jobEditorDialogs.get(key);
          if (jd != null && jd.isDisplayable())
          {
            logger.debug("About to close JOBEDITOR...");
            if (!jd.close(forceClose))
              canClose = false;
          }
          // Cache entries are removed even when the editor refused to close, or was no longer
          // displayable and so was not closed here.
          jobEditorDialogs.remove(key);
        }
      }

      keys = processEditorDialogs.keys();
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        String path = (ch.getReceivedFileInfo() != null ) ? ch.getReceivedFileInfo().getPath() : (ch.getFile() != null ) ? ch.getFile().getPath() : "NO PATH";
        if (key.equals(path) || key.startsWith(path.concat("___")))
        {
          logger.debug("removing key element is " + key);
          ProcessEditorPanel pep = (ProcessEditorPanel)processEditorDialogs.get(key);
          if (pep != null && pep.isDisplayable())
          {
            logger.debug("About to close PEP...");
            if (!pep.close(forceClose))
              canClose = false;
          }
          processEditorDialogs.remove(key);
        }
      }

      // Because && short-circuits, once canClose is false later children still have their own
      // viewers closed, but the code no longer goes down into their subtrees.
      canClose = canClose && closeBundleItems(ch, forceClose);
    }
    
    return canClose;
    
  }

  public JTree getBundleTree(){return bundleTree;}

  // leaf cells need different icons
  private class LeafRenderer extends DefaultTreeCellRenderer
  {
    private Color unselectedForeground;
    private Color unselectedBackground;

    /**
     * Records the colours set on the renderer as the unselected foreground and background.
     */
    public void setForeground(Color c) { super.setForeground(c); unselectedForeground = c; }
    public void setBackground(Color c) { super.setBackground(c); unselectedBackground = c; }
    
    public LeafRenderer() {}
    /**
     * Picks icon and text from the node's type and file; the received file info is preferred over
     * the item's own file.
     */
    public Component getTreeCellRendererComponent(JTree theTree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus)
    {
      // Let the super do all the work
      DefaultTreeCellRenderer def =
        (DefaultTreeCellRenderer)super.getTreeCellRendererComponent(
                                      theTree, value, sel, expanded, leaf, row, hasFocus);
      String fileType = null;
      
      LogItem tn = (LogItem)value;
      FileInfo file = tn.getReceivedFileInfo();
      
      if (file == null)
        file = tn.getFile();

      boolean notSaved = false;
      // Non-leaf TaskLogs show the error folder first, then the not-saved folder when their
      // outputs are unsaved, then the normal folder, each in open or closed form by expansion.
      if ( !leaf )
      {
        if (tn instanceof TaskLog)
        {
          if ( !((TaskLog)tn).areOutputsSaved() ) notSaved = true;
          if ( errorsInLogItem(tn) )
            def.setIcon( expanded ? imgFolderOpenErrors : imgFolderErrors );
          else if ( notSaved)
            def.setIcon( expanded ? imgFolderOpenNoSave : imgFolderNoSave );
          else
            def.setIcon(  expanded ? imgFolderOpen : imgFolder );
        }
        else
          def.setIcon(  expanded ? imgFolderOpen : imgFolder );
      }

      //apply only files
      if (file != null)
      {
        String label = tn.getLabel();
        String domain = null;
        if (tn instanceof SASTableItem)
          domain = ((SASTableItem)tn).getDomainLabel();
        // Text depends on the file: a CDV domain adds its label; a file from SERVERTEMP shows the
        // label alone; otherwise the formatted file name and the label are combined, in an order
        // set by whether the file was received.
        if (domain != null)
          def.setText(label + " (CDV Domain: " + domain + ")");
        else if (tn.getReceivedFileInfo() == null)
        {
          if (file.getSource().equals("SERVERTEMP"))
            def.setText(label);
          else
            def.setText(label + " (" + SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S") + ")");
        }
        else
          def.setText(SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S") + " (" + label + ")");

        fileType = file.getExtension();
        // Leaf icon checks run in sequence and a later match replaces an earlier one, so an
        // extension that is both an output and a data type gets the table icon.
        if (leaf)
        {
          if ("LOG".equalsIgnoreCase(fileType))
            def.setIcon(imgLog);
          if (isProcessFile(fileType))
            def.setIcon(imgSource);
          if (isOutputFile(fileType))
            def.setIcon(imgOutput);
          if (isDataFile(fileType))
            def.setIcon(imgTable);
          if (isTableViewFile(fileType))
            def.setIcon(imgTableView);
          if (isCDViewFile(fileType))
            def.setIcon(imgCDView);
          if ("PRCXML".equalsIgnoreCase(fileType))
            def.setIcon(imgProcess);
          if ("JOBXML".equalsIgnoreCase(fileType))
            def.setIcon(imgJob);
        }
      }
      else
        def.setText( tn.getLabel() + ( notSaved ? " **OUTPUTS NOT SAVED**" : "") );

      return def;
    }
  }
  
}
