package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This Action instantiates a new job on the client and server.
 */
class StartJobAction extends AbstractAction {
  private final JobEditor editor;

  /**
   * Constructor, stores a local pointer to the parent editor.
   */
  StartJobAction(JobEditor editor, String name) {
    super(name);
    this.editor = editor;
  }

  /**
   * Handles the Action's event.
   */
  public void actionPerformed(ActionEvent e) {
    // if the user doesn't need to abort startup due to saving the job,
    // continue with the action
    if (editor.resolveDirty()) {
      CodedMessageReturnValue cmrv = null;
      try {
        // The job is created by startJob and then initialized; jobID is only replaced when no
        // coded messages come back, so on failure the editor keeps its previous jobID.
        cmrv = editor.pacmanController.initializeJob(editor.pacmanController.startJob());
        if (cmrv.getCodedMessages() == null) {
          editor.jobID = (String) cmrv.getReturnValues();
        } else {
          // alert user of problem
          CodedMessageHelper.showMessageDialog(editor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "startJobMessage.txt"), cmrv.getCodedMessages());
        }
      } catch (Exception e1) {
        PaCManController.handleException(editor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "startJobException.txt"), e1);
        // On an exception the task list is emptied so the table does not show tasks from the
        // previous job.
        editor.pacmanController.getJobTaskList().clear();
      }
      // rebuild task table
      editor.taskTableModel.fireTableDataChanged();
      // change application title to show the default name of a new job
      Application.setMainTitle(editor, new StringBuffer().append(RB.getStringResource("JobEditorAppLoader.app.main.title.txt")).append(" - ").append(RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "newFilename.txt")).toString());
      // The new job has no initialization file yet, so the field and its tooltip are cleared.
      editor.txtInitFile.setText("");
      editor.txtInitFile.setToolTipText(null);
      // set job as not dirty, so that it doesn't have to be saved
      editor.pacmanController.setJobDirty(false);
      // A null file info makes a later save prompt for a location instead of overwriting the
      // previous job's file.
      editor.pacmanController.setCurrentOpenJobFileInfo(null);
      // update the available actions
      editor.setActions();
    }
  }

}
