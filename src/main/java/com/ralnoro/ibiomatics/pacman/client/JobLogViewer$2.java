/*
 * Mouse listener on the viewer's bundle tree that opens an item on double-click and shows a
 * context menu built from the current selection. On a popup trigger it first selects the row under
 * the pointer, unless that row is already selected, so an existing multi-selection survives a
 * right-click inside it. doPopup then chooses menu entries by selection size and node type. The
 * entries reuse actions held by the viewer, so the menu only decides which actions to offer and
 * the viewer carries them out.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.pacman.server.JobLog;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.pacman.server.TaskLog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

class JobLogViewer$2
extends MouseAdapter {
    private final JobLogViewer viewer;

    JobLogViewer$2(JobLogViewer this$0) {
        this.viewer = this$0;
    }

    public void mouseClicked(MouseEvent e) {
        // Status info is refreshed on every click, before the click count or the popup trigger is
        // checked.
        this.viewer.updateStatusInfo();
        if (e.getClickCount() == 2) {
            this.viewer.viewItem();
        } else if (e.isPopupTrigger()) {
            int selRow = this.viewer.bundleTree.getRowForLocation(e.getX(), e.getY());
            if (!this.viewer.bundleTree.isRowSelected(selRow)) {
                this.viewer.bundleTree.setSelectionRow(selRow);
            }
            this.doPopup(e);
        }
    }

    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            int selRow = this.viewer.bundleTree.getRowForLocation(e.getX(), e.getY());
            if (!this.viewer.bundleTree.isRowSelected(selRow)) {
                this.viewer.bundleTree.setSelectionRow(selRow);
            }
            this.doPopup(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            int selRow = this.viewer.bundleTree.getRowForLocation(e.getX(), e.getY());
            if (!this.viewer.bundleTree.isRowSelected(selRow)) {
                this.viewer.bundleTree.setSelectionRow(selRow);
            }
            this.doPopup(e);
        }
    }

    /**
     * Builds a new menu on each call, so its entries match the selection at the moment of the
     * click.
     */
    public void doPopup(MouseEvent e) {
        JPopupMenu pop = new JPopupMenu();
        TreePath[] paths = this.viewer.bundleTree.getSelectionPaths();
        // With no selection there is nothing to act on, so no menu is built or shown.
        if (paths == null || paths.length == 0) {
            return;
        }
        // Both rerun submenus, each with a save-results and a do-not-save-results item, are built
        // here but are added only in the single TaskLog branch below.
        JMenu reRunSavedMenu = RB.makeMenu(JobLogViewer.MAIN_RESOURCE_TAG, "mnuFile_ReRunSaved.txt", "mnudescFile_ReRunSaved.txt", "mnumnemFile_ReRunSaved.txt");
        JMenuItem menuItem = RB.makeMenuItem(this.viewer.reRunSavedActionSaveResults, JobLogViewer.MAIN_RESOURCE_TAG, "mnuFile_SaveResults.txt", "mnudescFile_SaveResults.txt", "mnumnemFile_SaveResults.txt", "mnuacclFile_SaveResults.txt");
        reRunSavedMenu.add(menuItem);
        menuItem = RB.makeMenuItem(this.viewer.reRunSavedActionNoSaveResults, JobLogViewer.MAIN_RESOURCE_TAG, "mnuFile_DoNotSaveResults.txt", "mnudescFile_DoNotSaveResults.txt", "mnumnemFile_DoNotSaveResults.txt", "mnuacclFile_DoNotSaveResults.txt");
        reRunSavedMenu.add(menuItem);
        JMenu reRunRefreshMenu = RB.makeMenu(JobLogViewer.MAIN_RESOURCE_TAG, "mnuFile_ReRunFresh.txt", "mnudescFile_ReRunFresh.txt", "mnumnemFile_ReRunFresh.txt");
        menuItem = RB.makeMenuItem(this.viewer.reRunFreshActionSaveResults, JobLogViewer.MAIN_RESOURCE_TAG, "mnuFile_SaveResults.txt", "mnudescFile_SaveResults.txt", "mnumnemFile_SaveResults.txt", "mnuacclFile_SaveResults.txt");
        reRunRefreshMenu.add(menuItem);
        menuItem = RB.makeMenuItem(this.viewer.reRunFreshActionNoSaveResults, JobLogViewer.MAIN_RESOURCE_TAG, "mnuFile_DoNotSaveResults.txt", "mnudescFile_DoNotSaveResults.txt", "mnumnemFile_DoNotSaveResults.txt", "mnuacclFile_DoNotSaveResults.txt");
        reRunRefreshMenu.add(menuItem);
        // With several paths selected, Close is offered only when every selected node is a
        // non-leaf TaskLog or JobLog. For example, two JobLogs plus one leaf stop the loop at the
        // leaf, so canClose is false and the menu stays empty.
        if (paths.length != 1) {
            boolean canClose = true;
            for (int ii = 0; ii < paths.length; ++ii) {
                LogItem tn = (LogItem)paths[ii].getLastPathComponent();
                if (!tn.isLeaf() && ((Object)tn instanceof TaskLog || tn instanceof JobLog)) continue;
                canClose = false;
                break;
            }
            if (canClose) {
                pop.add(new JMenuItem(this.viewer.closeAction));
            }
        } else {
            LogItem tn = (LogItem)paths[0].getLastPathComponent();
            // A single leaf gets View, a separator and Save As.
            if (tn.isLeaf()) {
                pop.add(RB.makeMenuItem(this.viewer.viewAction, JobLogViewer.MAIN_RESOURCE_TAG, "mnuView_View.txt", "mnudescView_View.txt", "mnumnemView_View.txt", "mnuacclView_View.txt"));
                pop.addSeparator();
                pop.add(RB.makeMenuItem(this.viewer.saveAsAction, JobLogViewer.MAIN_RESOURCE_TAG, "mnuFile_SaveAs.txt", "mnudescFile_SaveAs.txt", "mnumnemFile_SaveAs.txt", "mnuacclFile_SaveAs.txt"));
            } else if ((Object)tn instanceof TaskLog || tn instanceof JobLog) {
                pop.add(RB.makeMenuItem(this.viewer.saveAsAction, JobLogViewer.MAIN_RESOURCE_TAG, "mnuFile_SaveAs.txt", "mnudescFile_SaveAs.txt", "mnumnemFile_SaveAs.txt", "mnuacclFile_SaveAs.txt"));
                if ((Object)tn instanceof TaskLog) {
                    pop.add(RB.makeMenuItem(this.viewer.saveAllAction, JobLogViewer.MAIN_RESOURCE_TAG, "mnuFile_SaveAll.txt", "mnudescFile_SaveAll.txt", "mnumnemFile_SaveAll.txt", "mnuacclFile_SaveAll.txt"));
                    pop.addSeparator();
                    pop.add(reRunSavedMenu);
                    pop.add(reRunRefreshMenu);
                    pop.addSeparator();
                    pop.add(new JMenuItem(this.viewer.showParameterValuesAction));
                }
                pop.addSeparator();
                pop.add(new JMenuItem(this.viewer.closeAction));
            }
        }
        // A single node that is neither a leaf nor a TaskLog or JobLog leaves the menu empty, and
        // an empty menu is not shown.
        if (pop.getSubElements().length > 0) {
            pop.show(this.viewer.bundleTree, e.getX(), e.getY());
        }
    }
}
