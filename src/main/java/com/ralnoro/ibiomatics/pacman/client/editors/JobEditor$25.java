/*
 * A base-path action. It shows a container chooser, preset to the job's stored base path, in an
 * OK/Cancel dialog, and on OK stores the chosen path on the controller. If the path really changed
 * and the job has relative tasks, it pushes the task list to the controller, saves the job, shows
 * any serious messages and reopens the saved job file. Any change also refreshes the table and
 * marks the job dirty.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.pacman.server.Task;
import com.ralnoro.ibiomatics.selector.client.SelectorChooserField;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class JobEditor$25 extends AbstractAction {
    private final JobEditor jobEditor;

    JobEditor$25(JobEditor jobEditor) {
        this.jobEditor = jobEditor;
    }

    public void actionPerformed(ActionEvent e) {
        Hashtable props = new Hashtable(1);
        // This single property asks the chooser for containers rather than items.
        props.put("itemsOrContainers", "containers");
        SelectorChooserField pathSelector = new SelectorChooserField(props, "", this.jobEditor.pacmanController.getSelectorController());
        pathSelector.setPreferredSize(new Dimension(550, 100));
        FileInfo oldBasePath = this.jobEditor.pacmanController.getJobBasePath(this.jobEditor.jobID);
        pathSelector.setFileInfo(oldBasePath);
        // 0 is JOptionPane.OK_OPTION; option type 2 is OK_CANCEL_OPTION and message type -1 is
        // PLAIN_MESSAGE.
        if(0 == JOptionPane.showConfirmDialog(this.jobEditor, pathSelector, "Set Base Path", 2, -1)) {
            // The comparison uses the effective path, read before the new path is set, rather than
            // the stored path shown in the chooser. An Item path is rebuilt as a Container
            // FileInfo from its source, system and parent so that it compares like a chosen
            // container.
            oldBasePath = this.jobEditor.pacmanController.getEffectiveJobBasePath(this.jobEditor.jobID);
            if(oldBasePath != null && oldBasePath.getItemType().equals("Item")) {
                oldBasePath = new FileInfo(oldBasePath.getSource(), oldBasePath.getSystem(), oldBasePath.getParent(), "Container", null);
            }

            FileInfo newBasePath = pathSelector.getSelectedFileInfo();
            this.jobEditor.pacmanController.setJobBasePath(this.jobEditor.jobID, newBasePath);
            // The test is true only when the paths differ. Both null skips; old set with new null
            // counts as a change; otherwise equals decides. For example, old C and new C skips,
            // while old null and new C runs.
            if((newBasePath != null || oldBasePath != null) && (newBasePath == null || !newBasePath.equals(oldBasePath))) {
                try {
                    if(this.jobEditor.hasRelativeTasks()) {
                        Task[] tasks = (Task[])this.jobEditor.pacmanController.getJobTaskList().toArray(JobEditor.EMPTY_TASK_ARRAY);
                        this.jobEditor.pacmanController.setJobTasks(this.jobEditor.jobID, tasks);
                        CodedMessageReturnValue cmrv = this.jobEditor.pacmanController.saveJob(this.jobEditor.jobID);
                        FileInfo saveFile = null;
                        if(cmrv != null) {
                            // Messages are shown only when their most serious type is above 2.
                            if(cmrv.getCodedMessages() != null && CodedMessageHelper.getMostSeriousType(cmrv.getCodedMessages()) > 2) {
                                CodedMessageHelper.showMessageDialog(this.jobEditor, RB.getStringResource(JobEditor.MAIN_RESOURCE_TAG, "startJobMessage.txt"), cmrv.getCodedMessages());
                            }

                            saveFile = (FileInfo)cmrv.getReturnValues();
                        }

                        // The job is reopened only when the save returned a file, passing along
                        // the controller's currently open file info.
                        if(saveFile != null) {
                            this.jobEditor.openJob(saveFile, this.jobEditor.pacmanController.getCurrentOpenJobFileInfo());
                        }
                    }
                } catch (Exception e1) {
                    // Failures are only logged; the table refresh and dirty flag below still run.
                    JobEditor.logger.error("Exception refreshing relative paths", e1);
                }

                this.jobEditor.taskTableModel.fireTableDataChanged();
                this.jobEditor.pacmanController.setJobDirty(true);
            }
        }

    }
}
