/*
 * The MIDlet that owns the game's settings and its start-up and shutdown. On first start it checks
 * a JAD property. If the check passes, StartThread runs the start sequence, and exit hands
 * shutdown to ExitThread. Display size, unlocked level count and best score are kept in fields.
 * They are saved as three big-endian ints in one record of the "ZOMBIE2" store and read back by
 * loadSettings. The level count and the language text with its font are set up once during
 * start-up.
 */
package cylenia;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.BitmapFont;
import unnamed.Display2;
import unnamed.GameText;
import unnamed.SavedModel;

public final class Main extends MIDlet {
	private boolean started = false;
	private int maxLevel;

	private BitmapFont font;
	private GameText gameText;
	private boolean soundOn = false;

	private int displaySize = 100;
	private int availableLevels = 1;
	private int maxScore = 0;

	protected final void startApp() {
		if (!this.started) {
			this.started = true;

			// If the property is missing or does not contain "ExampleStudio", an error form is
			// shown and the start thread never runs; the started flag still stays set, so later
			// resumes do nothing.
			String contentName = getAppProperty("IA-X-contentName");
			System.out.println("contentName " + contentName);
			if ((contentName == null) || (contentName.indexOf("ExampleStudio") == -1)) {
				Form errorForm = new Form("Error");
				errorForm.append("Please reinstall game with JAD file");
				Display.getDisplay(this).setCurrent(errorForm);
			} else {
				// The same instance is passed as both the app and the midlet.
				StartThread startThread = new StartThread(this, this);
				startThread.start();
			}
		}
	}

	/**
	 * Counts consecutive resources /level1.txt, /level2.txt and so on, stopping at the first one
	 * missing, with a cap of 50. For example, if level1 to level3 exist but level4 does not, the
	 * result is 3.
	 */
	static int countLevels() {
		int levels;
		for (levels = 0; (levels < 50) && resourceExists("/level" + (levels + 1) + ".txt"); levels++) {
		}
		return levels;
	}

	static int setMaxLevel(Main app, int maxLevel) {
		app.maxLevel = maxLevel;
		return maxLevel;
	}

	protected final void pauseApp() {}

	protected final void destroyApp(boolean unconditional) {}

	public final void exit() {
		// Shutdown runs on a new thread so the caller does not block on the Display2 exit step.
		new ExitThread(this).start();
	}

	public final boolean innerActiveStart() {
		System.out.println("innerActiveStart Start");
		// Display2 reports success as 0; any other value is treated as failure.
		boolean result = Display2.start(this) == 0;
		System.out.println("innerActiveStart Complete " + result);
		return result;
	}

	public final boolean innerActiveStartGame() {
		System.out.println("innerActiveStartGame Start");
		boolean result = Display2.startGame() == 0;
		System.out.println("innerActiveStartGame Complete " + result);
		return result;
	}

	public final boolean innerActiveExit() {
		System.out.println("innerActiveExit Start");
		boolean result = Display2.exit() == 0;
		System.out.println("innerActiveExit Complete " + result);
		return result;
	}

	public final void setCurrent(Canvas canvas) {
		canvas.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(canvas);
	}

	private static boolean resourceExists(String name) {
		try {
			// name.getClass() is String's class, so the lookup relies on an absolute path starting
			// with '/'.
			InputStream is = name.getClass().getResourceAsStream(name);
			if (is == null)
				return false;
			is.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final String getLevelName(int levelId) {
		// For example, levelId 3 gives "/level3.txt", matching the names countLevels probes.
		return "/level" + levelId + ".txt";
	}

	public final void setLanguage(String languageFile) {
		this.gameText = GameText.load(languageFile);
		// The font is described by the "FONT" entry of the language text, so getFont returns null
		// until setLanguage has run.
		this.font = new BitmapFont(this.gameText.getString("FONT"));
	}

	public final BitmapFont getFont() {
		return this.font;
	}

	public final GameText getGameText() { return this.gameText; }

	public final void setSound(boolean enabled) {
		this.soundOn = enabled;
	}

	public final boolean isSound() {
		return this.soundOn;
	}

	public final void setDisplaySize(int percent) {
		// Clamps to 50..100; for example 30 becomes 50 and 120 becomes 100.
		if (percent < 50) {
			percent = 50;
		}
		if (percent > 100) {
			percent = 100;
		}
		this.displaySize = percent;
	}

	public final int getDisplaySize() {
		return this.displaySize;
	}

	public final int getAvailableLevelCount() {
		// Never reports more unlocked levels than level files found, even if the saved value is
		// higher.
		return Math.min(this.availableLevels, this.maxLevel);
	}

	static void loadSettings(Main app) {
		// Defaults are set before reading, so an empty store keeps them, and so does a failure
		// before the first read. A failure partway through leaves the fields read so far.
		app.displaySize = 100;
		app.availableLevels = 1;
		app.maxScore = 0;
		try {
			if (SavedModel.getRecordCount("ZOMBIE2") <= 0) {
				return;
			}
			// Record id 1 is the single record that saveSetting writes into a newly created store;
			// the ints are read in the same order they were written.
			byte[] data = SavedModel.readRecord("ZOMBIE2", 1);
			ByteReader r = new ByteReader(data);
			app.displaySize = r.readInt();
			app.availableLevels = r.readInt();
			app.maxScore = r.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void addAvailableLevel(int levelId) {
		// Only raises the count, to one past the finished level, and saves only when it changes.
		// For example, with maxLevel 5 and availableLevels 2, levelId 2 raises it to 3, while
		// levelId 5 would give 6, which exceeds 5 and is ignored.
		if ((levelId + 1 > this.availableLevels) && (levelId + 1 <= this.maxLevel)) {
			this.availableLevels = (levelId + 1);
			saveSetting();
		}
	}

	public final boolean isLastLevel(int levelId) {
		return levelId >= this.maxLevel;
	}

	public final int getMaxScore() {
		return this.maxScore;
	}

	public final boolean newScore(int score) {
		// Only a strictly higher score is stored and saved; a tie returns false.
		if (score > this.maxScore) {
			this.maxScore = score;
			saveSetting();
			return true;
		}
		return false;
	}

	public final void saveSetting() {
		try {
			ByteWriter w = new ByteWriter(12);
			// write settings / rms, settings data.
			w.writeInt(this.displaySize);
			w.writeInt(this.availableLevels);
			w.writeInt(this.maxScore);

			byte[] data = w.toByteArray();
			// The store is deleted and created again so it holds one record, which gets id 1, the
			// id loadSettings reads.
			String rmsName = "ZOMBIE2";
			try {
				// When no store exists yet, the deletion throws; the exception is only logged, and
				// saving goes on.
				RecordStore.deleteRecordStore(rmsName);
			} catch (RecordStoreException rexs) {
				rexs.printStackTrace();
			}
			try {
				RecordStore record = RecordStore.openRecordStore(rmsName, true);
				try {
					record.addRecord(data, 0, data.length);
				} finally {
					// The store is closed even if adding the record fails.
					record.closeRecordStore();
				}
			} catch (RecordStoreException rexs) {
				rexs.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
