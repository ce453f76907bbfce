/*
 * Static helpers read localized strings through one shared bundle instance and build Swing menus,
 * menu items and Action properties from them. Lookup keys are formed by joining a class key and a
 * sub key. Keystroke and mnemonic values are resolved by reflection on named fields of the AWT
 * event classes; lookup failures there yield null or 0 instead of exceptions.
 * setActionPropertiesFromResource falls back from each Action property to the previous one when
 * its key cannot be read.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.nls.RBBase;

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
 * Extends RBBase to load the specific resources bundle for the PacmanClient component.
 */
public final  class RB
  extends RBBase
{
  /**
   * Single shared instance that every static lookup delegates to.
   */
  private static RB rb = new RB();
  /**
   * Filled on first use by createImage to reach a class loader for image lookups.
   */
  static Class rbClass;

  public static String getStringResource(String classKey, String subKey)    {
    // The keys are joined with no separator, so any dot belongs in the sub key, as with ".mnunem"
    // below.
    return rb._getStringResource(classKey+subKey);
  }

  public static String getStringResource(String classKey, String subKey, Locale locale)   {
    return rb._getStringResource(classKey+subKey,locale);
  }

  public static String getStringResource(String key)    {
    return rb._getStringResource(key);
  }

  public static String getStringResource(String key, Locale locale)   {
    return rb._getStringResource(key, locale);
  }

  public static ResourceBundle getResources() {
    return rb._getResources();
  }





/**
 * Creates a KeyStroke object from a string token.
 * The string is a comma separated list. The first token is the name of
 * a java.awt.event.KeyEvent class field describing the keystroke. Each further
 * token is the name of a modifier mask field from the java.awt.event.ActionEvent
 * class. For example, the string "VK_N, CTRL_MASK, ALT_MASK" will create
 * a KeyStroke of CTRL-ALT-N.
 *
 *
 * @param classKey string
 * @param subKey string
 */
  public static KeyStroke getKeyStrokeResource (String classKey, String subKey) {
    try {
      String keys = getStringResource(classKey, subKey);
      StringTokenizer st = new StringTokenizer(keys, ",", false);
      String keyName = null;

      int mods = 0;

      // For an empty string no key name is set, getField(null) throws below, and the method
      // returns null.
      if (st.hasMoreTokens()) {
        keyName = st.nextToken().trim();
      }

      while (st.hasMoreTokens()) {
        String mod = st.nextToken().trim();

        // Masks are OR-ed together; for "VK_N, CTRL_MASK, ALT_MASK" mods ends as CTRL_MASK |
        // ALT_MASK.
        mods |=  Class.forName("java.awt.event.ActionEvent").getField(mod).getInt(null);
      }

      return KeyStroke.getKeyStroke( Class.forName("java.awt.event.KeyEvent").getField(keyName).getInt(null), mods);
    }
    catch ( Exception ex ) {
      // Any exception, from the lookup or from reflection on an unknown field name, gives null.
      return null;
    }
  }


/**
 * Looks up the reflective data to create a valid mnemonic char.
 *
 */
  public static int getMnemonicKeyResource(String classKey, String subKey) {
    try {
      return Class.forName("java.awt.event.KeyEvent").getField(getStringResource(classKey, subKey)).getInt(null);
    }
    catch ( Exception ex ) {
      // Any exception gives 0.
      return 0;
    }

  }


/**
 * Make a javax.swing.JMenu object with a menu name and a descriptive base string from the resource bundles.
 *
 */
  public static JMenu makeMenu(String resClass, String name, String desc, String mnemonic) {
    try {
      JMenu menu = new JMenu(getStringResource(resClass, name));
      menu.setMnemonic(getMnemonicKeyResource(resClass,mnemonic));
      menu.getAccessibleContext().setAccessibleDescription(getStringResource(resClass, desc));
      return menu;
    }
    catch (MissingResourceException ex) {
      throw ex;
    }
  }

  public static JMenuItem makeMenuItemFromStrings (Action act, String resClass, String name, String desc, String mnemonic, String accel) {
    try {
      JMenuItem menuItem = null;
      if (act != null) {
        // Here name and desc are used as literal text; only the mnemonic and accelerator are
        // looked up in the bundle.
        act.putValue(act.NAME,name);
        act.putValue(act.SHORT_DESCRIPTION,desc);
        act.putValue(act.MNEMONIC_KEY, new Integer(getMnemonicKeyResource(resClass, mnemonic)));


        menuItem = new JMenuItem(act);
      }
      else {
        // Without an action, only a placeholder label is shown and name, desc and mnemonic go
        // unused.
        menuItem = new JMenuItem("<no action>");
      }

      // A null or empty accelerator key leaves none set; a failed lookup passes null to
      // setAccelerator.
      if (accel != null && accel.length() > 0) {
        menuItem.setAccelerator(getKeyStrokeResource(resClass,accel));
      }
      return menuItem;
    }
    catch (MissingResourceException ex) {
      throw ex;
    }
  }


  public static JMenuItem makeMenuItem(Action act, String resClass, String name, String desc, String mnemonic, String accel) {

    try {
      String nameText = getStringResource(resClass, name);
      String descText = getStringResource(resClass, desc);
      // A MissingResourceException from either lookup is rethrown unchanged.
      return makeMenuItemFromStrings(act, resClass, nameText, descText, mnemonic, accel);
    }
    catch (MissingResourceException ex) {
      throw ex;
    }
  }




/**
 * Set properties to a Swing Action from resource bundle.
 *
 */

public static void setActionPropertiesFromResource(Action act, String resClass, String baseResourceKey)
         throws MissingResourceException {
  // Keys take the form resClass + ".mnu" + part + baseResourceKey + ".txt", where part is empty,
  // "desc", "longdesc", "image" or "actioncommand".
  String keyPrefix = resClass+".mnu";
  String keySuffix = baseResourceKey+".txt";
  String resText = "";



  try {
    resText = getStringResource(keyPrefix+keySuffix);
  }
  catch (java.util.MissingResourceException ex) {
    // A missing name key is fatal, while any other exception falls back to baseResourceKey as the
    // name.
    throw ex;
  }
  catch (Exception ex) {
    resText = baseResourceKey;
  }
  act.putValue(act.NAME, resText);

  try {
    resText = getStringResource(keyPrefix+"desc"+keySuffix);
  }
  catch (Exception ex) {
    // The description defaults to the name, and the long description below defaults to the
    // description.
    resText = (String)act.getValue(act.NAME);
  }
  act.putValue(act.SHORT_DESCRIPTION, resText);


  try {
    resText = getStringResource(keyPrefix+"longdesc"+keySuffix);
  }
  catch (Exception ex) {
    resText = (String)act.getValue(act.SHORT_DESCRIPTION);
  }
  act.putValue(act.LONG_DESCRIPTION, resText);


  try {
    resText = getStringResource(keyPrefix+"image"+keySuffix);
    // A missing image key or a failed load leaves SMALL_ICON unset.
    ImageIcon icon = createImage(resText);
    if (icon != null) {
      act.putValue(act.SMALL_ICON,icon);
    }
  }
  catch ( Exception ex ) {
    //no image, carry on
  }


  try {
    resText = getStringResource(keyPrefix+"actioncommand"+keySuffix);
  }
  catch (Exception ex) {
    resText = baseResourceKey;
  }


  // The key here is resClass + ".mnunem" + baseResourceKey + ".txt"; a failed lookup yields 0,
  // which is still stored.
  Integer mnemonic = new Integer(getMnemonicKeyResource(resClass,".mnunem"+keySuffix));
  if (mnemonic != null) {
    act.putValue(act.MNEMONIC_KEY, mnemonic);
  }

  // Same pattern with ".mnuacc"; the accelerator is set only when parsing succeeds.
  KeyStroke keyStroke = getKeyStrokeResource(resClass,".mnuacc"+keySuffix);
  if (keyStroke != null) {
    act.putValue(act.ACCELERATOR_KEY, keyStroke);
  }

  return;
}



public static ImageIcon createImage(String aFilePath)
{
  ImageIcon image = null;
        try {
    // rbClass is resolved once and reused; aFilePath is looked up through that class's loader.
    URL url = (rbClass == null ? (rbClass = classForName("com.ralnoro.ibiomatics.pacman.client.RB")) : rbClass).
      getClassLoader().getResource(aFilePath);

    // A missing resource gives a null URL, the constructor throws, and null is returned after the
    // error is printed.
    image = new ImageIcon(url);
        }
  catch (Exception ioe )
  {
    System.out.println("RB.createImage() Error: "+ioe);
  }

  return image;
}


  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError
      // carrying its message.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
