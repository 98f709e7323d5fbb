/*
 * Serves a level-content client from a local HTTP server on a free loopback port. Each reply ends
 * with its own request URI, so the test can see which answer landed where. load rewrites the
 * game's JAD to point at the given server, starts the game and polls until AppState reaches state
 * 1. The tests then check the exact order of requests and where each reply was stored. A second
 * run with no server or a stopped server must leave everything empty.
 */
package cylenia;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import unnamed.AppState;
import unnamed.ServerClient;

/** ContentLoader run by the ad stand-in (Display2.start) against a server at the JAD's IA-X-serverUrl. */
public class AdContentTest {
	/**
	 * The page body sent before the request URI. S=7 comes back as ca=7, and I=11,12 as the in=11
	 * and in=12 image requests. Each P line gives an ii image, plus an ai image when its last
	 * number is not -1.
	 */
	static final String PAGE = "S=7,0,0,0,0,0,3,0\nI=11,12\nP=1,0,21,22\nP=1,0,24,-1\nP=2,0,23,-1\n";
	/**
	 * Synchronized because the server handler runs on its own threads while the test reads the
	 * list.
	 */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	HttpServer server;
	String url;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, read back below into url.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			requests.add(uri);
			// pages: the page lines and the request; images: the request
			byte[] body = ((uri.startsWith("/page") ? PAGE : "") + uri).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Starts the game with a copy of Zombie.jad whose IA-X-serverUrl is url (none when null); waits for the load to end. */
	static ServerClient load(String url) throws Exception {
		// Copies the JAD without any server URL line, so at most the one appended below remains.
		StringBuilder jad = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get("Zombie.jad"))) {
			if (!line.startsWith("IA-X-serverUrl:")) {
				jad.append(line).append('\n');
			}
		}
		if (url != null) {
			jad.append("IA-X-serverUrl: ").append(url).append('\n');
		}
		File file = File.createTempFile("zombie", ".jad");
		file.deleteOnExit();
		Files.write(file.toPath(), jad.toString().getBytes("UTF-8"));
		// Reset before each start, since these static fields keep the previous run's values.
		AppState.state = 0;
		AppState.requestDone = false;
		Phone.start(file.getPath());
		// Waits at most 200 x 50 ms, that is 10 seconds, for state 1.
		for (int i = 0; i < 200 && AppState.state != 1; i++) {
			Thread.sleep(50);
		}
		assertTrue(AppState.requestDone);
		assertFalse(ServerClient.loading);
		return AppState.client;
	}

	/**
	 * Replies are stored as raw bytes; this reads them back as text to compare with the expected
	 * URIs.
	 */
	static String text(Object bytes) {
		return new String((byte[]) bytes);
	}

	@Test
	public void aRunAsksForItsPagesAndImagesAndKeepsWhatWasServed() throws Exception {
		ServerClient client = load(url);
		String page = "/page?cn=ExampleStudio_Zombie&s=0&ca=%s&oi=%s&v=189722&w=176&h=220&ci=0";
		String image = "/image?cn=ExampleStudio_Zombie&ca=7&%s&w=176&h=220";
		// The four images of one page: ii=21 with ai=22 from the first P line, then ii=24 and
		// ii=23.
		List<String> slot = Arrays.asList(String.format(image, "ii=21"), String.format(image, "ai=22"), String.format(image, "ii=24"), String.format(image, "ii=23"));
		List<String> expected = new ArrayList<String>();
		expected.add(String.format(page, 0, 0));
		expected.addAll(slot);
		// Expected order: first page, its images, both in images, then the second page and its
		// images.
		expected.addAll(Arrays.asList(String.format(image, "in=11"), String.format(image, "in=12"), String.format(page, 7, -1)));
		expected.addAll(slot);
		expected.add(String.format(page, 7, 0));
		expected.addAll(slot);
		assertEquals(expected, requests);

		// Reply slots 6, 8 and 7 hold the first, second and third page, in that order.
		assertEquals(PAGE + expected.get(0), client.replies.get(6));
		assertEquals(PAGE + expected.get(7), client.replies.get(8));
		assertEquals(PAGE + expected.get(12), client.replies.get(7));
		assertEquals(expected.get(5), text(client.images.elementAt(0)));
		assertEquals(expected.get(6), text(client.images.elementAt(1)));
		// Nine parts; the first pairs its ii image with its ai image.
		assertEquals(9, client.parts.size());
		Vector first = (Vector) client.parts.elementAt(0);
		assertEquals(slot.get(0), text(first.elementAt(0)));
		assertEquals(slot.get(1), text(first.elementAt(1)));
		// the later slots without an ai image keep their own image alone
		for (int i = 1; i < 3; i++) {
			Vector later = (Vector) client.parts.elementAt(i);
			assertEquals(1, later.size());
			assertEquals(slot.get(i + 1), text(later.elementAt(0)));
		}
	}

	@Test
	public void withNothingAnsweringTheRunEndsWithEmptyReplies() throws Exception {
		// no IA-X-serverUrl: no request; then the server's address with the server stopped
		String[] urls = { null, url };
		for (int i = 0; i < urls.length; i++) {
			// The server is stopped only for the second run, so the address exists but nothing
			// answers.
			if (i == 1) {
				server.stop(0);
			}
			ServerClient client = load(urls[i]);
			assertEquals("", client.replies.get(6));
			assertEquals("", client.replies.get(8));
			assertEquals("", client.replies.get(7));
			assertNull(client.images);
			assertEquals(0, client.parts.size());
		}
		assertEquals(0, requests.size());
	}
}
