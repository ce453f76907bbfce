/*
 * Runs each selected task through the controller, then opens the job log viewer. A failing task is
 * reported and the loop moves on to the next one.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.Task;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunTasksAction extends AbstractAction {

    private final JobEditor jobEditor;

    RunTasksAction(JobEditor jobEditor, String name)
    {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e)
    {
        int selRows[] = jobEditor.taskTable.getSelectedRows();
        // Rows are run from the last selected to the first, so with rows 0 and 2 selected, row 2
        // starts first.
        for(int i = selRows.length - 1; i >= 0; i--)
            try
            {
                jobEditor.pacmanController.runJobTask(jobEditor, (Task)jobEditor.pacmanController.getJobTaskList().get(selRows[i]));
            }
            catch(Exception exception)
            {
                PaCManController.handleException(jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "runTaskException.txt"), exception);
            }

        // The log viewer is shown with a null event, whether or not any run failed.
        jobEditor.showJobLogViewerAction.actionPerformed(null);
    }
}
