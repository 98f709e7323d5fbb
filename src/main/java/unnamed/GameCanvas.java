package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
*
* <p>Abstract base class for game canvases that use instances of {@link BitmapFont}
* for text on screen.</p>
* 
*/
public abstract class GameCanvas extends Canvas
{
    /**
     * Title. Cleared when {@link #reset()} is called.
     */    
    private String title;

    /**
     * Subtitle. Cleared when {@link #reset()} is called.
     */            
    private String subtitle;
    
    /**
     * Font for output. Cleared when {@link #reset()} is called.
     */        
    private BitmapFont font;

    /**
     * Key binding.
     */    	
    private final HouseCreator keys = new HouseCreator(this);
    
    /**
     * Last pointer coordinates.
     */    	    
    private int lastX=0;	
    private int lastY=0;

    /**
     * Constructs the canvas.
     */    
    public GameCanvas()
    {
        // Full-screen mode makes getWidth() and getHeight() cover the whole display, so the titles
        // and touch areas sit at the real bottom edge.
        setFullScreenMode(true);
    }
    
    /**
     * Resets the canvas. May be overriden by descendants.
     */    
    public void reset()
    {
        font = null;
        title = subtitle = null;
    }    
    
    /**
     * Sets fonts and titles for drawing. 
     * 
     * @param font .
     * @param title .
     * @param subtitle .
     */        
    protected final void setFontAndTitles(BitmapFont font, String title, String subtitle)
    {
        this.font = font;
        setTitles(title, subtitle);
    }

    /**
     * Sets font.
     * 
     * @param font .
     */            
    protected final void setFont(BitmapFont font)
    {
        this.font = font;
    }                
    
    protected final BitmapFont getFont()
    {
    	return font;
    }    
    
    /**
     * Sets titles. 
     * 
     * @param title
     * @param subtitle
     */                
    protected final void setTitles(String title, String subtitle)
    {
        this.title = title;
        this.subtitle = subtitle;
    }    
    /**
     * Sets title. 
     * 
     * @param title . 
     */                    
    protected final void setTitleText(String title)
    {
        this.title = title;
    }    

    /**
     * Draws the title and subtitle on a screen.
     * 
     * @param g .
     */                    
    protected final void paintTitles(Graphics g)
    {
        final int w = getWidth();
        final int h = getHeight();
        BitmapFont font = this.font;
        if (font == null) {
        	System.out.println("GUIScreen: ERROR: font == null");
        	return;
        }
        font.resetScroll( 0);
        
        if (title != null) {
            // The title is anchored bottom-left and the subtitle bottom-right, each 2 pixels in
            // from its side edge.
            font.drawText( g, title ,2,h, Graphics.LEFT|Graphics.BOTTOM);
        }
        if ( subtitle != null) {
        	font.drawText( g, subtitle, w-2, h, Graphics.RIGHT|Graphics.BOTTOM);
        }
    }
     
	/**
	 * Pressed a key. The keycode is compared with codes in {@link HouseCreator}
	 * and corresponding methods are called.
	 *  
	 * @param keyCode . 
	 */		   
	protected void keyPressed(int keyCode)
	{
		// These are separate ifs, not else-if, so a code that matches several bindings runs every
		// matching handler. The numeric keys 5, 4, 6, 2 and 8 always act as select, left, right,
		// up and down, besides the bound keys.
		if ( keyCode == keys.softKeyLeft) onSoftKeyLeft();
		if ( keyCode == keys.softKeyRight) onSoftKeyRight();
		if ( keyCode == Canvas.KEY_NUM5 || keyCode == keys.fireKey) onSelect();
		if ( keyCode == Canvas.KEY_NUM4 || keyCode == keys.leftKey) onLeft();
		if ( keyCode == Canvas.KEY_NUM6 || keyCode == keys.rightKey) onRight();
		if ( keyCode == Canvas.KEY_NUM2 || keyCode == keys.upKey) onUp();
		if ( keyCode == Canvas.KEY_NUM8 || keyCode == keys.downKey) onDown();		
	}
	
	/**
	 * You may override this method. It is called by {@link #keyPressed(int)} when activated.
	 */    
    protected void onSoftKeyLeft() {
    }
    
	/**
	 * You may override this method. It is called by {@link #keyPressed(int)} when activated.
	 */    
    protected void onSoftKeyRight() {
    }

	/**
	 * You may override this method. It is called by {@link #keyPressed(int)} when activated.
	 */    
    protected void onSelect() {
    }

	/**
	 * You may override this method. It is called by {@link #keyPressed(int)} when activated.
	 */    
    protected void onLeft() {
    }

	/**
	 * You may override this method. It is called by {@link #keyPressed(int)} when activated.
	 */    
    protected void onRight() {
    }

	/**
	 * You may override this method. It is called by {@link #keyPressed(int)} when activated.
	 */    
    protected void onUp() {
    }

	/**
	 * You may override this method. It is called by {@link #keyPressed(int)} when activated.
	 */    
    protected void onDown() {
    }

	/**
	 * Handles pointer pressed event. A touch in the lower left or lower right
     * screen area calls {@link #keyPressed(int)} with the corresponding soft key code.
	 */    
    protected void pointerPressed(int x, int y)
    {
    	// The press position is the starting point that pointerDragged measures movement from.
    	lastX = x;
    	lastY = y;
    	// Both areas are checked, but they never overlap. For example, with w=240 and h=320 the
    	// left area is x 0..80 and the right area is x 160..240, both at y 288..320.
    	if ( inLeftArea( x, y, getWidth(), getHeight()))
    	{
    		keyPressed( keys.softKeyLeft);
    	}
    	if ( inRightArea( x, y, getWidth(), getHeight()))
    	{
    		keyPressed( keys.softKeyRight);
    	}
    }

    /**
     * Handles pointer dragged event. Behaves like if it was a bunch of key pressed events
     * (see {@link #onUp()}, etc.)
     * 
     * @param px .
     * @param py .
     */    
    protected void pointerDragged(int px, int py)
    {
    	final int w = getWidth();
    	final int h = getHeight();
    	
    	// A direction fires only after moving more than a seventh of the screen, e.g. 34 pixels
    	// when w=240. lastX moves only when a step fires, so slow drags add up, and each step
    	// fires once.
    	if ( Math.abs( lastX - px) > w / 7) {
    		if ( lastX < px) {
    			onRight();
    		}
    		if ( lastX > px) {
    			onLeft();
    		}
    		lastX = px;
    	}
     	if ( Math.abs( lastY-py) > h / 7) {
     		// Screen y grows downward, so a smaller y means up.
     		if ( lastY > py) {
     			onUp();
     		}
     		if ( lastY < py) {
     			onDown();
     		}
    		lastY = py;
    	}
    }
    
    /**
     * Is coordinate in the lower left area ?
     * 
     * @param x x coord.
     * @param y y coord.
     * @param w screen width.
     * @param h screen height.
     */        
    public static boolean inLeftArea( int x, int y, int w, int h)
    {
    	return inRect( x, y, 0, h - h/10, w / 2 - w/6, h);
    }
    
    /**
     * Is coordinate in the lower right area ?
     * 
     * @param x x coord.
     * @param y y coord.
     * @param w screen width.
     * @param h screen height.
     */            
    public static boolean inRightArea( int x, int y, int w, int h)
    {
        return inRect( x, y, w / 2 + w/6, h - h/10, w, h);
    }    
    
    /**
     * All four edges count as inside.
     */
    private static boolean inRect( int x, int y, int x0, int y0, int x1, int y1)
    {
        return ((( x>=x0)&&( x<=x1)) && (( y>=y0)&&( y<=y1)));
    }
}
