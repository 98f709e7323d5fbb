/*
 * Checks both starts: without JAD properties, Main shows a form asking for a reinstall. With
 * Zombie.jad, it shows the Game splash and then the GameScreen menu with its five items.
 */
package cylenia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.Game;
import unnamed.GameScreen;

public class StartTest {
	@Test
	public void withoutTheJadPropertiesTheErrorFormShows() throws Exception {
		Phone.start(null);
		Form form = (Form) Phone.await(Form.class);
		// The message is the form's first item, read as a StringItem.
		assertEquals("Please reinstall game with JAD file", ((javax.microedition.lcdui.StringItem) form.get(0)).getText());
	}

	@Test
	public void fromTheJadTheSplashThenTheMenuShow() throws Exception {
		Phone.start("Zombie.jad");
		assertTrue(Phone.await(Game.class) instanceof Game);
		GameScreen menu = (GameScreen) Phone.await(GameScreen.class);
		assertArrayEquals(new String[] { "Start game", "Deathmatch", "Help", "Options", "Exit" }, menu.getItems());
	}
}
