/*
 * Stand-in for the maker's selector client: picks a clinical data view, that is a view file
 * (optional) and the data files it is to be made from, plus a default domain. A view file
 * (.cdvxml, like a table view .tbvxml) names its data files as SelectorController's
 * getTableViewDataFiles reads them, e.g. <view><file>/data/study1.sas7bdat</file></view>; a
 * view file chosen by Browse puts its data files in the list, as does OK with an empty list.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;

public class OpenViewDialog
{
	/** A view file with the data files it refers to. */
	public static class ViewAndDataSpec
	{
		private final FileInfo viewFileInfo;
		private final FileInfo[] fileReferences;
		private boolean referencedFilesModified;
		private String defaultDomain;

		public ViewAndDataSpec(ClinicalDataView view)
		{
			this(view.getViewInitializationFileInfo(), view.getContributingFiles());
		}

		/** A view file with the data files it names. */
		public ViewAndDataSpec(FileInfo viewFileInfo, SelectorController sc) throws Exception
		{
			this(viewFileInfo, (FileInfo[]) sc.getTableViewDataFiles(viewFileInfo).get("files"));
		}

		ViewAndDataSpec(FileInfo viewFileInfo, FileInfo[] fileReferences)
		{
			this.viewFileInfo = viewFileInfo;
			this.fileReferences = fileReferences;
		}

		public FileInfo getViewFileInfo()
		{
			return viewFileInfo;
		}

		public FileInfo[] getFileReferences()
		{
			return fileReferences;
		}

		public boolean getReferencedFilesModified()
		{
			return referencedFilesModified;
		}

		/** No transform is kept with a view here. */
		public Object getViewTransform()
		{
			return null;
		}

		public String getDefaultDomain()
		{
			return defaultDomain;
		}
	}

	private final Component parent;
	private final SelectorController sc;
	private final ViewAndDataSpec initial;

	/** The three flags' meaning is not known from the callers; they are not used. */
	public OpenViewDialog(Component parent, SelectorController sc, boolean flag1, boolean flag2, boolean flag3)
	{
		this(parent, sc, flag1, flag2, flag3, null);
	}

	public OpenViewDialog(Component parent, SelectorController sc, boolean flag1, boolean flag2, boolean flag3, ViewAndDataSpec initial)
	{
		this.parent = parent;
		this.sc = sc;
		this.initial = initial;
	}

	public ViewAndDataSpec showDialog()
	{
		Hashtable props = new Hashtable();
		Hashtable filters = new Hashtable();
		filters.put("Views", new String[] {"CDVXML", "TBVXML"});
		props.put("filterHash", filters);
		SelectorChooserField view = new SelectorChooserField(props, "View file: ", sc);
		DefaultListModel model = new DefaultListModel();
		FileInfo[] before = initial == null ? null : initial.getFileReferences();
		if (initial != null)
			view.setFileInfo(initial.getViewFileInfo());
		for (int i = 0; before != null && i < before.length; i++)
			model.addElement(before[i]);
		JTextField domain = new JTextField(initial == null || initial.getDefaultDomain() == null ? "" : initial.getDefaultDomain(), 10);
		JPanel domainRow = new JPanel(new BorderLayout(4, 0));
		domainRow.add(new JLabel("Default domain: "), BorderLayout.WEST);
		domainRow.add(domain, BorderLayout.CENTER);
		JPanel panel = new JPanel(new BorderLayout(4, 8));
		panel.add(view, BorderLayout.NORTH);
		JPanel data = new JPanel(new BorderLayout(0, 4));
		data.add(new JLabel("Data files:"), BorderLayout.NORTH);
		data.add(CatalogListEditor.listPanel(model, sc, new String[] {"TABLE", "VIEW", "STUDY"}), BorderLayout.CENTER);
		panel.add(data, BorderLayout.CENTER);
		panel.add(domainRow, BorderLayout.SOUTH);
		view.addSelectionEventListener(new SelectionEventAdapter()
		{
			public void filesSelected(SelectionEvent e)
			{
				named(view.getSelectedFileInfo(), model, true);
			}
		});
		if (JOptionPane.showConfirmDialog(parent, panel, "Open View", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return null;
		ViewAndDataSpec named = named(view.getSelectedFileInfo(), model, model.isEmpty());
		FileInfo[] files = new FileInfo[model.size()];
		model.copyInto(files);
		ViewAndDataSpec spec = new ViewAndDataSpec(view.getSelectedFileInfo(), files);
		spec.referencedFilesModified = named != null ? !Arrays.equals(named.fileReferences, files) : before != null && !Arrays.equals(before, files);
		spec.defaultDomain = domain.getText().trim().length() == 0 ? null : domain.getText().trim();
		return spec;
	}

	/** What the view file names (null when there is none or it can't be read, which is told); put in place of the dialog's data files when asked. */
	private ViewAndDataSpec named(FileInfo viewFile, DefaultListModel model, boolean put)
	{
		try
		{
			ViewAndDataSpec named = viewFile == null ? null : new ViewAndDataSpec(viewFile, sc);
			if (put && named != null)
				model.clear();
			for (int i = 0; put && named != null && i < named.fileReferences.length; i++)
				model.addElement(named.fileReferences[i]);
			return named;
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parent, "The view file " + viewFile + " cannot be read: " + ex, "Open View", JOptionPane.WARNING_MESSAGE);
			return null;
		}
	}
}
