/*
 * Loads an image into a flat ARGB pixel array, row by row, and keeps its size. It also keeps
 * shift, the base-two log of the width, and a perspective flag that is set by setPerspective.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Texture
{
	boolean perspective = false;
	
	final int shift;
    final int width;
    final int height;
    
    final int[] pixels;

    
    private Texture( Image image)
    {
    	   width = image.getWidth();
    	   height = image.getHeight();

    	   shift = log2( width);
    	   
    	   pixels = new int[width * height];
    	   image.getRGB(pixels, 0, width, 0, 0, width, height);
    }
    
    /**
     * Returns the exponent only for exact powers of two: 64 gives 6, but 48 gives 0, since 48 >> 5
     * is 1 and 1 << 5 is 32, not 48.
     */
    private static int log2(int n) 
    {
            for (int i = 0; i < 32; i++) {
                    if ((n >> i) == 1) {
                            if (((n >> i) << i) == n)
                                    return i;
                            else
                                    return 0;
                    }
            }
            return 0;
    }   
    
    public final int[] getPixels()
    {
    	return pixels;
    }

    public final void setPerspective( boolean flag) 
    {
    	perspective = flag;
    }
    
    /**
     * Gives null when the image can't be created, so callers must check the result.
     */
    public static Texture loadTexture( String filename)
    {
    	try 
    	{
    		return new Texture( Image.createImage( filename));
    	}
    	catch (Exception e)
    	{
    		System.err.println( "ERROR in createTexture " + filename + ": " + e);
    		return null;
    	}
    }
}
