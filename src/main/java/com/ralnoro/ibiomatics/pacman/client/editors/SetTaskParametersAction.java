/*
 * Edits the parameters of the editor's current task. The task becomes the controller's task, its
 * stored settings are loaded into the controller's fields, and a DynamicParameterDisplay is shown.
 * SetTaskParametersListener writes the outcome back through this action's jobEditor field, which
 * is package-visible for that purpose.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.client.DynamicParameterDisplay;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

class SetTaskParametersAction extends AbstractAction {

    final JobEditor jobEditor;

    SetTaskParametersAction(JobEditor jobEditor, String name)
    {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e)
    {
        jobEditor.pacmanController.setTask(jobEditor.currentTask);
        try
        {
            Hashtable h = (Hashtable)jobEditor.currentTask.getSettings();
            // Loading the fields is skipped when the task has no stored settings.
            if(h != null)
                jobEditor.pacmanController.setFields(h, false, true);
            jobEditor.pacmanController.showWaitCursor();
            DynamicParameterDisplay dpd = new DynamicParameterDisplay(jobEditor.pacmanController, false, true);
            dpd.addProcessRunEventListener(new SetTaskParametersListener(this));
            dpd.showDialog(jobEditor);
        }
        catch(Exception ex)
        {
            PaCManController.handleException(jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "setParmsException.txt"), ex);
        }
        // The normal cursor is restored whether or not the dialog could be shown.
        jobEditor.pacmanController.showNormalCursor();
    }
}
