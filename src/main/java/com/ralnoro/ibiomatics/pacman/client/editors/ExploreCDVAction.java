/*
 * Opens a DataExplorer dialog on the job's current clinical data view, and does nothing when no
 * view is bound. Any previous explorer is closed first, so the editor holds at most one, kept in
 * its dataExplorer field where the browse and clear actions can close it.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.de.applet.DataExplorer;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

class ExploreCDVAction extends AbstractAction {

    private final JobEditor jobEditor;

    ExploreCDVAction(JobEditor jobEditor, String name)
    {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e)
    {
        JobEditor.logger.debug(">> exploreCDVAction");
        if(jobEditor.currentClinicalDataView != null)
        {
            if(jobEditor.dataExplorer != null)
            {
                jobEditor.dataExplorer.close();
                jobEditor.dataExplorer = null;
            }
            // The explorer receives a new Hashtable filled with the controller's connection
            // properties.
            Hashtable props = new Hashtable(jobEditor.pacmanController.getConnectionProps());
            jobEditor.dataExplorer = new DataExplorer(props, jobEditor.pacmanController.getApplicationFactory());
            // File-open operations are turned off. The explorer's table view is then set to the
            // job's view, together with the transformation its own controller derives for that
            // view.
            jobEditor.dataExplorer.setFileOpenOperationsEnabled(false);
            jobEditor.dataExplorer.getDEController().setCurrentTableView(jobEditor.currentClinicalDataView, jobEditor.dataExplorer.getDEController().determineTransformation(jobEditor.currentClinicalDataView));
            jobEditor.dataExplorer.showDialog(jobEditor);
        }
        JobEditor.logger.debug("<< exploreCDVAction");
    }
}
