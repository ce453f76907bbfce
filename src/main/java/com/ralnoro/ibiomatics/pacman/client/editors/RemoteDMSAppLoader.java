/*
 * Runs the main application window that connects to the server and hosts the process editors. The
 * constructor creates the controller first, since everything after it depends on it. It then
 * builds the selector explorer, the job log viewer and the container panel, and opens any files
 * given at start-up. Last, it restores the saved window size and position and shows the window.
 * Both the window's close button and the exit action call close(false), while a session timeout
 * calls close(true). close saves the window geometry and then shuts the parts down in order,
 * ending the process only when each step agrees.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownEvent;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownListenerAdapter;
import com.ralnoro.ibiomatics.framework.server.ResourceSupervisorInterface;
import com.ralnoro.ibiomatics.pacman.client.JobLogViewer;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorExplorer;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteDMSAppLoader extends Application {

	private static final String CLASS_NAME = RemoteDMSAppLoader.class.getName();
	/**
	 * The class's simple name plus a dot, "RemoteDMSAppLoader.", names both the preferences node
	 * and the resource keys used for the defaults.
	 */
	private static final String MAIN_RESOURCE_TAG = new StringBuffer().append(CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1)).append(".").toString();
	
	private static final Log logger = LogFactory.getLog(CLASS_NAME);
	private JRootPane root;
	private Container contPane;
	private PaCManController pacmanController = null;
	private SelectorExplorer selectorExplorer = null;
	private JobLogViewer jobLogViewer = null;

	/**
	 * Static, so every instance shares the panel most recently built by a constructor.
	 */
	private static ContainerPanel mainPanel = null;

	
	/**
	 * Geometry is saved before any part is asked to close, so it is kept even if the close is
	 * declined. Each step runs only when the previous one returned true: a veto from the main
	 * panel leaves the job log viewer and the controller open. Any exception is logged and the
	 * window stays up.
	 */
	public void close(boolean forceClose) {
		final Preferences selPrefs = Preferences.userNodeForPackage(RemoteDMSAppLoader.class).node(MAIN_RESOURCE_TAG);
		// Stored as "x,y", e.g. "120,40", which the constructor splits at the comma.
		selPrefs.put("MAIN_FRAME_LOCATION", new StringBuffer().append(String.valueOf(getX())).append(",").append(String.valueOf(getY())).toString());
		selPrefs.put("MAIN_FRAME_SIZE", new StringBuffer().append(String.valueOf(getWidth())).append(",").append(String.valueOf(getHeight())).toString());

		try {
			if (mainPanel != null && mainPanel.close(forceClose)) {
				if (jobLogViewer.close(forceClose)) {
					if (pacmanController != null) {
						pacmanController.close();
						pacmanController = null;
						System.exit(0);
					}
				}
			}
		} catch (Exception ex) {
			logger.error("Stopping RemoteDMSAppLoader", ex);
		}
	}


	/**
	 * Not forced, so the open parts may prompt the user or refuse to close.
	 */
	private AbstractAction actionFileExit = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			close(false);
		}
	};
	
	public RemoteDMSAppLoader() {
	}
	
	/**
	 * Constructor 
	 * 
	 * @param cmdLineArgs command-line arguments.
	 * @param resourceSupervisor not used
	 */
	public RemoteDMSAppLoader(String[] cmdLineArgs, ResourceSupervisorInterface resourceSupervisor) {
		super(cmdLineArgs);

		// Sends the title-bar close through the same path as the File Exit action.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionFileExit.actionPerformed(null);
			}
			});

		splashWindow.setMessage("Connecting to server...");

		root = this.getRootPane();
		contPane = root.getContentPane();
		contPane.setLayout(new BorderLayout());
		
		// Set Application Window Title
		Application.setMainTitle(this, RB.getStringResource("RemoteDMSAppLoader.app.main.title.txt"));

		// This copy of the parsed command-line arguments is passed to the controller, the explorer
		// and the log viewer.
		Hashtable props = new Hashtable(commandLineArguments);

		// Create PaCManController
		try {
			// If this fails, an error is shown and the process exits, because every later step
			// uses the controller.
			pacmanController = new PaCManController(props, null);
		} catch (Exception ex) {
			logger.error("Error creating PaCManController.", ex);
			this.pacmanController = null;
			PaCManController.handleException(root.getGlassPane(), "The application failed to initialize.  A severe error occurred trying to connect to the server.", ex);
			System.exit(0);
		}

		pacmanController.addGlassPane(root.getGlassPane());
		pacmanController.getApplicationFactory().addApplicationTimeoutShutdownListener(new ApplicationTimeoutShutdownListenerAdapter() {
			public void timeoutShutdownWarning(ApplicationTimeoutShutdownEvent e) {
				// The event data is an int array, and its first two elements are passed on to the
				// warning handler.
				pacmanController.getApplicationFactory().handleTimeoutWarning(RemoteDMSAppLoader.this, ((int[]) e.getData())[0], ((int[]) e.getData())[1]);
			}
			public void timeoutShutdown(ApplicationTimeoutShutdownEvent e) {
				// must specify "true" to actually shut down without prompting the user
				close(true);
			}
		});

		// Create other components for user interface
		selectorExplorer = new SelectorExplorer(props, pacmanController.getSelectorController());

		jobLogViewer = new JobLogViewer(props, pacmanController, true);

		mainPanel = new ContainerPanel(this);

		// Open the file
		boolean gotFile = false;
		try {
			// The files are keyed by Integer index from 0 to size-1. All of them are uploaded in
			// one call, and then each is opened only if domain authentication succeeds. The title
			// shows the last file opened. gotFile becomes true whenever the list is non-empty,
			// even if no file passed authentication.
			if (initialFileInfos != null && initialFileInfos.size() > 0) {
				pacmanController.getSelectorController().putFilesOnServer(initialFileInfos, null);
				
				int numFiles = initialFileInfos.size();
				
				splashWindow.setMessage("Opening...");
				for (int i = 0; i < numFiles; i++) {
					FileInfo file = (FileInfo) initialFileInfos.get(new Integer(i));
					
	            	if (pacmanController.getSelectorController().authenticateToDomain(file, JOptionPane.getFrameForComponent(contPane), true)) {
	                    mainPanel.openSASFile(file, false);
	                    setTitle(SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S"));
	            	}
				}
				gotFile = true;
			}

		} catch (Exception ex) {
			PaCManController.handleException(root.getGlassPane(), "An error occurred when opening process / bundle(s).", ex);
		}

		// Clears anything already in the content pane before the main panel is added.
		contPane.removeAll();
		contPane.add(mainPanel);

		final Preferences selPrefs = Preferences.userNodeForPackage(RemoteDMSAppLoader.class).node(MAIN_RESOURCE_TAG);
		// Stored as "width,height", e.g. "800,600" gives x=800 and y=600. A value with no comma
		// makes substring throw.
		String tmpString = selPrefs.get("MAIN_FRAME_SIZE", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationSize.txt"));
		int x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
		int y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',')+1));
		logger.debug(new StringBuffer().append(RemoteDMSAppLoader.class).append(" frame size = ").append(tmpString).append(" = ").append(x).append(", ").append(y).toString());
		setSize(x, y);
        
		tmpString = selPrefs.get("MAIN_FRAME_LOCATION", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationLocation.txt"));
		logger.debug(new StringBuffer().append(RemoteDMSAppLoader.class).append(" frame location = ").append(tmpString).append(" = ").append(x).append(", ").append(y).toString());
        // The keyword "center" centres the window on screen. Any other value is parsed as "x,y".
        if ("center".equalsIgnoreCase(tmpString)) {
        	setLocationRelativeTo(null);
        } else {
    		x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
    		y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',')+1));
        	setLocation(x, y);
        }
        
		// The window is shown before the splash window closes, so something stays on screen
		// throughout.
		show();
		root.updateUI();
		splashWindow.close();

		// With no start-up files, an empty editor frame is created instead.
		if (!gotFile) {
			mainPanel.createFrame();
		}

	}



	/**
	 * Launches the application.
	 */
	public static void main(String[] args) {
		// The resource supervisor is null here, and the constructor does not read it.
		new RemoteDMSAppLoader(args, null);
	}

	public PaCManController getPacmanController() {
		return pacmanController;
	}

	public SelectorExplorer getSelectorExplorer() {
		return selectorExplorer;
	}

	public JobLogViewer getJobLogViewer() {
		return jobLogViewer;
	}

	public AbstractAction getActionFileExit() {
		return actionFileExit;
	}

}
