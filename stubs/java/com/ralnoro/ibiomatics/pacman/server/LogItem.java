/*
 * Stand-in for the maker's PaCMan server library: a node of a job log or work library tree.
 * A "CONTAINER" item holds other items; any other item is a leaf, usually naming a file.
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class LogItem extends DefaultMutableTreeNode implements Serializable
{
	String id;
	String fileType;
	String label;
	FileInfo file;
	FileInfo receivedFileInfo;
	/** Where Save Outputs copies the file; null when the item has no place of its own. */
	FileInfo destination;
	String[] dependencies;
	boolean autolaunch;
	CodedMessage[] messages = new CodedMessage[0];

	public LogItem(String id, String fileType, String label, String itemType)
	{
		super(null, "CONTAINER".equals(itemType));
		this.id = id;
		this.fileType = fileType;
		this.label = label;
	}

	protected LogItem()
	{
		this(null, null, null, "CONTAINER");
	}

	public boolean isLeaf()
	{
		return !getAllowsChildren();
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getID()
	{
		return id;
	}

	public String[] getDependencies()
	{
		return dependencies;
	}

	public boolean autolaunchEnabled()
	{
		return autolaunch;
	}

	public FileInfo getFile()
	{
		return file;
	}

	public FileInfo getReceivedFileInfo()
	{
		return receivedFileInfo;
	}

	public FileInfo getServerFileInfo()
	{
		return file;
	}

	public String getFileName()
	{
		return file == null ? null : file.getName();
	}

	public String getFileType()
	{
		return fileType;
	}

	/** This item's messages, with those of all items below it when includeChildren is set. */
	public CodedMessage[] getMessages(boolean includeChildren)
	{
		List all = new ArrayList(Arrays.asList(messages));
		for (int i = 0; includeChildren && i < getChildCount(); i++)
			all.addAll(Arrays.asList(((LogItem) getChildAt(i)).getMessages(true)));
		return (CodedMessage[]) all.toArray(new CodedMessage[all.size()]);
	}

	public void replace(int index, LogItem item)
	{
		remove(index);
		insert(item, index);
	}

	public String toString()
	{
		return label;
	}
}
