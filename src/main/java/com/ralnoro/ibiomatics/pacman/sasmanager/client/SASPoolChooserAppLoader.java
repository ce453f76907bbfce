/*
 * A standalone frame application that hosts a SASPoolChooser. The constructor builds the chooser
 * from a copy of the command-line arguments without "initialFileInfos", registers timeout
 * listeners on its application factory, and puts it in the content pane. main then restores the
 * saved size and location from user preferences and shows the frame. Closing the window or an
 * application timeout saves the frame geometry to the same preference node, closes the chooser,
 * and ends the JVM.
 */
package com.ralnoro.ibiomatics.pacman.sasmanager.client;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownEvent;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownListenerAdapter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JRootPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Application wrapper that loads SASPoolChooser in its own frame.
*/
public class SASPoolChooserAppLoader extends Application
{
	private static final String CLASS_NAME = SASPoolChooserAppLoader.class.getName();
	/**
	 * "SASPoolChooserAppLoader.", used both as the resource key prefix and as the preference node
	 * name.
	 */
	private static final String MAIN_RESOURCE_TAG = new StringBuffer().append(CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1)).append(".").toString();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);

	private JRootPane root;
	private Container contPane;
	private SASPoolChooser sasPoolChooser = null;

	private AbstractAction actionFileExit = new AbstractAction()
	{
		public void actionPerformed(ActionEvent e)
		{
			close(false);
		}
	};

	public void close(boolean forceClose)
	{
		// save location and size
		Preferences selPrefs = Preferences.userNodeForPackage(SASPoolChooserAppLoader.class).node(MAIN_RESOURCE_TAG);
		selPrefs.put("MAIN_FRAME_LOCATION", new StringBuffer().append(String.valueOf(getX())).append(",").append(String.valueOf(getY())).toString());
		selPrefs.put("MAIN_FRAME_SIZE", new StringBuffer().append(String.valueOf(getWidth())).append(",").append(String.valueOf(getHeight())).toString());
		if (sasPoolChooser != null)
			sasPoolChooser.close();

		// Exits the JVM after saving, so no code after a close call runs.
		System.exit(0);
	}

	public SASPoolChooserAppLoader(String[] args)
	{
		super(args);

		// retrieve the root pane
		root = getRootPane();
		splashWindow.setMessage("Connecting to server...");
		// add a window adapter to close the application
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				// A null event is passed; the action's handler does not read it.
				actionFileExit.actionPerformed(null);
			}
		});

		// set the main title
		Application.setMainTitle(this, RB.getStringResource("SASPoolChooserAppLoader.app.main.title.txt"));

		Hashtable inputFiles = (Hashtable)commandLineArguments.get("initialFileInfos");
		if (inputFiles != null && inputFiles.size() > 0)
		{
			inputFiles = new Hashtable(inputFiles);
		}
		// Works on a copy so removing "initialFileInfos" leaves commandLineArguments intact.
		Hashtable argsCopy = new Hashtable(commandLineArguments);
		argsCopy.remove("initialFileInfos");
		// createClient returns null if construction throws; the frame is then left empty so the
		// user can still close it.
		sasPoolChooser = createClient(argsCopy, null);
		if (sasPoolChooser == null)
		{
			splashWindow.close();
			return;
		}

		// monitor for application timeout and shutdown
		sasPoolChooser.getApplicationFactory().addApplicationTimeoutShutdownListener(new ApplicationTimeoutShutdownListenerAdapter()
		{
			public void timeoutShutdownWarning(ApplicationTimeoutShutdownEvent event)
			{
				sasPoolChooser.getApplicationFactory().handleTimeoutWarning(SASPoolChooserAppLoader.this, ((int[])event.getData())[0], ((int[])event.getData())[1]);
			}

			public void timeoutShutdown(ApplicationTimeoutShutdownEvent event)
			{
				close(true);
			}
		});

		// set the layout manager and content pane
		contPane = root.getContentPane();
		contPane.setLayout(new java.awt.BorderLayout());

		// add SASPoolChooser client to content pane
		contPane.removeAll();
		contPane.add(sasPoolChooser, java.awt.BorderLayout.CENTER);

		root.updateUI();

		// close splash screen window.
		splashWindow.close();
	}

	private SASPoolChooser createClient(Hashtable props, ApplicationFactory appFactory)
	{
		SASPoolChooser sasManagerClient = null;

	 	try
	 	{
			sasManagerClient = new SASPoolChooser(props, appFactory);
		 }
		 catch (Exception ex)
		 {
			logger.error("Error creating SASPoolChooser panel!!", ex);
		}

		return sasManagerClient;
	}

	/**
	* Main method.  Creates an instance of this application and displays it.
	*/
	public static void main(String[] args)
	{
		// The constructor, including the server connection, finishes before the geometry is
		// restored.
		SASPoolChooserAppLoader client = new SASPoolChooserAppLoader(args);

		// restore location and size
		Preferences selPrefs = Preferences.userNodeForPackage(SASPoolChooserAppLoader.class).node(MAIN_RESOURCE_TAG);

		int x,y;
		String tmpString;

		// size
		tmpString = selPrefs.get("MAIN_FRAME_SIZE", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationSize.txt"));
		// The value is split at its first comma, e.g. "640,480" gives x=640 and y=480; a value
		// with no comma makes substring throw.
		x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
		y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
		logger.debug(SASPoolChooserAppLoader.class + " frame size = " + tmpString + " = " + x + ", " + y);

		client.setSize(x, y);

		// location
		tmpString = selPrefs.get("MAIN_FRAME_LOCATION", RB.getStringResource(MAIN_RESOURCE_TAG, "defaultApplicationLocation.txt"));
		logger.debug(SASPoolChooserAppLoader.class + " frame location = " + tmpString + " = " + x + ", " + y);
		// "center" in any case centers the frame on screen; any other value is parsed as "x,y".
		if ("center".equalsIgnoreCase(tmpString))
		{
			client.setLocationRelativeTo(null);
		}
		else
		{
			x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
			y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
			client.setLocation(x, y);
		}

		// Shown only after size and location are set, so the frame first appears at its restored
		// geometry.
		client.show();
	}
}
