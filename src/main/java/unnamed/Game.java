package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import cylenia.Main;

public final class Game extends Canvas {
	public Game(Main main) {
		throw new UnsupportedOperationException();
	}

	static void setState(Game game, int state) {
		throw new UnsupportedOperationException();
	}

	protected final void paint(Graphics g) {
		throw new UnsupportedOperationException();
	}
}
