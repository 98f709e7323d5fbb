package unnamed;

/**
 * Управление потоком переходов между экранами: LevelSelectScreen →
 * HelpScreen2 (при выборе уровня 0) → Game2 (уровень).
 */
final class ScreenFlow extends Thread {

	private final GameScreen owner;

	private final GameScreen fallbackScreen;

	ScreenFlow(GameScreen gameScreen, GameScreen levelBackground) {
		owner = gameScreen;
		fallbackScreen = levelBackground;
	}

	public final void run() {
		// Показываем LevelSelectScreen и ждём выбора уровня
		LevelSelectScreen levelSelect = new LevelSelectScreen(GameScreen.getGame(owner), fallbackScreen);
		GameScreen.getGame(owner).setCurrent(levelSelect);
		int selectedLevel = levelSelect.getSelectedLevel();

		// -1 is the cancel value. Screens are reset only after this check, because cancel shows
		// fallbackScreen again.
		if (selectedLevel == -1) {
			// Отмена — возвращаемся на предыдущий экран
			GameScreen.getGame(owner).setCurrent(fallbackScreen);
			return;
		}

		if (selectedLevel == 0) {
			HelpScreen2 introScreen = new HelpScreen2(GameScreen.getGame(owner), fallbackScreen);
			GameScreen.getGame(owner).setCurrent(introScreen);
			// Level 0 shows the intro first and waits for its signal before the level loads.
			introScreen.awaitSignal();
		}

		// Освобождаем ресурсы текущих экранов перед загрузкой уровня
		fallbackScreen.reset();
		owner.reset();
		System.gc();

		// Короткая пауза после сборки мусора
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Создаём и запускаем игровой процесс Game2
		Game2 gameProcess = new Game2(GameScreen.getGame(owner), selectedLevel + 1, GameScreen.getSnapshot(owner));
		gameProcess.load();

		GameScreen.getGame(owner).setCurrent(gameProcess);
	}
}
