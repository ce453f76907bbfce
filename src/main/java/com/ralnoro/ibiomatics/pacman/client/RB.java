/*
 * Static helpers that build Swing key strokes, mnemonics, menus, menu items and Action properties
 * from resource strings. All lookups go through one shared instance of the base resource class.
 * Key and modifier names in the resources are resolved by reflection against the constants of
 * KeyEvent and ActionEvent. The key stroke and mnemonic helpers swallow lookup failures and return
 * null or 0, so menu construction does not stop for a bad mnemonic or accelerator. A missing name
 * or description still propagates MissingResourceException to the caller.
 */
package com.ralnoro.ibiomatics.pacman.client;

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

public final class RB extends RBBase {

    /**
     * The single shared instance that every static method below delegates to.
     */
    private static RB rb = new RB();

    /**
     * Prefix and key are joined with no separator, so the prefix must carry its own trailing dot,
     * e.g. "SASManagerClientAppLoader." + "mnuFile_Exit.txt".
     */
    public static String getStringResource(String resourceClass, String key) {

        return rb._getStringResource(resourceClass + key);

    }

    public static String getStringResource(String resourceClass, String key, Locale aLocale) {

        return rb._getStringResource(resourceClass + key, aLocale);

    }

    public static String getStringResource(String key) {

        return rb._getStringResource(key);

    }

    public static String getStringResource(String key, Locale aLocale) {

        return rb._getStringResource(key, aLocale);

    }

    public static ResourceBundle getResources() {

        return rb._getResources();

    }

    /*
     * The resource value is a KeyEvent field name followed by optional
     * comma-separated ActionEvent modifier field names.
     */
    public static KeyStroke getKeyStrokeResource(String resourceClass, String key) {

        // Example value "VK_Q, CTRL_MASK" gives key VK_Q with CTRL_MASK. Any failure, such as an
        // unknown field name or a value with no tokens (k2 stays null), falls through to the null
        // return.
        try {
            String keys = getStringResource(resourceClass, key);
            StringTokenizer st = new StringTokenizer(keys, ",", false);
            String k2 = null;
            int mods = 0;

            if (st.hasMoreTokens()) {
                // This is the key
                k2 = st.nextToken().trim();
            }

            while (st.hasMoreTokens()) {
                String mod = st.nextToken().trim();
                // Each modifier must be a public static field of ActionEvent, e.g. CTRL_MASK or
                // SHIFT_MASK, and is ORed into mods.
                Field f = Class.forName("java.awt.event.ActionEvent").getField(mod);
                int mod_key = f.getInt(null);
                mods |= mod_key;
            }

            Field f = Class.forName("java.awt.event.KeyEvent").getField(k2);
            int key_code = f.getInt(null);

            return KeyStroke.getKeyStroke(key_code, mods);
        } catch (Exception ex) {
            // Bad usage of the key stroke resource
        }

        return null;
    }

    /**
     * The resource holds a single KeyEvent field name such as VK_F. Any failure returns 0, which
     * callers pass on as "no mnemonic".
     */
    public static int getMnemonicKeyResource(String resourceClass, String key) {

        try {
            String keyCode = getStringResource(resourceClass, key);

            Field f = Class.forName("java.awt.event.KeyEvent").getField(keyCode);
            int key_code = f.getInt(null);

            return key_code;
        } catch (Exception ex) {
            // Bad usage of the mnemonic key resource
        }

        return 0;
    }

    public static JMenu makeMenu(String resourceClass, String menuName, String menuDescription,
            String menuMnemonic) {

        // Name and description lookups propagate a missing resource, while a bad mnemonic only
        // yields 0.
        try {
            JMenu menu = new JMenu(getStringResource(resourceClass, menuName));

            menu.setMnemonic(getMnemonicKeyResource(resourceClass, menuMnemonic));
            menu.getAccessibleContext().setAccessibleDescription(
                    getStringResource(resourceClass, menuDescription));

            return menu;
        } catch (MissingResourceException mre) {
            throw mre;
        }

    }

    /**
     * Name and description are used as literal text here; only the mnemonic and accelerator are
     * still resource keys. Without an action the item gets a placeholder label and no mnemonic.
     */
    public static JMenuItem makeMenuItemFromStrings(Action action, String menuResourceClass,
            String menuName, String menuDescription, String menuMnemonic, String menuAccelerator) {

        try {
            JMenuItem menuItem = null;

            if (action != null) {

                action.putValue(Action.NAME, menuName);
                action.putValue(Action.SHORT_DESCRIPTION, menuDescription);
                action.putValue(Action.MNEMONIC_KEY, new Integer(getMnemonicKeyResource(
                        menuResourceClass, menuMnemonic)));

                menuItem = new JMenuItem(action);
            } else {
                menuItem = new JMenuItem("<no action>");
            }

            // Only set an accelerator if it is defined
            if ((menuAccelerator != null) && (menuAccelerator.length() > 0)) {
                // A malformed accelerator resource yields a null key stroke, which leaves the item
                // without an accelerator.
                menuItem.setAccelerator(getKeyStrokeResource(menuResourceClass, menuAccelerator));
            }

            return menuItem;
        } catch (MissingResourceException mre) {
            throw mre;
        }

    }

    public static JMenuItem makeMenuItem(Action action, String menuResourceClass, String menuName,
            String menuDescription, String menuMnemonic, String menuAccelerator) {

        try {
            // Resolves both display texts first, then builds the item from the resolved strings.
            String menuNameString = getStringResource(menuResourceClass, menuName);
            String menuDescString = getStringResource(menuResourceClass, menuDescription);

            return makeMenuItemFromStrings(action, menuResourceClass, menuNameString,
                    menuDescString, menuMnemonic, menuAccelerator);

        } catch (MissingResourceException mre) {
            throw mre;
        }

    }

    public static void setActionPropertiesFromResource(Action action, String resourceClass,
            String resourceKey) throws MissingResourceException {

        // For resourceClass "Foo" and resourceKey "Open", the keys are "Foo.mnuOpen.txt",
        // "Foo.mnudescOpen.txt", "Foo.mnulongdescOpen.txt", "Foo.mnuimageOpen.txt" and
        // "Foo.mnuactioncommandOpen.txt".
        String actionCmdTag = resourceClass + ".mnu";
        String tagName = resourceKey + ".txt";

        String value = "";
        try {
            // A missing name is rethrown; any other failure falls back to the raw resourceKey.
            value = getStringResource(actionCmdTag + tagName);
        } catch (MissingResourceException mre) {
            throw mre;
        } catch (Exception e) {
            value = resourceKey;
        }
        action.putValue(Action.NAME, value);

        // the short description, if available, otherwise the name
        try {
            // The fallbacks read values already stored on the action, so name, short description
            // and long description must be set in this order.
            value = getStringResource(actionCmdTag + "desc" + tagName);
        } catch (Exception e) {
            value = (String) action.getValue(Action.NAME);
        }
        action.putValue(Action.SHORT_DESCRIPTION, value);

        // the long description, if available, otherwise the short description
        try {
            value = getStringResource(actionCmdTag + "longdesc" + tagName);
        } catch (Exception e) {
            value = (String) action.getValue(Action.SHORT_DESCRIPTION);
        }
        action.putValue(Action.LONG_DESCRIPTION, value);

        try {
            // The image is optional: any failure leaves SMALL_ICON unset.
            value = getStringResource(actionCmdTag + "image" + tagName);
            ImageIcon image = createImage(value);
            if (image != null) {
                action.putValue(Action.SMALL_ICON, image);
            }
        } catch (Exception e) {
        }

        try {
            value = getStringResource(actionCmdTag + "actioncommand" + tagName);
        } catch (Exception e) {
            value = resourceKey;
        }

        // The resulting key is "Foo.mnunemOpen.txt", since the prefix is joined directly to
        // ".mnunem" + tagName. A missing resource gives 0.
        Integer iValue = new Integer(getMnemonicKeyResource(resourceClass, ".mnunem" + tagName));
        if (iValue != null) {
            action.putValue(Action.MNEMONIC_KEY, iValue);
        }

        // Built the same way, e.g. "Foo.mnuaccOpen.txt"; a bad resource gives null.
        KeyStroke kv = getKeyStrokeResource(resourceClass, ".mnuacc" + tagName);
        if (iValue != null) {
            action.putValue(Action.ACCELERATOR_KEY, kv);
        }

    }

    /**
     * Returns null when any exception occurs while resolving or loading the image.
     */
    public static ImageIcon createImage(String aFilePath) {

        ImageIcon image = null;

        URL url = null;
        try {
            // The image path is resolved through this class's loader, and a null URL is reported on
            // stdout instead of throwing.
            url = RB.class.getClassLoader().getResource(aFilePath);
            image = new ImageIcon(url);
        } catch (Exception ioe) {
            System.out.println("RB.createImage() Error: " + ioe);
        }

        return image;
    }

}
