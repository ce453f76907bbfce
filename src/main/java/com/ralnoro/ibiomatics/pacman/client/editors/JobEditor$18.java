/*
 * An explore action. When a clinical data view is set, it replaces any open DataExplorer with a
 * new one built from the controller's connection properties and application factory. It disables
 * the explorer's file-open operations, loads the current view with the transformation the
 * explorer's controller determines for it, and shows the explorer over the editor. Without a view
 * it only logs.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.de.applet.DataExplorer;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

class JobEditor$18 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$18(JobEditor jobEditor, String name) {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        JobEditor.logger.debug(">> exploreCDVAction");
        if(this.jobEditor.currentClinicalDataView != null) {
            if(this.jobEditor.dataExplorer != null) {
                this.jobEditor.dataExplorer.close(false);
                this.jobEditor.dataExplorer = null;
            }

            // A new Hashtable copy of the mappings is passed, so changes the explorer makes to its
            // table do not reach the controller's table.
            Hashtable props = new Hashtable(this.jobEditor.pacmanController.getConnectionProps());
            this.jobEditor.dataExplorer = new DataExplorer(props, this.jobEditor.pacmanController.getApplicationFactory());
            this.jobEditor.dataExplorer.setFileOpenOperationsEnabled(false);
            this.jobEditor.dataExplorer.getDEController().setCurrentTableView(this.jobEditor.currentClinicalDataView, this.jobEditor.dataExplorer.getDEController().determineTransformation(this.jobEditor.currentClinicalDataView));
            this.jobEditor.dataExplorer.showDialog(this.jobEditor);
        }

        JobEditor.logger.debug("<< exploreCDVAction");
    }
}
