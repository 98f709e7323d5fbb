/*
 * Draws text from a single glyph-strip image whose character list, glyph x boundaries, space width
 * and row count come from a metadata text file read in the constructor. Each glyph is a horizontal
 * slice of the image between two consecutive coordinates. drawText, charWidth and stringWidth
 * share that lookup, so measured widths match the drawn advance. Row height is the image height
 * split into lineCount + 1 rows, and scrollY picks the row that is sampled. Two static helpers
 * recolour packed RGB pixel arrays in place.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
	public BitmapFont(String filename) {
		scrollY = 0;
		try {
			// Load metadata
			GameText m = GameText.load(filename);
			
			// Parse data
            image = Image.createImage(m.getString("IMG"));
            lineCount = m.getInt("LINES");
            spaceWidth = m.getInt("SPACE");
            chars = m.getString("CHARS").toCharArray();
            // Coordinates are consecutive glyph boundaries: glyph i spans coords[i] to
            // coords[i+1], so the list needs one more entry than CHARS; "0,5,9" gives widths 5 and
            // 4.
            coords = MenuList.splitInts(m.getString("COORDS"), ',');
		} catch (IOException e) {
			// If the image fails to load, image stays null and every field after it keeps its
			// default.
			e.printStackTrace();
		}
	}
	
	/**
	 * Only returns the row offset to 0; the argument is not read.
	 */
	public final void resetScroll(int value) {
		if(lineCount >= 0) scrollY = 0;
	}
	
	private int indexOf(char c) {
		for (int i = 0; i < chars.length; i ++)
			if(chars[i] == c) return(i);
		return(-1);
	}
	
	public final void drawText(Graphics g, String text, int x, int y, int anchors) {
		int left = x;
		int top = y;
		int tlen = text.length();
		
        // Each anchor bit moves the origin so that x and y end up at the text's top-left; BASELINE
        // lifts the text one pixel more than BOTTOM.
        if ((anchors & Graphics.RIGHT) != 0) {
            x -= stringWidth(text);
        }
        if ((anchors & Graphics.BOTTOM) != 0) {
            y -= lineHeight();
        }
        if ((anchors & Graphics.HCENTER) != 0) {
            x -= stringWidth(text) >> 1;
        }
        if ((anchors & Graphics.VCENTER) != 0) {
            y -= lineHeight() >> 1;
        }
        if ((anchors & Graphics.BASELINE) != 0) {
            y -= lineHeight() + 1;
        }
        
        left = x;
        top = y;
        
        // Rows split the image evenly, and scrollY picks which row's pixels are copied; a 60-pixel
        // image with lineCount 2 gives 20-pixel rows, and scrollY 1 samples from y 20.
        int hig = image.getHeight() / (lineCount + 1);
        int adj = scrollY * hig;
        
        for(int i = 0; i < tlen; i++) {
        	char c = text.charAt(i);
        	if(c == ' ') {
        		left += spaceWidth;
            	continue;
        	}
        	int idx = indexOf(c);
        	// Characters missing from the set are drawn as a white outline box one space wide.
        	if(idx == -1) {
        		g.setColor(0xFFFFFF);
        		g.drawRect(left, top, spaceWidth, hig);
        		left += spaceWidth;
        		continue;
        	}
        	int p1 = coords[idx + 0];
        	int p2 = coords[idx + 1];
        	
        	int wid = p2 - p1;
        	
        	g.drawRegion(image, p1, adj, wid, hig, 0, left, top, 0);
        	left += wid;
        }
	}
	
	/**
	 * Uses the same boundary lookup as drawText, so stringWidth equals the pen advance of the
	 * drawn string.
	 */
	public final int charWidth(char c) {
    	if(c == ' ') return(spaceWidth);
		int idx = indexOf(c);
		if(idx == -1) return(spaceWidth);
		int p1 = coords[idx + 0];
		int p2 = coords[idx + 1];
		int wid = p2 - p1;
		return(wid);
	}
	
	public final int lineHeight() {
		return(image.getHeight() / (lineCount + 1));
	}
	
	public final int stringWidth(String text) {
		int res = 0;
		int tlen = text.length();
		for(int i = 0; i < tlen; i++) res += charWidth(text.charAt(i));
		return(res);
	}
	
    private int spaceWidth;
    private Image image;
    private int[] coords;
    private char[] chars;
    private int lineCount;
    private int scrollY;
    
    public BitmapFont() {};
    
    /**
     * Averages the three channels and writes that value to each, dropping alpha; 0x306090 becomes
     * 0x606060.
     */
    public static void toGrayscale(int[] pixels) {
    	for(int i = 0; i < pixels.length; i++) {
    		int c = pixels[i];
    		int r = (c >> 16) & 0xFF;
    		int g = (c >> 8) & 0xFF;
    		int b = c & 0xFF;
    		int a = (r + b + g) / 3;
    		c = (a << 16) | (a << 8) | a;
    		pixels[i] = c;
    	}
    }
    
    /**
     * Keeps only the channel average, placed in red, so 0x306090 becomes 0x600000.
     */
    public static void toRedTint(int[] pixels) {
    	for(int i = 0; i < pixels.length; i++) {
    		int c = pixels[i];
    		int r = (c >> 16) & 0xFF;
    		int g = (c >> 8) & 0xFF;
    		int b = c & 0xFF;
    		int a = (r + b + g) / 3;
    		c = (a << 16);
    		pixels[i] = c;
    	}
    }
}
