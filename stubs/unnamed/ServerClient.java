package unnamed;

import java.util.Vector;

/** Stand-in for the ad SDK's server client. */
public final class ServerClient {
	public static String baseUrl;
	public static String altBaseUrl;
	public static String[] selection;
	public static String[] sessionIds;
	public static boolean loading;

	public static byte[] fetch(String url, String body) {
		throw new UnsupportedOperationException();
	}

	public final byte[] download(String url, String body) {
		throw new UnsupportedOperationException();
	}

	public final boolean isValidReply(String reply, boolean full, boolean apply) {
		throw new UnsupportedOperationException();
	}

	public final void saveReply(boolean replace, String reply, int kind) {
		throw new UnsupportedOperationException();
	}

	public final void saveImages(Vector images, boolean replace) {
		throw new UnsupportedOperationException();
	}

	public final void saveParts(boolean replace, int state, boolean first, Vector parts) {
		throw new UnsupportedOperationException();
	}

	public static void restartLoading() {
		throw new UnsupportedOperationException();
	}
}
