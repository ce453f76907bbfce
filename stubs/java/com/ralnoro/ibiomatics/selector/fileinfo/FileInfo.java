/*
 * Stand-in for the maker's selector library: names an item or a folder.
 * Source "REPOSITORY" items live in the file repository (a folder on this machine, see
 * SelectorController); "LOCAL" and "SERVERTEMP" items are plain files of this machine;
 * "RELATIVE" items are paths relative to a base folder.
 */
package com.ralnoro.ibiomatics.selector.fileinfo;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class FileInfo implements Serializable
{
	public static final String REPOSITORY = "REPOSITORY";

	private String source;
	private String system;
	private String path;
	private String itemType;

	public FileInfo(FileInfo other)
	{
		this(other.source, other.system, other.path, other.itemType, null);
	}

	/** A domain URI as getDomainURI gives it: "SOURCE:path", or a bare repository path. */
	public FileInfo(String domainURI, String itemType)
	{
		int colon = domainURI.indexOf(':');
		if (colon > 1 && domainURI.substring(0, colon).matches("[A-Z]+"))
		{
			source = domainURI.substring(0, colon);
			path = domainURI.substring(colon + 1);
		}
		else
		{
			source = REPOSITORY;
			path = domainURI;
		}
		system = source;
		this.itemType = itemType;
	}

	public FileInfo(FileInfo parent, String childName, String itemType)
	{
		this(parent.source, parent.system, join(parent.path, childName), itemType, null);
	}

	public FileInfo(String source, String system, String path, String itemType, Object comparator)
	{
		this.source = source;
		this.system = system;
		this.path = path.replace('\\', '/');
		this.itemType = itemType;
	}

	private static String join(String parent, String child)
	{
		return parent.endsWith("/") ? parent + child : parent + "/" + child;
	}

	public String getName()
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public void setName(String name)
	{
		path = join(getParent() == null ? "" : getParent(), name);
	}

	public String getRootName()
	{
		String name = getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public String getExtension()
	{
		String name = getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot + 1) : "";
	}

	public String getPath()
	{
		return path;
	}

	public String getParent()
	{
		int slash = path.lastIndexOf('/');
		return slash < 0 ? null : (slash == 0 ? "/" : path.substring(0, slash));
	}

	public String getSystem()
	{
		return system;
	}

	public String getSource()
	{
		return source;
	}

	public String getItemType()
	{
		return itemType;
	}

	public String getDomainURI()
	{
		return REPOSITORY.equals(source) ? path : source + ":" + path;
	}

	/** A RELATIVE item made absolute against the base folder; other items are returned as they are. */
	public FileInfo resolveRelativePathToBase(FileInfo base)
	{
		if (!"RELATIVE".equalsIgnoreCase(source) || base == null)
			return this;
		String rel = path.startsWith("/") ? path.substring(1) : path;
		return new FileInfo(base.source, base.system, join(base.path, rel), itemType, null);
	}

	/** This item as a RELATIVE path under the base folder, or itself when it is not under it. */
	public FileInfo generateRelativePathFromBase(FileInfo base)
	{
		String prefix = join(base.path, "");
		if (base.source.equals(source) && path.startsWith(prefix))
			return new FileInfo("RELATIVE", "RELATIVE", path.substring(prefix.length()), itemType, null);
		return this;
	}

	/**
	 * The repository folder: connection property "repository", else system property
	 * pacman.repository, else the folder repository of the home folder (pacman.home).
	 */
	public static File getRepositoryRoot(Map connectionProperties)
	{
		String root = connectionProperties == null ? null : (String) connectionProperties.get("repository");
		if (root == null)
			root = System.getProperty("pacman.repository", System.getProperty("pacman.home", System.getProperty("user.home") + File.separator + ".pacman") + File.separator + "repository");
		return new File(root);
	}

	/** The file of this machine that holds this item. */
	public File getLocalFile(Map connectionProperties)
	{
		if (REPOSITORY.equals(source))
			return new File(getRepositoryRoot(connectionProperties), path);
		if ("RELATIVE".equalsIgnoreCase(source))
			throw new IllegalStateException("relative path without a base: " + path);
		return new File(path);
	}

	public void setFileComparator(Object comparator)
	{
	}

	public boolean equals(Object o)
	{
		return o instanceof FileInfo && toString().equals(o.toString()) && String.valueOf(itemType).equals(String.valueOf(((FileInfo) o).itemType));
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	public String toString()
	{
		return source + ":" + path;
	}
}
