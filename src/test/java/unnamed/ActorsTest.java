/*
 * Tests the actors of level 1 without the game loop. setUp loads the level into a Message, whose
 * Tracer holds the rooms, and adds a 176×144 Ship with no snapshot in sector 0. Helpers put
 * entities at floor height -1500 and call level.step so their sector follows their position. They
 * also spawn Pickup zombies and advance the ship, pulling the trigger first when asked. Each test
 * then advances either message or ship and checks the outcome.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The player, the zombies and the weapon in level 1, as the play screen joins them. */
public class ActorsTest {
	private Message message;
	private Tracer level;
	private Ship ship;

	@Before
	public void load() throws Exception {
		cylenia.Phone.start(null);
		message = Game2.loadLevel(GameText.load("/level1.txt"));
		level = message.getLevel();
		ship = new Ship(176, 144, message.getStart(), null);
		ship.setSector(0);
		level.addCreature(ship);
	}

	private void place(Entity e, int x, int z) {
		e.getBody().getPosition().setTranslation(x, -1500, z);
		// Stepping after the move updates the entity's sector for the new position.
		level.step(e);
	}

	private Pickup zombie(int x, int z) {
		Pickup zombie = new Pickup(new Vec3(x, -1500, z));
		level.addCreature(zombie);
		level.step(zombie);
		return zombie;
	}

	/** Keeps the trigger pulled for the given ticks; the player stands still. */
	private void shoot(int ticks) {
		tick(ticks, true);
	}

	private void tick(int ticks, boolean trigger) {
		for (int i = 0; i < ticks; i++) {
			if (trigger) {
				// The trigger is pulled before each update, so each tick can fire.
				ship.getLoadout().getWorld().pullTrigger();
			}
			ship.update(message);
		}
	}

	@Test
	public void aZombieNearThePlayerClosesInAndBites() {
		// The zombie starts 6000 along z from the origin and the message's update moves the
		// zombies toward the ship.
		Pickup zombie = zombie(0, 6000);
		long far = zombie.getBody().distanceSquared(ship.getBody());
		for (int i = 0; i < 60; i++) {
			message.update(ship);
		}
		// A squared distance below a quarter of the first one means the actual distance has
		// dropped below half.
		assertTrue(zombie.getBody().distanceSquared(ship.getBody()) < far / 4);
		assertTrue(ship.getHealth() < 100);
	}

	@Test
	public void aShotKillsTheZombieInLineAndScoresButNotOneBehindAWall() {
		Pickup inLine = zombie(0, 5000);
		// Sixty ticks of fire kill the zombie 5000 ahead; one kill scores 10 points and one hit.
		shoot(60);
		assertTrue(inLine.isDead());
		assertEquals(10, ship.getPoints());
		assertEquals(1, ship.getHits());

		// from beside the door the shot meets the wall between the rooms
		place(ship, -2500, 2000);
		Pickup behind = zombie(-2500, 10000);
		int health = behind.getHealth();
		shoot(60);
		assertEquals(health, behind.getHealth());
		// The hit count stays at 1: no shot reached the zombie behind the wall.
		assertEquals(1, ship.getHits());

		// a long aim: the point 100 beside it at 30000 along is near the ray, not 30000 away
		assertEquals(100 * 100, Intersector.segmentDirDistSq(new Vec3(30000, 100, 0), new Vec3(0, 0, 0), new Vec3(50000, 0, 0)), 10);
	}

	@Test
	public void aZombieIsDrawnAtItsDepthPlusTheDepthOffsetItIsGiven() {
		// updateOrientation adds the depth offset to depth as it is, so an offset of 800 raises
		// depth by exactly 800.
		ModelActor actor = new ModelActor(GameText.loadModels("/zombie.3d", 1, 1, 1)[0], null);
		Frustum f = new Frustum();
		actor.setDepthOffset(0);
		actor.updateOrientation(f);
		int depth = actor.depth;
		actor.setDepthOffset(800);
		actor.updateOrientation(f);
		assertEquals(depth + 800, actor.depth);
	}

	@Test
	public void theFinishIsReachedOnlyAfterTheLimitOfKills() {
		Vec3 finish = new Vec3(7000, -1500, 12000);
		place(ship, finish.x, finish.z);
		assertFalse(message.isInRange(ship));
		place(ship, 0, 2000);
		// Each round spawns a zombie 3000 ahead, shoots until it dies and removes it, until the
		// hits reach the message's limit.
		while (ship.getHits() < message.getLimit()) {
			Pickup zombie = zombie(0, 5000);
			while (!zombie.isDead()) {
				shoot(1);
			}
			level.removeEntity(zombie);
		}
		assertFalse(message.isInRange(ship));
		place(ship, finish.x, finish.z);
		assertTrue(message.isInRange(ship));
	}

	@Test
	public void aSnapshotRestoresPointsAndRounds() {
		zombie(0, 5000);
		shoot(60);
		// The snapshot is taken after shooting, so it holds 10 points and fewer than the starting
		// 120 rounds.
		Snapshot saved = ship.saveState();
		Module weapon = ship.getLoadout().getModules()[0];
		int rounds = weapon.getReserve() + weapon.getLoaded();
		assertTrue(rounds < 120);

		// A ship built from the snapshot must carry over the points and the loaded plus reserve
		// rounds.
		Ship next = new Ship(176, 144, message.getStart(), saved);
		Module restored = next.getLoadout().getModules()[0];
		assertEquals(10, next.getPoints());
		assertEquals(rounds, restored.getReserve() + restored.getLoaded());
	}

	@Test
	public void aReloadRefillsTheClipFromTheReserve() {
		Module weapon = ship.getLoadout().getModules()[0];
		// Eleven ticks without firing fill the clip: 12 loaded and 108 in reserve, 120 in all.
		// After the clip is emptied, another eleven ticks take 12 more, leaving 108 − 12 = 96.
		tick(11, false);
		assertEquals(12, weapon.getLoaded());
		assertEquals(108, weapon.getReserve());
		while (weapon.getLoaded() > 0) {
			shoot(1);
		}
		tick(11, false);
		assertEquals(12, weapon.getLoaded());
		assertEquals(96, weapon.getReserve());
	}

	@Test
	public void spawningStopsAtTheLimitAndGoesOnAfterRemoveLimit() {
		// seen counts each creature once. Killing it at once means only new spawns add to the
		// count, so after 400 updates the count must equal the limit.
		Vector seen = new Vector();
		for (int i = 0; i < 400; i++) {
			message.update(ship);
			killAll(seen);
		}
		int limit = message.getLimit();
		assertEquals(limit, seen.size());
		// With the limit removed, 100 more updates must spawn past it.
		message.removeLimit(0);
		for (int i = 0; i < 100; i++) {
			message.update(ship);
			killAll(seen);
		}
		assertTrue(seen.size() > limit);
	}

	private void killAll(Vector seen) {
		Vector all = level.getEntities();
		for (int i = 0; i < all.size(); i++) {
			Entity e = (Entity) all.elementAt(i);
			if (e instanceof Creature && !seen.contains(e)) {
				seen.addElement(e);
				// A damage of 1000 is enough to kill a zombie at once.
				e.takeDamage(null, 1000);
			}
		}
	}
}
