package unnamed;

import java.util.Vector;

/**
 * The level: its rooms, the rooms each one opens into, and the entities in it.
 * Keeps bodies out of the walls, finds floors, traces rays and draws what the
 * camera sees through the portals.
 */
public final class Tracer {
	/** How many portals deep the drawing goes. */
	private static final int MAX_DEPTH = 4;

	private Region[] regions;
	private Region[][] links;
	private final Vector entities = new Vector();

	public Tracer(Region[] regions, Region[][] links) {
		this.regions = regions;
		this.links = links;
	}

	public final Region[] getRegions() {
		return regions;
	}

	/** The rooms that the room opens into. */
	public final Region[] regionsOf(int sector) {
		return links[sector];
	}

	public final Vector getEntities() {
		return entities;
	}

	public final void addCreature(Entity e) {
		entities.addElement(e);
	}

	public final void removeEntity(Entity e) {
		entities.removeElement(e);
	}

	/** The room under the point, the hint first; -1 if none. */
	public final int locate(int hint, int x, int z) {
		// A moving entity mostly stays in its room, so the hint is checked before the full scan.
		if (hint >= 0 && regions[hint].contains(x, z)) {
			return hint;
		}
		for (int i = 0; i < regions.length; i++) {
			if (regions[i].contains(x, z)) {
				return i;
			}
		}
		return -1;
	}

	/** Keeps the entity's sector current as it moves. */
	public final void step(Entity e) {
		Frustum p = e.getBody().getPosition();
		// An entity outside every room gets -1, and then pushOut, floorHeight and trace do nothing
		// for it.
		e.setSector(locate(e.getSector(), p.m03, p.m23));
	}

	/** Pushes a sphere out of the walls of the room; true if it was moved. */
	public final boolean pushOut(int sector, Vec3 pos, int radius) {
		return sector >= 0 && SpherePusher.pushOut(regions[sector].getRenderer(), pos, radius);
	}

	/**
	 * The highest floor of the room below the point, or of a room it opens into when the
	 * point has just gone through a portal; Integer.MAX_VALUE if none.
	 */
	public final int floorHeight(int sector, int x, int y, int z) {
		if (sector < 0) {
			return Integer.MAX_VALUE;
		}
		int floor = ScrollingText.findHit(regions[sector].getRenderer(), x, y, z);
		Region[] next = links[sector];
		// Neighbours are asked only while no floor has been found; the first neighbour with a hit
		// wins.
		for (int i = 0; i < next.length && floor == Integer.MAX_VALUE; i++) {
			floor = ScrollingText.findHit(next[i].getRenderer(), x, y, z);
		}
		return floor;
	}

	/** Traces the ray through the walls of the room and of the rooms it opens into. */
	public final void trace(int sector, Ray ray) {
		if (sector < 0) {
			return;
		}
		RayCaster.castRay(regions[sector].getRenderer(), ray);
		Region[] next = links[sector];
		for (int i = 0; i < next.length; i++) {
			RayCaster.castRay(next[i].getRenderer(), ray);
		}
	}

	/** Adds to the frame what the camera standing in the sector sees; returns the sector. */
	public final int walk(RenderContext rc, int sector) {
		if (sector >= 0) {
			walk(rc, sector, -1, 0, 0, rc.width, rc.height, 0);
		}
		return sector;
	}

	private void walk(RenderContext rc, int sector, int from, int left, int top, int right, int bottom, int depth) {
		Region region = regions[sector];
		PolygonRenderer mesh = region.getRenderer();
		// The room's mesh is projected with the camera before its faces are tested against the
		// window.
		mesh.clipVertices(rc, rc.getCamera());
		Face[] faces = mesh.getPolygons();
		for (int i = 0; i < faces.length; i++) {
			if (faces[i].intersects(left, top, right, bottom)) {
				rc.addSurface(faces[i], mesh.getTexture());
			}
		}
		for (int i = 0; i < entities.size(); i++) {
			GameObject e = (GameObject) entities.elementAt(i);
			// An entity is drawn only from its own sector, and clipped to that window.
			if (e.getSector() == sector) {
				e.render(rc, left, top, right, bottom);
			}
		}
		// Depth 0 to MAX_DEPTH: a chain of portals shows at most five rooms.
		if (depth >= MAX_DEPTH) {
			return;
		}
		Portal[] portals = region.getPortals();
		for (int i = 0; i < portals.length; i++) {
			Portal portal = portals[i];
			Region next = portal.getRegion();
			// Only the portal straight back to the previous room is skipped. A room reached by two
			// paths adds its faces twice, and longer cycles end only at MAX_DEPTH.
			if (next != null && next.getSectorId() != from && portal.clip(rc, left, top, right, bottom)) {
				// The window shrinks to the part of the portal on screen; an empty overlap ends
				// the walk.
				int l = Math.max(left, portal.getMinX());
				int t = Math.max(top, portal.getMinY());
				int r = Math.min(right, portal.getMaxX());
				int b = Math.min(bottom, portal.getMaxY());
				if (l < r && t < b) {
					walk(rc, next.getSectorId(), sector, l, t, r, b, depth + 1);
				}
			}
		}
	}

	public final void release() {
		for (int i = 0; i < regions.length; i++) {
			regions[i].release();
		}
		regions = null;
		links = null;
		entities.removeAllElements();
	}
}
