/*
 * Stand-in for the maker's selector client, the gateway to the file repository. Here the
 * repository is a folder of this machine (FileInfo.getRepositoryRoot of the connection
 * properties), worked on directly. The server stand-ins run in this process on this machine, so
 * putting files on the server hands the items back as they are.
 * The selector's SAS session (startSAS to stopSAS) keeps the catalogs allocated in it, each under
 * a name of its own. A table view file (.tbvxml) is XML whose "file" elements name its tables:
 * a repository path, a "SOURCE:path" domain URI, or a path relative to the view's folder.
 */
package com.ralnoro.ibiomatics.selector.client;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfoSet;

public class SelectorController
{
	static final String ITEM = "Item";
	static final String CONTAINER = "Container";

	/** The suite's file types: extension (the key callers use), description, category. */
	private static final String[][] TYPES = {
		{"SAS", "SAS Program", "TASK"},
		{"PRCXML", "Process", "TASK"},
		{"JOBXML", "Job", "JOB"},
		{"JLGXML", "Job Log Bundle", "PROCESSBUNDLE"},
		{"LOG", "SAS Log", "LOG"},
		{"LST", "SAS Listing", "SASOUTPUT"},
		{"PDF", "PDF Document", "PDF"},
		{"SAS7BDAT", "SAS Data Set", "TABLE"},
		{"SAS7BVEW", "SAS Data View", "VIEW"},
		{"SAS7BCAT", "SAS Catalog", "CATALOG"},
		{"TBVXML", "Table View", "TABLEVIEW"},
		{"CDVXML", "Clinical Data View", "CDV"},
		{"SDFXML", "Study Data Definition", "STUDY"}};

	private static final String[][] CATEGORIES = {
		{"TASK", "Programs and Processes"},
		{"JOB", "Jobs"},
		{"PROCESSBUNDLE", "Job Log Bundles"},
		{"LOG", "SAS Logs"},
		{"SASOUTPUT", "SAS Output"},
		{"PDF", "PDF Documents"},
		{"TABLE", "SAS Tables"},
		{"VIEW", "SAS Data Views"},
		{"CATALOG", "SAS Catalogs"},
		{"TABLEVIEW", "Table Views"},
		{"CDV", "Clinical Data Views"},
		{"STUDY", "Study Data"}};

	private final Hashtable props;
	private final ApplicationFactory factory;
	private Map allocations;

	public SelectorController(Hashtable props, ApplicationFactory factory) throws Exception
	{
		this.props = props;
		this.factory = factory;
		File root = FileInfo.getRepositoryRoot(props);
		if (!root.isDirectory() && !root.mkdirs())
			throw new IOException("The repository folder cannot be made: " + root);
	}

	public void close() throws Exception
	{
	}

	Hashtable getProps()
	{
		return props;
	}

	ApplicationFactory getFactory()
	{
		return factory;
	}

	/** The file of this machine that holds the item. */
	File file(FileInfo fi)
	{
		return fi.getLocalFile(props);
	}

	static FileInfo repositoryRoot()
	{
		return new FileInfo(FileInfo.REPOSITORY, FileInfo.REPOSITORY, "/", CONTAINER, null);
	}

	/** The items of a container, folders first, then by name. */
	FileInfo[] list(FileInfo container) throws IOException
	{
		File[] files = file(container).listFiles();
		if (files == null)
			throw new FileNotFoundException("Not a readable folder: " + container);
		Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
		FileInfo[] result = new FileInfo[files.length];
		for (int i = 0; i < files.length; i++)
			result[i] = new FileInfo(container, files[i].getName(), files[i].isDirectory() ? CONTAINER : ITEM);
		return result;
	}

	/** Tokens: %N name, %V version (none here), %P parent path, %S system. */
	public static String parseFileHashForDisplay(FileInfo fi, String format)
	{
		if (fi == null)
			return "";
		String parent = fi.getParent() == null ? "" : fi.getParent();
		return format.replace("%N", fi.getName()).replace("%V", "").replace("%P", parent).replace("%S", fi.getSystem());
	}

	/** There is no sign-in to a domain here. */
	public boolean authenticateToDomain(FileInfo fi, Frame frame, boolean prompt) throws Exception
	{
		return true;
	}

	public boolean authenticateToDomain(String domain, Frame frame, boolean prompt) throws Exception
	{
		return true;
	}

	public Hashtable putFilesOnServer(Hashtable files) throws Exception
	{
		return putFilesOnServer(files, null);
	}

	public Hashtable putFilesOnServer(Hashtable files, FileInfo base) throws Exception
	{
		Hashtable result = new Hashtable();
		for (Iterator i = files.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry) i.next();
			result.put(e.getKey(), toServer((FileInfo) e.getValue(), base));
		}
		return result;
	}

	public FileInfo[] putFilesOnServer(FileInfo[] files, FileInfo base) throws Exception
	{
		FileInfo[] result = new FileInfo[files.length];
		for (int i = 0; i < files.length; i++)
			result[i] = toServer(files[i], base);
		return result;
	}

	/** The item itself (RELATIVE resolved against base), once it is known to exist. */
	private FileInfo toServer(FileInfo fi, FileInfo base) throws IOException
	{
		FileInfo resolved = fi.resolveRelativePathToBase(base);
		if (!file(resolved).isFile())
			throw new FileNotFoundException("No such file: " + fi);
		return resolved;
	}

	/** Copies src's file to dest: an item, or into dest when it is a container. */
	public FileInfo copyFiles(FileInfo src, FileInfo dest, Object options) throws Exception
	{
		File from = file(src);
		if (!from.isFile())
			throw new FileNotFoundException("No such file: " + src);
		File to = file(dest);
		FileInfo written = dest;
		if (to.isDirectory() || CONTAINER.equalsIgnoreCase(dest.getItemType()))
		{
			to = new File(to, from.getName());
			written = new FileInfo(dest, from.getName(), ITEM);
		}
		to.getAbsoluteFile().getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return written;
	}

	public void getFileAsTypeOnClient(FileInfo fi, String localPath, Object type) throws Exception
	{
		copyFiles(fi, new FileInfo("LOCAL", "LOCAL", new File(localPath).getAbsolutePath(), ITEM, null), type);
	}

	public boolean fileInfoExists(FileInfo fi) throws Exception
	{
		return file(fi).exists();
	}

	/** Extension -> description of the types whose extension or category is one of types; null when no types are asked for. */
	public Hashtable getFileListFromTypes(String[] types)
	{
		if (types.length == 0)
			return null;
		Hashtable result = new Hashtable();
		for (int t = 0; t < types.length; t++)
			for (int i = 0; i < TYPES.length; i++)
				if (TYPES[i][0].equalsIgnoreCase(types[t]) || TYPES[i][2].equalsIgnoreCase(types[t]))
					result.put(TYPES[i][0], TYPES[i][1]);
		return result;
	}

	public Hashtable getCategoryList()
	{
		Hashtable result = new Hashtable();
		for (int i = 0; i < CATEGORIES.length; i++)
			result.put(CATEGORIES[i][0], CATEGORIES[i][1]);
		return result;
	}

	/** Rows {extension, description} of the types with this extension. */
	public String[][] getFileTypesFromExtension(String extension) throws Exception
	{
		ArrayList rows = new ArrayList();
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i][0].equalsIgnoreCase(extension))
				rows.add(new String[] {TYPES[i][0], TYPES[i][1]});
		return (String[][]) rows.toArray(new String[rows.size()][]);
	}

	/** Extension -> {"extension", "description", "category"} of every type. */
	public Hashtable getFileInfo()
	{
		Hashtable result = new Hashtable();
		for (int i = 0; i < TYPES.length; i++)
		{
			Hashtable type = new Hashtable();
			type.put("extension", TYPES[i][0]);
			type.put("description", TYPES[i][1]);
			type.put("category", TYPES[i][2]);
			result.put(TYPES[i][0], type);
		}
		return result;
	}

	/** Key "files": the tables the view file names. */
	public Hashtable getTableViewDataFiles(FileInfo tableView) throws Exception
	{
		List elements = new SAXBuilder().build(file(tableView)).getRootElement().getChildren("file");
		FileInfo[] files = new FileInfo[elements.size()];
		for (int i = 0; i < files.length; i++)
		{
			FileInfo named = new FileInfo(((Element) elements.get(i)).getTextTrim(), ITEM);
			boolean relative = FileInfo.REPOSITORY.equals(named.getSource()) && !named.getPath().startsWith("/");
			files[i] = relative ? new FileInfo(new FileInfo(tableView.getSource(), tableView.getSystem(), tableView.getParent(), CONTAINER, null), named.getPath(), ITEM) : named;
		}
		Hashtable result = new Hashtable();
		result.put("files", files);
		return result;
	}

	/** The files of the set's folder (resolved against base) whose extension the set names. */
	public CodedMessageReturnValue getFileInfosForContainer(FileInfoSet set, FileInfo base) throws Exception
	{
		FileInfo[] all = list(set.getSourceContainer().resolveRelativePathToBase(base));
		String[] exts = set.getExtensions();
		ArrayList found = new ArrayList();
		for (int i = 0; i < all.length; i++)
			if (ITEM.equals(all[i].getItemType()) && matches(all[i], exts))
				found.add(all[i]);
		return new CodedMessageReturnValue((CodedMessage[]) null, found.toArray(new FileInfo[found.size()]));
	}

	static boolean matches(FileInfo fi, String[] extensions)
	{
		for (int i = 0; extensions != null && i < extensions.length; i++)
			if (extensions[i].equalsIgnoreCase(fi.getExtension()))
				return true;
		return extensions == null;
	}

	public String getSessionEncoding() throws Exception
	{
		return Charset.defaultCharset().name();
	}

	public void startSAS()
	{
		if (allocations == null)
			allocations = new HashMap();
	}

	public void stopSAS()
	{
		allocations = null;
	}

	/** Allocates each catalog (for the callers' app "sasautos") under a new name: [i] "ALLOC" -> name. */
	public Hashtable[] catalogListInitialize(String app, FileInfo[] catalogs, boolean allocate)
	{
		if (allocations == null)
			throw new IllegalStateException("SAS is not started.");
		Hashtable[] result = new Hashtable[catalogs.length];
		for (int i = 0; i < catalogs.length; i++)
		{
			if (!file(catalogs[i]).isFile())
				throw new IllegalArgumentException("No such catalog: " + catalogs[i]);
			String name = "CAT" + (allocations.size() + 1);
			allocations.put(name, catalogs[i]);
			result[i] = new Hashtable();
			result[i].put("ALLOC", name);
		}
		return result;
	}

	public void catalogInitialize(String catalogName)
	{
		if (allocated(catalogName) == null)
			throw new IllegalArgumentException("No catalog is allocated as " + catalogName);
	}

	/** The catalog allocated under the name in the SAS session, null if none. */
	FileInfo allocated(String name)
	{
		return allocations == null ? null : (FileInfo) allocations.get(name);
	}

	/** The address that starts the suite's job editor: setting jobEditorURL (see applicationURL). */
	public String getJobEditorApplicationURL() throws Exception
	{
		return applicationURL("jobEditorURL");
	}

	/** The types (extensions) of the items the job editor opens: those of category JOB. */
	public ArrayList getJobEditorApplicationTypes() throws Exception
	{
		return typesOf("JOB");
	}

	public String getJobLogViewerApplicationURL() throws Exception
	{
		return applicationURL("jobLogViewerURL");
	}

	public ArrayList getJobLogViewerApplicationTypes() throws Exception
	{
		return typesOf("PROCESSBUNDLE");
	}

	/** The connection property of that name (a program argument), else system property pacman.NAME. */
	private String applicationURL(String name) throws Exception
	{
		String url = props.get(name) instanceof String ? (String) props.get(name) : System.getProperty("pacman." + name);
		if (url == null || url.trim().length() == 0)
			throw new Exception("No address is set for that program: start with " + name + "=URL or -Dpacman." + name + "=URL.");
		return url.trim();
	}

	private static ArrayList typesOf(String category)
	{
		ArrayList types = new ArrayList();
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i][2].equals(category))
				types.add(TYPES[i][0]);
		return types;
	}

	/** The property groups for PropertiesDialog: each a String[] {label, property keys...}. */
	public ArrayList getTypeDefInfo(FileInfo fi) throws Exception
	{
		ArrayList groups = new ArrayList();
		groups.add(new String[] {"General", "name", "path", "size", "modified"});
		return groups;
	}

	public CodedMessageReturnValue getProperties(FileInfo fi) throws Exception
	{
		File f = file(fi);
		if (!f.exists())
			throw new FileNotFoundException("No such item: " + fi);
		HashMap map = new HashMap();
		map.put("name", fi.getName());
		map.put("path", fi.getPath());
		map.put("size", f.isFile() ? String.valueOf(f.length()) : "");
		map.put("modified", new Date(f.lastModified()).toString());
		return new CodedMessageReturnValue(new CodedMessage(0, 0), map);
	}

	private boolean isRoot(FileInfo fi)
	{
		return file(fi).toPath().toAbsolutePath().normalize().equals(FileInfo.getRepositoryRoot(props).toPath().toAbsolutePath().normalize());
	}

	public boolean canWrite(FileInfo fi) throws Exception
	{
		File f = file(fi);
		return f.exists() ? f.canWrite() : f.getAbsoluteFile().getParentFile().canWrite();
	}

	public boolean canCut(FileInfo fi) throws Exception
	{
		return canDelete(fi);
	}

	public boolean canCopy(FileInfo fi) throws Exception
	{
		return file(fi).canRead() && !isRoot(fi);
	}

	public boolean canPaste(FileInfo target, String system) throws Exception
	{
		File f = file(target);
		return f.isDirectory() && f.canWrite();
	}

	public boolean canDelete(FileInfo fi) throws Exception
	{
		File f = file(fi);
		return f.exists() && !isRoot(fi) && f.getAbsoluteFile().getParentFile().canWrite();
	}

	/** Copies the item or folder into the target folder; a refusal is an error message. */
	public CodedMessageReturnValue copyEntity(FileInfo source, FileInfo target) throws Exception
	{
		CodedMessageReturnValue refused = refusePaste(source, target);
		if (refused != null)
			return refused;
		File from = file(source);
		copy(from, new File(file(target), from.getName()));
		return new CodedMessageReturnValue((CodedMessage[]) null, new FileInfo(target, from.getName(), source.getItemType()));
	}

	private static CodedMessageReturnValue error(int code, String text)
	{
		return new CodedMessageReturnValue(new CodedMessage(code, 4, text), null);
	}

	/** Why the source cannot go into the target folder (its name is there, or the target is within it); null if it can. */
	private CodedMessageReturnValue refusePaste(FileInfo source, FileInfo target)
	{
		File from = file(source);
		File to = new File(file(target), from.getName());
		if (to.exists())
			return error(840, from.getName());
		return to.toPath().toAbsolutePath().normalize().startsWith(from.toPath().toAbsolutePath().normalize()) ? error(841, source.getPath()) : null;
	}

	private static void copy(File from, File to) throws IOException
	{
		if (from.isDirectory())
		{
			to.mkdirs();
			File[] children = from.listFiles();
			for (int i = 0; children != null && i < children.length; i++)
				copy(children[i], new File(to, children[i].getName()));
		}
		else
			Files.copy(from.toPath(), to.toPath());
	}

	/** Moves the item or folder into the target folder; a refusal is an error message. */
	public CodedMessageReturnValue moveEntity(FileInfo source, FileInfo target) throws Exception
	{
		CodedMessageReturnValue refused = refusePaste(source, target);
		if (refused != null)
			return refused;
		File from = file(source);
		Files.move(from.toPath(), new File(file(target), from.getName()).toPath());
		return new CodedMessageReturnValue((CodedMessage[]) null, new FileInfo(target, from.getName(), source.getItemType()));
	}

	/** Deletes the item or folder; the repository folder and a missing item are refused with an error message. */
	public CodedMessageReturnValue delete(FileInfo fi) throws Exception
	{
		if (isRoot(fi))
			return error(842, null);
		File f = file(fi);
		if (!f.exists())
			return error(843, fi.getPath());
		remove(f);
		return new CodedMessageReturnValue((CodedMessage[]) null, null);
	}

	private static void remove(File f) throws IOException
	{
		File[] children = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			remove(children[i]);
		Files.deleteIfExists(f.toPath());
	}

	public void addContainer(FileInfo folder) throws Exception
	{
		File f = file(folder);
		if (f.exists())
			throw new FileAlreadyExistsException(f.getPath());
		if (!f.mkdirs())
			throw new IOException("The folder cannot be made: " + folder);
	}
}
