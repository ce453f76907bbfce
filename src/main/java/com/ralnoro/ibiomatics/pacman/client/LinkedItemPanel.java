package com.ralnoro.ibiomatics.pacman.client;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * Base for parameter panels that can depend on another panel's value. Listeners are kept in three
 * separate lists, so an item change, a dependency change and a basepath change each reach only the
 * listeners registered for that kind.
 */
public abstract class LinkedItemPanel extends JPanel {
	
	
	
	private EventListenerList listenerList = new EventListenerList();
	private EventListenerList dependencyListenerList = new EventListenerList();
	private EventListenerList basepathListenerList = new EventListenerList();
	/**
	 * One event object is created on first fire and reused for every later fire, so a listener
	 * that keeps the event will see its data overwritten by the next fire.
	 */
	private LinkedItemEvent event = null;

	protected JLabel label = null;
	protected String dependsID = null;
	protected String dependsExpression = null;
	protected boolean dependsAction = true;
	protected String dependentMACROVALUE = null;
	protected String currentDepState = null;
	protected PaCManController pacmanController = null;
	protected boolean hideInvalidParms = false;
	
	
	/**
	 * When DEPENDSID is present, DEPENDSACTION must also be present, since it is compared without
	 * a null check. DISABLE makes a matching parent value deactivate this panel; any other value
	 * makes a match activate it.
	 */
	public LinkedItemPanel(Hashtable parms,PaCManController pc){
		pacmanController = pc;
		hideInvalidParms = pacmanController.hideInvalidParms();
		dependsID = (String) parms.get("DEPENDSID");
		if (dependsID != null){
			dependsExpression = (String) parms.get("DEPENDSEXPRESSION");
			String dependsaction = (String) parms.get("DEPENDSACTION");
			
			if (dependsaction.equals("DISABLE")){
				dependsAction = false;
			}
		}
		// Every panel starts out marked Active until a dependency parent reports otherwise.
		updateDependencyProperty(true);
	}

	/**
	 * Adds the specified LinkedItemListener
	 *
	 * @param l LinkedItemListener
	 */
	public void addLinkedItemListener(LinkedItemListener l) {
	    listenerList.add(LinkedItemListener.class, l);
	}

	/**
	 * Removes the specified LinkedItemListener
	 *
	 * @param l LinkedItemListener
	 */
     public void removeLinkedItemListener(LinkedItemListener l) {
	    listenerList.remove(LinkedItemListener.class, l);
	}
     
 	/**
	 * Adds the specified LinkedItemListener for dependency changes
	 *
	 * @param l LinkedItemListener
	 */
     public void addDependencyItemListener(LinkedItemListener l) {
 	    dependencyListenerList.add(LinkedItemListener.class, l);
 	}

 	/**
 	 * Removes the specified LinkedItemListener for dependency changes
 	 *
 	 * @param l LinkedItemListener
 	 */
      public void removeDependencyItemListener(LinkedItemListener l) {
 	    dependencyListenerList.remove(LinkedItemListener.class, l);
 	}
      

  	/**
 	 * Adds the specified LinkedItemListener for basepath changes - that would 
 	 * be changes to the values in basepath parameters for Filechoosers
 	 * @param l LinkedItemListener
 	 */
      public void addBasePathItemListener(LinkedItemListener l) {
  	    basepathListenerList.add(LinkedItemListener.class, l);
  	}

      /**
  	 * Removes the specified LinkedItemListener for basepath changes - that 
  	 * would be changes to values in basepath parameters for choosers
  	 *
  	 * @param l LinkedItemListener
  	 */
       public void removeBasePathItemListener(LinkedItemListener l) {
  	    basepathListenerList.remove(LinkedItemListener.class, l);
  	} 


      
     /**
      * Check that the contents of the chooser are valid
      * @return true if the contents are valid, false otherwise
      */
    public abstract Boolean isValidated();
    
    public abstract Hashtable getResults();
    
    public abstract void activateDependencyParent();
    
    /**
 	 * Fires a LinkedItemEvent indicating that some item values have changed
 	 *
     * @param data
 	 */
 	public void fireItemChanged(Object data) {
 		
 	    fireLinkedItemEvent(LinkedItemEvent.ITEM_CHANGED,data);
 	}
 	
 	/**
 	 * Fires an event indicating that a dependency parent value has changed
 	 * 
 	 *
     * @param data
 	 */
 	public void fireDependencyChanged(Object data) {
 		
 	    fireLinkedItemEvent(LinkedItemEvent.DEPENDENCY_CHANGED,data);
 	}

 	/**
 	 * Fires an event indicating that a basepath value has changed
 	 * 
 	 *
     * @param data
 	 */
 	public void fireBasePathChanged(Object data) {
 		
 	    fireLinkedItemEvent(LinkedItemEvent.BASEPATH_CHANGED,data);
 	}

    /**
     * True when there is no dependency (null or empty DEPENDSID). Otherwise it is true when the
     * parent value matches the regex with an enabling action, or fails to match with a DISABLE
     * action. Before any parent value has arrived, a panel with a dependency is invalid. For
     * example, with expression "Y" and action DISABLE, a parent value of "N" makes this true.
     */
    public boolean isDependencyStateValid() {
    	boolean parmsOK = false;
    	if (((dependsID != null && !dependsID.equals("")) && 
    			dependsExpression != null && 
    			dependentMACROVALUE != null &&
    			dependentMACROVALUE.matches(dependsExpression)  &&
        		dependsAction) ||
    			((dependsID != null && !dependsID.equals("")) && 
    		    dependsExpression != null && 
    		    dependentMACROVALUE != null &&
    		    !dependentMACROVALUE.matches(dependsExpression) && 
    		    !dependsAction) || 
    		    		(dependsID == null || dependsID.equals("")))
    	{
    		parmsOK = true;
    	}
    	return parmsOK;
    }

	/**
	 * The type must be one of the three event constants. Any other value leaves listeners null and
	 * the loop throws.
	 */
	private void fireLinkedItemEvent(int type,Object data) {
		Object[] listeners = null;
		switch(type){
			case LinkedItemEvent.ITEM_CHANGED:
				 listeners = listenerList.getListenerList();
				 break;
			case LinkedItemEvent.DEPENDENCY_CHANGED:
				 listeners = dependencyListenerList.getListenerList();
				 break;
			case LinkedItemEvent.BASEPATH_CHANGED:
				 listeners = basepathListenerList.getListenerList();
				 break;
			default:
		}
	    // Process the listeners last to first, notifying
	    // those that are interested in this event
	    for (int i = listeners.length-2; i>=0; i-=2) {
	        if (listeners[i]==LinkedItemListener.class) {
 	        	
	            //Lazilly create the event:
	            if (event == null)
	                event = new LinkedItemEvent(this);
 	            event.setData((Object) data);
	            switch(type){
	            	
	            	case LinkedItemEvent.ITEM_CHANGED:
	            		((LinkedItemListener)listeners[i+1]).itemChanged(event);
	            		break;
	            	case LinkedItemEvent.DEPENDENCY_CHANGED:
	            		((LinkedItemListener)listeners[i+1]).dependencyChanged(event);
	            		break;
	            	case LinkedItemEvent.BASEPATH_CHANGED:
	            		((LinkedItemListener)listeners[i+1]).basePathChanged(event);
	            		break;
	            	default:
	            }
	        }
	    }
	}
	
	/**
	 * After close, the lists are null, so any later add, remove or fire on this panel throws
	 * NullPointerException.
	 */
	public void close() {
		if (listenerList != null) {
			removeAllListeners(listenerList);
		}
		listenerList = null;
		
		if (dependencyListenerList != null) {
			removeAllListeners(dependencyListenerList);
		}
		dependencyListenerList = null;
		if (basepathListenerList!= null) {
			removeAllListeners(basepathListenerList);
		}
		basepathListenerList = null;
		pacmanController = null;
	}
	
	private void removeAllListeners(EventListenerList listenerList) {
		if (listenerList != null) {
			LinkedItemListener[] listeners = listenerList.getListeners(LinkedItemListener.class);
			if (listeners != null && listeners.length > 0) {
				for (int i = 0; i < listeners.length; i++) {
					listenerList.remove(LinkedItemListener.class, listeners[i]);
				}
			}
		}
	}
	
	/**
	 * The state is stored as the client property "dependencyState", holding "Active" or
	 * "Inactive". Panels pass this string on to their dependents.
	 */
	protected void updateDependencyProperty(boolean panelActive) {
		if (panelActive) {
			putClientProperty("dependencyState", "Active");
		} else {
			putClientProperty("dependencyState", "Inactive");
		}
	}
	
	protected Object getDependencyProperty() {
		return getClientProperty("dependencyState");
	}
	
	public interface LinkedItemListener extends EventListener {

		/**
		 * Responds to a change in linked items
		 * 
		 */
		public void itemChanged(LinkedItemEvent e);

		/**
		 * Responds to a change in a dependency source item
		 * 
		 */
		public void dependencyChanged(LinkedItemEvent e);

		/**
		 * Responds to a change in a basepath source item
		 * 
		 */
		public void basePathChanged(LinkedItemEvent e);

	}
	

    public class LinkedItemEvent extends EventObject {
	    public static final int ITEM_CHANGED = 0;
	    public static final int DEPENDENCY_CHANGED = 1;
	    public static final int BASEPATH_CHANGED = 2;
 	    private Object data;


	    public LinkedItemEvent(Object source) {
	        super(source);
	    }
	    
	    public void setData(Object data) {
	    	this.data = data;
	    }
	    
	    public Object getData() {
	    	return data;
	    }

	}
	
	
	
	
/**
 * The payload carried by dependency events: the parent's current value and its "Active" or
 * "Inactive" state.
 */
public class DependencyAttributes {
	
		
		
		public String dependencyValue = "";
		public String dependencyState = "Active";
		
		public DependencyAttributes(String depVal, String depState) {
			dependencyValue = depVal;
			dependencyState = depState;
		}
		
		public String getCurrentValue() {
			return dependencyValue;
		}
		
		public void setCurrentValue(String val) {
			dependencyValue = val;
		}

		public void setDependencyState(String enabled) {
			dependencyState = enabled;
		}

		public String getDependencyState() {
			return dependencyState;
		}
		
		
	}
	
}
