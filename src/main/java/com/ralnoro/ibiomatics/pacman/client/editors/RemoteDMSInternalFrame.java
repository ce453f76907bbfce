/*
 * Provides an internal frame that holds one ProcessEditorPanel inside the desktop. The constructor
 * numbers untitled frames with a static counter, builds the panel, takes its size from user
 * preferences and places it in a cascade based on the desktop's open-frame count. The frame
 * listens to its own events. Activation installs the panel's actions on the desktop and copies the
 * frame's title to the main window, and deactivation removes those actions. Closing goes through
 * close(false). The toolbar and log methods hand their calls to the desktop.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.editor.CodeEditorDefaults;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.pacman.client.JobLogViewer;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.util.prefs.Preferences;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * internal frame holding a Process Editor panel
 */
public class RemoteDMSInternalFrame extends JInternalFrame implements
		InternalFrameListener {

    private static final String CLASS_NAME = RemoteDMSInternalFrame.class.getName();
    private static final String MAIN_RESOURCE_TAG = new StringBuffer().append(CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1)).append(".").toString();
    
    /** issue logging for this window */
    private static final Log logger = LogFactory.getLog(CLASS_NAME);

	private ProcessEditorPanel myRemotePanel = null;
	
	private DesktopPanel desktop = null;
	private FileInfo file = null;

	
	/**
	 * Shared by all frames and only ever incremented here, so untitled numbers are not reused
	 * after a frame closes.
	 */
	static int openFrameCount = 0;
	/**
	 * Used only to build the default location string for the preferences lookup.
	 */
	static final int xOffset = 30, yOffset = 30;

	public RemoteDMSInternalFrame(
			DesktopPanel desktop,
			boolean viewOnly, 
			PaCManController pacmanController,
			CodeEditorDefaults codeEditorDefaults,
			JobLogViewer jobLogViewer,
			FileInfo tn) {
		super("", true, true, true, true);

		// Pre-increment, so the first frame is titled "... - Untitled1".
		setTheTitle(new StringBuffer().append(RB.getStringResource("ProcessEditorAppLoader.app.main.title.txt")).append(" - Untitled").append(++openFrameCount).toString());
		
		this.desktop = desktop;
		this.file = tn;
		
		//...Create the GUI and put it in the window...           
		myRemotePanel = new ProcessEditorPanel(
				desktop.getRootPane().getParent(),
				viewOnly,
				pacmanController,
				codeEditorDefaults,
				jobLogViewer, 
				this);
		// A null file means a new, untitled editor.
		if(this.file != null) {
			myRemotePanel.setSelectorTreeNode(this.file);
		}
		
		
		getContentPane().add(myRemotePanel);

		final Preferences selPrefs = Preferences.userNodeForPackage(RemoteDMSInternalFrame.class).node(MAIN_RESOURCE_TAG);
		// The size last saved by close, or "600,400" by default.
		String tmpString = selPrefs.get("INTERNAL_FRAME_SIZE", "600,400");
		int x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
		int y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',')+1));
		logger.debug(new StringBuffer().append(RemoteDMSInternalFrame.class).append(" frame size = ").append(tmpString).append(" = ").append(x).append(", ").append(y).toString());
		setSize(x, y);

		tmpString = selPrefs.get("INTERNAL_FRAME_LOCATION", new StringBuffer().append(String.valueOf(xOffset * openFrameCount)).append(",").append(String.valueOf(yOffset * openFrameCount)).toString());
		logger.debug(new StringBuffer().append(RemoteDMSInternalFrame.class).append(" frame location = ").append(tmpString).append(" = ").append(x).append(", ").append(y).toString());
		x = Integer.parseInt(tmpString.substring(0, tmpString.indexOf(',')));
		y = Integer.parseInt(tmpString.substring(tmpString.indexOf(',')+1));

		// The actual position cascades by 16 pixels per frame the desktop counts as open: with 3
		// open, the frame goes to (48,48).
		int openCount = (desktop.getOpenFrameCount());
		setLocation(openCount * 16, openCount * 16);
		desktop.setOpenFrameCount();

		addInternalFrameListener(this);
		setVisible(true);
	}
	
    /**
     * DISPOSE_ON_CLOSE is set first. If the panel refuses, the operation becomes
     * DO_NOTHING_ON_CLOSE so the frame stays open after the closing event. Geometry is saved only
     * on a successful close, and the next frame's constructor reads the saved size.
     */
    public void close(boolean forceClose) {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (myRemotePanel.close(forceClose)) {
			final Preferences selPrefs = Preferences.userNodeForPackage(RemoteDMSInternalFrame.class).node(MAIN_RESOURCE_TAG);
			selPrefs.put("INTERNAL_FRAME_LOCATION", new StringBuffer().append(String.valueOf(getX())).append(",").append(String.valueOf(getY())).toString());
			selPrefs.put("INTERNAL_FRAME_SIZE", new StringBuffer().append(String.valueOf(getWidth())).append(",").append(String.valueOf(getHeight())).toString());

			dispose();
			// reset the title since this window has been closed
			Application.setMainTitle(this, RB.getStringResource("ProcessEditorAppLoader.app.main.title.txt"));
		} else {
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		}
	}
    
    /**
     * Gives the focus to the Code Editor of this frame's panel.
     */
    public void giveCodeEditorFocus() {
    	myRemotePanel.giveCodeEditorFocus();
    }

	public void internalFrameOpened(InternalFrameEvent e) {
	}
	public void internalFrameDeiconified(InternalFrameEvent e) {
	}
	/**
	 * Together with deactivation, this keeps only the active frame's panel actions on the desktop.
	 */
	public void internalFrameActivated(InternalFrameEvent e) {
		desktop.addRDMSPanelActions(myRemotePanel);
		// set title bar to match the title for just this open frame.
		Application.setMainTitle(this, this.getTitle());
	}
	public void internalFrameIconified(InternalFrameEvent e) {
	}
	public void internalFrameDeactivated(InternalFrameEvent e) {
		desktop.removeRDMSPanelActions(myRemotePanel);
	}
	
	/**
	 * The close is not forced, so the panel can keep unsaved work by refusing.
	 */
	public void internalFrameClosing(InternalFrameEvent e) {
		close(false);
	}

	public void internalFrameClosed(InternalFrameEvent e) {
	}
	
	public ProcessEditorPanel getRemoteDMSPanel() {
		return this.myRemotePanel;
	}
	
	public void enableCutToolBar(boolean cuttable) {
		desktop.enableCutToolBar(cuttable);
	}

	public void enableCopyToolBar(boolean copyable) {
		desktop.enableCopyToolBar(copyable);
	}

	public void enablePasteToolBar(boolean pasteable) {
		desktop.enablePasteToolBar(pasteable);
	}

	public boolean getHasText() {
		return this.myRemotePanel.getHasText();
	}
	
	public boolean getIsDirty() {
		return this.myRemotePanel.getIsDirty();
	}
	
	public void appendLog(FileInfo file) {
		desktop.appendLog(file);
	}
	
	public void appendLst(FileInfo file) {
		desktop.appendLst(file);
	}
	
	/**
	 * Updates both this frame's title bar and the application's main title.
	 */
	public void setTheTitle(String title) {
		this.setTitle(title);
		// Set Application Window Title
		Application.setMainTitle(myRemotePanel, title);
	}

}
