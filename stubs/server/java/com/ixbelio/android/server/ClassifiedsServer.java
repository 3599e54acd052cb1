/*
 * Stand-in for the app's own HTTP server, which cannot be had here. It serves the calls of the
 * app's Service/Services over HTTP on 127.0.0.1: answers are {"response": X} or
 * {"error": {"code", "message"}}, the session travels in the X-Session-Token header, GET and
 * DELETE take query parameters, POST and PUT a JSON body. Its data comes from a JSON file (system
 * property server.data, else stubs/server/data.json under the working directory); Store computes
 * every answer from it and keeps changes in memory. Photos are plain one-colour PNGs made here.
 */
package com.ixbelio.android.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** The HTTP side: routing, JSON in and out, placeholder photos. */
public class ClassifiedsServer {

	public static final int DEFAULT_PORT = 8089;

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

	private ClassifiedsServer(int port, Path data) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		store = new Store(data, "http://127.0.0.1:" + http.getAddress().getPort());
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "classifieds-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/**
	 * Binds 127.0.0.1:port (0 picks a free port), reads the data file and starts serving; an
	 * UncheckedIOException tells that the port is taken or the data file cannot be read.
	 */
	public static ClassifiedsServer start(int port) {
		String file = System.getProperty("server.data");
		try {
			return new ClassifiedsServer(port, Paths.get(file != null ? file : "stubs/server/data.json"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The port it listens on. */
	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Forgets every change and session: the data as the file holds it. */
	public void reset() {
		try {
			store.reset();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		ClassifiedsServer server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Classifieds server on http://127.0.0.1:" + server.getPort() + "/");
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/images/")) {
				image(ex, path.substring("/images/".length()));
				return;
			}
			Object answer;
			int status = 200;
			try {
				answer = route(ex, ex.getRequestMethod().toUpperCase(), path.replaceAll("^/+|/+$", "").split("/+"), query(ex));
				answer = map("response", answer);
			} catch (Store.ApiError e) {
				status = e.status;
				answer = map("error", map("code", e.code, "message", e.getMessage()));
			} catch (RuntimeException e) {
				status = 400;
				answer = map("error", map("code", "3000", "message", "Invalid request: " + e));
			}
			byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, Object> map(String k1, Object v1) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put(k1, v1);
		return m;
	}

	private static Map<String, Object> map(String k1, Object v1, String k2, Object v2) {
		Map<String, Object> m = map(k1, v1);
		m.put(k2, v2);
		return m;
	}

	/** Query parameters; a repeated name has its values joined with commas. */
	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new LinkedHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			q.merge(k, v, (a, b) -> a.isEmpty() ? b : b.isEmpty() ? a : a + "," + b);
		}
		return q;
	}

	private static JsonObject body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			if (text.isEmpty()) return new JsonObject();
			JsonElement e = JsonParser.parseString(text);
			if (!e.isJsonObject()) throw Store.invalid("body is not a JSON object");
			return e.getAsJsonObject();
		} catch (com.google.gson.JsonParseException e) {
			throw Store.invalid("body is not JSON");
		}
	}

	private Object route(HttpExchange ex, String method, String[] p, Map<String, String> q) throws IOException {
		String token = ex.getRequestHeaders().getFirst("X-Session-Token");
		int n = p.length;
		boolean get = method.equals("GET"), put = method.equals("PUT"), post = method.equals("POST"), delete = method.equals("DELETE");
		String first = n > 0 ? p[0] : "";
		if (first.equals("my")) {
			String user = store.userOf(token);
			if (user == null) throw Store.noSession();
			return routeMy(ex, user, method, Arrays.copyOfRange(p, 1, n), q);
		}
		switch (first) {
		case "categories":
			if (get && n == 1) return store.categories(q.get("parentId"));
			if (get && n == 2) return store.category(p[1]);
			break;
		case "searchSuggestions":
			if (get && n == 2 && p[1].equals("autocomplete")) return store.autocomplete(q);
			break;
		case "categorySearchMeta":
			if (get && n == 1) return store.searchMeta(q.get("category"));
			break;
		case "classifieds":
			if (get && n == 2 && p[1].equals("search")) return store.search(q);
			if (get && n == 2) return store.detail(p[1], store.userOf(token));
			break;
		case "countries":
			if (get && n == 1) return store.countries();
			if (get && n == 3 && p[2].equals("cities")) return store.placeChildren(p[1], 1, "cities");
			break;
		case "cities":
			if (get && n == 3 && p[2].equals("towns")) return store.placeChildren(p[1], 2, "towns");
			break;
		case "towns":
			if (get && n == 3 && p[2].equals("districts")) return store.placeChildren(p[1], 3, "districts");
			break;
		case "login":
			if (post && n == 1) return store.login(body(ex));
			break;
		case "logout":
			if ((get || post) && n == 1) return store.logout(token);
			break;
		default:
		}
		throw Store.invalid(method + " /" + String.join("/", p));
	}

	private Object routeMy(HttpExchange ex, String user, String method, String[] p, Map<String, String> q) throws IOException {
		int n = p.length;
		boolean get = method.equals("GET"), put = method.equals("PUT"), post = method.equals("POST"), delete = method.equals("DELETE");
		String first = n > 0 ? p[0] : "";
		switch (first) {
		case "summary":
			if (get && n == 1) return store.summary(user);
			break;
		case "messages":
			if (post && n == 2 && p[1].equals("outgoing")) return store.sendMessage(user, body(ex));
			if (get && n == 2) return store.messages(user, p[1], q);
			if (get && n == 3) return store.messageBody(user, p[1], p[2]);
			if (delete && n == 3) return store.deleteMessage(user, p[1], p[2]);
			break;
		case "classifieds":
			if (get && n == 1) return store.myClassifieds(user, q);
			if (put && n == 2) return store.updateClassified(user, p[1], body(ex));
			break;
		case "transactions":
			if (get && n == 2) return store.transactions(user, p[1], q);
			break;
		case "favorites":
			String kind = n > 1 ? p[1] : "";
			if (kind.equals("classifieds")) {
				if (get && n == 2) return store.favoriteClassifieds(user, q);
				if (put && n == 3) return store.addFavoriteClassified(user, p[2]);
				if (delete && n == 3) return store.removeFavoriteClassified(user, p[2]);
			} else if (kind.equals("sellers")) {
				if (get && n == 2) return store.favoriteSellers(user);
				if (get && n == 4 && p[2].equals("check")) return store.checkFavoriteSeller(user, p[3]);
				if (put && n == 3) return store.addFavoriteSeller(user, p[2]);
				if (delete && n == 3) return store.removeFavoriteSeller(user, p[2]);
			} else if (kind.equals("searches")) {
				if (get && n == 2) return store.favoriteSearches(user);
				if (post && n == 2) return store.addFavoriteSearch(user, q, body(ex));
				if (get && n == 3) return store.favoriteSearch(user, p[2]);
				if (delete && n == 3) return store.removeFavoriteSearch(user, p[2]);
			}
			break;
		default:
		}
		throw Store.invalid(method + " /my/" + String.join("/", p));
	}

	// ---- placeholder photos ----

	private void image(HttpExchange ex, String file) throws IOException {
		String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : "";
		String colour = name.isEmpty() ? null : store.imageColour(name);
		if (colour == null || !ex.getRequestMethod().equalsIgnoreCase("GET")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		boolean large = name.endsWith("_large");
		byte[] png = pngs.computeIfAbsent(colour + large, k -> png(large ? 640 : 320, large ? 480 : 240, colour));
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(png);
		}
		ex.close();
	}

	/** A PNG of one colour ("#rrggbb"), width x height, 8-bit RGB. */
	static byte[] png(int width, int height, String colour) {
		try {
			int rgb = Integer.parseInt(colour.replace("#", ""), 16);
			byte[] row = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < height; y++) z.write(row);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(width);
			d.writeInt(height);
			d.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(content.length);
		d.write(t);
		d.write(content);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(content);
		d.writeInt((int) crc.getValue());
	}
}
