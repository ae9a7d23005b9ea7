/*
 * Local stand-in for the content gateway the app talks to, which cannot be had: a small server on
 * 127.0.0.1 (the hosts file stubs/hosts points the app's host names here).
 *   port 80:  http://service.example/api/gateway.php (form or multipart POST, one "action" each),
 *             http://e.weibo.com/interface/mediapublic/api/friendsarticle (GET, the "update" action
 *             for the friends section), /img/ placeholder PNGs and uploaded pictures, /article/ pages,
 *             /s/ short links; addContext adds more paths (the push stand-in's).
 *   port 443: https://api.weibo.cn/2/account/token_exchange, with the key in target/stub-keys.p12
 *             that the build makes (property stub.keystore), trusted through javax.net.ssl.trustStore.
 * Every reply is computed from the request and the server's state, which starts from
 * gateway-data.json beside this file (property stub.data) and keeps what the app posts.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayServer {
	static final String BASE = "http://service.example";

	private final HttpServer http;
	private final HttpsServer https;
	private final ExecutorService executor;
	private final JsonObject data;
	private final Map<String, JsonObject> sections = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	/** Section id (or "w_" + uid for a user's own posts) to its statuses, newest first. */
	private final Map<String, List<JsonObject>> timelines = new HashMap<String, List<JsonObject>>();
	private final Map<String, JsonObject> statuses = new HashMap<String, JsonObject>();
	/** Status id to its comments, oldest first. */
	private final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
	/** Keyed by user id when the request carries one, else by "device:" + device_id. */
	private final Map<String, List<String>> subscriptions = new HashMap<String, List<String>>();
	private final Map<String, Set<String>> collections = new HashMap<String, Set<String>>();
	private final Map<String, String> privacy = new HashMap<String, String>();
	private final Map<String, List<JsonObject>> readLogs = new HashMap<String, List<JsonObject>>();
	private final Map<String, String> gsids = new HashMap<String, String>();
	private final Set<String> pushTokens = new LinkedHashSet<String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<String> shortLinks = new ArrayList<String>();
	private int captchas;
	private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();
	private long lastId;

	private GatewayServer() throws IOException {
		FileReader reader = new FileReader(System.getProperty("stub.data", "stubs/localserver/gateway-data.json"), StandardCharsets.UTF_8);
		try {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
		load();
		SSLContext tls = sslContext();
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "gateway-stub");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create();
		http.setExecutor(executor);
		http.createContext("/api/gateway.php", ex -> serve(ex, false));
		http.createContext("/interface/mediapublic/api/friendsarticle", ex -> serve(ex, false));
		http.createContext("/img/", this::image);
		http.createContext("/article/", this::page);
		http.createContext("/s/", this::shortLink);
		https = HttpsServer.create();
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.setExecutor(executor);
		https.createContext("/2/account/token_exchange", ex -> serve(ex, true));
		bind(http, 80);
		try {
			bind(https, 443);
		} catch (IOException e) {
			http.stop(0);
			throw e;
		}
	}

	/** Another run on this machine may hold the port for a while: waits for it up to a minute. */
	private static void bind(HttpServer server, int port) throws IOException {
		for (int tries = 0;; tries++) {
			try {
				server.bind(new InetSocketAddress("127.0.0.1", port), 0);
				return;
			} catch (BindException e) {
				if (tries == 300) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException stop) {
					throw e;
				}
			}
		}
	}

	/** Binds 127.0.0.1:80 and :443 and starts serving. */
	public static GatewayServer start() throws IOException {
		GatewayServer server = new GatewayServer();
		server.http.start();
		server.https.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		executor.shutdownNow();
	}

	/** Serves another path on port 80 (any of the host names mapped here). */
	public void addContext(String path, HttpHandler handler) {
		http.createContext(path, handler);
	}

	/** The form fields of each request with this action, in arrival order ("token_exchange" for the https call). */
	public synchronized List<Map<String, String>> requests(String action) {
		List<Map<String, String>> list = requests.get(action);
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
		if (list != null) {
			for (Map<String, String> fields : list) {
				copy.add(new LinkedHashMap<String, String>(fields));
			}
		}
		return copy;
	}

	/** Push tokens currently registered through push_add / push_delete. */
	public synchronized Set<String> pushTokens() {
		return new LinkedHashSet<String>(pushTokens);
	}

	/** Publishes an article written as gateway-data.json writes its "articles". */
	public synchronized void publish(String articleJson) {
		add(article(JsonParser.parseString(articleJson).getAsJsonObject()));
	}

	// ---- starting content

	private void load() {
		for (JsonElement e : data.getAsJsonArray("sections")) {
			JsonObject s = e.getAsJsonObject();
			sections.put(str(s, "id"), s);
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			users.put(str(u, "uid"), u);
			if (u.has("privacy")) {
				privacy.put(str(u, "uid"), str(u, "privacy"));
			}
			if (u.has("reads")) {
				List<JsonObject> log = new ArrayList<JsonObject>();
				for (JsonElement r : u.getAsJsonArray("reads")) {
					log.add(r.getAsJsonObject());
				}
				readLogs.put(str(u, "uid"), log);
			}
		}
		for (JsonElement e : data.getAsJsonArray("articles")) {
			add(article(e.getAsJsonObject()));
		}
		for (JsonElement e : data.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject();
			comment(str(c, "status"), str(c, "uid"), str(c, "text"));
		}
	}

	private JsonObject article(JsonObject a) {
		String id = str(a, "id"), sid = str(a, "section");
		List<String> pics = new ArrayList<String>(), video = new ArrayList<String>();
		for (int i = 1; a.has("pics") && i <= a.get("pics").getAsInt(); i++) {
			pics.add(BASE + "/img/a" + id + "-" + i + "-l.png");
		}
		if (a.has("video")) {
			video.add(BASE + "/video/" + id + ".mp4");
		}
		JsonObject section = sections.get(sid);
		String text = str(a, "text"), time = str(a, "time");
		String type = sid.startsWith("w_") ? "weibo" : section == null ? "text" : str(section, "display_type");
		JsonObject image = image("a" + id);
		String content = "<p>" + text.replace("\n", "</p><p>") + "</p>";
		if ("photo".equals(type)) {
			// an atlas: its content is the JSON list of its parts, type 2 a picture
			JsonArray parts = new JsonArray();
			for (String pic : pics) {
				parts.add(obj("type", 2, "pic", obj("original", obj("url", pic), "small", obj("url", pic.replace("-l.png", ".png")))));
			}
			content = parts.toString();
		}
		JsonObject art = obj("title", str(a, "title"), "url", BASE + "/article/" + id + ".html",
				"content", content, "author", str(a, "author"),
				"source", str(a, "source"), "time", time, "image", image, "pic_list", pics, "video", video);
		JsonObject status = obj("id", id, "title", str(a, "title"), "text", text.replace("\n", " "),
				"desc", text.split("\n")[0], "time", time, "type", type.equals("weibo") ? "weibo" : "article", "weight", "0",
				"realsectionid", sid, "image", image, "article", art);
		if (sid.startsWith("w_")) {
			status.add("user", appUser(sid.substring(2)));
		}
		status.addProperty("section_id", sid);
		return status;
	}

	private void add(JsonObject status) {
		String sid = str(status, "section_id");
		statuses.put(str(status, "id"), status);
		lastId = Math.max(lastId, Long.parseLong(str(status, "id")));
		List<JsonObject> list = timelines.get(sid);
		if (list == null) {
			timelines.put(sid, list = new ArrayList<JsonObject>());
		}
		list.add(status);
		list.sort((x, y) -> Long.compare(Long.parseLong(str(y, "id")), Long.parseLong(str(x, "id"))));
	}

	private void comment(String statusId, String uid, String text) {
		List<JsonObject> list = comments.get(statusId);
		if (list == null) {
			comments.put(statusId, list = new ArrayList<JsonObject>());
		}
		list.add(obj("id", statusId + "-" + (list.size() + 1), "uid", uid, "text", text,
				"created_at", String.valueOf(System.currentTimeMillis() / 1000)));
	}

	// ---- HTTP plumbing

	private void serve(HttpExchange ex, boolean tokenExchange) throws IOException {
		try {
			Map<String, String> q = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			fields(ex, q, files);
			String action = tokenExchange ? "token_exchange" : q.containsKey("action") ? q.get("action") : "";
			JsonElement reply;
			synchronized (this) {
				List<Map<String, String>> list = requests.get(action);
				if (list == null) {
					requests.put(action, list = new ArrayList<Map<String, String>>());
				}
				list.add(q);
				try {
					reply = answer(action, q, files);
				} catch (RuntimeException e) {
					reply = status("0", "bad request: " + e);
				}
			}
			send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void fields(HttpExchange ex, Map<String, String> q, Map<String, byte[]> files) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, q);
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replaceAll(";.*", "").replace("\"", ""), q, files);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), q);
		}
	}

	private static void form(String text, Map<String, String> q) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Text parts go to q, parts with a filename to files (and "bytes:N" to q). */
	private static void multipart(byte[] body, String boundary, Map<String, String> q, Map<String, byte[]> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) {
				files.put(name, content);
				q.put(name, "bytes:" + content.length);
			} else {
				q.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(zipped);
			out.write(bytes);
			out.close();
			bytes = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/img/".length()).replaceAll("\\.\\w+$", "");
		byte[] bytes;
		synchronized (this) {
			bytes = uploads.get(name);
		}
		if (bytes != null) {
			send(ex, "image/jpeg", bytes);
			return;
		}
		boolean large = name.endsWith("-l");
		int w = large ? 480 : 160, h = large ? 320 : 120;
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, 0x404040 | (name.hashCode() & 0xbfbfbf));
		BufferedImage png = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		png.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(png, "png", out);
		send(ex, "image/png", out.toByteArray());
	}

	private void page(HttpExchange ex) throws IOException {
		String id = ex.getRequestURI().getPath().replaceAll(".*/(\\w+)\\.html$", "$1");
		JsonObject s;
		synchronized (this) {
			s = statuses.get(id);
		}
		if (s == null || !s.has("article")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		JsonObject a = s.getAsJsonObject("article");
		String html = "<html><head><meta charset=\"utf-8\"><title>" + str(a, "title") + "</title></head><body><h1>"
				+ str(a, "title") + "</h1><img src=\"" + str(a.getAsJsonObject("image"), "url") + "\">"
				+ str(a, "content") + "</body></html>";
		send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private void shortLink(HttpExchange ex) throws IOException {
		String target;
		synchronized (this) {
			int n = Integer.parseInt(ex.getRequestURI().getPath().substring(3));
			target = n < shortLinks.size() ? shortLinks.get(n) : null;
		}
		if (target == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Location", target);
			ex.sendResponseHeaders(302, -1);
		}
		ex.close();
	}

	private static SSLContext sslContext() throws IOException {
		try {
			char[] password = System.getProperty("stub.keystore.password", "stubpass").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keys.p12"));
			try {
				keys.load(in, password);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("stub TLS key: " + e, e);
		}
	}

	// ---- the actions

	private JsonElement answer(String action, Map<String, String> q, Map<String, byte[]> files) {
		String who = q.containsKey("user_id") ? q.get("user_id") : "device:" + q.get("device_id");
		String me = q.containsKey("user_id") && gsids.containsKey(q.get("auth_key_0")) ? q.get("user_id") : null;
		switch (action) {
		case "token_exchange": {
			String token = q.get("access_token");
			if (blank(token)) {
				return obj("errno", "21332", "errmsg", "invalid access_token");
			}
			String gsid = "gs" + md5(token).substring(0, 22);
			gsids.put(gsid, token);
			// the microblog endpoint gives the account data as JSON text, the gateway action as an object
			return obj("result", q.containsKey("action") ? obj("gsid", gsid) : obj("gsid", gsid).toString());
		}
		case "login": {
			JsonObject u = null;
			for (JsonObject user : users.values()) {
				if (user.has("password") && str(user, "account").equalsIgnoreCase(String.valueOf(q.get("account")))) {
					u = user;
				}
			}
			if (u == null) {
				return obj("errno", "20003", "errmsg", "no such account");
			}
			if (!str(u, "password").equals(q.get("psw"))) {
				// a wrong password asks for a captcha with the next try
				return obj("errno", "20004", "errmsg", "wrong password", "annotations", captcha());
			}
			String gsid = "gs" + md5(str(u, "uid") + ":" + q.get("psw")).substring(0, 22);
			gsids.put(gsid, str(u, "uid"));
			return obj("status", "1", "uid", str(u, "uid"), "gsid", gsid, "screen_name", str(u, "name"), "weibo_user", "1");
		}
		case "captcha_get":
			return captcha();
		case "section_list": {
			JsonArray list = categories(!blank(q.get("with_ad")));
			return md5(list.toString()).equalsIgnoreCase(String.valueOf(q.get("update_key"))) ? status("1", "not modified") : list;
		}
		case "category_list":
			return categories(false);
		case "section_default":
			return sectionArray(ids(data.getAsJsonArray("default_sections")));
		case "section_get": {
			String owner = blank(q.get("target_id")) ? who : q.get("target_id");
			List<String> list = subscriptions.get(owner);
			if (list == null) {
				list = ids(data.getAsJsonArray("default_sections"));
				if ("1".equals(q.get("force_init")) && owner.equals(who)) {
					subscriptions.put(owner, list);
				}
			}
			return sectionArray(list);
		}
		case "section_set": {
			List<String> list = split(q.get("list"));
			if (list.isEmpty()) {
				return status("0", "empty list");
			}
			subscriptions.put(who, list);
			return status("1", "ok");
		}
		case "section_add":
		case "section_delete": {
			List<String> list = new ArrayList<String>(subscriptions.containsKey(who) ? subscriptions.get(who) : ids(data.getAsJsonArray("default_sections")));
			for (String id : split(q.get("section_id"))) {
				list.remove(id);
				if (action.equals("section_add") && sections.containsKey(id)) {
					list.add(id);
				}
			}
			subscriptions.put(who, list);
			return status("1", "ok");
		}
		case "section_nums": {
			JsonArray out = new JsonArray();
			for (String id : split(q.get("section_list"))) {
				if (sections.containsKey(id)) {
					out.add(obj("section_id", id, "score", score(id)));
				}
			}
			return out;
		}
		case "section_info": {
			JsonObject s = sections.get(q.get("section_id"));
			return s == null ? status("0", "no such section") : section(s);
		}
		case "article_extend": {
			JsonObject s = sections.get(q.get("section_id"));
			return s == null ? status("0", "no such section") : obj("sectioninfo", section(s));
		}
		case "section_search": {
			String keyword = q.get("keyword");
			if (blank(keyword)) {
				return status("0", "empty keyword");
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject s : sections.values()) {
				if ((str(s, "name") + " " + str(s, "desc")).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
					found.add(section(s));
				}
			}
			found = slice(found, q.get("page"), q.get("count"), 20, 50);
			return found.isEmpty() ? status("0", "no result") : array(found);
		}
		case "section_search_hotwords": {
			List<JsonObject> ranked = new ArrayList<JsonObject>(sections.values());
			ranked.sort((x, y) -> score(str(y, "id")) - score(str(x, "id")));
			JsonArray out = new JsonArray();
			for (JsonObject s : ranked) {
				out.add(obj("tag", str(s, "name"), "section_id", str(s, "id")));
			}
			return out;
		}
		case "section_celebrity": {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject u : users.values()) {
				if (u.has("celebrity")) {
					found.add(obj("uid", str(u, "uid"), "name", str(u, "name"), "avatar", BASE + "/img/u" + str(u, "uid") + ".png",
							"verified", str(u, "verified"), "description", str(u, "description"),
							"section_list", sectionArray(ids(u.getAsJsonArray("celebrity")))));
				}
			}
			found = slice(found, q.get("page"), q.get("count"), 20, 50);
			return found.isEmpty() ? status("0", "no data") : array(found);
		}
		case "ad_home": {
			JsonArray promoted = new JsonArray();
			for (String id : ids(data.getAsJsonArray("home_sections"))) {
				JsonObject cover = cover(id);
				promoted.add(obj("section_id", id, "pic_url", cover == null ? null : str(cover, "url"), "adurl", ""));
			}
			return obj("ad", data.get("home_ads"), "section", promoted);
		}
		case "cover": {
			JsonArray out = new JsonArray();
			for (String id : split(q.get("section_id"))) {
				List<JsonObject> list = timeline(id, who);
				if (!list.isEmpty()) {
					out.add(obj("section_id", id, "title", str(list.get(0), "title"), "time", str(list.get(0), "time"), "cover", cover(id)));
				}
			}
			return out;
		}
		case "update":
		case "article_timeline":
			return update(JsonParser.parseString(q.get("update_list")).getAsJsonArray(), who);
		case "update_article_id": {
			List<JsonObject> list = slice(timeline(q.get("section_id"), who), "1", q.get("count"), 200, 200);
			JsonArray ids = new JsonArray();
			for (JsonObject s : list) {
				ids.add(str(s, "id"));
			}
			return list.isEmpty() ? status("0", "no available update") : obj("id_list", ids);
		}
		case "article_comments_show": {
			String id = null;
			for (JsonObject s : statuses.values()) {
				if (s.has("article") && str(s.getAsJsonObject("article"), "url").equals(q.get("url"))) {
					id = str(s, "id");
				}
			}
			List<JsonObject> list = comments.containsKey(id) ? comments.get(id) : new ArrayList<JsonObject>();
			JsonArray out = new JsonArray();
			for (JsonObject c : slice(reversed(list), q.get("page"), q.get("count"), 6, 20)) {
				out.add(commentView(c));
			}
			return out.size() == 0 ? status("0", "no comments") : obj("comments_list", out, "short_url", q.get("url"), "total", list.size());
		}
		case "collection_add":
		case "collection_delete":
		case "collection_state":
		case "collection_originalinfo": {
			String key = q.get("section_id") + ":" + q.get("article_id");
			if (blank(q.get("section_id")) || blank(q.get("article_id"))) {
				return status("0", "missing section_id or article_id");
			}
			Set<String> set = collections.get(who);
			if (set == null) {
				collections.put(who, set = new LinkedHashSet<String>());
			}
			if (action.equals("collection_state")) {
				return obj("is_collection", String.valueOf(set.contains(key)));
			}
			if (action.equals("collection_originalinfo")) {
				JsonObject s = statuses.get(q.get("article_id"));
				return s == null ? status("0", "no such article") : obj("original_section_id", str(s, "realsectionid"), "original_article_id", str(s, "id"));
			}
			if (action.equals("collection_add")) {
				set.add(key);
			} else {
				set.remove(key);
			}
			return status("1", "ok");
		}
		case "service_feedback":
			return blank(q.get("message")) ? status("0", "empty message") : status("1", "ok");
		case "get_lastversion": {
			JsonObject v = data.getAsJsonObject("version");
			return newer(str(v, "version"), q.get("client_version")) ? v : status("0", "no update");
		}
		case "log_article":
		case "log_read": {
			List<JsonObject> log = readLogs.get(who);
			if (log == null) {
				readLogs.put(who, log = new ArrayList<JsonObject>());
			}
			for (JsonElement e : JsonParser.parseString(q.get("log_list")).getAsJsonArray()) {
				JsonObject entry = e.getAsJsonObject();
				if (str(entry, "id").equals("-1")) {
					continue;
				}
				if (entry.has("typeid")) {
					log.removeIf(x -> str(x, "id").equals(str(entry, "id")));
				} else {
					log.add(entry);
				}
			}
			return status("1", "ok");
		}
		case "privacy_get":
			return obj("result", privacy.containsKey(who) ? privacy.get(who) : "off", "message", "ok");
		case "privacy_set":
			if (!"on".equals(q.get("privacy")) && !"off".equals(q.get("privacy"))) {
				return status("0", "privacy must be on or off");
			}
			privacy.put(who, q.get("privacy"));
			return status("1", "ok");
		case "push_add":
		case "push_delete":
			if (blank(q.get("token"))) {
				return status("0", "empty token");
			}
			if (action.equals("push_add")) {
				pushTokens.add(q.get("token"));
			} else {
				pushTokens.remove(q.get("token"));
			}
			return status("1", "ok");
		case "weibo_interface": {
			JsonObject p = JsonParser.parseString(q.get("params")).getAsJsonArray().get(0).getAsJsonObject();
			if ("users/show".equals(q.get("interface_name"))) {
				JsonObject u = users.get(str(p, "uid"));
				return u == null ? status("0", "user not found") : weiboUser(u);
			}
			if ("page/get_second".equals(q.get("interface_name"))) {
				String uid = str(p, "page_id").replaceFirst("^100505", "");
				JsonArray pics = new JsonArray();
				for (JsonObject s : timeline("w_" + uid, who)) {
					if (s.has("image") && pics.size() < Integer.parseInt(str(p, "count"))) {
						JsonObject image = s.getAsJsonObject("image");
						pics.add(obj("pic_small", str(image, "url"), "pic_big", str(image, "source_url")));
					}
				}
				return pics.size() == 0 ? status("0", "no photos") : obj("card_type_name", "photos", "count", pics.size(), "pics", pics);
			}
			return status("0", "unknown interface");
		}
		case "weibo_user_info": {
			JsonObject u = users.get(q.get("target_user_id"));
			return u == null ? status("0", "user not found") : appUser(str(u, "uid"));
		}
		case "weibo_account_status":
			return me == null ? status("0", "error") : status("1", "ok");
		case "weibo_status_update":
		case "weibo_status_upload":
		case "weibo_status_repost": {
			if (me == null) {
				return status("0", "weibo account error");
			}
			String text = q.containsKey("status") ? q.get("status") : "";
			List<JsonObject> mine = timeline("w_" + me, who);
			if (!mine.isEmpty() && !text.isEmpty() && text.equals(str(mine.get(0), "text"))) {
				return status("0", "repeated weibo text");
			}
			JsonObject post = obj("id", String.valueOf(++lastId), "title", text, "text", text, "desc", text,
					"time", String.valueOf(System.currentTimeMillis() / 1000), "type", "weibo", "weight", "0",
					"realsectionid", "w_" + me, "section_id", "w_" + me, "user", appUser(me), "source", q.get("weibo_from"));
			if (action.equals("weibo_status_repost")) {
				JsonObject original = statuses.get(q.get("id"));
				if (original == null) {
					return status("0", "no such status");
				}
				post.add("rt", obj("id", str(original, "id"), "text", str(original, "text"), "time", str(original, "time"),
						"image", original.get("image"), "user", original.get("user")));
				if ("1".equals(q.get("is_comment")) && !text.isEmpty()) {
					comment(str(original, "id"), me, text);
				}
			} else if (text.isEmpty() && !files.containsKey("pic")) {
				return status("0", "empty status");
			}
			if (files.containsKey("pic")) {
				uploads.put("up" + lastId, files.get("pic"));
				post.add("image", obj("url", BASE + "/img/up" + lastId + ".jpg", "source_url", BASE + "/img/up" + lastId + ".jpg"));
			} else if (!blank(q.get("pic_url"))) {
				post.add("image", obj("url", q.get("pic_url"), "source_url", q.get("pic_url")));
			}
			add(post);
			return status("1", "ok");
		}
		case "weibo_status_share":
			return me == null ? status("0", "weibo account error") : status("1", "ok");
		case "weibo_comments": {
			List<JsonObject> list = comments.get(q.get("id"));
			JsonArray out = new JsonArray();
			for (JsonObject c : slice(list == null ? new ArrayList<JsonObject>() : reversed(list), q.get("page"), q.get("count"), 20, 50)) {
				out.add(commentView(c));
			}
			return out.size() == 0 ? status("0", "no comments") : out;
		}
		case "weibo_comments_create": {
			if (me == null) {
				return status("0", "weibo account error");
			}
			if (!statuses.containsKey(q.get("id")) || blank(q.get("comment"))) {
				return status("0", "no such status or empty comment");
			}
			for (JsonObject c : comments.containsKey(q.get("id")) ? comments.get(q.get("id")) : new ArrayList<JsonObject>()) {
				if (str(c, "uid").equals(me) && str(c, "text").equals(q.get("comment"))) {
					return status("0", "repeated comment text");
				}
			}
			comment(q.get("id"), me, q.get("comment"));
			return status("1", "ok");
		}
		case "weibo_url_convert":
			if (blank(q.get("url"))) {
				return status("0", "empty url");
			}
			if (!shortLinks.contains(q.get("url"))) {
				shortLinks.add(q.get("url"));
			}
			return obj("url", BASE + "/s/" + shortLinks.indexOf(q.get("url")));
		case "weibo_friendships_bilateral": {
			if (me == null) {
				return status("0", "weibo account error");
			}
			List<JsonObject> friends = new ArrayList<JsonObject>();
			for (String uid : friends(me)) {
				friends.add(appUser(uid));
			}
			List<JsonObject> page = slice(friends, q.get("page"), q.get("count"), 50, 200);
			if (page.isEmpty()) {
				return status("0", "no friends");
			}
			// total=1 asks for the count beside the list; without it the reply is the bare list
			return "1".equals(q.get("total")) ? obj("total", friends.size(), "friend", array(page)) : array(page);
		}
		case "weibo_media_card": {
			List<JsonObject> posts = timeline("w_" + q.get("media_uid"), who);
			JsonArray cards = new JsonArray();
			for (JsonObject s : slice(posts, q.get("page"), q.get("count"), 3, 20)) {
				JsonArray list = new JsonArray();
				list.add(mediaArticle(s));
				cards.add(obj("time", str(s, "time"), "article_list", list));
			}
			return cards.size() == 0 ? status("0", "no available update") : obj("card_list", cards, "total", posts.size());
		}
		case "weibo_media_friends_article": {
			Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();
			for (String friend : friends(who)) {
				for (JsonObject entry : readLogs.containsKey(friend) ? readLogs.get(friend) : new ArrayList<JsonObject>()) {
					JsonObject s = statuses.get(str(entry, "id"));
					if (s != null && str(s, "realsectionid").equals(q.get("section_id"))) {
						JsonObject item = items.get(str(s, "id"));
						if (item == null) {
							items.put(str(s, "id"), item = obj("count", 0, "time", str(entry, "time"), "article", view(s), "user",
									obj("uid", friend, "name", str(users.get(friend), "name"), "avatar", BASE + "/img/u" + friend + ".png")));
						}
						item.addProperty("count", String.valueOf(Integer.parseInt(str(item, "count")) + 1));
					}
				}
			}
			return obj("item_list", array(items.values()));
		}
		case "weibo_media_article": {
			JsonObject s = statuses.get(q.get("id"));
			return s == null ? status("0", "no such article") : mediaArticle(s);
		}
		case "weibo_like_type":
		case "weibo_like_list": {
			List<JsonObject> all = likes(q.get("target_uid"), null);
			if (all.isEmpty()) {
				return status("0", "no likes");
			}
			if (action.equals("weibo_like_type")) {
				return obj("pro_items", array(all));
			}
			JsonObject out = new JsonObject();
			for (JsonElement e : JsonParser.parseString(q.get("type_list")).getAsJsonArray()) {
				String type = str(e.getAsJsonObject(), "type");
				List<JsonObject> ofType = likes(q.get("target_uid"), type);
				out.add(type, obj("card_type_name", type, "count", ofType.size(),
						"pro_items", slice(ofType, str(e.getAsJsonObject(), "page"), str(e.getAsJsonObject(), "count"), 1, 20)));
			}
			return out;
		}
		default:
			return status("0", "unknown action " + action);
		}
	}

	/** One entry per update_list item, each paged by since_id / max_id / id_list and count. */
	private JsonElement update(JsonArray updateList, String who) {
		JsonArray out = new JsonArray();
		boolean any = false;
		for (JsonElement e : updateList) {
			JsonObject u = e.getAsJsonObject();
			String sid = str(u, "section_id");
			if ((sid.equals("1393") || sid.startsWith("h_")) && !"on".equals(privacy.get(who))) {
				// A batch (the home grid's cover refresh) just leaves such a section out.
				if (updateList.size() > 1) {
					continue;
				}
				return status("0", "open privacy required");
			}
			List<JsonObject> all = timeline(sid, who);
			List<JsonObject> page = page(all, str(u, "since_id"), str(u, "max_id"), str(u, "id_list"), count(str(u, "count"), 12, 50));
			any |= !page.isEmpty();
			JsonObject section = sections.get(sid);
			out.add(obj("section_id", sid, "total", all.size(), "desc", section == null ? null : str(section, "desc"),
					"cover", cover(sid), "timeline", array(page)));
		}
		return any ? out : status("0", "no available update");
	}

	static List<JsonObject> page(List<JsonObject> all, String sinceId, String maxId, String idList, int count) {
		List<JsonObject> page = new ArrayList<JsonObject>();
		if (!blank(idList)) {
			for (String id : split(idList)) {
				for (JsonObject s : all) {
					if (str(s, "id").equals(id) && page.size() < count) {
						page.add(s);
					}
				}
			}
			return page;
		}
		for (JsonObject s : all) {
			long id = Long.parseLong(str(s, "id"));
			if ((blank(sinceId) || id > Long.parseLong(sinceId)) && (blank(maxId) || id <= Long.parseLong(maxId)) && page.size() < count) {
				page.add(s);
			}
		}
		return page;
	}

	/** A section's statuses newest first, with counts as of now; 1393 is what the user's friends read, h_ + uid what that user read. */
	private List<JsonObject> timeline(String sid, String who) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if ("1393".equals(sid) || sid.startsWith("h_")) {
			Map<String, JsonObject> read = new HashMap<String, JsonObject>();
			for (String friend : sid.startsWith("h_") ? Arrays.asList(sid.substring(2)) : friends(who)) {
				for (JsonObject entry : readLogs.containsKey(friend) ? readLogs.get(friend) : new ArrayList<JsonObject>()) {
					JsonObject s = statuses.get(str(entry, "id"));
					if (s != null && !read.containsKey(str(s, "id"))) {
						JsonObject copy = view(s);
						copy.add("user", appUser(friend));
						read.put(str(s, "id"), copy);
					}
				}
			}
			out.addAll(read.values());
			out.sort((x, y) -> Long.compare(Long.parseLong(str(y, "id")), Long.parseLong(str(x, "id"))));
			return out;
		}
		for (JsonObject s : timelines.containsKey(sid) ? timelines.get(sid) : new ArrayList<JsonObject>()) {
			out.add(view(s));
		}
		return out;
	}

	private JsonObject view(JsonObject s) {
		JsonObject copy = s.deepCopy();
		String id = str(s, "id");
		int reposts = 0, reads = 0;
		for (JsonObject other : statuses.values()) {
			if (other.has("rt") && str(other.getAsJsonObject("rt"), "id").equals(id)) {
				reposts++;
			}
		}
		for (List<JsonObject> log : readLogs.values()) {
			for (JsonObject entry : log) {
				reads += str(entry, "id").equals(id) ? 1 : 0;
			}
		}
		copy.addProperty("comments", String.valueOf(comments.containsKey(id) ? comments.get(id).size() : 0));
		copy.addProperty("reposts", String.valueOf(reposts));
		copy.addProperty("readnum", String.valueOf(reads));
		return copy;
	}

	private JsonObject cover(String sid) {
		for (JsonObject s : timelines.containsKey(sid) ? timelines.get(sid) : new ArrayList<JsonObject>()) {
			if (s.has("image")) {
				return s.getAsJsonObject("image").deepCopy();
			}
		}
		return null;
	}

	private JsonArray categories(boolean withAd) {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("categories")) {
			out.add(category(e.getAsJsonObject(), withAd));
		}
		return out;
	}

	private JsonObject category(JsonObject c, boolean withAd) {
		JsonArray children = new JsonArray();
		for (JsonElement e : c.has("children") ? c.getAsJsonArray("children") : new JsonArray()) {
			children.add(category(e.getAsJsonObject(), false));
		}
		return obj("name", str(c, "name"), "section_list", sectionArray(ids(c.getAsJsonArray("sections"))), "child_list", children,
				"category_ad", withAd && c.has("category_ad") ? c.get("category_ad").toString() : null);
	}

	private JsonArray sectionArray(List<String> ids) {
		JsonArray out = new JsonArray();
		for (String id : ids) {
			if (sections.containsKey(id)) {
				out.add(section(sections.get(id)));
			}
		}
		return out;
	}

	private JsonObject section(JsonObject s) {
		String id = str(s, "id");
		return obj("id", id, "name", str(s, "name"), "desc", str(s, "desc"), "display_type", str(s, "display_type"),
				"icon", BASE + "/img/icon" + id + ".png", "dynamic", s.has("dynamic") ? str(s, "dynamic") : "0",
				"mediaweibo", s.has("mediaweibo") ? str(s, "mediaweibo") : "0", "polymeric", "0", "score", score(id));
	}

	/** Subscribers: the starting count plus every subscription list now holding the section. */
	private int score(String id) {
		int n = sections.containsKey(id) && sections.get(id).has("subscribers") ? sections.get(id).get("subscribers").getAsInt() : 0;
		for (List<String> list : subscriptions.values()) {
			n += list.contains(id) ? 1 : 0;
		}
		return n;
	}

	private List<String> friends(String uid) {
		JsonObject u = users.get(uid);
		return u == null || !u.has("friends") ? new ArrayList<String>() : ids(u.getAsJsonArray("friends"));
	}

	private JsonObject commentView(JsonObject c) {
		JsonObject u = users.get(str(c, "uid"));
		return obj("id", str(c, "id"), "text", str(c, "text"), "created_at", str(c, "created_at"),
				"name", u == null ? str(c, "uid") : str(u, "name"), "profile_image_url", BASE + "/img/u" + str(c, "uid") + ".png");
	}

	private JsonObject weiboUser(JsonObject u) {
		String uid = str(u, "uid");
		return obj("id", uid, "idstr", uid, "name", str(u, "name"), "profile_image_url", BASE + "/img/u" + uid + ".png",
				"avatar_large", BASE + "/img/u" + uid + "-l.png", "verified", str(u, "verified"), "description", str(u, "description"));
	}

	/** What a user likes (of one type, or all when type is null), as the media page lists it. */
	private List<JsonObject> likes(String uid, String type) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonObject u = users.get(uid);
		for (JsonElement e : u == null || !u.has("likes") ? new JsonArray() : u.getAsJsonArray("likes")) {
			JsonObject like = e.getAsJsonObject();
			if (type == null || type.equals(str(like, "type"))) {
				out.add(obj("pic", BASE + "/img/like" + uid + "-" + out.size() + str(like, "type") + ".png", "title_sub", str(like, "title"),
						"desc1", str(like, "desc"), "desc2", str(like, "fans"), "scheme", "sinaweibo://pageproductlist?pageid=100505" + uid
						+ "&cardid=WEIBO_SECOND_PROFILE_LIKE_" + str(like, "type").toUpperCase(Locale.ROOT)));
			}
		}
		return out;
	}

	private JsonObject appUser(String uid) {
		JsonObject u = users.containsKey(uid) ? users.get(uid) : obj("uid", uid, "name", uid);
		return obj("username", str(u, "name"), "user_id", uid, "avator", image("u" + uid), "verified", str(u, "verified"),
				"description", str(u, "description"));
	}

	private static JsonObject mediaArticle(JsonObject s) {
		JsonObject a = s.has("article") ? s.getAsJsonObject("article") : new JsonObject();
		return obj("id", str(s, "id"), "title", str(s, "title"), "desc", str(s, "desc"), "image", s.get("image"),
				"author", str(a, "author"), "content", str(a, "content").isEmpty() ? str(s, "text") : str(a, "content"),
				"source", str(a, "source"), "time", str(s, "time"), "url", str(a, "url"));
	}

	/** A new captcha: its id and the placeholder picture served for it under /img/. */
	private JsonObject captcha() {
		String cpt = "cpt" + (++captchas);
		return obj("cpt", cpt, "pic", BASE + "/img/" + cpt + ".png");
	}

	private static JsonObject image(String name) {
		return obj("url", BASE + "/img/" + name + ".png", "source_url", BASE + "/img/" + name + "-l.png");
	}

	// ---- small helpers

	private static JsonObject status(String status, String info) {
		return obj("status", status, "status_info", info, "message", info);
	}

	/** Builds an object from key, value pairs; null values are left out, scalars become strings. */
	static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				o.add((String) keyValues[i], json(keyValues[i + 1]));
			}
		}
		return o;
	}

	private static JsonElement json(Object value) {
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		if (value instanceof Collection) {
			return array((Collection<?>) value);
		}
		return new JsonPrimitive(String.valueOf(value));
	}

	private static JsonArray array(Collection<?> values) {
		JsonArray a = new JsonArray();
		for (Object v : values) {
			a.add(json(v));
		}
		return a;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static List<String> ids(JsonArray a) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : a) {
			out.add(e.getAsString());
		}
		return out;
	}

	private static List<String> split(String list) {
		List<String> out = new ArrayList<String>();
		for (String s : (list == null ? "" : list).split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static int count(String value, int fallback, int max) {
		int n = blank(value) ? fallback : Integer.parseInt(value.trim());
		return n <= 0 ? fallback : Math.min(n, max);
	}

	/** Page (from 1) of count items. */
	private static <T> List<T> slice(List<T> all, String page, String count, int fallback, int max) {
		int n = count(count, fallback, max), p = count(page, 1, Integer.MAX_VALUE);
		long from = (long) (p - 1) * n;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + n)));
	}

	private static <T> List<T> reversed(List<T> list) {
		List<T> out = new ArrayList<T>(list);
		java.util.Collections.reverse(out);
		return out;
	}

	/** True when dotted version a is later than b. */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, n = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (m != n) {
				return m > n;
			}
		}
		return false;
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
