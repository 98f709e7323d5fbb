/*
 * Wraps text to a box width using a bitmap font, then draws only the lines that fit vertically,
 * offset by a scroll position. The constructor strips carriage returns and wraps once, so later
 * changes to the width or font don't rewrap the text. scroll accepts a new offset only when the
 * text stays within its limits. The static findHit casts a point downward through a model's
 * triangles and quads and returns the highest surface height below it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScrollingText {
	
	private int x, y, width, height;
	private BitmapFont font;
	private Vector lines;
	private boolean centered;
	/**
	 * Y of the first line; starts at the box top.
	 */
	private int scrollY;
	
	public ScrollingText(String text, int x, int y, int width, int height, BitmapFont font) {
		lines = new Vector();
		centered = false;
		this.font = font;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		text = stripCarriageReturns(text);
		wrapText(text, lines);
		
		scrollY = y;
	}
	
	private int lineHeight() {
		// Adds three pixels of gap between lines.
		return font.lineHeight() + 3;
	}
	
	private static String stripCarriageReturns(final String text) {
		StringBuffer b = new StringBuffer(text);
		
		for(int i = 0; i < b.length();) {
			if(b.charAt(i) == '\r') {
				b.deleteCharAt(i);
			} else i++;
		}
		
		return(b.toString());
	}
	
	private void wrapText(String text, Vector lines) {
		int startIdx = 0;
		int curWidth = 0;
		int space = -1;
        
        for(int c = 0; c < text.length();) {
        	char ch = text.charAt(c);
        	if(ch == ' ') space = c;
        	
        	// A line ends at a newline, or when the next character would overflow the width.
        	if(ch == '\n' || (curWidth + font.charWidth(ch)) > width) {
        		int idx = startIdx;
        		
        		if(ch == '\n') {
        			idx = c;
        			c++;
        		}
        		else if((curWidth + font.charWidth(ch)) > width) { 
        			// Break at the last space of the current line, if there is one
        			if(space > startIdx) {
        				idx = space;
        				c = space;
        			}
        			else idx = c;
        		}
        		
        		lines.addElement(text.substring(startIdx, idx));
        		curWidth = 0;
        		startIdx = c;
        	}
        	else {
        		curWidth += font.charWidth(ch);
        		c++;
        	}
        }
        
        if(startIdx < text.length()) {
        	lines.addElement(text.substring(startIdx, text.length()));
        }
	}
	
	public final void drawLines(Graphics g) {
		int h = lineHeight();
		int ty = scrollY;
		
		for(int i = 0; i < lines.size(); i++) {
			// Lines scrolled above the box are skipped, and drawing stops at the first line whose
			// bottom passes the box bottom.
			if(ty < y) {
				ty += h; continue;
			}
			if(ty + h > height + y) break;
			
			String line = (String)lines.elementAt(i);
			int dx = 0;
			if(centered) dx = (width - font.stringWidth(line)) >> 1;
			font.drawText(g, line, x + dx, ty, 0);
			ty += h;
		}
	}
	
	public final void scroll(int dy) {
		dy += scrollY;
		int th = lineHeight() * lines.size();
		if(th > height) {
			// Taller text may move only while its top stays at or above the box top and its end is
			// no higher than one line above the box bottom; with y 20, height 200 and 20 lines of
			// 13, dy may range from -53 to 20. Moves out of range are ignored, not clamped.
			if(dy <= y && (dy + th) >= (y + height - lineHeight())) {
				scrollY = dy;
			}
		}
		else {
			// Text that fits may only move within the box.
			if(dy >= y && (dy + th) < (height + y)) {
				scrollY = dy;
			}
		}
	}
	
	public final void setCentered(boolean centered) {
		this.centered = centered;
	}
	
	public ScrollingText() {}
	
	public static int findHit(PolygonRenderer model, int x, int y, int z) {
		int hitY = Integer.MIN_VALUE;
		Face[] faces = model.getPolygons();
		for (int i = 0; i < faces.length; i++) {
			Face f = faces[i];
			
			if (f instanceof Triangle) {
				Triangle t = (Triangle)f;
	        	// Only faces whose xz projection contains the point count; of those, only planes
	        	// strictly below y are kept, and the highest one wins.
	        	if(!Intersector.pointInTriangleProjected(x, z, t.vertex0, t.vertex1, t.vertex2, t.ny)) continue;
	            int cy = planeIntersectY(t.vertex0, t.nx, t.ny, t.nz, x, y, z);
	            if(cy >= y) continue;
	            if(cy > hitY) hitY = cy;
	        }
			
			if (f instanceof Quad) {
				Quad q = (Quad)f;
				if(!Intersector.pointInQuadProjected(x, z, q.first, q.second, q.third, q.fourth, q.ny)) continue;
				int cy = planeIntersectY(q.first, q.nx, q.ny, q.nz, x, y, z);
		        if(cy >= y) continue;
		        if(cy > hitY) hitY = cy;
			}
        }
		
		if(hitY != Integer.MIN_VALUE) return hitY;
		// Integer.MAX_VALUE signals that no surface lies below the point.
		return(Integer.MAX_VALUE);
    }
	
	private static int planeIntersectY(Vertex start, int nx, int ny, int nz, int x, int y, int z) {
		// Faces with ny >= 0 give MAX_VALUE, which the caller's cy >= y check discards.
		if(ny >= 0) return(Integer.MAX_VALUE);

		int top = (nx * (x - start.worldX)) + (ny * (y - start.worldY)) + (nz * (z - start.worldZ));
        // Solves the plane equation for y at the given x and z, with truncating integer division;
        // a flat face with normal (0,-1,0) at y 10 and a point at y 50 gives top = -40 and newY =
        // 50 - 40 = 10.
        int newY = y - (top / ny);
        
        return newY;
    }
}
