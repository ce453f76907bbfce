/*
 * Stand-in for JClass PageLayout: a document that collects its text, namely the header and
 * footer frames of its page template and the body that flows write (text lines and table
 * rows). It lays them out on pages of monospaced lines that JCPrinter prints, writes to a PDF
 * file or shows as text.
 */
package com.klg.jclass.page;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class JCDocument
{
	static final float MARGIN = 36;
	static final float FONT = 9;
	static final float LINE = 11;
	static final float CHAR = FONT * 0.6f;
	static final float PAD = 2;

	JCPage template = new JCPage("8p5x11");
	/** Text lines (Object[] {Integer alignment, StringBuilder}) and JCPageTables, in order. */
	final List body = new ArrayList();

	public JCDocument()
	{
	}

	public JCPage stringToTemplate(String name)
	{
		template = new JCPage(name);
		return template;
	}

	void addText(JCTextStyle style, String text)
	{
		Object last = body.isEmpty() ? null : body.get(body.size() - 1);
		if (!(last instanceof Object[]))
			body.add(last = new Object[] {style.alignment, new StringBuilder()});
		((StringBuilder) ((Object[]) last)[1]).append(text);
	}

	static int chars(float width)
	{
		return Math.max(1, (int) ((width - 2 * PAD) / CHAR));
	}

	/** A piece of text on a page: its box in points from the top left corner. */
	static class Cell
	{
		final float x;
		final float w;
		float y;
		final String text;
		final int align;
		final Color background;

		Cell(float x, float w, String text, int align, Color background)
		{
			this.x = x;
			this.w = w;
			this.text = text;
			this.align = align;
			this.background = background;
		}

		float textX()
		{
			float width = text.length() * CHAR;
			return align == 3 ? x + w - PAD - width : align == 4 ? x + (w - width) / 2 : x + PAD;
		}
	}

	/** The pages, each a list of Cells. */
	List layOut()
	{
		float bodyWidth = template.width - 2 * MARGIN;
		List lines = new ArrayList();
		for (int i = 0; i < body.size(); i++)
		{
			Object item = body.get(i);
			if (item instanceof JCPageTable)
			{
				addTable(lines, (JCPageTable) item, bodyWidth);
				continue;
			}
			Object[] text = (Object[]) item;
			List wrapped = wrap(text[1].toString(), chars(bodyWidth));
			for (int j = 0; j < wrapped.size(); j++)
			{
				List line = new ArrayList();
				line.add(new Cell(MARGIN, bodyWidth, (String) wrapped.get(j), (Integer) text[0], null));
				lines.add(line);
			}
		}
		int perPage = Math.max(1, (int) ((template.height - 2 * MARGIN) / LINE) - 4);
		int total = Math.max(1, (lines.size() + perPage - 1) / perPage);
		List pages = new ArrayList();
		for (int p = 0; p < total; p++)
		{
			List cells = new ArrayList();
			addFrame(cells, template.header, MARGIN, p + 1, total);
			for (int i = p * perPage; i < lines.size() && i < (p + 1) * perPage; i++)
			{
				List line = (List) lines.get(i);
				for (int j = 0; j < line.size(); j++)
				{
					Cell cell = (Cell) line.get(j);
					cell.y = MARGIN + (2 + i - p * perPage) * LINE;
					cells.add(cell);
				}
			}
			addFrame(cells, template.footer, template.height - MARGIN - LINE, p + 1, total);
			pages.add(cells);
		}
		return pages;
	}

	private void addFrame(List cells, JCFrame frame, float y, int page, int total)
	{
		if (frame.text.length() == 0)
			return;
		String text = frame.text.toString().replace(TextMacro.PAGE_NUMBER, String.valueOf(page)).replace(TextMacro.PAGE_TOTAL, String.valueOf(total));
		Cell cell = new Cell(MARGIN, template.width - 2 * MARGIN, text, frame.alignment, null);
		cell.y = y;
		cells.add(cell);
	}

	private void addTable(List lines, JCPageTable table, float bodyWidth)
	{
		float total = 0;
		for (int i = 0; i < table.widths.length; i++)
			total += (float) table.widths[i];
		float scale = total > bodyWidth ? bodyWidth / total : 1;
		float x = MARGIN + (table.alignment == 3 ? 1 : table.alignment == 4 ? 0.5f : 0) * (bodyWidth - total * scale);
		if (table.headers != null)
			addRows(lines, table.headers, x, scale);
		addRows(lines, table, x, scale);
	}

	private void addRows(List lines, JCPageTable table, float left, float scale)
	{
		int columns = table.widths.length;
		for (int r = 0; r < table.rows.size(); r++)
		{
			JCPageRow row = (JCPageRow) table.rows.get(r);
			List[] wrapped = new List[columns];
			int height = 1;
			for (int c = 0; c < columns; c++)
			{
				wrapped[c] = wrap(row.text[c] == null ? "" : row.text[c], chars((float) table.widths[c] * scale));
				height = Math.max(height, wrapped[c].size());
			}
			for (int i = 0; i < height; i++)
			{
				List line = new ArrayList();
				float x = left;
				for (int c = 0; c < columns; c++)
				{
					float w = (float) table.widths[c] * scale;
					String text = i < wrapped[c].size() ? (String) wrapped[c].get(i) : "";
					line.add(new Cell(x, w, text, row.align[c], row.background != null ? row.background : table.columns[c].background));
					x += w;
				}
				lines.add(line);
			}
		}
	}

	/** Splits text into lines of at most width characters, breaking after a space where it can. */
	static List wrap(String text, int width)
	{
		List lines = new ArrayList();
		String[] parts = text.split("\r?\n", -1);
		for (int i = 0; i < parts.length; i++)
		{
			StringBuilder b = new StringBuilder();
			for (int j = 0; j < parts[i].length(); j++)
			{
				char ch = parts[i].charAt(j);
				if (ch == '\t')
					do
						b.append(' ');
					while (b.length() % 8 != 0);
				else
					b.append(ch < ' ' ? ' ' : ch);
			}
			String s = b.toString();
			do
			{
				int cut = Math.min(width, s.length());
				int space = s.lastIndexOf(' ', cut - 1);
				if (cut < s.length() && space > 0)
					cut = space + 1;
				lines.add(s.substring(0, cut));
				s = s.substring(cut);
			}
			while (s.length() > 0);
		}
		return lines;
	}

	/** The pages as plain text, one text line per printed line. */
	static String toText(List pages)
	{
		StringBuilder out = new StringBuilder();
		for (int p = 0; p < pages.size(); p++)
		{
			TreeMap rows = new TreeMap();
			List cells = (List) pages.get(p);
			for (int i = 0; i < cells.size(); i++)
			{
				Cell cell = (Cell) cells.get(i);
				Integer r = Math.round((cell.y - MARGIN) / LINE);
				int column = Math.max(0, Math.round((cell.textX() - MARGIN - PAD) / CHAR));
				StringBuilder row = (StringBuilder) rows.get(r);
				if (row == null)
					rows.put(r, row = new StringBuilder());
				while (row.length() < column)
					row.append(' ');
				row.replace(column, Math.min(row.length(), column + cell.text.length()), cell.text);
			}
			if (p > 0)
				out.append("-".repeat(80)).append('\n');
			int last = rows.isEmpty() ? -1 : (Integer) rows.lastKey();
			for (int r = 0; r <= last; r++)
			{
				Object row = rows.get(r);
				out.append(row == null ? "" : row.toString().replaceAll("\\s+$", "")).append('\n');
			}
		}
		return out.toString();
	}

	interface Painter
	{
		void fill(Color color, float x, float y, float w, float h) throws IOException;

		void text(String text, float x, float baseline) throws IOException;
	}

	static void paint(List cells, Painter painter) throws IOException
	{
		for (int i = 0; i < cells.size(); i++)
		{
			Cell cell = (Cell) cells.get(i);
			if (cell.background != null)
				painter.fill(cell.background, cell.x, cell.y, cell.w, LINE);
			if (cell.text.trim().length() > 0)
				painter.text(cell.text, cell.textX(), cell.y + LINE - 2.5f);
		}
	}
}
