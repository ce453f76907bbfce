/*
 * Edits the settings of one input-file attribute in a Swing panel: a file type, a path option
 * code, an optional base path parameter, a default file with its own buttons, and a write-file
 * flag. setValues loads these from an attribute table and a defaults table, and getValues writes
 * them back into the table the parent panel builds, so a caller loads before it reads. The chosen
 * default file lives in defaultVal under the key "file". The Browse, View and Clear buttons, the
 * write-file checkbox and the base path listener all read or replace that table. File choosing and
 * catalog editing go through the controller's SelectorController.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.nls.Utils;
import com.ralnoro.ibiomatics.selector.client.CatalogEditor;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InfileAttrPanel extends AttrPanel 
{
	private static final String CLASS_NAME = InfileAttrPanel.class.getName();
	/**
	 * The simple class name plus a dot, for example "InfileAttrPanel.", used as the prefix of the
	 * resource keys for the View, Clear and write-file texts.
	 */
	private static final String MAIN_RESOURCE_TAG = 
		new StringBuffer(CLASS_NAME.substring(
			CLASS_NAME.lastIndexOf('.') + 1)).append(".").toString();
	private static final Log logger = LogFactory.getLog(CLASS_NAME);
	  
	protected JLabel lblFileType = null;
	protected JComboBox cboFileType = null;
	
    private JLabel lblPathOption = null;
    private JComboBox cboPathOption = null;
    
    private JLabel lblBasePath = null;
    private JComboBox cboBasePath = null;
    
	protected JLabel lblFile = null;
	protected JTextField txtFile = null;
	protected JButton btnBrowse = null;
	protected JButton btnDestView = null;
	protected JButton btnDestClear = null;
	protected JCheckBox chbWriteFile = null;
	/**
	 * Holds the default file under the key "file", or is null when no default is set; setValues
	 * copies it from the attribute's "default" entry and getValues stores it back as it stands.
	 */
	protected Hashtable defaultVal = null;
	/* holds the set of all filetypes available on the server.  This is not
	   persisted itself, but rather is used to translate a persisted file type
	   into a more user-friendly name to be displayed in the combo box. */
	private Hashtable fileTypes = null;
	/* a list of all the keys to the file types hash, used when setting up
	   the available file types in the combo box. */
	private String[] fileTypeKeys = null; 
	/**
	 * Taken from the controller once here and used by the View button to run the catalog editor
	 * and to start and stop its SAS session.
	 */
	private SelectorController sc = null;
    
	/**
	 * Lays out five rows in extendedPane with one GridBagConstraints object that is reset field by
	 * field before each component, because any field left unset would carry over from the previous
	 * component. The rows are file type, path option, base path, default file with its buttons,
	 * and the write-file checkbox. The file type and base path combos start empty and are filled
	 * by setValues.
	 */
	public InfileAttrPanel(PaCManController pacmanController)
	{
		super(pacmanController);
		this.sc = pacmanController.getSelectorController();
		logger.debug(">> Constructor InfileAttrPanel");
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
		extendedPane.setLayout(gridBag);
		
		/* file type line */
		this.lblFileType = new JLabel(RB.getStringResource(
			"InfileAttrPanel.", "strFileType.txt"));
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(this.lblFileType, c);
		extendedPane.add(this.lblFileType);
		this.cboFileType = new JComboBox();
		this.cboFileType.setRenderer(new DefaultListCellRenderer()
		  {
		  	public Component getListCellRendererComponent(
				JList list, 
				Object value, 
				int index, 
				boolean isSelected, 
				boolean cellHasFocus)
		    {
				// getType dereferences fileTypes and the key, so the raw value is shown until
				// setValues has loaded a "filetypes" table or when nothing is selected.
				return super.getListCellRendererComponent(
					list, 
					(InfileAttrPanel.this.fileTypes != null && value != null)
						? InfileAttrPanel.this.getType(
							(String)value,
							InfileAttrPanel.this.fileTypes)[1]
						: value,
					index,
					isSelected,
					cellHasFocus);
		    }
		  });
        c.weightx = 1;
        c.weighty = 0;
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 4;
        c.gridheight = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(this.cboFileType, c);
		extendedPane.add(this.cboFileType);
		
		/* path option line */
		this.lblPathOption = new JLabel("Path Option:");
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTHWEST;

        gridBag.setConstraints(this.lblPathOption, c);
        extendedPane.add(this.lblPathOption);
        
        // Each entry pairs a one-letter code with its description. The renderer below shows the
        // description, getValues persists only the code, and setValues selects an entry by that
        // code.
        cboPathOption = new JComboBox(new DefaultComboBoxModel(new String[][] { 
        {"A", "User can select absolute or relative paths from any system."},
        {"R", "User can select only relative paths."},
        {"B", "User can select only relative paths below base path."},
        {"N", "User cannot alter path."} }));	

        cboPathOption.setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list, 
            		Object value, 
            		int index, 
            		boolean isSelected, boolean cellHasFocus)
            {
            	Object ret = value;
            	if (value instanceof String[]) {
            		ret = ((String[])value)[1];
            	}
            	
              return super.getListCellRendererComponent(
            		  list, ret, index, isSelected, cellHasFocus);
            }
          });
        
        c.weightx = 1;
        c.weighty = 0;
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 4;
        c.gridheight = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(this.cboPathOption, c);
        extendedPane.add(this.cboPathOption);
        
        
		/* base path line */
		this.lblBasePath = new JLabel("Base Path:");
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(this.lblBasePath, c);
        extendedPane.add(this.lblBasePath);
        
        this.cboBasePath = new JComboBox();
        // When the base path changes and the default file is stored as RELATIVE, resolves it
        // against the newly selected base and warns if nothing exists there. The default is kept
        // in either case, and errors from the lookup are only logged.
        cboBasePath.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
    			FileInfo currDefaultFileInfo = 
    				(defaultVal != null) ? (FileInfo)defaultVal.get("file") : null;
    			if (currDefaultFileInfo != null && "RELATIVE".equals(currDefaultFileInfo.getSource())) {
    				FileInfo baseFileInfo = 
    					pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem());
    				try {
    					if (!pacmanController.getSelectorController().fileInfoExists(
    							currDefaultFileInfo.resolveRelativePathToBase(baseFileInfo))) {
    						
    			    		JOptionPane.showMessageDialog(InfileAttrPanel.this, 
    			    				"The default file does not exist at the location specified.  Check the base path assignment.", 
    			    				"Default File Selection Not Valid", 
    			    				JOptionPane.WARNING_MESSAGE);						
        				}					
    				}
    				catch (Exception ex) {
    					logger.error("Error checking file existence.", ex);
    				}
    			}
        	}
        });
        
        
        c.weightx = 1;
        c.weighty = 0;
        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 4;
        c.gridheight = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(this.cboBasePath, c);
        extendedPane.add(this.cboBasePath);
		
		/* file line */
		this.lblFile = new JLabel(RB.getStringResource(
			"InfileAttrPanel.", "strDefault.txt"));
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(this.lblFile, c);
		extendedPane.add(this.lblFile);
		this.txtFile = new JTextField();
		this.txtFile.setEditable(false);
        c.weightx = 1;
        c.weighty = 0;
        c.gridx = 1;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(this.txtFile, c);
		extendedPane.add(this.txtFile);
		// Opens a file chooser configured through a property table; when a file is selected it
		// becomes the default and View is enabled.
		btnBrowse = new JButton(Utils.getCommonStringResource("Browse.txt"));	
		btnBrowse.addActionListener(new ActionListener()
		  {
		  	public void actionPerformed(ActionEvent e) {
		  		SelectorController sc = InfileAttrPanel.this.pacmanController.getSelectorController();
		  		Hashtable props = new Hashtable();
		  		props.put("dialogMode", "open");
		  		props.put("itemsOrContainers", "items");
		  		// Without write access SAS libraries are offered; with it the local system is
		  		// suppressed, matching the write-file listener that drops a SASLIB default.
		  		if (!chbWriteFile.isSelected())
		  			props.put("includeSASLibs", "true");
		  		else
		  			props.put("suppressLocalSystem", "true");	  		
		  		props.put("selectMultiple", "false");
                
                // When a base path is set, enable relative selection rooted at it.
                FileInfo baseFileInfo = 
                	InfileAttrPanel.this.pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem());
                if (baseFileInfo != null) {
                	props.put("relativeEnabled", "relative");
                	props.put("relativeRoot", baseFileInfo);
                	props.put("relativeOnly", "D");
                }
                
		  		// Skipped until setValues has loaded file types. Builds one filter per type, keyed
		  		// by its display label and matching the lower-cased type key. For example, a
		  		// selected type "sas" matches key "SAS" ignoring case, so that type's label
		  		// becomes the default filter.
		  		if (InfileAttrPanel.this.fileTypeKeys != null)
		  		{
			  		Hashtable filterHash = new Hashtable();
			  		String defType = (String)cboFileType.getSelectedItem();
			  		for (int i = 0; i < InfileAttrPanel.this.fileTypeKeys.length; i++)
			  		{
			  			String[] type = InfileAttrPanel.this.getType(InfileAttrPanel.this.fileTypeKeys[i], InfileAttrPanel.this.fileTypes);
			  			filterHash.put(type[1], new String[]{type[0].toLowerCase()});
			  			if (defType != null && defType.equalsIgnoreCase(type[0]))
							props.put("defaultFilter", type[1]);
			  		}
			  		props.put("filterHash", filterHash);
			  		props.put("includeAllFilter", "true");
		  		}
		  		// The chooser starts at the current default file when one is set.
		  		if (InfileAttrPanel.this.defaultVal != null && InfileAttrPanel.this.defaultVal.get("file") != null) {
		  			props.put("startingFile", InfileAttrPanel.this.defaultVal.get("file"));
                }
		  		props.put("sourceApplication", CLASS_NAME);
		  		SelectorItemChooser sp = new SelectorItemChooser(props, sc);
		  		String fullpath = null;
		  		try
		  		{
		  			// A null or empty result from the dialog leaves the current default untouched.
		  			Hashtable inputFiles = sp.showDialog(InfileAttrPanel.this);
		  			if (inputFiles != null && inputFiles.size() > 0)
		  			{
		  				// The selection passes through putFilesOnServer twice, first with the
		  				// effective base path and then without. The table returned by the second
		  				// call supplies the file at index 0, which becomes the new default.
		  				sc.putFilesOnServer(inputFiles, InfileAttrPanel.this.pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem()));
		  				inputFiles = sc.putFilesOnServer(inputFiles);
				  		FileInfo file = (FileInfo)inputFiles.get(new Integer(0));
		  				setFileLabel(file);
			  			// Replaces defaultVal instead of updating it, so any other entries of an
			  			// earlier default table are dropped.
			  			defaultVal = new Hashtable();
			  			defaultVal.put("file", file);
		  				if (!InfileAttrPanel.this.btnDestView.isEnabled())
							InfileAttrPanel.this.btnDestView.setEnabled(true);
		  			}
		  		} catch (Exception ex) {
		  			// The error is printed and reported through handleException; a failure before
		  			// the new default is stored leaves the previous one in place.
		  			ex.printStackTrace();
		  			PaCManController.handleException(InfileAttrPanel.this,
		  				new StringBuffer("An error occurred when selecting the file '")
		  					.append(fullpath).append(".  This may negatively impact this process.")
		  					.toString(),
		  				ex);
		  		}
		  	}
		  });
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 3;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(this.btnBrowse, c);
		extendedPane.add(this.btnBrowse);
		
		btnDestView = new JButton(RB.getStringResource(MAIN_RESOURCE_TAG, "viewButton.txt"));
		// Opens the default catalog in a CatalogEditor and, when it is saved, makes the saved file
		// the new default.
		btnDestView.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Hashtable catArgs = new Hashtable();
				FileInfo defCat = (FileInfo)defaultVal.get("file");
                
                boolean isRelative = false;
                // A RELATIVE default with an effective base path is resolved to a full location
                // before the editor opens. isRelative records this so that the saved file can be
                // made relative again afterwards.
                if (defCat != null && "RELATIVE".equals(defCat.getSource()) && 
                    pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem()) != null) {
                    defCat = defCat.resolveRelativePathToBase(
                    	pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem()));
                    isRelative = true;
                }

				if (defCat != null)
					catArgs.put("catFileInfo", defCat);
				catArgs.put("app", "sasautos");

				// SAS is started for the editor; stopSAS sits in the finally block, so it also
				// runs when showDialog or a later step throws.
				sc.startSAS();				
				try {
					CatalogEditor catPane = new CatalogEditor(catArgs, sc);
					Hashtable savedCat = catPane.showDialog(InfileAttrPanel.this);
					// A null or empty result from the editor leaves the default as it was.
					if (savedCat != null && savedCat.size() > 0)
					{
						Hashtable h = new Hashtable();
						h.put(new Integer(0), (FileInfo)savedCat.get("fileInfo"));
						savedCat = sc.putFilesOnServer(h, pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem()));
						FileInfo file = (FileInfo)savedCat.get(new Integer(0));
						
						// For a default that was relative, tries to express the saved file
						// relative to the base again. If that gives null, or the resolved path
						// does not exist, the user is warned and the absolute file is kept.
						if (isRelative) {	
							FileInfo tmpFile = file.generateRelativePathFromBase(
									pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem()));
							if (tmpFile == null || !sc.fileInfoExists(tmpFile.resolveRelativePathToBase(
									pacmanController.getEffectiveBasePath((String)cboBasePath.getSelectedItem())))) {
								JOptionPane.showMessageDialog(InfileAttrPanel.this, 
										"Could not resolve relative path.  File being referenced absolutely.", 
										"Warning", JOptionPane.WARNING_MESSAGE);
							}
							else
								file = tmpFile;
						}
						
						setFileLabel(file);
						defaultVal = new Hashtable();
						defaultVal.put("file", file);
					}
				} catch (Exception ex) {
					logger.debug("Caught exception lauching CatalogEditor with: " + defCat);
					ex.printStackTrace();
				} finally {
					sc.stopSAS();
				}
			}
		});
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 4;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.anchor = GridBagConstraints.EAST;
        gridBag.setConstraints(this.btnDestView, c);
		extendedPane.add(this.btnDestView);
		logger.debug("<< Constructor InfileAttrPanel");
		btnDestClear = new JButton(RB.getStringResource(MAIN_RESOURCE_TAG, "clearButton.txt"));
		// Sets the whole default table to null, so getValues then removes the "default" entry from
		// the attribute.
		btnDestClear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				defaultVal = null;
				setFileLabel(null);
				btnDestView.setEnabled(false);
			}
		});
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 5;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.anchor = GridBagConstraints.EAST;
        gridBag.setConstraints(this.btnDestClear, c);
		extendedPane.add(this.btnDestClear);
		
		/* writeable file checkbox */
		chbWriteFile = new JCheckBox(RB.getStringResource(MAIN_RESOURCE_TAG, "writeFile.txt"));
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.anchor = GridBagConstraints.EAST;
        gridBag.setConstraints(this.chbWriteFile, c);
		
        extendedPane.add(this.chbWriteFile);
        
        // Turning write access on rejects a default whose source is SASLIB: the user is warned,
        // the field is cleared and the "file" entry is removed. defaultVal stays non-null, so
        // getValues still stores a default table, now without a file. Turning write access off
        // changes nothing.
        chbWriteFile.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					FileInfo currDefaultFileInfo = 
						(defaultVal != null) ? (FileInfo)defaultVal.get("file") : null;
					if (currDefaultFileInfo != null && "SASLIB".equals(currDefaultFileInfo.getSource())) {
			    		JOptionPane.showMessageDialog(InfileAttrPanel.this, 
			    				"The default file is currently set to a location that cannot be updated.  " +
			    				"You must select a new default.", 
			    				"Default File Selection Not Valid", 
			    				JOptionPane.WARNING_MESSAGE);						
						setFileLabel(null);
						defaultVal.remove("file");
					}
				}
			}
        });
        
		logger.debug("<< Constructor InfileAttrPanel");
	}
	
	
	/**
	 * This method helps us take the 'persisted' name of the file type (the extension) and use that to
	 * look up the 'display' name of the file type (a combination of the extension and any descriptive
	 * text).
	 */
	private String[] getType(String key, Hashtable ht)
	{
		// A key whose upper-case form is in the table returns the key with its entry. Any other
		// key falls back to the first entry the enumeration yields, and the returned key is that
		// entry's key, not the one asked for. Its label is the description plus the extension, so
		// an entry "SAS" with "Program" gives "Program (*.sas)". An empty table gives two nulls.
		if (ht.containsKey(key.toUpperCase()))
			return new String[] { key, (String)ht.get(key) };
		logger.info(new StringBuffer("Type ").append(key).append(" not in list ").append(ht).toString());
		String keytmp = null, label = null;
		for (Enumeration keys = ht.keys(); keys.hasMoreElements();)
		{
			keytmp = (String)keys.nextElement();
			label = new StringBuffer((String)ht.get(keytmp))
					  .append(" (*.").append(keytmp.toLowerCase()).append(")").toString(); 
			break;
		}
		return new String[] {keytmp, label};
	}
	
	
	/**
	 * Rebuilds the base path choices on each load with "<None>" first, so index 0 means no base
	 * path; getValues treats that entry as absent.
	 */
	private void setBasePathIds() {
		List params = new ArrayList();
		params.add("<None>");
		params.addAll(pacmanController.getParameterIDsOfType("basepath"));
		cboBasePath.setModel(new DefaultComboBoxModel((String[])params.toArray(new String[0])));
	}
	
	
	/**
	 * A null file clears the field. Moving the caret to 0 keeps the start of a long display string
	 * in view, and the tooltip shows the string in full.
	 */
	private void setFileLabel(FileInfo file)
	{
	  String dispFile = null;
	  if (file != null)
		dispFile = SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S");
	  this.txtFile.setText(dispFile);
	  this.txtFile.setCaretPosition(0);
	  this.txtFile.setToolTipText(dispFile);
	}
	
	
	/**
	 * Needs both tables to be non-null. Order matters here: the parent loads first, the base path
	 * model is rebuilt before a base is selected, and file types are loaded before a file type is
	 * selected so the renderer can translate it.
	 */
	public void setValues(Hashtable ht, Hashtable defaults)
	{
		super.setValues(ht, defaults);
		setBasePathIds();
		// The keys of the "filetypes" default are passed to the selector to get the type table.
		// Its keys become both the combo entries and the browse filters. When the entry is absent,
		// the previous types stay in place.
		Hashtable fileTypeHT = (Hashtable)defaults.get("filetypes");
		if (fileTypeHT != null)
		{
			this.fileTypes = this.pacmanController.getSelectorController().getFileListFromTypes(
				(String[])Collections.list(fileTypeHT.keys()).toArray(new String[0]));
			this.fileTypeKeys = ((String[])Collections.list(this.fileTypes.keys()).toArray(new String[0]));
			this.cboFileType.setModel(new DefaultComboBoxModel(this.fileTypeKeys));
		}
		String type = (String)ht.get("type");
		if (type != null) {
			// Only an INCATALOG attribute shows the View button; with no "type" entry the
			// visibility is left as it was.
			if (type.equals("INCATALOG")) {
				btnDestView.setVisible(true);
			} else {
				btnDestView.setVisible(false);
			}
		}
		String filetype = (String)ht.get("filetype");
		// The attribute's own file type is used first; the defaults table supplies one only when
		// the attribute has none.
		if (filetype == null)
			filetype = (String)defaults.get("filetype");
		this.cboFileType.setSelectedItem(filetype);
		FileInfo file = null;
		if (ht.get("default") != null) {
			// Copies the stored default table, so removing its file in the write-file listener
			// does not touch the attribute's own table until getValues stores the copy back.
			this.defaultVal = new Hashtable((Hashtable)ht.get("default"));
			file = (FileInfo)this.defaultVal.get("file");
		} else {
			this.defaultVal = null;
		}
		if (file != null) {
			this.btnDestView.setEnabled(true);
		} else {
			this.btnDestView.setEnabled(false);
		}
		setFileLabel(file);
		// Only "Y", in any case, turns write access on; any other value or a missing entry turns
		// it off.
		this.chbWriteFile.setSelected("Y".equalsIgnoreCase((String)ht.get("writefile")));
		String basepath = (String)ht.get("base");
		// A missing base selects "<None>". Either selection can fire the base path listener, which
		// then checks the default loaded above.
		if (basepath != null) {
			this.cboBasePath.setSelectedItem(basepath);
		}
		else
			this.cboBasePath.setSelectedIndex(0);
		
		// Selects the path option whose code matches "baseoption" ignoring case; a missing or
		// unknown code leaves the current selection.
		for (int i = 0; i < cboPathOption.getModel().getSize(); i++) {
			if (((String[])cboPathOption.getModel().getElementAt(i))[0].equalsIgnoreCase((String)ht.get("baseoption"))) {
				cboPathOption.setSelectedIndex(i);
				break;
			}
		}
	}
	
	
	/**
	 * Adds this panel's settings to the table from the parent. Values that are absent, such as a
	 * cleared default or the "<None>" base, are removed instead of stored, because a Hashtable
	 * cannot hold null values.
	 */
	public Hashtable getValues(Hashtable input)
	{
		Hashtable ht = super.getValues(input);
		ht.put("filetype", (String)this.cboFileType.getSelectedItem());
		ht.put("writefile", this.chbWriteFile.isSelected() ? "Y" : "N");
		if (this.defaultVal != null)
			ht.put("default", this.defaultVal);
		else
			ht.remove("default");
		String basepath = (String)this.cboBasePath.getSelectedItem();
		if (basepath != null && !"<None>".equals(basepath))
			ht.put("base", basepath);
		else
			ht.remove("base");
		// Stores only the code of the chosen path option, for example "B" and not its description.
		ht.put("baseoption", ((String[])cboPathOption.getSelectedItem())[0]);
		// With option "N" and no default the user is only warned; the values are still returned.
		if ("N".equalsIgnoreCase((String)ht.get("baseoption")) && ht.get("default") == null) {
    		JOptionPane.showMessageDialog(InfileAttrPanel.this, 
    				"The user cannot alter the path and a default is not set.", 
    				"Warning", JOptionPane.WARNING_MESSAGE);						
		}
		return ht;
	}
	
	
	
	/**
	 * Builds the same display text as the file field, working from an attribute table without
	 * needing a panel. It returns an empty string when there is no default table or no file in it.
	 */
	public static String renderDefaultAsString(Hashtable ht, PaCManController pacmanController) {
		Hashtable defaultVal = (Hashtable)ht.get("default");
		FileInfo file = (defaultVal != null) ? (FileInfo)defaultVal.get("file") : null;
		String fullpath = "";
		if (file != null)
		{
			fullpath = SelectorController.parseFileHashForDisplay(file, "%N-%V(%P) from %S");
		}
		return fullpath;
	}
}
