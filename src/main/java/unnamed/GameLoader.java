/*
 * Loads the game on a background thread, then hands the host a GameScreen seeded with the given
 * snapshot.
 */
package unnamed;

final class GameLoader extends Thread {

	private final Thread shutdownThread;
	private final Snapshot initialState;
	private final Game2 game;

	GameLoader(final Game2 game, final Thread shutdownThread, final Snapshot initialState) {
		this.game = game;
		this.shutdownThread = shutdownThread;
		this.initialState = initialState;
	}

	public final void run() {
		try {
			game.startLoading();
			// Blocks until the shutdown thread has ended, before loading is finished.
			shutdownThread.join();
			game.finishLoading();

			System.gc();

			if (game.host.innerActiveStart()) {
				game.host.innerActiveStartGame();
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
		// Outside the try, so the screen switch happens even when loading throws.
		game.host.setCurrent(new GameScreen(game.host, initialState));
	}
}
