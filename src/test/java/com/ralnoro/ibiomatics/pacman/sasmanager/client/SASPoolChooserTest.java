/*
 * Starts the SAS pool chooser through its main or its constructors and checks which pools it lists
 * and which pool it selects. Another test checks that closing stores the window bounds in
 * Preferences. settings.properties under the settings home is deleted before every test, so a
 * default pool set by one test does not reach the next.
 */
package com.ralnoro.ibiomatics.pacman.sasmanager.client;

import static org.junit.Assert.assertEquals;

import com.ralnoro.ibiomatics.selector.sassession.serializable.PoolItem;
import com.ralnoro.ibiomatics.settings.server.Setting;
import com.ralnoro.ibiomatics.settings.server.SettingsServer;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;

import org.junit.Before;
import org.junit.Test;

public class SASPoolChooserTest
{
	@Before
	public void clearSettings()
	{
		// File.delete just returns false when there is no file, so a first run needs no check.
		new File(SettingsServer.getHome(), "settings.properties").delete();
	}

	private static List poolNames(JComboBox combo)
	{
		List names = new ArrayList();
		for (int i = 0; i < combo.getItemCount(); i++)
			names.add(((PoolItem) combo.getItemAt(i)).getName());
		return names;
	}

	@Test
	public void opensWithTheUsersPoolsAndTheSystemDefaultSelected() throws Exception
	{
		SASPoolChooserAppLoader.main(new String[0]);
		// The frame that main showed is looked up among all visible frames; the last match wins.
		SASPoolChooserAppLoader app = null;
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			if (f instanceof SASPoolChooserAppLoader && f.isVisible())
				app = (SASPoolChooserAppLoader) f;
		assertEquals(RB.getStringResource("SASPoolChooserAppLoader.app.main.title.txt"), app.getTitle());
		JComboBox combo = findCombo(app.getContentPane());
		// the internal pool "Application" is left out
		assertEquals(List.of("Default", "Batch", "Interactive"), poolNames(combo));
		assertEquals("Default", ((PoolItem) combo.getSelectedItem()).getName());
		app.dispose();
	}

	@Test
	public void theUsersDefaultPoolIsSelectedInsteadOfTheSystemDefault() throws Exception
	{
		// Stores Batch as the user's default pool under the controller's class name plus
		// _defaultPool, before the chooser built next reads it.
		new SettingsServer().putSetting(new Setting(SASManagerController.class.getName() + "_defaultPool", 128, "Batch"));
		SASPoolChooser chooser = new SASPoolChooser(new Hashtable(), null);
		assertEquals("Batch", ((PoolItem) chooser.getPoolComboBox().getSelectedItem()).getName());
		chooser.close();
	}

	@Test
	public void closingSavesPlaceAndSizeForTheNextStart() throws Exception
	{
		SASPoolChooserAppLoader app = new SASPoolChooserAppLoader(new String[0]);
		app.setBounds(40, 30, 500, 300);
		// The manager throws on any exitVM permission, the one System.exit checks, so an exit from
		// close(false) becomes a SecurityException that the test swallows instead of ending the
		// test JVM; every other permission passes.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission perm)
			{
				if (perm.getName().startsWith("exitVM"))
					throw new SecurityException("exit");
			}
		});
		try
		{
			app.close(false);
		}
		catch (SecurityException expected)
		{
		}
		finally
		{
			// Removed in finally so the rest of this test and later tests run without it.
			System.setSecurityManager(null);
		}
		app.dispose();
		// The bounds are read from the node named after the loader class with a trailing dot,
		// location as "x,y" and size as "w,h".
		Preferences prefs = Preferences.userNodeForPackage(SASPoolChooserAppLoader.class).node("SASPoolChooserAppLoader.");
		assertEquals("40,30", prefs.get("MAIN_FRAME_LOCATION", null));
		assertEquals("500,300", prefs.get("MAIN_FRAME_SIZE", null));

		// A second start must take up the saved bounds, so its frame lands at (40, 30) with a size
		// of 500 by 300.
		SASPoolChooserAppLoader.main(new String[0]);
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			if (f instanceof SASPoolChooserAppLoader && f.isVisible())
			{
				assertEquals(new java.awt.Rectangle(40, 30, 500, 300), f.getBounds());
				f.dispose();
			}
	}

	/**
	 * Searches depth first in component order and returns the first combo found, or null when
	 * there is none.
	 */
	private static JComboBox findCombo(java.awt.Container c)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof JComboBox)
				return (JComboBox) child;
			if (child instanceof java.awt.Container)
			{
				JComboBox found = findCombo((java.awt.Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
