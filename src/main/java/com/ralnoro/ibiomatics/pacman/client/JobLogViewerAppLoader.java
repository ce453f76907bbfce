/*
 * Starts a client window that connects to the server through a PaCManController and either shows a
 * job log viewer or processes files passed on the command line without user interaction. The
 * constructor does all of the work: it builds the controller, sets up the viewer when running
 * interactively or when no input files were given, selects a server pool, and then goes through
 * the initial files. Process files are gathered into a new job, job files are run, and bundle
 * files are started. A process-run listener saves the run log and can exit the application when
 * the run finishes. Every exit path goes through close, which saves window preferences, releases
 * the viewer and controller, and calls System.exit.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.common.URLEncoder;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownEvent;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownListenerAdapter;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.framework.client.remote.ServletApplicationHelper;
import com.ralnoro.ibiomatics.framework.server.ResourceSupervisorInterface;
import com.ralnoro.ibiomatics.pacman.server.JobLog;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.pacman.server.Task;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.utils.PropertyUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobLogViewerAppLoader extends Application
{
	private static final String CLASS_NAME = JobLogViewerAppLoader.class.getName();
	/**
	 * The simple class name plus a dot, "JobLogViewerAppLoader.", is used both as the resource-key
	 * prefix and as the name of the preferences node.
	 */
	private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
	private static final Log logger = LogFactory.getLog( CLASS_NAME );

	private PaCManController pacmanController;
    private JRootPane root;
    private Container contPane;
	private JobLogViewer jobLogViewer;
	/**
	 * Holds the file types returned for "PROCESSBUNDLE". Only its keys are read, by
	 * fileTypeIsBundle, as extensions compared without regard to case.
	 */
	private Hashtable processBundleTypes = null;
    /**
     * Listener that saves the run log to jobLogLocation and may exit after a run. It is created
     * for every run, but it is only registered when initial files exist.
     */
    private ProcessRunEventListener hideResultsPREL = null;
	/**
	 * Becomes true when a SAS or PRCXML file is found in the input loop. A JOBXML file or a bundle
	 * file sets it back to false.
	 */
	private boolean doJobCreationAndRun = false;
	/**
	 * Starts as true and is not reassigned in this class. With hideResults set, it lets a finished
	 * run or a cancelled job close the application.
	 */
	private boolean killWhenDone = true;
	/**
	 * The last file that passed authentication in the input loop. Its root name is used to name
	 * the job file that is saved and then put back on the server.
	 */
	private FileInfo lastCurrentFile = null;
	private FileInfo currentFile = null;
	/**
	 * Shared between the constructor thread, which polls it in doWait, and the
	 * afterParameterResolution callback, which clears it.
	 */
	private boolean mustWait = false;
	/**
	 * Set when a parameter dialog returns code 1. It stops the task loop, and the job is then not
	 * saved or run.
	 */
	private boolean cancelRun = false;

	/**
	* Empty Constructor.
	*
	* This is needed for extending this object, it's not meant to be called by itself
	*
	*/
    public JobLogViewerAppLoader()
    {
    }

    public JobLogViewerAppLoader(String[] args, ResourceSupervisorInterface resourceSupervisor)
    {
        super(args);

		// The close button runs the same exit action as the menu. Field initializers run after
		// super(args), so actionFileExit already exists when this listener is registered.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				actionFileExit.actionPerformed(null);
			}
		});		// window listener for the Close X button

        splashWindow.setMessage("Connecting to server...");

        root = getRootPane();
        contPane = root.getContentPane();
        contPane.setLayout(new BorderLayout());

        Application.setMainTitle(this, RB.getStringResource("JobLogViewerAppLoader.app.main.title.txt"));

        try
        {
        	// Copies the parsed arguments into a new Hashtable for the controller, so the
        	// controller does not share the application's own map.
        	Hashtable props = new Hashtable(commandLineArguments);

            pacmanController = new PaCManController(props, null);

		    pacmanController.getApplicationFactory().addApplicationTimeoutShutdownListener(new ApplicationTimeoutShutdownListenerAdapter()
		    {
					public void timeoutShutdownWarning(ApplicationTimeoutShutdownEvent event)
						{
						// The event data is an int array, and its first two entries are passed to
						// the factory's timeout-warning handling.
						pacmanController.getApplicationFactory().handleTimeoutWarning(JobLogViewerAppLoader.this, ((int[]) event.getData())[0], ((int[])  event.getData())[1]);
						}

					public void timeoutShutdown(ApplicationTimeoutShutdownEvent event)
						{
						// When the server timeout fires, the application is closed with forceClose
						// set to true.
						close(true);
						} });


        }
        catch  (Exception ex)
        {
			logger.error("Error creating PaCManController.", ex);
			// If the controller cannot be built, an error is shown and the process exits, because
			// nothing after this point can work without a controller.
			pacmanController = null;
			PaCManController.handleException(root.getGlassPane(),
                                             "The application failed to initialize.  A severe error occurred trying to connect to the server.",
                                             ex);
            System.exit(0);
		}

        processBundleTypes = pacmanController.getSelectorController().getFileListFromTypes(new String[]{"PROCESSBUNDLE"});
        // A null result is replaced with an empty table so that fileTypeIsBundle can always
        // enumerate keys.
        if (processBundleTypes == null)
			processBundleTypes = new Hashtable(1);

        splashWindow.setMessage("Opening...");

        /* If there are no inputs, or neither runAsBatch nor hideResults is set --- then make the JobLogViewer */
        if ( (!Boolean.valueOf((String)commandLineArguments.get("runAsBatch")).booleanValue()) &&
             (!Boolean.valueOf((String)commandLineArguments.get("hideResults")).booleanValue()) ||
             ((initialFileInfos == null) || initialFileInfos.size() <= 0) )
        {
            //Make the main viewer object.
            jobLogViewer = new JobLogViewer(null, pacmanController, false);
            // The splitter position is restored from the user preferences node. The default is
            // "200", and close writes the value back.
            Preferences jobLogViewerSize = Preferences.userNodeForPackage(JobLogViewerAppLoader.class).node(MAIN_RESOURCE_TAG);
            String tmpString = jobLogViewerSize.get("DIVIDER_LOCATION", "200");
    		int divLoc = Integer.parseInt(tmpString);
            jobLogViewer.setDividerLocation( divLoc );

            //provide the glass pane to the controller for disabling / enabling from the menu bar
            pacmanController.addGlassPane(root.getGlassPane());

            root.setJMenuBar(jobLogViewer.getMenuBar());

            //Add the exit item to the file menu.(with a separator)
            JMenu jm = jobLogViewer.getFileMenu();
            if (jm != null)
            {
                jm.addSeparator();
                // The Exit menu item is placed after a separator in the viewer's File menu. It
                // uses the same action that the window's close button triggers.
                JMenuItem menuItem = RB.makeMenuItem(actionFileExit,  MAIN_RESOURCE_TAG, "mnuFile_Exit.txt", "mnudescFile_Exit.txt", "mnumnemFile_Exit.txt", "mnuacclFile_Exit.txt");
                jm.add(menuItem);
            }

            // The content pane is cleared and the viewer is added. updateUI then refreshes the
            // look of the root pane.
            contPane.removeAll();
            contPane.add(jobLogViewer);
            root.updateUI();

            jobLogViewerSize = Preferences.userNodeForPackage(JobLogViewerAppLoader.class).node(MAIN_RESOURCE_TAG);
            tmpString = jobLogViewerSize.get("MAIN_FRAME_SIZE", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationSize.txt"));
            // The size is stored as "width,height", so "800,600" gives x=800 and y=600. The stored
            // value must be two integers separated by a comma.
            int x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
            int y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
            logger.debug(JobLogViewerAppLoader.class + " frame size = " + tmpString + " = " + x + ", " + y);
            setSize(x, y);
            tmpString = jobLogViewerSize.get("MAIN_FRAME_LOCATION", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationLocation.txt") );
            logger.debug(JobLogViewerAppLoader.class + " frame location = " + tmpString + " = " + x + ", " + y);
            // A stored location of "center" places the frame in the middle of the screen. Any
            // other value is read as "x,y" in the same way as the size.
            if ("center".equalsIgnoreCase( tmpString ) )
            {
                setLocationRelativeTo( null );
            }
            else
            {
                x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
                y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
                setLocation(x, y);
            }
            show();
        }

        // The splash closes on both paths, whether or not a viewer was shown.
        splashWindow.close();


        try
        {
            // With pooling enabled, a sasPoolName argument takes priority. If the controller still
            // has no pool after that, the system default pool is used.
            if (pacmanController.isPoolingEnabled())
				{
				if (commandLineArguments.get("sasPoolName") != null)
					pacmanController.setPool((String)commandLineArguments.get("sasPoolName"));

				if (pacmanController.getPool() == null)
                    pacmanController.setPool(pacmanController.getSASManagerController().getSystemDefaultPool());
				}

            hideResultsPREL = new ProcessRunEventAdapter()
                    {
                        public void afterRun(ProcessRunEvent event)
                        {
                            // The log is only saved when a jobLogLocation argument was given.
                            // Everything else in this callback decides whether the application
                            // exits.
                            if (commandLineArguments.containsKey("jobLogLocation"))
                            {
                                FileInfo logItemFileInfo = null;
                                FileInfo jobLogLocation = null;
                                                                
                            	try	{
                            		
                            		CodedMessageReturnValue cmrv = (CodedMessageReturnValue)event.getData();
                            		
					        		//handle the returned value if its a jobLog or taskLog, wrap the TaskLog in a JobLog and save it, then return the file
					        			LogItem runLog = null;
					        			// The run's return value may be a JobLog, which is saved
					        			// directly, or a TaskLog, which is wrapped in a new
					        			// labelled JobLog before it is saved. In both cases cmrv
					        			// becomes the result of the save.
					        			if (cmrv != null)
									{
									runLog = cmrv != null ? (LogItem)cmrv.getReturnValues() : null;
									if (runLog instanceof JobLog)
									    cmrv = pacmanController.saveJobLog((JobLog)runLog);
									else if (runLog instanceof TaskLog)
									    {
									    JobLog jobLog = new JobLog();
									    jobLog.setLabel("Run of task " + runLog.getLabel() + " on " + new Date());
									    jobLog.addToContents(runLog);
 									    cmrv = pacmanController.saveJobLog(jobLog);
									    }
					        			
									if (cmrv != null)
										{
										// A dialog is shown only when the most serious message
										// type is greater than 2. The return value of the save is
										// taken as the FileInfo of the saved log.
										if ( (cmrv.getCodedMessages() != null) && (CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) > 2))
											CodedMessageHelper.showMessageDialog(JobLogViewerAppLoader.this,
										    						  RB.getStringResource("JobLogViewer.", "startJobMessage.txt"),
										    						  cmrv.getCodedMessages() );

										logItemFileInfo = (FileInfo)cmrv.getReturnValues();
										}
									}			
                            		
                                                                        
                                jobLogLocation = new FileInfo( (String)commandLineArguments.get("jobLogLocation"), "Item");
                                //If there isn't an extension or the extension type is wrong
                                if (!"JLGXML".equalsIgnoreCase(jobLogLocation.getExtension()))
                                {
                                    jobLogLocation.setName(jobLogLocation.getName() + ".jlgxml");
                                }

                                // The saved log on the server is copied to the location the user
                                // asked for.
                                pacmanController.getSelectorController().copyFiles(logItemFileInfo, jobLogLocation, null);

                            	}
								catch  (Exception ex)
                            		{
			    					PaCManController.handleException(JobLogViewerAppLoader.this, "An error occurred when saving the JobLog.", ex);
									} 
                            }

                            // With hideResults set, the application exits after the first run.
                            // Without it, the listener removes itself so that later runs in the
                            // viewer are not saved or closed by it.
                            if (Boolean.valueOf((String)commandLineArguments.get("hideResults")).booleanValue() && killWhenDone) {
                                actionFileExit.actionPerformed(null);
                            }
                            else if (!Boolean.valueOf((String)commandLineArguments.get("hideResults")).booleanValue()) {
                                pacmanController.removeProcessRunEventListener(hideResultsPREL);
                            }
                        }
                    };


            if ( ( initialFileInfos != null ) &&
                    ( initialFileInfos.size() > 0 ) )
            {
                // The listener is registered before any job or bundle starts, so that the first
                // afterRun event is not missed.
                pacmanController.addProcessRunEventListener(hideResultsPREL);

                //copy the files selected to the JibGroup in the PaCMan temp/work folder
                //special case files are process files...these will be put in a temp job file and the files will have their input fields filled in

                // NOTE: This copies all the files even if we eventually run one at a time. We need
                //       a better way, but this works.
                pacmanController.getSelectorController().putFilesOnServer(initialFileInfos, null) ;

                //run the file(s)
                int                     cnt = 0;
                // initialFileInfos is looked up with Integer keys 0, 1, 2 and so on. The loop
                // stops at the first key that returns null, so the indices must be contiguous.
                currentFile = (FileInfo)initialFileInfos.get(new Integer(cnt));

                doJobCreationAndRun = false;
                List           procFiles   = new ArrayList();

                // -------- First, preauthenticate to the SDD WORK directory -----------
                pacmanController.getSelectorController()
                                .authenticateToDomain("SDD", JOptionPane.getFrameForComponent(contPane), true);
                // ---------------------------------------------------------------------

                while (currentFile != null)
                {
                    // ---------------------------------------------------------------------
                    // We are assuming that the authentication dialog has already taken place
                    // ---------------------------------------------------------------------
                    if (!pacmanController.getSelectorController().authenticateToDomain(currentFile, JOptionPane.getFrameForComponent(contPane), true))
                    {
                        // A file that fails authentication is skipped without updating
                        // lastCurrentFile, so it can never give its name to the created job.
                        cnt++;
                        currentFile = (FileInfo)initialFileInfos.get(new Integer(cnt));
                        continue;
                    }
                    
                    logger.debug("Input = " + currentFile);
                    String  ftype   = currentFile.getExtension();

                    // SAS and PRCXML files are collected into one job that is created after the
                    // loop, rather than being run one at a time.
                    if ("SAS".equalsIgnoreCase(ftype) || "PRCXML".equalsIgnoreCase(ftype) )
                    {
                        doJobCreationAndRun = true;
                        procFiles.add(currentFile);
                    }
                    else if ("JOBXML".equalsIgnoreCase(ftype))
                    {
                        logger.debug("Running JOB....");
                        //Open and start the job.  This doesn't need
                        //to be added to the processes (even if it is there):
                        doJobCreationAndRun = false;
                        // A JOBXML file runs immediately and ends the scan. Files after it are
                        // ignored, and clearing the flag drops any process files collected before
                        // it.
                        runJobFile(currentFile);
                        break;
                    }
                    else if (fileTypeIsBundle(ftype))
                    {
                        logger.debug("Opening LOG....");
                        //open and start the bundle.  This doesn't need
                        //to be passed to the processes (even if it is there):
                        doJobCreationAndRun = false;
                        // A bundle is started directly. Because the flag is reset, process files
                        // found earlier are only run if another process file follows the bundle.
                        pacmanController.startBundle(currentFile);
                    }
                    else
                    {
                        // An unrecognized file type is reported, and the loop moves on to the next
                        // file.
                        PaCManController.handleException(this, "File, " +
                                                          currentFile +
                                                          " is not a recognized type and cannot be processed.",
                                                          null);
                    }
                    cnt++;
                    lastCurrentFile = currentFile;
                    currentFile = (FileInfo)initialFileInfos.get(new Integer(cnt));
                } //loop

                //create the job and run it if we have processes to run!
                if (doJobCreationAndRun)
                {
                    try
                    {
                        // Creates one server job containing every collected process file and
                        // returns its ID. The callbacks below use that ID to update the job's
                        // tasks.
                        String jobID = pacmanController.createJobForProcesses((FileInfo[])procFiles.toArray(new FileInfo[]{}));

                        if (!Boolean.valueOf((String)commandLineArguments.get("ignoreParameterization")).booleanValue())
                        {
                            //set the Job Tasks' settings from the dialog
                            List tasks = pacmanController.getJobTaskList();
                            // Each task in the job gets its own parameter dialog, one after
                            // another. The loop ends early once a dialog cancels.
                            for (int i = 0; ((tasks != null) && (i < tasks.size())) && !cancelRun; i++)
                            {
                                final Task currentTask = (Task)tasks.get(i);
                                pacmanController.setTask(currentTask);
                                try
                                {
                                    // Any settings the task already has are loaded into the
                                    // controller before the dialog opens, so the dialog starts
                                    // from those values.
                                    Hashtable h = (Hashtable)currentTask.getSettings();
                                    if (h != null)
                                        pacmanController.setFields(h, false, true);

                                    ShowDynamicUIStatus showdynUIStatus = new ShowDynamicUIStatus(this);
                                    showdynUIStatus.start();

                                    ProcessRunEventAdapter prea = new ProcessRunEventAdapter()
                                        {
                                            public void afterParameterResolution(ProcessRunEvent event)
                                            {
                                                try
                                                {
                                                    // Return code 1 cancels: the settings are cleared
                                                    // and the run is stopped. Any other code stores the
                                                    // resolved settings on the task, marks the task
                                                    // runnable, and writes the full task list back to
                                                    // the job.
                                                    if (event.getReturnCode() != 1)
                                                    {
                                                        currentTask.setSettings(pacmanController.getSettings());
                                                        currentTask.setCanRun(true);

                                                        Task[] tasks = (Task[])pacmanController.getJobTaskList().toArray(new Task[]{});
                                                        pacmanController.setJobTasks(jobID, tasks);
                                                    }
                                                    else
                                                    {
                                                        pacmanController.clearSettings();
                                                        cancelRun = true;
                                                    }
                                                }
                                                catch  (Exception ex)
                                                {
                                                    PaCManController.handleException(JobLogViewerAppLoader.this, "Error setting parameters for task in job.", ex);
                                                }
                                                finally
                                                {
                                                    // The wait continues only while the return code is
                                                    // 2. Any other code, including code 1 or an
                                                    // exception above, releases doWait.
                                                    mustWait  = event.getReturnCode() == 2;
                                                }
                                            }
                                        };


                                    // mustWait is set before the dialog is created, so a callback
                                    // that fires during construction is not overwritten. doWait
                                    // then blocks this thread until the callback clears the flag.
                                    mustWait  = true;
                                    new DynamicParameterDisplay(this, pacmanController, false, true, showdynUIStatus, prea);
                                    doWait();
                                }
                                catch (Exception ex)
                                {
                                    PaCManController.handleException(this, "Error setting parameters for all tasks in job.", ex);
                                }
                            }
                        }

                        if (!cancelRun)
                        {
                            // The job is saved on the server. A missing FileInfo in the result is
                            // turned into an exception that carries the coded messages, and the
                            // outer catch reports it.
                            CodedMessageReturnValue cmrv = pacmanController.saveJob(jobID);
                            FileInfo saveFile = null;

                            if (cmrv != null)
                                saveFile = (FileInfo)cmrv.getReturnValues();

                            //check to see if there is an error with saving the job
                            if (saveFile == null)
                                //there was an error...throw an exception
                                throw new Exception(CodedMessageHelper.getMessages(cmrv, "\n"));

                            //now copy the file to the client
                            File tempJobFile = new File(PropertyUtils.getPreferencesClientWorkPath() + lastCurrentFile.getRootName() + ".JOBXML");
                            tempJobFile.deleteOnExit();
                            FileInfo destFile = new FileInfo("LOCAL", "LOCAL", tempJobFile.getAbsolutePath(), "Item", null);
                            destFile = pacmanController.getSelectorController().copyFiles(saveFile, destFile, null);
                            //now put the file on the server with the same name, but with no extension (work)
                            FileInfo[] newFiles = pacmanController.getSelectorController().putFilesOnServer(new FileInfo[]{destFile}, lastCurrentFile);
                            FileInfo newDestFile = newFiles != null && newFiles.length > 0 ?
                                                        newFiles[0] : destFile;
                            //start the job
                            runJobFile(newDestFile);
                        }
                        else
                        {
                            // A cancelled run ends the application in batch mode, or in
                            // hideResults mode when killWhenDone is true. Otherwise the viewer
                            // stays open.
                            if ( Boolean.valueOf((String)commandLineArguments.get("runAsBatch")).booleanValue() ||
                                 Boolean.valueOf((String)commandLineArguments.get("hideResults")).booleanValue() && killWhenDone )
                            {
                                actionFileExit.actionPerformed(null);
                            }
                        }

                    }
                    catch  (Exception ex)
                    {
			PaCManController.handleException(this, "An error occurred creating Job.", ex);
                    }
                }
            } // end of files initially selected

        }
        catch  (Exception ex)
        {
			// Errors from pool selection, file processing or job creation are reported against the
			// glass pane, and the application keeps running.
			PaCManController.handleException(root.getGlassPane(), "An error occurred when opening process, log / job.", ex);
		}

    } // end of constructor

   /**
    * Blocks the thread until <code>mustWait</code> is false.
    */
      private void doWait()
         {
         // Polls every 100 ms on the calling thread, ignoring interruption, until another thread
         // sets mustWait to false.
         while (mustWait)
    	     {
             Thread.yield();
	         try {Thread.sleep(100);} catch (InterruptedException ie) {}
	         }
         }


    /**
     * Starts the <code>Job</code> specified.
     * If "runAsBatch" is set, the job is submitted to the job execution servlet (direct http)
     * and the application exits.  Otherwise the job is opened and run in this client.
     * @param jobFile <code>FileInfo</code> object pointing to the Job file to run
     */
    private void runJobFile(FileInfo jobFile)
        {
        // In batch mode the job is submitted to the servlet and the application exits right away,
        // even when the submission returns early.
        if ( Boolean.valueOf((String)commandLineArguments.get("runAsBatch")).booleanValue() )
            {
            submitJobNonInteractively(jobFile);
            actionFileExit.actionPerformed(null);
            }
        else
            {
            //Open and start the job.  This doesn't need to be
            //passed to the processes (even if it is there):
            try
	            {
	            if (pacmanController.isPoolingEnabled())
                    {
		            // With pooling, the job is started and run on the controller for the selected
		            // pool, not on the main controller. The job ID returned by startJob is needed
		            // for runJob.
		            PaCManController pc = pacmanController.getControllerForPool(pacmanController.getPool());
		
		            //keep the Job ID for running later.
		            String savedJobID = pc.startJob(jobFile);
		
		            //Use the jobInfo to set our current Job...
		            pc.setCurrentOpenJobFileInfo(jobFile);
		
		            //run the Job.  
		            pc.runJob(this, savedJobID, true);
                    }
                else
                    {
                    String jobID = pacmanController.startJob(jobFile);
                    pacmanController.setCurrentOpenJobFileInfo(jobFile);
                    pacmanController.runJob(this, jobID, true);
                    }
	            }
	            catch (Exception e)
	            {
	            PaCManController.handleException(this, RB.getStringResource("JobEditor.", "startJobException.txt"), e);
	            }
	        }
    }

    /**
     * Builds a GET-style query URL for the job execution servlet and posts it through the helper
     * taken from the arguments. The only feedback given is a dialog.
     */
    private void submitJobNonInteractively(FileInfo jobFile) {
        //We are just going to wrap this job in a job execution servlet and not connect
        
        ServletApplicationHelper servletApplicationHelper = (ServletApplicationHelper)commandLineArguments.get("servletApplicationHelper");
        // Without a servlet helper in the arguments, the method returns without a message, and the
        // caller still exits.
        if (servletApplicationHelper == null) {
            return;
        }
        
        URL jobExecUrl = null;
        // Each value in the query is URL-encoded. The request is the connectionURL argument,
        // followed by the servlet path, followed by domainURI0 set to the job's encoded domain
        // URI.
        String jobFileURI = URLEncoder.encode(jobFile.getDomainURI());

        String urlString = (String)commandLineArguments.get("connectionURL") + 
                "/sas-sdd-apps/secure/JobExecutionServlet?domainURI0=" +
                jobFileURI;

        FileInfo jobLogLocation = null;
        // The log location is completed with the ".jlgxml" suffix under the same rule used by the
        // afterRun listener, so both modes save to the same place.
        if (commandLineArguments.containsKey("jobLogLocation"))
        {
            jobLogLocation = new FileInfo( (String)commandLineArguments.get("jobLogLocation"), "Item");
            // Add the .jlgxml extension if it is missing or different
            if (!"JLGXML".equalsIgnoreCase(jobLogLocation.getExtension()))
            {
                jobLogLocation.setName(jobLogLocation.getName() + ".jlgxml");
            }
            String jobLogURI = URLEncoder.encode(jobLogLocation.getDomainURI());
            urlString += "&jobLogLocation=" +
                    jobLogURI;
        }
        
        if (commandLineArguments.containsKey("emailAddress"))
        {
            urlString += "&emailAddress=" + 
                    URLEncoder.encode((String)commandLineArguments.get("emailAddress"));
        }

        
        if (commandLineArguments.containsKey("sasPoolName"))
        {
            urlString += "&sasPoolName=" + 
                    URLEncoder.encode((String)commandLineArguments.get("sasPoolName"));
        }
        
        
        
        //set the URL
        try {
            // A malformed URL or a failed post is logged and shown as a warning, and the method
            // returns before the success message.
            jobExecUrl = new URL(urlString);
        }
        catch (MalformedURLException me) {
            logger.error("An error occurred trying to submit your job.\n" + urlString, me);
            showMessageDialog(
                    "An error occurred trying to submit your job: " + jobFile.getDomainURI() + "\n" + me.toString(),
                    "Not Submitted",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        //post
        try {
            servletApplicationHelper.postToUrl(jobExecUrl);
        }
        catch (Exception ex) {
            logger.error("An error occurred trying to submit your job.\n" + urlString, ex);
            showMessageDialog(
                    "An error occurred trying to submit your job: " + jobFile.getDomainURI() + "\n" + ex.toString(),
                    "Not Submitted",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        
        // The success message states where results will be saved and whether an email address was
        // given, and explains the argument syntax for any option that was missing.
        String message = "Job, " + jobFile.getName() + ", submitted successfully.";
        if (jobLogLocation != null) 
            message += "\n\nThe results will be saved to: " + jobLogLocation.getDomainURI();
        else
            message += "\n\nResults will not be saved (use the jobLogLocation=//SDD/SDD/folder/file.jlgxml option).";
        
        if (commandLineArguments.containsKey("emailAddress"))
            message += "\n\nStatus of the submission will be sent to: " + (String)commandLineArguments.get("emailAddress");
        else
            message += "\n\nNo email address has been provided (use the emailAddress=user@domain option).";
        
        showMessageDialog(
                message,
                "Job Submitted", 
                JOptionPane.INFORMATION_MESSAGE);        
    }
    
    private void showMessageDialog(Object message, String title, int type)
    {
        // A temporary undecorated frame, shown in the centre of the screen, acts as the owner of
        // the dialog, so the dialog appears even when the main frame was never shown. The frame is
        // always disposed, even when showing the dialog fails.
        JFrame jf = new JFrame();
		try
			{
			jf.setUndecorated(true);
			jf.setTitle(getTitle());
            jf.pack();
			jf.setLocationRelativeTo(null);

			jf.show();
			JOptionPane.showMessageDialog(jf, message, title, type);
            }
		finally
			{
			jf.dispose();
			}
    }

    private boolean fileTypeIsBundle(String fileType)
    {
    	boolean ret = false;
    	// Compares the type with each key of processBundleTypes, ignoring case, and returns at the
    	// first match. A null type, or an empty table, gives false.
    	if (fileType != null)
    	{
    		for (Enumeration e = processBundleTypes.keys(); e.hasMoreElements(); )
    			if (fileType.equalsIgnoreCase((String)e.nextElement()))
    			{
    				ret = true;
    				break;
    			}
    	}
    	return ret;
    }

    /**
     * Shared by the menu item and the window close button. It closes without forcing.
     */
    private AbstractAction actionFileExit = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            close(false);
        }
    };

    public void close(boolean forceClose) {
        // Window position, size and divider location are only saved in interactive mode, so batch
        // and hidden runs do not change them.
        if (!Boolean.valueOf((String)commandLineArguments.get("runAsBatch")).booleanValue() && !Boolean.valueOf((String)commandLineArguments.get("hideResults")).booleanValue())
        {
            Preferences jobLogViewerSize = Preferences.userNodeForPackage(JobLogViewerAppLoader.class).node(MAIN_RESOURCE_TAG);
            jobLogViewerSize.put("MAIN_FRAME_LOCATION", String.valueOf(getX()) + "," + String.valueOf(getY()));
            jobLogViewerSize.put("MAIN_FRAME_SIZE", String.valueOf(getWidth()) + "," + String.valueOf(getHeight()));

            if(jobLogViewer != null)
            {
               jobLogViewerSize.put("DIVIDER_LOCATION", String.valueOf(jobLogViewer.getDividerLocation()));
            }
        }

        try
        {
            // The viewer is closed first, then the run listener is removed, then the controller is
            // closed. Each reference is set to null after it is released.
            if (jobLogViewer != null)
            {
                jobLogViewer.close( forceClose);
                jobLogViewer = null;
            }

            if (pacmanController != null)
            {
                if ( hideResultsPREL != null )
                {
                    pacmanController.removeProcessRunEventListener(hideResultsPREL);
                    hideResultsPREL = null;
                }
                pacmanController.close();
                pacmanController = null;
            }

        }
        catch  (Exception ex)
        {
            logger.error("Stopping JobLogViewerAppLoader", ex);
        }
        // The process exits even if releasing resources throws, because the exception is only
        // logged.
        System.exit(0);
    }

    public static void main( String[] args )
    {
        // The constructor does all the work, and the resource supervisor is passed as null.
        new JobLogViewerAppLoader(args, null);
    }
}
