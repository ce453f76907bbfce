/*
 * Action that runs the editor's current job. If the job has unsaved changes, it asks the user
 * whether to save first, and it goes on only when the user answers yes and the save succeeds. It
 * then copies the controller's task list into the job, starts the job and opens the log viewer.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class JobEditor$9 extends AbstractAction {
   private final JobEditor this$0;

   JobEditor$9(JobEditor editor, String name) {
      super(name);
      this.this$0 = editor;
   }

   public void actionPerformed(ActionEvent evt) {
      boolean canRunJob = true;
      if (this.this$0.pacmanController.isJobDirty()) {
         // The option type 0 is YES_NO_OPTION and the message type 1 is INFORMATION_MESSAGE; a
         // return of 0 means YES_OPTION, and any other answer or closing the dialog cancels the
         // run.
         int ret = JOptionPane.showConfirmDialog(this.this$0, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "saveBeforeRunMsg.txt"), RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "saveBeforeRunMsgTitle.txt"), 0, 1);
         if (ret == 0) {
            // When there is no open file info the job has no file yet, so the user is prompted for
            // a location; otherwise the job is saved to its current file.
            boolean saveOK = this.this$0.pacmanController.getCurrentOpenJobFileInfo() == null ? this.this$0.saveFileWithPrompt() : this.this$0.saveFile(this.this$0.pacmanController.getCurrentOpenJobFileInfo());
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
            // A failure here is reported but does not stop the run below.
            this.this$0.pacmanController.setJobTasks(this.this$0.jobID, (Task[])this.this$0.pacmanController.getJobTaskList().toArray(JobEditor.EMPTY_TASK_ARRAY));
         } catch (Exception ex) {
            PaCManController.handleException(this.this$0, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setTasksException.txt"), ex);
         }

         this.this$0.pacmanController.runJob(this.this$0, this.this$0.jobID, true);
         // The log viewer action is invoked with a null event.
         this.this$0.showJobLogViewerAction.actionPerformed(null);
      }

   }
}
