package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * This Action sets and runs all tasks on the server.
 */
class RunJobAction extends AbstractAction {
  private final JobEditor editor;

  /**
   * Constructor, stores a local pointer to the parent editor.
   */
  RunJobAction(JobEditor editor, String name) {
    super(name);
    this.editor = editor;
  }

  /**
   * Handles the Action's event.
   */
  public void actionPerformed(ActionEvent e) {
    boolean canRunJob = true;

    // if the job has uncommitted changes, we need to save before running it
    if (editor.pacmanController.isJobDirty(editor.jobID)) {
      // Running requires a saved job; declining the prompt or a failed save cancels the run.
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
      try {
        // The server task list is replaced by the editor's list in its current order.
        editor.pacmanController.setJobTasks(editor.jobID, (Task[]) editor.pacmanController.getJobTaskList().toArray(JobEditor.EMPTY_TASK_ARRAY));
      } catch (Exception e1) {
        PaCManController.handleException(editor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setTasksException.txt"), e1);
        return;
      }

      // runJob is only reached once setJobTasks has succeeded, so the server runs the current task
      // list.
      editor.pacmanController.runJob(editor, editor.jobID, true);

      // show job log dialog
      editor.showJobLogViewerAction.actionPerformed(null);
    } // end if canRunJob
  }

}
