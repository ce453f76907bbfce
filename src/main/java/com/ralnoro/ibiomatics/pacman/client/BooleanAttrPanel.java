package com.ralnoro.ibiomatics.pacman.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

  /** 
   * This class provides a GUI for editing boolean parameters. 
   *  This GUI consists of two text fields, one each for values 
   *  corresponding to true and false, and a checkbox for the default 
   *  value. 
   */ 
  public class BooleanAttrPanel extends AttrPanel
  { 
    private static final String CLASS_NAME = BooleanAttrPanel.class.getName(); 
    private static final Log logger = LogFactory.getLog( CLASS_NAME );

    protected Hashtable defaultVal = null;
    protected JLabel lblTrue = null;
    protected JTextField txtTrue = null;
    protected JLabel lblFalse = null;
    protected JTextField txtFalse = null;
    protected JCheckBox chbDefault = null;

    /** 
     * @param pc A PaCManController containing shared information. 
     */ 
    public BooleanAttrPanel( PaCManController pc )
    {
      super( pc );
      logger.debug(">> Constructor BooleanAttrPanel");

      GridBagLayout gridBag = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      extendedPane.setLayout(gridBag);

      // The three controls share one constraints object, so every field is reset before each add
      // to keep earlier values from leaking into the next cell.
      lblTrue = new JLabel( RB.getStringResource( "BooleanAttrPanel.", "strTrueEquals.txt" ));
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.insets = new Insets(1, 1, 1, 1);
      gbc.anchor = GridBagConstraints.WEST;
      gridBag.setConstraints( lblTrue, gbc );
      extendedPane.add( lblTrue );

      txtTrue = new JTextField( );
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.insets = new Insets(1, 1, 1, 1);
      gbc.anchor = GridBagConstraints.WEST;
      gridBag.setConstraints( txtTrue, gbc );
      extendedPane.add( txtTrue );

      lblFalse = new JLabel( RB.getStringResource( "BooleanAttrPanel.", "strFalseEquals.txt" ));
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.insets = new Insets(1, 1, 1, 1);
      gbc.anchor = GridBagConstraints.WEST;
      gridBag.setConstraints( lblFalse, gbc );
      extendedPane.add( lblFalse );

      txtFalse = new JTextField( );
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.insets = new Insets(1, 1, 1, 1);
      gbc.anchor = GridBagConstraints.WEST;
      gridBag.setConstraints( txtFalse, gbc );
      extendedPane.add( txtFalse );

      chbDefault = new JCheckBox( RB.getStringResource( "BooleanAttrPanel.", "strDefaultToTrue.txt"));
      // Only the checkbox row has a horizontal weight, so extra width goes to columns 1 and 2
      // rather than to the label column.
      gbc.weightx = 1;
      gbc.weighty = 0;
      gbc.gridx = 1;
      gbc.gridy = 2;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.insets = new Insets(1, 1, 1, 1);
      gbc.anchor = GridBagConstraints.WEST;
      gridBag.setConstraints( chbDefault, gbc );
      extendedPane.add( chbDefault );

      logger.debug("<< Constructor BooleanAttrPanel");
    }

    /** 
     * @param ht A Hashtable of commonly-handled attribute values. 
     * @param valueHash A Hashtable of values to be used for parameters that are not 
     *                  supplied in the commonly-handled portion of the parms (attr) 
     *                  Hashtable. 
     */ 
    public void setValues( Hashtable ht, Hashtable valueHash )
    {
      super.setValues( ht, valueHash );

      // A null ht is replaced so the lookups below read nothing from it and every value falls
      // through to valueHash; valueHash itself must not be null whenever any of the three keys is
      // missing from ht.
      if (ht == null) ht = new Hashtable();

      String strTrue = (String)ht.get( "true" );
      String strFalse = (String)ht.get( "false" );
      String strDefault = (String)ht.get( "default" );

      // Values in ht win; valueHash is consulted only for keys ht does not hold, so an empty
      // string in ht is kept rather than replaced.
      if (strTrue == null) strTrue = (String)valueHash.get( "true" );
      if (strFalse == null) strFalse = (String)valueHash.get( "false" );
      if (strDefault == null) strDefault = (String)valueHash.get( "default" );

      txtTrue.setText( strTrue );
      txtFalse.setText( strFalse );
      // The checkbox is ticked only for the text "true" in any letter case; a null, empty or any
      // other default leaves it cleared.
      chbDefault.setSelected( "true".equalsIgnoreCase(strDefault) );

      return;
    }

    /** 
     * @param parms A Hashtable of commonly-handled attribute values. 
     * @return Returns a Hashtable containing values (as entered by the user) for 
     *         commonly-handled parameters. 
     * @see AttrPanel.getValues(Hashtable) for a description of the parameters. 
     */ 
    public Hashtable getValues( Hashtable parms )
    {
      Hashtable ht = super.getValues( parms );

      ht.put( "true", txtTrue. getText() );
      ht.put( "false", txtFalse.getText() );
      // The default is stored as the literal "true" or "false", not as the user's true or false
      // text, which is what lets renderDefaultAsString use it as a key.
      ht.put( "default", (chbDefault.isSelected() ? "true" : "false") );

      return ht;
    }

    /**
     * Looks up the default ("true" or "false") and returns the text stored under that key, e.g.
     * default "true" with true "Y" gives "Y". A missing default gives an empty string; a default
     * with no matching key gives null.
     */
    public static String renderDefaultAsString( Hashtable ht, PaCManController pc )
    {
      String def = (String)ht.get( "default" );
      String ret = "";

      if (def != null) ret = (String)ht.get( def );

      return ret;
    }
  }
