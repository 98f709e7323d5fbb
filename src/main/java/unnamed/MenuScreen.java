/*
 * A full-screen GameCanvas that shows a MenuList. init builds the list and sets the font and
 * soft-key titles. Up and down move the selection and repaint. paint draws the list over the whole
 * canvas and then the titles on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends GameCanvas {
	private MenuList menu;

	public MenuScreen() {
		setFullScreenMode(true);
	}

	public void reset() {
		super.reset();
		// After reset the menu is null, so init must run again before the next paint or key press.
		this.menu = null;
	}

	protected final void init(BitmapFont font, String[] items, String leftTitle, String rightTitle) {
		this.menu = new MenuList(items);
		this.menu.setFont(font);

		setFont(font);
		setTitles(leftTitle, rightTitle);
	}

	protected void paint(Graphics g) {
		this.menu.paint(g, 0, 0, getWidth(), getHeight());
		paintTitles(g);
	}

	protected final void onUp() {
		this.menu.previous();
		repaint();
	}

	protected final void onDown() {
		this.menu.next();
		repaint();
	}

	public final int getSelectedIndex() {
		return this.menu.getSelectedIndex();
	}

	public final String[] getItems() {
		return this.menu.getItems();
	}
}
