package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.Task;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * This Action runs the tasks selected in the task table on the server.
 */
class RunSelectedTasksAction extends AbstractAction {
  private final JobEditor editor;

  /**
   * Constructor, stores a local pointer to the parent editor.
   */
  RunSelectedTasksAction(JobEditor editor, String name) {
    super(name);
    this.editor = editor;
  }

  /**
   * Handles the Action's event.
   */
  public void actionPerformed(ActionEvent e) {
    boolean canRunJob = true;

    // Running requires a saved job; declining the prompt or a failed save cancels the run.
    if (editor.pacmanController.isJobDirty(editor.jobID)) {
      int ret = JOptionPane.showConfirmDialog(editor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "saveBeforeRunMsg.txt"), RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "saveBeforeRunMsgTitle.txt"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
      if (ret == JOptionPane.YES_OPTION) {
        // A job that has never been saved asks for a location; otherwise it is saved over its
        // current file.
        boolean saveOK = (editor.pacmanController.getCurrentOpenJobFileInfo() == null ?
            editor.saveFileWithPrompt() : editor.saveFile(editor.pacmanController.getCurrentOpenJobFileInfo()));
        if (saveOK) {
          canRunJob = true;
        } else {
          canRunJob = false;
        }
      } else {
        canRunJob = false;
      }
    }

    if (canRunJob) {
      int[] selRows = editor.taskTable.getSelectedRows();

      PaCManController pc = editor.pacmanController;

      // start at the bottom of the list
      //   if there are errors for one task, continue with the rest
      for (int i = selRows.length - 1; i >= 0; i--) {
        try {
          // if pooling is on, pick the next available manager
          if (editor.pacmanController.isPoolingEnabled() && editor.pacmanController.getPool() != null) {
            // With pooling, each selected row may go to a different manager, and a saved copy of
            // the job is started and initialized there.
            pc = editor.pacmanController.getControllerForPool(editor.pacmanController.getPool());
            // get the saved version of the current job
            CodedMessageReturnValue cmrvSavedJob = editor.pacmanController.saveJob(editor.jobID);
            FileInfo savedJobFile = (FileInfo) cmrvSavedJob.getReturnValues();
            // start and initialize a clone of this job on the remote manager
            CodedMessageReturnValue cmrv = pc.initializeJob(pc.startJob(savedJobFile, editor.pacmanController.getCurrentOpenJobFileInfo()));
            // the job id is from the remote job
            String savedJobID = (String) cmrv.getReturnValues();
            // get the tasks for the saved job, from the remote pacman
            pc.getJobTasks(savedJobID);
            // synchronize the openjobfileinfo and joblog
            pc.setCurrentOpenJobFileInfo(editor.pacmanController.getCurrentOpenJobFileInfo());
            pc.setCurrentJobLog(editor.pacmanController.getCurrentJobLog());
            // get the task specified in the table for the selected remote pacman
            Task t = (Task) pc.getJobTaskList().get(selRows[i]);
            // run the task
            pc.runJobTask(editor, t);
          } else {
            // Without pooling, pc is still the local controller.
            pc.runJobTask(editor, (Task) editor.pacmanController.getJobTaskList().get(selRows[i]));
          }
        } catch (Exception e1) {
          // handle exception here to allow other tasks to be run
          PaCManController.handleException(editor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "runTaskException.txt"), e1);
        }
      }
      // show job log window with current log, due to possible runtime errors
      editor.showJobLogViewerAction.actionPerformed(null);
    } // end if canrunjob
  }

}
