/*
 * Runs shutdown on its own thread: first the Display2 exit step, then destroyApp, then
 * notifyDestroyed.
 */
package cylenia;

final class ExitThread extends Thread {
	private final Main app;

	ExitThread(Main app) {
		this.app = app;
	}

	public final void run() {
		try {
			this.app.innerActiveExit();
			this.app.destroyApp(true);
			this.app.notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
