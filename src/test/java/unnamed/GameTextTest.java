/*
 * GameText.load reads key=value lines from a file in CP1251 encoding. Its 64 Cyrillic letters,
 * U+0410 to U+044F, must come back as one string, and only the first "=" splits key from value, so
 * CHARS holds "a=b". A line without "=" and an absent key both give null, and getInt parses a
 * number.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameTextTest {
	@Test
	public void readsKeyValueLinesAndTheCp1251Letters() {
		GameText text = GameText.load("/cp1251.txt");
		StringBuffer letters = new StringBuffer();
		for (char c = '\u0410'; c <= '\u044F'; c++) {
			letters.append(c);
		}
		assertEquals(letters.toString(), text.getString("WORD"));
		assertEquals("a=b", text.getString("CHARS"));
		assertEquals(42, text.getInt("NUMBER"));
		assertNull(text.getString("no line"));
		assertNull(text.getString("MISSING"));
	}
}
