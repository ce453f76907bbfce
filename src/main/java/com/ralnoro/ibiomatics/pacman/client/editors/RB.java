package com.ralnoro.ibiomatics.pacman.client.editors;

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
  * Resource Bundle class unique to this package; its class loader is used to get the jar resources.
  *
  */
public final class RB extends RBBase
{
	/**
	 * A single shared instance backs every static lookup.
	 */
	private static RB rb                                 = new RB();

	/**
	 * Gets a string for the given key from this resource bundle.
	 * @param classKey
	 * @param subKey
	 */
	public static String getStringResource(String classKey, String subKey)
	{
		// The key is the class tag plus the subkey, e.g. "Foo." + "title.txt" gives
		// "Foo.title.txt".
		return rb._getStringResource(new StringBuffer().append(classKey).append(subKey).toString());
	}

    /**
     * Gets a string for the given key from this resource bundle.
     * @param classKey
     * @param subKey
     * @param locale
     */
	public static String getStringResource(String classKey, String subKey, Locale locale)
	{
		return rb._getStringResource(new StringBuffer().append(classKey).append(subKey).toString(), locale);
	}
	
	/**
     * Gets a string for the given key from this resource bundle.
     * @param key
     */
	public static String getStringResource(String key)
	{
		return rb._getStringResource(key);
	}

    /**
     * Gets a string for the given key from this resource bundle.
     * @param key
     * @param locale
     */
	public static String getStringResource(String key, Locale locale)
	{
		return rb._getStringResource(key, locale);
	}

	/**
	 * Return the ResourceBundle
	 */
	public static ResourceBundle getResources()
	{
		return rb._getResources();
	}

	/**
	 * Creates a KeyStroke for the given name of a resource key whose
	 * value is of the form "<accel-key>[, <modifier>]...",
	 * where <accel-key> is the name of a KeyEvent field, and
	 * <modifier> is the name of an ActionEvent field such as CTRL_MASK,
	 * ALT_MASK or SHIFT_MASK
	 * @param classKey
	 * @param subKey key to look up in the resource bundle
	 * @return the KeyStroke for the keys in the resource bundle string
	 * If the key doesn't exist or can't be resolved, null will be returned.
	 */
	public static KeyStroke getKeyStrokeResource(String classKey, String subKey)
	{
		// Any failure, such as a missing key, an unknown field name or a null key name, yields
		// null instead of an exception.
		try
		{
			String keys = getStringResource(classKey, subKey);
			StringTokenizer st = new StringTokenizer(keys, ",", false);
			String keyName = null;
			int mods = 0;
        	if (st.hasMoreTokens())
            {
                // The first part should be the key string
            	keyName = st.nextToken().trim();
            }

        	while (st.hasMoreTokens())
            {
                // Keep getting the mods in the string.
                String mod = st.nextToken().trim();
                // Modifier names are resolved by reflection on ActionEvent and ORed together, e.g.
                // "S, CTRL_MASK, SHIFT_MASK" combines both masks.
                mods |= (int)(Class.forName("java.awt.event.ActionEvent").getField(mod).getInt(null));
            }

			return KeyStroke.getKeyStroke(Class.forName("java.awt.event.KeyEvent").getField(keyName).getInt(null), mods);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
     * Finds the keycode that represents the given key resource.
     * @param classKey
     * @param subKey key to look up in the resource bundle 
     * @return KeyCode which is an <code>int</code> (returns 0 if the mnemonic key can't be resolved)
     */
	public static int getMnemonicKeyResource(String classKey, String subKey)
	{
		try
		{
			// The resource value must be a KeyEvent field name such as "VK_X"; a missing key or
			// unknown name gives 0, meaning no mnemonic.
			return ((int)(Class.forName("java.awt.event.KeyEvent").getField(getStringResource(classKey, subKey)).getInt(null)));
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	/**
	 * Get a menu from key values in the resource bundle.
	 * @param resClass -- terminated by a period
	 * @param name -- key to use to look up the name
	 * @param desc -- key to use to look up a short string describing the menu item
	 * @param mnemonic -- key to use to look up the mnemonic key (optional)
	 */
	public static JMenu makeMenu(String resClass, String name, String desc, String mnemonic)
	{
		try
		{
			JMenu menu = new JMenu(getStringResource(resClass, name));
			menu.setMnemonic(getMnemonicKeyResource(resClass, mnemonic));
			menu.getAccessibleContext().setAccessibleDescription(getStringResource(resClass, desc));
			return menu;
		}
		catch (MissingResourceException ex)
		{
			throw ex;
		}
	}

	/**
	 * Get a menu item from Action plus the given name and description strings
	 * @param act
	 * @param resClass -- Tag
	 * @param name -- Name
	 * @param desc -- Description
	 * @param mnemonic -- Mnemonic Key value to put into the Action
	 * @param accel -- Accelerator value to put into the Action
	 */
	public static JMenuItem makeMenuItemFromStrings(Action act, String resClass, String name, String desc, String mnemonic, String accel)
	{
		try
		{
			JMenuItem menuItem = null;
			if (act != null)
			{
				// Writes the strings into the caller's Action, so every component sharing it sees
				// the new name and mnemonic.
				act.putValue(act.NAME,             name);
				act.putValue(act.SHORT_DESCRIPTION,desc);
				act.putValue(act.MNEMONIC_KEY,     new Integer(getMnemonicKeyResource(resClass, mnemonic)));
				menuItem = new JMenuItem(act);
			}
			else
			{
				// With no action the item only carries a placeholder label.
				menuItem = new JMenuItem("<no action>");
			}

			if (accel != null && accel.length() > 0)
			{
				// The accelerator may be null when its key doesn't resolve, which leaves the item
				// with no accelerator.
				menuItem.setAccelerator(getKeyStrokeResource(resClass, accel));
			}
			
			return menuItem;
		}
		catch (MissingResourceException ex)
		{
			throw ex;
		}
	}

	/**
	 * Get a menu item from Action plus key values in the resource bundle
	 * @param act
	 * @param resClass -- Tag
	 * @param name -- Name
	 * @param desc -- Description
	 * @param mnemonic -- Mnemonic Key to look up in the resource bundle
	 * @param accel -- Accelerator Key to look up in the resource bundle
	 */
	public static JMenuItem makeMenuItem(Action act, String resClass, String name, String desc, String mnemonic, String accel)
	{
		try
		{
			// This will generate a MissingResourceException if the local props file is not there
			String nameText =        getStringResource(resClass, name);
			String descText =        getStringResource(resClass, desc);
			return makeMenuItemFromStrings(act, resClass, nameText, descText, mnemonic, accel);
		}
		catch (MissingResourceException ex)
		{
			throw ex;
		}
	}

	/**
	 * Take an existing action and look up and store and update resource strings in it
	 * @param act -- action to update
	 * @param resClass -- Tag
	 * @param baseResourceKey -- Subkey
	 */
	public static void setActionPropertiesFromResource(Action act, String resClass, String baseResourceKey) throws MissingResourceException
	{
		// Keys are built as resClass + ".mnu" + part + base + ".txt", e.g. "Tag.mnudescOpen.txt".
		String keyPrefix = new StringBuffer().append(resClass).append(".mnu").toString();
		String keySuffix = new StringBuffer().append(baseResourceKey).append(".txt").toString();
		String resText = "";
		try
		{
			// The name lookup rethrows a missing resource. Only other failures fall back to the
			// raw base key.
			resText = RB.getStringResource(new StringBuffer().append(keyPrefix                   ).append(keySuffix).toString());
		}
		catch (MissingResourceException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			resText = baseResourceKey;
		}
		act.putValue(Action.NAME, resText);

		try
		{
			resText = RB.getStringResource(new StringBuffer().append(keyPrefix).append("desc"    ).append(keySuffix).toString());
		}
		catch (Exception ex)
		{
			// Each missing description falls back to the previous value: short description to
			// name, long description to short.
			resText = (String)act.getValue(Action.NAME);
		}
		act.putValue(Action.SHORT_DESCRIPTION, resText);

		try
		{
			resText = RB.getStringResource(new StringBuffer().append(keyPrefix).append("longdesc").append(keySuffix).toString());
		}
		catch (Exception ex)
		{
			resText = (String)act.getValue(Action.SHORT_DESCRIPTION);
		}
		act.putValue(Action.LONG_DESCRIPTION, resText);
		
		try
		{
			resText = RB.getStringResource(new StringBuffer().append(keyPrefix).append("image"   ).append(keySuffix).toString());
			ImageIcon icon = RB.createImage(resText);
			if (icon != null)
			{
				act.putValue(Action.SMALL_ICON, icon);
			}
		}
		catch (Exception ex)
		{
		}

		try
		{
			resText = RB.getStringResource(new StringBuffer().append(keyPrefix).append("actioncommand").append(keySuffix).toString());
		}
		catch (Exception ex)
		{
			// The looked-up action command is never stored on the action.
			resText = baseResourceKey;
		}
		
		// The mnemonic key is resClass + ".mnunem" + base + ".txt". It is never null, and it is 0
		// when unresolved.
		Integer mnemonic = new Integer(RB.getMnemonicKeyResource(resClass, new StringBuffer().append(".mnunem").append(keySuffix).toString()));
		if (mnemonic != null)
		{
			act.putValue(Action.MNEMONIC_KEY, mnemonic);
		}

		KeyStroke keyStroke = RB.getKeyStrokeResource(resClass, new StringBuffer().append(".mnuacc").append(keySuffix).toString());
		if (keyStroke != null)
		{
			act.putValue(Action.ACCELERATOR_KEY, keyStroke);
		}
	}
	
    /** Create and return an ImageIcon from a filepath. */
    public static ImageIcon createImage(String aFilePath)
    {
        ImageIcon image = null;
        
        try
        {
            // getResource returns null for a missing path, so the ImageIcon constructor fails and
            // null is returned.
            URL url = RB.class.getClassLoader().getResource(aFilePath);
            image = new ImageIcon(url);
        }
        catch(Exception ioe)
        {
            // Catch any unexpected exceptions to enable us to continue processing.
            System.out.println("RB.createImage() Error: " + ioe);
        }
        
        return image;
    }

}
