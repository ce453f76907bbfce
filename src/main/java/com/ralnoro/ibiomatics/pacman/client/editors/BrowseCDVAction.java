/*
 * Lets the user pick a view and its referenced files in a modal OpenViewDialog, then binds the
 * result to the job as its ClinicalDataView. It reads and writes JobEditor fields directly
 * (currentClinicalDataView, dataExplorer, txtCDVSelection, btnCDVExplore) and goes through the
 * editor's controllers to upload the files, start the job's view and store it. Once the dialog
 * returns a selection, any open data explorer is closed, because it would still show the previous
 * view.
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

class BrowseCDVAction extends AbstractAction {

    private final JobEditor jobEditor;

    BrowseCDVAction(JobEditor jobEditor, String name)
    {
        super(name);
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e)
    {
        JobEditor.logger.debug(">> browseCDVAction");
        // viewSpec stays null when no view is bound yet, so the dialog opens without a
        // preselection; otherwise it is seeded with the current view.
        com.ralnoro.ibiomatics.selector.client.OpenViewDialog.ViewAndDataSpec viewSpec = null;
        if(jobEditor.currentClinicalDataView != null)
            viewSpec = new com.ralnoro.ibiomatics.selector.client.OpenViewDialog.ViewAndDataSpec(jobEditor.currentClinicalDataView);
        OpenViewDialog openViewDialog = new OpenViewDialog(jobEditor, jobEditor.pacmanController.getSelectorController(), true, false, false, viewSpec);
        com.ralnoro.ibiomatics.selector.client.OpenViewDialog.ViewAndDataSpec results = openViewDialog.showDialog();
        // A null result is treated as nothing chosen: no state changes, and only the explore
        // button is re-evaluated below.
        if(results != null)
        {
            if(jobEditor.dataExplorer != null)
            {
                jobEditor.dataExplorer.close();
                jobEditor.dataExplorer = null;
            }
            FileInfo currentSelectedViewFileInfo = results.getViewFileInfo();
            boolean referencedFilesModified = results.getReferencedFilesModified();
            results.getViewTransform();
            FileInfo fileReferences[] = results.getFileReferences();
            // A failed upload only produces a warning; the method still goes on to start the view
            // with the same references.
            try
            {
                if(fileReferences != null)
                    jobEditor.selectorController.putFilesOnServer(fileReferences, null);
            }
            catch(Exception exception1) {
                JOptionPane.showMessageDialog(jobEditor, "The view or one or more of the referenced files could not be put on the server.", "Warning", 2);
            }
            // A null or empty reference list is rejected with a message, and the bound view and
            // its text are left as they were.
            if(fileReferences != null && fileReferences.length > 0)
            {
                CodedMessageReturnValue cmrv = jobEditor.pacmanController.startJobCDV(jobEditor.jobID, currentSelectedViewFileInfo, fileReferences);
                // A null CodedMessageReturnValue from startJobCDV leaves the editor with no bound
                // view.
                jobEditor.currentClinicalDataView = cmrv != null ? (ClinicalDataView)cmrv.getReturnValues() : null;
                String cdvText = "";
                // With a view file, the label is that file formatted with its pattern, marked
                // "(different data)" when the references were modified. Without one, each
                // reference's formatted text is appended in turn, each ending in a space.
                if(currentSelectedViewFileInfo != null)
                {
                    if(referencedFilesModified)
                        cdvText = SelectorController.parseFileHashForDisplay(currentSelectedViewFileInfo, "%N (different data)-%V(%P) from %S");
                    else
                        cdvText = SelectorController.parseFileHashForDisplay(currentSelectedViewFileInfo, "%N-%V(%P) from %S");
                } else
                {
                    int i = 0;
                    for(; i < fileReferences.length; i++)
                        cdvText = (new StringBuffer()).append(cdvText).append(SelectorController.parseFileHashForDisplay(fileReferences[i], "%N-%V(%P) ")).toString();

                }
                jobEditor.txtCDVSelection.setText(cdvText);
                // The caret is put at 0 so a long text is shown from its start; the tooltip
                // carries the full text.
                jobEditor.txtCDVSelection.setCaretPosition(0);
                jobEditor.txtCDVSelection.setToolTipText(cdvText);
                // The controller's copy is updated even when the view is null, which clears a
                // previously stored one.
                jobEditor.pacmanController.setJobCDV(jobEditor.jobID, jobEditor.currentClinicalDataView);
                if(jobEditor.currentClinicalDataView == null)
                    CodedMessageHelper.showMessageDialog(jobEditor, null, cmrv.getCodedMessages());
                else
                    jobEditor.refreshTasksInPresenceOfCDV();
            } else
            {
                JOptionPane.showMessageDialog(jobEditor, "You must select one or more studies.");
            }
        }
        // On every path, including cancel, exploring is enabled only when the controller holds a
        // view for this job.
        jobEditor.btnCDVExplore.setEnabled(jobEditor.pacmanController.getJobCDV(jobEditor.jobID) != null);
        JobEditor.logger.debug("<< browseCDVAction");
    }

}
