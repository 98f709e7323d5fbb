/*
 * Full-screen canvas that paints a single background image scaled to the screen size and starts a
 * DelayedStartThread from its constructor; setState switches the display to a new GameScreen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cylenia.Main;

/**
 * The first screen: shows the background; after three seconds (state 2) the main menu.
 */
public final class Game extends Canvas {
	private final Main main;
	private Image background;

	public Game(Main main) {
		this.main = main;
		setFullScreenMode(true);
		try {
			this.background = Animator.scaleImage(Image.createImage("/background.png"), getWidth(), getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
		new DelayedStartThread(this).start();
	}

	static void setState(Game game, int state) {
		// Only state 2 has an effect; any other value leaves the current display unchanged.
		if (state == 2) {
			game.main.setCurrent(new GameScreen(game.main));
		}
	}

	protected final void paint(Graphics g) {
		g.drawImage(this.background, 0, 0, 0);
	}
}
