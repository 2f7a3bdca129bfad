/*
 * Calls Main directly, without the window: it is built with a key, two numbers and a recheck
 * count, and start returns one ValidationResponse per address. The first test uses the service at
 * its usual address. The second runs a local HttpServer whose first path segment picks its reply,
 * and points testQuery1 and testQuery2 at it. The third overrides makeRequest1 to record the
 * worker threads.
 */
package com.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class MainTest {

	@Test
	void validatesAddressesInParallel() throws Exception {
		// toMap fails on a repeated address, so each address must come back exactly once; their
		// order isn't checked.
		List<ValidationResponse> replies = new Main("valid-key-1001", 4, 10, 1).start(new String[] {
				"alice@mail.example", "nobody@mail.example", "someone@elsewhere.example", "not-an-address" });
		assertEquals(Map.of("alice@mail.example", "Valid", "nobody@mail.example", "Invalid",
				"someone@elsewhere.example", "Unknown", "not-an-address", "Invalid"),
				replies.stream().collect(Collectors.toMap(ValidationResponse::getAddress, ValidationResponse::getStatus)));
	}

	/**
	 * A server whose path /first/ always answers Unknown, and whose path /second/ answers Unknown
	 * to its first `unknowns` requests, then Valid.
	 */
	final Map<String, Integer> hits = new ConcurrentHashMap<>();
	int unknowns;

	@Test
	void handsAnUnknownToTheNextServerAndRechecksItThere() throws Exception {
		// Port 0 takes any free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath().split("/")[1];
			// A per-path request counter; merge keeps it correct across concurrent requests.
			int n = hits.merge(path, 1, Integer::sum);
			String status = path.equals("second") && n > unknowns ? "Valid" : "Unknown";
			// broken answers with text that isn't JSON.
			byte[] body = (path.equals("broken") ? "<html>"
					: "{\"address\":\"a@b.example\",\"status\":\"" + status + "\",\"statusCode\":\"x\"}")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			unknowns = 2;
			// first is asked once, then second answers Unknown, Unknown, Valid: one hand-off plus
			// two rechecks, which is within the three allowed.
			assertEquals("Valid", validate(base + "/first/", base + "/second/", 3));
			assertEquals(Map.of("first", 1, "second", 3), hits);

			// the rechecks run out: the last Unknown stands
			hits.clear();
			unknowns = 10;
			assertEquals("Unknown", validate(base + "/first/", base + "/second/", 1));
			// One hand-off plus one recheck gives 2 requests on second.
			assertEquals(Map.of("first", 1, "second", 2), hits);

			// no reply from the first server counts as Unknown
			hits.clear();
			unknowns = 0;
			// Nothing listens on port 1, so the first server gives no reply; with unknowns at 0,
			// second answers Valid at once.
			assertEquals("Valid", validate("http://127.0.0.1:1/first/", base + "/second/", 3));
			assertEquals(Set.of("second"), hits.keySet());

			// replies that can't be read on both servers: the address is kept as Unknown
			hits.clear();
			// One request per server and no recheck on second even with one allowed; the timeout
			// fails the test if this loops.
			assertEquals("Unknown", assertTimeoutPreemptively(Duration.ofSeconds(10),
					() -> validate(base + "/broken/", base + "/broken/", 1)));
			assertEquals(Map.of("broken", 2), hits);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void theThreadsOfABatchEndWithIt() throws Exception {
		List<Thread> workers = new CopyOnWriteArrayList<>();
		// The override records the thread that each request runs on.
		new Main("valid-key-1001", 2, 10, 0) {
			@Override
			public String makeRequest1(String s, boolean isChecked) {
				workers.add(Thread.currentThread());
				return super.makeRequest1(s, isChecked);
			}
		}.start(new String[] { "alice@mail.example" });
		// The worker must have ended within 5 seconds of start returning.
		workers.get(0).join(5000);
		assertFalse(workers.get(0).isAlive());
	}

	static String validate(String firstServer, String nextServer, int rechecks) throws Exception {
		Main main = new Main("key", 1, 5, rechecks);
		// The first server, and the server that an Unknown is handed to.
		main.testQuery1 = firstServer;
		main.testQuery2 = nextServer;
		return main.start(new String[] { "a@b.example" }).get(0).getStatus();
	}
}
