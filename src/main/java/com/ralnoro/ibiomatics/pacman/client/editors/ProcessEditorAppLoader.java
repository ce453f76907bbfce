/*
 * Runs the process editor as a standalone window. The constructor connects a PaCManController
 * using the command-line properties and may start the first queued process after authenticating to
 * its domain. It then builds a ProcessEditorPanel, puts its menu bar and body into the frame, and
 * closes the splash screen. main sizes and positions the frame from saved preferences and shows
 * it. close writes the frame's current bounds back to the same preferences node and exits the JVM
 * only when the editor panel agrees to close; the window close box, the File Exit item and a
 * server timeout all go through it.
 */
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
  * This is a shell that allows opening the ProcessEditorPanel by itself.
  *
  */
public class ProcessEditorAppLoader extends com.ralnoro.ibiomatics.framework.client.Application
{
    private static final String CLASS_NAME          = ProcessEditorAppLoader.class.getName();
    private static final String CLASS_SHORT_NAME    = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1);
    /**
     * Ends in a period so that resource subkeys such as "mnuFile_Exit.txt" can be appended
     * directly; the same string also names the preferences node that main reads and close writes.
     */
    private static final String MAIN_RESOURCE_TAG   = CLASS_SHORT_NAME + ".";
    private static final Log logger = LogFactory.getLog(CLASS_NAME);
    
    private PaCManController pacmanController        = null;
    private JRootPane root;
	private Container contPane;
    private ProcessEditorPanel processEditorPanel = null;
    
    /**
     * Shared by the File menu's Exit item and the window close box, so both go through close with
     * forceClose false, which lets the editor panel decline.
     */
    private javax.swing.AbstractAction actionFileExit = new javax.swing.AbstractAction()
    {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
            close(false);
        }
	};
	
	public ProcessEditorAppLoader()
	{
		super();
	}
	
    /**
      * @param args -- if set, pass to commandLineArguments
      * @param errorHandler
      */
	public ProcessEditorAppLoader(String[] args, ResourceSupervisorInterface errorHandler)
	{
		super(args);
		
        addWindowListener(new WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent e)
			{
				actionFileExit.actionPerformed(null);
			}
		});

		root = getRootPane();
		contPane = root.getContentPane();
		contPane.setLayout(new BorderLayout());
		
		Application.setMainTitle(this, RB.getStringResource("ProcessEditorAppLoader.app.main.title.txt"));
		
        // The controller gets its own copy of the inherited command-line arguments, and the same
        // table is later handed to the JobLogViewer.
        Hashtable props = new Hashtable(commandLineArguments);

        try
        {
            pacmanController = new PaCManController(props, null);
            pacmanController.getApplicationFactory().addApplicationTimeoutShutdownListener(new ApplicationTimeoutShutdownListenerAdapter()
            {
                public void timeoutShutdownWarning(com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownEvent e)
                {
                    // The event data is read as an int array, and its first two entries are passed
                    // to the factory's warning handler along with this frame.
                    pacmanController.getApplicationFactory().handleTimeoutWarning(ProcessEditorAppLoader.this, ((int[])e.getData())[0], ((int[])e.getData())[1]);
                }
                
                public void timeoutShutdown(com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownEvent e)
                {
                    // Unlike the menu and window paths, a timeout calls close with forceClose
                    // true.
                    close(true);
                }
            });
        }
        catch (Exception ex)
        {
            // Without a controller nothing below can run, so a connection failure is reported on
            // the glass pane and the JVM exits before the editor is built.
            logger.error("Error creating PaCManController.", ex);
            pacmanController = null;
            PaCManController.handleException(root.getGlassPane(), "The application failed to initialize.  A severe error occurred trying to connect to the server.", ex);
            System.exit(0);
        }

        // Load initial processes from input queue
        try
        {
            // The whole queue is put on the server, but only the first file is started. Entries
            // are keyed by Integer, so index 0 is looked up as new Integer(0). If authentication
            // returns false, no process starts and the title keeps the main title set above.
            if (initialFileInfos == null || initialFileInfos.size() <= 0)
            {
                // nothing
            }
            else
            {
                pacmanController.getSelectorController().putFilesOnServer(initialFileInfos, null);
                // get the first file out of the queue
                FileInfo file = (FileInfo)(initialFileInfos.get(new Integer(0)));
                // Authenticate to the domain represented by the first file in the queue
                if (pacmanController.getSelectorController().authenticateToDomain(file, JOptionPane.getFrameForComponent(contPane), true))
                {
                    pacmanController.startProcess(file);
                    setTitle(SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S"));
                }
            }
        }
        catch (Exception ex)
        {
            // Errors here are reported but not fatal: the editor is still built, just without an
            // opened process.
            PaCManController.handleException(root.getGlassPane(), "An error occurred when opening process(s).", ex);
        }

        JobLogViewer jobLogViewer = new JobLogViewer(props, pacmanController, false);
        ContainerPanel.setJobLogViewer(jobLogViewer);
        
        processEditorPanel = new ProcessEditorPanel(root.getParent(), false, pacmanController, DesktopPanel.getCodeEditorDefaults(), jobLogViewer, null);
        pacmanController.getSelectorController();
        pacmanController.addGlassPane(root.getGlassPane());

        root.setJMenuBar(processEditorPanel.getMenuBar());
		// Add the exit option to the file menu
		JMenu jm = processEditorPanel.getFileMenu();
		// The Exit item is added only when the panel exposes a File menu, and it goes after a
		// separator at the bottom of that menu.
		if (jm != null)
		{
			jm.addSeparator();
			JMenuItem menuItem = null;
			menuItem = RB.makeMenuItem(actionFileExit,                  MAIN_RESOURCE_TAG, "mnuFile_Exit.txt",                  "mnudescFile_Exit.txt",                 "mnumnemFile_Exit.txt",                 "mnuacclFile_Exit.txt");
			jm.add(menuItem);
		}

        // Existing content is cleared so the editor panel becomes the only child, and updateUI
        // refreshes the root pane after the swap.
        contPane.removeAll();
		contPane.add(processEditorPanel);
		root.updateUI();
		
        // Now remove the splash screen
        splashWindow.close();
	}
    
    /**
     * Saves position and size as "x,y" and "width,height" strings; for example, a 900 by 700 frame
     * at (40, 60) becomes "40,60" and "900,700", which main splits back at the comma. The bounds
     * are saved even when the panel then declines to close. If no panel was built, the method
     * saves and returns without exiting.
     */
    public void close(boolean forceClose)
    {
        Preferences selPrefs = Preferences.userNodeForPackage(ProcessEditorAppLoader.class).node(MAIN_RESOURCE_TAG);
        selPrefs.put("MAIN_FRAME_LOCATION", new StringBuffer().append(String.valueOf(getX())).append(",").append(String.valueOf(getY())).toString());
        selPrefs.put("MAIN_FRAME_SIZE", new StringBuffer().append(String.valueOf(getWidth())).append(",").append(String.valueOf(getHeight())).toString());
        try
        {
            if (processEditorPanel != null && processEditorPanel.close(forceClose))
            {
                System.exit(0);
            }
        }
        catch (Exception ex)
        {
            logger.error("Stopping ProcessEditorAppLoader", ex);
        }
    }
	
	/**
	 * Reads size and then location from the preferences node, falling back to resource defaults.
	 * Each value must be two integers separated by a comma, except a location of "center", which
	 * centers the frame on screen instead of being parsed.
	 */
	public static void main(String[] args)
	{
		ProcessEditorAppLoader ppeApp = new ProcessEditorAppLoader(args, null);

		Preferences selPrefs = Preferences.userNodeForPackage(ProcessEditorAppLoader.class).node(MAIN_RESOURCE_TAG);
		String tmpString = selPrefs.get("MAIN_FRAME_SIZE", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationSize.txt"));
		int x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
		int y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
		logger.debug(ProcessEditorAppLoader.class + " frame size = " + tmpString + " = " + x + ", " + y);
		ppeApp.setSize(x, y);

		tmpString = selPrefs.get("MAIN_FRAME_LOCATION", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationLocation.txt"));
		logger.debug(ProcessEditorAppLoader.class + " frame location = " + tmpString + " = " + x + ", " + y);
		if ("center".equalsIgnoreCase(tmpString))
		{
			ppeApp.setLocationRelativeTo(null);
		}
		else
		{
			x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
			y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
			ppeApp.setLocation(x, y);
		}

		ppeApp.show();
	}

}
