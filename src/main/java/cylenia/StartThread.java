/*
 * Runs start-up on a background thread. Both Display2 start steps must return success, otherwise
 * the app exits. After that it counts the levels, loads the English text and font, reads the saved
 * settings and shows the Game canvas.
 */
package cylenia;

import unnamed.Game;

final class StartThread extends Thread {
	private final Main app;
	private final Main midlet;

	StartThread(Main app, Main midlet) {
		this.app = app;
		this.midlet = midlet;
	}

	public final void run() {
		try {
			if (this.app.innerActiveStart()) {
				if (this.app.innerActiveStartGame()) {
					Main.setMaxLevel(this.app, Main.countLevels());
					this.app.setLanguage("/english.txt");
					Main.loadSettings(this.app);
					this.midlet.setCurrent(new Game(this.midlet));
				} else {
					this.app.exit();
				}
			} else {
				this.app.exit();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
