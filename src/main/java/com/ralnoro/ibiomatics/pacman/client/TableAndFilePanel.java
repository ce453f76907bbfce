package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.de.applet.DataExplorer;
import com.ralnoro.ibiomatics.de.applet.DataExplorerController;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.sassession.serializable.TableView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements the ability to select a file or table.
 * It creates a File Text Field which cannot be modified and a <i>Browse...</i> button on the 
 * right side.  When users click the <i>Browse...</i> button, they can browse to the file they 
 * want to use.  The text field will be updated with the location of the file.
 * 
 * <br/><br/>
 * The component requires several keys defined in the hash table to be present.  These keys are
 * <b>ID</b>, <b>LABEL</b>, and <b>TYPE</b>.
 * 
 * <br/><br/>
 * In addition, there are several optional keys that can be included:</p><p/><b>REQUIRED</b> - 
 * if you append <b><code>false</code></b> to the REQUIRED key, the component will be not required 
 * and a <i>Clear</i> button is shown.  If appending <b><code>true</code></b>, the component will be 
 * required and the file must be selected in order to be validated.  Appending a <code>null</code> 
 * value will NOT add the asterisk (*) to the label on the panel, but the component stays required.
 * <i>This field is optional</i>
 * 
 * <br/><br/><b>INITIAL</b> - initial data brought in from the previous step
 * <i>This field is optional</i>
 * 
 * <br/><br/><b>BASEOPTION</b> - a string indicating the limitations on how to select a file.
 * <i>This field is optional</i>  If this key is not provided, the user can select any file with 
 * any path.  If this key is provided, it indicates if the file must be selected using a path 
 * relative to the base path.  The possible values include:
 * <br/><br/>N (browsing is disabled)
 * <br/><br/>R (relative ref required) - meaning the user can select any file as long as 
 * it is referenced relative to the base path
 * <br/><br/>B (relative ref required and must be below the base path)
 * <br/><br/>D (relative ref allowed but not required).
 * 
 * <br/><br/><b>BASEFILEINFO</b> - specifies a different relative path base.
 * If this value and <b>BASE</b> are not provided, the currently open file info of the 
 * controller will be used as the base.
 * <br/><br/><b>ENABLE</b> - if you append a <b><code>false</code></b> to the ENABLE key, 
 * the browse and clear buttons will be disabled.  The default setting is 
 * <b><code>true</code></b>.
 * <i>This field is optional</i>
 * 
 * <br/><br/><b>FILETYPES</b> - String array of file types that can be selected from this button.  
 * For example, a String[] of {"sas7bdat"} means that you can only select files with the 
 * sas7bdat extension.
 * <i>This field is optional</i>
 * 
 * <br/><br/><b>MACROVALUE</b> - This value is used for the macro called for setting the result
 * of the panel.
 * <i>This field is optional</i>
 * 
 * <br/><br/><b>DESCRIPTION</b> - help text describing the action of this panel.  
 * If this field is not present, the question mark button will not be created on this panel.  
 * If this field is present, a button will be provided that opens a help dialog with the text.
 * <i>This field is optional</i>
 * 
 * <br/><br/><b>DOMAINS</b> - String[][] indicating a list of domains.  If this field is provided, 
 * the component will behave in 'domain dropdown' mode.  If this field is not provided, the component 
 * will behave in 'browse' mode (Default mode).  List of information in each String array include:
 * <br/>0 - Domain Id<br/>1 - Domain Name
 * <br/><br/><b>TABLEVIEW</b> - TableView to use for the initial value.
 * <br/><i>This field is optional</i>
 */

public class TableAndFilePanel extends LinkedItemPanel implements LinkedItemPanel.LinkedItemListener {
    private static final String CLASS_NAME = TableAndFilePanel.class.getName();
    private static final Log logger = LogFactory.getLog(CLASS_NAME);
    
    // Id is the xml variable name
    private String id = null;
    
    // Macro Value of this component
    private String macroVal = null;
    // last FileInfo obtained for this panel
    private FileInfo resultFileInfo = null;
    private JTextField value = null;
    
    private JButton browseButton = null;
    
    // if required is true, you have to select something in order to be validated.  if required is false,
    // the field may not have a value selected, but can be submitted anyway.
    private boolean reqBool = true;

    // the selection type
    private String type = null;
    // file types allowed to be selected
    private String[] fileTypeArray = null;
    
    // resultDomainID if CDV is on
    private String resultDomainID;
    
    // TableView selected if someone explores the CDV
    private TableView resultTableView = null;
    
    // combo box for domains
    private JComboBox cboDomains = null;
    
    // data explorer button
    private JButton exploreButton = null;
    
    // clear button for both file and CDV mode
    private JButton clearButton = null;
    
    // indicates whether or not the user can write a file
    private boolean isWriteFile = false;
    
    // FileInfo or domain id String
    private Object initialTable = null;
    
    // Handles association with the dependent parent.
    private TFDocumentListener documentListener = null;

	// Used for combo box handling (if domains were passed in).  A null value will be used if domains were not present
	private String[][] domains = null;
	
	// Initial field values, copied into each table returned after a file selection
	private Hashtable initialFieldHash = null;
	
	// Enable Explore button
	private boolean enableExplore = false;
	
    // Determines if we have a table/view box or file selector
    private boolean isCDVMode = false;

    // Dataexplorer controller used for getting tableviews
    private DataExplorerController deController = null;

    private DataExplorer dataExplorer = null;
    
    // base option for determining relative path usage
    // ie - must specify R or B or ??
    private String baseOption = null;
    
    // baseFileInfo (src) for this panel
    private FileInfo baseFileInfo = null;
    
    public TableAndFilePanel(Hashtable ht, PaCManController sc, DataExplorerController deCon) {
        super(ht,sc);
        initialFieldHash = ht;
        deController = deCon;
        
        // assign the type from the hash table
        type = (String)ht.get("TYPE");            
        
        // assign the id...
        id = (String)ht.get("ID");
        
        // determine the mode
        domains = (String[][])ht.get("DOMAINS");
        // Which mode the panel uses depends only on whether DOMAINS is present. In CDV mode only
        // cboDomains is built and value and browseButton stay null. In file mode cboDomains stays
        // null, so every later branch on isCDVMode must touch only the matching components.
        isCDVMode = (domains != null);

        // assign the label and description from the hash table
        String labelStr = (String)ht.get("LABEL");
        String descrString = (String)ht.get("DESCRIPTION");
        
        // place in the macro value, if there's one
        macroVal = (String)ht.get("MACROVALUE");
        
        // determine if this field is required, default to true
        Boolean required = (Boolean)ht.get("REQUIRED");
        
        // assume it is required unless false is appended to the key
        if (required != null) {
            // A REQUIRED of null leaves reqBool at true without adding the asterisk. Only an
            // explicit false makes the field optional, which also shows the Clear button.
            if (required.booleanValue()) {
                // add "*" 
                labelStr = "*" + labelStr;
            }
            else {
                this.reqBool = false;
            }
        }
        
        // variable indicating whether or not the value is editable
        boolean enabled = (((Boolean)ht.get("ENABLE")) == null ? 
                true : ((Boolean)ht.get("ENABLE")).booleanValue());
        
        // variable indicating whether or not the explore button should be allowed
        enableExplore = (((Boolean)ht.get("ENABLEEXPLORE")) == null ? 
                true : ((Boolean)ht.get("ENABLEEXPLORE")).booleanValue());
        
        isWriteFile = (((Boolean)ht.get("WRITEFILE")) == null ? 
                false : ((Boolean)ht.get("WRITEFILE")).booleanValue());

        // table view that may have been specified
        resultTableView = (TableView)ht.get("TABLEVIEW");
        
        // initial data passed in from the previous step
        initialTable = ht.get("INITIAL");
        // A FileInfo INITIAL seeds the file result and a String seeds the domain id. Any other
        // type leaves both results null while initialTable is still non-null, which counts as
        // having an initial value in the enable checks below.
        if (initialTable instanceof FileInfo) {
            resultFileInfo = (FileInfo)initialTable;
        }
        else if (initialTable instanceof String) {
            resultDomainID = (String)initialTable;
        }
        
        // file types allowed to be selected
        fileTypeArray = (String[])ht.get("FILETYPES");
        
        // base option for selecting a file
        baseOption = (String)ht.get("BASEOPTION");
        
        // specifically provided base file info (src)
        baseFileInfo = (FileInfo)ht.get("BASEFILEINFO");
        // The mere presence of a BASE key, whatever its value, stops the fallback to the
        // controller's currently open file. In that case baseFileInfo stays null unless
        // BASEFILEINFO was given.
        if (baseFileInfo == null && ht.get("BASE") == null) {
            // if we did not expressly define a base file info, use the globally defined baseFileInfo
            // from pacman controller
            baseFileInfo = pacmanController.getCurrentOpenFileInfo();
        }
        
        // Setup the grid bag layout
        GridBagLayout gridbag = new GridBagLayout();
        this.setLayout(gridbag);
        
        GridBagConstraints c = new GridBagConstraints();
        
        // Add the label to the panel
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        
        label = new JLabel(labelStr);
        gridbag.setConstraints(label, c);
        this.add(label);
        
        // create the event handler for the explore button
        exploreButton = new JButton("Explore...");
        exploreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The explorer dialog is created once and reused on later clicks. close() shuts it
                // without saving.
                if (dataExplorer == null) {
                    dataExplorer = new DataExplorer(new Hashtable(), deController);
                    dataExplorer.setFileOpenOperationsEnabled(false);
                }
                
                // With no table view yet, the file is resolved against the base and handed to the
                // explorer controller. This relies on resultFileInfo being set, which is why the
                // explore button is only enabled once a file or initial value exists.
                if (resultTableView == null) {
                    deController.setSelectedInputFiles(
                            new FileInfo[] {resultFileInfo.resolveRelativePathToBase(baseFileInfo)}, 
                            deController.determineTransformation(new FileInfo[] {resultFileInfo.resolveRelativePathToBase(baseFileInfo)}), 
                            true);
                    
                    // The table view produced by the explorer is kept, so later explores and
                    // selection updates reuse it instead of asking the controller again.
                    resultTableView = deController.getCurrentTableView();
                    
                    // TODO: Add error handling
                    // This might happen if we can't figure out how to use the file	
                    if (resultTableView != null) {
                        // Only ID and DEID are sent, so the step learns which explorer table view
                        // now backs this field.
                        Hashtable ht = new Hashtable(2);
                        ht.put("ID",id);
                        ht.put("DEID",resultTableView.getDEID());
                        
                        try {
                            pacmanController.setField(id,ht);
                        } catch (Exception ex) {
                            PaCManController.handleException(
                                    TableAndFilePanel.this,
                                    "An error occurred exploring the table." +
                                    "  This may negatively impact this process.", ex);
                        }
                    }
                }
                else {
                    // An existing table view is reopened as is, keeping any state the user built
                    // in an earlier explore.
                    deController.setCurrentTableView(resultTableView, deController.determineTransformation(resultTableView));
                }                    
                
                dataExplorer.showDialog(null);
            }
        });

        
        if (!isCDVMode) {
            // File name display
            value = new JTextField(30);
            
            // get the selector
            pacmanController.getSelectorController();
            
            // Check to see if we can call the defaults on initialization
            if (resultFileInfo != null) {
                if (logger.isDebugEnabled()) {
                	logger.debug("The default hashtable for " + type);
                }
            	
            	if (logger.isDebugEnabled()) {
            		logger.debug(resultFileInfo);
            	}
            	
            	// When enabled, the initial file goes through the full selection path: setField,
            	// table view lookup and listener notification. When disabled, only the displayed
            	// text is set and nothing is pushed to the controller.
            	if (enabled) {
	            	// Call the doFileSelectionChanged
	                Hashtable inputFiles = new Hashtable(1);
	                // Selection hashtables are keyed by Integer index. Only key 0 is ever read,
	                // matching the single-selection dialog.
	                inputFiles.put(new Integer(0), resultFileInfo);
	                
	                this.doFileSelectionChanged(inputFiles);
            	}
            	else {
            		// just set the label
            		setFileLabel(resultFileInfo);
            	}
            }            
            
            // make sure it's not editable
            value.setEditable(false);
                		
            // file browse button
            browseButton = new JButton("Browse...");
            
            // Add the event handler
            browseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // get the selector controller
                    SelectorController sel = pacmanController.getSelectorController();
                    
                    Hashtable props = new Hashtable();
                    props.put("dialogMode", "open");
                    props.put("itemsOrContainers", "items");
                    if (!isWriteFile) {
                        props.put("includeSASLibs", "true");
                    }
                    props.put("selectMultiple", "false");
                    props.put("includeAllFilter", "false");
                    
                    // Determine base path information
                    props.put("relativeEnabled", "relative");
                    if (baseFileInfo != null) {                 
                        props.put("relativeRoot", baseFileInfo);
                        // "D" makes relative references optional. The R and B branches below
                        // overwrite it with "Y".
                        props.put("relativeOnly", "D");
                    }
                    else {
                        props.remove("relativeEnabled");
                        props.remove("relativeRoot");

                    	// force R
                        if ("R".equalsIgnoreCase(baseOption) || "B".equalsIgnoreCase(baseOption)) {
                            // throw a message if we don't have a base path, but we should
                            JOptionPane.showMessageDialog(TableAndFilePanel.this, 
                                    "Only a relative reference is allowed for this selection.  However, no base path could be determined.", 
                                    "No Base Path", JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                    }
                    
                    // force R
                    if ("R".equalsIgnoreCase(baseOption)) {                    
                        props.put("relativeOnly", "Y");
                    }
                    	
                    // force B
                    else if ("B".equalsIgnoreCase(baseOption)) {
                        props.put("relativeOnly", "Y");
                        // B additionally keeps the user at or below the base path.
                        props.put("restrictToRelativeRoot", "Y");
                    }                    
                    
                    String label = "";
                    // Types other than INTABLE and INCATALOG pass an empty category list. The
                    // filters then come only from FILETYPES and the all-files filter.
                    String categories[] = new String[0];
                    if ("INTABLE".equalsIgnoreCase(type)) {
                        label = (String)sel.getCategoryList().get("TABLE");
                        categories = new String[] {"TABLE","TBVXML","VIEW"};
                    }
                    else if ("INCATALOG".equalsIgnoreCase(type)) {
                        label = (String)sel.getCategoryList().get("CATALOG");
                        categories = new String[] {"CATALOG"};
                    }
                    else {
                        // all file filter
                        props.put("includeAllFilter", "true");                    
                        if (fileTypeArray != null && fileTypeArray.length > 0 ) {
                            // The first FILETYPES entry doubles as the filter name. For example,
                            // {"sas7bdat"} shows a filter named "sas7bdat".
                            label = fileTypeArray[0];
                        }
                        else {
                            label = "Files";
                        }
                    }
                    
                    // need to load a hash table with all of the extensions of the file types
                    Hashtable filterHash = new Hashtable();
                    Hashtable fileTypes = sel.getFileListFromTypes(categories);
                    
                    // Load the file list if we provide that argument
                    if (fileTypeArray != null && label != null) {
                        // If the category lookup below returns types, the entry under the same
                        // label is replaced by those extensions. FILETYPES then only takes effect
                        // when no categories apply.
                        filterHash.put(label, fileTypeArray);
                        props.put("defaultFilter", label);
                    }

                    // if the filetype hash from above isn't null, assign it to filter hash	                
                    if (fileTypes != null) {
                        List fileTypeKeys = new ArrayList(Collections.list(fileTypes.keys()));
                        if ("INTABLE".equalsIgnoreCase(type)) {
                            // TBVXML is added to the table filter so table view files can be
                            // picked as table input.
                            fileTypeKeys.add("TBVXML");
                        }
                        
                        filterHash.put(label, (String[])fileTypeKeys.toArray(new String[0]));

                        // create a string array from the categories
                        for (Enumeration i = fileTypes.keys(); i.hasMoreElements();) {
                            String key = (String)i.nextElement();
                            String value = (String)fileTypes.get(key);

                            // Each extension also gets its own filter, named by the selector's
                            // display value for that extension.
                            filterHash.put(value, new String[] {key});
                        }
                    }

                    // default the selection to the label
                    props.put("defaultFilter", label);                    
                    props.put("filterHash", filterHash);
                        
                    // set starting file, if any
                    if (resultFileInfo != null) {
                        props.put("startingFile", resultFileInfo);
                    }
                    
                    // Set the calling class
                    props.put("sourceApplication", CLASS_NAME);
                    
                    SelectorItemChooser sp = new SelectorItemChooser(props, sel);

                    FileInfo selectedFile = null;
                    try {
                        // the return type is a hashtable with the key of the fileinfo string
                        Hashtable inputFiles = sp.showDialog(TableAndFilePanel.this);
                                                
                        if (inputFiles != null && inputFiles.size() > 0) {
                           // Only the first selection is used; selectMultiple is false.
                           selectedFile = (FileInfo)inputFiles.get(new Integer(0));

                           sel.putFilesOnServer(inputFiles, baseFileInfo);
                           
                           FileInfo[] list = null;
                           // A TBVXML selection is accepted only if it references exactly one data
                           // file. On zero or several the method returns before any state changes,
                           // so the previous selection stays in place.
                           if ("TBVXML".equalsIgnoreCase(selectedFile.getExtension())) {
                               Hashtable ret = sel.getTableViewDataFiles(selectedFile.resolveRelativePathToBase(baseFileInfo));
                               list = (ret != null)? (FileInfo[])ret.get("files"): null;
                               if (list == null || list.length == 0) {
                                   JOptionPane.showMessageDialog(
                                           TableAndFilePanel.this, 
                                           "The TableView selected does not reference any data.  You must select another input.", 
                                           "No Data.", JOptionPane.INFORMATION_MESSAGE);
                                   return;
                               }
                               else if (list.length != 1){
                                   JOptionPane.showMessageDialog(
                                           TableAndFilePanel.this, 
                                           "The TableView selected references more than one data set.  " +
                                           "Currently, this is not supported.  You must select another input.", 
                                           "Too Many Data References.", JOptionPane.INFORMATION_MESSAGE);
                                   return;
                               }
                           }
                           
                           // reset this value to be safe
                           resultTableView = null;
                           
                           // Do the file selection changed function
                           selectedFile = doFileSelectionChanged(inputFiles);

                           exploreButton.setEnabled(enableExplore);
                        }
                    }
                    catch (Exception ex) {
                        logger.error("Error selecting file.", ex);                

                        PaCManController.handleException(
                                TableAndFilePanel.this,
                                "An error occurred when selecting the file '" +
                                selectedFile + ".  This may negatively impact this process.", ex);

                    }
                }
            });
            
            // add the event handler to the clear button
            clearButton = new JButton("Clear");
            clearButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Both results are cleared before the call so that getResults returns null and
                    // the step sees an empty value.
                    resultTableView = null;
                    resultFileInfo = null;
                    
                    doFileSelectionChanged(null);
                    
                    // disable the explore button, nothing is selected anymore
                    exploreButton.setEnabled(false);
                }
            });
            
            // enable or disable the browse and clear buttons.
            // if it is disabled but required without an initial value,
            // still allow the user to browse.
            if (!enabled) {
                // A disabled field that is required but has no initial value still allows browsing
                // unless BASEOPTION is N. Otherwise it could never be validated.
                browseButton.setEnabled(false);
                clearButton.setEnabled(false);
                
                // if it's required, it should still be able to be set
                if (this.reqBool && initialTable == null) {
                    browseButton.setEnabled(!"N".equalsIgnoreCase(baseOption));
                }
            }
            else {
                browseButton.setEnabled(!"N".equalsIgnoreCase(baseOption));
                clearButton.setEnabled(true);
            }
            
            // enable explore button if enabled
            exploreButton.setEnabled(this.enableExplore && initialTable != null);
            
            // Set up for value text box, produces this panel:>
            // |________________________|<browse>|<explore>|<clear>|
            // Place the value text box
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            
            gridbag.setConstraints(value, c);
            this.add(value);
            
            // place the browse button
            c.gridx = 1;
            c.gridy = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.EAST;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(2,2,2,2);
            
            gridbag.setConstraints(browseButton, c);
            this.add(browseButton);
            
            // place the explore button
            c.gridx = 2;
            c.gridy = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.EAST;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(2,2,2,2);
            gridbag.setConstraints(exploreButton, c);
            this.add(exploreButton);
            
            // if not intable, hide the explore button
            exploreButton.setVisible("INTABLE".equalsIgnoreCase(type));
            
            // place the clear button
            c.gridx = 3;
            c.gridy = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.EAST;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(2,2,2,2);
            gridbag.setConstraints(clearButton, c);
            this.add(clearButton);

            // setting the visibility of the clear button
            clearButton.setVisible(!this.reqBool);
        }
        else {
            // Create the cbo to hold the domains.
            // |________________________|<explore>|<clear>|
            cboDomains = new JComboBox(new DefaultComboBoxModel(
					(domains != null)? domains: new String[] {} ));
            // This listener is added before the initial selection further down. That selection
            // therefore runs doCDVFileSelectionChanged and pushes the initial domain to the
            // controller.
            cboDomains.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {  
				    // A new domain invalidates any table view from an earlier selection or from
				    // TABLEVIEW.
				    resultTableView = null; // clear out the initial selection.
					doCDVFileSelectionChanged();
			    }       
			  });
            cboDomains.setRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				    Object ret = value;
	                if (value instanceof String[]) {
	                    // Items are String[] of {domain id, domain name}, and only the name at
	                    // index 1 is displayed.
	                    ret = ((String[])value)[1];
				    }
					
					return super.getListCellRendererComponent(list, ret, index, isSelected, cellHasFocus);
				}});

            // setup the constraints so that the combo box can be placed
            // in the form and populated.
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.CENTER;
            c.fill = GridBagConstraints.HORIZONTAL;
            // place the component onto the panel
            gridbag.setConstraints(cboDomains, c);
            this.add(cboDomains);
            
            // place the explore button next to the combo box
            c.gridx = 1;
            c.gridy = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.EAST;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(2,2,2,2);
            gridbag.setConstraints(exploreButton, c);
            this.add(exploreButton);
            
            // if not intable, hide the explore button
            exploreButton.setVisible("INTABLE".equalsIgnoreCase(type));
            
            // Create the clear button.
            // |________________________|<explore>|<clear>|
            //
            clearButton = new JButton("Clear");
            clearButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cboDomains.setSelectedIndex(-1);
                    
                    // disable the explore button, nothing is selected anymore
                    exploreButton.setEnabled(false);
                }
            });

            // setup the constraints so the clear button can be placed
            c.gridx += 1;
            c.gridy = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.EAST;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(2,2,2,2);
            // place it onto the panel
            gridbag.setConstraints(clearButton, c);
            this.add(clearButton);
            
            // set the visible property of the clear button
            clearButton.setVisible(!this.reqBool);

            // make the combo box editable or not based on the 'enabled' flag.
            if(!enabled) {
	            // Editability of a combo box controls typing a value, not choosing from the list.
	            cboDomains.setEditable(false);
	            
	            // if it's required, it should still be allowed to be set
	            if (this.reqBool && initialTable == null) {
	                // A required field with no initial value can still be filled by choosing
	                // from the list.
	                cboDomains.setEditable(false);
	            }
            }
            
            exploreButton.setEnabled(this.enableExplore && resultTableView != null);
            
            // have to initially set the selection on the domain combo box since its populated
            // AFTER the action handler is setup for the component.
            if (cboDomains.getItemCount() > 0 && resultDomainID != null) {
	            // The domain is matched by id, which is element 0 of each item. If no id matches,
	            // nothing is selected.
	            for(int i = 0; i < cboDomains.getItemCount(); i++) {
					String[] domainInfo = (String[])cboDomains.getItemAt(i);
									
					if( resultDomainID.equals(domainInfo[0]) ) {
						cboDomains.setSelectedIndex(i);
						break;
					}
	            }
            }
            else {
	            // No initial domain means no selection, so the step starts with an empty value.
	            cboDomains.setSelectedIndex(-1);
            }
        }
        

        // add in description button
        if (descrString != null) {
	        ImageIcon questionMark = RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/tphelp.gif");
	        JButton helpButton = new JButton(questionMark);
	        // The help dialog title includes the asterisk when the field is required.
	        final String helpTitle = labelStr;
	        helpButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent ae) {
	                new HelpDialog(descrString, 40, helpTitle);
	            }
	        });
	        helpButton.setPreferredSize(new Dimension(20, 20));
	        helpButton.setMaximumSize(new Dimension(20, 20));
	        helpButton.setMinimumSize(new Dimension(20, 20));
	        helpButton.setMargin(new Insets(0, 0, 0, 0));
	        
	        // Setup the constraints for the help button
	        c.gridx = 3;
	        c.gridy = 0;
	        c.weightx = 0.0;
	        c.weighty = 0.0;
	        c.anchor = GridBagConstraints.EAST;
	        c.fill = GridBagConstraints.NONE;
	        c.insets = new Insets(2,2,2,2);
	        
	        // place the help button
	        gridbag.setConstraints(helpButton, c);
	        this.add(helpButton);        
        }
        
        // Fix the height of the panel and limit its width.
        this.setMinimumSize(new Dimension(500,50));
        this.setPreferredSize(new Dimension(500,50));
        this.setMaximumSize(new Dimension(1000,50));
    }

    /**
     * Run when the file selection changes.  This updates 
     * the label, logs the selection, and then updates the 
     * variables hash table
     */
    private FileInfo doFileSelectionChanged(Hashtable inputFiles) {
        SelectorController sel = pacmanController.getSelectorController();

        // the return type is a hashtable with the key of the fileinfo string
        try {
            // A null table means the Clear button was pressed. A table without key 0 is treated
            // the same way for the macro value.
            if (inputFiles != null) {
                resultFileInfo = (FileInfo)inputFiles.get(new Integer(0));
                // The selection is put on the server relative to the current base before it is
                // processed further.
                inputFiles = sel.putFilesOnServer(inputFiles, baseFileInfo);
                if (resultFileInfo == null) {
                    macroVal= null;
                }
                else {
                    macroVal = (String)initialFieldHash.get("MACROVALUE");
                }
            }
            else {
                // user clicked clear button --> clear out macro value
                macroVal= null;
            }

            FileInfo[] list = null;
            if (resultFileInfo != null && 
                    "TBVXML".equalsIgnoreCase(resultFileInfo.getExtension())) {
                Hashtable ret = sel.getTableViewDataFiles(resultFileInfo.resolveRelativePathToBase(baseFileInfo));
                list = (ret != null)? (FileInfo[])ret.get("files"): null;
                // For a TBVXML the first referenced data file is displayed instead of the view
                // file. If no data files are found, the label is left as it was.
                if (list != null && list.length > 0) {
                    setFileLabel(list[0]);
                }
            }
            else {
                // always set the label from here, since this handler is only called when item state changes.
                setFileLabel(resultFileInfo);
            }
            
            logger.debug("here is the return hashtable from the selector: " + resultFileInfo);
            
            // set the return value with a copy of the initial field hash -->
            // makes sure values in here do not go away when the step updates
            // its parameter panels.
            Hashtable returnTable = new Hashtable(initialFieldHash);
            Hashtable resTemp = getResults(true);
            if (resTemp != null) {
            	returnTable.putAll(resTemp);
            }
            
            // only set the field when no table view is assigned yet, so the
            // currently assigned table view is kept.
            if (resultTableView == null) {
                // Set the field which will resolve macros for the step and retrieve
                // the data for rendering information about the data.
                returnTable = pacmanController.setField(id, getResults(true));    
                // setField's reply replaces the merged table, so its TABLEVIEW, _MSG_ and _ERROR_
                // entries decide what happens below.
                resultTableView = (returnTable == null)?
                        null:
                        (TableView)returnTable.get("TABLEVIEW");
            }

            if(deController != null) {
                deController.setCurrentTableView(
                        resultTableView, 
                        (resultTableView != null)? deController.determineTransformation(resultTableView): null);
            }
            
            // A null reply still notifies listeners. An _ERROR_ reply only shows the message, and
            // listeners are not notified.
            if (returnTable == null) {
                fireItemChanged(returnTable);
            }
            else if (returnTable.containsKey("_MSG_")) {
                JOptionPane.showMessageDialog(this, 
                        (String)returnTable.get("_MSG_"), 
                        "Warning", JOptionPane.WARNING_MESSAGE);
                fireItemChanged(returnTable);
            }
            else if (returnTable.containsKey("_ERROR_")) {
                JOptionPane.showMessageDialog(this, 
                        (String)returnTable.get("_ERROR_"), 
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
            else {
                this.label.setForeground(Color.black);
                fireItemChanged(returnTable);
            }
        }
        catch (Exception ex) {
            PaCManController.handleException(
                    this,
                    "An error occurred when selecting the file '" +
                    resultFileInfo + ".  This may negatively impact this process.", ex);
        }
        // The file is returned even when processing failed, so the caller's view of the selection
        // matches this panel's state.
        return resultFileInfo;
    }
    
    /**
     * Set the file Label from the given resultFileInfo
     */
    private void setFileLabel(FileInfo file) {
        String dispFile = null; 
        if (file != null) {
            dispFile = SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S");
        }
        value.setText(dispFile);
        value.setCaretPosition(0);
        value.setToolTipText(dispFile);
    }

    private void doCDVFileSelectionChanged() {
        // After setSelectedIndex(-1) there is no selected item, and the domain id becomes null.
        String[] domainInfo = (String[])cboDomains.getSelectedItem();
        
        // set the table view name.
        resultDomainID = (domainInfo == null)? null : domainInfo[0];
        
        try {
            // Set the field which will resolve macros for the step and retrieve
            // the data for rendering information about the data.
            Hashtable returnTable = pacmanController.setField(id, getResults(true));

            // A null reply keeps the current table view, which the combo listener has already
            // cleared.
            if (returnTable != null) { 
                resultTableView = (TableView)returnTable.get("TABLEVIEW");
            }
            if(deController != null) {
                deController.setCurrentTableView(
                        resultTableView, 
                        (resultTableView != null)? deController.determineTransformation(resultTableView): null);
            }

            if (returnTable == null) {
                fireItemChanged(returnTable);
            }
            else if (returnTable.containsKey("_MSG_")) {
                JOptionPane.showMessageDialog(this, 
                        (String)returnTable.get("_MSG_"), 
                        "Warning", JOptionPane.WARNING_MESSAGE);
                fireItemChanged(returnTable);
            }
            else if (returnTable.containsKey("_ERROR_")) {
                JOptionPane.showMessageDialog(this, 
                        (String)returnTable.get("_ERROR_"), 
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
            else {
                this.label.setForeground(Color.black);
                fireItemChanged(returnTable);
            }

            // enable the explore button, based on what was selected
            exploreButton.setEnabled(this.enableExplore && resultTableView != null);
        }
        catch (Exception ex) {
            PaCManController.handleException(
                    this,
                    "An error occurred when selecting the domain '" +
                    domainInfo[0] + ".  This may negatively impact this process.", ex);
        }        
    }        

    /**
     * Passes on the itemChanged event to the listeners of this panel.
     */
    public void itemChanged(LinkedItemEvent e) {
        if (logger.isDebugEnabled()) {
            logger.debug("Responding to itemChanged in " + this.getClass().getName() + " on " + e.getSource());
        }
                
        // Listeners are told of the change with no data, only that something changed.
        fireItemChanged(null);
    }
      
    /**
     * Enables, disables or hides the panel's components depending on the state
     * and value of the dependency parent, then passes the change on.
     */
    public void dependencyChanged(LinkedItemEvent e) {
        LinkedItemPanel.DependencyAttributes curDepAttrs = 
            (LinkedItemPanel.DependencyAttributes)e.getData();
        
        dependentMACROVALUE = curDepAttrs.getCurrentValue();
        currentDepState = curDepAttrs.getDependencyState();
        
        // handle GRAYED_OUT and INVALID state
        if (currentDepState.equals("Active")) {
        
            // handle MATCHES expression and DOESNT MATCH expression states
            if (dependentMACROVALUE != null && (dependsExpression != null)) { 
                // dependsAction is applied when the parent's value matches the expression, and its
                // inverse when it does not. It either shows or hides the panel, or enables or
                // disables the controls, depending on hideInvalidParms.
                if ( dependentMACROVALUE.matches(dependsExpression) ) {

                    if (hideInvalidParms==true) {
                        setVisible(dependsAction);    
                    }
                    else {
                        if(!isCDVMode) {
                        	value.setEnabled(dependsAction);
                        	browseButton.setEnabled(dependsAction);
                        }
                        else {
                        	cboDomains.setEnabled(dependsAction);
                        }
                        if(label != null) {
                            label.setEnabled(dependsAction);
                        }
                    }   

                    // The dependency property is updated to the same on/off value that was applied
                    // to the controls.
                    updateDependencyProperty(dependsAction);
                }
                else {
                    if (hideInvalidParms==true) {
                        setVisible(!dependsAction);
                        
                    }
                    else {
                        if(!isCDVMode) {
	                        value.setEnabled(!dependsAction);
	                        browseButton.setEnabled(!dependsAction);
                        }
                        else {
                        	cboDomains.setEnabled(!dependsAction);
                        }
                        
                        // Here we gray out the label also
                        if(label != null) {
                            label.setEnabled(!dependsAction);
                        }
                    }
                   
                    updateDependencyProperty(!dependsAction);
                }
            }
        }
        else {
            
            dependentMACROVALUE = "";
            updateDependencyProperty(false);
            if (hideInvalidParms==true) {
                setVisible(false);                
            }
            else {
                if(!isCDVMode) {
	                value.setEnabled(false);
	                browseButton.setEnabled(false);
                }
                else {
                	cboDomains.setEnabled(false);
                }
               
                // Here we gray out the label also
                if(label != null) {
                    label.setEnabled(false);
                }
            }
        }
        
        // Children receive this panel's display text: the file label, or the domain name in CDV
        // mode, with an empty string when nothing is selected.
        this.fireDependencyChanged(new LinkedItemPanel.DependencyAttributes(!isCDVMode ? value.getText() : ((cboDomains.getSelectedItem() != null)? ((String[])cboDomains.getSelectedItem())[1] : ""), (String)getDependencyProperty()));        
    }
      
    /**
     * Used for activation of the parent
     */
    public void activateDependencyParent() {
        
        // The current state is sent first, so dependents are correct before any edit happens.
        // After that, each change to the value re-sends it.
        this.fireDependencyChanged(new LinkedItemPanel.DependencyAttributes(!isCDVMode ? value.getText() : ((cboDomains.getSelectedItem() != null)? ((String[])cboDomains.getSelectedItem())[1] : ""), (String)getDependencyProperty()));
        
        // Listen for value changes on this object so the dependent fields get updated.
        if(!isCDVMode) {
	        documentListener = new TFDocumentListener();
	        this.value.getDocument().addDocumentListener(documentListener);
        }
        else {
        	cboDomains.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						updateDependencyProperty(true);
						fireDependencyChanged(new DependencyAttributes(
								(cboDomains.getSelectedItem() != null)? ((String[])cboDomains.getSelectedItem())[1] : "",
								(String)getDependencyProperty()));
					}
        		});
        }
    }    
    
    public void basePathChanged(LinkedItemEvent e) {
        if (logger.isDebugEnabled()) {
            logger.debug("Responding to basePathChanged in " + this.getClass().getName() + " on " + e.getSource());
        }
        
        // if this is not a domain drop down, clear the file selection and get
        // a new selection based on the relative base path criteria.  This is
        // used for input files, output files, and input/output files
		if(domains == null) {
            // set the baseFileInfo
	        baseFileInfo = (e.getData() != null) ? (FileInfo)e.getData() : null;

	        FileInfo currentDestFileInfo = resultFileInfo;
	        // When nothing is selected yet, a relative initial file is reconsidered against the
	        // new base.
	        if (currentDestFileInfo == null && initialTable != null && 
	        		"RELATIVE".equals(((FileInfo)initialTable).getSource())) {
	            currentDestFileInfo = (FileInfo)initialTable;
	        }
	        // A relative selection survives a base change only if it still exists under the new
	        // base. A failed existence check drops it too.
	        if (currentDestFileInfo != null && "RELATIVE".equals(currentDestFileInfo.getSource())) {
	            FileInfo testResolveRelative = 
	                currentDestFileInfo.resolveRelativePathToBase(baseFileInfo);

	            try {
	                if (!pacmanController.getSelectorController().fileInfoExists(testResolveRelative)) {
	                    currentDestFileInfo = null;
	                }
	            }
	            catch (Exception ex) {
	                logger.error("Error determining if fileInfoExists", ex);
	                currentDestFileInfo = null;
	            }
	        }
	        
	        // Changing the base invalidates any table view built from the old resolved path.
	        resultTableView = null;
            resultFileInfo = currentDestFileInfo;
	        
	        // enable the explore button if there is a file to explore
	        exploreButton.setEnabled(this.enableExplore && resultFileInfo != null);
	        
	        // finally, process the selection
	        Hashtable inputFiles = new Hashtable(1);
	        if (resultFileInfo != null) {
	        	inputFiles.put(new Integer(0), resultFileInfo);
	        }
	        doFileSelectionChanged(inputFiles);
		}        
    }

    /**
     * valid if (required or dependency is active and not grayed out
     * must have a resultFile or resultDomainId
     */
    public Boolean isValidated() {
        // Ensure a value has been selected and it is valid...
        if (isDependencyStateValid() && this.reqBool && resultFileInfo == null && resultDomainID == null) {
            // not valid, set foreground to red
            if (label != null) {
                label.setForeground(Color.red);
            }
            return new Boolean(false);

        }
        else {
            // valid
            if (label != null) {
                label.setForeground(Color.black);
            }
            return new Boolean(true);
        }
    }

    /**
     * Retrieve a return hashtable object containing this component's
     * values.
     */
    public Hashtable getResults() {
        return this.getResults(false);
    }
 
    // valid as long as dependency is ok 
    // doesnt matter what REQUIRED is
    private Hashtable getResults(boolean skipDependencyCheck) {
        // The public overload hides the value while the dependency is not valid. Internal callers
        // pass true to always report it.
        if (!isDependencyStateValid() && !skipDependencyCheck) {
            return null;
        }
        
        // With no file and no domain, the step receives null rather than an empty result.
        if (resultFileInfo == null && resultDomainID == null) {
            return null;
        }
        
        Hashtable returnVals = new Hashtable();
        returnVals.put("ID", this.id);
        // A file takes precedence over a domain id when both are set.
        returnVals.put("RESULT", (resultFileInfo != null)? resultFileInfo : resultDomainID);
        if (macroVal != null) {
            returnVals.put("MACROVALUE", this.macroVal);
        }
        return returnVals;
    }
    
    /**
     * This is called by a parent container when the container is closing off
     * and the widgets need to clean up.
     */
    public void close() {
        // special case for data explorer, force to not save before closing
        if (dataExplorer != null) {
            dataExplorer.close(false);
        }
        
        super.close();
    }

    /**
     * Handle dependency Document changed listening (MACROVALUE).
     */
    class TFDocumentListener implements DocumentListener {
        /**
         * Attribute changes do not change the text, so only inserts and removals are passed on.
         */
        public void changedUpdate(DocumentEvent e) {
        }

        public void insertUpdate(DocumentEvent e) {
            // Each text change turns the dependency property on and re-sends the current display
            // value to dependents.
            updateDependencyProperty(true);
            fireDependencyChanged(new DependencyAttributes(!isCDVMode ? 
            		value.getText() : 
            		((cboDomains.getSelectedItem() != null)? 
            				((String[])cboDomains.getSelectedItem())[1]: 
                    		""), (String)getDependencyProperty()));
        }

        public void removeUpdate(DocumentEvent e) {
            updateDependencyProperty(true);
            fireDependencyChanged(new DependencyAttributes(!isCDVMode ? 
            		value.getText() : 
            		((cboDomains.getSelectedItem() != null)? 
            				((String[])cboDomains.getSelectedItem())[1]: 
                    		""), (String)getDependencyProperty()));
        }
    }
}
