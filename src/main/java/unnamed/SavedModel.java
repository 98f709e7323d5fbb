/*
 * Holds a textured mesh that is drawn with the camera's orientation but no translation, plus
 * static record-store helpers. The constructor loads the texture with perspective off and takes
 * the first model loaded from meshPath at unit scale. A bounding rectangle is built through
 * invalidateBounds and extendBounds and handed to the renderer on each render call. When animation
 * is on, render also shuffles the texture's pixel array in place each frame. dispose clears the
 * fields, so render must not follow it.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SavedModel {
    private PolygonRenderer mesh;
    private Texture texture;
    private Frustum transform;
    /**
     * Position of the pixel swap, kept between frames so the shuffle continues where it stopped.
     */
    private int pixelCursor = 0;
    private boolean animated = false;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    /**
     * After invalidateBounds, the next extendBounds replaces the rectangle instead of growing it.
     * Starts false with all bounds zero, so the initial rectangle counts as valid.
     */
    private boolean boundsPending = false;

    public SavedModel(String meshPath, String texturePath) {
        this.transform = new Frustum();
        this.texture = Texture.loadTexture(texturePath);
        this.texture.setPerspective(false);
        this.mesh = GameText.loadModels(meshPath, 1.0F,
            1.0F, 1.0F)[0];
        this.mesh.setTexture(this.texture);
    }

    public SavedModel() {
    }

    public static int getRecordCount(String recordStore) {
        try {
            RecordStore record;
            // createIfNecessary true makes a missing store, which then reports 0 records; -1 means
            // a store error.
            int numRecords = (record = RecordStore.openRecordStore
                (recordStore, true)).getNumRecords();
            record.closeRecordStore();
            return numRecords;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * index is passed as the record ID; RMS record IDs start at 1. Returns null when the store or
     * record cannot be read.
     */
    public static byte[] readRecord(String recordStore, int index) {
        RecordStore record = null;

        byte[] data = null;
        try {
            record = RecordStore
                .openRecordStore(recordStore, true);
            data = record.getRecord(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // If opening failed, record is still null, and the exception from this close attempt
            // is caught and printed as well.
            try {
                record.closeRecordStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return data;
    }

    public final void dispose() {
        this.transform = null;
        this.texture = null;
        this.mesh.release();
        this.mesh = null;
    }

    public final void invalidateBounds() {
        this.boundsPending = true;
    }

    /**
     * After invalidateBounds, extending with (10, 10, 50, 50) and then (0, 20, 40, 80) leaves 0,
     * 10, 50, 80.
     */
    public final void extendBounds(int x1, int y1, int x2, int y2) {
        if (this.boundsPending) {
            this.boundsPending = false;
            this.minX = x1;
            this.minY = y1;
            this.maxX = x2;
            this.maxY = y2;
        } else {
            if (x1 < this.minX) {
                this.minX = x1;
            }
            if (y1 < this.minY) {
                this.minY = y1;
            }
            if (x2 > this.maxX) {
                this.maxX = x2;
            }
            if (y2 > this.maxY) {
                this.maxY = y2;
            }
        }
    }

    public final void render(RenderContext ctx) {
        this.transform.copyFrom(ctx.getCamera());
        // Zeroing the translation keeps the camera's orientation but draws the mesh as if centred
        // on the viewer.
        this.transform.setTranslation(0, 0, 0);
        if (this.animated) {
            // Each frame does pixels.length / 4 adjacent swaps. These carry one pixel that many
            // places forward while each pixel it passes moves back one slot; arrays under 4 pixels
            // get no swaps.
            int[] pixels = this.texture.getPixels();

            // shift texture pixels by swapping neighbours along a moving cursor
            for (int i = 0; i < pixels.length / 4; ++i) {
                int next = this.pixelCursor + 1;
                int swap = pixels[this.pixelCursor];
                pixels[this.pixelCursor] = pixels[next];
                pixels[next] = swap;
                ++this.pixelCursor;
                // Wrapping at length - 1 keeps next inside the array: with 16 pixels, cursor 14
                // swaps 14 and 15 and then becomes 0.
                this.pixelCursor %= pixels.length - 1;
            }
        }

        this.mesh.clipVertices(ctx, this.transform);
        ctx.drawWithBounds(this.mesh, this.minX, this.minY, this.maxX,
            this.maxY);
    }

    public final void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public final boolean hasValidBounds() {
        return !this.boundsPending;
    }
}
