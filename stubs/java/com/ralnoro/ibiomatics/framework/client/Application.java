/*
 * Stand-in for the maker's framework: the main frame of every program. The command line is
 * read as "name=value" settings (e.g. repository=/path/to/folder) and file arguments, which
 * become initialFileInfos (Integer 0..n to FileInfo): a repository path such as /progs/a.sas,
 * or a file of this machine written LOCAL:/abs/path. Without a connectionID setting, the program
 * gets one of its own, as a launcher gives it. The servlet helper, which posts requests
 * to the suite's servlets (at connectionURL), is given as servletApplicationHelper.
 */
package com.ralnoro.ibiomatics.framework.client;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;
import com.ralnoro.ibiomatics.framework.client.remote.ServletApplicationHelper;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class Application extends JFrame
{
	protected Hashtable commandLineArguments = new Hashtable();
	protected Hashtable initialFileInfos = new Hashtable();
	protected SplashWindow splashWindow;

	public Application()
	{
	}

	public Application(String[] args)
	{
		for (int i = 0; args != null && i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			if (eq > 0)
				commandLineArguments.put(args[i].substring(0, eq), args[i].substring(eq + 1));
			else
				initialFileInfos.put(initialFileInfos.size(), new FileInfo(args[i], "Item"));
		}
		commandLineArguments.put("initialFileInfos", initialFileInfos);
		// a launcher gives each program it starts its own connection to the servers
		if (!commandLineArguments.containsKey("connectionID"))
			commandLineArguments.put("connectionID", "connection" + System.currentTimeMillis());
		commandLineArguments.put("servletApplicationHelper", new ServletApplicationHelper());
		// the programs close through their own windowClosing handlers, which may refuse
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		splashWindow = new SplashWindow();
	}

	/** A small window that shows start-up messages until the program's frame is built. */
	public static class SplashWindow extends JWindow
	{
		private final JLabel message = new JLabel(" ");

		SplashWindow()
		{
			message.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
			getContentPane().add(message, BorderLayout.CENTER);
			pack();
			setLocationRelativeTo(null);
			setVisible(true);
		}

		public void setMessage(String text)
		{
			message.setText(text);
			pack();
		}

		public void close()
		{
			dispose();
		}
	}

	/** Titles the window (or internal frame) that holds the component. */
	public static void setMainTitle(Component component, String title)
	{
		for (Component c = component; c != null; c = c.getParent())
		{
			if (c instanceof Frame)
			{
				((Frame) c).setTitle(title);
				return;
			}
			if (c instanceof Dialog)
			{
				((Dialog) c).setTitle(title);
				return;
			}
			if (c instanceof JInternalFrame)
			{
				((JInternalFrame) c).setTitle(title);
				return;
			}
		}
	}

	public static List getFileInfoMapAsList(Hashtable fileInfos)
	{
		List list = new ArrayList();
		for (int i = 0; fileInfos != null && i < fileInfos.size(); i++)
			list.add(fileInfos.get(i));
		return list;
	}

	/** A printer: 1 = the printer the user picks, 3 = a preview window on the screen. */
	public static JCPrinter getPrinter(int type)
	{
		return new JCPrinter(type, null);
	}

	/** A printer: 2 = a PDF file at the given path. */
	public static JCPrinter getPrinter(int type, String path)
	{
		return new JCPrinter(type, path);
	}

	public static JCDocument getPrinterDefaultDocument(JCPrinter printer)
	{
		return new JCDocument();
	}

	public static void printDocument(JCDocument document, JCPrinter printer)
	{
		printer.print(document);
	}

	/** Opens a web address in the browser, or a file (a path or a file: URL) with its program. */
	public static void showDocument(String document) throws Exception
	{
		URL url;
		try
		{
			url = new URL(document);
		}
		catch (MalformedURLException ex)
		{
			open(new File(document));
			return;
		}
		showDocument(url);
	}

	public static void showDocument(URL url) throws Exception
	{
		if (!"file".equalsIgnoreCase(url.getProtocol()))
		{
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				throw new Exception("This platform cannot open web pages: " + url);
			Desktop.getDesktop().browse(url.toURI());
			return;
		}
		try
		{
			open(new File(url.toURI()));
		}
		catch (URISyntaxException | IllegalArgumentException ex)
		{
			open(new File(url.getPath()));
		}
	}

	/** Opens the file with its program; where the platform has none, a text file is shown in a text window. */
	private static void open(File file) throws Exception
	{
		try
		{
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
				throw new IOException("This platform cannot open files with their programs: " + file);
			Desktop.getDesktop().open(file);
		}
		catch (IOException ex)
		{
			byte[] bytes = Files.readAllBytes(file.toPath());
			for (int i = 0; i < bytes.length; i++)
				if (bytes[i] == 0)
					throw ex;
			SwingUtilities.invokeLater(() -> {
				JTextArea text = new JTextArea(new String(bytes));
				text.setEditable(false);
				text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
				JFrame window = new JFrame(file.getName());
				window.getContentPane().add(new JScrollPane(text));
				window.setSize(700, 500);
				window.setLocationRelativeTo(null);
				window.setVisible(true);
			});
		}
	}
}
