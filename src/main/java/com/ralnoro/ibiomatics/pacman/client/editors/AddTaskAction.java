package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.Task;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;

/**
 * This Action launches a file selection dialog and adds the selected tasks to the job.
 */
class AddTaskAction extends AbstractAction {
  private final JobEditor editor;

  /**
   * Constructor, stores a local pointer to the parent editor.
   */
  AddTaskAction(JobEditor editor, String name) {
    super(name);
    this.editor = editor;
  }

  /**
   * Handles the Action's event.
   */
  public void actionPerformed(ActionEvent e) {
    // initialize nec. variables
    SelectorController selectorController = editor.pacmanController.getSelectorController();

    Hashtable props = new Hashtable();
    props.put("dialogMode", "open");
    props.put("itemsOrContainers", "items");
    props.put("selectMultiple", "true");

    Hashtable fileTypes = selectorController.getFileListFromTypes(new String[] {"TASK"});
    String label = (String) selectorController.getCategoryList().get("TASK");

    Hashtable filterHash = new Hashtable();
    // The category label maps to every task extension at once, so the default filter shows all
    // task types together.
    filterHash.put(label, (String[]) Collections.list(fileTypes.keys()).toArray(new String[0]));
    for (Enumeration i = fileTypes.keys(); i.hasMoreElements();) {
      String key = (String) i.nextElement();
      String value = (String) fileTypes.get(key);
      // Each task type label also gets its own filter holding only its extension.
      filterHash.put(value, new String[] {key});
    }
    props.put("defaultFilter", label);
    props.put("filterHash", filterHash);
    props.put("includeAllFilter", "false");

    // make this selector relative, if the job uses a custom basepath
    if (editor.pacmanController.getEffectiveJobBasePath(editor.jobID) != null) {
      props.put("relativeEnabled", "relative");
      props.put("relativeRoot", editor.pacmanController.getEffectiveJobBasePath(editor.jobID));
    }

    props.put("sourceApplication", new StringBuffer().append(JobEditor.CLASS_NAME).append("_OPEN").toString());
    // A copy of the chooser properties is kept on the editor before the chooser is built.
    editor.addTaskProps = new Hashtable(props);

    SelectorItemChooser selectorItemChooser = new SelectorItemChooser(props, selectorController);

    String fullpath = null;
    FileInfo fi = null;
    Task processTask = null;
    try {

      Hashtable selectedTasks = selectorItemChooser.showDialog(editor);

      if (selectedTasks != null && selectedTasks.size() > 0) {
        // place selected tasks on server
        selectorController.putFilesOnServer(selectedTasks, editor.pacmanController.getEffectiveJobBasePath(editor.jobID));
        // Selected files are keyed by Integer 0..size-1.
        for (int i = 0; i < selectedTasks.size(); i++) {
          fi = (FileInfo) selectedTasks.get(new Integer(i));
          // Errors are handled per file so one bad task does not stop the rest from being added.
          try {
            if (fi != null) {
              // obtain the task from the server filesystem
              processTask = editor.pacmanController.getTask(editor.jobID, fi, false);
            }
            if (processTask != null) {
              // sync the new task to the initializer
              processTask = editor.pacmanController.syncJobTaskToInitial(editor.jobID, processTask);
              // A task is only added if syncing to the initializer returns a non-null result.
              if (processTask != null) {
                editor.pacmanController.getJobTaskList().add(processTask);
              }
            }
          } catch (Exception e1) {
            PaCManController.handleException(editor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "addTaskException.txt"), e1);
          }
        }
        // rebuild task table
        editor.taskTableModel.fireTableDataChanged();

        // mark the job as dirty, so that it can be saved
        editor.pacmanController.setJobDirty(true);
      }
    } catch (Exception ex) {
      PaCManController.handleException(editor, new StringBuffer().append("An error occurred when selecting the file '").append(fullpath).append(".").toString(), ex);
    }
    editor.setActions();
  }

}
