package unnamed;

import javax.microedition.lcdui.Graphics;

import cylenia.Main;

final class OptionsScreen extends GameCanvas {
	OptionsScreen(Main main, GameScreen menu) {
		throw new UnsupportedOperationException();
	}

	protected final void paint(Graphics g) {
		throw new UnsupportedOperationException();
	}
}
