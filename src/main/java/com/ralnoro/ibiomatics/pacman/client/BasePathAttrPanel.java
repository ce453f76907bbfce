/*
 * Provides the parameter-customizing panel for a base path: on top of the inherited CDV fields it
 * puts a folder chooser in the table-view pane and a "Use CDV path" checkbox in the CDV pane.
 * setValues loads the "basepath" FileInfo and "usecdvpath" flag into those controls after the base
 * class has loaded its own fields. getValues reverses this, adding both keys to the table the base
 * class returns. The static renderDefaultAsString turns a stored base path into display text
 * without needing a panel instance.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.selector.client.SelectorChooserField;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JCheckBox;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A parameter attribute UI panel for a CDV Base Path.  
 *
 */
public class BasePathAttrPanel extends CDVAttrPanel {
	private static final String CLASS_NAME = BasePathAttrPanel.class.getName();
	/**
	 * Simple class name plus a dot, e.g. "BasePathAttrPanel.".
	 */
	private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.')+1) + ".";
	static final private Log logger = LogFactory.getLog(CLASS_NAME);
	
    private SelectorChooserField scfBasePath = null;
    private JCheckBox chbUseCDVPath = null;

    /////////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////////	
	public BasePathAttrPanel(PaCManController pc)
	{
		super(pc);
		logger.debug(">> Constructor BasePathAttrPanel");
	    GridBagLayout gridBag = new GridBagLayout();
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.fill = GridBagConstraints.BOTH;
	    
	    extendedTableViewPane.setLayout(gridBag);
	    
	    // Create the static BASEPATH selector chooser field
	    Hashtable parms = new Hashtable(1);
	    // Limits the chooser to containers, so a folder is picked rather than a file.
	    parms.put("itemsOrContainers", "containers");
	    scfBasePath = new SelectorChooserField(parms,"Default:", pc.getSelectorController());
	    gbc.weightx = 1.0D;
	    gbc.weighty = 0.0D;
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.insets = new Insets(1,1,1,1);
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gridBag.setConstraints(scfBasePath, gbc);
	    extendedTableViewPane.add(scfBasePath);
	    
	    extendedCDVPane.setLayout(gridBag);
	    chbUseCDVPath = new JCheckBox("Use CDV path");
	    gbc.weightx = 1.0D;
	    gbc.weighty = 0.0D;
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.insets = new Insets(1,1,1,1);
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gridBag.setConstraints(chbUseCDVPath, gbc);
	    extendedCDVPane.add(chbUseCDVPath);
	    logger.debug("<< Constructor BasePathAttrPanel");
	}

	public void setValues(Hashtable ht, Hashtable defaults) {
		// The base class loads its fields first; this panel then fills only its own two controls.
		super.setValues(ht, defaults);
		
		// A null table becomes empty, so the chooser is cleared and the checkbox unchecked.
		if (ht == null) {ht = new Hashtable();}
		FileInfo basePath = (FileInfo) ht.get("basepath");
		scfBasePath.setFileInfo(basePath);
		
		// Only "Y", in any case, checks the box; a missing or other value leaves it unchecked.
		chbUseCDVPath.setSelected("Y".equalsIgnoreCase((String)ht.get("usecdvpath")));
	    
		
	}
	
	public Hashtable getValues(Hashtable input) {
		Hashtable ht = super.getValues(input);
		
		FileInfo basePath = scfBasePath.getSelectedFileInfo();
		if (basePath != null) {
			ht.put("basepath", basePath);				
		} else {
			// With no folder chosen, the key is removed so no earlier base path survives in the
			// result.
			ht.remove("basepath");
		}
		
		// Always written as "Y" or "N", the form setValues reads back.
		ht.put("usecdvpath", (chbUseCDVPath.isSelected()? "Y" : "N"));
		
		return ht;
	}

	
	/**
	 * render the given hashtable as a string
	 * @param ht the hashtable to render
	 * @return the hashtable as a string.
	 */
	public static String renderDefaultAsString(Hashtable ht, PaCManController pacmanController) {
		// A missing "basepath" gives an empty string; ht itself must not be null.
		FileInfo file = (FileInfo) ht.get("basepath");
		String fullpath = "";
		if (file != null) {
			 if ("RELATIVE".equals(file.getSource())) {
			 	 // Example: relative path "data" gives "./data (relative)", while "./data" is kept
			 	 // as is.
			 	 fullpath = ((file.getPath().startsWith(".") ? "" : "./") + file.getPath()) + " (relative)";
			 } else {
			    fullpath = file.getPath() + " from " + file.getSystem();
			 }
		}
		return fullpath;
	}
}
