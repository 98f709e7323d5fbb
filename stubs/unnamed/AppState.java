package unnamed;

/**
 * Stand-in for the ad SDK's state (the InnerActive SDK is not rebuilt): the settings ContentLoader
 * reads, chosen so that one run loads the ad pages and their images, and the state it ends in.
 */
public final class AppState {
	/** 1: load the pages; with hasCache, fullReload and not refreshAll, their images too. */
	public static int requestMode = 1;
	/** 0: ServerClient.fetch from ServerClient.baseUrl. */
	public static int connectionMode = 0;
	public static boolean refreshAll = false;
	public static boolean hasCache = true;
	public static boolean cacheEnabled = false;
	public static boolean fullReload = true;
	public static boolean requestDone;
	/** ContentLoader loads again while this is below 2: at 2, one start is one run. */
	public static int retryCount = 2;
	public static String dataPath = "page";
	public static String imagePath = "image";
	/** The JAD's IA-X-contentName (set by Display2.start). */
	public static String clientName;
	public static String clientId = "0";
	/** The screen of MicroEmulator's default device. */
	public static String screenWidth = "176";
	public static String screenHeight = "220";
	public static ServerClient client;
	/** The state last set (1: loading ended). */
	public static int state;

	/** base?k=v&k=v from the key, value pairs of args; encode: ContentLoader asks for none, values go as they are. */
	public static String buildUrl(String base, String[] args, boolean encode) {
		StringBuffer url = new StringBuffer(base);
		for (int i = 0; i + 1 < args.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(args[i]).append('=').append(args[i + 1]);
		}
		return url.toString();
	}

	public static void setState(int state) {
		AppState.state = state;
	}
}
