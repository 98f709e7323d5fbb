/*
 * Shows the game's help text, wrapped and centred, over a game screen's background, with a title
 * bar. Arrow keys scroll by one font line, and pointer drags scroll by the distance dragged.
 * Select and the left soft key wake a thread blocked in awaitSignal, so that caller waits there
 * until the player leaves the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import cylenia.Main;

final class HelpScreen2 extends GameCanvas {
    private int lastPointerY;

    private Main game;
    private GameScreen background;

    private ScrollingText helpText;
    
    public HelpScreen2(Main g, GameScreen backgroundGame) {
        game = g;
        this.background = backgroundGame;
        setFont(game.getFont());
        setTitleText(game.getGameText().getString("START_GAME"));
        
        // The text box is inset on each side by a fifteenth of the width and a thirteenth of the
        // height; a 240-wide screen gives a 16-pixel margin and a 208-pixel width.
        int dx = getWidth() / 15;
        int dy = getHeight() / 13;
        int w = getWidth() - dx * 2;
        int h = getHeight() - dy * 2;
        String text = game.getGameText().getString("GAME_HELP_TEXT");
        // In the text source, '*' marks a line break.
        text = text.replace('*', '\n');
        
        helpText = new ScrollingText(text, dx, dy, w, h, game.getFont());
        helpText.setCentered(true);
    }

    protected final void paint(Graphics g) {
        background.drawBackground(g);
        helpText.drawLines(g);
        paintTitles(g);
    }

    protected final void onSoftKeyLeft() {
        notifyWaiter();
    }
    
    protected final void onSelect() {
    	notifyWaiter();
    }

    protected final void onUp() {
        helpText.scroll(game.getFont().lineHeight());
        repaint();
    }
    
    protected final void onDown() {
        helpText.scroll(-game.getFont().lineHeight());
        repaint();
    }

    protected final void pointerPressed(int x, int y) {
    	super.pointerPressed(x, y);
        // Stored so each drag scrolls by the distance moved since the last pointer event.
        lastPointerY = y;
    }

    protected final void pointerDragged(int x, int y) {
        int dy = y - lastPointerY;
        lastPointerY = y;
        
        serviceRepaints();
        helpText.scroll(dy);
        repaint();
    }
    
    /**
     * notify only wakes a thread already waiting in awaitSignal; with none waiting, the signal has
     * no effect.
     */
    private synchronized void notifyWaiter() {
        try {this.notify();} catch(Exception e) {e.printStackTrace();}
    }
    
    public final synchronized void awaitSignal() {
        try {this.wait();} catch(Exception e) {e.printStackTrace();}
    }
}
