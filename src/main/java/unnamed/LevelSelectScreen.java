/*
 * Shows a menu of numbered levels over the game screen's background and hands the player's choice
 * to another thread. getSelectedLevel blocks in wait() on this screen's monitor. The left soft key
 * stores the highlighted menu index and the right soft key stores -1. Either key then calls
 * notify() to wake the waiting thread. notify() only wakes a thread that is already waiting, so
 * the caller must be inside getSelectedLevel before the key is pressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import cylenia.Main;

public final class LevelSelectScreen extends MenuScreen
{

    private GameScreen background;
    private int selectedLevel;

    public LevelSelectScreen(Main main, GameScreen gameScreen)
    {
        selectedLevel = -1;
        background = gameScreen;
        GameText gameText = main.getGameText();
        String levelPrefix = gameText.getString("LEVEL");
        // One entry per available level, numbered from 1, so index 0 reads the LEVEL text followed
        // by " 1" and getSelectedIndex matches the array index.
        String levels[] = new String[main.getAvailableLevelCount()];
        for(int i = 0; i < levels.length; i++)
            levels[i] = levelPrefix + " " + (i + 1);

        init(main.getFont(), levels, gameText.getString("SELECT"), gameText.getString("BACK"));
    }

    protected final void paint(Graphics g)
    {
        background.drawBackground(g);
        super.paint(g);
    }

    protected final void onSoftKeyRight()
    {
        // -1 tells the thread waiting in getSelectedLevel that the player chose Back instead of a
        // level.
        selectedLevel = -1;
        notifySelection();
    }

    protected final void onSoftKeyLeft()
    {
        confirmSelection();
    }

    protected final synchronized void confirmSelection()
    {
        selectedLevel = getSelectedIndex();
        notifySelection();
    }

    public final synchronized int getSelectedLevel()
    {
        waitForSelection();
        return selectedLevel;
    }

    private synchronized void waitForSelection()
    {
        try
        {
            wait();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private synchronized void notifySelection()
    {
        try
        {
            notify();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
