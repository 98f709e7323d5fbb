package unnamed;

/**
 * Поток ожидания — ждёт завершения рабочего потока,
 * а затем показывает GameScreen.
 */
final class LoadWaiter extends Thread {

	private final Thread workerThread;
	private final GameHost gameHost;

	LoadWaiter(GameHost host, Thread worker) {
		gameHost = host;
		workerThread = worker;
	}

	public final void run() {
		try {
			gameHost.startLoading();
			workerThread.join();
			gameHost.finishLoading();
			System.gc();

			if (gameHost.midlet.innerActiveStart()) {
				gameHost.midlet.innerActiveStartGame();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Начальный экран показывается и после ошибки
		gameHost.midlet.setCurrent(new GameScreen(gameHost.midlet));
	}
}
