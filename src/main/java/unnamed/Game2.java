/*
 * Loads a level from its text resource, then runs it on two timers. A play thread advances the
 * level once a tick, and a Timer asks for repaints at the same period. The play thread, key
 * handling, the right soft key, finishLoading and the synchronized block of paint all lock this
 * object, so a tick, a key press, teardown and a frame never interleave. Play ends by clearing
 * running, and a loader thread takes over with the loop thread. That loader is LoadWaiter on death
 * or quitting, and GameLoader with the saved state on reaching the finish. finishLoading then
 * frees the level and nulls rc, so later paints show only black and the titles.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import cylenia.Main;

/**
 * The play screen: loads a level, runs it in its own thread and draws it from
 * the player's eye; a level of the campaign or a deathmatch.
 */
public final class Game2 extends GameCanvas implements Runnable {
	/** Milliseconds a tick lasts. */
	private static final int TICK = 100;
	/** Ticks the dead player is shown before leaving (Message drops the dead after 25). */
	private static final int DEATH_TICKS = 20;

	final Main host;
	private final int level;
	private final Snapshot state;
	private final boolean deathmatch;
	private final HouseCreator held = new HouseCreator(this);
	private final Frustum eye = new Frustum();

	Message message;
	Ship ship;
	private RenderContext rc;
	private SavedModel sky;
	private Thread loop;
	private Timer timer;
	private volatile boolean running;

	/** A level of the campaign, carrying points and loadout in the snapshot. */
	public Game2(Main host, int level, Snapshot state) {
		this(host, level, state, false);
	}

	/** A deathmatch: the zombies keep coming and there is no finish. */
	public Game2(Main host, int level) {
		this(host, level, null, true);
	}

	private Game2(Main host, int level, Snapshot state, boolean deathmatch) {
		this.host = host;
		this.level = level;
		this.state = state;
		this.deathmatch = deathmatch;
		setFontAndTitles(host.getFont(), null, host.getGameText().getString("BACK"));
	}

	/** Loads the level and starts playing it. */
	public final void load() {
		// Every other resource name, the sites, start, finish, LIMIT and INTERVAL come from this
		// one key/value file.
		GameText data = GameText.load(host.getLevelName(level));
		message = loadLevel(data);
		if (deathmatch) {
			message.removeLimit(0);
		}
		// The frame is the canvas scaled by the display size percent. For example, 176x220 at 80
		// gives 140x176, since 176*80/100 is cut to 140.
		rc = new RenderContext(getWidth() * host.getDisplaySize() / 100, getHeight() * host.getDisplaySize() / 100);
		ship = new Ship(rc.width, rc.height, message.getStart(), state);
		// A hint of -1 makes locate scan every room for the one under the start point.
		ship.setSector(message.getLevel().locate(-1, message.getStart().x, message.getStart().z));
		message.getLevel().addCreature(ship);
		String skyFiles = data.getString("SKY");
		if (skyFiles != null) {
			String[] files = MenuList.splitStrings(skyFiles, ',');
			// SKY holds two comma-separated names; a value with only one name would throw here.
			sky = new SavedModel(files[0], files[1]);
		}
		// running must be true before the thread starts, or run would leave its loop at once.
		running = true;
		loop = new Thread(this);
		loop.start();
		timer = new Timer();
		timer.schedule(new RepaintTask(), TICK, TICK);
	}

	/** Builds the level and its rules from a level file. */
	static Message loadLevel(GameText data) {
		PolygonRenderer[] models = GameText.loadModels(data.getString("MODEL"), 1, 1, 1);
		Texture wall = Texture.loadTexture(data.getString("TEXTURE"));
		for (int i = 0; i < models.length; i++) {
			models[i].setTexture(wall);
		}
		Tracer tracer = HouseCreator.buildLayout(models);
		int[] xyz = MenuList.splitInts(data.getString("SITES"), ',');
		// SITES is a flat list of x,y,z triples. Leftover numbers are dropped: 7 ints give 2
		// sites.
		Site[] sites = new Site[xyz.length / 3];
		for (int i = 0; i < sites.length; i++) {
			sites[i] = new Site(new Vec3(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2]), tracer);
		}
		return new Message(tracer, site(data, "START", tracer), site(data, "FINISH", tracer), sites, data.getInt("LIMIT"), data.getInt("INTERVAL"));
	}

	private static Site site(GameText data, String key, Tracer tracer) {
		int[] xyz = MenuList.splitInts(data.getString(key), ',');
		return new Site(new Vec3(xyz[0], xyz[1], xyz[2]), tracer);
	}

	/** The play loop: a tick maps the held keys to the player and moves the level. */
	public final void run() {
		while (running) {
			long begin = System.currentTimeMillis();
			synchronized (this) {
				// running is checked again under the lock because another thread may have cleared
				// it while this one waited.
				if (!running) {
					break;
				}
				control();
				message.update(ship);
				// After death the loop keeps ticking until the ship's tick count passes
				// DEATH_TICKS, so the dead view stays on screen that long.
				if (ship.isDead() && ship.getTicks() > DEATH_TICKS) {
					running = false;
					if (deathmatch) {
						host.newScore(ship.getPoints());
					}
					new LoadWaiter(this, loop).start();
				} else if (!ship.isDead() && message.isInRange(ship)) {
					running = false;
					host.addAvailableLevel(level);
					host.newScore(ship.getPoints());
					new GameLoader(this, loop, ship.saveState()).start();
				}
			}
			try {
				// Sleeps out the rest of the tick but always at least 5 ms. A 30 ms tick sleeps
				// 70, and a 120 ms tick sleeps 5.
				Thread.sleep(Math.max(5, TICK - (System.currentTimeMillis() - begin)));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void control() {
		if (ship.isDead()) {
			return;
		}
		// Only moving keys count as walking; turning alone still lets resetState run.
		boolean walking = false;
		if (held.isUpHeld()) {
			ship.advance();
			walking = true;
		}
		if (held.isDownHeld()) {
			ship.retreat();
			walking = true;
		}
		if (held.isLeftHeld()) {
			ship.turnLeft();
		}
		if (held.isRightHeld()) {
			ship.turnRight();
		}
		if (held.isKey7Held()) {
			ship.strafeLeft();
			walking = true;
		}
		if (held.isKey9Held()) {
			ship.strafeRight();
			walking = true;
		}
		if (held.isFireHeld()) {
			// pullTrigger only sets a flag that World.findCollision reads and clears, so holding
			// fire asks for a shot every tick.
			ship.getLoadout().getWorld().pullTrigger();
		}
		if (!walking) {
			ship.resetState();
		}
	}

	protected final void keyPressed(int keyCode) {
		// Held-key state is updated before the null check, so keys pressed during loading are
		// remembered.
		held.keyPressed(keyCode);
		super.keyPressed(keyCode);
		synchronized (this) {
			if (ship == null || ship.isDead()) {
				return;
			}
			// A press fires at once as well as through control(), but the trigger is a single
			// flag, so both in one tick make one request.
			if (keyCode == Canvas.KEY_NUM5 || keyCode == held.fireKey) {
				ship.getLoadout().getWorld().pullTrigger();
			}
			if (keyCode == Canvas.KEY_NUM0) {
				ship.jump();
			}
			if (keyCode == Canvas.KEY_NUM1) {
				ship.rotate(-10);
			}
			if (keyCode == Canvas.KEY_NUM3) {
				ship.rotate(10);
			}
		}
	}

	protected final void keyReleased(int keyCode) {
		held.keyReleased(keyCode);
	}

	/** The right soft key leaves to the menu. */
	protected final synchronized void onSoftKeyRight() {
		// The running check keeps a second press from starting another LoadWaiter.
		if (running) {
			running = false;
			new LoadWaiter(this, loop).start();
		}
	}

	/** Asks the play loop to stop. */
	public final void startLoading() {
		// Only clears the flag; the loop stops at its next check and does not free anything.
		running = false;
	}

	/** Frees the level once the play loop has ended. */
	public final synchronized void finishLoading() {
		timer.cancel();
		message.dispose();
		ship.release();
		if (sky != null) {
			sky.dispose();
		}
		message = null;
		ship = null;
		sky = null;
		rc = null;
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		synchronized (this) {
			if (rc == null) {
				return;
			}
			int[] pixels = rc.pixels;
			for (int i = 0; i < pixels.length; i++) {
				// rc.pixels is reused every frame, so it is cleared before the sky and rooms draw
				// into it.
				pixels[i] = 0;
			}
			Body2 body = ship.getBody();
			// eye is a copy, so raising it to head height leaves the body's own position
			// untouched.
			eye.copyFrom(body.getPosition());
			eye.m13 += body.getHeight();
			rc.setCamera(eye);
			if (sky != null) {
				sky.invalidateBounds();
				// The sky's bounds are reset to the whole frame each paint.
				sky.extendBounds(0, 0, rc.width, rc.height);
				sky.render(rc);
			}
			message.traverse(rc, ship.getSector());
			if (ship.consumeCollision()) {
				BitmapFont.toRedTint(pixels);
			}
			if (ship.isDead()) {
				BitmapFont.toGrayscale(pixels);
			}
			// The frame is centred on the canvas, e.g. (176-140)/2 = 18 pixels from the left.
			int x = (getWidth() - rc.width) / 2;
			int y = (getHeight() - rc.height) / 2;
			g.drawRGB(pixels, 0, rc.width, x, y, rc.width, rc.height, false);
			Module weapon = ship.getLoadout().getModules()[0];
			BitmapFont font = getFont();
			font.drawText(g, ship.getPoints() + " " + ship.getHealth() + "%", 2, 2, 0);
			// In a deathmatch the hit count is shown without the level's limit.
			font.drawText(g, ship.getHits() + (deathmatch ? "" : "/" + message.getLimit()), getWidth() - 2, 2, Graphics.RIGHT);
			font.drawText(g, (weapon == null ? 0 : weapon.getLoaded()) + "/" + (weapon == null ? 0 : weapon.getReserve()), 2, 2 + font.lineHeight(), 0);
			font.drawText(g, "" + host.getMaxScore(), getWidth() - 2, 2 + font.lineHeight(), Graphics.RIGHT);
		}
		paintTitles(g);
	}
}
