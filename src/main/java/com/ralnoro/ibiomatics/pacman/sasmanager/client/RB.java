package com.ralnoro.ibiomatics.pacman.sasmanager.client;

import com.ralnoro.ibiomatics.nls.RBBase;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Resource bundle wrapper for the SAS Manager Client.
 *
 */
public final class RB extends RBBase{

	/**
	 * A single shared instance backs all the static lookups.
	 */
	private static RB rb = new RB();

   /**
 	* Looks up the String resource with the specified class key and sub key.
    * Delegates to <code>ResourceBundle.getString(classKey + subKey)</code>.
    *
    * @param	classKey	the class key (a prefix added to <code>key</code> when
    * looking up in the underlying ResourceBundle)
    * @param	subKey		the sub key or ID that identifies the resource entry.
    * @return	the resource that is associated with the classKey+key
    * @exception	MissingResourceException	if no object for the given key can be found
    * @exception	ClassCastException	if the object found for the given key is not a string
    * @see		java.util.ResourceBundle#getString
    */
	public static String getStringResource(String classKey, String subKey) {
		// The two keys are joined with nothing between them, so any separator such as a dot must
		// already be part of one of them.
		return (rb._getStringResource(classKey + subKey));
	}

   /**
 	* Looks up the String resource with the specified class key and sub key.
    * Delegates to <code>ResourceBundle.getString(classKey + subKey)</code>.
    *
    * @param	classKey	the class key (a prefix added to <code>key</code> when
    * looking up in the underlying ResourceBundle)
    * @param	subKey		the sub key or ID that identifies the resource entry.
    * @param	locale		the locale for the resource bundle
    * @return	the resource that is associated with the classKey+key
    * @exception	MissingResourceException	if no object for the given key can be found
    * @exception	ClassCastException	if the object found for the given key is not a string
    * @see		java.util.ResourceBundle#getString
    */
	public static String getStringResource(String classKey, String subKey, Locale locale) {
		return (rb._getStringResource(classKey + subKey, locale));
	}

   /**
 	* Looks up the String resource with the specified <code>key</code> in the class's
 	* resource bundle.
    *
    * @param	key			the key or ID that identifies the resource entry.
    * @return	the resource that is associated with the key
    * @exception	MissingResourceException	if no object for the given <code>key</code> can be found
    * @exception	ClassCastException	if the object found for the given <code>key</code> is not a string
    * @see		java.util.ResourceBundle#getString
    */
	public static String getStringResource(String key) {
		return (rb._getStringResource(key));
	}

   /**
 	* Looks up the String resource with the specified <code>key</code> in the class's
 	* resource bundle.
    *
    * @param	key			the key or ID that identifies the resource entry.
    * @param	locale		the locale for the resource bundle
    * @return	the resource that is associated with the key
    * @exception	MissingResourceException	if no object for the given <code>key</code> can be found
    * @exception	ClassCastException	if the object found for the given <code>key</code> is not a string
    * @see		java.util.ResourceBundle#getString
    */
	public static String getStringResource(String key, Locale locale) {
		return (rb._getStringResource(key, locale));
	}

   /**
 	* Returns the ResourceBundle associated (private to this class).
    *
    * @return	the ResourceBundle associated with this class.
    * @see		java.util.ResourceBundle
    */
	public static ResourceBundle getResources() {
		return (rb._getResources());
	}

 	/**
 	* Looks up the key stroke description for the specified classKey and
 	* subKey, and returns the corresponding KeyStroke.
 	* It uses reflection to query <code>java.awt.event.KeyEvent</code> for
 	* the key code and <code>java.awt.event.ActionEvent</code> for the modifier masks.
 	*
 	* @param	classKey	the class key (prefix class name to <code>subKey</code>)
 	* @param   subKey		the sub key (identifies the resource)
 	* @return	the KeyStroke for the resource, or null if not found.
 	*/
 	public static KeyStroke getKeyStrokeResource(String classKey, String subKey)
 	{
        int       mods        = 0;
 		String    keyName     = null;
 		Class     actionRef   = null;
 		Field     modField    = null;
 		Class     keyRef      = null;
 		Field     keyCodeField= null;
 		int       keyCodeMask = 0;
 		KeyStroke keyStroke   = null;
 		try
 		{
 			// The resource holds the key name first and then modifier names, separated by commas,
 			// e.g. "VK_S, CTRL_MASK".
 			String keys = getStringResource(classKey, subKey);

 			// parse the keys string into tokens - split on the comma
 			StringTokenizer st = new StringTokenizer(keys, ",", false);

 			// get the first token - maining to determine the keyCode
 			if (st.hasMoreTokens())
 				keyName = st.nextToken().trim();

 			// assume any others are modifer keys and build the corresponding mask
 			while (st.hasMoreTokens()) 
 			{
 			  String modKey = st.nextToken().trim();

 			  // get the static modifer field (ex: ActionEvent.CTRL_MASK)
 			  actionRef = Class.forName("java.awt.event.ActionEvent");
 			  // Each modifier name must match a public static field of ActionEvent, or the whole
 			  // stroke becomes null.
 			  modField = actionRef.getField(modKey);

 			  // get the var's mask value
 			  mods |= modField.getInt(null);
 			}

 			// get the KeyEvent.KEYCODE_NAME value
 			keyRef = Class.forName("java.awt.event.KeyEvent");
 			// If the resource has no tokens, keyName stays null, getField throws, and the result
 			// is null.
 			keyCodeField = keyRef.getField(keyName);
 			keyCodeMask = keyCodeField.getInt(null);

 			// create and save the key stroke
 			keyStroke = KeyStroke.getKeyStroke(keyCodeMask, mods);
 		}
 		catch (Exception ex)
 		{
 			// Any failure, including a missing resource, returns null instead of throwing.
 			keyStroke = null; // disregard
 		}
 		return keyStroke;
 	}

   /**
 	* Looks up the mnemonic key resource for the specified classKey and
 	* subKey, and returns the integer mnemonic keycode.
 	* It uses reflection to query the <code>java.awt.event.KeyEvent</code> for
 	* the matching keycode field. ex: <code>KeyEvent.KEYCODE_NAME</code>
 	*
 	* @param	classKey	the class key (prefix class name to <code>subKey</code>)
 	* @param   subKey		the sub key (identifies the resource)
 	* @return	the integer mnemonic key code associated with the resource (or 0)
 	*/
 	public static int getMnemonicKeyResource(String classKey, String subKey) 
 	{
 		int keyCodeMask = 0;
 		try {
 			// get the alt mnemonic string resource and convert to the field's
 			// integer value which we'll apply to our menu
 			Class    keyRef       = Class.forName("java.awt.event.KeyEvent");
 			String   keyCodeName  = getStringResource(classKey, subKey);
 			// The resource value must name a KeyEvent field such as VK_F.
 			Field    keyCodeField = keyRef.getField(keyCodeName);
 			keyCodeMask = keyCodeField.getInt(null);
 		} catch (Exception ex) {
 			// fall back to 0
 		}
 		// Returns 0 when the resource is missing or does not name a KeyEvent field.
 		return keyCodeMask;
 	}

   /**
 	* Creates a menu named by the resource <code>resClass+name</code> and sets the menu's
 	* textual description with the resource of <code>resClass+desc</code>
 	*
 	* @param	resClass	the first prefix of the resource names
 	* @param	name		resource name for the menu's name text (resClass+name)
 	* @param	desc		resource name for the menu's description text
 	* @param	mnemonic	the menu alt mnemonic
 	*/
  	public static JMenu makeMenu(String resClass, String name, String desc, String mnemonic) {
 		JMenu menu = null;
 		try {
 			// Create the JMenu using the long name
 			String menuName = getStringResource(resClass, name);
 			menu = new JMenu(menuName);

 			// set the menu's mnemonic
 			int aMnemonicKey = getMnemonicKeyResource(resClass, mnemonic);
 			// An unresolved mnemonic gives 0 here, which leaves the menu with no mnemonic key.
 			menu.setMnemonic(aMnemonicKey);

 			// set dynamic text of the tooltip & dynamic help text
 			String adesc = getStringResource(resClass, desc);
 			menu.getAccessibleContext().setAccessibleDescription(adesc);
 		} catch (MissingResourceException ex) {
 			// Rethrown so a missing name or description reaches the caller; mnemonic failures were
 			// already absorbed and give 0.
 			throw ex;
 		}
 		return menu;
  	}

   /**
 	* Creates a menu item from the given texts, applying them to the action.
 	*
 	* @param	act					the action to apply to the menu item
 	* @param	resClass			the first prefix of the resource names
 	* @param	name	    		the menu item text
 	* @param	desc	    		the menu item description
 	* @param	mnemonic			resource name of the menu alt mnemonic
 	* @param	accel				resource name of the action's accelerator
 	* @return	the new JMenuItem
 	*/
 	public static JMenuItem makeMenuItemFromStrings(
 		Action act, String resClass, String name, String desc, String mnemonic, String accel) {

 		JMenuItem menuItem = null;
 		try {
 			// Create the JMenuItem using the long name
 			if (act != null) {
 				// Here name and desc are display text, not resource keys.
 				act.putValue(Action.NAME, name);
 				act.putValue(Action.SHORT_DESCRIPTION, desc);

 				int aMnemonicKey = getMnemonicKeyResource(resClass, mnemonic);
 				act.putValue(Action.MNEMONIC_KEY, new Integer(aMnemonicKey));

 				menuItem = new JMenuItem(act);
 			}
 			else
 				menuItem = new JMenuItem("<no action>");

 			// An accelerator that cannot be resolved passes null, which leaves the item with no
 			// accelerator.
 			if (accel != null && accel.length() > 0)
 				menuItem.setAccelerator(getKeyStrokeResource(resClass, accel));
 		} catch (MissingResourceException ex) {
 			throw ex;
 		}
 		return menuItem;
 	}

   /**
 	* Creates a menu item whose texts are looked up in the resource bundle.
 	*
 	* @param	act					the action to apply to the menu item
 	* @param	resClass			the first prefix of the resource names
 	* @param	name	    		resource name for the menu item text
 	* @param	desc	    		resource name for the menu item description
 	* @param	mnemonic			resource name of the menu alt mnemonic
 	* @param	accel				resource name of the action's accelerator
 	* @return	the new JMenuItem
 	*/
 	public static JMenuItem makeMenuItem(Action act, String resClass, String name, String desc, String mnemonic, String accel) {

 		JMenuItem menuItem = null;
 		try {

 			String menuItemNameTxt = getStringResource(resClass, name);
 			String menuItemDescTxt = getStringResource(resClass, desc);
 			menuItem = makeMenuItemFromStrings(act, resClass, menuItemNameTxt, menuItemDescTxt, mnemonic, accel);

 		} catch (MissingResourceException ex) {
 			throw ex;
 		}
 		return menuItem;
 	}

   /**
 	* Given an action and it's required properties sets the action
 	* properties, such as mnemonic, description, etc.
 	*
 	* @param	act					the action to configure
 	* @param	resClass			the first prefix of the resource names
 	* @param	baseResourceKey		the resource-bundle key tag for the action
 	* @throws	MissingResourceException (a RuntimeException) if the resource lookup fails
 	*/
 	public static void setActionPropertiesFromResource(Action act, String resClass, String baseResourceKey) 
 		throws MissingResourceException 
 	{
 		// Keys are built as resClass + ".mnu" + [desc|longdesc|image|actioncommand] +
 		// baseResourceKey + ".txt".
 		String resKey  = resClass+".mnu";
 		String resFlds = baseResourceKey+".txt";
 		String resDta  = "";
 		try 
 		{
 			// MAIN TEXT
 			resDta = getStringResource(resKey+resFlds);
 		} 
 		catch (MissingResourceException ex) 
 		{
 			// A missing main text is the only lookup failure passed on to the caller.
 			throw ex;		// The main text must exist.
 		}
 		catch (Exception ex) 
 		{
 			// Any other lookup failure falls back to the raw base key as the name.
 			resDta = baseResourceKey;
 		}
 		act.putValue(Action.NAME, resDta);

 		try 
 		{
 			// SHORT DESCRIPTION - (tooltip)
 			resDta = getStringResource(resKey+"desc"+resFlds);
 		} 
 		catch (Exception ex) 
 		{
 			// The description that ends up on the action is the menu text when no tooltip resource
 			// exists.
 			resDta = (String)act.getValue(Action.NAME);	// fall back to the menu text
 		}
 		act.putValue(Action.SHORT_DESCRIPTION, resDta);

 		try 
 		{
 			// LONG DESCRIPTION
 			resDta = getStringResource(resKey+"longdesc"+resFlds);
 		} 
 		catch (Exception ex) 
 		{
 			// Falls back to the short description, which may itself already be the menu text.
 			resDta = (String)act.getValue(Action.SHORT_DESCRIPTION);
 		}
 		act.putValue(Action.LONG_DESCRIPTION, resDta);

 		try 
 		{
 			// IMAGE
 			resDta = getStringResource(resKey+"image"+resFlds);
			// When the resource cannot be loaded, createImage fails and returns null, so no icon
			// is set.
			ImageIcon imgIcon = createImage(resDta);
			if (imgIcon != null)
				act.putValue(Action.SMALL_ICON, imgIcon);
 		} 
 		catch (Exception ex) 
 		{
 			// image is not a requirement
 		}

 		try 
 		{
 			// ACTION COMMAND
 			resDta = getStringResource(resKey+"actioncommand"+resFlds);
 		} 
 		catch (Exception ex) 
 		{
 			// The resolved action command is kept only in this local variable and is never stored
 			// on the action.
 			resDta = baseResourceKey;
 		}

 		// MNEMONIC KEY
 		Integer mnemonicKey = new Integer(getMnemonicKeyResource(resClass, ".mnunem"+resFlds));
 		if (mnemonicKey != null)
 			act.putValue(Action.MNEMONIC_KEY, mnemonicKey);

 		// ACCELERATOR KEY
 		KeyStroke keyStroke = getKeyStrokeResource(resClass, ".mnuacc"+resFlds);
 		// This checks the mnemonic and not the keystroke, so a null accelerator can be stored.
 		if (mnemonicKey != null)
 			act.putValue(Action.ACCELERATOR_KEY, keyStroke);
 	}

	public static ImageIcon createImage(String aFilePath)
	{
		ImageIcon image = null;
		try {
			// The path is resolved through the class loader, so it is relative to the classpath
			// root and has no leading slash.
			URL rUrl = RB.class.getClassLoader().getResource(aFilePath);
			image = new ImageIcon(rUrl);
		}
		catch (Exception ioe) {
			// Errors are printed to stdout and not logged, and the method then returns null.
			System.out.println("RB.createImage() Error: " + ioe);
		}
		return image;
	}

}
