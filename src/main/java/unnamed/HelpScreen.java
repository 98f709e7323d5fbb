/*
 * Shows the HELP_TEXT resource, with each '*' turned into a line break, in a box over the menu's
 * background. Up and down scroll by one font line, and a pointer drag scrolls by the distance
 * moved since the last press or drag event.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import cylenia.Main;

/**
 * The menu's help: scrollable text over the menu's background; BACK returns to the menu.
 */
final class HelpScreen extends GameCanvas {
	private final Main game;
	private final GameScreen menu;
	private final ScrollingText helpText;
	private int lastPointerY;

	HelpScreen(Main main, GameScreen menu) {
		this.game = main;
		this.menu = menu;
		setFont(main.getFont());
		setTitles(null, main.getGameText().getString("BACK"));

		// Margins are a fifteenth of the width and a thirteenth of the height, so a 240x320 screen
		// gives 16 and 24 and a 208x272 text box.
		int dx = getWidth() / 15;
		int dy = getHeight() / 13;
		String text = main.getGameText().getString("HELP_TEXT").replace('*', '\n');
		this.helpText = new ScrollingText(text, dx, dy, getWidth() - dx * 2, getHeight() - dy * 2, main.getFont());
	}

	protected final void paint(Graphics g) {
		this.menu.drawBackground(g);
		this.helpText.drawLines(g);
		paintTitles(g);
	}

	protected final void onSoftKeyRight() {
		this.game.setCurrent(this.menu);
	}

	protected final void onUp() {
		this.helpText.scroll(this.game.getFont().lineHeight());
		repaint();
	}

	protected final void onDown() {
		this.helpText.scroll(-this.game.getFont().lineHeight());
		repaint();
	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		this.lastPointerY = y;
	}

	protected final void pointerDragged(int x, int y) {
		this.helpText.scroll(y - this.lastPointerY);
		this.lastPointerY = y;
		repaint();
	}
}
