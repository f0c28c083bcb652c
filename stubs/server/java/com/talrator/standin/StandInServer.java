/*
 * Stand-in for the servers that MySDK calls, which can't be had here: the game's events server
 * (https 443), its social (leaderboard) server (https 8002), its words server (https 8000) and the
 * province look-up (http 80). It listens on 127.0.0.1 only; stubs/hosts maps the servers' host names
 * there, and the build's self-signed certificate (-Dstandin.dir) serves the https ones.
 * Its answers come from the data files in stubs/server/data. It keeps what the SDK posts to the
 * log endpoints, and answers it at GET /standin/received.
 * The test run's listener starts it in a JVM of its own (its TLS must not share the security
 * providers that Robolectric installs) and stops it when the run ends; `main` runs it alone.
 */
package com.talrator.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer extends RunListener {

	private static final String[] LOG_ENDPOINTS = { "/event/sdkerror", "/event/billingresult",
			"/event/campaign/buttonpress", "/event/apkdownloadresult", "/event/apkinstalllog", "/event/apklaunchlog" };

	private final Path data = Paths.get(System.getProperty("standin.data", "stubs/server/data"));
	private final Path built = Paths.get(System.getProperty("standin.dir", "target/stand-in"));
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private Process process;
	private final List<String> received = new ArrayList<String>();
	private final Set<String> usedCodes = new HashSet<String>();
	private final Set<String> sessions = new HashSet<String>();
	/** board id -> player id -> {score, name} */
	private final Map<String, Map<String, JsonObject>> boards = new TreeMap<String, Map<String, JsonObject>>();

	public static void main(String[] args) throws Exception {
		new StandInServer().start();
		System.out.println("Stand-in servers running; Ctrl-C stops them.");
	}

	@Override
	public void testRunStarted(Description description) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		for (String property : new String[] { "javax.net.ssl.trustStorePassword", "standin.dir" }) {
			command.add("-D" + property + "=" + System.getProperty(property));
		}
		command.add(StandInServer.class.getName());
		process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(built.resolve("server.log").toFile()).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 200; i++) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new IOException("The stand-in servers did not start");
	}

	@Override
	public void testRunFinished(Result result) {
		process.destroy();
	}

	public void start() throws Exception {
		SSLContext ssl = SSLContext.getInstance("TLS");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (FileInputStream in = new FileInputStream(built.resolve("stand-in.p12").toFile())) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer events = https(443, ssl);
		events.createContext("/event/settings", file("settings.json"));
		events.createContext("/event/iapgift", file("iapgift.json"));
		events.createContext("/event/dailyreward", file("dailyreward.json"));
		events.createContext("/event/promocode", this::promoCode);
		for (String endpoint : LOG_ENDPOINTS) {
			events.createContext(endpoint, this::logEvent);
		}
		events.createContext("/files/crosspromo.png", exchange -> send(exchange, 200, "image/png", Files.readAllBytes(data.resolve("crosspromo.png"))));
		events.createContext("/files/promoted.apk", exchange -> send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(built.resolve("promoted.apk"))));
		// a download that breaks off midway: half the image, then the connection drops
		events.createContext("/files/broken", exchange -> {
			byte[] bytes = Files.readAllBytes(data.resolve("crosspromo.png"));
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(bytes, 0, bytes.length / 2);
			exchange.getResponseBody().flush();
			throw new IOException("Download broken off");
		});
		events.createContext("/standin/received", exchange -> {
			synchronized (received) {
				sendJson(exchange, 200, new Gson().toJson(received));
			}
		});

		HttpServer social = https(8002, ssl);
		social.createContext("/v1", this::session);
		social.createContext("/v1/score", this::score);
		social.createContext("/v1/getleaderboards", this::leaderboards);

		HttpServer words = https(8000, ssl);
		words.createContext("/v1/checkword", this::checkWord);

		HttpServer province = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		province.createContext("/iplookup/iplookup.php", this::province);
		servers.add(province);

		for (HttpServer server : servers) {
			server.start();
		}
	}

	private HttpServer https(int port, SSLContext ssl) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		servers.add(server);
		return server;
	}

	private HttpHandler file(final String name) {
		return exchange -> {
			body(exchange);
			sendJson(exchange, 200, new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
		};
	}

	private void logEvent(HttpExchange exchange) throws IOException {
		String body = body(exchange);
		System.out.println("Stand-in " + exchange.getRequestURI().getPath() + " received: " + body);
		synchronized (received) {
			received.add(exchange.getRequestURI().getPath() + " " + body);
		}
		sendJson(exchange, 200, "{}");
	}

	/** Unknown code: invalid; a code confirmed before: used; else its rewards. A confirmation marks it used. */
	private void promoCode(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject().getAsJsonObject("code");
		String code = request.get("promo_code").getAsString();
		JsonObject codes = readJson("promocodes.json");
		JsonObject answer = new JsonObject();
		answer.addProperty("promo_code", code);
		answer.add("rewards", new JsonArray());
		synchronized (usedCodes) {
			if (!codes.has(code)) {
				answer.addProperty("error_message", "invalid");
			} else if (usedCodes.contains(code)) {
				answer.addProperty("error_message", "used");
			} else {
				answer.addProperty("error_message", "");
				answer.add("rewards", codes.get(code));
				if ("true".equals(request.get("activation_confirm").getAsString())) {
					usedCodes.add(code);
				}
			}
		}
		sendJson(exchange, 200, answer.toString());
	}

	private void session(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
		String sessionId = request.get("gameid").getAsString() + "-" + UUID.randomUUID();
		synchronized (sessions) {
			sessions.add(sessionId);
		}
		sendJson(exchange, 200, "{\"sessionid\": \"" + sessionId + "\"}");
	}

	private JsonObject validSession(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
		synchronized (sessions) {
			if (request.has("sessionid") && sessions.contains(request.get("sessionid").getAsString())) {
				return request;
			}
		}
		sendJson(exchange, 401, "{}");
		return null;
	}

	/** Keeps the player's best score on the board. */
	private void score(HttpExchange exchange) throws IOException {
		JsonObject request = validSession(exchange);
		if (request == null) {
			return;
		}
		synchronized (boards) {
			Map<String, JsonObject> board = boards.computeIfAbsent(request.get("leaderboardid").getAsString(), k -> new HashMap<String, JsonObject>());
			String player = request.get("playerid").getAsString();
			JsonObject old = board.get(player);
			if (old == null || old.get("score").getAsInt() < request.get("score").getAsInt()) {
				JsonObject entry = new JsonObject();
				entry.addProperty("playerid", player);
				entry.addProperty("score", request.get("score").getAsInt());
				entry.add("name", request.get("name"));
				board.put(player, entry);
			}
		}
		sendJson(exchange, 200, "{\"result\": \"ok\"}");
	}

	/** All boards, or the one asked for: the top 10 best first, and the player's rank. */
	private void leaderboards(HttpExchange exchange) throws IOException {
		JsonObject request = validSession(exchange);
		if (request == null) {
			return;
		}
		String player = request.get("playerid").getAsString();
		JsonArray answer = new JsonArray();
		synchronized (boards) {
			for (Map.Entry<String, Map<String, JsonObject>> board : boards.entrySet()) {
				if (request.has("leaderboardid") && !request.get("leaderboardid").getAsString().equals(board.getKey())) {
					continue;
				}
				List<JsonObject> scores = new ArrayList<JsonObject>(board.getValue().values());
				scores.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
				JsonArray top10 = new JsonArray();
				JsonObject rank = new JsonObject();
				for (int i = 0; i < scores.size(); i++) {
					JsonObject score = scores.get(i).deepCopy();
					score.addProperty("position", i + 1);
					if (i < 10) {
						top10.add(score);
					}
					if (player.equals(score.get("playerid").getAsString())) {
						rank.addProperty("score", score.get("score").getAsInt());
						rank.addProperty("rank", i + 1);
						rank.addProperty("rankstr", (i + 1) + "/" + scores.size());
					}
				}
				JsonObject obj = new JsonObject();
				obj.addProperty("leaderboardid", board.getKey());
				obj.add("top10", top10);
				obj.add("rank", rank);
				answer.add(obj);
			}
		}
		JsonObject result = new JsonObject();
		result.add("leaderboards", answer);
		sendJson(exchange, 200, result.toString());
	}

	private void checkWord(HttpExchange exchange) throws IOException {
		String word = JsonParser.parseString(body(exchange)).getAsJsonObject().get("word").getAsString();
		boolean valid = Files.readAllLines(data.resolve("words.txt")).contains(word.toLowerCase());
		JsonObject answer = new JsonObject();
		answer.addProperty("word", word);
		answer.addProperty("valid", valid);
		sendJson(exchange, 200, answer.toString());
	}

	/** The tab-separated look-up line for the caller's address; the province is the fifth field. */
	private void province(HttpExchange exchange) throws IOException {
		String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
		String province = "";
		for (String line : Files.readAllLines(data.resolve("provinces.tsv"))) {
			String[] fields = line.split("\t");
			if (fields.length == 2 && fields[0].equals(caller)) {
				province = fields[1];
			}
		}
		send(exchange, 200, "text/plain; charset=utf-8", ("1\t-1\t-1\t中国\t" + province + "\t\t\t").getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject readJson(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
