/*
 * Loads levels with HouseCreator.buildLayout from the models their text names and checks the
 * resulting Tracer. The checks cover portal links, locating the start, rendering a frame, sphere
 * push-out, floor heights, ray traces and an entity crossing a portal. Positions take y at FLOOR
 * and eye height at FLOOR + EYE. The last test checks Frustum and Vertex maths against values
 * worked by hand.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Level 1 as Game2 loads it, and the engine that walks, draws and pushes through it. */
public class LevelTest {
	/** The player's eye (the body's height) above the floor, and level 1's floor. */
	private static final int EYE = 1503, FLOOR = -1500;

	private static Tracer load(Texture wall, Texture behind) {
		return load("/level1.txt", wall, behind);
	}

	private static Tracer load(String file, Texture wall, Texture behind) {
		GameText level = GameText.load(file);
		PolygonRenderer[] models = GameText.loadModels(level.getString("MODEL"), 1, 1, 1);
		// Every model but the last gets a texture: model 1 gets the texture of the room behind,
		// the others the wall texture.
		for (int i = 0; i < models.length - 1; i++) {
			models[i].setTexture(i == 1 ? behind : wall);
		}
		return HouseCreator.buildLayout(models);
	}

	private static int[] start() {
		// START holds x,y,z separated by commas; y is the floor height.
		return MenuList.splitInts(GameText.load("/level1.txt").getString("START"), ',');
	}

	@Test
	public void everyRoomIsLinkedThroughAPortalBothWays() {
		// Level 2 must have two rooms and level 1 three, and the level 1 start must locate in room
		// 0.
		for (int n = 2; n >= 1; n--) {
			Tracer level = load("/level" + n + ".txt", null, null);
			assertLinked(level);
			assertEquals(n == 1 ? 3 : 2, level.getRegions().length);
		}
		int[] s = start();
		assertEquals(0, load(null, null).locate(-1, s[0], s[2]));
	}

	private static void assertLinked(Tracer level) {
		Region[] rooms = level.getRegions();
		for (int i = 0; i < rooms.length; i++) {
			Portal[] portals = rooms[i].getPortals();
			assertTrue("room " + i, portals.length > 0);
			for (int j = 0; j < portals.length; j++) {
				int next = portals[j].getRegion().getSectorId();
				// A room's index is compared with sector IDs, so the region at index i must have
				// sector ID i.
				assertTrue(next != i);
				Region[] back = level.regionsOf(next);
				boolean linked = false;
				for (int k = 0; k < back.length; k++) {
					// The link holds if any region of the target sector is this same room object.
					linked |= back[k] == rooms[i];
				}
				assertTrue(i + " <-> " + next, linked);
			}
		}
	}

	@Test
	public void theFrameFromTheStartIsCoveredAndShowsTheRoomBehindThePortal() throws Exception {
		cylenia.Phone.start(null);
		Texture wall = Texture.loadTexture("/wall.png");
		Texture behind = Texture.loadTexture("/sky.png");
		Tracer level = load(wall, behind);
		int[] s = start();
		RenderContext rc = new RenderContext(176, 144);
		Frustum frame = new Frustum();
		// The camera stands at the start, raised to eye height.
		frame.setTranslation(s[0], s[1] + EYE, s[2]);
		rc.setCamera(frame);
		assertEquals(0, level.walk(rc, level.locate(-1, s[0], s[2])));
		rc.flush();
		for (int i = 0; i < rc.pixels.length; i++) {
			// A zero pixel would mean some part of the frame was never drawn.
			assertTrue("pixel " + i, rc.pixels[i] != 0);
		}
		// the portal straight ahead shows room 1, the wall beside it room 0
		assertEquals(behind.pixels[0], rc.pixels[rc.centerY * rc.width + rc.centerX]);
		assertEquals(wall.pixels[0], rc.pixels[rc.centerY * rc.width + 10]);
	}

	@Test
	public void aSpherePushedIntoAWallEndsOnTheRoomsSide() {
		Tracer level = load(null, null);
		// room 0's west wall is at x = -4000, the player's radius 802
		Vec3 pos = new Vec3(-3600, FLOOR + EYE, 4000);
		// The start x of -3600 is 400 inside the radius, so the sphere is pushed to -4000 + 802 =
		// -3198, within 2, with y and z unchanged.
		assertTrue(level.pushOut(0, pos, 802));
		assertEquals(-4000 + 802, pos.x, 2);
		assertEquals(FLOOR + EYE, pos.y);
		assertEquals(4000, pos.z);
		pos.set(-4300, FLOOR + EYE, 5000);
		// Starting beyond the wall at -4300, the sphere must still end on the room's side.
		assertTrue(level.pushOut(0, pos, 802));
		assertTrue(pos.x > -4000);
		pos.set(0, FLOOR + EYE, 4000);
		// At x = 0 nothing is within 802, so pushOut reports no contact.
		assertFalse(level.pushOut(0, pos, 802));
	}

	@Test
	public void theFloorUnderTheStartIsFoundAndNoneOutsideTheHouse() {
		Tracer level = load(null, null);
		int[] s = start();
		assertEquals(FLOOR, s[1]);
		assertEquals(FLOOR, level.floorHeight(0, s[0], s[1] + EYE, s[2]));
		// Looking from 100 below the floor finds no floor under the point, and Integer.MAX_VALUE
		// marks that.
		assertEquals(Integer.MAX_VALUE, level.floorHeight(0, s[0], FLOOR - 100, s[2]));
		// just through the portal, the floor of the room it leads to
		assertEquals(FLOOR, level.floorHeight(0, 0, FLOOR + EYE, 8100));
		// Outside the house locate gives -1 and floorHeight gives MAX_VALUE again.
		assertEquals(-1, level.locate(0, 20000, 20000));
		assertEquals(Integer.MAX_VALUE, level.floorHeight(0, 20000, FLOOR + EYE, 20000));
	}

	@Test
	public void aRayIntoAWallIsStoppedAndOneAlongTheRoomIsNot() {
		Tracer level = load(null, null);
		Ray ray = new Ray();
		ray.getOrigin().set(0, FLOOR + EYE, 2000);
		ray.getDirection().set(-6000, 0, 0);
		level.trace(0, ray);
		assertTrue(ray.hasHit());
		// closestDistance is in world units: from x = 0 to the wall at -4000 is 4000, within 40.
		assertEquals(4000, ray.closestDistance, 40);
		// through the portal, the far wall of room 1
		ray.reset();
		ray.getDirection().set(0, 0, 14000);
		level.trace(0, ray);
		assertTrue(ray.hasHit());
		// The far wall of room 1 is 12000 ahead, at z = 14000.
		assertEquals(12000, ray.closestDistance, 120);
		ray.reset();
		ray.getDirection().set(0, 0, 5000);
		level.trace(0, ray);
		// A direction 5000 long ends at z = 7000, short of that wall, so the ray's reach is its
		// direction's length.
		assertFalse(ray.hasHit());
	}

	@Test
	public void anEntityWalkingThroughThePortalChangesSector() {
		Tracer level = load(null, null);
		Entity e = new Entity() {
			{
				setSize(2005);
			}

			public void render(RenderContext rc, int l, int t, int r, int b) {
			}
		};
		int[] s = start();
		e.getBody().getPosition().setTranslation(s[0], s[1], s[2]);
		level.step(e);
		assertEquals(0, e.getSector());
		Message message = new Message(level, null, null, new Site[0], 1, 1);
		// Each step pushes 300 along z and adds -20 to y's velocity, for at most 100 steps, until
		// the sector changes.
		for (int i = 0; i < 100 && e.getSector() == 0; i++) {
			e.getBody().getVelocity().z = 300;
			e.getBody().getVelocity().y -= 20;
			e.update(message);
			level.step(e);
		}
		assertEquals(1, e.getSector());
		// Position y is kept in m13, and the entity must be standing on room 1's floor at -1500.
		assertEquals(FLOOR, e.getBody().getPosition().m13);
	}

	@Test
	public void frustumRotationAndProductAgreeWithValuesWorkedByHand() {
		Frustum f = new Frustum();
		f.rotateY(90);
		f.setTranslation(1000, 0, 0);
		Frustum g = new Frustum();
		g.setRotation(90);
		g.setTranslation(100, 200, 300);
		f.multiply(g);
		// Ry(90) Rx(90) = [0 1 0; 0 0 -1; -1 0 0], translation (1000, 0, 0) + Ry(90) (100, 200, 300)
		int[] want = { 0, 16384, 0, 1300, 0, 0, -16384, 200, -16384, 0, 0, -100 };
		int[] got = { f.m00, f.m01, f.m02, f.m03, f.m10, f.m11, f.m12, f.m13, f.m20, f.m21, f.m22, f.m23 };
		assertArrayEquals(want, got);
		Vertex v = new Vertex(100, 200, 300);
		// transform fills screenX, screenY and depth with the camera-space x, y and z. Row by row:
		// 200 + 1300 = 1500; -300 + 200 = -100; -100 - 100 = -200.
		v.transform(f);
		assertArrayEquals(new int[] { 1500, -100, -200 }, new int[] { v.screenX, v.screenY, v.depth });
	}
}
