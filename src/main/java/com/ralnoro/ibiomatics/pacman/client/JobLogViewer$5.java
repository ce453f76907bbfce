/*
 * Lets the user pick a PROCESSBUNDLE file, uploads it through the selector controller, starts it
 * as a bundle and then resets the main window title.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

class JobLogViewer$5
extends AbstractAction {
    private final JobLogViewer viewer;

    JobLogViewer$5(JobLogViewer this$0, String $anonymous0) {
        super($anonymous0);
        this.viewer = this$0;
    }

    public void actionPerformed(ActionEvent e) {
        this.viewer.pacmanController.getSelectorController();
        try {
            Hashtable inputFiles = this.viewer.openFile(new String[]{"PROCESSBUNDLE"});
            // A null or empty result from openFile skips all the work, and the finally block still
            // restores the cursor.
            if (inputFiles != null && inputFiles.size() > 0) {
                this.viewer.pacmanController.showWaitCursor();
                inputFiles = this.viewer.pacmanController.getSelectorController().putFilesOnServer(inputFiles);
                // The uploaded files are keyed by Integer, and only the entry at key 0 is started.
                FileInfo file = (FileInfo)inputFiles.get(new Integer(0));
                this.viewer.pacmanController.startBundle(file);
                // In test mode the title gets a TEST Mode suffix.
                Application.setMainTitle(this.viewer.getParent(), RB.getStringResource("JobLogViewerAppLoader.app.main.title.txt") + (this.viewer.testMode ? " - TEST Mode - " : ""));
            }
        }
        catch (Exception ex) {
            // Failures are logged as warnings and shown to the user through the controller's
            // exception handler.
            JobLogViewer.logger.warn("Error opening file ", (Throwable)ex);
            PaCManController.handleException(this.viewer, "An error occurred when opening the process.", ex);
        }
        finally {
            // This runs on every exit path, so the wait cursor set above is always cleared.
            this.viewer.pacmanController.showNormalCursor();
        }
    }
}
