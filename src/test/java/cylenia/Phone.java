/*
 * Runs cylenia.Main inside MicroEmulator with no window, so tests can drive the game and read its
 * screens. start builds an emulator context, passes the emulator command-line options and starts
 * the MIDlet. display and current look up the running MIDlet's display through MIDletBridge, which
 * holds the current MIDlet between calls. await polls that display until a screen of the wanted
 * class shows. press sends key events to the same display and blocks until a queued runnable has
 * run.
 */
package cylenia;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: a headless MicroEmulator phone (set up as org.microemu.app.Headless does) running cylenia.Main. */
public final class Phone {
	/** Starts the MIDlet with the properties of the JAD file, or none when jad is null. */
	public static Main start(String jad) throws Exception {
		// The context supplies the display, input, font and resource services the emulator asks
		// for. NoUiDisplayComponent keeps it headless.
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			// The device display is given the context itself, so this field must come after the
			// context's other fields are set up.
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			// Resources come from the test class path; a name starting with "/" is looked up from
			// its root, as in "/level1.txt".
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			// Answering false turns down every platform request, such as opening a URL.
			public boolean platformRequest(String url) { return false; }
		};
		Common emulator = new Common(context);
		List<String> params = new ArrayList<String>();
		// Keeps record stores in memory instead of in files.
		params.add("--rms");
		params.add("memory");
		// Loads the MIDlet with the system class loader, so the Main it creates is the same class
		// the tests use and the cast below succeeds.
		params.add("--appclassloader");
		params.add("system");
		// Without a JAD, the MIDlet starts with no application properties; StartTest relies on
		// this to reach the error form.
		if (jad != null) {
			params.add("--propertiesjad");
			params.add(jad);
		}
		params.add("cylenia.Main");
		emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		emulator.initMIDlet(true);
		// After initMIDlet the current MIDlet is the cylenia.Main named in the options above.
		return (Main) MIDletBridge.getCurrentMIDlet();
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		DisplayAccess display = display();
		// Gives null when no display is reachable yet, so await can go on polling.
		return display == null ? null : display.getCurrent();
	}

	/** Waits until the current screen is of the given class. */
	public static Displayable await(Class<?> screen) throws InterruptedException {
		// Polls at most 200 times at 50 ms each, about ten seconds in all.
		for (int i = 0; i < 200 && !screen.isInstance(current()); i++) {
			Thread.sleep(50);
		}
		// Returns the current screen even if it never matched, so a caller's cast can throw
		// ClassCastException when the wait timed out.
		return current();
	}

	/** Presses and releases a key on the current screen and waits until the phone has handled both. */
	public static void press(int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		CountDownLatch handled = new CountDownLatch(1);
		// The runnable goes onto the MIDlet's display after the key events, so the latch counts
		// down only once those events have been handled.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(handled::countDown);
		// The wait stops after five seconds and its result is ignored, so press returns even if
		// the runnable never ran.
		handled.await(5, TimeUnit.SECONDS);
	}
}
