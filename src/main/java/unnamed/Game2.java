package unnamed;

import javax.microedition.lcdui.Graphics;

import cylenia.Main;

/** The play screen. */
public final class Game2 extends GameCanvas {
	final Main host;

	public Game2(Main host, int level, Snapshot state) {
		this.host = host;
		throw new UnsupportedOperationException();
	}

	public Game2(Main host, int level) {
		this(host, level, null);
	}

	public final void load() {
		throw new UnsupportedOperationException();
	}

	public final void startLoading() {
		throw new UnsupportedOperationException();
	}

	public final void finishLoading() {
		throw new UnsupportedOperationException();
	}

	protected final void paint(Graphics g) {
		throw new UnsupportedOperationException();
	}
}
