/*
 * Saves the output files of the first selected TaskLog through the controller. When the task
 * requires a destination, it first opens a selector dialog in save mode for a single container and
 * passes the chosen FileInfo to the save. Otherwise it saves with no destination. Any other node
 * type, or no selection at all, does nothing.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class JobLogViewer$7
extends AbstractAction {
    private final JobLogViewer viewer;

    JobLogViewer$7(JobLogViewer this$0, String $anonymous0) {
        super($anonymous0);
        this.viewer = this$0;
    }

    public void actionPerformed(ActionEvent e) {
        TreePath[] anActionPaths = this.viewer.bundleTree.getSelectionPaths();
        LogItem tn = null;
        try {
            if (anActionPaths != null) {
                int i = 0;
                // Only the first selected path is used, even when several are selected.
                tn = (LogItem)anActionPaths[i].getLastPathComponent();
                if ((Object)tn instanceof TaskLog) {
                    if (((TaskLog)(Object)tn).requiresDestination()) {
                        FileInfo file;
                        SelectorController sc = this.viewer.pacmanController.getSelectorController();
                        // These properties set up the chooser: save mode, containers only, single
                        // selection, an all-files filter, and a source application name made of
                        // CLASS_NAME followed by _SAVE.
                        Hashtable props = new Hashtable();
                        props.put("dialogMode", "save");
                        props.put("itemsOrContainers", "containers");
                        props.put("selectMultiple", "false");
                        props.put("sourceApplication", JobLogViewer.CLASS_NAME + "_SAVE");
                        props.put("includeAllFilter", "true");
                        SelectorItemChooser sp = new SelectorItemChooser(props, sc);
                        Hashtable inputFiles = null;
                        try {
                            inputFiles = sp.showDialog(this.viewer);
                        }
                        catch (Exception ex) {
                            PaCManController.handleException(this.viewer, "An error occurred when selecting the destination for the output files.", ex);
                            return;
                        }
                        // Only the entry at Integer key 0 is saved. A null or empty result saves
                        // nothing and shows no message.
                        if (inputFiles != null && inputFiles.size() > 0) {
                            file = (FileInfo)inputFiles.get(new Integer(0));
                            this.viewer.pacmanController.saveTaskLogFiles((TaskLog)(Object)tn, file);
                            return;
                        }
                    } else {
                        this.viewer.pacmanController.saveTaskLogFiles((TaskLog)(Object)tn);
                    }
                }
            }
        }
        catch (Exception ex) {
            PaCManController.handleException(this.viewer, "An error occurred when saving the output files.", ex);
            JobLogViewer.logger.error("Error saving outputs", ex);
        }
    }
}
