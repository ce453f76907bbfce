/*
 * Drives File > Print from one desktop that is shared by the whole class and checks what each
 * print target produces. The desktop runs over a temporary repository that holds a short SAS
 * program, a log and a 130-line program. The PDF tests answer the save chooser on another thread,
 * click the menu, wait for that thread and then read the written PDF back one page at a time with
 * PDFBox, so the assertions run on the extracted text. Because the desktop is shared, each test
 * selects or opens the window it prints first, and each PDF gets its own file name.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import static com.ralnoro.ibiomatics.pacman.client.editors.DesktopDriver.answer;
import static com.ralnoro.ibiomatics.pacman.client.editors.DesktopDriver.find;
import static com.ralnoro.ibiomatics.pacman.client.editors.DesktopDriver.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Frame;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File > Print of the desktop's process editor and log windows. */
public class PrintTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File repo;
	private static DesktopDriver desktop;

	@BeforeClass
	public static void startDesktop() throws Exception
	{
		repo = tmp.newFolder("repo");
		new File(repo, "progs").mkdirs();
		// The %let defines a macro variable that the code uses twice, so the printed process shows
		// both numbered code and a parameter table.
		Files.writeString(new File(repo, "progs/demo.sas").toPath(), "%let dsname = work.demo;\ndata &dsname;\n  set sashelp.class;\nrun;\n\nproc print data=&dsname;\nrun;\n");
		Files.writeString(new File(repo, "progs/run.log").toPath(), "NOTE: SAS started.\n1    data x; set y; run;\nERROR: File WORK.Y.DATA does not exist.\n");
		StringBuilder lines = new StringBuilder();
		// 130 one-line statements are enough to push the printed code onto three pages, which
		// pagesLongCodeWithHeaderAndFooterOnEveryPage expects.
		for (int i = 1; i <= 130; i++)
			lines.append("put 'line ").append(i).append("';\n");
		Files.writeString(new File(repo, "progs/long.sas").toPath(), lines);
		// The desktop starts with demo.sas open, and several tests select its window by the title
		// "Process Editor - demo.sas".
		desktop = new DesktopDriver(repo.getPath(), "/progs/demo.sas");
	}

	@AfterClass
	public static void stopDesktop() throws Exception
	{
		desktop.close();
	}

	/** File > Print > to PDF into the repository's root folder; gives the PDF's text per page. */
	private static List<String> printToPdf(String name) throws Exception
	{
		// The answering thread is started before the menu is clicked, so it is already waiting
		// when the chooser shows; it types the file name and presses Save.
		Thread chooser = answer("Save", d -> {
			named(d, JTextField.class, "").setText(name);
			named(d, AbstractButton.class, "Save").doClick();
		});
		desktop.menu("Print to PDF...");
		// The wait lasts at most ten seconds; if the chooser was never answered, no file is
		// written and loadPDF below throws.
		chooser.join(10000);
		List<String> pages = new ArrayList<>();
		try (PDDocument pdf = Loader.loadPDF(new File(repo, name)))
		{
			PDFTextStripper stripper = new PDFTextStripper();
			// PDFBox numbers pages from 1, and setting the start and end to the same page makes
			// getText return that page alone, so list index 0 holds page 1.
			for (int p = 1; p <= pdf.getNumberOfPages(); p++)
			{
				stripper.setStartPage(p);
				stripper.setEndPage(p);
				pages.add(stripper.getText(pdf));
			}
		}
		return pages;
	}

	@Test
	public void printsTheProcessToAPdfInTheRepository() throws Exception
	{
		desktop.select("Process Editor - demo.sas");
		List<String> pages = printToPdf("demo.pdf");
		assertEquals(1, pages.size());
		String text = pages.get(0);
		assertTrue(text, text.startsWith("Process Editor - demo.sas"));
		// Each code line is printed after its 1-based number and a space, so the blank fifth line
		// shows only "5".
		assertTrue(text, text.contains("1 %let dsname = work.demo;\n2 data &dsname;\n3   set sashelp.class;\n4 run;\n5\n6 proc print data=&dsname;\n7 run;\n"));
		assertTrue(text, text.contains("# Var Name Type Label"));
		// The parameter table holds one row, for the macro variable that the %let defines.
		assertTrue(text, text.contains("1 DSNAME Text DSNAME X"));
		// (?s) lets .* cross line breaks, so the footer with its page count must come at the very
		// end of the page text.
		assertTrue(text, text.matches("(?s).*Printed .*  Page: 1 of 1\\s*"));
	}

	@Test
	public void printsTheProcessToTheScreen() throws Exception
	{
		desktop.select("Process Editor - demo.sas");
		desktop.menu("Print to Screen");
		Frame preview = null;
		// The preview is found among all frames by its title; if several are showing, the last one
		// wins.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && "Print Preview".equals(f.getTitle()))
				preview = f;
		assertNotNull(preview);
		String text = named(preview, JTextArea.class, "").getText();
		// The preview is disposed before the assertions, so a failed assertion does not leave it
		// open for later tests.
		preview.dispose();
		assertTrue(text, text.contains("2 data &dsname;"));
		assertTrue(text, text.contains("Page: 1 of 1"));
	}

	@Test
	public void printsTheProcessThroughThePlatformsPrintService() throws Exception
	{
		desktop.select("Process Editor - demo.sas");
		// An array holds the result because the lambda can only capture effectively final
		// variables.
		String[] said = new String[1];
		Thread platform = answer("Print", d -> {
			List panes = find(d, JOptionPane.class, new ArrayList());
			// An option pane means the application reported a message, which is recorded;
			// otherwise the dialog is taken to be the platform print dialog and cancelled, so
			// nothing is printed.
			said[0] = panes.isEmpty() ? "print dialog" : String.valueOf(((JOptionPane) panes.get(0)).getMessage());
			named(d, AbstractButton.class, panes.isEmpty() ? "Cancel" : "OK").doClick();
		});
		desktop.menu("Print to Printer...");
		platform.join(10000);
		// The expected text depends on whether this machine has any print service, so the test
		// holds either way.
		assertEquals(PrinterJob.lookupPrintServices().length == 0 ? "No print service found." : "print dialog", said[0]);
	}

	@Test
	public void printsALogWindowToAPdf() throws Exception
	{
		MenuBar.openLogFileInfo(new FileInfo("/progs/run.log", "Item"));
		desktop.select("run.log");
		String text = printToPdf("run.pdf").get(0);
		assertTrue(text, text.contains("1 NOTE: SAS started.\n2 1    data x; set y; run;\n3 ERROR: File WORK.Y.DATA does not exist.\n"));
		assertTrue(text, text.contains("Page: 1 of 1"));
	}

	@Test
	public void pagesLongCodeWithHeaderAndFooterOnEveryPage() throws Exception
	{
		desktop.open("/progs/long.sas");
		List<String> pages = printToPdf("long.pdf");
		// The 130 lines plus the header and footer fill exactly three pages.
		assertEquals(3, pages.size());
		// next is the number of the next code line expected; it carries over from one page to the
		// next.
		int next = 1;
		for (int p = 0; p < pages.size(); p++)
		{
			String page = pages.get(p);
			assertTrue(page, page.startsWith("Process Editor - long.sas"));
			assertTrue(page, page.trim().endsWith("Page: " + (p + 1) + " of 3"));
			// The leading newline anchors the number at the start of a line; the loop advances
			// through lines found in sequence and stops at the first line missing from this page.
			while (page.contains("\n" + next + " put 'line " + next + "';"))
				next++;
		}
		assertEquals("every line once, in order, across the pages", 131, next);
	}
}
