/*
 * Stand-in for the remote e-mail verification service that the client calls; the real service
 * can't be reached here. Start it from the project's root with `java stubs/EmailApiServer.java`.
 * It listens on 127.0.0.1 at the service's ports (5002 validation, 5007 scrub, 80 the scrub
 * backup) and answers every request from its data files beside it:
 *   keys.txt       one API key and its quota a line; every address answered uses one
 *   mailboxes.txt  one mailbox a line; their domains are the domains this stand-in hosts
 * Counts live in memory and start afresh with each run.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class EmailApiServer {
	static final Map<String, Integer> quota = new HashMap<>();
	static final Map<String, Integer> used = new HashMap<>();
	static final Set<String> mailboxes = new HashSet<>();
	static final Set<String> domains = new HashSet<>();

	public static void main(String[] args) throws IOException {
		Path dir = Path.of(args.length > 0 ? args[0] : "stubs");
		for (String line : Files.readAllLines(dir.resolve("keys.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 2 && !f[0].startsWith("#")) {
				quota.put(f[0], Integer.parseInt(f[1]));
				used.put(f[0], 0);
			}
		}
		for (String line : Files.readAllLines(dir.resolve("mailboxes.txt"))) {
			String mailbox = line.trim().toLowerCase();
			if (wellFormed(mailbox)) {
				mailboxes.add(mailbox);
				domains.add(domain(mailbox));
			}
		}
		for (int port : new int[] { 5002, 5007, 80 }) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 200);
			server.createContext("/", EmailApiServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("EmailApiServer: " + quota.size() + " keys, " + domains.size() + " domains");
	}

	static void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		String reply;
		int code = 200;
		if (p.length == 3 && p[0].equalsIgnoreCase("CheckEmail") && p[2].equals("TokenInfo")) {
			reply = tokenInfo(p[1]);
		} else if (p.length == 3 && p[0].equalsIgnoreCase("CheckEmail")) {
			reply = answer(p[1], p[2], false);
		} else if (p.length == 4 && p[0].equalsIgnoreCase("checkemail") && p[1].equals("find")) {
			reply = answer(p[2], p[3], true);
		} else if (p.length == 2 && p[0].equals("user")) {
			reply = usage(p[1]);
		} else {
			reply = json("status", "NotFound");
			code = 404;
		}
		if (reply.contains("\"InvalidKey\"")) {
			code = 401;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static synchronized String tokenInfo(String key) {
		if (!quota.containsKey(key)) {
			return json("status", "InvalidKey");
		}
		return json("status", "OK", "actualQueryCount", "" + used.get(key), "initalQueryCount", "" + quota.get(key));
	}

	static synchronized String usage(String key) {
		if (!quota.containsKey(key)) {
			return json("ApiKey", key, "status", "InvalidKey");
		}
		return json("ApiKey", key, "UsageLeft", "" + (quota.get(key) - used.get(key)));
	}

	/** Answers one address for a key, validation or scrub, and uses one of the key's queries. */
	static String answer(String key, String address, boolean scrub) {
		synchronized (EmailApiServer.class) {
			if (!quota.containsKey(key)) {
				return json("address", address, "status", "InvalidKey", "statusCode", "InvalidKey");
			}
			if (used.get(key) >= quota.get(key)) {
				return json("address", address, "status", "NoMoreQueries", "statusCode", "NoMoreQueries");
			}
			used.put(key, used.get(key) + 1);
		}
		String mailbox = address.trim().toLowerCase();
		boolean hosted = wellFormed(mailbox) && domains.contains(domain(mailbox));
		if (scrub) {
			return hosted ? json("address", address, "status", "Good", "statusCode", "GoodDomain")
					: json("address", address, "status", "Bad", "statusCode", "BadDomain");
		}
		if (!wellFormed(mailbox)) {
			return json("address", address, "status", "Invalid", "statusCode", "BogusSyntax");
		}
		if (!hosted) {
			return json("address", address, "status", "Unknown", "statusCode", "MailServerNotReached");
		}
		return mailboxes.contains(mailbox) ? json("address", address, "status", "Valid", "statusCode", "OKMailbox")
				: json("address", address, "status", "Invalid", "statusCode", "BogusNoMailbox");
	}

	static boolean wellFormed(String address) {
		return address.matches("[^@\\s\"\\\\]+@[a-z0-9-]+(\\.[a-z0-9-]+)+");
	}

	static String domain(String address) {
		return address.substring(address.indexOf('@') + 1);
	}

	/** A flat JSON object of string values from name, value pairs. */
	static String json(String... pairs) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			String value = pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"");
			sb.append(i > 0 ? "," : "").append('"').append(pairs[i]).append("\":\"").append(value).append('"');
		}
		return sb.append('}').toString();
	}
}
