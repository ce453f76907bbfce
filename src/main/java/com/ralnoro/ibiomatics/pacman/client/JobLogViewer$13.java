/*
 * Closes the bundle items selected in the viewer's tree. For each selected path it takes the last
 * component as a LogItem and skips anything that is not a TaskLog or JobLog. It asks the viewer to
 * close each remaining item, and only when that returns true does the controller remove the item
 * from the tree.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.pacman.server.JobLog;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class JobLogViewer$13
extends AbstractAction {
    private final JobLogViewer viewer;

    JobLogViewer$13(JobLogViewer this$0, String $anonymous0) {
        super($anonymous0);
        this.viewer = this$0;
    }

    public void actionPerformed(ActionEvent e) {
        TreePath[] anActionPaths = this.viewer.bundleTree.getSelectionPaths();
        // getSelectionPaths returns null when nothing is selected, so the action does nothing in
        // that case.
        if (anActionPaths != null) {
            for (int ii = 0; ii < anActionPaths.length; ++ii) {
                LogItem tn;
                JobLogViewer.logger.debug("selected item is a " + anActionPaths[ii].getLastPathComponent().getClass().getName());
                if (!((Object)(tn = (LogItem)anActionPaths[ii].getLastPathComponent()) instanceof TaskLog) && !(tn instanceof JobLog)) continue;
                try {
                    if (this.viewer.closeBundleItems((LogItem)tn, false)) {
                        this.viewer.pacmanController.removeLogItemFromTree(tn);
                    }
                }
                catch (Exception ex) {
                    JobLogViewer.logger.error("Error closing bundle", (Throwable)ex);
                }
            }
        }
    }
}
