package unnamed;

/**
 * Поток ожидания — ждёт завершения рабочего потока,
 * а затем показывает GameScreen.
 */
final class LoadWaiter extends Thread {

	private final Thread workerThread;
	private final Game2 gameHost;

	LoadWaiter(Game2 host, Thread worker) {
		gameHost = host;
		workerThread = worker;
	}

	public final void run() {
		try {
			gameHost.startLoading();
			// join blocks until the worker ends. Any Throwable here is only printed, and
			// GameScreen is still shown afterwards.
			workerThread.join();
			gameHost.finishLoading();
			System.gc();

			if (gameHost.host.innerActiveStart()) {
				gameHost.host.innerActiveStartGame();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Начальный экран показывается и после ошибки
		gameHost.host.setCurrent(new GameScreen(gameHost.host));
	}
}
