/*
 * Checks that settings survive a trip through the record store. One test changes them on the
 * options screen, the other through Main's setters. In each case the value in memory is then
 * overwritten and Main.loadSettings is called, so a value that comes back proves it was stored.
 */
package cylenia;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.SavedModel;

public class SettingsTest {
	@Test
	public void optionsChangeSoundAndDisplaySizeAndBackSavesThem() throws Exception {
		Main main = Phone.start("Zombie.jad");
		GameScreen menu = (GameScreen) Phone.await(GameScreen.class);
		// With the menu items Start game, Deathmatch, Help, Options, Exit, three presses of -2
		// move the selection from 0 to 3, which is Options.
		for (int i = 0; i < 3; i++) {
			Phone.press(-2);
		}
		Phone.press(-6);
		assertEquals("OptionsScreen", Phone.await(Class.forName("unnamed.OptionsScreen")).getClass().getSimpleName());
		Phone.press(-4);
		assertTrue(main.isSound());
		// -2 moves to the display size row, where -4 leaves it at 100 and each -3 lowers it; after
		// six presses it reads 50.
		Phone.press(-2);
		Phone.press(-4);
		assertEquals(100, main.getDisplaySize());
		for (int i = 0; i < 6; i++) {
			Phone.press(-3);
		}
		assertEquals(50, main.getDisplaySize());
		// Going back with -7 saves the settings; overwriting the size with 100 and reloading must
		// bring back the saved 50.
		Phone.press(-7);
		assertSame(menu, Phone.await(GameScreen.class));
		main.setDisplaySize(100);
		Main.loadSettings(main);
		assertEquals(50, main.getDisplaySize());
	}

	@Test
	public void settingsGoThroughTheRecordStoreAndAreDefaultsWithoutIt() throws Exception {
		// With no JAD nothing has been stored, so loadSettings replaces 60 with the default 100
		// and the max score is 0.
		Main main = Phone.start(null);
		main.setDisplaySize(60);
		Main.loadSettings(main);
		assertEquals(100, main.getDisplaySize());
		assertEquals(0, main.getMaxScore());

		// Each of setMaxLevel, setDisplaySize, newScore and addAvailableLevel must write to the
		// store, because the reload below restores 70, 5 and two levels.
		Main.setMaxLevel(main, 3);
		main.setDisplaySize(70);
		assertTrue(main.newScore(5));
		main.addAvailableLevel(1);
		main.setDisplaySize(100);
		Main.loadSettings(main);
		assertEquals(70, main.getDisplaySize());
		assertEquals(5, main.getMaxScore());
		assertEquals(2, main.getAvailableLevelCount());

		// a record is read by its own index
		RecordStore store = RecordStore.openRecordStore("ZOMBIE2", true);
		// Record IDs in a record store start at 1, so this added record gets ID 2 after the
		// settings record; readRecord must fetch it by that ID and not by its position.
		store.addRecord(new byte[] { 7 }, 0, 1);
		store.closeRecordStore();
		assertArrayEquals(new byte[] { 7 }, SavedModel.readRecord("ZOMBIE2", 2));
	}
}
