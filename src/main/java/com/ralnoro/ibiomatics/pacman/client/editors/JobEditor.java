/*
 * Edits a job: an ordered list of tasks held by a PaCManController, plus an optional
 * initialization task and an optional clinical data view (CDV). Each user operation is an
 * AbstractAction field that changes the controller's job task list in place. It pushes the list
 * back with setJobTasks where the server needs the new order or content, fires the table model,
 * and calls setActions to re-enable controls from the selection and task readiness. The
 * controller, the jobID field and the dirty flag are shared by every action, and new, open, run
 * and close first pass through resolveDirty or a save prompt. Opening a saved job uses two
 * threads: CDVSetup initializes the job and refreshes the UI on the event thread, while
 * ShowCDVStatus polls progress until CDVSetup calls done().
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.de.applet.DataExplorer;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.framework.client.ProcessTimeTracker;
import com.ralnoro.ibiomatics.nls.Message;
import com.ralnoro.ibiomatics.nls.Utils;
import com.ralnoro.ibiomatics.pacman.client.DynamicParameterDisplay;
import com.ralnoro.ibiomatics.pacman.client.JobLogViewer;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEvent;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEventAdapter;
import com.ralnoro.ibiomatics.pacman.client.SASManagerClient;
import com.ralnoro.ibiomatics.pacman.client.ShowDynamicUIStatus;
import com.ralnoro.ibiomatics.pacman.sasmanager.client.SASPoolChooser;
import com.ralnoro.ibiomatics.pacman.server.LogCheck;
import com.ralnoro.ibiomatics.pacman.server.Task;
import com.ralnoro.ibiomatics.selector.client.OpenViewDialog;
import com.ralnoro.ibiomatics.selector.client.SelectorChooserField;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The constructor builds the panel and starts or loads a job. showDialog wraps the panel in a
 * frame with menus, and close releases the controller and any child windows. Task data is read
 * from pacmanController.getJobTaskList() every time it is needed; this class keeps only UI state,
 * the current selection and the job ID.
 */
public class JobEditor extends JPanel {
  /**
   * Passed to List.toArray so the result comes back typed as Task[]. Because it has length zero,
   * toArray allocates a new array of the list's size on each call, so this shared instance is
   * never filled.
   */
  private static final Task[] EMPTY_TASK_ARRAY = new Task[0];

  private static final String CLASS_NAME = JobEditor.class.getName();
  /**
   * Built from the simple class name plus a dot. For example,
   * "com.ralnoro.ibiomatics.pacman.client.editors.JobEditor" is cut after its last '.', which
   * gives "JobEditor."; every resource key in this class is looked up under that prefix.
   */
  static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + '.';
  private static final Log logger = LogFactory.getLog(CLASS_NAME);


  /**
   * Taken from pacmanController in the constructor. It is used for file choosers, for copying
   * saved jobs to their destination and for putting chosen files on the server.
   */
  SelectorController selectorController;
  /**
   * Shared by every action and inner class. close() sets it to null after closing it, so no action
   * should run after a successful close.
   */
  PaCManController pacmanController;


  /**
   * Holds the chooser defaults set in the constructor, with any caller-supplied arguments copied
   * over them. It also carries "colorMask" and "initialFileInfos".
   */
  private Map args;

  /**
   * FileInfos taken from the "initialFileInfos" argument. The constructor starts one job per
   * entry; when this is null or empty, an empty job is started instead.
   */
  private List fileIDs = null;
  private JTable taskTable = null;
  /**
   * initializeTable replaces this instance and installs the new one on the table. Before that,
   * fires sent to this first instance reach no table.
   */
  private TaskTableModel taskTableModel = new TaskTableModel();
  private JScrollPane tableScrollPane = null;
  private JPanel modifyButtonsPanel = null;
  private JPanel orderPanel = null;
  private JButton orderUp = null;
  private JButton orderDown = null;

  private JButton btnSetInitTask = null;
  private JButton btnClearInitTask = null;

  private JPanel mainPanel = null;

  /**
   * Six hex digits applied as the background colour in the constructor; any other length is
   * ignored.
   */
  private String colorMask = null;

  /**
   * Created by showDialog and disposed and set to null by close.
   */
  private JFrame dlgMain = null;

  private JMenuBar menuBar = null;
  private JMenu fileMenu = null;
  private JMenu editMenu = null;
  private JMenu helpMenu = null;
  private JMenu toolsMenu = null;
  private JMenuItem sasmanagerMenuItem = null;

  /**
   * Built by setPopUpMenus and shown by PopupListener at the mouse position.
   */
  private JPopupMenu popup = null;



  ////////////////////////////////////
  //  Initialize task components.   //
  ////////////////////////////////////
  private JPanel initTaskPanel = null;
  private JLabel lblCdvSelection = null;
  private JTextField txtCDVSelection = null;
  private JButton btnCDVSelection = null;
  private JButton btnCDVExplore = null;
  private JButton btnCDVClear = null;
  private JLabel lblInitTask = null;
  private JTextField txtInitFile = null;


  /**
   * Server-side ID of the job being edited. It is replaced by the constructor and by newJobAction,
   * and after openJob it is replaced by CDVSetup on its background thread.
   */
  String jobID = null;
  /**
   * Task of the lowest selected row, set by the table's selection listener. The copy and parameter
   * actions work on it, and it is not cleared when the selection becomes empty.
   */
  private Task currentTask = null;
  /**
   * The job file last chosen in the open dialog, as returned after being put on the server.
   */
  private FileInfo lastOpened = null;
  /**
   * Supplied by the caller. When it is null, showJobLogViewerAction reports an error instead of
   * showing a viewer.
   */
  private JobLogViewer jobLogViewer = null;


  // FileInfo Selector properties.
  private Hashtable addTaskProps = null;


  // Editor controls.
  private boolean browseMode = false;


  // Keep track of the current CDV, based on a CDV store in the JobObject.
  private ClinicalDataView currentClinicalDataView = null;

  /**
   * At most one Data Explorer window is kept. The browse, explore and clear CDV actions close the
   * old window before going on, and close() closes it as well.
   */
  private DataExplorer dataExplorer = null;
  /**
   * Replaced by every use of the SAS Manager menu item, so close() closes only the most recent
   * client.
   */
  private SASManagerClient sasmanagerClient = null;
  /**
   * Set in startCDVStatus before CDVSetup starts, because CDVSetup calls done() on it when
   * initialization succeeds.
   */
  private ShowCDVStatus showCDVStatus = null;



  ///////////////////////////////////////////////////////
  // Declare our actions here.                         //
  ///////////////////////////////////////////////////////


  /**
   * The action to move the selected row(s) up in the table.
   */
  private AbstractAction rowsUpAction = new AbstractAction(Utils.getCommonStringResource("common.Up.txt")) {
    // Moves each selected task one place up. For example, with tasks [A,B,C,D] and rows {1,2}
    // selected, B goes to 0, giving [B,A,C,D], and then C goes to 1, giving [B,C,A,D]; rows {0,1}
    // end up selected. A selected row 0 stays where it is, but it is still reselected.
    public void actionPerformed(ActionEvent e) {
      int[] selRows = taskTable.getSelectedRows();
      int destRow;

      // Clears the selection so it can be rebuilt from the moved positions. While it is empty, the
      // selection listener sees getSelectedRow() == -1 and leaves currentTask alone.
      taskTable.clearSelection();
      // Goes through the rows in ascending order, so each move lands above rows that have not been
      // processed yet and their indices stay valid.
      for(int i = 0; i < selRows.length; i ++) {
         destRow = selRows[i] - 1;
         if(destRow >= 0) {
            Object moveRow = pacmanController.getJobTaskList().remove(selRows[i]);
            pacmanController.getJobTaskList().add(destRow, moveRow);
            // The range covers both the moved row and the row it swapped with, so both are
            // repainted.
            taskTableModel.fireTableRowsUpdated(destRow, selRows[i]);
         }
         else {
            // Force update, because we didn't move any rows.
            destRow = selRows[i];
         }

         // Select in new rows.
         taskTable.addRowSelectionInterval(destRow, destRow);
      }

      try {
        // Sends the new order to the controller's job. If this fails, the error is reported but
        // the local list keeps the new order and the job is still flagged dirty.
        pacmanController.setJobTasks(jobID, (Task[])pacmanController.getJobTaskList().toArray(EMPTY_TASK_ARRAY));
      }
      catch(Exception e1) {
        PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "setTasksException.txt"), e1);
      }

      setActions();
      pacmanController.setJobDirty(true);
    }
  };



  /**
   * The action to move the selected row(s) down in the table.
   */
  private AbstractAction rowsDownAction = new AbstractAction(Utils.getCommonStringResource("common.Down.txt")) {
    // Moves each selected task one place down. With [A,B,C,D] and rows {1,2} selected, C goes to
    // 3, giving [A,B,D,C], and then B goes to 2, giving [A,D,B,C]; rows {2,3} end up selected. A
    // selected last row stays where it is.
    public void actionPerformed(ActionEvent e) {
      int[] selRows = taskTable.getSelectedRows();
      int destRow;

      taskTable.clearSelection();
      // Goes through the rows in descending order, so moving a lower row first never shifts a row
      // that is still waiting to move.
      for(int i = selRows.length-1; i >= 0; i --) {
         destRow = selRows[i] + 1;
         // The bottom row has no row below it to swap with, so it is left in place and only
         // reselected.
         if(destRow < pacmanController.getJobTaskList().size()) {
            Object moveRow = pacmanController.getJobTaskList().remove(selRows[i]);
            pacmanController.getJobTaskList().add(destRow, moveRow);
            taskTableModel.fireTableRowsUpdated(destRow, selRows[i]);
         }
         else {
            // Force update, because we didn't move any rows.
            destRow = selRows[i];
         }

         // Select in new rows.
         taskTable.addRowSelectionInterval(destRow, destRow);
      }

      try {
        pacmanController.setJobTasks(jobID, (Task[])pacmanController.getJobTaskList().toArray(EMPTY_TASK_ARRAY));
      }
      catch(Exception e1) {
        PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "setTasksException.txt"), e1);
      }

      setActions();
      pacmanController.setJobDirty(true);
    }
  };



  /**
   * The first action handled by the JobEditorPanel, this one indicates
   * a new job should be started.
   */
  private AbstractAction newJobAction = new AbstractAction(Utils.getCommonStringResource("common.New.txt")) {
    // Nothing happens unless resolveDirty lets it go ahead, that is, unless the user has saved or
    // discarded the changes, or the job was not dirty.
    public void actionPerformed(ActionEvent e) {
      if(resolveDirty()) {
        CodedMessageReturnValue cmrv = null;
        try {
          // Start the job on the server.
          cmrv = pacmanController.initializeJob(pacmanController.startJob());

          // jobID is replaced only when no coded messages came back. Otherwise the messages are
          // shown and the previous jobID stays in use, unlike the constructor, which takes the ID
          // even when messages are present.
          if(cmrv.getCodedMessages() == null) {
            jobID = (String)cmrv.getReturnValues();
          }
          else {
            // Otherwise, show the messages.
            CodedMessageHelper.showMessageDialog(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobMessage.txt"), cmrv.getCodedMessages());
          }
        }
        catch(Exception e1) {
          PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobException.txt"), e1);
          // On failure the local list is emptied so that the table, refreshed below, shows no
          // stale tasks.
          pacmanController.getJobTaskList().clear();
        }

        // The refresh runs whether or not starting the job succeeded. It resets the title, the
        // initialization field and the CDV field, clears the dirty flag and forgets the file the
        // job came from.
        taskTableModel.fireTableDataChanged();
        Application.setMainTitle(JobEditor.this, RB.getStringResource("JobEditorAppLoader.app.main.title.txt") + " - " + RB.getStringResource(MAIN_RESOURCE_TAG, "newFilename.txt"));
        txtInitFile.setText("");
        txtInitFile.setToolTipText(null);
        setClinicalDataView();
        pacmanController.setJobDirty(false);
        pacmanController.setCurrentOpenJobFileInfo(null);
        setActions();
      }
    }
  };



  /**
   * The second action handled by the JobEditorPanel, this one indicates
   * the user would like to open a job.
   */
  private AbstractAction openJobAction = new AbstractAction(Utils.getCommonStringResource("common.Open.txt")) {
    // Asks to resolve unsaved changes, lets the user pick a job file, puts it on the server and
    // opens it through openJob. The UI is refreshed at the end even when the dialog is cancelled
    // or fails.
    public void actionPerformed(ActionEvent e) {
      if(resolveDirty()) {
        SelectorController selectorController = pacmanController.getSelectorController();
        Hashtable props = new Hashtable();
        props.put("dialogMode", "open");
        props.put("itemsOrContainers", "items");
        props.put("selectMultiple", "true");

        String[][] fileTypes = null;

        try {
          // Each row gives an extension at [0] and a filter label at [1]. If the lookup fails, the
          // chooser opens without job-file filters.
          fileTypes = selectorController.getFileTypesFromExtension("jobxml");
        }
        catch(Exception eee) {
          eee.printStackTrace();
        }

        Hashtable filterHash = new Hashtable();

        // One filter is made per row, mapping the label to the lowercased extension; the first
        // row's label becomes the default filter. A null fileTypes gives no iterations.
        for(int i=0; i < (fileTypes != null ? fileTypes.length : 0); i++) {
          filterHash.put(fileTypes[i][1], new String[]{fileTypes[i][0].toLowerCase()});
          if(i == 0) {
            props.put("defaultFilter", fileTypes[i][1]);
          }
        }

        if(filterHash.size() != 0) {
          props.put("filterHash", filterHash);
        }

        props.put("includeAllFilter", "true");

        props.put("sourceApplication", CLASS_NAME + "_OPEN");

        SelectorItemChooser selectorItemChooser = new SelectorItemChooser(props,selectorController);
        String fullpath = null;
        FileInfo fi = null;
        try {
          // Returns a table keyed by Integer index (0, 1, ...), or null or an empty table when
          // nothing is chosen.
          Hashtable selectedJob = selectorItemChooser.showDialog(JobEditor.this);

          if(selectedJob != null && selectedJob.size() > 0) {
              // The chosen entries are replaced by the FileInfos returned after putting the files
              // on the server, and those are what openJob receives.
              selectedJob = selectorController.putFilesOnServer(selectedJob);

              // Only the entry at index 0 is opened, even though the chooser allows several to be
              // picked.
              fi = (FileInfo)selectedJob.get(new Integer(0));
              lastOpened = (FileInfo)selectedJob.get(new Integer(0));
              Application.setMainTitle(JobEditor.this, RB.getStringResource("JobEditorAppLoader.app.main.title.txt") + " - " + SelectorController.parseFileHashForDisplay(lastOpened, "%N-%V(%P) from %S"));

              // openJob returns as soon as its threads have started. The job ID and task list are
              // replaced later by CDVSetup.
              openJob(fi, lastOpened);

              pacmanController.setCurrentOpenJobFileInfo(lastOpened);
          }
        }
        catch(Exception eee) {
          PaCManController.handleException(JobEditor.this, "An error occurred when selecting the file '" + fullpath + ".", eee);
        }

        // These run at once, on the state before the new job is initialized. CDVSetup runs them
        // again on the event thread once initialization is done.
        setClinicalDataView();
        setInitTaskLabel();
        setActions();
        pacmanController.setJobDirty(false);
      }
    }
  };



  /**
   * The action to add a task to the current job.
   */
  private AbstractAction addTaskAction = new AbstractAction(Utils.getCommonStringResource("common.Add.txt")) {
    // Adds one task per chosen file to the end of the job's list. Files that fail to load are
    // reported one by one and skipped.
    public void actionPerformed(ActionEvent e) {
      SelectorController selectorController = pacmanController.getSelectorController();
      Hashtable props = new Hashtable();
      props.put("dialogMode", "open");
      props.put("itemsOrContainers", "items");
      props.put("selectMultiple", "true");
      // Maps each TASK file-type key to its display value.
      Hashtable fileTypes = selectorController.getFileListFromTypes(new String[]{"TASK"});
      String label = (String)selectorController.getCategoryList().get("TASK");
      Hashtable filterHash = new Hashtable();
      // One combined filter lists every TASK key under the category label, and the loop below adds
      // one filter per type. With keys k1 and k2 whose values are v1 and v2, filterHash becomes
      // {label:[k1,k2], v1:[k1], v2:[k2]}.
      filterHash.put(label , (String[])Collections.list(fileTypes.keys()).toArray(new String[0]));
      for(Enumeration i = fileTypes.keys(); i.hasMoreElements(); ) {
        String key = (String)i.nextElement();
        String value = (String)fileTypes.get(key);
        filterHash.put(value, new String[]{key});
      }
      props.put("defaultFilter", label); // Use 'This File Type'
      props.put("filterHash", filterHash);
      props.put("includeAllFilter", "false");

      // When the job has an effective base path, the chooser can return paths relative to it, so
      // task files can be stored relative to the job.
      if(pacmanController.getEffectiveJobBasePath(jobID) != null) {
        props.put("relativeEnabled", "relative");
        props.put("relativeRoot", pacmanController.getEffectiveJobBasePath(jobID));
      }

      props.put("sourceApplication", CLASS_NAME + "_OPEN");

      // A copy is kept so TaskInitializationPane can reuse these chooser settings; it forces
      // single selection on that copy.
      addTaskProps = new Hashtable(props);

      SelectorItemChooser selectorItemChooser = new SelectorItemChooser(props, selectorController);
      String fullpath = null;
      FileInfo fi = null;
      Task processTask = null;
      try {
        Hashtable selectedTasks = selectorItemChooser.showDialog(JobEditor.this);

        if(selectedTasks!= null && selectedTasks.size() > 0) {
          // The chosen files are placed on the server relative to the job's effective base path
          // before their tasks are loaded.
          selectorController.putFilesOnServer(selectedTasks, pacmanController.getEffectiveJobBasePath(jobID));

          // Indices run 0..size-1, matching the Integer keys the chooser returns.
          for(int taskIndex = 0; taskIndex < selectedTasks.size(); taskIndex++) {
              fi = (FileInfo)selectedTasks.get(new Integer(taskIndex));
              try {
                if (null != fi) {
                 // Loads the task for the file on the server. The false argument differs from the
                 // initialization-task loads, which pass true.
                 processTask = pacmanController.getTask(jobID, fi, false);
                }
                if(null != processTask) {
                    // The loaded task is aligned with the initialization task before it is added.
                    // When this returns null, the task is not added.
                    processTask = pacmanController.syncJobTaskToInitial(jobID, processTask);
                    if(processTask != null) {
                      pacmanController.getJobTaskList().add(processTask);
                    }
                }
              }
              catch(Exception e1) {
                PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "addTaskException.txt"), e1);
              }
          }

          // Fires once after all additions, and the job is flagged dirty even if every file
          // failed.
          taskTableModel.fireTableDataChanged();
          pacmanController.setJobDirty(true);
        }
      }
      catch(Exception ee) {
        PaCManController.handleException(JobEditor.this, "An error occurred when selecting the file '" + fullpath + ".", ee);
      }
      setActions();
    }
  };



  /**
   * The action to run a single selected task other than the initialization task.
   */
  private AbstractAction runTaskAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "runButton.txt")) {
    // Runs the selected tasks one at a time. A dirty job must be saved first, and if the user
    // declines or the save fails, nothing runs.
    public void actionPerformed(ActionEvent e) {

      boolean canRunJob = true;
      if(pacmanController.isJobDirty(jobID)) {
        int ret =
          JOptionPane.showConfirmDialog(JobEditor.this,
                                        RB.getStringResource(MAIN_RESOURCE_TAG, "saveBeforeRunMsg.txt"),
                                        RB.getStringResource(MAIN_RESOURCE_TAG, "saveBeforeRunMsgTitle.txt"),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.INFORMATION_MESSAGE);

        if(ret == JOptionPane.YES_OPTION) {
          // The job is saved to its current file when it has one; otherwise the save-as prompt is
          // shown.
          boolean saveOK = (pacmanController.getCurrentOpenJobFileInfo() == null ? saveFileWithPrompt() : saveFile(pacmanController.getCurrentOpenJobFileInfo()));
          if(saveOK) {
            canRunJob = true;
          }
          else {
            canRunJob = false;
          }
        }
        else {
          canRunJob = false;
        }
      }

      if(canRunJob) {

        // The rows are read after any save, which leaves the task list's order unchanged.
        int[] selRows = taskTable.getSelectedRows();

        // pooled task
        PaCManController pc = pacmanController;

        // Goes through the rows from last to first, so the highest selected row runs first.
        for(int i = selRows.length - 1; i >= 0; i--) {
          try {
            // With pooling on and a pool set, each run saves the job on the server and starts a
            // fresh job from that saved copy on a controller for the pool. The task is taken from
            // that controller's list at the same row index and run there.
            if(pacmanController.isPoolingEnabled() && pacmanController.getPool() != null) {
                // New job for pooling
                pc = pacmanController.getControllerForPool(pacmanController.getPool());

                // Save the job and get the FileInfo from the server.
                CodedMessageReturnValue cmrvSavedJob = pacmanController.saveJob(jobID);
                // The saved server copy is the source for the pooled job, so that job reflects the
                // state just saved.
                FileInfo savedJobFile = (FileInfo) cmrvSavedJob.getReturnValues();

                // Init a job on the pooling controller.
                CodedMessageReturnValue cmrv = pc.initializeJob(pc.startJob(savedJobFile, pacmanController.getCurrentOpenJobFileInfo()));
                // The pooled job's tasks are loaded into pc so its getJobTaskList() can be indexed
                // by the table row. The file and log details are copied so the pooled run reports
                // against the same job file and log.
                String savedJobID = (String) cmrv.getReturnValues();
                pc.getJobTasks(savedJobID);
                pc.setCurrentOpenJobFileInfo(pacmanController.getCurrentOpenJobFileInfo());
                pc.setCurrentJobLog(pacmanController.getCurrentJobLog());

                // get the Task instance from the jobTaskList
                Task t = (Task) pc.getJobTaskList().get(selRows[i]);

                // Run it on the pooled controller.
                pc.runJobTask(JobEditor.this, t);

            }
            else {
              // non pooled job
              pc.runJobTask(JobEditor.this, (Task) pacmanController.getJobTaskList().get(selRows[i]));
            }
          }
          catch(Exception e1) {
            // A failure on one row is reported, and the loop goes on with the remaining rows.
            PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "runTaskException.txt"), e1);
          }
        }

        // Launch the Log Viewer.
        showJobLogViewerAction.actionPerformed(null);
      }
    } // End of actionPerformed
  };



  /**
   * The action to show the job log viewer.
   */
  private AbstractAction showJobLogViewerAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "showJobLogViewerButton.txt")) {
    // Shows the viewer handed to the constructor. Both run actions call this with a null event
    // after they start a run.
    public void actionPerformed(ActionEvent e) {
      if(jobLogViewer != null) {
        jobLogViewer.showDialog();
      }
      else {
        PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "jobLogViewerNotAvailable.txt"), new Exception("The JobLogViewer is not available."));
      }
    }
  };



  /**
   * The action to run this job.
   */
  private AbstractAction runJobAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "runButton.txt")) {
    // Runs the whole job. If it is dirty, a save is offered first, and declining or a failed save
    // cancels the run.
    public void actionPerformed(ActionEvent e) {

      boolean canRunJob = true;
      if(pacmanController.isJobDirty(jobID)) {
        int ret =
          JOptionPane.showConfirmDialog(JobEditor.this,
                                        RB.getStringResource(MAIN_RESOURCE_TAG, "saveBeforeRunMsg.txt"),
                                        RB.getStringResource(MAIN_RESOURCE_TAG, "saveBeforeRunMsgTitle.txt"),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.INFORMATION_MESSAGE);

        if(ret == JOptionPane.YES_OPTION) {
          boolean saveOK = (pacmanController.getCurrentOpenJobFileInfo() == null ? saveFileWithPrompt() : saveFile(pacmanController.getCurrentOpenJobFileInfo()));
          if(saveOK) {
            canRunJob = true;
          }
          else {
            canRunJob = false;
          }
        }
        else {
          canRunJob = false;
        }
      }

      if(canRunJob) {
        try {
          // Pushes the table's current order to the controller so the server runs exactly what the
          // table shows. If this fails, the method returns before running and the log viewer is
          // not opened.
          pacmanController.setJobTasks(jobID, (Task[])pacmanController.getJobTaskList().toArray(EMPTY_TASK_ARRAY));
        }
        catch(Exception e1) {
          PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "setTasksException.txt"), e1);
          return;
        }

        pacmanController.runJob(JobEditor.this, jobID, true);

        // Launch the Log Viewer.
        showJobLogViewerAction.actionPerformed(null);
      }
    } // End of actionPerformed
  };



  /**
   * The action to save the current job and prompt for a new location, using the "Save As" dialog.
   */
  private AbstractAction saveAsFileAction = new AbstractAction() {
    // Always prompts for a location, then saves through saveFileWithPrompt.
    public void actionPerformed(ActionEvent e) {
      saveFileWithPrompt();
    }
  };



  /**
   * The action to save the current job, and prompt if the current save location is null.
   */
  private AbstractAction saveFileAction = new AbstractAction() {
    // Saves to the current job file when one is known; otherwise it prompts, as Save As does.
    public void actionPerformed(ActionEvent e) {
      boolean saved = (pacmanController.getCurrentOpenJobFileInfo() == null ? saveFileWithPrompt() : saveFile(pacmanController.getCurrentOpenJobFileInfo()));
    }
  };



  /**
   * The action to copy single selected task.
   */
  private AbstractAction copyAction = new AbstractAction(Utils.getCommonStringResource("common.Copy.txt")) {
    // Appends a copy of the task from the most recent selection to the end of the list, not next
    // to the original. setActions enables this only when exactly one row is selected.
    public void actionPerformed(ActionEvent e) {
        Task newTask = currentTask.getCopy();
        pacmanController.getJobTaskList().add(newTask);
        taskTableModel.fireTableDataChanged();
        pacmanController.setJobDirty(true);
    }
  };



  /**
   * The action to remove single selected row.
   */
  private AbstractAction removeAction = new AbstractAction(Utils.getCommonStringResource("Remove.txt")) {
    // Removes the selected rows from highest to lowest so earlier removals do not shift later
    // indices. For example, removing {1,3} from [A,B,C,D] takes D and then B, leaving [A,C].
    public void actionPerformed(ActionEvent e) {
      int[] selRows = taskTable.getSelectedRows();

      for(int i = selRows.length - 1; i >= 0; i--) {
        pacmanController.getJobTaskList().remove(selRows[i]);
      }

      try {
        // The shorter list is sent to the controller; the table refresh, the dirty flag and the
        // control states change only if that succeeds.
        pacmanController.setJobTasks(jobID, (Task[])pacmanController.getJobTaskList().toArray(EMPTY_TASK_ARRAY));
        taskTableModel.fireTableDataChanged();
        pacmanController.setJobDirty(true);
        setActions();
      }
      catch(Exception e1) {
        PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "setTasksException.txt"), e1);
      }
    }
  };



  /**
   * The action to define parameter settings for single selected row.
   */
  private AbstractAction parmsAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "parametersButton.txt")) {
    // Opens the parameter dialog for the selected task. The outcome arrives later through the
    // ProcessRunEventAdapter callback, not on return.
    public void actionPerformed(ActionEvent e) {
      pacmanController.setTask(currentTask);

      try {
        // We have a task with settings. Set it on the controller.
        Hashtable h = (Hashtable)currentTask.getSettings();

        if (h != null) {
          // The task's stored settings are loaded into the controller so the dialog starts from
          // them. A task without settings skips this step.
          pacmanController.setFields(h, false, true);
        }

        pacmanController.showWaitCursor();

        ShowDynamicUIStatus showdynUIStatus = new ShowDynamicUIStatus(JobEditor.this);

        showdynUIStatus.start();

        // Called after the parameter dialog finishes. Unless the operation was cancelled, it
        // copies the controller's settings onto the task, marks the task runnable and flags the
        // job dirty; on cancel it clears the controller's settings so they do not carry over.
        ProcessRunEventAdapter prea = new ProcessRunEventAdapter() {
          public void afterParameterResolution(ProcessRunEvent event) {
            try {
              // Return code 1 means the operation was cancelled.
              if(event.getReturnCode() != 1) {
                // Set the updated model (because we know we didn't cancel the operation) onto the Job Task instance.
                currentTask.setSettings(pacmanController.getSettings());
                currentTask.setCanRun(true);

                // And flag the job as dirty.
                pacmanController.setJobDirty(true);
              }
              else { // Since we cancelled, clear the controller model.
                pacmanController.clearSettings();
              }
            }
            catch(Exception eee) {
              PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "setParmsException.txt"), eee);
            }

            taskTableModel.fireTableDataChanged();
            setActions();
          } // End of afterParameterResolution method.
        }; // End of ProcessRunEventAdapter definition.

        // The display is given the status object started above and the callback, which it uses to
        // report the result.
        new DynamicParameterDisplay(JobEditor.this, pacmanController, false, true, showdynUIStatus, prea);
      }
      catch(Exception ex) {
        PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "setParmsException.txt"), ex);
      }

      // Placed outside the try, so the normal cursor comes back whether setup succeeded or threw.
      pacmanController.showNormalCursor();
    } // End actionPerformed
  };



  /**
   * The action to define error checks for single selected row.
   */
  private AbstractAction errorChecksAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "conditionsButton.txt")) {
    // Edits the log checks and stop-job flag of the selected task in a modal dialog. setActions
    // enables this only for a single selection, so exactly one task is taken.
    public void actionPerformed(ActionEvent e)
    {
      int[] selRows = taskTable.getSelectedRows();
      Task task = null;

      // Goes from the highest selected index down, so the task kept is the one at the lowest
      // selected index.
      for(int i = selRows.length - 1; i >= 0; i--) {
        task = (Task)pacmanController.getJobTaskList().get(selRows[i]);
      }

      JobConditionPane jobConditionPane = new JobConditionPane(task);

      // The dialog is modal, so this returns after OK or Cancel. The table refresh then shows the
      // fail-condition column as the task now stands.
      task = jobConditionPane.showDialog(JobEditor.this);
      taskTableModel.fireTableDataChanged();
    } // End actionPerformed
  };



  /////////////////////////////////////////////////////////////
  // Actions associated with the Clinical Data View buttons. //
  /////////////////////////////////////////////////////////////


  /**
   * The action to select a view
   */
  private AbstractAction browseCDVAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "selectCDVButton.txt")) {
    // Picks a view and its data, starts the CDV on the server for this job, shows it in the text
    // field, stores it on the job and refreshes the tasks against it.
    public void actionPerformed(ActionEvent e) {
      logger.debug(">> browseCDVAction");

      OpenViewDialog.ViewAndDataSpec viewSpec = null;
      if(currentClinicalDataView != null) { // If we already have a Clinical Data view, retain its contributing files.
        viewSpec = new OpenViewDialog.ViewAndDataSpec(currentClinicalDataView);
      }

      // The dialog is seeded with viewSpec, which is null when the job has no CDV.
      OpenViewDialog openViewDialog = new OpenViewDialog(JobEditor.this, pacmanController.getSelectorController(), true, false, false, viewSpec);
      OpenViewDialog.ViewAndDataSpec results = openViewDialog.showDialog();

      // A null result leaves the CDV, the text field and the tasks unchanged; only the explore
      // button state is recomputed.
      if(results != null) {
        // If we currently have a data explorer window, we want to close it.
        if(dataExplorer != null) {
          // The window is closed because it shows the view being replaced.
          dataExplorer.close(false);
          dataExplorer = null;
        }

        FileInfo currentSelectedViewFileInfo = results.getViewFileInfo();
        boolean referencedFilesModified = results.getReferencedFilesModified();
        results.getViewTransform();
        FileInfo[] fileReferences = results.getFileReferences();

        try { // Put the files back on the server.
          if(fileReferences != null) {
            // The referenced files are put on the server before startJobCDV uses them. On failure
            // a warning is shown and processing goes on.
            selectorController.putFilesOnServer(fileReferences, null);
          }
        }
        catch(Exception eee) {
          JOptionPane.showMessageDialog(JobEditor.this, "The view or one or more of the referenced files could not be put on the server.", "Warning", JOptionPane.WARNING_MESSAGE);
        }

        if(fileReferences != null && fileReferences.length > 0) {
          // currentClinicalDataView becomes null when the call returns null or carries no view.
          CodedMessageReturnValue cmrv = pacmanController.startJobCDV(jobID, currentSelectedViewFileInfo, fileReferences);
          currentClinicalDataView = (cmrv != null ? (ClinicalDataView)cmrv.getReturnValues() : null);
          String cdvText = "";
          // The text names the view file and marks "(different data)" when the referenced files
          // were changed. Without a view file, it lists every referenced file.
          if(currentSelectedViewFileInfo != null) {
            if(referencedFilesModified) {
              cdvText = SelectorController.parseFileHashForDisplay(currentSelectedViewFileInfo, "%N (different data)-%V(%P) from %S");
            }
            else {
              cdvText = SelectorController.parseFileHashForDisplay(currentSelectedViewFileInfo, "%N-%V(%P) from %S");
            }
          }
          else { // If we didn't get a view FileInfo, just go with the available file references.
            for(int i = 0; i < fileReferences.length; i ++) {
              cdvText += SelectorController.parseFileHashForDisplay(fileReferences[i], "%N-%V(%P) ");
            }
          }
          txtCDVSelection.setText(cdvText);
          txtCDVSelection.setCaretPosition(0);
          txtCDVSelection.setToolTipText(cdvText);

          // The job's CDV is set even when it is null, so a failed start removes any previous CDV
          // from the job.
          pacmanController.setJobCDV(jobID, currentClinicalDataView);

          // With no CDV, the coded messages are shown when there are any. With a CDV, every task
          // is reloaded to match it.
          if(currentClinicalDataView == null) {
            if(cmrv != null) {
              CodedMessageHelper.showMessageDialog(JobEditor.this, null, cmrv.getCodedMessages());
            }
          }
          else {
            refreshTasksInPresenceOfCDV();
          }
        }
        else {
          JOptionPane.showMessageDialog(JobEditor.this, "You must select one or more studies.");
        }
      }

      // Follows the CDV the controller holds for the job, not the local field.
      btnCDVExplore.setEnabled(pacmanController.getJobCDV(jobID) != null);

      logger.debug("<< browseCDVAction");
    }
  };


  /**
   * The action to explore the currently selected CDV by opening a new Data Explorer window.
   */
  private AbstractAction exploreCDVAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "exploreCDVButton.txt")) {
    // Opens a new Data Explorer on the job's current CDV. With no CDV, nothing happens apart from
    // logging.
    public void actionPerformed(ActionEvent e) {
      logger.debug(">> exploreCDVAction");

      if(currentClinicalDataView != null) { // We probably already checked, but...
        // If we currently have a data explorer window, we want to close it.
        if(dataExplorer != null) {
          dataExplorer.close(false);
          dataExplorer = null;
        }

        // The connection properties are copied into a new table for the explorer.
        Hashtable props = new Hashtable(pacmanController.getConnectionProps());
        dataExplorer = new DataExplorer(props, pacmanController.getApplicationFactory());
        // File open operations are disabled so the explorer stays on this CDV.
        dataExplorer.setFileOpenOperationsEnabled(false);
        dataExplorer.getDEController().setCurrentTableView(currentClinicalDataView, dataExplorer.getDEController().determineTransformation(currentClinicalDataView)); // Since it is an old-school "data view object" and not a file info, we can't open the table view "by reference" as usual.
        dataExplorer.showDialog(JobEditor.this);
      }

      logger.debug("<< exploreCDVAction");
    }
  };



  /**
   * Clears the current CDV from the job.
   */
  private AbstractAction clearCDVAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "clearCDVButton.txt")) {
    // Removes the CDV from the job and then reloads the tasks for its absence. That reload informs
    // the user when the job has tasks and flags the job dirty.
    public void actionPerformed(ActionEvent e) {
      logger.debug(">> clearCDVAction");

      // If we currently have a data explorer window, we want to close it.
      if(dataExplorer != null) {
        dataExplorer.close(false);
        dataExplorer = null;
      }

      // Clear out the CDV and flag it off in the job.
      currentClinicalDataView = null;
      txtCDVSelection.setText("");
      pacmanController.setJobCDV(jobID, currentClinicalDataView);
      refreshTasksInPresenceOfCDV();

      btnCDVExplore.setEnabled(pacmanController.getJobCDV(jobID) != null);

      logger.debug("<< clearCDVAction");
    }
  };



  /**
   * The action to open the Initialize task dialog.
   */
  private AbstractAction initializeTaskAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "defineButton.txt")) {
    // Opens the initialization-task dialog for the job's current initialization task, which may be
    // null.
    public void actionPerformed(ActionEvent e) {
      Task task = pacmanController.getInitialJobTask(jobID);
      TaskInitializationPane taskInitPane = new TaskInitializationPane(task);

      // That dialog is non-modal, so showDialog returns at once. The table refresh below runs
      // before the user has made any choice.
      taskInitPane.showDialog(JobEditor.this);
      taskTableModel.fireTableDataChanged();

      // The pane calls setTask with the initialization task, so the selected row's task is put
      // back on the controller.
      if(currentTask != null) {
        pacmanController.setTask(currentTask);
      }
    }
  };



  /**
   * The action that clears the Initialize task.
   */
  private AbstractAction clearInitializeTaskAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "clearInitializeTaskButton.txt")) {
    // Removes the initialization task, marks the job dirty and clears the displayed file.
    public void actionPerformed(ActionEvent e) {
      try {
        pacmanController.setInitialJobTask(jobID, null);
        pacmanController.setJobDirty(true);
        setInitTaskLabel();
      }
      catch(Exception ex) {
        logger.error("Error clearing init task.", ex);
        PaCManController.handleException(JobEditor.this, "Error clearing init task.", ex);
      }

      // Puts the selected row's task back on the controller.
      if(currentTask != null) {
        pacmanController.setTask(currentTask);
      }
    }
  };



  /**
   * This action is fired when the user select the 'SAS Manager' menu item from
   * the 'Tools' menu.
   */
  private AbstractAction sasmanagerMenuItemAction = new AbstractAction() {
    // Creates a new SAS Manager client on every use and keeps only the latest in sasmanagerClient
    // for close().
    public void actionPerformed(ActionEvent e) {
      sasmanagerClient = new SASManagerClient( pacmanController.getConnectionProps(), pacmanController, pacmanController.getApplicationFactory() );
      sasmanagerClient.showDialog();
    }
  };




  /**
   * This action is fired when the user selects the 'Set Base Path' menu item from
   * the 'Tools' menu.
   */
  private AbstractAction basePathAction = new AbstractAction() {
    // Lets the user pick a base-path folder for the job. When the effective path changes and any
    // task file is relative, the job is saved and reopened so its tasks are reloaded.
    public void actionPerformed(ActionEvent e)
    {
      Hashtable props = new Hashtable(1);
      props.put("itemsOrContainers", "containers");
      SelectorChooserField pathSelector = new SelectorChooserField(props, "", pacmanController.getSelectorController());
      pathSelector.setPreferredSize(new Dimension(550, 100));
      FileInfo oldBasePath = pacmanController.getJobBasePath(jobID);
      pathSelector.setFileInfo(oldBasePath);
      // 0 is JOptionPane.OK_OPTION; cancelling or closing the dialog changes nothing.
      if(0 == JOptionPane.showConfirmDialog(JobEditor.this, pathSelector, "Set Base Path", JOptionPane.OK_CANCEL_OPTION, -1)) {

        // Stuff to decide if tasks need refreshing...
        oldBasePath = pacmanController.getEffectiveJobBasePath(jobID);
        // The effective base path was read before the new one was set, so it is the old path. An
        // Item-typed path is turned into a Container for its parent, so the comparison below is
        // folder to folder.
        if(oldBasePath != null && oldBasePath.getItemType().equals("Item")) {
          // Make it a folder-based FileInfo.
          oldBasePath = new FileInfo(oldBasePath.getSource(),
                oldBasePath.getSystem(), oldBasePath.getParent(), "Container", null);
        }

        // Open whatever path selected.
        FileInfo newBasePath = pathSelector.getSelectedFileInfo();
        // The new path is stored before any comparison. A null selection removes the job's base
        // path.
        pacmanController.setJobBasePath(jobID, newBasePath);

        // Only refresh when the base path actually changed.
        if((newBasePath != null || oldBasePath != null) &&
           (newBasePath == null || !newBasePath.equals(oldBasePath))) {
          // Refreshes when exactly one of the two paths is null or when they differ: old null and
          // new X refreshes, old X and new null refreshes, equal paths or both null skip.
          try {
            // Only jobs with a relative task file are saved and reopened; the others just get a
            // table refresh and the dirty flag below.
            if(hasRelativeTasks()) {
              // refresh job tasks with relative + reset tasks flagged dirty
              Task[] tasks = (Task[])pacmanController.getJobTaskList().toArray(EMPTY_TASK_ARRAY);
              // The table's task list is pushed to the controller before saving.
              pacmanController.setJobTasks(jobID, tasks);

              // Now, save the job on the server.
              CodedMessageReturnValue cmrv = pacmanController.saveJob(jobID);
              FileInfo saveFile = null;

              // Coded messages are shown only when getMostSeriousType exceeds 2. The returned
              // FileInfo is used even when messages are present.
              if(cmrv != null) {
                if(cmrv.getCodedMessages() != null && CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) > 2) {
                  CodedMessageHelper.showMessageDialog(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobMessage.txt"), cmrv.getCodedMessages());
                }
                saveFile = (FileInfo)cmrv.getReturnValues(); // Should be a FileInfo for the new job... But also might be null
              }

              if(saveFile != null) {
                // Reopens the server copy, keeping the current open job file as its location.
                // openJob finishes initializing on its own threads.
                openJob(saveFile, pacmanController.getCurrentOpenJobFileInfo());
              }
            }
          } catch (Exception e1) {
            logger.error("Exception refreshing relative paths" , e1);
          }

          // Runs for any change of base path, whether or not the job was reopened.
          taskTableModel.fireTableDataChanged();
          pacmanController.setJobDirty(true);
        }
      }
    }
  };



  /**
   * This action is fired when the user selects the 'Choose Pool...'
   * item from the 'Tools' menu.
   */
  private AbstractAction poolChooserAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e)
    {
      // Preselects the job's pool, or the system default pool when none is set.
      SASPoolChooser sasPoolChooser = new SASPoolChooser(new Hashtable(), pacmanController.getSASManagerController(), false );
      sasPoolChooser.setSelectedPool(pacmanController.getPool() != null ? pacmanController.getPool() : pacmanController.getSASManagerController().getSystemDefaultPool());
      sasPoolChooser.setPreferredSize(new Dimension(400, 50));
      // On OK the chosen pool's name becomes the controller's pool. The chooser is closed in both
      // cases.
      if(0 == JOptionPane.showConfirmDialog(JobEditor.this, sasPoolChooser, "Set Pool", JOptionPane.OK_CANCEL_OPTION, -1)) {
        pacmanController.setPool(sasPoolChooser.getSelectedPool().getName());
      }

      sasPoolChooser.close();
    }
  };


  /**
   * Closes the editor with or without prompting to save dirty job first.
   */
  public AbstractAction closeAction = new AbstractAction(Utils.getCommonStringResource("Close.txt")) {
    // Passes false, so the user is asked about unsaved changes and can cancel.
    public void actionPerformed(ActionEvent e) {
      close(false);
    }
  };



  /**
   * Builds the chooser arguments, reads the initial files, lays out the UI and starts the job. A
   * job that fails to start still leaves an editor with an empty table and a warning.
   */
  public JobEditor(Map arguments, PaCManController pacmanController, boolean browseMode, JobLogViewer jobLogViewer) {
    // Setup the logging viewer.
    this.jobLogViewer = jobLogViewer;
    this.browseMode = browseMode;
    // A LinkedHashMap keeps the defaults in insertion order; putAll below replaces any default the
    // caller also supplies.
    this.args = new LinkedHashMap();

    args.put("dialogMode", "open"); // We'll just open from the start screen.
    args.put("itemsOrContainers", "items"); // Can open multiple items.
    args.put("selectMultiple", "true");
    args.put("sourceApplication", CLASS_NAME + "_SOURCE");

    // Set up the pacmanController and selectorController.
    this.pacmanController = pacmanController;


    this.selectorController = pacmanController.getSelectorController();

    // With pooling on, a missing pool is filled with the system default pool, so pooled runs
    // always have one.
    if(pacmanController.isPoolingEnabled()) {
      pacmanController.setPool(pacmanController.getPool() != null ? pacmanController.getPool() : pacmanController.getSASManagerController().getSystemDefaultPool());
    }

    String[][] fileTypes = null;

    try {
      // A failure leaves fileTypes null, and the loop below then adds no filters.
      fileTypes = selectorController.getFileTypesFromExtension("jobxml");
    }
    catch(Exception eee) {

    }

    Hashtable filterHash = new Hashtable();

    // Rows are handled as in openJobAction: label to lowercased extension, with the first row's
    // label as the default filter.
    for(int i=0; i < (fileTypes != null ? fileTypes.length : 0); i++) {
      filterHash.put(fileTypes[i][1], new String[]{fileTypes[i][0].toLowerCase()});
      if(i == 0) {
        args.put("defaultFilter", fileTypes[i][1]);
      }
    }

    if(filterHash.size() != 0) {
      args.put("filterHash", filterHash);
    }

    // Do not allow users to use all file types/extensions.
    args.put("includeAllFilter", "false");

    // Caller arguments are copied last, so they override every default set above.
    if(arguments != null) {
      args.putAll(arguments);
    }


    colorMask = (String)args.get("colorMask");

    this.setLayout(new BorderLayout());


    // Accepted as an ArrayList, a FileInfo[] or a Hashtable converted by
    // Application.getFileInfoMapAsList. Any other type, or none, leaves fileIDs null and an empty
    // job is started.
    Object fileArgs = args.get("initialFileInfos");

    if(fileArgs instanceof ArrayList) {
        fileIDs = (ArrayList)fileArgs;
    }
    else if (fileArgs instanceof FileInfo[])  {
        fileIDs = Arrays.asList((FileInfo[])fileArgs);
    }
    else if (fileArgs instanceof Hashtable) {
        fileIDs = Application.getFileInfoMapAsList((Hashtable)fileArgs);
    }

    // A single GridBagLayout instance serves this panel and its child panels. setConstraints
    // stores a copy of gbc per component, so reusing and changing one gbc for every component is
    // how the grid is filled.
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;

    this.setLayout(gridBag);
    mainPanel = new JPanel();
    mainPanel.setLayout(gridBag);

    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.WEST;
    // mainPanel fills the editor and takes all extra space.
    gridBag.setConstraints(mainPanel, gbc);
    this.add(mainPanel);


    /////////////////////////////////////////
    // Set up the Initialize task elements.
    /////////////////////////////////////////

    // 1. Panel
    initTaskPanel = new JPanel();
    // Row 0 of this panel holds the CDV label, text, select, explore and clear controls; row 1
    // holds the initialization label, file text, define and clear buttons.
    initTaskPanel.setLayout(gridBag);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.WEST;
    gridBag.setConstraints(initTaskPanel, gbc);
    mainPanel.add(initTaskPanel);

    // 2. Components.
    // 2.1 CDV elements.
    lblCdvSelection = new JLabel("Clinical Data View:");
    // In mainPanel, initTaskPanel sits at row 0, the task table at row 1, column 0, and the order
    // buttons at row 1, column 1.
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.EAST;
    gridBag.setConstraints(lblCdvSelection, gbc);
    initTaskPanel.add(lblCdvSelection);

    txtCDVSelection = new JTextField();
    txtCDVSelection.setEditable(false);
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.WEST;
    gridBag.setConstraints(txtCDVSelection, gbc);
    initTaskPanel.add(txtCDVSelection);

    btnCDVSelection = new JButton(browseCDVAction);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.EAST;
    gridBag.setConstraints(btnCDVSelection, gbc);
    initTaskPanel.add(btnCDVSelection);

    btnCDVExplore = new JButton(exploreCDVAction);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 3;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.EAST;
    gridBag.setConstraints(btnCDVExplore, gbc);
    initTaskPanel.add(btnCDVExplore);

    // The explore button stays disabled until a CDV exists; setClinicalDataView and the CDV
    // actions turn it on.
    btnCDVExplore.setEnabled(false);

    btnCDVClear = new JButton(clearCDVAction);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 4;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.EAST;
    gridBag.setConstraints(btnCDVClear, gbc);
    initTaskPanel.add(btnCDVClear);

    // 2.2 Init file elements.
    lblInitTask = new JLabel(RB.getStringResource(MAIN_RESOURCE_TAG, "initializationTaskLabel.txt"));
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.EAST;
    gridBag.setConstraints(lblInitTask, gbc);
    initTaskPanel.add(lblInitTask);

    txtInitFile = new JTextField();
    txtInitFile.setEditable(false);
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.WEST;
    gridBag.setConstraints(txtInitFile, gbc);
    initTaskPanel.add(txtInitFile);

    btnSetInitTask = new JButton(initializeTaskAction);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 2;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.EAST;
    gridBag.setConstraints(btnSetInitTask, gbc);
    initTaskPanel.add(btnSetInitTask);

    btnClearInitTask = new JButton(clearInitializeTaskAction);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 3;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.EAST;
    gridBag.setConstraints(btnClearInitTask, gbc);
    initTaskPanel.add(btnClearInitTask);





    taskTable = new JTable();
    // Whenever a row is selected, the lowest selected row's task becomes currentTask and the
    // controller's task. An empty selection is ignored, which keeps the last task.
    taskTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (taskTable.getSelectedRow() > -1) {
          currentTask = (Task)pacmanController.getJobTaskList().get(taskTable.getSelectedRow());
          pacmanController.setTask(currentTask);
          setActions();
        }
      }
    });
    // With this JTable client property, an edit to the label column is committed when focus leaves
    // the table rather than left open.
    taskTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);


    tableScrollPane = new JScrollPane(taskTable);
    // The scroll pane is later given a popup listener too, so a right click below the rows still
    // shows the menu.
    tableScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), RB.getStringResource(MAIN_RESOURCE_TAG, "tasks.txt"), TitledBorder.CENTER, TitledBorder.TOP));

    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.WEST;
    gridBag.setConstraints(tableScrollPane, gbc);
    mainPanel.add(tableScrollPane);


    orderPanel = new JPanel();
    orderPanel.setLayout(gridBag);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.anchor = GridBagConstraints.WEST;
    gridBag.setConstraints(orderPanel, gbc);
    mainPanel.add(orderPanel);


    orderUp = new JButton(rowsUpAction);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.WEST;
    gridBag.setConstraints(orderUp, gbc);
    orderPanel.add(orderUp);

    orderDown = new JButton(rowsDownAction);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.anchor = GridBagConstraints.WEST;
    gridBag.setConstraints(orderDown, gbc);
    orderPanel.add(orderDown);


    // Get java.awt.Color from colorMask
    if (colorMask != null && colorMask.length() == 6) {
      try {
        // The six digits are decoded as hexadecimal RGB. For example, "FF8000" becomes 0xFF8000 =
        // 16744448, which is red 255, green 128, blue 0. Non-hex digits raise
        // NumberFormatException, which is only logged.
        int rgb = Integer.decode("0x" + colorMask).intValue();
        Color colorMaskColor = new Color(rgb);
        this.setBackground(colorMaskColor);
        if (modifyButtonsPanel != null) {
          modifyButtonsPanel.setBackground(colorMaskColor);
        }
        orderPanel.setBackground(colorMaskColor);
      }
      catch(NumberFormatException ex) {
        logger.debug("Caught NumberFormatException trying to set color " + colorMask);
      }
    }

    try {
      CodedMessageReturnValue cmrv = null;

      // One job is started and initialized per initial file. cmrv keeps only the last result, so
      // the job for the last file becomes the editor's job.
      if(fileIDs != null && fileIDs.size() > 0) {
        for(int i = 0; i < fileIDs.size(); i ++) {
          FileInfo item = (FileInfo)fileIDs.get(i);
          cmrv = pacmanController.initializeJob(pacmanController.startJob(item));
        }
      }
      else {
        cmrv = pacmanController.initializeJob(pacmanController.startJob());
      }
      if(cmrv != null){
        // Messages are shown only when getMostSeriousType exceeds 2; the job ID is still taken
        // from the result.
        if(cmrv.getCodedMessages() != null && CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) > 2) {
          CodedMessageHelper.showMessageDialog(this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobMessage.txt"), cmrv.getCodedMessages());
        }

        jobID = (String)cmrv.getReturnValues();
        // Loads the job's tasks into the controller's list, which the table model reads.
        pacmanController.getJobTasks(jobID);

        setClinicalDataView();
        setInitTaskLabel();
      }
      else{
        JOptionPane.showMessageDialog(this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobException.txt"), "Warning", JOptionPane.WARNING_MESSAGE);
      }
    }
    catch(Exception e1) {
      PaCManController.handleException(this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobException.txt"), e1);
    }

    // The table is set up after the job starts, so its first model reads the loaded tasks.
    // setActions needs that model for its row counts, and the dirty flag is cleared last so that
    // loading does not count as an edit.
    initializeTable();
    setActions();
    pacmanController.setJobDirty(false);
  }


  /**
   * Reloads the CDV from the controller for this job and shows it. The label comes from the view's
   * initialization file, or else from the first contributing file, or else reads "<CDV>"; with no
   * CDV it is empty.
   */
  private void setClinicalDataView() {
    currentClinicalDataView = pacmanController.getJobCDV(jobID);
    String label = "";
    if (currentClinicalDataView != null) {
        FileInfo file = currentClinicalDataView.getViewInitializationFileInfo();
        if (file != null) {
            label = SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S");
        } else {
           FileInfo[] files = currentClinicalDataView.getContributingFiles();
           if(files != null && files.length > 0) {
             label = SelectorController.parseFileHashForDisplay(files[0], "%N-%V(%P) from %S");
           }
           else {
             label = "<CDV>";
           }
        }
    }

    txtCDVSelection.setText(label);
    taskTableModel.fireTableDataChanged();
    btnCDVExplore.setEnabled(currentClinicalDataView != null);
  }



  /**
   * Shows the initialization task's file as "name from system(path)", for example "init from
   * srv(/jobs)". With no task or file, the field and tooltip are cleared.
   */
  private void setInitTaskLabel() {
    Task initTask = pacmanController.getInitialJobTask(jobID);
    String dispFile = null;
    if(initTask != null && initTask.getFile() != null) {
      dispFile = initTask.getFile().getName() + " from " + initTask.getFile().getSystem() + "(" + initTask.getFile().getPath() + ")";
    }
    txtInitFile.setText(dispFile);
    txtInitFile.setCaretPosition(0);
    txtInitFile.setToolTipText(dispFile);
    taskTableModel.fireTableDataChanged();
  }



  /**
   * Sets which actions are enabled from browseMode, the row count, the selection size and each
   * task's canRun flag. Every action that changes the list or the selection calls it afterwards.
   */
  private void setActions() {
    if(!browseMode) {

      addTaskAction.setEnabled(true);
      saveFileAction.setEnabled(true);
      saveAsFileAction.setEnabled(true);

      // If we have any rows, we can run the job.
      if(taskTable.getRowCount() != 0) {
        // The whole job can run only if there is at least one row, every task can run, and the
        // initialization task, when one exists, can run too.
        runJobAction.setEnabled(true);

        // Unless one of our individual tasks hasn't resolved their parameters...
        for(int i = 0; i < pacmanController.getJobTaskList().size(); i ++) {
          Task t = (Task)pacmanController.getJobTaskList().get(i);
          if(!t.canRun()) { // If this task hasn't resolved, we can't run the job.
            runJobAction.setEnabled(false);
            break;
          }
        }

        // Unless the init task hasn't resolved its parameters...
        Task initTask = pacmanController.getInitialJobTask(jobID);
        if(initTask != null && ! initTask.canRun()) { // If the init task hasn't resolved, we can't run the job.
          runJobAction.setEnabled(false);
        }
      }
      else {
        runJobAction.setEnabled(false);
      }


      // If nothing is selected, we can only add tasks.
      if(taskTable.getSelectedRowCount() == 0) {
        // With no selection, only the job-level actions set above stay enabled.
        rowsUpAction.setEnabled(false);
        rowsDownAction.setEnabled(false);
        copyAction.setEnabled(false);
        removeAction.setEnabled(false);
        runTaskAction.setEnabled(false);
        parmsAction.setEnabled(false);
        errorChecksAction.setEnabled(false);
      }
      // If exactly one task is selected, we can do all sorts of stuff to that task.
      else if (taskTable.getSelectedRowCount() == 1) {
        // Can we move up?
        if(taskTable.getSelectedRow() == 0) // Don't allow the top row to be moved up.
          rowsUpAction.setEnabled(false);
        else // Can move up.
          rowsUpAction.setEnabled(true);

        // Can we move down?
        if(taskTable.getSelectedRow() == taskTable.getRowCount()-1) // Don't allow the bottom row to be moved down.
          rowsDownAction.setEnabled(false);
        else // Can move down.
          rowsDownAction.setEnabled(true);

        // Check to see if the currently selected task can even be run.
        Task t = (Task)pacmanController.getJobTaskList().get(taskTable.getSelectedRow());
        // A single task can be run only after its parameters are resolved.
        if(t.canRun())
          runTaskAction.setEnabled(true);
        else
          runTaskAction.setEnabled(false);

        // Enable the others.
        copyAction.setEnabled(true);
        removeAction.setEnabled(true);
        parmsAction.setEnabled(true);
        errorChecksAction.setEnabled(true);
      }
      // If more than one task is selected, we can only remove tasks.
      else {
        // With several rows selected, removal is the only per-task action left enabled, since the
        // others work on one task.
        rowsUpAction.setEnabled(false);
        rowsDownAction.setEnabled(false);
        copyAction.setEnabled(false);
        removeAction.setEnabled(true);
        runTaskAction.setEnabled(false);
        parmsAction.setEnabled(false);
        errorChecksAction.setEnabled(false);
      }
    }
    else {
      // Browse mode disables everything listed here. The CDV buttons and the clear-initialization
      // action are not in this list.
      openJobAction.setEnabled(false);
      newJobAction.setEnabled(false);
      saveFileAction.setEnabled(false);
      saveAsFileAction.setEnabled(false);
      runJobAction.setEnabled(false);
      addTaskAction.setEnabled(false);
      rowsUpAction.setEnabled(false);
      rowsDownAction.setEnabled(false);
      copyAction.setEnabled(false);
      removeAction.setEnabled(false);
      runTaskAction.setEnabled(false);
      parmsAction.setEnabled(false);
      errorChecksAction.setEnabled(false);
      initializeTaskAction.setEnabled(false);
    }
  }



  /**
   * Renders the content of the table as a job, saves it on the server
   * and copies the saved job to the given destination.
   *
   * @param destFile the file to save the job into.
   * @return whether the job was saved.
   */
  private boolean saveFile(FileInfo destFile)
  {
    // Set to false only when the user declines to save with unresolved tasks.
    boolean attemptSave = true;

    // First, check to see if all of the tasks can be run before saving.
    for(int i = 0; i < pacmanController.getJobTaskList().size(); i ++) {
      // The prompt appears once, for the first task that cannot run, and the loop stops there
      // whatever the answer.
      Task t = (Task)pacmanController.getJobTaskList().get(i);
      if(!t.canRun()) { // If at least one task can't be run, ask the user if they want to save first.
        int ret =
          JOptionPane.showConfirmDialog(JobEditor.this,
                                        RB.getStringResource(MAIN_RESOURCE_TAG, "tasksHaveParmsMsg.txt"),
                                        RB.getStringResource(MAIN_RESOURCE_TAG, "tasksHaveParmsMsgTitle.txt"),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.INFORMATION_MESSAGE);

        if(ret != JOptionPane.YES_OPTION) { // If they selected "No" ("Cancel" isn't in the list of options), don't save.
          attemptSave = false;
        }
        break;
      }
    }

    if(attemptSave) {
      try {
        // Now, before we can save the file on the server, we need to make sure
        // the controller has the latest representation.
        Task[] tasks = (Task[])pacmanController.getJobTaskList().toArray(EMPTY_TASK_ARRAY);
        // The table's list is pushed so the server saves what the table shows.
        pacmanController.setJobTasks(jobID, tasks);

        // Now, save the job on the server.
        CodedMessageReturnValue cmrv = pacmanController.saveJob(jobID);
        // saveJob writes the job on the server and returns that server file. Severe messages are
        // shown, but the save goes on.
        FileInfo saveFile = null;

        if(cmrv != null){
          if(cmrv.getCodedMessages() != null && CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) > 2) {
            CodedMessageHelper.showMessageDialog(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobMessage.txt"), cmrv.getCodedMessages());
          }

          // The job as saved on the server.
          saveFile = (FileInfo)cmrv.getReturnValues();
        }
        // With no server file or no destination, false is returned without copying and the job
        // stays dirty.
        if(saveFile == null) {
            return false;
        }

        if (null == destFile) {
            return false;
        }

        logger.debug("Writing job file to server file " + saveFile);

        // Indicate that we are saving where we are.
        logger.debug("Saving file dest   = " + destFile);

        // Now copy the saved file from the server to its intended location.
        destFile = selectorController.copyFiles(saveFile, destFile, null);
        // copyFiles returns the file as stored at its destination, and that becomes both the
        // editor's open file and the job's file.
        pacmanController.setCurrentOpenJobFileInfo(destFile);
        pacmanController.setJobFileInfo(jobID, destFile);

        Application.setMainTitle(JobEditor.this, RB.getStringResource("JobEditorAppLoader.app.main.title.txt") + " - " + SelectorController.parseFileHashForDisplay(destFile, "%N-%V(%P) from %S"));
        // The dirty flag is cleared only after the copy succeeded.
        pacmanController.setJobDirty(false);
        return true;
      }
      catch(Exception ex) {
        PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "saveException.txt"), ex);
        return false;
      }
    }
    // Reached only when the user declined to save with unresolved tasks.
    return false;
  }


  /**
   * Forces an update to all tasks based on the presence of a CDV.
   */
  private void refreshTasksInPresenceOfCDV() {
    // Reloads the initialization task from its file with getTask(..., true) and stores it again,
    // so it reflects the CDV now in place. A failure is reported, and the label is refreshed
    // either way.
    Task initial = pacmanController.getInitialJobTask(jobID);
    Task processTask = null;
    if(null != initial) {
        FileInfo taskFile = initial.getFile();
        processTask = pacmanController.getTask(jobID, taskFile, true);
        try {
          pacmanController.setInitialJobTask(jobID, processTask);
        }
        catch(Exception e1) {
          PaCManController.handleException(this, RB.getStringResource(MAIN_RESOURCE_TAG, "refreshTaskException.txt"), e1);
        }

        setInitTaskLabel();
    }

    List tasks = pacmanController.getJobTaskList();

    // The user is told before the tasks are reloaded, and only when there are tasks.
    if (tasks != null && tasks.size() > 0) {
      JOptionPane.showMessageDialog(
        this, "The tasks in this Job must be updated to account for the new presence/absence of a Clinical Data View.", "Task Update", JOptionPane.INFORMATION_MESSAGE);
    }

    // Every task is reloaded from its file, aligned with the new initialization task and put back
    // at the same index. A task that fails or returns null keeps its old instance.
    for(int i=0; i<tasks.size(); i++) {

        try
        {
          FileInfo fi = ((Task)tasks.get(i)).getFile();

          // The label may have been edited in the table, so it is saved before the reload replaces
          // the task.
          String label = ((Task)tasks.get(i)).getLabel();
          processTask = null;
          if(null != fi) {
            processTask = pacmanController.getTask(jobID, fi, false);
          }
          if(null != processTask) {
            processTask = pacmanController.syncJobTaskToInitial(jobID, processTask);
            if(null != processTask) {
                // Restore the label on the synced task.
                processTask.setLabel(label);
                pacmanController.getJobTaskList().set(i, processTask);
            }
          }
        }
        catch(Exception e1) {
          PaCManController.handleException(this, RB.getStringResource(MAIN_RESOURCE_TAG, "refreshTaskException.txt"), e1);
        }
    }


    // The job is flagged dirty even when there were no tasks to reload.
    taskTableModel.fireTableDataChanged();

    // Now flag the job as dirty, because our tasks have been updated.
    pacmanController.setJobDirty(true);
  }



  /**
   * Launches a save prompt, then sets the current open file info and title to the result, if any.
   */
  public boolean saveFileWithPrompt()
  {
    // Returns true only when the user picked a destination and saveFile succeeded. Cancelling the
    // dialog or an exception returns false.
    Hashtable props = new Hashtable();
    props.put("dialogMode", "save");
    props.put("itemsOrContainers", "items");
    props.put("selectMultiple", "false");
    props.put("sourceApplication", CLASS_NAME + "_SAVE");

    // The current job file is the starting point of the dialog and, below, the folder compared
    // against.
    FileInfo last = pacmanController.getCurrentOpenJobFileInfo();

    if(null != last) {
      props.put("startingFile", last);
    }
    Hashtable fileTypes = selectorController.getFileListFromTypes(new String[]{"JOBXML"});

    Hashtable filterHash = new Hashtable();
    for(Enumeration i = fileTypes.keys(); i.hasMoreElements(); ) {
      String key = (String)i.nextElement();
      String value = (String)fileTypes.get(key);
      filterHash.put(value, new String[]{key});
      // The first display value enumerated becomes the default filter. Hashtable enumeration order
      // is unspecified, so which type that is can vary.
      if(!props.containsKey("defaultFilter"))
        props.put("defaultFilter", value);
    }
    if(filterHash.size() != 0) {
      props.put("filterHash", filterHash);
    }

    props.put("includeAllFilter", "false");

    props.put("sourceApplication", CLASS_NAME + "_SAVE");

    SelectorItemChooser sp = new SelectorItemChooser(props,selectorController);
    try {
      Hashtable inputFiles = sp.showDialog(JobEditor.this);
      if(inputFiles !=null && inputFiles.size() > 0){
          // Only the first chosen entry is used, and the chooser allows one.
          FileInfo saveAs = (FileInfo) inputFiles.get(new Integer(0));
          boolean ret = saveFile(saveAs);

          // Reopens from the new location only when the save succeeded, the job has no base path,
          // has relative tasks, and the new parent folder differs from the last one. The return
          // value is still that of saveFile.
          if(ret && pacmanController.getJobBasePath(jobID) == null && hasRelativeTasks() &&
             (last != null && !saveAs.getParent().equals(last.getParent()))) {
            // The new file is put on the server so openJob can start the job from it.
            selectorController.putFilesOnServer(new FileInfo[]{saveAs}, null);
            last = saveAs;
            Application.setMainTitle(this, RB.getStringResource("JobEditorAppLoader.app.main.title.txt") + " - " + SelectorController.parseFileHashForDisplay(last, "%N-%V(%P) from %S"));
            openJob(saveAs, last);
            pacmanController.setCurrentOpenJobFileInfo(last);
            taskTableModel.fireTableDataChanged();
          }

          return ret;
      }
    }
    catch(Exception ex) {
      PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "saveException.txt"), ex);
      return false;
    }

    return false;
  }



  /**
   * Installs a new model and sets up the columns: a narrow number column coloured by task state,
   * name, label, location, and a read-only fail-condition check box. It also builds the popup
   * menu, so it must run only once per table.
   */
  public void initializeTable() {
    taskTableModel = new TaskTableModel();

    taskTable.setModel(taskTableModel);

    taskTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    TableColumn c = taskTable.getColumnModel().getColumn(0);
    DefaultTableCellRenderer myRend = new DefaultTableCellRenderer() {
      public Component getTableCellRendererComponent(JTable table,
          Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component ret = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        try {
          boolean canRun = ((Task)pacmanController.getJobTaskList().get(row)).canRun();
          boolean dependsOnInit = ((Task)pacmanController.getJobTaskList().get(row)).dependsOnInitial();

          // The background is blue for a task that depends on the initialization task and light
          // grey otherwise. Red for a task that cannot run is applied afterwards and overrides
          // both.
          if(dependsOnInit) {
            ret.setBackground(Color.BLUE);
            setToolTipText("Depends on init task");
          }
          else {
            ret.setBackground(Color.LIGHT_GRAY);
            setToolTipText(null);
          }

          if(!canRun) {
            ret.setBackground(Color.RED);
            setToolTipText(RB.getStringResource(MAIN_RESOURCE_TAG, "parmsMustBeResolved.txt"));
          }
        }
        catch(Exception e) {
          ret.setBackground(Color.LIGHT_GRAY);
        }

        return ret;
      }
    };

    myRend.setHorizontalAlignment(SwingConstants.CENTER);

    // The number column is fixed at 20 pixels.
    c.setPreferredWidth(20);
    c.setMaxWidth(20);
    c.setCellRenderer(myRend);


    c = taskTable.getColumnModel().getColumn(1);
    c.setPreferredWidth(160);

    c = taskTable.getColumnModel().getColumn(2);
    c.setPreferredWidth(160);

    c = taskTable.getColumnModel().getColumn(3);
    c.setPreferredWidth(120);


    c = taskTable.getColumnModel().getColumn(4);
    JCheckBox cb2 = new JCheckBox();
    cb2.setHorizontalAlignment(SwingConstants.CENTER);
    c.setCellEditor(new DefaultCellEditor(cb2));
    myRend = new DefaultTableCellRenderer() {
      public Component getTableCellRendererComponent(JTable table,
          Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // getting default component, so that we don't have to bother about colors
        Component def = super.getTableCellRendererComponent(
            table, value, isSelected, hasFocus, row, column);
        Color foreg = def.getForeground();
        Color backg = def.getBackground();
        // The check box is rebuilt on each paint, using the default renderer's colours so selected
        // rows keep their highlight.
        JCheckBox cb = new JCheckBox("", ((Boolean)value).booleanValue());
        cb.setForeground(foreg);
        cb.setBackground(backg);
        cb.setHorizontalAlignment(SwingConstants.CENTER);
        boolean isFailConditionSet = ((Task)pacmanController.getJobTaskList().get(row)).isFailConditionSet();

        if(isFailConditionSet) {
         cb.setSelected(true);
        }
        else {
         cb.setSelected(false);
        }
        // Disabled, so the box only shows the task's fail condition; the conditions dialog is
        // where it is changed.
        cb.setEnabled(false);

        return cb;
      }
    };
    c.setCellRenderer(myRend);
    c.setPreferredWidth(80);

    taskTable.clearSelection();

    // Adds popup listeners to the table and scroll pane, so calling this method again adds further
    // listeners.
    setPopUpMenus();
  } // End initializeTable.





  /**
   * Built once. The base-path item is always present; the SAS Manager and pool items are added
   * only when the controller reports pooling enabled.
   */
  public JMenu getToolsMenu() {
    if(toolsMenu == null) {
      toolsMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuTools.txt", "mnudescTools.txt", "mnumnemTools.txt");

      JMenuItem menuItem = RB.makeMenuItem(basePathAction, MAIN_RESOURCE_TAG, "mnuTools_SetBasePath.txt", "mnuDescTools_SetBasePath.txt", "mnuMnemTools_SetBasePath.txt", "mnuAcclTools_SetBasePath.txt");
      toolsMenu.add(menuItem);

      // Only allow the SAS Manager menu to appear if we are using
      // a pool-enabled job server.
      if ( pacmanController.isPoolingEnabled() ) {
        sasmanagerMenuItem = RB.makeMenuItem(sasmanagerMenuItemAction, "ProcessEditorPanel.", "mnuTools_SASManager.txt", "mnuDescTools_SASManager.txt", "mnuMnemTools_SASManager.txt", "mnuAcclTools_SASManager.txt");
        toolsMenu.add(sasmanagerMenuItem);

        menuItem = RB.makeMenuItem(poolChooserAction, MAIN_RESOURCE_TAG, "mnuTools_PoolChooser.txt", "mnuDescTools_PoolChooser.txt", "mnuMnemTools_PoolChooser.txt", "mnuAcclTools_PoolChooser.txt");
        toolsMenu.add(menuItem);
      }
    }
    return toolsMenu;
  }


  /**
   * True when any task file, or else the initialization task's file, has the source "RELATIVE".
   * Callers use it to decide whether a base path or folder change needs the job reopened.
   */
  private boolean hasRelativeTasks() {
    List tasks = pacmanController.getJobTaskList();

    boolean hasRelative = false;
    if (tasks != null) {
      for (Iterator iter = tasks.iterator(); iter.hasNext();) {
        Task task = (Task) iter.next();
        FileInfo taskFile = task.getFile();
        // Comparing from the literal means a null source simply counts as not relative.
        if ("RELATIVE".equals(taskFile.getSource())) {
          hasRelative = true;
          break;
        }
      }
    }
    if (!hasRelative) {
      Task task = pacmanController.getInitialJobTask(jobID);
      if (task != null) {
        FileInfo taskFile = task.getFile();
        if ("RELATIVE".equals(taskFile.getSource())) {
          hasRelative = true;
        }
      }
    }
    return hasRelative;
  }



  /**
   * Built once, with a single About item.
   */
  public JMenu getHelpMenu() {
    if(helpMenu == null) {
      helpMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuHelp.txt", "mnudescHelp.txt",
          "mnumnemHelp.txt");
      JMenuItem aboutMenuItem = RB.makeMenuItem(new AboutAction(),
                                                MAIN_RESOURCE_TAG, "mnuHelp_About.txt",
                                                "mnudescHelp_About.txt", "mnumnemHelp_About.txt",
                                                "mnuacclHelp_About.txt");
      helpMenu.add(aboutMenuItem);
    }

    return helpMenu;
  }



  /**
   * Shows a plain About message that adds "Audit ON" when auditing is enabled. Mouse gestures on
   * the dialog toggle auditing, request garbage collection or log memory use.
   */
  public void about() {
     // Setup the strings we need to display.
     String title = RB.getStringResource(MAIN_RESOURCE_TAG, "msgAboutDialogTitle.txt");
     final String text = RB.getStringResource(MAIN_RESOURCE_TAG, "msgAboutDialogText.txt");
     final JOptionPane jp = new JOptionPane(text + (pacmanController.getAudit() ? "\nAudit ON\n" : "\n"), JOptionPane.PLAIN_MESSAGE);
     final JDialog jd = jp.createDialog(this, title);

     jd.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        boolean shiftPressed = e.isShiftDown();
        boolean ctrlPressed = e.isControlDown();
        // A double click with Ctrl and Shift held toggles auditing and redraws the message with
        // the new state.
        if(e.getClickCount() == 2 && shiftPressed && ctrlPressed){
          pacmanController.setAudit(!pacmanController.getAudit());
          jp.setMessage(text + (pacmanController.getAudit() ? "\nAudit ON\n" : "\n"));
          jp.repaint();
        }
        else if(e.getClickCount() == 1 && (shiftPressed) && (e.isAltDown() || e.isMetaDown())) {
          Runtime exEnv = Runtime.getRuntime();
          logger.info("Requesting garabage collection...");
          exEnv.gc();
          logger.info("Garabage collection done.");
        }
        else if(e.getClickCount() == 1 && (e.isAltDown() || e.isMetaDown())) {
          Runtime exEnv = Runtime.getRuntime();
          long total = exEnv.totalMemory();
          long free = exEnv.freeMemory();
          long used = total - free;

          // For example, total 200 MB and free 50 MB give used 150 MB; 150/200 × 100 = 75, logged
          // as "75%".
          logger.info("MEMORY: total=" + total + " free=" + free + " used=" + used + " " + (long)(((double)used / (double)total) * 100) + "%");
        }
      }
     });
     // Dialogs from JOptionPane.createDialog are modal, so this blocks until the dialog is closed.
     jd.show();
  }




  /**
   * The popup shares its action objects with the menus, so enabling or disabling an action in
   * setActions updates every place it appears.
   */
  private void setPopUpMenus() {
    popup = new JPopupMenu();

    JMenuItem menuItem = new JMenuItem(addTaskAction);
    menuItem = RB.makeMenuItem(addTaskAction, MAIN_RESOURCE_TAG, "mnuAddTask.txt", "mnudescAddTask.txt", "mnumnemAddTask.txt", "mnuacclAddTask.txt");
    popup.add(menuItem);

    menuItem = RB.makeMenuItem(runTaskAction, MAIN_RESOURCE_TAG, "mnuRunTask.txt", "mnudescRunTask.txt", "mnumnemRunTask.txt", "mnuacclRunTask.txt");
    popup.add(menuItem);

    menuItem = RB.makeMenuItem(removeAction, MAIN_RESOURCE_TAG, "mnuRemoveTask.txt", "mnudescRemoveTask.txt", "mnumnemRemoveTask.txt", "mnuacclRemoveTask.txt");
    popup.add(menuItem);

    menuItem = RB.makeMenuItem(copyAction, MAIN_RESOURCE_TAG, "mnuCopyTask.txt", "mnudescCopyTask.txt", "mnumnemCopyTask.txt", "mnuacclCopyTask.txt");
    popup.add(menuItem);

    menuItem = RB.makeMenuItem(parmsAction, MAIN_RESOURCE_TAG, "mnuParmTask.txt", "mnudescParmTask.txt", "mnumnemParmTask.txt", "mnuacclParmTask.txt");
    popup.add(menuItem);

    menuItem = RB.makeMenuItem(errorChecksAction, MAIN_RESOURCE_TAG, "mnuLogCheckTask.txt", "mnudescLogCheckTask.txt", "mnumnemLogCheckTask.txt", "mnuacclLogCheckTask.txt");
    popup.add(menuItem);

    // Listen to the table to listen for popup menus.
    taskTable.addMouseListener(new PopupListener());

    // Listen to the scrollpane to listen for popup menus
    // (ie, folks who like to pop up outside of the table rows).
    tableScrollPane.addMouseListener(new PopupListener());
  } // End of setPopUpMenus method.



  /**
   * Built once in the order File, Edit, Tools, Help; each menu getter also builds its menu only
   * once.
   */
  public JMenuBar getMenuBar() {
    if(menuBar == null) {
      menuBar = new JMenuBar();
      menuBar.add(getFileMenu());
      menuBar.add(getEditMenu());
      menuBar.add(getToolsMenu());
      menuBar.add(getHelpMenu());
    }

    return menuBar;
  }



  /**
   * The Close item is added later by showDialog, after a separator.
   */
  public JMenu getFileMenu() {
    if(fileMenu == null) {
      fileMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuFile.txt", "mnudescFile.txt", "mnumnemFile.txt");

      JMenuItem newMenuItem = RB.makeMenuItem(newJobAction, MAIN_RESOURCE_TAG, "mnuFile_New.txt", "mnudescFile_New.txt", "mnumnemFile_New.txt", "mnuacclFile_New.txt");
      JMenuItem openMenuItem = RB.makeMenuItem(openJobAction, MAIN_RESOURCE_TAG, "mnuFile_Open.txt", "mnudescFile_Open.txt", "mnumnemFile_Open.txt", "mnuacclFile_Open.txt");
      JMenuItem runMenuItem = RB.makeMenuItem(runJobAction, MAIN_RESOURCE_TAG, "mnuFile_Run.txt", "mnudescFile_Run.txt", "mnumnemFile_Run.txt", "mnuacclFile_Run.txt");
      JMenuItem saveMenuItem = RB.makeMenuItem(saveFileAction, MAIN_RESOURCE_TAG, "mnuFile_Save.txt", "mnudescFile_Save.txt", "mnumnemFile_Save.txt", "mnuacclFile_Save.txt");
      JMenuItem saveAsMenuItem = RB.makeMenuItem(saveAsFileAction, MAIN_RESOURCE_TAG, "mnuFile_SaveAs.txt", "mnudescFile_SaveAs.txt", "mnumnemFile_SaveAs.txt", "mnuacclFile_SaveAs.txt");

      fileMenu.add(newMenuItem);
      fileMenu.add(openMenuItem);
      fileMenu.add(runMenuItem);
      fileMenu.add(saveMenuItem);
      fileMenu.add(saveAsMenuItem);
    }

    return fileMenu;
  }



  /**
   * Items share their actions with the popup, so their enabled state follows setActions.
   */
  public JMenu getEditMenu() {
    if(editMenu == null) {
      editMenu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuEdit.txt", "mnudescEdit.txt", "mnumnemEdit.txt");

      JMenuItem addTasksItem = RB.makeMenuItem(addTaskAction, MAIN_RESOURCE_TAG, "mnuEdit_AddTasks.txt", "mnudescEdit_AddTasks.txt", "mnumnemEdit_AddTasks.txt", "mnuacclEdit_AddTasks.txt");
      JMenuItem removeTaskItem = RB.makeMenuItem(removeAction, MAIN_RESOURCE_TAG, "mnuEdit_Remove.txt", "mnudescEdit_Remove.txt", "mnumnemEdit_Remove.txt", "mnuacclEdit_Remove.txt");
      JMenuItem runTaskItem = RB.makeMenuItem(runTaskAction, MAIN_RESOURCE_TAG, "mnuEdit_RunTask.txt", "mnudescEdit_RunTask.txt", "mnumnemEdit_RunTask.txt", "mnuacclEdit_RunTask.txt");
      JMenuItem copyItem = RB.makeMenuItem(copyAction, MAIN_RESOURCE_TAG, "mnuEdit_Copy.txt", "mnudescEdit_Copy.txt", "mnumnemEdit_Copy.txt", "mnuacclEdit_Copy.txt");
      JMenuItem parmsItem = RB.makeMenuItem(parmsAction, MAIN_RESOURCE_TAG, "mnuEdit_Parms.txt", "mnudescEdit_Parms.txt", "mnumnemEdit_Parms.txt", "mnuacclEdit_Parms.txt");
      JMenuItem errorCheckItem = RB.makeMenuItem(errorChecksAction, MAIN_RESOURCE_TAG, "mnuEdit_Checks.txt", "mnudescEdit_Checks.txt", "mnumnemEdit_Checks.txt", "mnuacclEdit_Checks.txt");


      editMenu.add(addTasksItem);
      editMenu.add(removeTaskItem);
      editMenu.add(runTaskItem);
      editMenu.add(copyItem);
      editMenu.add(parmsItem);
      editMenu.add(errorCheckItem);
    }

    return editMenu;
  }



  /**
   * Puts this panel in a new frame with the menu bar and adds Close to the File menu. The frame's
   * close button goes through close(false).
   */
  public void showDialog() {
    // Create the dialog.
    this.dlgMain = new JFrame(RB.getStringResource("JobEditor.app.main.title.txt"));

    dlgMain.getContentPane().setLayout( new BorderLayout() );
    dlgMain.getContentPane().add(this);
    dlgMain.getRootPane().setJMenuBar(getMenuBar());

    JMenu jm = getFileMenu();
    if(jm != null) {
      jm.addSeparator();
      JMenuItem menuItem = RB.makeMenuItem(closeAction, MAIN_RESOURCE_TAG, "mnuFile_Close.txt", "mnudescFile_Close.txt", "mnumnemFile_Close.txt", "mnuacclFile_Close.txt");
      jm.add(menuItem);
    }

    // The window only closes through close(false), which can keep it open when the user cancels
    // the unsaved-changes prompt.
    dlgMain.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    dlgMain.pack();
    dlgMain.setLocationRelativeTo(null);
    dlgMain.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close(false);
      }
    });
    // Applied after pack, so the frame opens at 550×400 whatever size pack chose.
    dlgMain.setSize(550,400);

    // The frame's glass pane is handed to the controller.
    pacmanController.addGlassPane(dlgMain.getRootPane().getGlassPane());
    dlgMain.show();
    dlgMain.setExtendedState(JFrame.NORMAL);
  }



  /**
   * A helper method that indicates whether the currently open job
   * needs to be saved; if it does, it prompts the user for a
   * save action, and then returns an indication to the caller
   * whether it is safe to proceed.
   *
   * @return a boolean indicating whether program flow should proceed.
   */
  private boolean resolveDirty() {
    // Is the data dirty?
    boolean resolved = true;
    // Nothing is asked when the job is clean. The prompt names the open job file, or says "file"
    // when there is none.
    if(pacmanController.isJobDirty(jobID)) {
      int ret =
        JOptionPane.showConfirmDialog(this,
                        Message.format(RB.getStringResource(MAIN_RESOURCE_TAG, "msgDirtyDialogText.txt"),
                          pacmanController.getCurrentOpenJobFileInfo() == null ? "file" : SelectorController.parseFileHashForDisplay(pacmanController.getCurrentOpenJobFileInfo(), "%N")),
                        Utils.getCommonStringResource("common.Warning.txt"),
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);

      // Yes saves to the current file or prompts, and the result decides whether to go on. No
      // discards the changes. Cancel, or closing the prompt, stops the caller.
      if(ret == JOptionPane.YES_OPTION) {
        resolved = (pacmanController.getCurrentOpenJobFileInfo() == null ? saveFileWithPrompt() : saveFile(pacmanController.getCurrentOpenJobFileInfo()));
      }
      else if(ret == JOptionPane.NO_OPTION) {
        resolved = true;
      }
      else {
        resolved = false;
      }
    }

    return resolved;
  } // End of resolveDirty method.




  /**
   * forceClose skips the unsaved-changes prompt and is passed on to the child windows. It returns
   * false when the user cancels or closing throws.
   */
  public boolean close(boolean forceClose) {
    try {
      // If we are not forcing close and if we are
      // dirty, and we did not resolve the dirty state,
      // we return without closing.
      if(forceClose == false && resolveDirty() == false)  {
        return false;
      }

      // The children are closed before the controller is, then the controller reference is dropped
      // and the frame is disposed.
      if(dataExplorer != null) {
        dataExplorer.close(forceClose);
      }
      if(sasmanagerClient != null) {
        sasmanagerClient.close(forceClose);
      }
      if(pacmanController != null) {
        pacmanController.close();
      }

      pacmanController = null;

      if(dlgMain != null) {
        dlgMain.dispose();
      }
      dlgMain = null;
    }
    catch(Exception ex) {
      logger.error("", ex);
      return false;
    }

    return true;
  } // End of close.




  public void setValues(String[] s) { }




  /**
   * Shows a ProcessTimeTracker, then starts two threads. CDVSetup initializes the job, and
   * ShowCDVStatus polls its status into the tracker. showCDVStatus is assigned before
   * cdvSetup.start(), because CDVSetup calls done() on that field when it finishes.
   */
  public void startCDVStatus(Component parent, String jobID, FileInfo jobFileLocation) {
      // Display timeout options and timer - using ProcessTimeTracker
      ProcessTimeTracker processTimeTracker  = new ProcessTimeTracker (parent, RB.getStringResource("ProcessTimeTracker.", "cdvSetup.windowTitle.txt"), 0, false);
      processTimeTracker.setLocationRelativeTo(null);
      // The tracker is shown before the threads start, so status updates have a visible window.
      processTimeTracker.setVisible();

      // Update status message
      processTimeTracker.addStatusMsg(new String[]{RB.getStringResource("ProcessTimeTracker.", "openingJob.txt"), ""}, true);

      // Start up the thread to query the job and update the timings
      showCDVStatus = new ShowCDVStatus(parent, jobID, processTimeTracker);
      showCDVStatus.start();

      // start running actions for CDVSetup trackers
      CDVSetup cdvSetup = new CDVSetup(parent, jobID, jobFileLocation);
      // CDVSetup is started after showCDVStatus is assigned, as its done() call needs that field.
      cdvSetup.start();
  }



  /**
   * Open an existing job: stop the current one and start the new one.
   *
   * @param fi the job FileInfo to open
   */
  private void openJob(FileInfo fi, FileInfo jobFileLocation) {
     // Stops the current job, starts a new one from fi and hands its ID to startCDVStatus, which
     // initializes it on background threads. When a location is given, it is passed both to
     // startJob and to the setup thread.
     try {
      pacmanController.stopJob(jobID);
      if (null != jobFileLocation)
      {
          startCDVStatus(this, pacmanController.startJob(fi, jobFileLocation), jobFileLocation);
      }
      else{
          startCDVStatus(this, pacmanController.startJob(fi), null);
      }
    }
    catch(Exception e2) {
       PaCManController.handleException(this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobException.txt"), e2);
       // On failure the list is emptied so no stale tasks remain, although the table is not
       // refreshed here.
       pacmanController.getJobTaskList().clear();
    }
  }



  /**
   * Backs the Help menu's About item.
   */
  private class AboutAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      logger.info("preparing to display about dialog");
      about();
    }
  } // End of AboutAction class.



  /**
   * This class is used by the JTable to remain a representation
   * of the list of tasks as contained in the PaCManController.
   */
  private class TaskTableModel extends AbstractTableModel {
    /**
     * Five columns: row number, file name, label, location and fail-condition flag;
     * initializeTable sets up columns 0 to 4 by these indices.
     */
    public String[] columnNames = new String[0];

    public TaskTableModel() {
      columnNames = new String[] {
        "#",
        RB.getStringResource("FileInfo.itemNameLabel.txt"),
        RB.getStringResource("FileInfo.itemLabelLabel.txt"),
        RB.getStringResource("FileInfo.itemLocationLabel.txt"),
        RB.getStringResource(MAIN_RESOURCE_TAG, "failConditionFlag.txt")
      };
    }

    public int getColumnCount() {
      return columnNames.length;
    }


    public String getColumnName(int columnIndex) {
      return columnNames [columnIndex];
    }



    /**
     * Rows are read straight from the controller's list with no copy, so every change to that list
     * must be followed by a fire for the table to repaint.
     */
    public int getRowCount() {
      return pacmanController.getJobTaskList().size();
    }



    /**
     * Column 0 numbers rows from 1: row index 2 shows 3. Columns 1 and 3 read the task file's name
     * and path; column 4 reads the fail-condition flag.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      Object ret = null;
      switch(columnIndex) {
        case(0): ret = new Integer(rowIndex + 1); break;
        case(1): ret = ((Task)pacmanController.getJobTaskList().get(rowIndex)).getFile().getName(); break;
        case(2): ret = ((Task)pacmanController.getJobTaskList().get(rowIndex)).getLabel(); break;
        case(3): ret = ((Task)pacmanController.getJobTaskList().get(rowIndex)).getFile().getPath(); break;
        case(4): ret = ((Task)pacmanController.getJobTaskList().get(rowIndex)).isFailConditionSet(); break;
      }

      return ret;
    }



    /**
     * Only the label column can be edited; the row number, file and flag come from the task and
     * its file.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      if(columnIndex == 2) {
        return true;
      }
      else {
        return false;
      }
    }



    /**
     * A label edit is written straight onto the task in the controller's list and flags the job
     * dirty; the other columns are ignored.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      logger.debug("Trying to set " + aValue + " at " + rowIndex + ", " + columnIndex);

      switch(columnIndex) {
        case(2): ((Task)pacmanController.getJobTaskList().get(rowIndex)).setLabel((String)aValue);
                 pacmanController.setJobDirty(true);
                 break;

      }
    } // End setValueAt.
  } // End of tableModel class.


  /**
   * The class that handles popping up the pop up menu
   * for this JobEditor.
   */
  private class PopupListener extends MouseAdapter {
    /**
     * Handles both press and release because which of them counts as the popup trigger depends on
     * the platform.
     */
    public void mousePressed(MouseEvent e) {
      maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
      maybeShowPopup(e);
    }

    /**
     * Right-clicking an unselected row adds it to the selection or selects it alone, depending on
     * the modifiers, while a selected row keeps the current selection. setActions then runs so the
     * menu reflects the new selection.
     */
    private void maybeShowPopup(MouseEvent e) {
      // Show the popup.
      int row = taskTable.rowAtPoint(e.getPoint());

      if (e.isPopupTrigger()) {
        // A click outside any row leaves the selection unchanged, but the menu is still shown.
        if(row >= 0 && row < taskTable.getRowCount()) {
          if(!taskTable.isRowSelected(row)) { // If the row isn't selected...
            if(e.getModifiers()==2) { // With ctrl held, add the clicked row to the selection.
              taskTable.addRowSelectionInterval(row, row);
            } else if (e.getModifiers()==1) { // With shift held, add the clicked row to the selection.
              taskTable.addRowSelectionInterval(row, row);
            } else {
              // select row.
              taskTable.setRowSelectionInterval(row, row);
            }
          }
        }
        setActions();
        popup.show(e.getComponent(),
                   e.getX(), e.getY());
      }
    }
  }




  ////////////////////////////////////////////////////////////////////////
  // Inner class for the dialog box where you set the task conditions.  //
  ////////////////////////////////////////////////////////////////////////


  private class JobConditionPane extends JPanel
  {
    /**
     * Tab 0 holds the default log checks and tab 1 the additional ones.
     */
    final JTabbedPane tabbedpane = new JTabbedPane();

    /**
     * These are copies of the task's arrays; the task is changed only when OK is pressed in
     * showDialog.
     */
    private List defaultLogCheckList = new ArrayList();
    private List additionalLogCheckList = new ArrayList();

    /**
     * Starts at -1, so the first tab change does no cleanup.
     */
    private int lastSelTab = -1; //indicate no tab currently selected

    //The default tab
    private LogCheckPane defaultLogCheckPane = null;

    //The variables tab
    private LogCheckPane additionalLogCheckPane = null;

    private JCheckBox chbStopJob = null;

    private Task task = null;



    /**
     * Builds a tab per log-check list and a stop-job check box from the task; showDialog puts it
     * in a modal dialog.
     */
    public JobConditionPane(Task task)
    {
      this.task = task;

      GridBagLayout gridBag = new GridBagLayout();
      this.setLayout(gridBag);

      GridBagConstraints gbc = new GridBagConstraints();

      // The second argument is true for the default-check pane and false for the additional one.
      this.defaultLogCheckPane = new LogCheckPane( pacmanController, true );
      this.additionalLogCheckPane = new LogCheckPane( pacmanController, false );

      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.WEST;
      gridBag.setConstraints(this.tabbedpane, gbc);
      this.add(this.tabbedpane);

      this.chbStopJob = new JCheckBox(RB.getStringResource(MAIN_RESOURCE_TAG, "stopJobMsg.txt"));

      // The tabs are enabled only while the stop-job box is checked.
      chbStopJob.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if(e.getStateChange() == ItemEvent.DESELECTED) {
                  tabbedpane.setEnabled(false);
                }
                else {
                  tabbedpane.setEnabled(true);
                }
            }
        });

      if(this.task.stopJob())
      {
        chbStopJob.setSelected(true);
      }
      else
      {
        chbStopJob.setSelected(false);
      }

      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.WEST;
      gridBag.setConstraints(this.chbStopJob, gbc);
      this.add(this.chbStopJob);

      // Nulls from getLogChecks or getDefaultLogChecks give empty lists.
      LogCheck[] allLogChecks = task.getLogChecks();

      for(int i = 0; i < (allLogChecks != null ? allLogChecks.length : 0); i ++) {
        this.additionalLogCheckList.add(allLogChecks[i]);
      }

      LogCheck[] defaultLogChecks = task.getDefaultLogChecks();

      for(int i = 0; i < (defaultLogChecks != null ? defaultLogChecks.length : 0); i ++) {
        this.defaultLogCheckList.add(defaultLogChecks[i]);
      }

      this.defaultLogCheckPane.setLogCheckModel(this.defaultLogCheckList);
      this.additionalLogCheckPane.setLogCheckModel(this.additionalLogCheckList);

      // add components to the JTabbedPane
      String name = RB.getStringResource(MAIN_RESOURCE_TAG, "defaultLogCheckTab.txt");
      this.tabbedpane.add(name, this.defaultLogCheckPane);
      name = RB.getStringResource(MAIN_RESOURCE_TAG, "additionalLogCheckTab.txt");
      this.tabbedpane.add(name, this.additionalLogCheckPane);

      tabbedpane.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent ce) {
            int selectedTab = tabbedpane.getSelectedIndex();

            if(lastSelTab == 1) //coming out of the variables box
            {
              // Any open cell edit is stopped first, so the typed text reaches its LogCheck before
              // the placeholder test.
              if( additionalLogCheckPane.parmsTable.isEditing() ) {
               additionalLogCheckPane.parmsTable.getCellEditor().stopCellEditing();
              }

              for(int i = 0; i < additionalLogCheckPane.getLogCheckList().size(); i++)
              {
                LogCheck lc = (LogCheck)additionalLogCheckPane.getLogCheckList().get(i);

                // Rows whose text is the new-check placeholder or empty are dropped. For example,
                // with [x,"",y] at i=1 the empty row is removed, i drops to 0 and then rises to 1
                // again, so y is tested next.
                if( "_SDD_NEW_LOG_CHECK_".equalsIgnoreCase(lc.getText()) ||
                    "".equalsIgnoreCase(lc.getText()) )
                {
                  additionalLogCheckPane.getLogCheckList().remove(i);
                  additionalLogCheckPane.parmsTableModel.fireTableRowsDeleted(i, i);
                  // Re-check the element that moved into this index.
                  i--;
                }
              }
            }

            // The tab just shown is remembered, so the next change knows whether it is leaving tab
            // 1.
            switch(selectedTab) {
               case 0: lastSelTab = 0;
                       break;
               case 1: lastSelTab = 1;
                       break;
            }
        }
      });
    }


     /**
      * Shows this pane in a modal dialog and returns the same Task object after OK or Cancel. Only
      * OK writes changes onto it.
      */
     public Task showDialog(Component parent) {
      JDialog jobConditionDialog =
        new JDialog(JOptionPane.getFrameForComponent(parent));

      jobConditionDialog.setTitle(RB.getStringResource(MAIN_RESOURCE_TAG,
        "setJobLogChecksTitle.txt"));
      jobConditionDialog.getContentPane().removeAll();
      jobConditionDialog.setSize(600, 300);
      // Modal, so the caller's refresh runs only after the dialog is dismissed.
      jobConditionDialog.setModal(true);
      jobConditionDialog.setLocationRelativeTo(JobEditor.this);

      GridBagLayout gridBag = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();

      gbc.fill = GridBagConstraints.BOTH;

      // Set up the main panel.
      JPanel mainDialogPanel = new JPanel(gridBag);

      jobConditionDialog.getContentPane().add(mainDialogPanel);

      // Add 'this' to the first row of the mainDialogPanel.
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 3;
      gbc.gridheight = 1;
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.CENTER;
      gridBag.setConstraints(this, gbc);
      mainDialogPanel.add(this);

      // Create the button row.
      JPanel mainButtonsPanel = new JPanel();
      mainButtonsPanel.setLayout(gridBag);

      // Add mainButtonsPanel to the second row of the mainDialogPanel.
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 3;
      gbc.gridheight = 1;
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.CENTER;
      gridBag.setConstraints(mainButtonsPanel, gbc);
      mainDialogPanel.add(mainButtonsPanel);

      // Add each of the two buttons (ok and cancel) to
      // the first row of mainButtonsPanel.
      JButton btnOK = new JButton(com.ralnoro.ibiomatics.nls.Utils.getCommonStringResource("Ok.txt"));
      // The placeholder rows are cleaned up again because the user can press OK while still on tab
      // 1, where no tab change has run the cleanup.
      btnOK.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Drop the new or empty log checks.
          for(int i = 0; i < additionalLogCheckPane.getLogCheckList().size(); i++)
          {
            LogCheck lc = (LogCheck)additionalLogCheckPane.getLogCheckList().get(i);

            if( "_SDD_NEW_LOG_CHECK_".equalsIgnoreCase(lc.getText()) ||
                "".equalsIgnoreCase(lc.getText()) )
            {
              additionalLogCheckPane.getLogCheckList().remove(i);
              additionalLogCheckPane.parmsTableModel.fireTableRowsDeleted(i, i);
              // Re-check the element that moved into this index.
              i--;
            }
          }

          // Both lists are written back as arrays and the stop flag is copied, which is what sets
          // the task's fail-condition state.
          task.setDefaultLogChecks((LogCheck[])defaultLogCheckPane.getLogCheckList().toArray(new LogCheck[0]));

          task.setLogChecks((LogCheck[])additionalLogCheckPane.getLogCheckList().toArray(new LogCheck[0]));
          task.setStopJob(chbStopJob.isSelected());

          pacmanController.setJobDirty(true);

          jobConditionDialog.dispose();
        }
      });

      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.CENTER;
      gridBag.setConstraints(btnOK, gbc);
      mainButtonsPanel.add(btnOK);

      JButton btnCancel = new JButton(com.ralnoro.ibiomatics.nls.Utils.getCommonStringResource("Cancel.txt"));
      // Cancel discards the pane's lists; the task keeps its previous checks and flag.
      btnCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jobConditionDialog.dispose();
        }
      });
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.CENTER;
      gridBag.setConstraints(btnCancel, gbc);
      mainButtonsPanel.add(btnCancel);

      // Blocks until OK or Cancel disposes the dialog.
      jobConditionDialog.show();
      return (task);
    }
  }



  ///////////////////////////////////////////////////////////
  // Inner class for the dialog box where you set the
  // initialization task.
  ///////////////////////////////////////////////////////////
  class TaskInitializationPane extends JPanel {
    /**
     * Chooser for the initialization task's file; the three actions compare its selection with
     * task.
     */
    SelectorChooserField browsePanel = null;
    private JButton btnParms = null;
    private JButton btnLogChecks = null;
    private JButton btnRun = null;
    private JPanel btnPanel = null;
    private JLabel lblInitializeNote = null;

    /**
     * The initialization task being edited. When the chosen file differs from this task's file, it
     * is replaced by a newly loaded task.
     */
    Task task = null;



    /**
     * Registers the task with the controller, prepares the chooser settings and shows the current
     * file. The buttons use this pane's own actions, which shadow JobEditor's fields of the same
     * names.
     */
    public TaskInitializationPane(Task task) {
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), RB.getStringResource(MAIN_RESOURCE_TAG, "initializeTaskBorderTitle.txt"), TitledBorder.LEFT, TitledBorder.TOP));

        GridBagLayout gridBag = new GridBagLayout();
        this.setLayout(gridBag);
        this.task = task;

        if(task != null) {
            // This replaces the selected row's task on the controller; JobEditor's
            // initializeTaskAction restores it after the dialog opens.
            pacmanController.setTask(task);
        }

        GridBagConstraints gbc = new GridBagConstraints();

        // When no task has been added yet, chooser settings are built here like those in
        // addTaskAction. Otherwise addTaskAction's copy is reused, with single selection forced.
        if(addTaskProps == null) {
            addTaskProps = new Hashtable();
            addTaskProps.put("dialogMode", "open");
            addTaskProps.put("itemsOrContainers", "items");
            addTaskProps.put("selectMultiple", "false"); // This is the only difference between this and the browser for the job.

            Hashtable fileTypes = selectorController.getFileListFromTypes(new String[]{"TASK"});
            String label = (String)selectorController.getCategoryList().get("TASK");
            Hashtable filterHash = new Hashtable();
            filterHash.put(label , (String[])Collections.list(fileTypes.keys()).toArray(new String[0]));

            for(Enumeration i = fileTypes.keys(); i.hasMoreElements(); ) {
              String key = (String)i.nextElement();
              String value = (String)fileTypes.get(key);
              filterHash.put(value, new String[]{key});
            }
            addTaskProps.put("defaultFilter", label); // Use 'This File Type'
            addTaskProps.put("filterHash", filterHash);
            addTaskProps.put("includeAllFilter", "false");



            addTaskProps.put("sourceApplication", CLASS_NAME + "_OPEN");
        } else {
           addTaskProps.put("selectMultiple", "false");
        }

        // Relative paths use the job's base path, or the open job file when there is none. With
        // neither, relative selection is switched off.
        FileInfo basePathFileInfo = pacmanController.getJobBasePath(jobID);
        if(basePathFileInfo == null) {
            basePathFileInfo = pacmanController.getCurrentOpenJobFileInfo();
        }
        if(basePathFileInfo != null) {
            addTaskProps.put("relativeEnabled", "relative");
            addTaskProps.put("relativeRoot", basePathFileInfo);
        } else {
            addTaskProps.remove("relativeEnabled");
            addTaskProps.remove("relativeRoot");
        }

        browsePanel = new SelectorChooserField(addTaskProps, RB.getStringResource(MAIN_RESOURCE_TAG, "setInitTaskBrowseLabel.txt"), selectorController);

        if (task != null) {
          FileInfo taskFile = task.getFile();
            if(taskFile != null) {
                try {
                  Hashtable ht = new Hashtable();
                  ht.put(new Integer(0), task.getFile());
                  // The current file is put on the server relative to the effective base path
                  // before it is shown. A failure is reported and the file is shown anyway.
                  selectorController.putFilesOnServer( ht, pacmanController.getEffectiveJobBasePath(jobID) );
                }
                catch(Exception ex) {
                  PaCManController.handleException(JobEditor.this, "An error occurred getting selected file.", ex);
                }
            }
            browsePanel.setFileInfo(taskFile);
        }

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(browsePanel, gbc);
        this.add(browsePanel);

        btnPanel = new JPanel();
        btnPanel.setLayout(gridBag);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(btnPanel, gbc);
        this.add(btnPanel);

        // Inner-class field initializers run before this constructor body, so these actions
        // already exist; they are this pane's actions, not JobEditor's.
        btnParms = new JButton(parmsAction);
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(btnParms, gbc);
        btnPanel.add(btnParms);


        btnLogChecks = new JButton(errorChecksAction);
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(btnLogChecks, gbc);
        btnPanel.add(btnLogChecks);


        btnRun = new JButton(runTaskAction);
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(btnRun, gbc);
        btnPanel.add(btnRun);

        lblInitializeNote = new JLabel(RB.getStringResource(MAIN_RESOURCE_TAG, "initializeNote.txt"));
        Font f = lblInitializeNote.getFont();
        f.deriveFont(f.getSize()-2);

        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(lblInitializeNote, gbc);
        this.add(lblInitializeNote);
    }

    /**
     * Opens the parameter dialog for the file chosen in the pane. It asks for a file first, and
     * reloads the task when the chosen file differs from the current one.
     */
    private AbstractAction parmsAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "parametersButton.txt")) {
      public void actionPerformed(ActionEvent e) {
        // Here, I have to check to see that we have file
        // information. Based on it, I'll need to get our
        // job task (see below).
        if(browsePanel.getSelectedFileInfo() == null) {
          JOptionPane.showMessageDialog(TaskInitializationPane.this, RB.getStringResource(MAIN_RESOURCE_TAG, "initTaskParmsNeedFileMsg.txt"));
        }
        else {
          try {
            // We need the task related to the file info we
            // have up in the pane.
            if(task == null || !task.getFile().equals(browsePanel.getSelectedFileInfo())) {
              // Before its task is loaded, the newly chosen file is put on the server relative to
              // the effective base path.
              if(browsePanel.getSelectedFileInfo() != null) {
                try {
                  Hashtable ht = new Hashtable();
                  ht.put(new Integer(0), browsePanel.getSelectedFileInfo());
                  selectorController.putFilesOnServer( ht, pacmanController.getEffectiveJobBasePath(jobID) );
                }
                catch(Exception ex) {
                  PaCManController.handleException(JobEditor.this, "An error occurred getting selected file.", ex);
                }
              }

              // Loaded with false here, whereas the OK handler loads with true. The task is kept
              // in the pane until OK makes it the job's initialization task.
              task = pacmanController.getTask(jobID, browsePanel.getSelectedFileInfo(), false);
            }

            pacmanController.setTask(task);

            ShowDynamicUIStatus showdynUIStatus =  new ShowDynamicUIStatus(TaskInitializationPane.this);
            showdynUIStatus.start();

            // Settings are stored and the task marked runnable only when the operation was not
            // cancelled. On cancel nothing is changed here.
            ProcessRunEventAdapter prea = new ProcessRunEventAdapter() {
              public void afterParameterResolution(ProcessRunEvent event) {
                try {
                  // Return code 1 means the operation was cancelled.
                  if(event.getReturnCode() != 1) {
                    // Set the updated model (because we know we didn't cancel the operation) onto the Job Task instance.
                    task.setSettings(pacmanController.getSettings());
                    task.setCanRun(true);

                    // And flag the job as dirty.
                    pacmanController.setJobDirty(true);
                  }
                }
                catch(Exception eee) {
                  PaCManController.handleException(TaskInitializationPane.this, RB.getStringResource(MAIN_RESOURCE_TAG, "setParmsException.txt"), eee);
                }

                taskTableModel.fireTableDataChanged();
                setActions();
              } // End of afterParameterResolution method.
            }; // End of ProcessRunEventAdapter definition.

            new DynamicParameterDisplay(TaskInitializationPane.this, pacmanController, false, true, showdynUIStatus, prea);
          }
          catch(Exception ex) {
            PaCManController.handleException(TaskInitializationPane.this, RB.getStringResource(MAIN_RESOURCE_TAG, "setParmsException.txt"), ex);
          }
        }
      }
    };


    /**
     * Edits log checks for the chosen file's task, loading that task first when the file changed.
     */
    private AbstractAction errorChecksAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "conditionsButton.txt")) {
      public void actionPerformed(ActionEvent e)
      {
          if(browsePanel.getSelectedFileInfo() == null) {
            JOptionPane.showMessageDialog(TaskInitializationPane.this, RB.getStringResource(MAIN_RESOURCE_TAG, "initTaskParmsNeedFileMsg.txt"));
          }
          else {
            try {
              // We need the task related to the file info we
              // have up in the pane.
              if(task == null || !task.getFile().equals(browsePanel.getSelectedFileInfo())) {
                if(browsePanel.getSelectedFileInfo() != null) {
                  try {
                    Hashtable ht = new Hashtable();
                    ht.put(new Integer(0), browsePanel.getSelectedFileInfo());
                    selectorController.putFilesOnServer( ht, pacmanController.getEffectiveJobBasePath(jobID) );
                  }
                  catch(Exception ex) {
                    PaCManController.handleException(JobEditor.this, "An error occurred getting selected file.", ex);
                  }
                }

                task = pacmanController.getTask(jobID, browsePanel.getSelectedFileInfo(), false);
              }

              pacmanController.setTask(task);

              JobConditionPane jobConditionPane = new JobConditionPane(task);
              // That dialog is modal, so the dirty flag below is set after it closes, whether OK
              // or Cancel was pressed.
              jobConditionPane.showDialog(TaskInitializationPane.this);

              pacmanController.setJobDirty(true);
            }
            catch(Exception e1) {
              PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "setLogChecksException.txt"), e1);
            }
          }
      }
    };



    /**
     * Runs the chosen initialization task on its own, but only after its parameters have been
     * resolved.
     */
    private AbstractAction runTaskAction = new AbstractAction(RB.getStringResource(MAIN_RESOURCE_TAG, "runButton.txt")) {
      public void actionPerformed(ActionEvent e) {
        if(browsePanel.getSelectedFileInfo() == null) {
          JOptionPane.showMessageDialog(TaskInitializationPane.this, RB.getStringResource(MAIN_RESOURCE_TAG, "initTaskParmsNeedFileMsg.txt"));
        }
        else {
          try {
            // We need the task related to the file info we
            // have up in the pane.
            if(task == null || !task.getFile().equals(browsePanel.getSelectedFileInfo())) {
              if(browsePanel.getSelectedFileInfo() != null) {
                try {
                  Hashtable ht = new Hashtable();
                  ht.put(new Integer(0), browsePanel.getSelectedFileInfo());
                  selectorController.putFilesOnServer( ht, pacmanController.getEffectiveJobBasePath(jobID) );
                }
                catch(Exception ex) {
                  PaCManController.handleException(JobEditor.this, "An error occurred getting selected file.", ex);
                }
              }

              task = pacmanController.getTask(jobID, browsePanel.getSelectedFileInfo(), false);
            }

            // If the task can't be run...
            if(!task.canRun()) {
              // The task is not run when its parameters are unresolved, and the user is told to
              // resolve them.
              JOptionPane.showMessageDialog(TaskInitializationPane.this, RB.getStringResource(MAIN_RESOURCE_TAG, "resolveInitTaskParmsMsg.txt"), "Warning", JOptionPane.WARNING_MESSAGE);
            }
            else {
              pacmanController.setTask(task);

              // Runs on the editor's main controller, then opens the log viewer.
              pacmanController.runJobTask(JobEditor.this, task);

              // Launch the Log Viewer.
              showJobLogViewerAction.actionPerformed(null);
            }
          }
          catch(Exception e1) {
            PaCManController.handleException(TaskInitializationPane.this, RB.getStringResource(MAIN_RESOURCE_TAG, "runTaskException.txt"), e1);
          }
        }
      }
    }; // End of runTaskAction implementation.



    /**
     * Shows this pane non-modally and returns task at once, before the user acts. Changes reach
     * the job only through the OK handler.
     */
    public Task showDialog(Component parent) {
      JDialog initTaskDialog =
        new JDialog(JOptionPane.getFrameForComponent(parent));

      initTaskDialog.setTitle(RB.getStringResource(MAIN_RESOURCE_TAG, "setInitTaskTitle.txt"));
      initTaskDialog.getContentPane().removeAll();
      initTaskDialog.setSize(600, 180);
      // Non-modal, so the editor stays usable while this dialog is open.
      initTaskDialog.setModal(false);
      initTaskDialog.setLocationRelativeTo(JobEditor.this);

      GridBagLayout gridBag = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();

      gbc.fill = GridBagConstraints.BOTH;

      // Set up the main panel.
      JPanel mainDialogPanel = new JPanel(gridBag);

      initTaskDialog.getContentPane().add(mainDialogPanel);

      // Add 'this' to the first row of the mainDialogPanel.
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 3;
      gbc.gridheight = 1;
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.CENTER;
      gridBag.setConstraints(this, gbc);
      mainDialogPanel.add(this);

      // Create the button row.
      JPanel mainButtonsPanel = new JPanel();
      mainButtonsPanel.setLayout(gridBag);

      // Add mainButtonsPanel to the second row of the mainDialogPanel.
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 3;
      gbc.gridheight = 1;
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.CENTER;
      gridBag.setConstraints(mainButtonsPanel, gbc);
      mainDialogPanel.add(mainButtonsPanel);

      // Add each of the two buttons (ok and cancel) to
      // the first row of mainButtonsPanel.
      JButton btnOK = new JButton(com.ralnoro.ibiomatics.nls.Utils.getCommonStringResource("Ok.txt"));
      btnOK.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            if(browsePanel.getSelectedFileInfo() == null) { // If we have nothing selected in the browse panel, set it back to null and clear the label.
              // With no file selected, OK removes the initialization task and closes the dialog.
              pacmanController.setInitialJobTask(jobID, null);
              setInitTaskLabel();
              initTaskDialog.dispose();
              pacmanController.setJobDirty(true);
            }
            else {
              // We need the task related to the file info we
              // have up in the pane.
              if(task == null || !task.getFile().equals(browsePanel.getSelectedFileInfo())) {
                if(browsePanel.getSelectedFileInfo() != null) {
                  try {
                    Hashtable ht = new Hashtable();
                    ht.put(new Integer(0), browsePanel.getSelectedFileInfo());
                    selectorController.putFilesOnServer( ht, pacmanController.getEffectiveJobBasePath(jobID) );
                  }
                  catch(Exception ex) {
                    PaCManController.handleException(JobEditor.this, "An error occurred getting selected file.", ex);
                  }
                }

                // The initialization task is loaded with true, unlike the parameter, check and run
                // actions, which pass false.
                task = pacmanController.getTask(jobID, browsePanel.getSelectedFileInfo(), true);
              }

              // See if our task can be run. If it can't, don't allow saving.
              if(task.canRun()) {
                // Save this task as our init task.
                pacmanController.setInitialJobTask(jobID, task);
                // The dialog closes only after a runnable task has been stored; otherwise it stays
                // open with a warning.
                setInitTaskLabel();
                initTaskDialog.dispose();
                pacmanController.setJobDirty(true);
              }
              else {
                // Let them know we can't save with something that isn't resolved.
                JOptionPane.showMessageDialog(TaskInitializationPane.this, RB.getStringResource(MAIN_RESOURCE_TAG, "resolveInitTaskParmsMsg.txt"), "Warning", JOptionPane.WARNING_MESSAGE);
              }
            }
          }
          catch(Exception ex) {
            // Exceptions here are only printed, and the dialog stays open.
            ex.printStackTrace();
          }
        }
      }); // End of button handler.

      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.CENTER;
      gridBag.setConstraints(btnOK, gbc);
      mainButtonsPanel.add(btnOK);

      JButton btnCancel = new JButton(com.ralnoro.ibiomatics.nls.Utils.getCommonStringResource("Cancel.txt"));
      btnCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          initTaskDialog.dispose();
        }
      });
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.anchor = GridBagConstraints.CENTER;
      gridBag.setConstraints(btnCancel, gbc);
      mainButtonsPanel.add(btnCancel);

      initTaskDialog.show();

      return(task);
    }
  }




  /**
   * Background thread started by startCDVStatus. It initializes a started job, replaces the
   * editor's jobID and task list, and refreshes the UI on the event thread.
   */
  private class CDVSetup extends Thread
  {
    private Component parent = null;
    private String cdvJobId = null;
    private FileInfo jobFileLocation = null;

    public CDVSetup(Component parent, String jobID, FileInfo jobFileLocation)
    {
      this.parent = parent;
      this.cdvJobId = jobID;
      this.jobFileLocation = jobFileLocation;
    }

    public void run()
    {
        try {
          // May take a long time; meanwhile ShowCDVStatus polls the same job's status.
          CodedMessageReturnValue cmrv = pacmanController.initializeJob(cdvJobId);

          // Some things can be put through as coded messages, but
          // they don't preclude running the job. So check to see
          // if we have any, and if we do, display them.
          if(cmrv != null) {
            // Messages are shown only when getMostSeriousType exceeds 2; the job is still adopted.
            if(cmrv.getCodedMessages() != null && CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) > 2) {
              CodedMessageHelper.showMessageDialog(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobMessage.txt"), cmrv.getCodedMessages());
            }

            // Assigns JobEditor's jobID field, since this class has no field of that name.
            jobID = (String)cmrv.getReturnValues();
            pacmanController.getJobTasks(jobID);

            // Swing components may be changed only on the event thread, and this thread is not it,
            // so the fields are refreshed there.
            SwingUtilities.invokeAndWait(new Runnable() {
              public void run() {
                taskTableModel.fireTableDataChanged();

                setClinicalDataView();
                setInitTaskLabel();
                setActions();
              }
            });
            // Called only after the event-thread refresh finishes, since invokeAndWait blocks
            // until it does, so the progress window closes on a refreshed editor.
            showCDVStatus.done();
          }
          else{
            // With a null result, done() is not called here, so the status thread keeps polling
            // until it is cancelled.
            JOptionPane.showMessageDialog(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobException.txt"), "Warning", JOptionPane.WARNING_MESSAGE);
          }
        }
        catch(Exception e1) {
          PaCManController.handleException(JobEditor.this, RB.getStringResource(MAIN_RESOURCE_TAG, "startJobException.txt"), e1);
          // On failure the task list is emptied.
          pacmanController.getJobTaskList().clear();
        }
      } // End of run.
  }





  /**
   * Polls the job status while a job is being opened and updates
   * the progress tracker until it is told to stop or cancelled.
   */
  private class ShowCDVStatus extends Thread {
    /**
     * jobID here shadows JobEditor's field: polling stays on the job this thread was started for.
     */
    private Component parent = null;
    private String jobID = null;
    private ProcessTimeTracker processTimeTracker = null;
    /**
     * Set by done() from another thread or by a cancel; checked once per loop pass, so the thread
     * ends within about one sleep of being told.
     */
    boolean finishedRunning = false;



    /**
     * Stores the parent, the job ID to poll and the tracker it updates.
     */
    public ShowCDVStatus(Component parent, String jobID, ProcessTimeTracker processTimeTracker) {
      // Setup our internal gear.
      this.parent = parent;

        this.jobID = jobID;
        String killJobID = jobID;

      this.processTimeTracker = processTimeTracker;
    }



    /**
     * Loops until stopped, sleeping between passes. Each pass either handles a cancel or shows the
     * newest status message. Once a status with code 110 has been seen, it shows a fixed
     * "initializing tasks" message. The tracker is hidden on every exit path.
     */
    public void run() {
      boolean cancel = false;
      boolean cdvFinished = false;
      try {
        CodedMessage status = null;
        // Element 0 is the heading and element 1 the latest status text, which is overwritten in
        // place.
        String jobStat[] = { RB.getStringResource("ProcessTimeTracker.", "openingJob.txt"), ""};
        while (!finishedRunning) {
          // Sleep for 1.5 seconds between updates.
          sleep(1500);

          //Check to see if CANCEL BUTTON has been pressed
          cancel = processTimeTracker.isCancelled();

          if (cancel) {
            // User hit cancel, set status, set interrupt flag to true.
            processTimeTracker.updateStatusMsg(new String[]{RB.getStringResource("JobEditor.", "cancelling.txt"), ""}, 0);
            // A cancel sets the job's run-interrupt flag on the server, hides the tracker and ends
            // the loop.
            pacmanController.setJobRunInterruptFlag(jobID, true);

            // Close window
            processTimeTracker.setInVisible();
            finishedRunning = true;
            continue;
          } else {
            // get the job info status
            // make sure CDV steps are completed before moving on
              if (!cdvFinished) {
                  // Get the job/process status.
                  List jobStatusMsgList = pacmanController.getJobRunStatus(this.jobID);
                  if (jobStatusMsgList != null) {
                      // Only the newest entry is read. Its element 1 is the CodedMessage whose
                      // text is shown, and a null entry sends a null message to the tracker.
                      Serializable[] cm = (Serializable[]) jobStatusMsgList.get(jobStatusMsgList.size() - 1);
                      if (cm == null) {
                          processTimeTracker.updateStatusMsg(null, 0);
                      } else {
                          // Update status message
                          status = (CodedMessage) cm[1];
                          // A null status leaves the previous text in place.
                          if (status != null) {
                              jobStat[1] = CodedMessageHelper.getMessage(status);
                          }
                      }
                  } else {
                      // Until the server returns a status list, the tracker shows the fixed
                      // opening and initializing text.
                      jobStat = new String[]{RB.getStringResource("ProcessTimeTracker.", "openingJob.txt"), RB.getStringResource("ProcessTimeTracker.", "initializingTasks.txt")};
                  }
                  processTimeTracker.updateStatusMsg(jobStat, 0);

                  if(status != null) {
                    // Code 110 marks the CDV setup as finished.
                    if(status.getCode() == 110) {
                      cdvFinished = true;
                    }
                 }
              }
              else {
                  // After the finishing code has been seen, the fixed message is shown again on
                  // every pass until done() or cancel.
                  jobStat = new String[]{RB.getStringResource("ProcessTimeTracker.", "openingJob.txt"), RB.getStringResource("ProcessTimeTracker.", "initializingTasks.txt")};
                  processTimeTracker.updateStatusMsg(jobStat, 0);
              }
          }
        }
      }
      catch(Exception e2) {
        PaCManController.handleException(this.parent, RB.getStringResource("JobEditor.", "runJobException.txt"), e2);
      }
      finally {
        // Close popup window.
        if (processTimeTracker != null) {
          // Runs in the finally block, so the window is hidden after a normal end, a cancel or an
          // exception.
          processTimeTracker.setInVisible();
        }
      }
    } // End of the run method.

    /**
     * This function can be called by other threads to indicate
     * to this class that our long-running process has completed.
     *
     */
    public void done() {
      // Called by CDVSetup after the UI refresh; the loop ends at its next check.
      finishedRunning = true;
    }
  } // End of ShowCDVStatus inner class.
}
