package unnamed;

/**
 * A thread which shows the level selection, optionally the help screen,
 * and then loads and shows the selected level.
 */
final class LoadingThread extends Thread 
{
	/**
	 * The game loading screen.
	 */
	private final GameScreen manager;

	/**
	 * The screen to return to.
	 */
	private final GameScreen nextScreen;

	/**
	 * Initializes the LoadingThread instance.
	 *
	 * @param loading The game loading screen.
	 * @param nextScreen The screen to return to.
	 */
	LoadingThread(final GameScreen loading, final GameScreen nextScreen)
	{
		this.manager = loading;
		this.nextScreen = nextScreen;
	}

	/**
	 * Selects and loads a level.
	 */
	@Override
	public final void run()
	{
		// run the level selection screen
		final LevelSelectScreen levelSelect = new LevelSelectScreen(GameScreen.getGame(this.manager), this.nextScreen);
		GameScreen.getGame(this.manager).setCurrent(levelSelect);
		
		// restore the previous screen when the selection is cancelled
		final int level = levelSelect.getSelectedLevel();
		// A level of -1 means the selection was cancelled, and nothing is reset or loaded.
		if (level == -1)
		{
			GameScreen.getGame(this.manager).setCurrent(this.nextScreen);
			return;
		}
		
		// run the starting help screen state
		if (level == 0)
		{
			final HelpScreen2 intro = new HelpScreen2(GameScreen.getGame(this.manager), this.nextScreen);
			GameScreen.getGame(this.manager).setCurrent(intro);
			// Loading waits until the help screen signals.
			intro.awaitSignal();
		}
		
		// clean all the memory
		this.nextScreen.reset();
		this.manager.reset();
		System.gc();
		
		// An interrupt is only logged, and loading goes on.
		try { sleep(5L); } catch (InterruptedException e) { e.printStackTrace(); }
		// The selection is zero-based, so selection 0 loads level 1.
		final Game2 world = new Game2(GameScreen.getGame(this.manager), level + 1);
		world.load();
		GameScreen.getGame(this.manager).setCurrent(world);
	}
}
