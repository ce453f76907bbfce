/*
 * Builds the extra part of an attribute panel for an in-process parameter: a file-type chooser and
 * a default file that the user can pick, clear or open. Browse offers type filters only after
 * setValues has filled fileTypes, fileTypeKeys and the combo model from the defaults table. The
 * Browse and Clear handlers change the shared defaultVal and newParameterList fields. getValues
 * copies both back into the parameter table and writes defaultVal into matching <MAIN> entries of
 * the refresh list. renderDefaultAsString formats the same stored default file as text without
 * needing a panel instance.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.nls.Utils;
import com.ralnoro.ibiomatics.pacman.client.editors.MenuBar;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InprocessAttrPanel extends AttrPanel {

  private static final String CLASS_NAME = InprocessAttrPanel.class.getName();
  /**
   * The simple class name plus a dot, "InprocessAttrPanel.", used as a resource key prefix; it
   * equals the literal prefix passed to the two label lookups.
   */
  private static final String MAIN_RESOURCE_TAG =
      new StringBuffer(CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1))
          .append(".")
          .toString();
  private static final Log logger =
      LogFactory.getLog(InprocessAttrPanel.class.getName());

  protected JLabel lblFileType = null;
  protected JComboBox cboFileType = null;
  protected JLabel lblFile = null;
  protected JTextField txtFile = null;
  protected JButton btnBrowse = null;
  protected JButton btnDestClear = null;  // button for clearing default inprocess levels
  protected JButton btnExplore = null;  // button for exploring the default file
  /**
   * Holds the chosen default under key "file" as a FileInfo; null means no default, and getValues
   * then removes "default".
   */
  protected java.util.Hashtable defaultVal = null;
  /**
   * Maps each file-type key to its description, as returned by the selector controller; null until
   * setValues sees a "filetypes" entry.
   */
  private java.util.Hashtable fileTypes = null;
  /**
   * Keys of fileTypes in the table's enumeration order; they are the combo items and drive the
   * Browse filter list.
   */
  private String[] fileTypeKeys = null;
  private SelectorController sc = null;
  /**
   * Parameter tables handed back as "refreshlist"; replaced by the Browse check result or by the
   * Clear handler.
   */
  private Hashtable[] newParameterList = null;

  public InprocessAttrPanel( PaCManController pc) {
    super( pc);
    List list = pacmanController.getAllParametersInstances();
    // A null or empty list leaves the field null, so getValues removes "refreshlist" unless a
    // later action supplies one.
    if (list != null && list.size() > 0) {
      newParameterList = (Hashtable[]) list.toArray(new Hashtable[0]);
    }
    sc = pc.getSelectorController();
    logger.debug( ">> Constructor InprocessAttrPanel");

    // construct components and initialize buttons

    GridBagLayout gridbag = new GridBagLayout();
    // One constraints object is reused for every component, so each block sets all its fields
    // before setConstraints; GridBagLayout keeps its own copy at that call.
    GridBagConstraints cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.BOTH;

    // add components to panel

    extendedPane.setLayout( gridbag);

    lblFileType = new JLabel( RB.getStringResource( "InprocessAttrPanel.", "strFileType.txt"));
    cons.weightx = 0.0;
    cons.weighty = 0.0;
    cons.gridx = 0;
    cons.gridy = 0;
    cons.gridwidth = 1;
    cons.gridheight =1;
    cons.insets = new Insets( 1, 1, 1, 1);
    cons.anchor = GridBagConstraints.WEST;
    gridbag.setConstraints( lblFileType, cons);
    extendedPane.add( lblFileType);

    cboFileType = new JComboBox();
    // Combo items are type keys, but the renderer shows the description from getType instead,
    // falling back to the raw value while the item is null or no types are loaded.
    cboFileType.setRenderer(new DefaultListCellRenderer() {
      public java.awt.Component getListCellRendererComponent(JList list,
        Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(list,
          (value == null || fileTypes == null) ? value : getType((String)value, fileTypes)[1],
          index, isSelected, cellHasFocus );
      }
    });

    // The combo starts at column 1, spans four columns and has weightx 1.0, so it takes the spare
    // width on row 0.
    cons.weightx = 1.0;
    cons.weighty = 0.0;
    cons.gridx = 1;
    cons.gridy = 0;
    cons.gridwidth = 4;
    cons.gridheight =1;
    cons.insets = new Insets( 1, 1, 1, 1);
    cons.anchor = GridBagConstraints.WEST;
    gridbag.setConstraints( cboFileType, cons);
    extendedPane.add( cboFileType);

    lblFile = new JLabel( RB.getStringResource( "InprocessAttrPanel.", "strDefault.txt"));
    cons.weightx = 0.0;
    cons.weighty = 0.0;
    cons.gridx = 0;
    cons.gridy = 3;
    cons.gridwidth = 1;
    cons.gridheight =1;
    cons.insets = new Insets( 1, 1, 1, 1);
    cons.anchor = GridBagConstraints.WEST;
    gridbag.setConstraints( lblFile, cons);
    extendedPane.add( lblFile);

    txtFile = new JTextField();
    txtFile.setEditable( false);
    // Only the file field and the combo carry weightx 1.0, so the text field stretches while the
    // buttons at columns 3, 5 and 7 keep their size.
    cons.weightx = 1.0;
    cons.weighty = 0.0;
    cons.gridx = 1;
    cons.gridy = 3;
    cons.gridwidth = 1;
    cons.gridheight =1;
    cons.insets = new Insets( 1, 1, 1, 1);
    cons.anchor = GridBagConstraints.WEST;
    gridbag.setConstraints( txtFile, cons);
    extendedPane.add( txtFile);

    btnBrowse = new JButton( Utils.getCommonStringResource( "Browse.txt"));
    btnBrowse.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e) {

        SelectorController sc = pacmanController.getSelectorController();
        java.util.Hashtable props = new java.util.Hashtable();
        props.put( "dialogMode", "open");
        props.put( "itemsOrContainers", "items");
        props.put( "selectMultiple", "false");
        // use the current process' file info as the root for relative paths
        FileInfo baseFileInfo = pacmanController.getCurrentOpenFileInfo();
        // Without an open process file the relative-path keys are left out of the chooser
        // properties.
        if (baseFileInfo != null) {
          props.put( "relativeEnabled", "relative");
          props.put( "relativeRoot", baseFileInfo);
          props.put( "relativeOnly", "D");
        }
        if (fileTypeKeys != null) {
          Hashtable filterHash = new Hashtable();
          String defType = (String) cboFileType.getSelectedItem();
          // For each type key, the filter maps the description to the lowercased key as its
          // extension; for example, key "TXT" with description "Text" gives "Text" -> {"txt"}, and
          // if the combo holds "txt", "Text" also becomes the default filter.
          for (int i=0; i < fileTypeKeys.length; i++) {
            String[] type = getType(fileTypeKeys[i], fileTypes);
            filterHash.put( type[1], new String[] {type[0].toLowerCase()});
            if (defType != null && defType.equalsIgnoreCase(type[0])) {
              props.put( "defaultFilter", type[1]);
            }
          }
          props.put( "filterHash", filterHash);
          props.put( "includeAllFilter", "true");
        }
        // Starts the chooser at the current default file when one is set.
        if (defaultVal != null && defaultVal.get("file") != null) {
          props.put( "startingFile", defaultVal.get("file"));
        }
        props.put("sourceApplication", CLASS_NAME);

        SelectorItemChooser sp = new SelectorItemChooser(props, sc);
        String fullpath = null;
        try{

          // retrieve desired path from user
          java.util.Hashtable inputFiles = sp.showDialog( InprocessAttrPanel.this);

          // if a file was actually selected, process it
          if ( inputFiles != null && inputFiles.size() > 0) {

            // The return of the two-argument call is not kept; inputFiles is replaced by the
            // result of the single-argument call.
            sc.putFilesOnServer( inputFiles, baseFileInfo);
            inputFiles = sc.putFilesOnServer( inputFiles);

            // The selected file is read from key Integer 0 of the returned table.
            FileInfo file = (FileInfo) inputFiles.get(new Integer(0));
            setFileLabel( file);
            // defaultVal keeps the file as chosen, possibly relative; the resolved copy below goes
            // only into the local variable and is used just for the check.
            defaultVal = new java.util.Hashtable();
            defaultVal.put( "file", file);
            if (baseFileInfo != null && file.getSource().equalsIgnoreCase( "RELATIVE")) {
              file = file.resolveRelativePathToBase( baseFileInfo); // need the full path to do checks
            }

            CodedMessageReturnValue cmrv = pacmanController.checkNewInputProcessFile( currIDName, file);
            // A dialog appears only when some message's type is above 0, but the return values
            // still replace newParameterList whenever a result came back, messages or not.
            if (cmrv != null && CodedMessageHelper.getMostSeriousType( cmrv.getCodedMessages()) > 0) {
              CodedMessageHelper.showMessageDialog( null,
                RB.getStringResource( MAIN_RESOURCE_TAG, "newFileStatus.txt"),
                cmrv.getCodedMessages());
            }
            if (cmrv != null) {
              newParameterList = (Hashtable[]) cmrv.getReturnValues();
            }
          }
        }
        catch( Exception ex) {
          ex.printStackTrace();
          // If the check throws, defaultVal and the label already show the new file while
          // newParameterList keeps its old value.
          PaCManController.handleException( InprocessAttrPanel.this,
            "An error occurred when selecting the file '" + fullpath +
            ".  This may negatively impact this process.", ex);
        }
      }
    });
    cons.weightx = 0.0;
    cons.weighty = 0.0;
    cons.gridx = 3;
    cons.gridy = 3;
    cons.gridwidth = 1;
    cons.gridheight =1;
    cons.insets = new Insets( 1, 1, 1, 1);
    cons.anchor = GridBagConstraints.WEST;
    gridbag.setConstraints( btnBrowse, cons);
    extendedPane.add( btnBrowse);
    logger.debug( "<< Constructor InprocessAttrPanel");
    
    
		// construct components and initialize buttons
		btnDestClear = new JButton(
			RB.getStringResource( MAIN_RESOURCE_TAG, "clearButton.txt"));
		btnDestClear.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e) {
				// Clearing drops the default and its label and takes a new parameter list from the
				// controller for the current ID, which getValues later returns as "refreshlist".
				defaultVal = null;
				setFileLabel(null);
				newParameterList = pacmanController.removeInprocessLevelParms( 
				  currIDName);
			}
		});
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.gridx = 5;
		cons.gridy = 3;
		cons.gridwidth = 1;
		cons.gridheight =1;
		cons.insets = new Insets( 1, 1, 1, 1);
		cons.anchor = GridBagConstraints.EAST;
		gridbag.setConstraints( btnDestClear, cons);
		extendedPane.add( btnDestClear);
		
    btnExplore = new JButton(
      RB.getStringResource( MAIN_RESOURCE_TAG, "exploreButton.txt"));
    btnExplore.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e) {
        // Does nothing until setValues or Browse has stored a default.
        if (defaultVal != null) {
          MenuBar.openSASFileInfo( (FileInfo) defaultVal.get("file"),
            false);
        }
      }
    });
    cons.weightx = 0.0;
    cons.weighty = 0.0;
    cons.gridx = 7;
    cons.gridy = 3;
    cons.gridwidth = 1;
    cons.gridheight =1;
    cons.insets = new Insets( 1, 1, 1, 1);
    cons.anchor = GridBagConstraints.EAST;
    gridbag.setConstraints( btnExplore, cons);
    extendedPane.add( btnExplore);
		logger.debug( "<< Constructor InprocessAttrPanel");
  }

	/**
	 * This method retrieves a type from the passed hashtable, using the type as a key.
	 * If successful, the method returns the type that was supplied as an argument as the
	 * first element, with the second element being the related description.  If the supplied
	 * type is not found, the first mapping in the hashtable is used to supply type and
	 * description.
	 * @param key String containing key to use in searching hashtable
	 * @param ht hashtable containing type to description mapping
	 * @return String[] array containing the actual type and its description (index 0 for type,
	 * index 1 for description)
	 */
	private String[] getType( String key, Hashtable ht) {
		// A found key returns the plain description; otherwise the first entry the table
		// enumerates is used with its extension appended, e.g. key "CSV" with "Comma" gives
		// {"CSV", "Comma (*.csv)"}, and an empty table gives {null, null}.
		if (ht.containsKey( key.toUpperCase())) {
			return new String[] { key, (String) ht.get( key)};
		}
		else {
			String keytmp = null;
			String label = null;
			Enumeration keys = ht.keys();
			if (keys.hasMoreElements()) {
				keytmp = (String) keys.nextElement();
				label = (String) ht.get( keytmp) + " (*." + keytmp.toLowerCase() + ")";
			}
			return new String[] { keytmp, label };
		}
	}

	/** This method sets the label text for the main file text box */
	private void setFileLabel( FileInfo file) {
		String dispFile = null;
		if (file != null) {
			// The text uses the selector's display pattern; a null file clears both the text and
			// the tooltip.
			dispFile = SelectorController.parseFileHashForDisplay(
								file, "%N-%V(%P) from %S");
		}
		txtFile.setText( dispFile);
		// Moving the caret to 0 keeps the start of a long name visible in the field.
		txtFile.setCaretPosition( 0);
		txtFile.setToolTipText( dispFile);  // put the display text as the tool tip
	}

  public void setValues( Hashtable ht, Hashtable defaults) {
    super.setValues( ht, defaults);
    // The type list and combo model are rebuilt only when the defaults carry "filetypes";
    // otherwise the previous types and items stay.
    Hashtable fileTypeHT = (Hashtable) defaults.get("filetypes");
    if (fileTypeHT != null) {
      fileTypes = pacmanController.getSelectorController().getFileListFromTypes(
         (String[]) Collections.list( fileTypeHT.keys()).toArray( new String[0]));
      // Combo items come from the table the controller returned, not from the input keys, so they
      // follow its key set and order.
      fileTypeKeys = (String[]) Collections.list( fileTypes.keys()).toArray( new String[0]);
      cboFileType.setModel( new DefaultComboBoxModel( (String[]) fileTypeKeys));
    }
    
    String type = (String) ht.get("type");
    String filetype = (String)ht.get("filetype");
    // A filetype stored on the parameter wins; the defaults supply one only when it is absent.
    if (filetype == null)
       filetype = (String)defaults.get("filetype"); 
    cboFileType.setSelectedItem( filetype);
    
    FileInfo file = null;
    if (ht.get("default") != null) {
      // Copies the incoming default table so later puts here do not alter the caller's table; the
      // FileInfo values inside are shared, not copied.
      defaultVal = new java.util.Hashtable( (java.util.Hashtable) ht.get("default"));
      file = (FileInfo) defaultVal.get("file");
    }
    else {
      defaultVal = null;
    }
    setFileLabel( file);
  }
  
  public Hashtable getValues( Hashtable input) {
    Hashtable ht = super.getValues( input);
    if (cboFileType.getSelectedItem() != null) {
      ht.put( "filetype", (String) cboFileType.getSelectedItem());
    }
    else {
      ht.remove( "filetype");
    }
    if (defaultVal != null) {
      ht.put( "default", defaultVal);
    }
    else {
      ht.remove( "default");
    }
    // Only entries whose id equals currIDName and whose level is "<MAIN>" get the current default;
    // the array is changed in place, so those same objects are returned under "refreshlist".
    if (newParameterList != null && newParameterList.length > 0) {
      for (int i=0; i < newParameterList.length; i++) {
        String id = (String) newParameterList[i].get("id");
        if (currIDName.equals( id)) {
          String level = (String) newParameterList[i].get( "level");
          if ("<MAIN>".equals( level)) {
            if (defaultVal != null) {
              newParameterList[i].put( "default", defaultVal);
            }
            else {
              newParameterList[i].remove( "default");
            }
          }
        }
      }
      ht.put( "refreshlist", newParameterList);
    }
    else {
      ht.remove( "refreshlist");
    }
    return ht;
  }

  /**
   * This method returns a String that represents the supplied default value properly as a full path
   * @param ht hastable containing a parameter
   * @param pacmanController instance of PaCManController (not used)
   * @return String representing the full path of the default/pathname values for the parameter
   * stored in the supplied hashtable
   */
  public static String renderDefaultAsString( Hashtable ht, PaCManController pacmanController) {
    Hashtable defaultVal = (Hashtable) ht.get("default");
    FileInfo file = defaultVal != null ? (FileInfo) defaultVal.get( "file") : null;

    // Returns an empty string, not null, when the parameter has no default table or no file in it.
    String fullpath = "";
    if (file != null) {
      fullpath = SelectorController.parseFileHashForDisplay(
								file, "%N-%V(%P) from %S");
    }
    return fullpath;
  }
}
