/*
 * Stand-in for the app's servers (api.service.example and the other hosts the code names,
 * up.qiniu.com): a small HTTP server on loopback that the JVM's proxy settings point every plain
 * http request at, so the code's URLs stay as written and nothing leaves this machine. It answers
 * each path with the JSON data file stubs/api/<path> (".json" added when the path has none), an
 * image path with a small PNG, an unknown path with status 0, and keeps every request it got. It
 * computes nothing.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** One request as received: host, path and its form fields (those of a multipart body too). */
	public static class Request {
		public final String host;
		public final String path;
		public final Map<String, String> fields;

		Request(String host, String path, Map<String, String> fields) {
			this.host = host;
			this.path = path;
			this.fields = fields;
		}
	}

	/** The JVM-wide list of requests, shared by the copies of this class each class loader holds. */
	private static final String SHARED = "stubserver.requests";
	private static StubServer running;
	private final File data = new File("stubs/api");
	/** Each request as { host, path, fields }: JDK types only, so that every copy can read them. */
	private final List<Object[]> requests;
	/** Answers a test has set in place of a path's data file (JVM-wide, like the requests). */
	private final Map<String, String> replies;

	@SuppressWarnings("unchecked")
	private StubServer() throws IOException {
		synchronized (System.getProperties()) {
			List<Object[]> shared = (List<Object[]>) System.getProperties().get(SHARED);
			if (shared == null) {
				shared = Collections.synchronizedList(new ArrayList<Object[]>());
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", this::answer);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
				String port = String.valueOf(server.getAddress().getPort());
				for (String scheme : new String[] { "http", "https" }) {
					System.setProperty(scheme + ".proxyHost", "127.0.0.1");
					System.setProperty(scheme + ".proxyPort", port);
				}
				System.getProperties().put(SHARED, shared);
				System.getProperties().put(SHARED + ".replies", new java.util.concurrent.ConcurrentHashMap<String, String>());
			}
			requests = shared;
			replies = (Map<String, String>) System.getProperties().get(SHARED + ".replies");
		}
	}

	/**
	 * Starts the server once per JVM (whatever class loader asks) and points the http and https
	 * proxy settings at it (an https request gets no tunnel, so it fails here instead of leaving
	 * the machine).
	 */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			running = new StubServer();
		}
		return running;
	}

	@SuppressWarnings("unchecked")
	public List<Request> requests() {
		List<Request> all = new ArrayList<Request>();
		synchronized (requests) {
			for (Object[] request : requests) {
				all.add(new Request((String) request[0], (String) request[1], (Map<String, String>) request[2]));
			}
		}
		return all;
	}

	/** For a test: answer the path (e.g. "/address/mine.json") with this JSON until reset(). */
	public void reply(String path, String json) {
		replies.put(path, json);
	}

	/** For a test: every path answers with its data file again. */
	public void reset() {
		replies.clear();
	}

	/** The last request made to a path ending with the given text, or null. */
	public Request last(String pathEnd) {
		List<Request> all = requests();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.endsWith(pathEnd)) {
				return all.get(i);
			}
		}
		return null;
	}

	public void clear() {
		requests.clear();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> fields = fields(exchange.getRequestURI().getRawQuery(), null);
		fields.putAll(fields(new String(body, StandardCharsets.UTF_8), type));
		requests.add(new Object[] { host, path, fields });

		String lower = path.toLowerCase();
		File file = new File(data, path.equals("/") ? "index.json"
				: path.substring(1) + (path.endsWith(".json") ? "" : ".json"));
		byte[] answer;
		String contentType = "application/json; charset=UTF-8";
		if (lower.matches(".*\\.(png|jpe?g|gif)$")) {
			answer = Files.readAllBytes(new File(data, "image.png").toPath());
			contentType = "image/png";
		} else if (replies.containsKey(path)) {
			answer = replies.get(path).getBytes(StandardCharsets.UTF_8);
		} else if (file.isFile()) {
			answer = Files.readAllBytes(file.toPath());
		} else {
			answer = "{\"status\":0,\"msg\":\"未知接口\"}".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static Map<String, String> fields(String body, String type) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (body == null || body.isEmpty()) {
			return fields;
		}
		if (type != null && type.startsWith("multipart/")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : body.split(boundary)) {
				int name = part.indexOf("name=\"");
				int start = part.indexOf("\r\n\r\n");
				if (name >= 0 && start > 0 && !part.substring(0, start).contains("filename=")) {
					fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
							part.substring(start + 4).replaceAll("\r\n$", ""));
				}
			}
			return fields;
		}
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			all.write(buffer, 0, n);
		}
		return all.toByteArray();
	}
}
