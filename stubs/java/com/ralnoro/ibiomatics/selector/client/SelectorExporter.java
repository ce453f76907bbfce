/*
 * Stand-in for the maker's selector client: uploads files of this machine, chosen with a
 * JFileChooser, into a repository folder (args "parentPath": the selected item or folder;
 * without it, the repository's top folder).
 */
package com.ralnoro.ibiomatics.selector.client;

import java.io.File;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

public class SelectorExporter
{
	private final SelectorController sc;
	private final FileInfo folder;

	public SelectorExporter(Map args, SelectorController sc)
	{
		this.sc = sc;
		FileInfo parent = args == null ? null : (FileInfo) args.get("parentPath");
		if (parent == null)
			folder = SelectorController.repositoryRoot();
		else if (SelectorController.CONTAINER.equalsIgnoreCase(parent.getItemType()))
			folder = parent;
		else
			folder = new FileInfo(parent.getSource(), parent.getSystem(), parent.getParent(), SelectorController.CONTAINER, null);
	}

	public void showDialog()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		chooser.setDialogTitle("Upload to " + folder.getPath());
		if (chooser.showDialog(null, "Upload") != JFileChooser.APPROVE_OPTION)
			return;
		File[] files = chooser.getSelectedFiles();
		int done = 0;
		try
		{
			for (int i = 0; i < files.length; i++)
			{
				FileInfo target = new FileInfo(folder, files[i].getName(), SelectorController.ITEM);
				if (sc.fileInfoExists(target) && JOptionPane.showConfirmDialog(null, target.getPath() + " exists. Replace it?", "Upload", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					continue;
				sc.copyFiles(new FileInfo("LOCAL", "LOCAL", files[i].getAbsolutePath(), SelectorController.ITEM, null), target, null);
				done++;
			}
			JOptionPane.showMessageDialog(null, done + " file(s) uploaded to " + folder.getPath() + ".");
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(null, "Upload stopped after " + done + " file(s): " + ex, "Upload", JOptionPane.ERROR_MESSAGE);
		}
	}
}
