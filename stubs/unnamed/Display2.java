package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the InnerActive ad SDK (not rebuilt): keeps the MIDlet, loads the ad
 * content once (ContentLoader) from the JAD's IA-X-serverUrl and lets the game go on.
 * Every call answers 0 (success).
 */
public final class Display2 {
	private static MIDlet midlet;

	public static int start(MIDlet m) {
		midlet = m;
		ServerClient.baseUrl = m.getAppProperty("IA-X-serverUrl");
		ServerClient.altBaseUrl = ServerClient.baseUrl;
		AppState.clientName = m.getAppProperty("IA-X-contentName");
		AppState.client = new ServerClient();
		ContentLoader.imageIds = new String[0];
		ServerClient.restartLoading();
		return 0;
	}

	public static int startGame() {
		return 0;
	}

	public static int exit() {
		return 0;
	}

	/** The MIDlet's current screen. */
	public static Displayable getCurrent() {
		return Display.getDisplay(midlet).getCurrent();
	}
}
