package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

/**
 * This Action opens an existing job file on the client and server.
 */
class OpenJobAction extends AbstractAction {
  private final JobEditor editor;

  /**
   * Constructor, stores a local pointer to the parent editor.
   */
  OpenJobAction(JobEditor editor, String name) {
    super(name);
    this.editor = editor;
  }

  /**
   * Handles the Action's event.
   */
  public void actionPerformed(ActionEvent e) {
    // if the user needs to not abort startup due to saving the job, continue
    // with the action
    if (editor.resolveDirty()) {
      // initialize nec. variables
      SelectorController selectorController = editor.pacmanController.getSelectorController();

      Hashtable props = new Hashtable();
      props.put("dialogMode", "open");
      props.put("itemsOrContainers", "items");
      props.put("selectMultiple", "true");

      String[][] fileTypes = null;
      try {
        // On failure fileTypes stays null and the loop below runs zero times, leaving the dialog
        // with only the "all" filter.
        fileTypes = selectorController.getFileTypesFromExtension("jobxml");
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      Hashtable filterHash = new Hashtable();
      for (int i = 0; i < (fileTypes != null ? fileTypes.length : 0); i++) {
        // Column 1 of each row is the filter label and column 0 the extension, stored lower-case
        // as a one-element array.
        filterHash.put(fileTypes[i][1], new String[] {fileTypes[i][0].toLowerCase()});
        if (i == 0) {
          // The first file type returned becomes the default filter.
          props.put("defaultFilter", fileTypes[i][1]);
        }
      }
      // filterHash is only passed when at least one file type was found.
      if (filterHash.size() != 0) {
        props.put("filterHash", filterHash);
      }
      props.put("includeAllFilter", "true");
      props.put("sourceApplication", new StringBuffer().append(JobEditor.CLASS_NAME).append("_OPEN").toString());
      SelectorItemChooser selectorItemChooser = new SelectorItemChooser(props, selectorController);

      String fullpath = null;
      FileInfo fi = null;
      try {
        Hashtable selectedJob = selectorItemChooser.showDialog(editor);

        if (selectedJob != null && selectedJob.size() > 0) {
          // only the first selected file is opened
          selectedJob = selectorController.putFilesOnServer(selectedJob);
          fi = (FileInfo) selectedJob.get(new Integer(0));
          editor.lastOpened = (FileInfo) selectedJob.get(new Integer(0));
          // change application title to reflect file selected
          Application.setMainTitle(editor, new StringBuffer().append(RB.getStringResource("JobEditorAppLoader.app.main.title.txt")).append(" - ").append(SelectorController.parseFileHashForDisplay(editor.lastOpened, "%N-%V(%P) from %S")).toString());
          // The title is set before openJob runs, so it names the selected file even if opening
          // fails.
          editor.openJob(fi, editor.lastOpened);
          editor.pacmanController.setCurrentOpenJobFileInfo(editor.lastOpened);
        }
      } catch (Exception ex) {
        // fullpath is never assigned here, so this message always shows "null".
        PaCManController.handleException(editor, new StringBuffer().append("An error occurred when selecting the file '").append(fullpath).append(".").toString(), ex);
      }

      // update the clinical data view
      editor.setClinicalDataView();
      // update initialization task label, add/view button, and contents
      editor.setInitTaskLabel();
      editor.setActions();
      // set job as not dirty, so that it doesn't have to be saved
      editor.pacmanController.setJobDirty(false);
    }
  }

}
