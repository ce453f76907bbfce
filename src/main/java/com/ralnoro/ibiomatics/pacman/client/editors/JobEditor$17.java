/*
 * A browse action for the job's clinical data view. It opens an OpenViewDialog preset to the
 * current view. When the user picks something, it closes any open DataExplorer, uploads the
 * referenced files, asks the controller to start a view for this job and shows a description of
 * the choice. The resulting view is stored on the controller, and tasks are refreshed when a view
 * came back; otherwise any coded messages are shown. The explore button is recomputed from the
 * controller even when the dialog was cancelled.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.selector.client.OpenViewDialog;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class JobEditor$17 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$17(JobEditor jobEditor, String name) {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        JobEditor.logger.debug(">> browseCDVAction");
        OpenViewDialog.ViewAndDataSpec viewSpec = null;
        // With no current view the dialog opens without a preset spec.
        if(this.jobEditor.currentClinicalDataView != null) {
            viewSpec = new OpenViewDialog.ViewAndDataSpec(this.jobEditor.currentClinicalDataView);
        }

        OpenViewDialog openViewDialog = new OpenViewDialog(this.jobEditor, this.jobEditor.pacmanController.getSelectorController(), true, false, false, viewSpec);
        OpenViewDialog.ViewAndDataSpec results = openViewDialog.showDialog();
        // A null result means the dialog produced no selection; only the explore button update
        // below then runs.
        if(results != null) {
            // An open explorer shows the old view, so it is closed before the view is replaced.
            if(this.jobEditor.dataExplorer != null) {
                this.jobEditor.dataExplorer.close(false);
                this.jobEditor.dataExplorer = null;
            }

            FileInfo currentSelectedViewFileInfo = results.getViewFileInfo();
            boolean referencedFilesModified = results.getReferencedFilesModified();
            results.getViewTransform();
            FileInfo[] fileReferences = results.getFileReferences();

            // An upload failure only produces a warning; the code still goes on to start the view
            // with the same references.
            try {
                if(fileReferences != null) {
                    this.jobEditor.selectorController.putFilesOnServer(fileReferences, null);
                }
            } catch (Exception ex) {
                // 2 is JOptionPane.WARNING_MESSAGE.
                JOptionPane.showMessageDialog(this.jobEditor, "The view or one or more of the referenced files could not be put on the server.", "Warning", 2);
            }

            // Null or empty references lead to the must-select message, and no controller state
            // changes.
            if(fileReferences != null && fileReferences.length > 0) {
                CodedMessageReturnValue cmrv = this.jobEditor.pacmanController.startJobCDV(this.jobEditor.jobID, currentSelectedViewFileInfo, fileReferences);
                // A null return from the controller leaves the view null, which later leads to the
                // message branch instead of a task refresh.
                this.jobEditor.currentClinicalDataView = cmrv != null?(ClinicalDataView)cmrv.getReturnValues():null;
                String s = "";
                // With a view file the label describes that view, with a different-data note when
                // the referenced files were modified. Without one, it joins a short description of
                // each referenced file.
                if(currentSelectedViewFileInfo != null) {
                    if(referencedFilesModified) {
                        s = SelectorController.parseFileHashForDisplay(currentSelectedViewFileInfo, "%N (different data)-%V(%P) from %S");
                    } else {
                        s = SelectorController.parseFileHashForDisplay(currentSelectedViewFileInfo, "%N-%V(%P) from %S");
                    }
                } else {
                    for(int i = 0; i < fileReferences.length; ++i) {
                        s = s + SelectorController.parseFileHashForDisplay(fileReferences[i], "%N-%V(%P) ");
                    }
                }

                this.jobEditor.txtCDVSelection.setText(s);
                // The caret moves to 0 so a long description is shown from its start.
                this.jobEditor.txtCDVSelection.setCaretPosition(0);
                this.jobEditor.txtCDVSelection.setToolTipText(s);
                // The controller's entry is updated even when the view is null, so a failed start
                // replaces the job's previous view with null.
                this.jobEditor.pacmanController.setJobCDV(this.jobEditor.jobID, this.jobEditor.currentClinicalDataView);
                if(this.jobEditor.currentClinicalDataView == null) {
                    if(cmrv != null) {
                        CodedMessageHelper.showMessageDialog(this.jobEditor, null, cmrv.getCodedMessages());
                    }
                } else {
                    // Tasks are refreshed only when a view was actually obtained.
                    this.jobEditor.refreshTasksInPresenceOfCDV();
                }
            } else {
                JOptionPane.showMessageDialog(this.jobEditor, "You must select one or more studies.");
            }
        }

        this.jobEditor.btnCDVExplore.setEnabled(this.jobEditor.pacmanController.getJobCDV(this.jobEditor.jobID) != null);
        JobEditor.logger.debug("<< browseCDVAction");
    }
}
