/*
 * Opens a JOB or TASK file, uploads it and runs it. After openFile and putFilesOnServer it takes
 * the entry at key 0 and branches on the file's extension. A process file stops the current
 * process, then starts and runs the new one. A job file is started and run on either the
 * controller for the current pool or the main controller, depending on usePoolController.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

class JobLogViewer$8
extends AbstractAction {
    private final JobLogViewer viewer;

    JobLogViewer$8(JobLogViewer this$0, String $anonymous0) {
        super($anonymous0);
        this.viewer = this$0;
    }

    public void actionPerformed(ActionEvent e) {
        SelectorController sc = this.viewer.pacmanController.getSelectorController();
        try {
            // openFile gets the type names JOB and TASK, and a null or empty result means there is
            // nothing to run.
            Hashtable inputFiles = this.viewer.openFile(new String[]{"JOB", "TASK"});
            if (inputFiles != null && inputFiles.size() > 0) {
                this.viewer.pacmanController.showWaitCursor();
                inputFiles = sc.putFilesOnServer(inputFiles);
                FileInfo file = (FileInfo)inputFiles.get(new Integer(0));
                // A file that passes neither the process test nor the job test is uploaded but not
                // run.
                if (this.viewer.isProcessFile(file.getExtension())) {
                    // The current process is stopped before startProcess, so runProcess works on
                    // the newly opened file.
                    this.viewer.pacmanController.stopProcess();
                    this.viewer.pacmanController.startProcess(file);
                    this.viewer.pacmanController.runProcess(this.viewer, false, null);
                } else if (this.viewer.isJobFile(file.getExtension())) {
                    try {
                        // With usePoolController set, the job ID returned by startJob on the
                        // pool's controller is passed to runJob on that same controller.
                        if (this.viewer.usePoolController) {
                            PaCManController pc = this.viewer.pacmanController.getControllerForPool(this.viewer.pacmanController.getPool());
                            String savedJobID = pc.startJob(file);
                            pc.setCurrentOpenJobFileInfo(file);
                            pc.runJob(this.viewer, savedJobID, true);
                        } else {
                            String jobID = this.viewer.pacmanController.startJob(file);
                            this.viewer.pacmanController.setCurrentOpenJobFileInfo(file);
                            this.viewer.pacmanController.runJob(this.viewer, jobID, true);
                        }
                    }
                    catch (Exception e2) {
                        PaCManController.handleException(this.viewer, RB.getStringResource("JobEditor.", "startJobException.txt"), e2);
                    }
                }
            }
        }
        catch (Exception ex) {
            PaCManController.handleException(this.viewer, "An error occurred when re-running process.", ex);
        }
        finally {
            // The cursor is reset on every exit path, including when no file was picked.
            this.viewer.pacmanController.showNormalCursor();
        }
    }
}
