package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.pacman.client.JobLogViewer;
import com.ralnoro.ibiomatics.pacman.client.WorkLogViewer;
import com.ralnoro.ibiomatics.pacman.server.LogItem;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Main panel holding a toolbar above a split pane, with the navigation tabs on the left and the
 * editor desktop on the right.
 */
public class ContainerPanel extends JPanel {

    private DesktopPanel theDesktop = null;
    /**
     * Tabbed pane, viewers and bundle tree are static, so the latest ContainerPanel built replaces
     * them for all static callers.
     */
    private static JTabbedPane tabbedpane = null;
    private JToolBar toolbar = null;
    private static JobLogViewer jobLogViewer = null;
    private static boolean jobLogViewerInTab = true;
    private RemoteDMSAppLoader apploader = null;
    private static JTree workTree = null;  // work library navigation tree

    // bundle log tree model and its root node
    protected static LogItem bundleRoot = null;
    protected static DefaultTreeModel bundleNodes = null;
    private static WorkLogViewer workLogViewer = null;

    /**
     * This method is the constructor for the class, ContainerPanel. It
     * creates the GUI display: the toolbar, the tabbed pane and the desktop.
     * @param   rdmsapploader this holds the controllers created for the tool
     * @see     RemoteDMSAppLoader
     * @see     DesktopPanel
     */
    public ContainerPanel(RemoteDMSAppLoader rdmsapploader) {
        Application.setMainTitle(this, RB.getStringResource("RemoteDMSAppLoader.app.main.title.txt"));

        apploader = rdmsapploader;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        this.setLayout(gridbag);

        // create the toolbar
        toolbar = new JToolBar();
        toolbar.setFloatable(false);

        tabbedpane = new JTabbedPane(JTabbedPane.BOTTOM);
        //must create the desktop panel here since it creates the menu bar, which we are using here
        theDesktop = new DesktopPanel(this, toolbar);
        theDesktop.setPreferredSize(new Dimension(800, 700));

        // add the tabs to the tabbed pane
        if (apploader.getSelectorExplorer() != null) {
            tabbedpane.addTab(RB.getStringResource("ContainerPanel.explorer.txt"), apploader.getSelectorExplorer());
        }
        jobLogViewer = apploader.getJobLogViewer();
        if (jobLogViewer != null) {
            tabbedpane.addTab(RB.getStringResource("ContainerPanel.results.txt"), jobLogViewer);
        }
         
        // The bundle root and model are created only once and reused by later panels, so the
        // existing work library tree survives.
        if(bundleRoot==null)
        	bundleRoot = new LogItem("", "",  RB.getStringResource("ContainerPanel.worklib.txt"), "CONTAINER");
        if(bundleNodes==null)        
        	bundleNodes = new DefaultTreeModel(bundleRoot, true); // bundle log tree model		
        
        workLogViewer = new WorkLogViewer(theDesktop.getPacManController(),bundleNodes);
        
		tabbedpane.addTab(RB.getStringResource("ContainerPanel.worklib.txt"), workLogViewer);
		// The results tab is assumed to be at index 1, which holds only when both the explorer and
		// the job log viewer tabs were added.
		jobLogViewerInTab = true;	     
		
        // tabbed pane on the left, editors on the right
        JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabbedpane, theDesktop);
        splitpane.setDividerLocation(300);

        c.weightx = 1;
        // The toolbar row takes no extra height, so all vertical growth goes to the split pane.
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(toolbar, c);
        this.add(toolbar);

        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(splitpane, c);
        this.add(splitpane);

    }

    /**
     * for supporting updated worklib log bundles
     */
    public static void addWorkLogItem(LogItem workLogItem) throws Exception{

		// the work log item becomes the single top-level node
		bundleNodes.setRoot(workLogItem);
		// The root itself is replaced, so the whole tree must be told its structure changed before
		// the path is expanded.
		bundleNodes.nodeStructureChanged(workLogItem);
	
		// expand the path to the new root
		workLogViewer.getBundleTree().expandPath(new TreePath(bundleNodes.getPathToRoot(workLogItem)));
    }  
    
    
    // returns the bundle log tree model
    public static DefaultTreeModel getTreeModel(){
    	return bundleNodes;
    }
    
    // returns the root node of the bundle log tree model
    public static LogItem getWorkRootLogItem(){
    	// The root may have been replaced by addWorkLogItem, so this returns the current work log
    	// item rather than the first root.
    	return (LogItem)bundleNodes.getRoot();
    }

    /**
     * This method closes the work log viewer and the desktop.
     * @param     forceClose
     * @see       DesktopPanel
     */
    public boolean close(boolean forceClose) {
    	
		if(workLogViewer!=null){
			LogItem rootLogItem = getWorkRootLogItem();
			workLogViewer.close(rootLogItem);
		}
    	
        if (theDesktop != null) {
            return theDesktop.close(forceClose);
        }
        return true;
    }

    // allow to show job log viewer in tab panel or dialog
    public static void showJobLogViewer() {
        if (jobLogViewerInTab && tabbedpane != null) {
            // Index 1 is the results tab only when the explorer tab came first.
            tabbedpane.setSelectedIndex(1);
        } else {
            jobLogViewer.showDialog();
        }
    }

    // this allows connecting to job log viewer real time after it is created
    public static void setJobLogViewer(JobLogViewer jlv) {
        jobLogViewer = jlv;
    }

    public void createFrame() {
        theDesktop.createFrame();
    }

    public void openSASFile(FileInfo file, boolean viewOnly) {
        theDesktop.createFrame(file, viewOnly);
    }

    /**
     * This method exits the app.
     * @see   RemoteDMSAppLoader
     */
    public void exitApp() {
        apploader.getActionFileExit().actionPerformed(null);
    }

    /**
     * Returns the desktop. The desktop is used to get the internal frames.
     * @return   theDesktop - desktop panel.
     */
    public DesktopPanel getDesktopPanel() {
        return theDesktop;
    }

    /**
     * This method returns all the controllers that were created by the
     * RemoteDMSAppLoader constructor.
     * @return      apploader - RemoteDMSAppLoader object
     * @see         RemoteDMSAppLoader
     */
    public RemoteDMSAppLoader getAppLoader() {
        return apploader;
    }

    public static JTabbedPane getTabbedpane() {
        return tabbedpane;
    }
}
