/*
 * Shows one remote file's log or output lines in a closable, resizable internal frame that wraps a
 * LogPanel. The constructor builds the panel, then reads the frame size and location from user
 * preferences. Closing the frame resets the application's main title. Callers add more lines or
 * read the current text through the frame, which passes each call to its panel.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.util.prefs.Preferences;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is to create an internal frame for RemoteDMSLog editor
 */

public class RemoteDMSLogFrame extends JInternalFrame implements
    InternalFrameListener {

  private static final String CLASS_NAME = RemoteDMSLogFrame.class.getName();

  /**
   * The simple class name plus a dot, for example "RemoteDMSLogFrame.", used as the preferences
   * child node name.
   */
  private static final String MAIN_RESOURCE_TAG = new StringBuffer().append(
      CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1)).append(".").toString();

  // Get a commons-logging logger for this class.
  private static final Log logger = LogFactory.getLog(CLASS_NAME);

  /**
   * Scales the default location when no position is stored: 30 pixels per counted frame on each
   * axis.
   */
  static int openFrameCount = 0;

  static final int xOffset = 30, yOffset = 30;

  private LogPanel logPanel = null;

  private DesktopPanel desktop = null;

  private PaCManController pacmanController = null;

  /**
   * RemoteDMSLog editor
   *
   * @param desktop the desktop
   * @param fileInfo file information
   * @param isMainLog whether this is the main log; otherwise the title is the file name
   * @param isLog whether the content is a log rather than output
   */
  public RemoteDMSLogFrame(DesktopPanel desktop, FileInfo fileInfo, 
          boolean isMainLog, boolean isLog, PaCManController pacmanController) {
    
    // The title starts as "Log " or "Output " and is kept only for the main log; other frames are
    // retitled with the file name.
    super(isLog ? "Log " : "Output ", true, true, true, true);
    
    this.desktop = desktop;
    
    this.pacmanController = pacmanController;

    if (!isMainLog) {
      setTitle(fileInfo.getName());
    }
    
    this.logPanel = new LogPanel(desktop, fileInfo, isLog, this.pacmanController);
    
    this.getContentPane().add(logPanel);

    this.setVisible(true);

    // The frame listens to its own events so that internalFrameClosing runs when the user closes
    // it.
    this.addInternalFrameListener(this);

    Preferences selPrefs = Preferences.userNodeForPackage(RemoteDMSLogFrame.class).node(MAIN_RESOURCE_TAG);

    // The size is stored as "width,height" and split at the first comma, so the default "600,400"
    // gives 600 by 400. A stored value with no comma or a non-numeric part throws.
    String ifrSize = selPrefs.get("INTERNAL_FRAME_SIZE", 
            "600,400");
    
    int x = Integer.parseInt(ifrSize.substring(0, ifrSize.indexOf(',')));
    
    int y = Integer.parseInt(ifrSize.substring(ifrSize.indexOf(',') + 1));
    
    logger.debug(new StringBuffer().append(RemoteDMSLogFrame.class).append(" frame size = ").
            append(ifrSize).append(" = ").append(x).append(", ").append(y).toString());
    
    this.setSize(x, y);

    // With no stored location the default is derived from openFrameCount; a count of 2 gives
    // "60,60".
    ifrSize = selPrefs.get("INTERNAL_FRAME_LOCATION", 
            new StringBuffer().append(String.valueOf(30 * openFrameCount)).append(",").append(String.valueOf(30 * openFrameCount)).toString());

    x = Integer.parseInt(ifrSize.substring(0, ifrSize.indexOf(',')));
    y = Integer.parseInt(ifrSize.substring(ifrSize.indexOf(',') + 1));

    logger.debug(new StringBuffer().append(RemoteDMSLogFrame.class).append(" frame location = ").
            append(ifrSize).append(" = ").append(x).append(", ").append(y).toString());
    
    this.setLocation(x, y);

  }

  public void internalFrameOpened(InternalFrameEvent event) {
  }

  public void internalFrameDeiconified(InternalFrameEvent event) {
  }

  public void internalFrameActivated(InternalFrameEvent event) {
  }

  public void internalFrameIconified(InternalFrameEvent event) {
  }

  public void internalFrameDeactivated(InternalFrameEvent event) {

  }

  public void internalFrameClosing(InternalFrameEvent event) {

    // Sets the application's main title back to the text of a fixed resource key.
    Application.setMainTitle(this, RB.getStringResource("ProcessEditorAppLoader.app.main.title.txt"));

  }

  public void internalFrameClosed(InternalFrameEvent event) {
  }

  public LogPanel getRemoteDMSLogPanel() {
    return this.logPanel;
  }

  /**
   * Passes the file to the panel, which appends its lines to those already shown.
   */
  public void appendLog(FileInfo fileInfo) {
    this.logPanel.appendLogLines(fileInfo);
  }

  public String getText() {
    return this.logPanel.getText();
  }
}
