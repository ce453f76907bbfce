/*
 * Lets the user define a group variable through an embedded GroupTLPanel and reports the resulting
 * group mnemonic as this parameter's result. The constructor reads its settings from the
 * hashtable. It builds a titled inner panel that holds a GroupBuilder, adds a help button, and can
 * pre-load an initial group. GroupBuilder stores the mnemonic that the controller's processGroup
 * returns each time a group is created or changed. That one field feeds isValidated, getResults
 * and the dependency events sent to linked panels. dependencyChanged shows, hides, enables or
 * disables this panel according to a parent panel's state, then passes its own state on to its
 * dependents.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.de.applet.ColumnInfo;
import com.ralnoro.ibiomatics.de.applet.DataExplorerController;
import com.ralnoro.ibiomatics.de.applet.GroupEvent;
import com.ralnoro.ibiomatics.de.applet.GroupListener;
import com.ralnoro.ibiomatics.de.applet.GroupTLPanel;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupVariablePanel extends LinkedItemPanel implements LinkedItemPanel.LinkedItemListener{
    private String id = null;
    private GroupBuilder value = null;
    /**
     * Stays true unless REQUIRED is explicitly false, so a missing REQUIRED entry still counts as
     * required in isValidated.
     */
    private boolean reqBool = true;
    private boolean obfuscate = false;
    private DataExplorerController deController = null;
    private FileInfo inputTable = null;
    private String sourceVariable = null;
    /**
     * Kept so later code can recolor the title: gray when disabled, red when a required group is
     * missing, black otherwise.
     */
    private TitledBorder title = null;

    private static transient final String CLASS_NAME =
        GroupVariablePanel.class.getName();
    private static transient final Log logger = LogFactory.getLog(CLASS_NAME);

    /**
     * Expects String values for ID, LABEL, INITIAL, DESCRIPTION and SOURCEVARIABLE and Boolean
     * values for REQUIRED and ENABLE; a value of any other type makes the casts below throw
     * ClassCastException.
     */
    public GroupVariablePanel(Hashtable ht, PaCManController pc, DataExplorerController deCon){
        super(ht, pc);
        deController = deCon;

        id = (String)ht.get("ID");
        String labelStr = (String)ht.get("LABEL");
        obfuscate = "B".equalsIgnoreCase((String)ht.get("OBFUSCATE"));

        Boolean required = (Boolean)ht.get("REQUIRED");
        // A required parameter gets an asterisk before its label, so "Cohort" becomes "*Cohort";
        // the help dialog title uses the same prefixed label.
        if( required != null ) {
           if (required.booleanValue() == true)
              labelStr = "*"+labelStr;
           else
              reqBool = false;
        }

        String defaultVal = (String)ht.get("INITIAL");
        String descrString =  (String)ht.get("DESCRIPTION");
        sourceVariable = (String)ht.get("SOURCEVARIABLE");

        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);
        // One constraints object is reused for every component, so each field that matters is
        // reset before the next setConstraints call.
        GridBagConstraints c = new GridBagConstraints();
        JPanel vdop = new JPanel();
        vdop.setLayout(gridbag);
        title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),labelStr);
        vdop.setBorder(title);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(vdop, c);
        add(vdop);

        // The builder is created before the enable check so that setEnabled below reaches its
        // GroupTLPanel; defaultVal, when present, is treated as an existing group mnemonic and
        // loaded for editing.
        value = new GroupBuilder(sourceVariable, deController);
        
        if (defaultVal != null)
        	value.editCurrentVariable(defaultVal);
        
        Boolean enabled  = (Boolean)ht.get("ENABLE");
        if (enabled != null && enabled.booleanValue() == false){
        	//disabled
        	value.setEnabled(false);
        	title.setTitleColor(Color.gray);
        	// A required parameter with no initial value is re-enabled even though ENABLE is
        	// false, because the user would otherwise have no way to supply the group it needs.
        	if (reqBool && defaultVal == null){
        		value.setEnabled(true);
            	title.setTitleColor(Color.black);
        	}
        }
        		
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints( value, c );
        vdop.add( value );
        
        // Add help button
        if ("".equals(descrString))
            descrString = labelStr;

        // An empty DESCRIPTION has already fallen back to the label text; these final copies let
        // the anonymous listener capture the values.
        final String helpstr = descrString;
        ImageIcon questionMark =
          RB.createImage("com/ralnoro/ibiomatics/pacman/client/images/tphelp.gif");
        JButton helpButton = new JButton(questionMark);
        final String helpTitle = labelStr;
                
        helpButton.addActionListener(new ActionListener(){
              public void actionPerformed(ActionEvent ae){
                  // Each click opens a new, separate dialog, since HelpDialog shows itself from
                  // its constructor.
                  new HelpDialog(helpstr,40,helpTitle);
              }
        });
        helpButton.setPreferredSize(new Dimension(20,20));
        helpButton.setMaximumSize(new Dimension(20,20));
        helpButton.setMinimumSize(new Dimension(20,20));
        helpButton.setMargin(new Insets(0,0,0,0));

        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(1,1,1,1);
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(helpButton, c);
        add(helpButton);

        // The height is fixed at 470, while the width may grow from 500 up to 1000.
        setMinimumSize(new Dimension(500, 470));
        setPreferredSize(new Dimension(500, 470));
        setMaximumSize(new Dimension(1000, 470));
    }

    /**
     * Fails only when the dependency state is valid, the parameter is required and no group
     * mnemonic exists yet, and then turns the title red; in every other case, including an
     * inactive dependency, the title goes back to black and the result is true.
     */
    public Boolean isValidated(){
    	String result = value.getGroupDefinition();
    	
        if ( (isDependencyStateValid() && (reqBool) ) 
        		&&  (result == null || result.equals("")) ) {
        	title.setTitleColor(Color.red);
            return new Boolean(false);
        }
        else{
        	title.setTitleColor(Color.black);
            return new Boolean(true);
        }
    	
    }

    /**
     * Returns a two-entry table mapping ID to the id and RESULT to the group mnemonic, or null
     * when the dependency state is not valid or no group has been defined yet, so callers must
     * handle null.
     */
    public Hashtable getResults(){
    	if( logger.isDebugEnabled() ){
            logger.debug("called getResults on " + id + " "  +
                            value.getGroupDefinition());
        }

        String result = null;

        if( isDependencyStateValid() ) {
            result = value.getGroupDefinition();
            if( logger.isDebugEnabled() ){
                logger.debug("Text in field is: " + result);
            }
            if( result != null ){
                Hashtable returnVals = new Hashtable();
                returnVals.put("ID",id);
                returnVals.put("RESULT",result);
                return returnVals;
            }
            return null;
        }
        else {
            return null;
        }
    }
    
    /**
     * Applies the stored source variable to the builder again, which reselects that column when it
     * is not blank, then notifies this panel's own listeners with no payload.
     */
    public void itemChanged( LinkedItemEvent e ) {
        if( logger.isDebugEnabled() ) {
            logger.debug( "Responding to itemChanged in " +
            			  this.getClass().getName() +
                          " on " + e.getSource() );
        }
                
        value.setSourceVariable( sourceVariable );
        fireItemChanged( null );
    }

    /**
     * dependsAction is the state applied when the whole parent value matches the regular
     * expression dependsExpression, and its negation applies on a mismatch. For example, with
     * expression "Yes" and action true, a parent value "Yes" enables or shows this panel and "No"
     * disables or hides it. A parent that is not Active always disables or hides it and clears the
     * property. If the value or expression is null, nothing changes, but the current state is
     * still sent on.
     */
    public void dependencyChanged (LinkedItemEvent e) {
       DependencyAttributes curDepAttrs = (DependencyAttributes)e.getData();

        this.dependentMACROVALUE = curDepAttrs.getCurrentValue();
        this.currentDepState = curDepAttrs.getDependencyState();

        if(currentDepState.equals("Active") ){
            if( this.dependentMACROVALUE != null && dependsExpression != null){
                if(this.dependentMACROVALUE.matches(dependsExpression)){
                   if( hideInvalidParms ) {
                       setVisible(dependsAction);
                   } else {
                       value.setEnabled(dependsAction);
                       if( label != null ) { label.setEnabled(dependsAction); }
                   }
                   updateDependencyProperty(dependsAction);
                }else{
                   if( hideInvalidParms ) {
                       setVisible(!dependsAction);
                   } else {
                       value.setEnabled(!dependsAction);
                       if( label != null ) {
                           label.setEnabled(!dependsAction);
                       }
                   }
                   updateDependencyProperty(!dependsAction);
                }
            }
        }else{
            //dependent parent's state is not ACTIVE
            dependentMACROVALUE = "";
            updateDependencyProperty(false);

            if( hideInvalidParms ) {
                setVisible(false);
            } else {
                value.setEnabled(false);
                if( label != null ) { label.setEnabled(false); }
            }
        } //else

        fireDependencyChanged (new DependencyAttributes(value.getGroupDefinition(),
                             (String)getDependencyProperty() ) );
    }

    /**
     * Sends the current mnemonic and dependency property to dependents without changing any state
     * here.
     */
    public void activateDependencyParent() {
        fireDependencyChanged (new DependencyAttributes(value.getGroupDefinition(),
                           (String)getDependencyProperty() ) );
    }

    public void basePathChanged( LinkedItemEvent e ) {
        if( logger.isDebugEnabled() ) {
            logger.debug( "Responding to basePathChanged in " +
                    	  this.getClass().getName() +
                          " on " + e.getSource() );
        }
    }
    
    /**
     * Closes the builder, which closes and drops its GroupTLPanel, and clears the controller
     * reference before the superclass cleanup.
     */
    public void close(){
        if( value != null)
            value.close();
        deController = null;
        super.close();
    }
    
    /**
     * Delegates to the GroupTLPanel; returns false when there is no builder.
     */
    public boolean doApply() {
      if (value != null)
          return value.doApply();
      else return false;
    }

    //wraps a GroupTLPanel used to define the group variable
    private class GroupBuilder extends JPanel {
        /**
         * Holds the last state given to setEnabled, which overrides the component's setEnabled
         * without calling super, so the JPanel's own enabled flag is left unchanged.
         */
        private boolean enabled = true;
        private String sourceVariable;
        private GroupTLPanel groupTLPanel = null;
        private DataExplorerController deController = null;
        /**
         * The builder's only output: null until a group is created, changed, or loaded by
         * editCurrentVariable.
         */
        private String groupVarMnemonic = null;
        
        public GroupBuilder(String sourceVariable, DataExplorerController deController) {
        	this.deController = deController;
        	
        	setLayout(new BorderLayout());
            groupTLPanel = new GroupTLPanel(null, this.deController, 1, false);
            groupTLPanel.addGroupListener(new GroupListener(){
            	public void groupCreated(GroupEvent e){
            		// Both callbacks do the same work: the controller turns the event into a
            		// mnemonic, the outer panel's dependency property is set to true, and
            		// dependents receive the new mnemonic.
            		groupVarMnemonic = GroupBuilder.this.deController.processGroup(e);
            		updateDependencyProperty(true);
            		fireDependencyChanged (new DependencyAttributes(groupVarMnemonic, (String)getDependencyProperty() ) );
            	}
            	public void groupChanged(GroupEvent e){
            		groupVarMnemonic = GroupBuilder.this.deController.processGroup(e);
            		updateDependencyProperty(true);
            		fireDependencyChanged (new DependencyAttributes(groupVarMnemonic, (String)getDependencyProperty() ) );
            	}
            });
            add(groupTLPanel, BorderLayout.CENTER);
            // Must run after groupTLPanel exists, because setSourceVariable calls into it.
            setSourceVariable(sourceVariable);
        }
        
        public boolean getEnabled() {
        	return enabled;
        }
        
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            groupTLPanel.setEnabledState(enabled);
        }
        
        public void setSourceVariable(String sourceVariable) {
        	this.sourceVariable = sourceVariable;
        	// A null or whitespace-only source variable leaves the current column as it is.
        	if (sourceVariable != null && !sourceVariable.trim().equals(""))
        	  groupTLPanel.setCurrentColumn(sourceVariable, true);
        }
        
        public void editCurrentVariable(String groupVariable) {
        	// An unknown mnemonic leaves the builder unchanged, and a mnemonic with no input data
        	// selects the column but leaves getGroupDefinition returning its previous value.
        	ColumnInfo ci = deController.getColumnInfoByMnemonic(groupVariable);
            if( ci != null ){
                String[][] list = deController.getGroupInputData(ci.grgid);
                //Need the last param in the following method as false
                //to make sure that the fields are set as enabled while we edit the current variable
                groupTLPanel.setCurrentColumn(ci.grmnem, false);
                if( list != null ){
                    groupTLPanel.populateFrom(list,  ci.mnemonic,  ci.name);
                    groupVarMnemonic = groupVariable;
                }
            }	
        }
        
        public String getGroupDefinition() {
        	return groupVarMnemonic;
        }
        
        /**
         * Releases the GroupTLPanel and nulls the reference, so doApply returns false afterwards.
         */
        public void close(){
            if( groupTLPanel != null ){
                groupTLPanel.close();
            }
            groupTLPanel = null;
        }               
        
        public boolean doApply() {
          if (groupTLPanel != null)
              return groupTLPanel.doApply();
          else return false;
        }
    }
}
