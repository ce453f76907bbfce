/*
 * Stand-in for the maker's selector client: a text field holding one FileInfo (its domain URI,
 * which may also be typed) with a Browse button that opens a SelectorItemChooser set up with
 * the setup args.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

public class SelectorChooserField extends JPanel
{
	private final SelectorController sc;
	private final JLabel label;
	private final JTextField textField = new JTextField(30);
	private final JButton browse = new JButton("Browse...");
	private final ArrayList listeners = new ArrayList();
	private Hashtable setupArgs;
	private FileInfo fileInfo;

	public SelectorChooserField(Hashtable props, String labelText, SelectorController sc)
	{
		super(new BorderLayout(4, 0));
		this.sc = sc;
		setupArgs = props == null ? new Hashtable() : props;
		label = new JLabel(labelText == null ? "" : labelText);
		add(label, BorderLayout.WEST);
		add(textField, BorderLayout.CENTER);
		add(browse, BorderLayout.EAST);
		browse.addActionListener(e -> browse());
	}

	private void browse()
	{
		Hashtable props = new Hashtable(setupArgs);
		if (!props.containsKey("dialogMode"))
			props.put("dialogMode", "open");
		FileInfo current = getSelectedFileInfo();
		if (current != null)
			props.put("startingFile", current);
		try
		{
			Hashtable chosen = new SelectorItemChooser(props, sc).showDialog(this);
			if (chosen != null && !chosen.isEmpty())
			{
				setFileInfo((FileInfo) chosen.get(Integer.valueOf(0)));
				fire(new SelectionEvent(this, SelectionEvent.FILES_SELECTED));
			}
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(this, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	void fire(SelectionEvent e)
	{
		for (int i = 0; i < listeners.size(); i++)
			if (e.getReturnCode() == SelectionEvent.FILTER_SELECTED)
				((SelectionEventAdapter) listeners.get(i)).filterSelected(e);
			else
				((SelectionEventAdapter) listeners.get(i)).filesSelected(e);
	}

	/** The shown FileInfo, or one made from the typed text; null when the field is empty. */
	public FileInfo getSelectedFileInfo()
	{
		String text = textField.getText().trim();
		if (text.length() == 0)
			return null;
		if (fileInfo != null && text.equals(fileInfo.getDomainURI()))
			return fileInfo;
		boolean containers = "containers".equalsIgnoreCase(String.valueOf(setupArgs.get("itemsOrContainers")));
		return new FileInfo(text, containers ? SelectorController.CONTAINER : SelectorController.ITEM);
	}

	public void setFileInfo(FileInfo fileInfo)
	{
		this.fileInfo = fileInfo;
		textField.setText(fileInfo == null ? "" : fileInfo.getDomainURI());
	}

	public Hashtable getSetupArgs()
	{
		return setupArgs;
	}

	public void setSetupArgs(Hashtable setupArgs)
	{
		this.setupArgs = setupArgs == null ? new Hashtable() : setupArgs;
	}

	/** 5 = containers only; any other mode = items. */
	public void setItemsOrContainersMode(int mode)
	{
		setupArgs.put("itemsOrContainers", mode == 5 ? "containers" : "items");
	}

	/** 1 = single selection; any other mode = multiple (the field keeps the first). */
	public void setSelectionMode(int mode)
	{
		setupArgs.put("selectMultiple", mode == 1 ? "false" : "true");
	}

	public JTextField getTextField()
	{
		return textField;
	}

	public void setLabelColor(Color color)
	{
		label.setForeground(color);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
		browse.setEnabled(enabled);
	}

	public void addSelectionEventListener(SelectionEventAdapter listener)
	{
		listeners.add(listener);
	}
}
