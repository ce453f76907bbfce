package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.DynamicParameterDisplay;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.client.ProcessRunEventAdapter;
import com.ralnoro.ibiomatics.pacman.client.ShowDynamicUIStatus;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Action listen that prepares a job task for use as an initialization
 * task.  It first displays the dynamic parameter screen (if necessary)
 * so the user can specify job task parameters and then it saves the user
 * entered information in the given job task.
 * 
 */
class JobEditor$30 extends AbstractAction {
  final JobEditor.TaskInitializationPane taskInitPane;

  JobEditor$30(
      JobEditor.TaskInitializationPane taskInitPane,
      String name) {
    super(name);
    this.taskInitPane = taskInitPane;
  }

  public void actionPerformed(
      ActionEvent actionevent) {
    // Every init task action needs a chosen file; without one the user is only told and nothing
    // changes.
    if (taskInitPane.browsePanel.getSelectedFileInfo() == null) {
      JOptionPane.showMessageDialog(taskInitPane,
          RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG,
          "initTaskParmsNeedFileMsg.txt"));
    }
    else {
      // The task is kept on the pane and rebuilt only when absent or its file differs from the
      // current browse selection.
      try {
        // If the task to be initialized is still null or the
        // selection changed after being created, re-create
        // the task from what is specified in the browse
        // panel.
        if ((taskInitPane.task == null) || 
          !(taskInitPane.task.getFile().
            equals(taskInitPane.browsePanel.getSelectedFileInfo()))) {
          // On the server, put the selected init task file on the
          // server if not already.
          if (taskInitPane.browsePanel.getSelectedFileInfo() != null) {
            // Upload failures are reported but do not stop the task from being built.
            try {
              Hashtable ht = new Hashtable();
              // Upload takes a map of index to file; this sends a single entry at index 0.
              ht.put(new Integer(0),
                taskInitPane.browsePanel.getSelectedFileInfo());

              // Get the job's base path FileInfo from the server.
              // If null, fall back to the currently open job's
              // FileInfo.
              FileInfo basePathFileInfo = 
                taskInitPane.jobEditor.pacmanController.
                    getJobBasePath(taskInitPane.jobEditor.jobID);
              // Files are placed relative to the job base path, falling back to the open job's
              // file when the server has none.
              if (basePathFileInfo == null) {
                basePathFileInfo = 
                  taskInitPane.jobEditor.pacmanController.
                    getCurrentOpenJobFileInfo();
              }
              taskInitPane.jobEditor.selectorController.
                    putFilesOnServer(ht, basePathFileInfo);
            }
            catch (Exception e) {
              PaCManController.handleException(
                taskInitPane.jobEditor, 
                "An error occurred getting selected file.",
                e);
            }
          }
          // This call does not create the settings unless
          // the task is based on an AE file. Upon initial creation
          // it also assumes all parameters are user defined so the canRun
          // flag is set to true.
          taskInitPane.task = taskInitPane.jobEditor.
            pacmanController.getTask(
              taskInitPane.jobEditor.jobID,
              taskInitPane.browsePanel.getSelectedFileInfo(),
              true);
        }
        // Set this local Task (perhaps a phantom Task for an
        // AE file) in the pacmanController.  On the server 
        // the phantom Tasks are ignored.
        taskInitPane.jobEditor.pacmanController.setTask(taskInitPane.task);
      }
      catch (Exception e) {
        PaCManController.handleException(
        taskInitPane.jobEditor, 
            RB.getStringResource(
              JobEditor.MAIN_RESOURCE_TAG,
              "addTaskException.txt"), 
            e);
      }
      // If building the task failed above, task may be null here and this block ends in the
      // parameter error handler.
      try {
        // Use previous saved settings that were reloaded
        // when the job was opened.
        Hashtable h = (Hashtable) taskInitPane.task.getSettings();

        // The job task may not have settings yet if this
        // connected to an AE file. If not, null is returned.
        if (h != null) {
          // Loads saved values into the controller so the display shows them as defaults.
          taskInitPane.jobEditor.pacmanController.setFields(h, false, true);
        }
        // Show the wait spinner before instantiating the
        // DynamicParameterDisplay.
        taskInitPane.jobEditor.pacmanController.showWaitCursor();

        // Instantiate the status indicator and start it.
        ShowDynamicUIStatus showdynUIStatus = 
          new ShowDynamicUIStatus(
            taskInitPane.jobEditor);
        // The status indicator is handed to the display, which is expected to stop it.
        showdynUIStatus.start();

        // Instantiate a ProcessRunEventAdapter to pass to
        // the DynamicParameterDisplay to intercept it when it
        // is done.
        ProcessRunEventAdapter prea = new JobEditor$31(this);

        // Display the dynamic parameters; if there are no visible
        // parameters the dynamic UI closes on its own.
        new DynamicParameterDisplay(
            taskInitPane.jobEditor,
            taskInitPane.jobEditor.pacmanController,
            false,
            false,
            showdynUIStatus,
            prea);
      }
      catch (Exception e) {
        PaCManController.handleException(
        taskInitPane.jobEditor, 
            RB.getStringResource(
              JobEditor.MAIN_RESOURCE_TAG,
              "setParmsException.txt"), 
            e);
      }
      // Reset even on failure; the display may still be open, its work ends in the callback.
      taskInitPane.jobEditor.pacmanController.showNormalCursor();
    }
  }
}
