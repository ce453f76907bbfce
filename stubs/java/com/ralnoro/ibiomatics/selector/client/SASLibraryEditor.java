/*
 * Stand-in for the maker's selector client: edits the user's SAS library definitions (libref
 * and folder), kept as one setting of the settings server: type LIBRARY_SETTING_TYPE, name
 * "SASLibraries", value one "LIBREF=folder" line per library.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.LogFactory;

import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.settings.server.Setting;
import com.ralnoro.ibiomatics.settings.server.SettingsServerInterface;
import com.ralnoro.ibiomatics.utils.SASutils;

public class SASLibraryEditor
{
	public static final int LIBRARY_SETTING_TYPE = 256;
	private static final String SETTING_NAME = "SASLibraries";
	private static final String SETTINGS_SERVER_CLASS = "com.ralnoro.ibiomatics.settings.server.SettingsServer";

	private final Component parent;
	private final SelectorController sc;

	public SASLibraryEditor(Component parent, SelectorController sc)
	{
		this.parent = parent;
		this.sc = sc;
	}

	public void showDialog()
	{
		ApplicationFactory factory = sc.getFactory() != null ? sc.getFactory() : new ApplicationFactory(sc.getProps());
		String connectionID = (String) sc.getProps().get("connectionID");
		SettingsServerInterface settings = null;
		try
		{
			settings = (SettingsServerInterface) factory.createApplication(SETTINGS_SERVER_CLASS, connectionID);
			final DefaultTableModel model = new DefaultTableModel(new Object[] {"Libref", "Folder"}, 0);
			Setting[] found = settings.getSettings(new int[] {LIBRARY_SETTING_TYPE}, null, SETTING_NAME, null, 2, null, null, null);
			String[] lines = found.length == 0 || found[0].getValue() == null ? new String[0] : ((String) found[0].getValue()).split("\n");
			for (int i = 0; i < lines.length; i++)
				if (lines[i].indexOf('=') > 0)
					model.addRow(new Object[] {lines[i].substring(0, lines[i].indexOf('=')), lines[i].substring(lines[i].indexOf('=') + 1)});
			final JTable table = new JTable(model);
			JButton add = new JButton("Add");
			add.addActionListener(e -> model.addRow(new Object[] {"", ""}));
			JButton remove = new JButton("Remove");
			remove.addActionListener(e -> {
				if (table.getSelectedRow() >= 0)
					model.removeRow(table.getSelectedRow());
			});
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			buttons.add(add);
			buttons.add(remove);
			JPanel panel = new JPanel(new BorderLayout(4, 4));
			panel.add(new JScrollPane(table), BorderLayout.CENTER);
			panel.add(buttons, BorderLayout.SOUTH);
			while (JOptionPane.showConfirmDialog(parent, panel, "SAS Libraries", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
			{
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				StringBuilder value = new StringBuilder();
				String bad = null;
				for (int r = 0; r < model.getRowCount(); r++)
				{
					String libref = String.valueOf(model.getValueAt(r, 0)).trim().toUpperCase();
					if (!SASutils.isValidSASName(libref) || libref.length() > 8)
						bad = libref;
					value.append(libref).append('=').append(String.valueOf(model.getValueAt(r, 1)).trim()).append('\n');
				}
				if (bad == null)
				{
					settings.putSetting(new Setting(SETTING_NAME, LIBRARY_SETTING_TYPE, value.toString()));
					return;
				}
				JOptionPane.showMessageDialog(parent, "\"" + bad + "\" is not a valid libref (a SAS name of at most 8 characters).");
			}
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parent, "The SAS libraries could not be read or saved: " + ex, "SAS Libraries", JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			try
			{
				if (settings != null)
					factory.releaseApplication(settings, SETTINGS_SERVER_CLASS, connectionID);
			}
			catch (Exception ex)
			{
				LogFactory.getLog(SASLibraryEditor.class).warn("Cannot release the settings server", ex);
			}
		}
	}
}
