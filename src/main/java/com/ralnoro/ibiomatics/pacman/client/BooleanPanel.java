/*
 * Shows one boolean parameter as a checkbox, configured from an attribute Hashtable read once in
 * the constructor. Clicks go to item listeners through BooleanListener. getResults reports the
 * checked state only while the dependency state is valid. As a dependency child, dependencyChanged
 * shows, hides, enables or disables the panel depending on whether the parent's value matches
 * dependsExpression, then passes its own value on. As a dependency parent,
 * activateDependencyParent sends the current TRUE or FALSE string and sends it again on each
 * click.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

  public class BooleanPanel extends LinkedItemPanel implements LinkedItemPanel.LinkedItemListener
  {
    private String id = null;
    private JCheckBox checkbox = null;
    private String macroVal = null;
    /**
     * The strings sent to dependents in place of the boolean; the TRUE and FALSE attributes
     * replace these defaults when present.
     */
    private String trueValue = "Y";
    private String falseValue = "N";

    private static final String CLASS_NAME = BooleanPanel.class.getName(); 

    private static final Log logger = LogFactory.getLog( CLASS_NAME );

    public BooleanPanel(Hashtable ht, PaCManController pc)
    {
      super(ht, pc);
      id = (String)ht.get("ID");
      String labelStr = (String)ht.get("LABEL");
      String descrString = (String)ht.get("DESCRIPTION");
      macroVal = (String)ht.get("MACROVALUE");

      if (ht.get("TRUE") != null) trueValue = (String)ht.get("TRUE");
      if (ht.get("FALSE") != null) falseValue = (String)ht.get("FALSE");

      Boolean required = (Boolean)ht.get("REQUIRED");
      // When REQUIRED is absent, reqBool stays true but no asterisk is added. Only an explicit
      // true marks the label, and only an explicit false clears reqBool.
      boolean reqBool = true;
      if(required != null) {
        if(required == true) {
          labelStr = "*" + labelStr;
        }
        else reqBool = false;
      }

      Boolean initial = (Boolean)ht.get("INITIAL");
      boolean defaultBool = false;
      if(initial != null) {
        defaultBool = initial.booleanValue();
      }

      checkbox = new JCheckBox(labelStr, defaultBool);

      Boolean enabled = (Boolean)ht.get("ENABLE");
      if(enabled != null) {
        if(enabled == false) {
          checkbox.setEnabled(false);
          // A checkbox disabled by ENABLE=false is enabled again when reqBool is true and INITIAL
          // is absent. For example, ENABLE=false with REQUIRED and INITIAL both missing leaves it
          // enabled, so the user can still set a value.
          if(reqBool == true && initial == null) {
            checkbox.setEnabled(true);
          }
        }
      }

      checkbox.addActionListener(new BooleanListener( ));

      this.setLayout(new FlowLayout(FlowLayout.LEFT));
      this.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));

      GridBagLayout gridbag = new GridBagLayout();
      this.setLayout(gridbag);

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1;
      gbc.weighty = 0.;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gridbag.setConstraints(checkbox, gbc);
      this.add(checkbox);

      // This filler has weightx 1 and fill BOTH, so it takes spare width beside the checkbox and
      // pushes any help button to the right edge.
      JPanel dummyPanel = new JPanel();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.weightx = 1;
      gbc.weighty = 0.;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gridbag.setConstraints(dummyPanel, gbc);
      this.add(dummyPanel);

      // The help button exists only when DESCRIPTION is given. The dialog title is labelStr, which
      // already carries the asterisk if REQUIRED was true.
      if( descrString != null)
      {
        ImageIcon questionMark = RB.createImage( "com/ralnoro/ibiomatics/pacman/client/images/tphelp.gif" );
        JButton helpButton = new JButton( questionMark );
        
        String helpTitle = labelStr;
      
        helpButton.addActionListener( new ActionListener( )
          {
            public void actionPerformed( ActionEvent ae )
            {
              new HelpDialog( descrString, 40, helpTitle );
            }
          }
        );

        helpButton.setPreferredSize( new Dimension( 20, 20 ) );
        helpButton.setMaximumSize( new Dimension( 20, 20 ) );
        helpButton.setMinimumSize( new Dimension( 20, 20 ) );
        helpButton.setMargin( new Insets( 0, 0, 0 ,0 ) );
      
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 0.;
        gbc.weighty = 0.;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(helpButton, gbc);
        this.add(helpButton);
      }

      // The height is fixed at 40 pixels, and the width may vary from 500 to 1000.
      this.setMinimumSize(new Dimension(500, 40));
      this.setPreferredSize(new Dimension(500, 40));
      this.setMaximumSize(new Dimension(1000,40));

    }

    /**
     * A checkbox cannot hold an invalid value, so validation always succeeds.
     */
    public Boolean isValidated()
    {
      return new Boolean(true);
    }

    /**
     * Returns null instead of a table when isDependencyStateValid is false. Otherwise the table
     * holds ID and RESULT as a Boolean, plus MACROVALUE only if that attribute was set.
     */
    public Hashtable getResults()
    {
      // Get current dependency status
      if(isDependencyStateValid() == true) {
        Hashtable returnVals = new Hashtable( );
        Boolean result = new Boolean(checkbox.isSelected());
        returnVals.put("ID", id);
        returnVals.put("RESULT", result);
        if(macroVal != null)
          returnVals.put("MACROVALUE", macroVal);
        return returnVals;
      }
      else {
        return null;
      }
    }

    public void itemChanged( LinkedItemEvent e )
    {
  	if( logger.isDebugEnabled( ) )
          { logger.debug( "Responding to itemChanged in " + this.getClass( ).getName( ) + " on " + e.getSource( ) ); }

      fireItemChanged( null ); 
    }

    public void dependencyChanged( LinkedItemEvent e )
    {
      LinkedItemPanel.DependencyAttributes curDepAttrs = (LinkedItemPanel.DependencyAttributes)e.getData( );
      dependentMACROVALUE = curDepAttrs.getCurrentValue();
      currentDepState = curDepAttrs.getDependencyState();
      
      // The parent's value is tested against the regex only in the "Active" state. A match applies
      // dependsAction and a mismatch applies its negation. For example, with dependsExpression
      // "Y", a parent value "Y" and dependsAction true, the panel becomes visible or enabled and
      // its property becomes true.
      if(currentDepState.equals("Active")) {
        if(dependentMACROVALUE != null && dependsExpression != null) {
          if(dependentMACROVALUE.matches(dependsExpression) == true) {
            if( hideInvalidParms == true )
              setVisible(dependsAction);
            else {
              checkbox.setEnabled(dependsAction);
              if(label != null) label.setEnabled(dependsAction);
            }
            updateDependencyProperty(dependsAction);
          }
          else {
            if( hideInvalidParms == true )
              setVisible(!dependsAction);
            else {
              checkbox.setEnabled(!dependsAction);
              if(label != null) label.setEnabled(!dependsAction);
            }
            updateDependencyProperty(!dependsAction);
          }
        }
      }
      else {
        // When the parent is not active, the panel clears the stored value, marks its property
        // false, and either hides itself or disables only its label.
        dependentMACROVALUE = "";
        updateDependencyProperty(false);
        if( hideInvalidParms == true ) setVisible( false );
        else if(label != null) label.setEnabled(false);
      }
      // Whatever branch ran above, the current TRUE or FALSE string and dependency property are
      // sent again, so chained dependents update too.
      String theCBValue = trueValue;
      if(checkbox.isSelected() == false) theCBValue = falseValue;

      fireDependencyChanged( new DependencyAttributes(theCBValue, (String)getDependencyProperty()) );
    }

    public void activateDependencyParent()
    {
      String theCBValue = trueValue;
      if(checkbox.isSelected() == false) theCBValue = falseValue;

      fireDependencyChanged( new DependencyAttributes(theCBValue, (String)getDependencyProperty()) );
      // Each call registers one more listener, so each click republishes once for every call made.
      checkbox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          String theCBValue = trueValue;
          if(checkbox.isSelected() == false) theCBValue = falseValue;
          // A click sets the property to true before firing, so dependents see this parent as
          // valid once the user has used it.
          updateDependencyProperty(true);          
          fireDependencyChanged( new DependencyAttributes(theCBValue, (String)getDependencyProperty()) );
        }
      });
    }

    /**
     * Base path changes do not affect a checkbox, so this only logs.
     */
    public void basePathChanged( LinkedItemEvent e )
    {
  	if( logger.isDebugEnabled( ) )
          { logger.debug( "Responding to basePathChanged in " + this.getClass( ).getName( ) + " on " + e.getSource( ) ); }
    }

    /**
     * Registered in the constructor, it notifies item listeners with null data on every click,
     * apart from any dependency listener that activateDependencyParent adds.
     */
    class BooleanListener implements ActionListener
    {
      public BooleanListener()
      {
      }
      public void actionPerformed(ActionEvent e)
      {
        if (logger.isDebugEnabled()) {
          logger.debug("A boolean value has changed!!!");
        }

        fireItemChanged( null );
      }
    }
  }
