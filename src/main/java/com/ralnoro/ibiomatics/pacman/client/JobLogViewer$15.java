/*
 * Replaces the bottom pane of the viewer's split with a message table built from the parameter
 * values of the selected TaskLog.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class JobLogViewer$15
extends AbstractAction {
    private final JobLogViewer viewer;

    JobLogViewer$15(JobLogViewer this$0, String $anonymous0) {
        super($anonymous0);
        this.viewer = this$0;
    }

    public void actionPerformed(ActionEvent e) {
        TreePath[] anActionPaths = this.viewer.bundleTree.getSelectionPaths();
        if (anActionPaths != null) {
            int i = 0;
            // Only the first selected path is used, even when several are selected, and its last
            // component is cast straight to TaskLog.
            TaskLog tn = (TaskLog)anActionPaths[i].getLastPathComponent();
            // The divider position is read before the component is swapped and set again
            // afterwards, so the new table does not move the split.
            int loc = this.viewer.split.getDividerLocation();
            this.viewer.split.setBottomComponent(CodedMessageHelper.buildMessageTable(tn.getParameterValues()));
            this.viewer.split.setDividerLocation(loc);
        }
    }
}
