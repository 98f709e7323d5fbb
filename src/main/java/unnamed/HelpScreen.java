package unnamed;

import javax.microedition.lcdui.Graphics;

import cylenia.Main;

final class HelpScreen extends GameCanvas {
	HelpScreen(Main main, GameScreen menu) {
		throw new UnsupportedOperationException();
	}

	protected final void paint(Graphics g) {
		throw new UnsupportedOperationException();
	}
}
