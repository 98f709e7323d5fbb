package unnamed;

/** Something that stands in a sector of the level and draws itself there. */
public abstract class GameObject {
	private int sector = -1;

	public final int getSector() {
		return sector;
	}

	public final void setSector(int sector) {
		this.sector = sector;
	}

	protected boolean canAct() {
		return true;
	}

	/** Draws the object into the frame, within the given screen rectangle. */
	public abstract void render(RenderContext rc, int left, int top, int right, int bottom);
}
