/*
 * Builds a tabbed Swing form from an array of parameter descriptions, one input panel per
 * parameter, and later gathers their values back. The constructor walks the array in order. For
 * each entry it creates a panel chosen by TYPE, puts it on the tab named by TABNAME, and wires
 * listeners to earlier panels named by BASE, LINK and DEPENDSID. Entries that need data access get
 * their own DataExplorerController, keyed by parameter ID. The htPanels map of ID to panel is
 * shared by the build, by result collection, by the settings save and by close. A settings bar
 * below the tabs saves the current values as XML and, on load, pushes the stored fields back to
 * the controller and has the parent display rebuild.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.de.applet.DataExplorerController;
import com.ralnoro.ibiomatics.pacman.server.PaCManUtils;
import com.ralnoro.ibiomatics.selector.sassession.serializable.TableView;
import com.ralnoro.ibiomatics.settings.client.SettingsEvent;
import com.ralnoro.ibiomatics.settings.client.SettingsEventAdapter;
import com.ralnoro.ibiomatics.settings.client.SettingsLoadAndSavePanel;
import com.ralnoro.ibiomatics.settings.server.Setting;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Lays out an optional read-only process description at the top, the tabbed parameter panels in
 * the centre and the settings load/save bar at the bottom.
 */
public class ParameterResolutionPanel extends JPanel {
    
    /**
     * Maps parameter ID to a Hashtable holding "PANEL" (the LinkedItemPanel), "REQUIRED" (a
     * Boolean) and, when given, "MACROVALUE". Entries are kept in array order, and a repeated ID
     * replaces the earlier value. During the build, link lookups only find IDs that are already
     * stored here.
     */
    private LinkedHashMap htPanels = null;

    /**
     * Parameter descriptions as passed in, each a Hashtable read by key (TYPE, ID, LABEL, TABNAME,
     * LINK, BASE, DEPENDSID and others). getResults and the pre-save listener iterate them again
     * in the same order.
     */
    private Hashtable[] htArray = null;

    private GridBagConstraints tabPaneGBConstraints = null;

    private JTabbedPane tabbedPane = null;

    private GridBagLayout tabPaneGB = null;

    private static final String CLASS_NAME = ParameterResolutionPanel.class.getName();

    private static final Log logger = LogFactory.getLog(CLASS_NAME);
    
    /**
     * Maps parameter ID to DataExplorerController. It is filled only for entries with REQUIRESDE
     * true whose controller was created without an exception, and close shuts each one down.
     */
    private Hashtable deControllerMap = new Hashtable();
    
    private PaCManController pacmanController = null;
    
    private SettingsLoadAndSavePanel slsSettingsOptions = null;

    /**
     * Builds every panel up front. parent, dpdParent and showdynUIStatus are captured by the
     * settings-load listener so that it can rebuild the whole display. showdynUIStatus also
     * receives one progress message per entry and a final done call, which is made even when
     * params is null.
     */
    public ParameterResolutionPanel(Component parent, Hashtable params[], PaCManController pacmanCon,
  	      final DynamicParameterDisplay dpdParent, ShowDynamicUIStatus showdynUIStatus) 
    {
        super();
        this.pacmanController = pacmanCon;
        this.htArray = params;
        htPanels = new LinkedHashMap();
        setLayout(new BorderLayout());
        tabPaneGBConstraints = new java.awt.GridBagConstraints();
        tabbedPane = new JTabbedPane();
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.tabPaneGB = new GridBagLayout();
        String use = null;
        LinkedItemPanel paramPanel = null;
        Hashtable htParam = null;
        // With a null params array no panels, description or settings bar are built; only the
        // status done call below runs.
        if (htArray != null) {
            double longestLabelSize = 0.0;
            int labelSize = 0;
            // iterate through the array of hashtables
            for (int i = 0; i < htArray.length; i++) {
                // A missing TYPE becomes the empty string, which matches none of the branches
                // below and ends in the unrecognized-type log.
                use = (String) htArray[i].get("TYPE");
                if (use == null)
                    use = "";
                // get the TYPE of field and add the new properties panel from
                // the array of hashtables

                logger.debug("ParameterResolutionPanel hashtable>> " + htArray[i]);
                String parmName = (String) htArray[i].get("ID");
                String parmLabel = (String) htArray[i].get("LABEL");
                logger.debug("parmName is " + parmName + "  parmLabel is " + parmLabel);
                // The step number passed is i + 1, so the first entry reports step 1 and the last
                // reports htArray.length.
                showdynUIStatus.updateStatusMessage(new String[] { parmLabel + " "
                    + RB.getStringResource("ParameterResolutionPanel.", "addinfo.txt"),
                    RB.getStringResource("ParameterResolutionPanel.", "start.txt") }, (i + 1));
                String tabName = (String) htArray[i].get("TABNAME");
                // An absent REQUIRESDE value counts as false, so no DE controller is created for
                // that entry.
                boolean requiresDE = ((Boolean) htArray[i].get("REQUIRESDE") == null ? false : ((Boolean) htArray[i]
                      .get("REQUIRESDE")).booleanValue());
                TableView tableView = (TableView) htArray[i].get("TABLEVIEW");
                if (requiresDE) {
                    // Each DE controller gets its own Hashtable copy of the controller's
                    // connection properties, not the shared map.
                    Map deProps = new Hashtable(this.pacmanController.getConnectionProps());
                    try {
                      DataExplorerController deController = new DataExplorerController(deProps, pacmanController
                            .getApplicationFactory(), "GDB");
                      if (tableView != null) {
                          // The optional TABLEVIEW is applied together with the transformation the
                          // controller derives for that same view.
                          deController.setCurrentTableView(tableView, deController.determineTransformation(tableView));
                      }
                      // The controller is stored under this parameter's ID so that later list,
                      // variable and group panels can reach it through getTopLinkParent.
                      deControllerMap.put(parmName, deController);
                    } catch (Exception ex) {
                        logger.error("Could not create DE controller!!!!", ex);
                        // A failed controller leaves this parameter without one; its panel and
                        // every later one are still built below.
                    }
                }
                String link = (String) htArray[i].get("LINK");
                String baseID = (String) htArray[i].get("BASE");
                htParam = new Hashtable();
                String macrovalue = (String) htArray[i].get("MACROVALUE");
                if (macrovalue != null)
                    htParam.put("MACROVALUE", macrovalue);
                // REQUIRED defaults to true when the description does not give it.
                Boolean required = (Boolean) htArray[i].get("REQUIRED");
                if (required != null)
                    htParam.put("REQUIRED", required);
                else
                    htParam.put("REQUIRED", new Boolean(true));
                // Every panel branch below follows the same order: create the panel, record it in
                // htPanels, add it to its tab, wire BASE or LINK listeners, then DEPENDSID.
                // Recording it first lets later entries link to this ID.
                if ("BASEPATH".equalsIgnoreCase(use)) {
                    paramPanel = new BasePathPanel(htArray[i], pacmanController);
                    htParam.put("PANEL", paramPanel);
                    htPanels.put(parmName, htParam);
                    addPanelToTab(tabName, paramPanel);
                    checkForDependency(htArray[i], paramPanel);
                } else if ("\tINTABLE\tINCATALOG\tINFILE".indexOf(use.toUpperCase()) > 0) {
                    paramPanel = new TableAndFilePanel(htArray[i], pacmanController,
                          (DataExplorerController) deControllerMap.get(parmName));
                    htParam.put("PANEL", paramPanel);
                    htPanels.put(parmName, htParam);
                    addPanelToTab(tabName, paramPanel);
                    // BASE names an earlier parameter whose panel reports base-path changes to
                    // this one. If that ID is not in htPanels yet, the lookup yields null, the
                    // resulting exception is only logged, and this panel stays unlinked.
                    if (baseID != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("There is a baseID link: " + baseID);
                        }
                        try {
                            Hashtable htLinkedPanel = (Hashtable) htPanels.get(baseID);
                            LinkedItemPanel linkedPanel = (LinkedItemPanel) htLinkedPanel.get("PANEL");
                            linkedPanel.addBasePathItemListener((LinkedItemPanel.LinkedItemListener) paramPanel);
                        } catch (Exception e) {
                            logger.error("Error creating link", e);
                        }
                    }
                    checkForDependency(htArray[i], paramPanel);
                } else if ("\tOUTTABLE\tOUTCATALOG\tOUTFILE".indexOf(use.toUpperCase()) > 0) {
                    paramPanel = new OutFilePanel(htArray[i], pacmanController);
                    htParam.put("PANEL", paramPanel);
                    htPanels.put(parmName, htParam);
                    addPanelToTab(tabName, paramPanel);
                    if (baseID != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("There is a baseID link: " + baseID);
                        }
                        try {
                            Hashtable htLinkedPanel = (Hashtable) htPanels.get(baseID);
                            LinkedItemPanel linkedPanel = (LinkedItemPanel) htLinkedPanel.get("PANEL");
                            linkedPanel.addBasePathItemListener((LinkedItemPanel.LinkedItemListener) paramPanel);
                        } catch (Exception e) {
                            logger.error("Error creating link", e);
                        }
                    }
                    checkForDependency(htArray[i], paramPanel);
                } else if ("INFOLDER".equalsIgnoreCase(use)) {
                    paramPanel = new InFolderPanel(htArray[i], pacmanController);
                    htParam.put("PANEL", paramPanel);
                    htPanels.put(parmName, htParam);
                    addPanelToTab(tabName, paramPanel);
                    if (baseID != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("There is a baseID link: " + baseID);
                        }
                        try {
                            Hashtable htLinkedPanel = (Hashtable) htPanels.get(baseID);
                            LinkedItemPanel linkedPanel = (LinkedItemPanel) htLinkedPanel.get("PANEL");
                            linkedPanel.addBasePathItemListener((LinkedItemPanel.LinkedItemListener) paramPanel);
                        } catch (Exception e) {
                            logger.error("Error creating link", e);
                        }
                    }
                    checkForDependency(htArray[i], paramPanel);
                } else if ("OUTFOLDER".equalsIgnoreCase(use)) {
                    paramPanel = new OutFolderPanel(htArray[i], pacmanController);
                    htParam.put("PANEL", paramPanel);
                    htPanels.put(parmName, htParam);
                    addPanelToTab(tabName, paramPanel);
                    if (baseID != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("There is a baseID link: " + baseID);
                        }
                        try {
                            Hashtable htLinkedPanel = (Hashtable) htPanels.get(baseID);
                            LinkedItemPanel linkedPanel = (LinkedItemPanel) htLinkedPanel.get("PANEL");
                            linkedPanel.addBasePathItemListener((LinkedItemPanel.LinkedItemListener) paramPanel);
                        } catch (Exception e) {
                            logger.error("Error creating link", e);
                        }
                    }
                    checkForDependency(htArray[i], paramPanel);
                } else if ("SELECTIONLIST".equalsIgnoreCase(use)) {
                    // If this is a value list, the link is to the de controller for the link
                    // parent (the table whose values we are pulling the list from).
                    if ("VALUELIST".equalsIgnoreCase((String) htArray[i].get("PARMTYPE"))) {
                      // Value lists take the controller at the top of their LINK chain. For
                      // example, if this list links to B and B links to A, A's controller is used,
                      // or null if A has none.
                      paramPanel = new SelectionListPanel(htArray[i], pacmanController, 
                          (DataExplorerController) deControllerMap.get(this.getTopLinkParent(link)) );
                    } else {
                      paramPanel = new SelectionListPanel(htArray[i], pacmanController);
                    }
                    htParam.put("PANEL", paramPanel);
                    htPanels.put(parmName, htParam);
                    addPanelToTab(tabName, paramPanel);
                    // LINK names an earlier panel that notifies this one of item changes. Firing a
                    // change with null at once gives the selection list its initial contents
                    // during the build.
                    if (link != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("There is a link: " + link);
                        }
                        try {
                            Hashtable htLinkedPanel = (Hashtable) htPanels.get(link);
                            LinkedItemPanel linkedPanel = (LinkedItemPanel) htLinkedPanel.get("PANEL");
                            linkedPanel.addLinkedItemListener((LinkedItemPanel.LinkedItemListener) paramPanel);
                            linkedPanel.fireItemChanged(null); // pre-load linked panels
			                                     // on startup
                        } catch (Exception e) {
                            logger.error("Error creating link from " + parmName + " to " + link + ", error is", e);
                        }
                    }
                    checkForDependency(htArray[i], paramPanel);
                } else if ("VARLIST".equalsIgnoreCase(use)) {
                    // Variable lists likewise use the controller of the top of their LINK chain,
                    // but they are not pre-loaded when linked.
                    paramPanel = new VariableListPanel(htArray[i], pacmanController, 
                        (DataExplorerController) deControllerMap.get(this.getTopLinkParent(link)) );
                    htParam.put("PANEL", paramPanel);
                    htPanels.put(parmName, htParam);
                    addPanelToTab(tabName, paramPanel);
                    if (link != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("There is a link: " + link);
                        }
                        try {
                            Hashtable htLinkedPanel = (Hashtable) htPanels.get(link);
                            LinkedItemPanel linkedPanel = (LinkedItemPanel) htLinkedPanel.get("PANEL");
                            linkedPanel.addLinkedItemListener((LinkedItemPanel.LinkedItemListener) paramPanel);
                        } catch (Exception e) {
                            logger.error("Error creating link", e);
                        }
                    }
                    checkForDependency(htArray[i], paramPanel);
                } else if ("TEXT".equalsIgnoreCase(use)) {
                    paramPanel = new TextStringPanel(htArray[i], pacmanController);
                    htParam.put("PANEL", paramPanel);
                    htPanels.put(parmName, htParam);
                    addPanelToTab(tabName, paramPanel);
                    checkForDependency(htArray[i], paramPanel);
                } else if ("NUMERIC".equalsIgnoreCase(use)) {
                    paramPanel = new NumericPanel(htArray[i], pacmanController);
                    htParam.put("PANEL", paramPanel);
                    htPanels.put(parmName, htParam);
                    addPanelToTab(tabName, paramPanel);
                    checkForDependency(htArray[i], paramPanel);
                } else if ("BOOLEAN".equalsIgnoreCase(use)) {
                    paramPanel = new BooleanPanel(htArray[i], pacmanController);
                    htParam.put("PANEL", paramPanel);
                    htPanels.put(parmName, htParam);
                    addPanelToTab(tabName, paramPanel);
                    checkForDependency(htArray[i], paramPanel);
                } else if ("NSELECTED".equalsIgnoreCase(use)) {
                    // NSELECTED fields get no panel
                } else if ("GROUPVAR".equalsIgnoreCase(use)) {
                    // Group-variable panels also take the top-of-chain controller. Before each
                    // settings save, the pre-save listener calls their doApply.
                    paramPanel = new GroupVariablePanel(htArray[i], pacmanController,
                            (DataExplorerController) deControllerMap.get(this.getTopLinkParent(link)));
                    htParam.put("PANEL", paramPanel);
                    htPanels.put(parmName, htParam);
                    addPanelToTab(tabName, paramPanel);
                    if (link != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("There is a link: " + link);
                        }
                        try {
                            Hashtable htLinkedPanel = (Hashtable) htPanels.get(link);
                            LinkedItemPanel linkedPanel = (LinkedItemPanel) htLinkedPanel.get("PANEL");
                            linkedPanel.addLinkedItemListener((LinkedItemPanel.LinkedItemListener) paramPanel);
                        } catch (Exception e) {
                            logger.error("Error creating link", e);
                        }
                    }
                    checkForDependency(htArray[i], paramPanel);
                } else {
                    // A fresh exception is logged only to carry a stack trace. No panel is added,
                    // so the entry is skipped when results are collected.
                    logger.error("Unrecognized field type", new Exception("Bad field type"));
                }
            }
            // Put the process description on the panel
            if (pacmanController.getProcessDescription() != null && !pacmanController.getProcessDescription().equals("")) {
                // The description is shown only when it is non-null and non-empty. Its text area
                // is disabled, so it can be scrolled but not edited.
                JPanel descriptionPanel = new JPanel();
                descriptionPanel.setLayout(new BorderLayout());
                JLabel descriptionLabel = new JLabel("Process Description");
                descriptionPanel.add(descriptionLabel, BorderLayout.NORTH);
                String descriptionText = pacmanController.getProcessDescription();
                JTextArea textArea = new JTextArea(descriptionText);
                textArea.setEnabled(false);
                JScrollPane taSP = new JScrollPane(textArea);
                descriptionPanel.add(taSP, BorderLayout.CENTER);
                add(descriptionPanel, BorderLayout.NORTH);
            }
            JPanel topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            topPanel.add(this.tabbedPane, BorderLayout.CENTER);
            add(topPanel, BorderLayout.CENTER);
            JPanel bottomPanel = new JPanel();
            bottomPanel.setLayout(new BorderLayout());
            // The settings bar is created with type 32, the same type makeSetting assigns and the
            // load listener's switch accepts; settings of any other type are ignored.
            slsSettingsOptions = new SettingsLoadAndSavePanel(this.pacmanController.getSettingsController(),
                  32);
            slsSettingsOptions.addLoadSettingsEventListener(new SettingsEventAdapter() {
                public void settingsLoadApplied(SettingsEvent e) {
                    if (e != null) {
                        Setting setting = e.getSetting();
                        if (setting != null) {
                            switch (setting.getType()) {
                                case 32:
                                    try {
                                        //Get the saved settings from the component
                                        String settingsElementString = (String) setting.getValue();
                                        SAXBuilder saxBuilder = new SAXBuilder();
                                        // DOCTYPE declarations are disallowed, so a stored string
                                        // containing one fails to parse; that failure is caught
                                        // and logged below.
                                        saxBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                                        org.jdom.Document doc = saxBuilder.build(new StringReader(settingsElementString));
                                        Element settingsElement = doc.getRootElement();
                                        Hashtable settings = PaCManUtils.getFieldsFromElement(settingsElement);
                                        //If there are saved settings then set them to the controller and build them on the screen.
                                        if (settings != null && settings.size() > 0) {
                                            // The loaded fields replace the controller's fields.
                                            // The main panel is then rebuilt through the parent
                                            // display from the controller's resulting field array,
                                            // which is not this panel's htArray.
                                            pacmanController.setFields(settings, true, true);
                                            Hashtable[] fields = pacmanController.getFields();
                                            dpdParent.buildMainPanel(parent, pacmanController, fields, showdynUIStatus);
                                        } else {
                                            logger.error("Error getting saved Process setting.");
                                        }
                                    } catch (Exception ex) {
                                        logger.error("Error loading settings.", ex);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
            //Add the event for the settings.
            slsSettingsOptions.addPreSaveSettingsEventListener(new SettingsEventAdapter() {

                public void settingsPreSaveApplied(SettingsEvent e) {

                    // first get the values from individual panels
                    for (int i = 0; i < htArray.length; i++) {
                        String id = (String) htArray[i].get("ID");
                        String type = (String) htArray[i].get("TYPE");
                        logger.debug("getting results for " + id + "  the type is: " + type);
                        Hashtable panelTable = (Hashtable) htPanels.get(id);
                        if (type.equalsIgnoreCase("GROUPVAR")) {
                            GroupVariablePanel grpVarPanel = (GroupVariablePanel) panelTable.get("PANEL");
                            grpVarPanel.doApply();
                        }
                    }

                    // Clearing the setting first means a failed collection or serialization leaves
                    // no setting on the bar, rather than an earlier one.
                    slsSettingsOptions.setSetting(null);
                    // Validation is skipped, so a form with invalid or incomplete entries can
                    // still be saved.
                    Hashtable results = getResults(false);
                    if (results == null) {
                        return;
                    }
                    String settingsElementString = null;
                    try {
                        // The panel results go into the controller, which then supplies the
                        // settings table that gets serialized. The session ID, when there is one,
                        // is added under "sessionid".
                        pacmanController.setFields(results);
                        Hashtable settings = pacmanController.getSettings();
                        String sessionID = pacmanController.getSessionID();
                        if (sessionID != null) {
                            settings.put("sessionid", sessionID);
                        }
                        Element settingsElement = PaCManUtils.setFieldsToElement(settings);
                        XMLOutputter xmlOutput = new XMLOutputter();
                        StringWriter stringWriter = new StringWriter();
                        xmlOutput.output(settingsElement, stringWriter);
                        settingsElementString = stringWriter.toString();
                    } catch (Exception ex) {
                        logger.error("Error getting fields while saving setting.", ex);
                    }
                    // A setting is attached only when XML output succeeded; otherwise the bar
                    // keeps the null set above.
                    if (settingsElementString != null) {
                        Setting setting = makeSetting();
                        setting.setValue(settingsElementString);
                        slsSettingsOptions.setSetting(setting);
                    }
                }
            });
            bottomPanel.add(slsSettingsOptions, BorderLayout.CENTER);
            add(bottomPanel, BorderLayout.SOUTH);
        }
        showdynUIStatus.done();
    }
    
    /**
     * This method will take a parameter and find the ID of its top link parent.  
     * This is so that that top level of the link chain can be used to find the dataExplorerController
     * The value returned is either the parent if it is top of a link chain, or the top linkparent.
     */
    private String getTopLinkParent(String param) {
      // Example: C has LINK B, B has LINK A and A has none. getTopLinkParent("C") recurses to B
      // and then to A, and returns "A". An ID with no LINK, or one not found in the array, is
      // returned unchanged, and null returns null.
      String ret = param;
      if ( param != null && this.htArray != null ) {
        for (int i=0; i < this.htArray.length; i++) {
          if ( this.htArray[i].get("ID").equals(param) ) {
            String link = (String)this.htArray[i].get("LINK");
            if ( link != null ) {
              ret = getTopLinkParent(link);
            }
            break;
          }
        }
      }
      return ret;
      
    }
    
    /**
     * Builds the setting the pre-save listener fills. It has type 32 to match the settings bar, an
     * empty context, and a relationship to the current open file's string form when a file is
     * open.
     */
    private Setting makeSetting(){
        Setting ret = new Setting();
        ret.setType(32);
        ret.setContext("");
        //set the relationships based on the current open file if it is available.
        if (this.pacmanController.getCurrentOpenFileInfo() != null){
            ret.setRelationships(new String[]{this.pacmanController.getCurrentOpenFileInfo().toString()});
        }
        return ret;
    }
    
    /**
     * Returns the same array reference the panel was built from, not a copy.
     */
    public Hashtable[] getFieldArray(){
        return this.htArray;
    }

    /**
     * Always reports success; there is nothing to apply at this level.
     */
    boolean doApply() {
        return true;
    }

    /**
     * The first panel for a tab name creates a new tab with a vertical BoxLayout, and later panels
     * for that name stack beneath it. Tabs appear in the order their names first occur. The lookup
     * relies on the tabbed pane's child at a tab's index being that tab's content panel.
     */
    public void addPanelToTab(String tabName, LinkedItemPanel paramPanel) {
        int indexOfTab = this.tabbedPane.indexOfTab(tabName);
        if (indexOfTab > -1) {
            JPanel tabPanel = (JPanel) tabbedPane.getComponent(indexOfTab);
            tabPanel.add(paramPanel);
        } else {
            JPanel tabPanel = new JPanel();
            tabPanel.setLayout(new BoxLayout(tabPanel, BoxLayout.Y_AXIS));
            tabPanel.add(paramPanel);
            tabbedPane.addTab(tabName, tabPanel);
        }
    }

    /**
     * Public entry point: validates every panel and returns null, after a warning dialog, if any
     * of them fails.
     */
    public Hashtable getResults() {
        return this.getResults(true);
    }
    
    /**
     * Returns a table of parameter ID to that panel's result Hashtable. When doValidate is true
     * and any panel fails, it returns null instead.
     */
    private Hashtable getResults(boolean doValidate) {

        Hashtable returnVals = new Hashtable();
        boolean allValid = true;


        // No descriptions gives an empty table, not null.
        if (htArray == null) {
            return returnVals;
        }

        // Every invalid panel selects its own tab, so the tab of the last failing panel in array
        // order is the one left visible.
        if (doValidate) {
            // first check to see if all the panels will validate
            for (int i = 0; i < htArray.length; i++) {
                String id = (String) htArray[i].get("ID");
                if (logger.isDebugEnabled()) {
                    logger.debug("checking isValid for " + id);
                }
                Hashtable panelTable = (Hashtable) htPanels.get(id);
                // Entries without a panel, such as NSELECTED or unrecognized types, are skipped.
                if (panelTable == null) {
                    continue;
                }
                // Only a Boolean false from isValidated counts as a failure.
                if (((LinkedItemPanel) panelTable.get("PANEL")).isValidated().equals(new Boolean(false))) {
                    // Make this the panel that is visible
                    allValid = false;
                    String tabName = (String) htArray[i].get("TABNAME");
                    int indexOfTab = this.tabbedPane.indexOfTab(tabName);
                    this.tabbedPane.setSelectedIndex(indexOfTab);
                }
            }
        }

        if (allValid) {

            // now get the values from individual panels
            for (int i = 0; i < htArray.length; i++) {
                String id = (String) htArray[i].get("ID");
                if (logger.isDebugEnabled()) {
                    logger.debug("getting results for " + id);
                }
                Hashtable panelTable = (Hashtable) htPanels.get(id);
                if (panelTable == null) {
                    continue;
                }
                Hashtable resultsTable = ((LinkedItemPanel) panelTable.get("PANEL")).getResults();
                // A panel that returns no results is recorded as {"CLEARED": true}, so every
                // panelled ID still appears in the returned table.
                if (resultsTable == null) {
                    // A panel without results is marked as a cleared field.
                    resultsTable = new Hashtable(1);
                    resultsTable.put("CLEARED", new Boolean(true));
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("result table is " + resultsTable.toString());
                }
                // A repeated ID shares one htPanels entry, so its result is read twice and stored
                // once under that ID.
                returnVals.put(id, resultsTable);
            }
            return returnVals;
        } else {
            // Put up an error dialog.
            JOptionPane.showMessageDialog(this, "One or more parameters failed validation.", "Input Validation Warning",
                    JOptionPane.WARNING_MESSAGE);
            // Validation failed; callers must treat null as "do not proceed".
            return null;
        }
    }
    
    /**
     * DEPENDSID names an earlier parameter whose panel gets this one as a dependency listener.
     * activateDependencyParent is called each time a dependent is added. An empty or missing
     * DEPENDSID does nothing, and an ID not yet in htPanels is only logged.
     */
    private void checkForDependency(Hashtable htarray, LinkedItemPanel paramPanel) {

    	String dependsid = (String) htarray.get("DEPENDSID");
    	
    	if (dependsid != null && !"".equals(dependsid))
    	{
    		if (logger.isDebugEnabled()) {
                logger.debug("There is a dependsid: " + dependsid);
            }
            try {
                Hashtable htLinkedPanel = (Hashtable) htPanels.get(dependsid);
                LinkedItemPanel linkedPanel = (LinkedItemPanel) htLinkedPanel.get("PANEL");
                linkedPanel.addDependencyItemListener((LinkedItemPanel.LinkedItemListener) paramPanel);
                
                linkedPanel.activateDependencyParent();
            } catch (Exception e) {
                logger.error("Error creating dependsid link", e);
            }

    		
    	}
    		
    }
    

    /**
     * Closes and forgets every DE controller, then closes each recorded panel, then drops
     * htPanels. Afterwards htPanels is null, so close must follow any call to getResults or any
     * use of the settings listeners.
     */
    public void close() {
        // Close our DE controllers.
        logger.debug("Closing ParameterResolutionPanel");
        Iterator deControllerIterator = this.deControllerMap.values().iterator();
        while(deControllerIterator.hasNext()){
          DataExplorerController dec = (DataExplorerController)deControllerIterator.next();
          dec.close();
        }
        this.deControllerMap.clear();
        if ( this.htPanels != null && this.htPanels.size() > 0 ) {
          // Close all of our LinkedItemPanels
          Iterator panelIterator = this.htPanels.values().iterator();
          while (panelIterator.hasNext()) {
            Hashtable panel = (Hashtable)panelIterator.next();
            // Entries always hold a panel when built here, but the null check keeps close from
            // failing on an entry without one.
            LinkedItemPanel item = (LinkedItemPanel)panel.get("PANEL");
            if ( item != null ) {
              item.close();
            }
          }
          this.htPanels.clear();          
        }
        
        this.htPanels = null;
        
    }

}
