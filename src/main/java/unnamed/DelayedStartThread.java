/*
 * Waits three seconds on its own thread, then passes the stored game to Game.setState with state
 * 2; any exception, including an interruption, skips the state change.
 */
package unnamed;

final class DelayedStartThread extends Thread {
    private final Game game;

    DelayedStartThread(Game game) {
        this.game = game;
    }

    public final void run() {
        try {
            sleep(3000L);
            Game.setState(this.game, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
