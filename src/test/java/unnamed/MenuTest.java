/*
 * Drives the GameScreen menu and HelpScreen with key presses and touches on a JAD-started game.
 * Each test starts at the menu with index 0 selected. Help screens are compared by painting them
 * to an offscreen image and reading back their pixels.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import cylenia.Main;
import cylenia.Phone;

public class MenuTest {
	private Main main;
	private GameScreen menu;

	@Before
	public void startAtTheMenu() throws Exception {
		main = Phone.start("Zombie.jad");
		menu = (GameScreen) Phone.await(GameScreen.class);
	}

	@Test
	public void keysMoveRoundTheMenuAndATouchOnTheLeftSoftKeySelects() throws Exception {
		Phone.press(-1);
		// From index 0, -1 wraps to the last item, 4, and -2 wraps back to 0.
		assertEquals(4, menu.getSelectedIndex());
		Phone.press(-2);
		assertEquals(0, menu.getSelectedIndex());
		Phone.press(-2);
		Phone.press(-2);
		// Two presses of -2 select Help; a touch 2 pixels in from the bottom left acts as the left
		// soft key.
		menu.pointerPressed(2, menu.getHeight() - 2);
		assertTrue(Phone.await(HelpScreen.class) instanceof HelpScreen);
	}

	@Test
	public void helpScrollsByKeysAndDragAndBackReturnsToTheMenu() throws Exception {
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		HelpScreen help = (HelpScreen) Phone.await(HelpScreen.class);
		int[] top = pixels(help);
		Phone.press(-1);
		// At the top, -1 leaves the text where it is.
		assertArrayEquals(top, pixels(help));
		Phone.press(-2);
		assertFalse(Arrays.equals(top, pixels(help)));
		help.pointerPressed(50, 100);
		// Dragging down by one line height scrolls back to the top, so one -2 press scrolls one
		// line.
		help.pointerDragged(50, 100 + main.getFont().lineHeight());
		assertArrayEquals(top, pixels(help));
		Phone.press(-7);
		assertSame(menu, Phone.await(GameScreen.class));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.press(-1);
		// -1 selects Exit and -5 chooses it; the emulator then shows its launcher list and makes
		// the launcher the current MIDlet.
		Phone.press(-5);
		Phone.await(List.class);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	private static int[] pixels(HelpScreen screen) {
		// The image has the screen's size, and getRGB reads it as ARGB values, row by row.
		Image image = Image.createImage(screen.getWidth(), screen.getHeight());
		screen.paint(image.getGraphics());
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}
}
