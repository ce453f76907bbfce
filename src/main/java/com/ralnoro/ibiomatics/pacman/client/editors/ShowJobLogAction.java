package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing Action which handles displaying the JobLogViewer.
 */
class ShowJobLogAction extends AbstractAction {
  private final JobEditor editor;

  /**
   * Constructor, stores a local pointer to the parent editor.
   */
  ShowJobLogAction(JobEditor editor, String name) {
    super(name);
    this.editor = editor;
  }

  /**
   * Handles the Action's event.
   */
  public void actionPerformed(ActionEvent e) {
    // jobLogViewer may be null, in which case an error is reported instead of a dialog.
    if (editor.jobLogViewer != null) {
      editor.jobLogViewer.showDialog();
    } else {
      PaCManController.handleException(editor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "jobLogViewerNotAvailable.txt"), new Exception("The JobLogViewer is not available."));
    }
  }

}
