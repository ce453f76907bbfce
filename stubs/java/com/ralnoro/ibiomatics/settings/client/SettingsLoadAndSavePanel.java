/*
 * Stand-in for the maker's settings library: a combo of the saved settings of one type with
 * Load and Save buttons. Load passes the chosen setting to the load listeners. Save first asks
 * the pre-save listeners, which hand over the setting to save with setSetting, then asks for
 * its name and stores it through the SettingsController.
 */
package com.ralnoro.ibiomatics.settings.client;

import com.ralnoro.ibiomatics.settings.server.Setting;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SettingsLoadAndSavePanel extends JPanel
{
	private final SettingsController controller;
	private final int type;
	private final JComboBox saved = new JComboBox();
	private final List loadListeners = new ArrayList();
	private final List preSaveListeners = new ArrayList();
	private Setting setting;

	public SettingsLoadAndSavePanel(SettingsController controller, int type)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.controller = controller;
		this.type = type;
		JButton load = new JButton("Load");
		JButton save = new JButton("Save...");
		add(new JLabel("Saved settings:"));
		add(saved);
		add(load);
		add(save);
		load.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SettingsEvent event = new SettingsEvent(SettingsLoadAndSavePanel.this, (Setting) saved.getSelectedItem());
				for (int i = 0; event.getSetting() != null && i < loadListeners.size(); i++)
					((SettingsEventAdapter) loadListeners.get(i)).settingsLoadApplied(event);
			}
		});
		save.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		refresh(null);
	}

	private void refresh(String selectedName)
	{
		saved.removeAllItems();
		try
		{
			Setting[] settings = controller.getSettings(type);
			for (int i = 0; i < settings.length; i++)
			{
				saved.addItem(settings[i]);
				if (settings[i].getName().equals(selectedName))
					saved.setSelectedIndex(i);
			}
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(this, "The saved settings could not be read: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void save()
	{
		SettingsEvent event = new SettingsEvent(this, setting);
		for (int i = 0; i < preSaveListeners.size(); i++)
			((SettingsEventAdapter) preSaveListeners.get(i)).settingsPreSaveApplied(event);
		if (setting == null)
			return;
		Setting chosen = (Setting) saved.getSelectedItem();
		String name = JOptionPane.showInputDialog(this, "Name of the setting:", chosen == null ? "" : chosen.getName());
		if (name == null || name.trim().length() == 0)
			return;
		setting.setName(name.trim());
		setting.setType(type);
		try
		{
			controller.putSetting(setting);
			refresh(setting.getName());
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(this, "The setting could not be saved: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** The setting that Save stores; null clears it. */
	public void setSetting(Setting setting)
	{
		this.setting = setting;
	}

	public void addLoadSettingsEventListener(SettingsEventAdapter listener)
	{
		loadListeners.add(listener);
	}

	public void addPreSaveSettingsEventListener(SettingsEventAdapter listener)
	{
		preSaveListeners.add(listener);
	}
}
