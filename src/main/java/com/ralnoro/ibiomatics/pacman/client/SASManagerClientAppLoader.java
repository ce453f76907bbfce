/*
 * Main application frame that hosts a SASManagerClient panel. The constructor builds the client
 * from the command-line arguments plus a close action, wires its timeout-shutdown events to this
 * frame, and appends an Exit item to the client's File menu. It then swaps the panel into the
 * content pane. main restores the frame size and location from user Preferences, falling back to
 * resource defaults, and shows the frame. close writes the geometry back to the same Preferences
 * node before shutting down the client and exiting the JVM.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownEvent;
import com.ralnoro.ibiomatics.framework.client.ApplicationTimeoutShutdownListenerAdapter;
import com.ralnoro.ibiomatics.nls.Utils;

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
import javax.swing.JRootPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SASManagerClientAppLoader extends Application {

    private static final String CLASS_NAME = SASManagerClientAppLoader.class.getName();
    /**
     * The simple class name plus a dot, "SASManagerClientAppLoader.", used both as the resource
     * key prefix and as the Preferences child node name.
     */
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME
            .substring(CLASS_NAME.lastIndexOf('.') + 1)
            + ".";

    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    private JRootPane root;
    private Container contPane;

    private SASManagerClient sasManagerClient = null;

    /**
     * Created without a name; the text, mnemonic and accelerator are filled in when makeMenuItem
     * builds the Exit item.
     */
    private AbstractAction actionFileExit = new AbstractAction() {
        public void actionPerformed(ActionEvent ae) {
            close(false);
        }
    };

    /**
     * Handed to the client through props under "closeAction".
     */
    private AbstractAction actionClose = new AbstractAction(Utils.getCommonStringResource("Close.txt")) {

        public void actionPerformed(ActionEvent ae) {

            close(false);
        }
    };

    /**
     * fromTimeOut is forwarded to the client. The geometry is saved as "x,y" and "width,height"
     * strings in the format main parses. System.exit then ends the process.
     */
    public void close(boolean fromTimeOut) {

        Preferences selPrefs = Preferences.userNodeForPackage(SASManagerClientAppLoader.class).node(
                MAIN_RESOURCE_TAG);
        selPrefs.put("MAIN_FRAME_LOCATION", String.valueOf(getX()) + "," + String.valueOf(getY()));
        selPrefs.put("MAIN_FRAME_SIZE", String.valueOf(getWidth()) + "," + String.valueOf(getHeight()));

        if (sasManagerClient != null) {
            sasManagerClient.close(fromTimeOut);
        }
        System.exit(0);

    }

    public SASManagerClientAppLoader(String args[]) {
        super(args);

        // Closing the window goes through the same exit path, so the geometry is saved there too.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                actionFileExit.actionPerformed(null);
            }
        });

        splashWindow.setMessage("Connecting to server...");

        root = getRootPane();
        contPane = root.getContentPane();
        contPane.setLayout(new BorderLayout());
        setMainTitle(this, com.ralnoro.ibiomatics.pacman.sasmanager.client.RB.getStringResource("SASManagerClientAppLoader.app.main.title.txt"));

        // A copy, so adding closeAction leaves commandLineArguments unchanged.
        Hashtable props = new Hashtable(commandLineArguments);
        props.put("closeAction", actionClose);

	      // createClient returns null on failure; the frame is then left empty so the user can
	      // still close it.
	      sasManagerClient = createClient(props, null);
	      if (sasManagerClient == null) {
	          splashWindow.close();
	          return;
	      }
	
	      sasManagerClient.getApplicationFactory().addApplicationTimeoutShutdownListener(
	              new ApplicationTimeoutShutdownListenerAdapter() {
	      
	                  public void timeoutShutdownWarning(ApplicationTimeoutShutdownEvent e) {
	      
	                      // The event data is an int array; its first two elements are passed to
	                      // the warning handler.
	                      sasManagerClient.getApplicationFactory().handleTimeoutWarning(
	                              SASManagerClientAppLoader.this, ((int[]) e.getData())[0],
	                              ((int[]) e.getData())[1]);
	      
	                  }                 
	      
	                  public void timeoutShutdown(ApplicationTimeoutShutdownEvent e) {
	      				      				
	                      // Shuts down with fromTimeOut true.
	                      SASManagerClientAppLoader.this.close(true);
	                      
	                  }
	              });
	
	      root.setJMenuBar(sasManagerClient.getMenuBar());
	      // The Exit item is appended only when the client provides a File menu.
	      JMenu jm = sasManagerClient.getFileMenu();
	      if (jm != null) {
	          jm.addSeparator();
	          JMenuItem menuItem = com.ralnoro.ibiomatics.pacman.sasmanager.client.RB.makeMenuItem(
	                  actionFileExit, MAIN_RESOURCE_TAG, "mnuFile_Exit.txt",
	                  "mnudescFile_Exit.txt", "mnumnemFile_Exit.txt", "mnuacclFile_Exit.txt");
	          jm.add(menuItem);
	      }
	
	      splashWindow.setMessage("Ready.");
	      // Clears the content pane before adding the client panel; updateUI then refreshes the
	      // tree.
	      contPane.removeAll();
	      contPane.add(sasManagerClient);
	      root.updateUI();
	      splashWindow.close();

    }

    /**
     * Logs any construction exception and returns null, which the constructor treats as failure.
     */
    private SASManagerClient createClient(Hashtable props, ApplicationFactory appFactory) {

        SASManagerClient sasManagerClient = null;
        try {
            sasManagerClient = new SASManagerClient(props, null, appFactory);
        } catch (Exception ex) {
            logger.error("Error creating SASManagerClient panel!!", ex);
        }

        return sasManagerClient;

    }

    public static void main(String args[]) {

        // The frame is fully built before its saved geometry is applied.
        SASManagerClientAppLoader client = new SASManagerClientAppLoader(args);

        Preferences selPrefs = Preferences.userNodeForPackage(SASManagerClientAppLoader.class).node(
                MAIN_RESOURCE_TAG);
        // A size string such as "800,600" is split at the first comma into x=800 and y=600. A
        // value without a comma fails the parse.
        String tmpString = selPrefs.get("MAIN_FRAME_SIZE",
                com.ralnoro.ibiomatics.pacman.sasmanager.client.RB.getStringResource(MAIN_RESOURCE_TAG,
                        "defaultApplicationSize.txt"));
        int x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
        int y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
        logger.debug(SASManagerClientAppLoader.class
                + " frame size = " + tmpString + " = " + x + ", " + y);
        client.setSize(x, y);

        tmpString = selPrefs.get("MAIN_FRAME_LOCATION",
                com.ralnoro.ibiomatics.pacman.sasmanager.client.RB.getStringResource(MAIN_RESOURCE_TAG,
                        "defaultApplicationLocation.txt"));
        logger.debug(SASManagerClientAppLoader.class
                + " frame location = " + tmpString + " = " + x + ", " + y);

        // "center" (any case) centers the frame on screen; otherwise the value is parsed as "x,y"
        // like the size.
        if ("center".equalsIgnoreCase(tmpString)) {
            client.setLocationRelativeTo(null);
        } else {
            x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
            y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',') + 1));
            client.setLocation(x, y);
        }

        // The frame becomes visible only after both size and location are set.
        client.show();

    }

}
