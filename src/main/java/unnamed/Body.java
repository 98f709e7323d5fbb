package unnamed;

/**
 * A textured sprite face drawn as a screen-aligned rectangle.
 */
public final class Body extends Face 
{
	/**
	 * The texture to render.
	 */
	private Texture texture;
    
    /**
     * The first corner vertex.
     */
    private Vertex position;
    
    /**
     * The opposite corner vertex. 
     */
    private Vertex bounds;
    
    /**
     * Whether to flip the texture horizontally.
     */
    private boolean flipX;

    /**
     * Whether to flip the texture vertically.
     */
    private boolean flipY;
	
	/**
	 * The size scale to use (fixed point uses ^10).
	 */
    private int scale;
    
    /**
     * The horizontal offset.
     */
	private int offsetX;
    
    /**
     * The vertical offset.
     */
	private int offsetY;
    
	/**
	 * Initializes the Body instance.
	 * 
	 * @param texture The texture to render.
	 */
	public Body(final Texture texture) 
	{
		// The extra arguments never reach any field; the private constructor fixes its own
		// defaults.
		this(texture, 1, 0, 0, 0);
	}
    
	/**
	 * Initializes the Body instance.
	 * 
	 * @param texture The texture to render.
	 * @param scale Unused; the scale starts at 1.
	 * @param origX Unused.
	 * @param origY Unused.
	 * @param delay Unused.
	 */
	private Body(final Texture texture, final int scale, final int origX, final int origY, final int delay) 
	{
        this.position = new Vertex();
        this.bounds = new Vertex();
        this.flipX = false;
        this.flipY = false;
        this.offsetX = 0;
        this.offsetY = 0;
		this.texture = texture;
        // The scale uses 1024 for 100%, so 1 stands for 1/1024 until setScale is called.
        this.scale = 1;
        this.position.set(0, 0, 0);
	}

    /**
     * Specifies the sprite offset on the screen. The horizontal offset 
     * is always reset to zero.
     * 
     * @param offsetX Unused.
     * @param offsetY The vertical offset.
     */
    public final void setOffset(final int offsetX, final int offsetY)
	{
        this.offsetX = 0;
        this.offsetY = offsetY;
    }

    /**
     * Specifies the sprite scaling. Value of ^10 corresponds to 100%.
     * 
     * @param scale The scale value to use.
     */
    public final void setScale(final int scale) 
	{
        this.scale = scale;
    }

    /**
     * Flips the sprite by the specified direction. 
     * 
     * @param flipX Whether to flip the texture horizontally.
     * @param flipY Whether to flip the texture vertically.
     */
    public final void setFlip(final boolean flipX, final boolean flipY)
	{
        this.flipX = flipX;
        this.flipY = flipY;
    }

    /**
     * Indicates whether the sprite is flipped horizontally.
     *
     * @return true if the sprite is showing horizontally flipped (mirror).
     */
    public final boolean isFlipX()
	{
        return this.flipX;
    }

    /**
     * Returns the first corner vertex of this sprite.
     *
     * @return The corner vertex.
     */
    public final Vertex getPosition()
	{
        return this.position;
    }

    /**
     * Computes the scaled texture height of the sprite.
     *
     * @return The scaled texture height.
     */
    public final int getHeight()
	{
		// With a height of 64 and a scale of 2048 the result is 128; with a scale of 512 it is 32.
		return (this.texture.height * this.scale) >> 10;
	}

    /**
     * Checks whether the projected sprite overlaps the given screen 
     * rectangle and lies in front of the camera.
     *
     * @param cl The left edge.
     * @param ct The top edge.
     * @param cr The right edge.
     * @param cb The bottom edge.
     * @return True if the sprite overlaps the rectangle.
     */
    public final boolean intersects(final int cl, final int ct, final int cr, final int cb)
	{
        // The depth is recorded before any test, so it is set even when the face is rejected.
        this.depth = this.position.depth;
        // Only a depth of zero or less counts as in front.
        if (this.depth > 0) return false;
        
        // Edges that only touch the rectangle count as outside. These tests take position as the
        // smaller corner and bounds as the larger one.
        if (this.position.screenX >= cr) return false;
        if (this.position.screenY >= cb) return false;
        if (this.bounds.screenX <= cl) return false;
        if (this.bounds.screenY <= ct) return false;
            
        return true;
    }

    /**
     * Transforms and projects the corner vertices of this sprite into the
     * screen pixel coordinates.
     *
     * @param r The transform to apply.
     * @param mg The render context to project with.
     */
    public final void follow(final Frustum r, final RenderContext mg)
	{
        final int w = (this.texture.width * this.scale) >> 10;
		final int h = this.getHeight();
		
        // Only the first corner is transformed. The second corner is built from it, and both are
        // finished before applyCamera runs on each.
        this.position.transform(r);
        this.position.screenX += this.offsetX;
        this.position.screenY += this.offsetY;
        // Subtracting half the width centers the sprite on its anchor. With w = 32, the left edge
        // lands 16 units left of the anchor.
        this.position.screenX -= w / 2;
        // The rectangle spans from the anchor's y to the anchor's y plus h; bounds keeps the
        // anchor row.
        this.position.screenY += h;
        
        this.bounds.screenX = this.position.screenX + w;
        this.bounds.screenY = this.position.screenY - h;
        // The bounds corner was never transformed, so it takes the depth of the first corner.
        this.bounds.depth = this.position.depth;

        this.position.applyCamera(mg);
        this.bounds.applyCamera(mg);
    }

	/**
	 * Draws the current body on the render context.
	 * 
	 * @param mg The render context to use.
	 * @param tex Unused.
	 */
	public final void draw(final RenderContext mg, final Texture tex) 
	{
		final Texture sprite = this.texture;
		
		// find drawing bounds
		int x1 = this.position.screenX;
		int y1 = this.position.screenY;
		int x2 = this.bounds.screenX;
		int y2 = this.bounds.screenY;
		
		// The swaps give x1 <= x2 and y1 <= y2 whatever the order the corners arrived in.
		if (x1 > x2)
		{
			final int t = x1;
			x1 = x2;
			x2 = t;
		}
		if (y1 > y2) 
		{
			final int t = y1;
			y1 = y2;
			y2 = t;
		}
		
		// find texture coords
		final int[] texels = sprite.pixels;
		final int texWidth = sprite.width;
		final int texHeight = sprite.height;
		// The full texel count serves as the wrap modulus for every lookup below.
		final int texWidthSafe = texels.length;
		
		final int[] dstBuffer = mg.pixels;
		final int dstBufferWidth = mg.width;
		
		// Flipping swaps the start and end texture coordinates, which makes the step negative.
		int u1 = this.flipX ? texWidth : 0;
		int u2 = this.flipX ? 0 : texWidth;
		int v1 = this.flipY ? texHeight : 0;
		int v2 = this.flipY ? 0 : texHeight;
		
		// The coordinates are 12-bit fixed point; a width of 64 becomes 262144.
		u1 <<= 12; u2 <<= 12;
		v1 <<= 12; v2 <<= 12;
		
		// setup texture iterators
		if (x2 != x1  && y2 != y1)
		{
			// This is the step per screen pixel. 64 texel rows over 128 screen rows gives 2048,
			// half a texel per row.
			final int dtdy = (v2 - v1) / (y2 - y1);
			final int dtdx = (u2 - u1) / (x2 - x1);
			
			int ty = v1;
			int tx = u1;
			
			if (y1 < 0)
			{
				// Clipping advances the texture by the rows skipped. With y1 = -10, ty moves ahead
				// by 10 * dtdy.
				ty -= dtdy * y1;
				y1 = 0;
			}
			
			// The end values are exclusive, so clamping to the height or width keeps the last row
			// and column in range.
			if (y2 > mg.height)
				y2 = mg.height;
			
			if (x1 < 0)
			{
				tx -= dtdx * x1;
				x1 = 0;
			}
			
			if (x2 > dstBufferWidth)
				x2 = dstBufferWidth;
			
			// scan-line algorithm with texture mapping
			for (int y = y1; y < y2; y++)
			{
				int dstIndex = x1 + dstBufferWidth * y;
				final int endX = x2 + dstBufferWidth * y;
				// Masking drops the fractional row. For ty = 3.5 rows and a width of 64, texIndex
				// >> 12 starts at 192, the start of row 3.
				int texIndex = (ty & ~0xFFF) * texWidth + tx;
				
				while (dstIndex < endX)
				{
					// Clearing the sign bit keeps the index non-negative before the modulo wraps
					// it into the array.
					final int texIndexSafe = ((texIndex >> 12) & 0x7FFFFFFF);
					final int color = texels[texIndexSafe % texWidthSafe];
					// Texels whose top byte is zero are skipped and leave the destination
					// unchanged.
					if ((color & 0xFF000000) != 0)
						dstBuffer[dstIndex] = color;
					
					dstIndex++;
					// Only the horizontal coordinate steps inside a row; ty stays fixed until the
					// row ends.
					texIndex += dtdx;
				}
				
				ty += dtdy;
			}
		}
	}
}
