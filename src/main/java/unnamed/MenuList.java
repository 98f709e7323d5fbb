/*
 * Keeps a list of menu strings with a selection index that wraps at both ends and paints them
 * centred with a bitmap font. If every item fits, the list is centred vertically; otherwise a
 * window scrolls so the selection stays near its middle. Static helpers read a text resource into
 * a String and split strings into tokens or ints.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuList {
	private BitmapFont font;
	private String[] items;
	private int selected = 0;

	public MenuList(String[] items, BitmapFont font) {
		this.items = items;
		this.font = font;
	}

	public MenuList(String[] items) {
		this.items = items;
	}

	public final void setFont(BitmapFont f) {
		this.font = f;
	}

	public final void paint(Graphics g, int x, int y, int w, int h) {
		// Each line takes the font height plus a 3-pixel gap.
		int lineh = this.font.lineHeight() + 3;
		int lines = h / lineh;
		int py = 0;
		int pf = 0;

		boolean centered = this.items.length <= lines;
		if (centered)
			py += (h / 2 - this.items.length * lineh / 2);
		else {
			// pf is the first visible item, clamped to 0..items.length-lines. For example, with 20
			// items, 5 lines and selected 18, pf = 16, which is clamped to 15.
			pf = this.selected - lines / 2;
			if (pf < 0)
				pf = 0;
			if (pf >= this.items.length - lines)
				pf = this.items.length - lines;
		}

		for (int i = pf; i < this.items.length; i++) {
			if (py < 0)
				continue;
			if (py + lineh > h)
				break;
			String item = this.items[i];
			if (i == this.selected) {
				// The red rectangle sits one pixel outside the selected text's width and line
				// height.
				int rx = w / 2 - this.font.stringWidth(item) / 2;
				int rw = this.font.stringWidth(item);
				int rh = this.font.lineHeight();
				g.setColor(0xFF0000);
				g.drawRect(rx - 1, py - 1, rw + 1, rh + 1);
			}
			this.font.drawText(g, item, w / 2 - this.font.stringWidth(item) / 2, py, 0);
			py += lineh;
		}
	}

	public final void next() {
		this.selected += 1;
		// Moving past the last item wraps to 0; previous wraps 0 to the last item.
		this.selected %= this.items.length;
	}

	public final void previous() {
		this.selected -= 1;
		if (this.selected < 0)
			this.selected = (this.items.length - 1);
	}

	public final int getSelectedIndex() {
		return this.selected;
	}

	public final String getSelectedItem() {
		return this.items[this.selected];
	}

	public final String[] getItems() {
		return this.items;
	}

	public MenuList() {}

	public static String readTextResource(String fileResName) {
		// Returns the whole resource as a String, or null if anything fails, including a missing
		// resource whose null stream throws on read.
		String sout = "";
		InputStream inputStream = null;
		try {
			inputStream = new Object().getClass().getResourceAsStream(fileResName);

			StringBuffer sb = new StringBuffer();
			int ch;
			while ((ch = inputStream.read()) != -1) {
				// Carriage returns (13) are dropped, so CRLF line ends become LF.
				if (ch == 13) {
					continue;
				}
				// single-byte Cyrillic (cp1251) to Unicode
				if ((ch >= 192) && (ch <= 255))
					ch += 848;
				// For example, byte 192 becomes char 1040, and bytes below 192 are kept unchanged.
				sb.append((char) ch);
			}

			inputStream.close();
			inputStream = null;
			sout = sb.toString();
		} catch (Exception e) {
			System.out.println("ERROR in getStr: " + e);
			try {
				if (inputStream != null)
					inputStream.close();
				inputStream = null;
			} catch (Exception e2) {
			}
			return null;
		}
		return sout;
	}

	/**
	 * Runs of the delimiter count as one, and no empty tokens are produced. For example, ",1,,2,"
	 * split on ',' gives "1" and "2".
	 */
	private static Vector splitTokens(String in, char delim) {
		int b = 0;
		Vector v = new Vector();
		while (b < in.length()) {
			while ((b < in.length()) && (in.charAt(b) == delim)) {
				b++;
			}
			int e = b;
			while ((e < in.length()) && (in.charAt(e) != delim)) {
				e++;
			}
			if (b < e) {
				v.addElement(in.substring(b, e));
			}
			b = e;
		}
		return v;
	}

	public static String[] splitStrings(String in, char delim) {
		Vector v = splitTokens(in, delim);
		String[] res = new String[v.size()];
		v.copyInto(res);
		return res;
	}

	public static int[] splitInts(String in, char delim) {
		Vector v = splitTokens(in, delim);
		int[] res = new int[v.size()];
		for (int i = 0; i < res.length; i++) {
			// Integer.parseInt throws NumberFormatException on any token that is not a plain
			// integer, including one with spaces around it.
			res[i] = Integer.parseInt((String) v.elementAt(i));
		}
		return res;
	}
}
