package unnamed;

/** A room of the level: its mesh, its index and the portals that lead out of it. */
public final class Region {
	private PolygonRenderer renderer;
	private final int index;
	private Portal[] portals = new Portal[0];
	private final int minX, maxX, minZ, maxZ;

	public Region(PolygonRenderer renderer, int index) {
		this.renderer = renderer;
		this.index = index;
		minX = renderer.minX();
		maxX = renderer.maxX();
		minZ = renderer.minZ();
		maxZ = renderer.maxZ();
	}

	public final PolygonRenderer getRenderer() {
		return renderer;
	}

	public final int getSectorId() {
		return index;
	}

	public final Portal[] getPortals() {
		return portals;
	}

	public final void setPortals(Portal[] portals) {
		this.portals = portals;
	}

	public final int minX() {
		return minX;
	}

	public final int maxX() {
		return maxX;
	}

	public final int minZ() {
		return minZ;
	}

	public final int maxZ() {
		return maxZ;
	}

	/** True when the point lies within the room's bounds seen from above. */
	final boolean contains(int x, int z) {
		return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
	}

	public final void release() {
		for (int i = 0; i < portals.length; i++) {
			portals[i].release();
		}
		renderer.release();
		renderer = null;
	}
}
