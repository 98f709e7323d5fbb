package unnamed;

/** Stand-in for the ad SDK's state: the settings ContentLoader reads. */
public final class AppState {
	public static int requestMode;
	public static int connectionMode;
	public static boolean refreshAll;
	public static boolean hasCache;
	public static boolean cacheEnabled;
	public static boolean fullReload;
	public static boolean requestDone;
	public static int retryCount;
	public static String dataPath;
	public static String imagePath;
	public static String clientName;
	public static String clientId;
	public static String screenWidth;
	public static String screenHeight;
	public static ServerClient client;

	public static AppState getInstance() {
		throw new UnsupportedOperationException();
	}

	public static String buildUrl(String base, String[] args, boolean encode) {
		throw new UnsupportedOperationException();
	}

	public static void setState(int state) {
		throw new UnsupportedOperationException();
	}
}
