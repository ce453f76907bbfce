/*
 * Hosts the editor, log and listing internal frames of the client desktop, and installs its menu
 * bar on the application root pane. The constructor pulls the job log viewer, controller and root
 * pane from the container panel's app loader, so those must exist before it runs. Each editor
 * frame gets its own controller, built from a copy of the shared connection properties. Log and
 * listing frames share the desktop's controller. Toolbar and panel-action calls are forwarded to
 * the menu bar, and close tries every frame before closing the menu bar.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.editor.CodeEditorDefaults;
import com.ralnoro.ibiomatics.pacman.client.JobLogViewer;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.beans.PropertyVetoException;
import java.util.Hashtable;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.JToolBar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DesktopPanel extends  JDesktopPane {
	private static final String CLASS_NAME = DesktopPanel.class.getName();
	private static final transient Log logger = LogFactory.getLog(CLASS_NAME);
	/**
	 * Static, so it is shared by all instances and is overwritten by each new DesktopPanel.
	 */
	private static JobLogViewer jobLogViewer = null;
	private JRootPane rootpane = null;
	/**
	 * Static and replaced on every construction, so getCodeEditorDefaults returns null until a
	 * DesktopPanel has been built.
	 */
	private static CodeEditorDefaults _codeEditorDefaults = null;
	private MenuBar menubar = null;
	private PaCManController pacManController = null;
	private ContainerPanel contPanel = null;
	/**
	 * Cycles through 0 to 7 through setOpenFrameCount.
	 */
	private int openFrameCount = 0;
	/**
	 * Reused by appendLog while it stays visible; otherwise it is rebuilt on the next call.
	 */
	private RemoteDMSLogFrame mainLog = null;
	private RemoteDMSLogFrame mainLst = null;

	public DesktopPanel(ContainerPanel con, JToolBar tb) {
		super();
		contPanel = con;
		jobLogViewer = contPanel.getAppLoader().getJobLogViewer();
		pacManController = contPanel.getAppLoader().getPacmanController();
		rootpane = contPanel.getAppLoader().getRootPane();
		_codeEditorDefaults = new CodeEditorDefaults();
		// The menu bar is built with this desktop and the toolbar before it is installed on the
		// root pane below.
		menubar = new MenuBar(this,tb);
		rootpane.setJMenuBar(menubar);
	}

	public MenuBar getMenuBar(){
		return menubar;
	}
	public static CodeEditorDefaults getCodeEditorDefaults() {
		return _codeEditorDefaults;
	}

	/**
	 * With no frames the result is true. Otherwise each frame is asked to close, and the result is
	 * true only when none remain afterwards or forceClose is set. Only a true result closes the
	 * menu bar, using the same flag.
	 */
	public boolean close(boolean forceClose) {

		JInternalFrame[] frames = getAllFrames();
		boolean retForClose = false;
		if (frames != null && frames.length != 0) {
			for (int i = 0; i < frames.length; i++) {
				if (frames[i] instanceof RemoteDMSInternalFrame) {
					((RemoteDMSInternalFrame) frames[i]).close(forceClose);
				}
				else {
					frames[i].doDefaultCloseAction();
				}
				//now check if it was really closed
				if (frames[i].isDisplayable() || frames[i].isVisible()) {
					// Returning here skips the remaining frames and leaves the menu bar open.
					return false;
				}
			}
			//now see if we should close
			frames = getAllFrames();
			if (frames == null || frames.length == 0 || forceClose) {
				retForClose = true;
			}
		}
		else {
			retForClose = true;
		}

		if (retForClose) {
			menubar.close(forceClose);
		}
		return retForClose;
	}

	/**
	 * Any exception is logged and reported, including a veto from setSelected after the frame was
	 * already added. Unlike the no-argument overload, it neither starts a process nor focuses the
	 * code editor.
	 */
	protected void createFrame(FileInfo file, boolean viewOnly) {
		if (pacManController != null) {
			try {
				// Copying the properties keeps the new controller from sharing the desktop
				// controller's map.
				PaCManController tmpCon = new PaCManController(new Hashtable(pacManController.getConnectionProps()), pacManController.getApplicationFactory());
				// Create a new RemoteDMSInternalFrame
				RemoteDMSInternalFrame iframe = new RemoteDMSInternalFrame(this, viewOnly, tmpCon, _codeEditorDefaults, jobLogViewer, file);
				add(iframe);

				iframe.setSelected(true);
			}
			catch (Exception ex) {
				logger.error("Error creating controller and/or internal frame", ex);
				PaCManController.handleException(this, "Error creating controller and/or internal frame.", ex);
			}
		}
		else {
			PaCManController.handleException(this, "There is no connection to the server!!", new Exception("No controller."));
		}
	}

	protected void createFrame() {
		if (pacManController != null) {
			try {
				PaCManController tmpCon = new PaCManController(new Hashtable(pacManController.getConnectionProps()), pacManController.getApplicationFactory());
				// A process is started on the fresh controller before the empty editor frame (null
				// file) is built.
				tmpCon.startProcess();

				RemoteDMSInternalFrame iframe = new RemoteDMSInternalFrame(this, false, tmpCon, _codeEditorDefaults, jobLogViewer, null);
				add(iframe);

				iframe.setSelected(true);
                iframe.giveCodeEditorFocus();
			}
			catch (Exception ex) {
				logger.error("Error creating controller and/or internal frame", ex);
				PaCManController.handleException(this, "Error creating controller and/or internal frame.", ex);
			}
		}
		else {
			PaCManController.handleException(this, "There is no connection to the server!!", new Exception("No controller."));
		}
	}

	/**
	 * Reuses the desktop's own controller rather than a copied one, and performs no null check on
	 * it.
	 */
	protected void createLog(FileInfo file) {
		try {
			RemoteDMSLogFrame logframe = new RemoteDMSLogFrame(this, file, false, true, pacManController);
			add(logframe);

			logframe.setSelected(true);
		}
		catch (Exception ex) {
			logger.error("Error creating controller and/or internal frame", ex);
			PaCManController.handleException(this, "Error creating controller and/or internal frame.", ex);
		}

	}

	/**
	 * Any exception from getSelectedFrame is swallowed, so null means either that no frame is
	 * selected or that the lookup failed.
	 */
	protected JInternalFrame getSelectedInternalFrame() {
		JInternalFrame currentlyActiveInternalFrame = null;
		try {
			currentlyActiveInternalFrame = getSelectedFrame();
		} catch (Exception ex) {

		}
		return currentlyActiveInternalFrame;
	}

	public JRootPane getRootPane() {
		return rootpane;
	}

	public void addRDMSPanelActions(ProcessEditorPanel rdmspanel) {
		menubar.addRDMSPanelActions(rdmspanel);
	}

	public void removeRDMSPanelActions(ProcessEditorPanel rdmspanel) {
		menubar.removeRDMSPanelActions(rdmspanel);
	}

	public void enableCutToolBar(boolean setShowing) {
		menubar.enableCutToolBar(setShowing);
	}

	public void enableCopyToolBar(boolean setShowing) {
		menubar.enableCopyToolBar(setShowing);
	}

	public void enablePasteToolBar(boolean setShowing) {
		menubar.enablePasteToolBar(setShowing);
	}

	public PaCManController getPacManController(){
		return pacManController;
	}

	public void exitApp(){
		contPanel.exitApp();
	}

	public ContainerPanel getContainerPanel(){
		return contPanel;
	}

	public int getOpenFrameCount(){
		return openFrameCount;
	}
	/**
	 * Increments and wraps at 8. For example, a call made at 7 yields 0.
	 */
	public void setOpenFrameCount() {
		openFrameCount++;
		if (openFrameCount == 8){
			openFrameCount = 0;
		}
	}

	/**
	 * A PropertyVetoException from setSelected is ignored, so the frame stays added but
	 * unselected. Other exceptions are logged and reported.
	 */
	public void createLst(FileInfo file) {

		try {
			RemoteDMSLogFrame alst = new RemoteDMSLogFrame(this, file, true, false, pacManController);
			add(alst);
			alst.setSelected(true);
		} catch (PropertyVetoException e) {

		} catch (Exception ex) {
			logger.error("Error creating listing frame", ex);
			PaCManController.handleException(this, "Error creating listing frame.", ex);
		}
	}

	/**
	 * While the current log frame is visible, the file is appended to it. Otherwise a new frame is
	 * built and kept in mainLog even when it is not added.
	 */
	public void appendLog(FileInfo file) {
		if (mainLog != null && mainLog.isVisible()) {
			mainLog.appendLog(file);
		} else {

			try {
				mainLog = new RemoteDMSLogFrame(this, file, true, true, pacManController);
				// The frame is added only when its text is non-blank after trimming.
				if (!(mainLog.getText().trim().length() == 0)) {
					add(mainLog);
					mainLog.setSelected(true);
				}
			} catch (PropertyVetoException e) {

			} catch (Exception ex) {
				logger.error("Error creating log frame", ex);
				PaCManController.handleException(this, "Error creating log frame.", ex);
			}
		}
	}

	public void appendLst(FileInfo file) {
		if (mainLst != null && mainLst.isVisible()) {

			mainLst.appendLog(file);
		} else {

			try {
				mainLst = new RemoteDMSLogFrame(this, file, true, false, pacManController);
				// Unlike appendLog, this compares the untrimmed text to empty, so a
				// whitespace-only listing is still added.
				if (mainLst != null && !mainLst.getText().equals("")) {
					add(mainLst);
					mainLst.setSelected(true);
				}
			} catch (PropertyVetoException e) {

			} catch (Exception ex) {
				logger.error("Error creating listing frame", ex);
				PaCManController.handleException(this, "Error creating listing frame.", ex);
			}
		}
	}

}
