// A small working stand-in for the Tinybee analytics server, which can't be had.
// Written from what me.gall.tinybee.LogTask and UpdateInfoTask send and read:
// POST <analysis>/_TB_register gives a new UUID, POST <analysis>/<event> records the event,
// GET <update>?appid=... answers the update JSON file named at start (404 without one).
// Run with the JDK: java stubs/AnalyticsServer.java <port> [updateInfoFile]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

public class AnalyticsServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		byte[] update = args.length > 1 ? Files.readAllBytes(Paths.get(args[1])) : null;
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		for (String prefix : new String[] { "", "/sandbox" }) {
			server.createContext(prefix + "/analysis/", AnalyticsServer::analysis);
			server.createContext(prefix + "/update", exchange -> update(exchange, update));
		}
		server.start();
		System.out.println("listening on 127.0.0.1:" + port);
	}

	private static void analysis(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String event = path.substring(path.lastIndexOf('/') + 1);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String uuid = exchange.getRequestHeaders().getFirst("UUID");
		if (!"POST".equals(exchange.getRequestMethod()) || event.isEmpty()) {
			answer(exchange, 405, null);
		} else if ("_TB_register".equals(event)) {
			uuid = UUID.randomUUID().toString();
			System.out.println("REGISTER uuid=" + uuid + " " + body);
			answer(exchange, 200, ("{\"UUID\":\"" + uuid + "\"}").getBytes(StandardCharsets.UTF_8));
		} else if (uuid == null || uuid.isEmpty()) {
			answer(exchange, 400, null);
		} else {
			System.out.println("EVENT " + event + " uuid=" + uuid + " " + body);
			answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void update(HttpExchange exchange, byte[] update) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (!"GET".equals(exchange.getRequestMethod()) || query == null || !query.contains("appid=")) {
			answer(exchange, 400, null);
			return;
		}
		System.out.println("UPDATE " + query);
		answer(exchange, update == null ? 404 : 200, update);
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}
}
