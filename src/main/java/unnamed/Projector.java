package unnamed;

/** A simple model animator driven by a vertex list and this integer time.
*/

public final class Projector {

	/** Converts a collection of models into vertex frames. */

	public static short[][] toFrames(PolygonRenderer[] models) {
		final short[][] frames = new short[models.length][];

		for (int i = 0; i < models.length; i++) {
			final PolygonRenderer model = models[i];
			final Vertex[] vertices = model.getVertices();

			final short[] frame = new short[vertices.length * 3];

			for (int j = 0; j < vertices.length; j++) {
				final Vertex v = vertices[j];

				// The cast to short keeps only the low 16 bits, so coordinates outside
				// -32768..32767 wrap.
				frame[j * 3 + 0] = (short) v.worldX;
				frame[j * 3 + 1] = (short) v.worldY;
				frame[j * 3 + 2] = (short) v.worldZ;
			}
			frames[i] = frame;
		}
		return frames;
	}

	private short[][] frames;

	/** Creates a projector without frames. */

	public Projector() {
	}

	/** Constructs a new projector with a set of frames. */

	public Projector(short[][] frames) {
		this.frames = frames;
	}

	/** The time, with 1024 units per frame. */

	private int time = 0;

	/** Sets the time to interpolate. */

	public final void setTime(int time) {
		// Frames must be set and non-empty; otherwise this fails. With 3 frames, max is 3072 and a
		// time of -100 wraps to 2972.
		final int max = 1024 * frames.length;

		// wrap the time into the range of all frames
		while (time < 0) {
			time = time + max;
		}
		this.time = time % max;
	}

	/** Interpolates the animation across its two endpoints. */

	final void interpolate(Vertex[] vertices) {
		final int FRAME_TIME = 1024;

		final int from = (time / FRAME_TIME) % frames.length;
		// The last frame blends back into the first, so the animation loops.
		final int to = (time / FRAME_TIME + 1) % frames.length;

		final short[] frame0 = frames[from];
		final short[] frame1 = frames[to];
		// t0 + t1 is always 1024. A time of 1536 blends frame 1 and frame 2 at 512 each.
		final int t1 = time % FRAME_TIME;
		final int t0 = FRAME_TIME - t1;

		// Each frame must hold at least three shorts per vertex passed in.
		for (int i = 0; i < vertices.length; i++) {
			final int j = i * 3;
			final int x0 = frame0[j + 0];
			final int y0 = frame0[j + 1];
			final int z0 = frame0[j + 2];

			final int x1 = frame1[j + 0];
			final int y1 = frame1[j + 1];
			final int z1 = frame1[j + 2];

			// Each term is shifted separately and rounds down. With x0 = x1 = 3 and t1 = 512, the
			// result is 1 + 1 = 2, not 3.
			final int x = (x0 * t0 >> 10) + (x1 * t1 >> 10);
			final int y = (y0 * t0 >> 10) + (y1 * t1 >> 10);
			final int z = (z0 * t0 >> 10) + (z1 * t1 >> 10);

			vertices[i].set(x, y, z);
		}
	}
}
