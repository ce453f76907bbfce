/*
 * Stand-in for JClass PageLayout: where a document goes, 1 = a printer (java.awt.print),
 * 2 = a PDF file (written with Apache PDFBox), 3 = a preview window on the screen.
 */
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public class JCPrinter
{
	private static final int PRINTER = 1;
	private static final int PDF = 2;
	private static final int SCREEN = 3;

	private final int type;
	private final String path;

	public JCPrinter(int type, String path)
	{
		if (type < PRINTER || type > SCREEN)
			throw new IllegalArgumentException("unknown printer type " + type);
		if (type == PDF && path == null)
			throw new IllegalArgumentException("a PDF printer needs a file path");
		this.type = type;
		this.path = path;
	}

	/**
	 * Prints the document. An error of the file is thrown unchecked with its cause; what the
	 * platform's print service answers (e.g. that there is none) is shown to the user.
	 */
	public void print(JCDocument document)
	{
		List pages = document.layOut();
		try
		{
			if (type == PDF)
				writePdf(pages, document.template);
			else if (type == SCREEN)
				preview(JCDocument.toText(pages));
			else
				printOnPrinter(pages, document.template);
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
		catch (PrinterException ex)
		{
			JOptionPane.showMessageDialog(null, ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void writePdf(List pages, JCPage template) throws IOException
	{
		try (PDDocument pdf = new PDDocument())
		{
			final PDType1Font font = new PDType1Font(Standard14Fonts.FontName.COURIER);
			final float height = template.height;
			for (int p = 0; p < pages.size(); p++)
			{
				PDPage page = new PDPage(new PDRectangle(template.width, height));
				pdf.addPage(page);
				try (final PDPageContentStream out = new PDPageContentStream(pdf, page))
				{
					JCDocument.paint((List) pages.get(p), new JCDocument.Painter()
					{
						public void fill(Color color, float x, float y, float w, float h) throws IOException
						{
							out.setNonStrokingColor(color);
							out.addRect(x, height - y - h, w, h);
							out.fill();
						}

						public void text(String text, float x, float baseline) throws IOException
						{
							out.setNonStrokingColor(Color.BLACK);
							out.beginText();
							out.setFont(font, JCDocument.FONT);
							out.newLineAtOffset(x, height - baseline);
							out.showText(latin1(text));
							out.endText();
						}
					});
				}
			}
			pdf.save(new File(path));
		}
	}

	/** The standard PDF fonts encode Latin-1 text only; other characters print as '?'. */
	private static String latin1(String text)
	{
		StringBuilder b = new StringBuilder(text);
		for (int i = 0; i < b.length(); i++)
			if (b.charAt(i) < ' ' || (b.charAt(i) > '~' && b.charAt(i) < 0xA0) || b.charAt(i) > 0xFF)
				b.setCharAt(i, '?');
		return b.toString();
	}

	private void preview(String text)
	{
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		area.setCaretPosition(0);
		JFrame frame = new JFrame("Print Preview");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(new JScrollPane(area));
		frame.setSize(760, 800);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/** With a print service the user picks the printer first; without one the platform's error is thrown. */
	private void printOnPrinter(final List pages, JCPage template) throws PrinterException
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat format = job.defaultPage();
		Paper paper = new Paper();
		paper.setSize(template.width, template.height);
		paper.setImageableArea(0, 0, template.width, template.height);
		format.setPaper(paper);
		job.setPrintable(new Printable()
		{
			public int print(Graphics g, PageFormat pageFormat, int index) throws PrinterException
			{
				if (index >= pages.size())
					return NO_SUCH_PAGE;
				final Graphics2D g2 = (Graphics2D) g;
				g2.setFont(new Font(Font.MONOSPACED, Font.PLAIN, (int) JCDocument.FONT));
				try
				{
					JCDocument.paint((List) pages.get(index), new JCDocument.Painter()
					{
						public void fill(Color color, float x, float y, float w, float h)
						{
							g2.setColor(color);
							g2.fill(new Rectangle2D.Float(x, y, w, h));
						}

						public void text(String text, float x, float baseline)
						{
							g2.setColor(Color.BLACK);
							g2.drawString(text, x, baseline);
						}
					});
				}
				catch (IOException ex)
				{
					throw new PrinterException(ex.toString());
				}
				return PAGE_EXISTS;
			}
		}, format);
		if (job.getPrintService() != null && !job.printDialog())
			return;
		job.print();
	}
}
