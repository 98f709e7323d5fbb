package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Stand-in for the ad SDK's server client (the InnerActive SDK is not rebuilt): fetches with MIDP's
 * Connector from the JAD's server address and keeps what ContentLoader hands it.
 * Reply format (lines, see the README): S=slotIds, I=imageIds, P=one page record.
 */
public final class ServerClient {
	/** The JAD's IA-X-serverUrl (set by Display2.start); null: no request is made. */
	public static String baseUrl;
	public static String altBaseUrl;
	public static String[] selection;
	public static String[] sessionIds = { "0" };
	public static boolean loading;

	/** Replies handed to saveReply, by kind. */
	public final Hashtable replies = new Hashtable();
	/** The images last handed to saveImages. */
	public Vector images;
	/** Each Vector handed to saveParts, in order. */
	public final Vector parts = new Vector();

	/** The bytes the URL answers (GET; ContentLoader sends no body), or null when nothing answers. */
	public static byte[] fetch(String url, String body) {
		if (baseUrl == null) {
			return null;
		}
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public final byte[] download(String url, String body) {
		return fetch(url, body);
	}

	/** Accepts a non-empty reply and sets ContentLoader's data from the lines it holds. */
	public final boolean isValidReply(String reply, boolean full, boolean apply) {
		if (reply.length() == 0) {
			return false;
		}
		String[] lines = MenuList.splitStrings(reply, '\n');
		Vector pages = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			String[] fields = MenuList.splitStrings(line.substring(Math.min(2, line.length())), ',');
			if (line.startsWith("S=")) {
				System.arraycopy(fields, 0, ContentLoader.slotIds, 0, Math.min(fields.length, ContentLoader.slotIds.length));
			} else if (line.startsWith("I=")) {
				ContentLoader.imageIds = fields;
			} else if (line.startsWith("P=")) {
				Vector record = new Vector();
				for (int j = 0; j < fields.length; j++) {
					record.addElement(fields[j]);
				}
				Vector page = new Vector();
				page.addElement(record);
				pages.addElement(page);
			}
		}
		if (pages.size() > 0) {
			ContentLoader.pageRecords = new Vector[pages.size()];
			pages.copyInto(ContentLoader.pageRecords);
		}
		return true;
	}

	public final void saveReply(boolean replace, String reply, int kind) {
		replies.put(new Integer(kind), reply);
	}

	public final void saveImages(Vector images, boolean replace) {
		this.images = images;
	}

	public final void saveParts(boolean replace, int state, boolean first, Vector parts) {
		this.parts.addElement(parts);
	}

	/** Starts one ContentLoader run in its own thread. */
	public static void restartLoading() {
		loading = true;
		new Thread(new ContentLoader()).start();
	}
}
