/*
 * Plays through the menu with key presses: play chooses a menu item and a level and waits for the
 * Game2 screen. win reaches the level's goal directly on the game's objects and not by keys. The
 * tests check what is handed back to the menu afterwards: the snapshot, the unlocked levels and
 * the max score.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import cylenia.Main;
import cylenia.Phone;

/** START_GAME and DEATHMATCH from the menu's choice through the level select into play and back. */
public class PlayTest {
	private Main main;

	@Before
	public void startAtTheMenu() throws Exception {
		main = Phone.start("Zombie.jad");
		Phone.await(GameScreen.class);
	}

	/** Chooses the menu item, then the level in the level select (SELECT is the left soft key). */
	private Game2 play(int item, int level) throws Exception {
		for (int i = 0; i < item; i++) {
			Phone.press(-2);
		}
		Phone.press(-5);
		LevelSelectScreen select = (LevelSelectScreen) Phone.await(LevelSelectScreen.class);
		// The level select offers one entry per available level.
		assertEquals(main.getAvailableLevelCount(), select.getItems().length);
		for (int i = 0; i < level; i++) {
			Phone.press(-2);
		}
		Phone.press(-6);
		// Level 0 shows HelpScreen2 first, which -5 dismisses.
		if (level == 0) {
			Phone.await(HelpScreen2.class);
			Phone.press(-5);
		}
		Game2 game = (Game2) Phone.await(Game2.class);
		assertNotNull(game.ship);
		return game;
	}

	/** Kills the zombies the level asks for with the player's shots and stands the player at the finish. */
	private static void win(Game2 game) {
		// The game's lock is held while ship and level change, so any code synchronized on the
		// game waits until win is done.
		synchronized (game) {
			Ship ship = game.ship;
			Tracer level = game.message.getLevel();
			while (ship.getHits() < game.message.getLimit()) {
				// Each round puts the ship back 3000 in front of the zombie's spawn and restores
				// its health, so a bite can't end the game before the limit.
				ship.getBody().getPosition().setTranslation(0, -1500, 2000);
				ship.setHealth(100);
				Pickup zombie = new Pickup(new Vec3(0, -1500, 5000));
				level.addCreature(zombie);
				level.step(zombie);
				while (!zombie.isDead()) {
					ship.getLoadout().getWorld().pullTrigger();
					ship.update(game.message);
				}
				level.removeEntity(zombie);
			}
			ship.getBody().getPosition().setTranslation(7000, -1500, 12000);
			// Stepping at the finish, (7000, -1500, 12000), updates the ship's sector so the game
			// can see the level as done.
			level.step(ship);
		}
	}

	@Test
	public void startGameFinishesLevelOneUnlocksLevelTwoAndCarriesPointsAndAmmo() throws Exception {
		Game2 first = play(0, 0);
		win(first);
		GameScreen menu = (GameScreen) Phone.await(GameScreen.class);
		Snapshot carried = GameScreen.getSnapshot(menu);
		// A finished level clears the game's ship and hands a snapshot to the menu; its points
		// become the max score, and level 2 is unlocked.
		assertNull(first.ship);
		assertTrue(carried.points >= 100);
		assertEquals(2, main.getAvailableLevelCount());
		assertEquals(carried.points, main.getMaxScore());

		Game2 second = play(0, 1);
		// The second level starts with the carried points and the carried rounds for slot 0.
		assertEquals(carried.points, second.ship.getPoints());
		Module weapon = second.ship.getLoadout().getModules()[0];
		assertEquals(carried.slots[0], weapon.getReserve() + weapon.getLoaded());

		// leaving in the middle of the level hands no snapshot on
		Phone.press(-7);
		assertNull(GameScreen.getSnapshot((GameScreen) Phone.await(GameScreen.class)));
		assertNull(second.ship);
	}

	@Test
	public void deathmatchKeepsZombiesComingAndOffersThePointsWhenThePlayerDies() throws Exception {
		Game2 game = play(1, 0);
		synchronized (game) {
			assertTrue(game.message.getLimit() > 1000);
			// Deducting -50 adds 50 points; a damage of 1000 then kills the ship.
			game.ship.deductPoints(-50);
			game.ship.takeDamage(null, 1000);
		}
		Phone.await(GameScreen.class);
		assertEquals(50, main.getMaxScore());
		// A score of 20 is not above 50, so newScore refuses it and the max stays the same.
		assertFalse(main.newScore(20));
		assertEquals(50, main.getMaxScore());
	}

	@Test
	public void aCancelledLevelSelectReturnsToTheMenuAndUnlockingStopsAtTheLastLevel() throws Exception {
		GameScreen menu = (GameScreen) Phone.current();
		Phone.press(-5);
		Phone.await(LevelSelectScreen.class);
		Phone.press(-7);
		assertSame(menu, Phone.await(GameScreen.class));

		main.addAvailableLevel(1);
		// Unlocking again when both levels are open leaves the count at two.
		main.addAvailableLevel(2);
		assertEquals(2, main.getAvailableLevelCount());
		assertTrue(main.isLastLevel(2));
	}
}
