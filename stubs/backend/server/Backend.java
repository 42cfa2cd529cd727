/*
 * Stand-in for the app's backend server (the real one can't be had). An HTTP server on a loopback
 * port: a POST carries the form field "j" (urlencoded, or multipart with a file part), a JSON
 * object whose "ApiType" picks the handler; a GET on the gateway answers with the Date header the
 * app reads its clock offset from; GET /files/<name> serves stored files. Replies are JSON with
 * "code" a boolean and "message" on failure. Handlers are added by the job they serve; they run
 * one at a time and keep their data in memory.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {

	/** One call: the JSON object "j" and the uploaded files by part name. */
	public static class Call {
		public final JsonObject j;
		public final Map<String, byte[]> files;

		Call(JsonObject j, Map<String, byte[]> files) {
			this.j = j;
			this.files = files;
		}

		/** The argument as a string, null when it is absent. */
		public String arg(String name) {
			return j.has(name) && !j.get(name).isJsonNull() ? j.get(name).getAsString() : null;
		}
	}

	public interface Api {
		JsonObject call(Call call) throws Exception;
	}

	/** An answer that ends a call with code false and its message. */
	public static class Refusal extends Exception {
		public Refusal(String message) {
			super(message);
		}
	}

	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** The version the server offers, and where its download lies (settings of the server). */
	public volatile String version = "1.0";
	public volatile String soft;
	public final Accounts accounts;
	public final Workers workers;
	public final Cases cases;
	public final Messages messages;

	public Backend() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(Executors.newCachedThreadPool());
		soft = base() + "/files/app.apk";
		on("GetVar", c -> {
			JsonObject r = ok();
			r.addProperty("var", version);
			r.addProperty("soft", soft);
			return r;
		});
		accounts = new Accounts(this);
		workers = new Workers(this, accounts);
		cases = new Cases(this, accounts);
		messages = new Messages(this, accounts);
	}

	public Backend start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** The gateway's URL, for BaseApi.BASE_URL. */
	public String url() {
		return base() + "/gateway";
	}

	private String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void on(String apiType, Api api) {
		apis.put(apiType, api);
	}

	/** Stores a file and answers the URL it is served at. */
	public String store(String name, byte[] data) {
		files.put(name, data);
		return base() + "/files/" + name;
	}

	public static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("code", true);
		return r;
	}

	public static JsonObject refuse(String message) {
		JsonObject r = new JsonObject();
		r.addProperty("code", false);
		r.addProperty("message", message);
		return r;
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] file = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
				if (path.startsWith("/files/") && file == null) {
					send(ex, 404, new byte[0]);
				} else {
					send(ex, 200, file != null ? file : "ok".getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> fields = new HashMap<String, String>();
			Map<String, byte[]> parts = new HashMap<String, byte[]>();
			if (type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9), fields, parts);
			} else {
				for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
								URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			JsonObject reply;
			try {
				JsonObject j = JsonParser.parseString(fields.get("j")).getAsJsonObject();
				// One call at a time: the handlers share the stored data.
				synchronized (this) {
					Api api = apis.get(j.has("ApiType") ? j.get("ApiType").getAsString() : "");
					reply = api == null ? refuse("unknown ApiType") : api.call(new Call(j, parts));
				}
			} catch (Refusal r) {
				reply = refuse(r.getMessage());
			} catch (Exception e) {
				reply = refuse("bad request: " + e);
			}
			send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> fields,
			Map<String, byte[]> parts) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, part.length() - 2);
			if (part.substring(0, head).contains("filename=")) {
				parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				fields.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1),
						StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
