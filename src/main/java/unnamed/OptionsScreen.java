/*
 * Two-entry options menu whose labels are built from text resources: sound on/off and display size
 * in percent. Left, right and select all go through change, which updates the setting and rebuilds
 * the labels. The right soft key saves the settings and returns to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import cylenia.Main;

/**
 * Options: sound on/off and display size (50..100 %), changed with left/right.
 * BACK saves the settings and returns to the menu.
 */
final class OptionsScreen extends MenuScreen {
	private final Main game;
	private final GameScreen menu;
	/**
	 * The same array is handed to init once, and updateItems rewrites its elements in place rather
	 * than replacing it.
	 */
	private final String[] items = new String[2];

	OptionsScreen(Main main, GameScreen menu) {
		this.game = main;
		this.menu = menu;
		init(main.getFont(), this.items, null, main.getGameText().getString("BACK"));
		updateItems();
	}

	private void updateItems() {
		GameText text = this.game.getGameText();
		this.items[0] = text.getString("SOUND") + " " + text.getString(this.game.isSound() ? "ON" : "OFF");
		this.items[1] = text.getString("DISPLAY_SIZE") + " " + this.game.getDisplaySize() + "%";
		repaint();
	}

	/**
	 * On the sound entry the step is ignored and every key toggles; on display size it is added,
	 * so 80 with left becomes 80 - 10 = 70.
	 */
	private void change(int step) {
		if (getSelectedIndex() == 0) {
			this.game.setSound(!this.game.isSound());
		} else {
			this.game.setDisplaySize(this.game.getDisplaySize() + step);
		}
		updateItems();
	}

	protected final void paint(Graphics g) {
		this.menu.drawBackground(g);
		super.paint(g);
	}

	protected final void onLeft() {
		change(-10);
	}

	protected final void onRight() {
		change(10);
	}

	protected final void onSelect() {
		change(10);
	}

	protected final void onSoftKeyRight() {
		this.game.saveSetting();
		this.game.setCurrent(this.menu);
	}
}
