/*
 * Two separate pieces share this class: a growing, drifting sprite effect and a bilinear image
 * scaler. For the effect, restart sets the frame counter to zero. Each render call then advances
 * the counter, grows the body's scale by scaleStep per frame, moves its offset by -40 on y per
 * frame, and draws it through the camera. isAlive reports whether the frame count is still below
 * lifetime. The static scaleImage methods resample an Image's ARGB pixels in 16.16 fixed point and
 * build a new image that keeps alpha.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Animator {
    private Body body;
    /**
     * Frames rendered since restart. Integer.MAX_VALUE marks the effect as finished, so isAlive is
     * false until restart is called.
     */
    private int frame;
    private int lifetime;
    private int scaleStep;

    public Animator(Texture texture, int scaleStep, int lifetime) {
        // scale step per frame
        this.scaleStep = scaleStep;
        this.lifetime = lifetime;
        this.body = new Body(texture);
        this.frame = Integer.MAX_VALUE;
    }

    public final void resetFrame() {
        this.frame = Integer.MAX_VALUE;
    }

    public final void restart() {
        this.frame = 0;
        // Both flip flags take the negation of the current horizontal flip, so successive restarts
        // alternate between unflipped and flipped on both axes.
        this.body.setFlip(!this.body.isFlipX(), !this.body.isFlipX());
    }

    public final void setOffset(int x, int y, int z) {
        this.body.getPosition().set(x, y, z);
    }

    public final void render(RenderContext renderer, int depthOffset) {
        this.frame++;
        // Scale and offset grow linearly with the frame. With scaleStep 100 at frame 3, scale is
        // 300 and the y offset is -height / 2 - 120.
        this.body.setScale(this.scaleStep * this.frame);
        this.body.setOffset(0, -this.body.getHeight() / 2 + -this.frame
            * 40);
        this.body.follow(renderer.getCamera(), renderer);
        renderer.draw(this.body);
        this.body.depth += depthOffset;
    }

    public final boolean isAlive() {
        return this.frame < this.lifetime;
    }

    /**
     * Leaves body null, so restart, setOffset and render need the three-argument constructor.
     */
    public Animator() {
    }

    /**
     * Target size is the source size times each factor, truncated toward zero: a 100x60 image at
     * 0.5 and 1.5 becomes 50x90.
     */
    public static Image scaleImage(Image source, float scaleX, float scaleY) {
        return scaleImage(source,
            (int) (source.getWidth() * scaleX),
            (int) (source.getHeight() * scaleY));
    }

    public static Image scaleImage(Image source, int width, int height) {
        // Equal sizes return the same Image object rather than a new one.
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }

        // getRGB fills the array row by row with scanlength equal to the width, so pixel (x, y)
        // sits at x + y * srcW.
        int[] srcPixels = new int[source.getWidth() * source.getHeight()];
        source.getRGB(srcPixels, 0, source.getWidth(), 0, 0, source.getWidth(),
            source.getHeight());

        int[] destPixels = new int[width * height];

        final int srcW = source.getWidth();
        final int srcH = source.getHeight();

        try {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Source position of the destination pixel in 16.16 fixed point, with the
                    // division done before the multiply. For width 50, srcW 100 and x 1: 65536 /
                    // 50 = 1310, times 100 is 131000, which gives x0 1 and fraction 65464.
                    final int x0_16 = (x << 0x10) / width * srcW;
                    final int y0_16 = (y << 0x10) / height * srcH;

                    final int x0 = x0_16 >>> 0x10;
                    final int y0 = y0_16 >>> 0x10;

                    final int numBetweenX0 = x0_16 & 0xFFFF;
                    final int numBetweenY0 = y0_16 & 0xFFFF;

                    // Inverse weights are counted against 0xFFFF, and each channel is blended
                    // across x first, then across y.
                    final int invNumBetweenX0 = 0xFFFF - numBetweenX0;
                    final int invNumBetweenY0 = 0xFFFF - numBetweenY0;

                    // Right and lower neighbours are clamped to the last column and row, so edge
                    // pixels blend with themselves instead of reading past the array.
                    final int bottomRightX = x0 < srcW - 1 ? x0 + 1 : x0;
                    final int bottomRightY = y0 < srcH - 1 ? y0 + 1 : y0;

                    // bilinear blend of the four neighbouring pixels, per channel
                    destPixels[x + y * width] =
                        (((((srcPixels[x0 + y0 * srcW] >>> 0x18) * invNumBetweenX0
                            + (srcPixels[bottomRightX + y0 * srcW] >>> 0x18) * numBetweenX0)
                            >>> 0x10) * invNumBetweenY0
                            + (((srcPixels[x0 + bottomRightY * srcW] >>> 0x18) * invNumBetweenX0
                            + (srcPixels[bottomRightX + bottomRightY * srcW] >>> 0x18) * numBetweenX0)
                            >>> 0x10) * numBetweenY0)
                            >>> 0x10) << 0x18
                        | ((((((srcPixels[x0 + y0 * srcW] >> 0x10) & 0xFF) * invNumBetweenX0
                            + ((srcPixels[bottomRightX + y0 * srcW] >> 0x10) & 0xFF) * numBetweenX0)
                            >>> 0x10) * invNumBetweenY0
                            + ((((srcPixels[x0 + bottomRightY * srcW] >> 0x10) & 0xFF) * invNumBetweenX0
                            + ((srcPixels[bottomRightX + bottomRightY * srcW] >> 0x10) & 0xFF) * numBetweenX0)
                            >>> 0x10) * numBetweenY0)
                            >>> 0x10) << 0x10
                        | ((((((srcPixels[x0 + y0 * srcW] >> 8) & 0xFF) * invNumBetweenX0
                            + ((srcPixels[bottomRightX + y0 * srcW] >> 8) & 0xFF) * numBetweenX0)
                            >>> 0x10) * invNumBetweenY0
                            + ((((srcPixels[x0 + bottomRightY * srcW] >> 8) & 0xFF) * invNumBetweenX0
                            + ((srcPixels[bottomRightX + bottomRightY * srcW] >> 8) & 0xFF) * numBetweenX0)
                            >>> 0x10) * numBetweenY0)
                            >>> 0x10) << 8
                        | ((((srcPixels[x0 + y0 * srcW] & 0xFF) * invNumBetweenX0
                            + (srcPixels[bottomRightX + y0 * srcW] & 0xFF) * numBetweenX0)
                            >>> 0x10) * invNumBetweenY0
                            + (((srcPixels[x0 + bottomRightY * srcW] & 0xFF) * invNumBetweenX0
                            + (srcPixels[bottomRightX + bottomRightY * srcW] & 0xFF) * numBetweenX0)
                            >>> 0x10) * numBetweenY0)
                            >>> 0x10;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // An out-of-range index is printed and ends the loop. Pixels not yet written stay 0,
            // which is transparent black in the created image.
            ex.printStackTrace();
        }

        // processAlpha true keeps the interpolated alpha channel.
        return Image.createRGBImage(destPixels, width, height, true);
    }

}
