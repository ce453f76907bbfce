package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownEvent;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownListenerAdapter;
import com.ralnoro.ibiomatics.framework.server.ResourceSupervisorInterface;
import com.ralnoro.ibiomatics.pacman.client.JobLogViewer;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Standalone launcher that connects to the server, builds the job editor and log viewer, and saves
 * or restores the window geometry.
 */
public class JobEditorAppLoader extends Application {

    private static final String CLASS_NAME = JobEditorAppLoader.class.getName();
    /**
     * For example, a class named JobEditorAppLoader gives the tag "JobEditorAppLoader.", which
     * prefixes resource keys and names the preferences node.
     */
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";

    private static final transient Log logger = LogFactory.getLog(CLASS_NAME);

    private PaCManController pacmanController;
    private JRootPane root;
    private Container contPane;
    private JobLogViewer jobLogViewer = null;
    private JobEditor jobEditor = null;


    private AbstractAction actionFileExit = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            JobEditorAppLoader.this.close(false);
        }
    };

    /**
     * Saves the window location and size to the preferences and closes the program.
     */
    public void close(boolean forceClose) {

        // Save window location and size.
        Preferences selPrefs = Preferences.userNodeForPackage(JobEditorAppLoader.class).node(MAIN_RESOURCE_TAG);
        // Stored as "x,y"; main splits on the first comma when reading it back.
        selPrefs.put("MAIN_FRAME_LOCATION", new String(String.valueOf(getX()) + "," + String.valueOf(getY())));
        selPrefs.put("MAIN_FRAME_SIZE", new String(String.valueOf(getWidth()) + "," + String.valueOf(getHeight())));

        // Now deal with JobEditor data.
        try {
            // The process exits only if every open part agrees to close; if either one refuses,
            // the application keeps running with its saved geometry already updated.
            if (jobEditor != null) {
                // Check for unsaved data and close job correctly.
                if (jobEditor.close(forceClose)) {
                    // Now deal with JobLogViewer.
                    if (jobLogViewer != null) {
                        // Check for unsaved data and close correctly.
                        if (jobLogViewer.close(forceClose))
                            System.exit(0);
                    } else
                        System.exit(0);
                }
            } else
                System.exit(0);
        } catch (Exception ex) {
            // An exception here leaves the application running.
            logger.error("Stopping JobEditorAppLoader", ex);
        }
    }

    public JobEditorAppLoader() {
    }

    public JobEditorAppLoader(String[] args, ResourceSupervisorInterface resourceSupervisor) {

        super(args);

        // Add an inner class WindowListener that will close the
        // entire program should the main window be closed.
        this.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                // Closing the window goes through the same non-forced close as the Exit menu item,
                // so unsaved work can still stop it.
                actionFileExit.actionPerformed(null);
            }
        });

        // Display startup splash
        splashWindow.setMessage("Connecting to server...");

        root = getRootPane();
        contPane = root.getContentPane();
        contPane.setLayout(new BorderLayout());

        // Set application title
        setMainTitle(this, RB.getStringResource("JobEditorAppLoader.app.main.title.txt" /*Resource*/));

        // Set up PaCManController
        try {
            // A copy, so the controller cannot change the shared command-line table.
            Hashtable props = new Hashtable(commandLineArguments);
            pacmanController = new PaCManController(props, null);
            pacmanController.getApplicationFactory().addApplicationTimeoutShutdownListener(
                new ApplicationTimeoutShutdownListenerAdapter() {

                    // React to a timeout warning.
                    public void timeoutShutdownWarning(ApplicationTimeoutShutdownEvent e)
                    {
                        // The event data is read as an int array whose first two entries go to the
                        // warning handler.
                        pacmanController.getApplicationFactory().handleTimeoutWarning(JobEditorAppLoader.this,
                            ((int[]) e.getData())[0],
                            ((int[]) e.getData())[1]);
                    }

                    // React to a timeout shutdown request.
                    public void timeoutShutdown(ApplicationTimeoutShutdownEvent e)
                    {
                        // A timeout shutdown forces the close, so unsaved-data prompts cannot keep
                        // the process alive.
                        JobEditorAppLoader.this.close(true);
                    }
                });
        } catch (Exception ex) {
            logger.error("Error creating PaCManController.", ex);

            pacmanController = null;
            PaCManController.handleException(root.getGlassPane(),
                "The application failed to initialize.  A severe error occurred trying to connect to the server.", ex);

            // Without a controller nothing else can work, so the application stops here.
            System.exit(0);
        }

        // If the JobEditor was started with initial files, put them on the server and record the first one as the open job.
        try {
            // The initial files are keyed by Integer index, and key 0 is treated as the job that
            // gets opened.
            if (initialFileInfos != null && initialFileInfos.size() > 0)
            {
                // Add each file to the PaCMan server.
                pacmanController.getSelectorController().putFilesOnServer(initialFileInfos, null);

                // Take the first file.
                FileInfo file = (FileInfo) initialFileInfos.get(new Integer(0));

                // Attempt to authenticate this user to the target domain of the file.
                if (pacmanController.getSelectorController().authenticateToDomain(file,
                                                                                 JOptionPane.getFrameForComponent(contPane), true)) {

                    // Record this FileInfo as the current open job in the PaCManController.
                    pacmanController.setCurrentOpenJobFileInfo(file);
                    // Update this application title to include the job name and server.
                    setMainTitle(this, RB.getStringResource("JobEditorAppLoader.app.main.title.txt") + " - " +
                                 SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S"));
                }
            }
        } catch (Exception ex) {
            // A failure here is reported but startup continues, leaving the editor without an open
            // job.
            PaCManController.handleException(root.getGlassPane(), "An error occurred when opening the selected job(s).", ex);
        }

        // Create a JobLogViewer.
        jobLogViewer = new JobLogViewer(commandLineArguments, pacmanController, false);
        // Create a JobEditor.
        jobEditor = new JobEditor(commandLineArguments, pacmanController, false, jobLogViewer);

        pacmanController.getSelectorController();
        // Pass the application GlassPane to PaCManController.
        pacmanController.addGlassPane(root.getGlassPane());

        // Set up menu bar.
        root.setJMenuBar(jobEditor.getMenuBar());

        // Attach exit item to the File menu.
        JMenu jm = jobEditor.getFileMenu();
        // The Exit item is added only when the editor supplies a File menu.
        if (jm != null) {
            jm.addSeparator();
            JMenuItem menuItem = RB.makeMenuItem(actionFileExit, MAIN_RESOURCE_TAG,
                                                 "mnuFile_Exit.txt" /*Resource*/, "mnudescFile_Exit.txt" /*Resource*/,
                                                 "mnumnemFile_Exit.txt" /*Resource*/, "mnuacclFile_Exit.txt" /*Resource*/);
            jm.add(menuItem);
        }

        splashWindow.setMessage("Ready.");

        // Set up main panel.
        contPane.removeAll();
        contPane.add(jobEditor);

        root.updateUI();
        splashWindow.close();
    }

    /**
     * Initializes and displays the application.
     */
    public static void main(String[] args) {

        // Start it up.
        JobEditorAppLoader jedApp = new JobEditorAppLoader(args, null);

        // Retrieve saved window size and location.
        Preferences selPrefs = Preferences.userNodeForPackage(JobEditorAppLoader.class).node(MAIN_RESOURCE_TAG);
        // Size comes from the saved "width,height" value or the resource default; text without a
        // comma or with non-numeric parts throws and stops startup.
        String tmpString = selPrefs.get("MAIN_FRAME_SIZE", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationSize.txt"));
        int x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
        int y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
        logger.debug(JobEditorAppLoader.class + " frame size = " + tmpString + " = " + x + ", " + y);
        jedApp.setSize(x, y);

        tmpString = selPrefs.get("MAIN_FRAME_LOCATION", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationLocation.txt"));
        // This logs the size values still held in x and y, not the parsed location.
        logger.debug(JobEditorAppLoader.class + " frame location = " + tmpString + " = " + x + ", " + y);
        // A value of "center" centers the window on the screen instead of using coordinates.
        if ("center".equalsIgnoreCase(tmpString))
            jedApp.setLocationRelativeTo(null);
        else {
            x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
            y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
            jedApp.setLocation(x, y);
        }

        jedApp.show();
    }
}
