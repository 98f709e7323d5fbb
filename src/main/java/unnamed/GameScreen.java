/*
 * Runs the main menu screen: it builds five localized menu entries, scales a background image to
 * the screen size, paints that image under the inherited menu drawing, and turns the chosen entry
 * into an action. The start and deathmatch entries hand this screen to a ScreenFlow or
 * LoadingThread. Help and options replace the current display. The static accessors expose the
 * game and the optional snapshot to other classes in the package.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cylenia.Main;

public final class GameScreen extends MenuScreen {
    
    private Main game;
    
    private Image background;
    
    private Snapshot snapshot;

    /**
     * Runs the one-argument constructor first, then keeps the snapshot. A screen built without it
     * returns null from getSnapshot.
     */
    public GameScreen(final Main game, final Snapshot snapshot) {
        
        this(game);
        
        this.snapshot = snapshot;
    }

    public GameScreen(final Main game) {
        try {
            this.game = game;

            final GameText gameText = game.getGameText();

            // Setup literals for this screen
            final String[] items = new String[] {
                    gameText.getString("START_GAME"),
                    gameText.getString("DEATHMATCH"),
                    gameText.getString("HELP"),
                    gameText.getString("OPTIONS"),
                    gameText.getString("EXIT") };
            // The order of the items array fixes the indices that onSelect tests: 0 start, 1
            // deathmatch, 2 help, 3 options, 4 exit.
            init(game.getFont(),
                 items,
                 gameText.getString("SELECT"),
                 null);

            // Load, scale and set this screen's background image
            background =
                    Animator.scaleImage(Image.createImage("/background.png"),
                                        getWidth(),
                                        getHeight());
        } catch (Exception e) {
            // Any failure, such as a missing text or image resource, is printed and swallowed, so
            // construction never throws and background may stay null.
            e.printStackTrace();
        }
    }

    public void reset() {
        // Lets the menu reset its own state, then releases the scaled image.
        super.reset();

        background = null;
    }

    protected void paint(final Graphics graphics) {
        // The background goes first so the menu from super.paint is drawn on top of it.
        drawBackground(graphics);

        super.paint(graphics);
    }

    public void drawBackground(final Graphics graphics) {
        graphics.drawImage(background, 0, 0, 0);
    }

    protected void onSoftKeyLeft() {
        onSelect();
    }

    protected void onSelect() {
        final int selectedIndex = getSelectedIndex();

        if (selectedIndex == 0) {
            final ScreenFlow screenFlow = new ScreenFlow(this,
                                                         this);

            screenFlow.start();
        } else if (selectedIndex == 1) {
            final LoadingThread thread = new LoadingThread(this,
                                                     this);

            thread.start();
        } else if (selectedIndex == 2) {
            game.setCurrent(new HelpScreen(game,
                                           this));
        } else if (selectedIndex == 3) {
            game.setCurrent(new OptionsScreen(game,
                                              this));
        } else if (selectedIndex == 4) {
            game.exit();
        } else {
            // An index outside 0..4 does nothing but redraw.
            repaint();
        }
    }

    /**
     * Static package accessors that read the private fields of the given screen.
     */
    static Main getGame(GameScreen screen) {
        return screen.game;
    }

    static Snapshot getSnapshot(GameScreen screen) {
        return screen.snapshot;
    }
}
