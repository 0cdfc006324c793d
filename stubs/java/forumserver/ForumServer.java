// Stands in for the forum server the app talks to, which can't be had: HTTP on 127.0.0.1, state in memory.
package forumserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Every API URL is http://127.0.0.1:port/key, key being the ApiPaths key; "{base}" in replies becomes
 * http://host:port of the request. Paths outside the keys: /img/ (drawn pictures), /files/ (uploads,
 * downloads with Range), /Mobile/Wap/index/... and / (web pages), /picUpload, /home.php, /qqAuthorize (the QQ
 * login's authorisation page).
 */
public class ForumServer {
	interface Api { Object on(Req q) throws Exception; }

	static class Req {
		final Map<String, String> p = new HashMap<>();
		HttpExchange x;
		byte[] body;
		String g(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
		int n(String k, int d) { try { return Integer.parseInt(g(k)); } catch (NumberFormatException e) { return d; } }
		String h(String k) { String v = x.getRequestHeaders().getFirst(k); return v == null ? "" : v; }
	}

	static class Fail extends Exception {
		final String code;
		Fail(String code, String msg) { super(msg); this.code = code; }
	}

	static class Out {
		final int code; final String type, range; final byte[] body;
		Out(int code, String type, byte[] body, String range) { this.code = code; this.type = type; this.body = body; this.range = range; }
	}

	static final Gson G = new Gson();
	static final Pattern IMG = Pattern.compile("\\[img\\](.*?)\\[/img\\]|\\[table\\](.*?)\\[/table\\]", Pattern.DOTALL),
		QUOTE = Pattern.compile("\\[quote\\](.*?)\\[/quote\\]", Pattern.DOTALL), TR = Pattern.compile("\\[tr\\](.*?)\\[/tr\\]", Pattern.DOTALL),
		TD = Pattern.compile("\\[td\\](.*?)\\[/td\\]", Pattern.DOTALL), PIC = Pattern.compile("\\[img\\](.*?)\\[/img\\]");

	final HttpServer http;
	final JsonObject db;
	final JsonArray users, threads;
	final Map<String, JsonObject> forums = new LinkedHashMap<>();
	final Map<String, String[]> tokens = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>(), chunks = new HashMap<>();
	final Map<String, Api> api = new HashMap<>();
	int seq = 1000;

	public static ForumServer start(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		ForumServer s = new ForumServer(port);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("forum server on 127.0.0.1:" + (args.length > 0 ? args[0] : "18080"));
		Thread.currentThread().join();
	}

	ForumServer(int port) throws Exception {
		db = JsonParser.parseReader(new InputStreamReader(ForumServer.class.getResourceAsStream("/forumserver/seed.json"),
			UTF_8)).getAsJsonObject();
		users = db.getAsJsonArray("users");
		threads = db.getAsJsonArray("threads");
		for (JsonElement e : d("forums")) index(e.getAsJsonObject(), "0", 0);
		for (JsonObject t : list(threads)) for (JsonObject q : list(a(t, "posts"))) {
			q.addProperty("pid", "" + ++seq);
			if (!q.has("authorid")) q.addProperty("authorid", s(t, "authorid"));
		}
		for (JsonElement e : d("files")) files.put("/files/" + e.getAsString(), zip("readme.txt", e.getAsString()));
		files.put("/files/" + s(db.getAsJsonObject("version"), "fileName"), zip("AndroidManifest.xml", "<manifest/>", "classes.dex", ""));
		routes();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
		http.createContext("/", this::handle);
	}

	void index(JsonObject f, String up, int depth) {
		f.addProperty("fup", up);
		f.addProperty("depth", depth);
		forums.put(s(f, "fid"), f);
		for (JsonElement c : a(f, "childrens")) index(c.getAsJsonObject(), s(f, "fid"), depth + 1);
	}

	// ---- transport

	void handle(HttpExchange x) {
		try {
			Req q = new Req();
			q.x = x;
			q.body = x.getRequestBody().readAllBytes();
			form(q.p, x.getRequestURI().getRawQuery());
			String ct = q.h("Content-Type");
			if (ct.startsWith("application/x-www-form-urlencoded")) form(q.p, new String(q.body, UTF_8));
			else if (ct.startsWith("multipart/")) multipart(q, ct.replaceAll(".*boundary=\"?([^\";]*).*", "$1"));
			String path = x.getRequestURI().getPath(), key = path.length() > 1 ? path.substring(1).split("/")[0] : "";
			Api h = api.get(key);
			// skinPath + name + "_android.zip", themePath + name + "_style.zip"
			if (h == null && key.matches("(skin|theme)Path.*")) h = r -> skin(path.replaceAll("^/(skin|theme)Path/?|_android\\.zip$|_style\\.zip$", ""));
			Object r;
			synchronized (this) {
				try {
					r = h == null ? null : h.on(q);
				} catch (Fail f) {
					r = o("erron", f.code, "msg", f.getMessage());
				}
			}
			String base = "http://" + q.h("Host");
			if (r instanceof URI) {
				x.getResponseHeaders().set("Location", r.toString());
				r = new Out(302, "text/plain", new byte[0], null);
			}
			if (r == null) r = new Out(404, "text/plain", "not found".getBytes(), null);
			if (r instanceof JsonElement) r = new Out(200, "application/json;charset=utf-8", r.toString().replace("{base}", base).getBytes(UTF_8), null);
			if (r instanceof String) r = new Out(200, (((String) r).startsWith("<") ? "text/html" : "text/plain") + ";charset=utf-8",
				((String) r).replace("{base}", base).getBytes(UTF_8), null);
			Out o = (Out) r;
			x.getResponseHeaders().set("Content-Type", o.type);
			if (o.range != null) x.getResponseHeaders().set("Content-Range", o.range);
			x.getResponseHeaders().set("Accept-Ranges", "bytes");
			x.sendResponseHeaders(o.code, o.body.length == 0 ? -1 : o.body.length);
			x.getResponseBody().write(o.body);
		} catch (Exception e) {
			e.printStackTrace();
			try { x.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
		} finally {
			x.close();
		}
	}

	static void form(Map<String, String> p, String s) throws Exception {
		if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	// text parts become params, file parts are stored and their URL becomes the param
	void multipart(Req q, String boundary) {
		String all = new String(q.body, ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int i = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
			if (i < 0 || !n.find()) continue;
			String v = part.substring(i + 4);
			byte[] b = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
			if (f.find() && f.start() < i) q.p.put(n.group(1), store(f.group(1), b));
			else q.p.put(n.group(1), new String(b, UTF_8));
		}
	}

	String store(String name, byte[] b) {
		String k = "/files/" + ++seq + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(k, b);
		return "{base}" + k;
	}

	// a stored or drawn file, honouring Range
	static Out file(Req q, String name, byte[] b) {
		String type = URLConnection.guessContentTypeFromName(name);
		type = type != null ? type : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(q.h("Range"));
		if (!m.find()) return new Out(200, type, b, null);
		long len = b.length, from = m.group(1).isEmpty() ? len - Long.parseLong(m.group(2)) : Long.parseLong(m.group(1)),
			to = m.group(1).isEmpty() || m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
		if (from < 0 || from > to) return new Out(416, "text/plain", new byte[0], "bytes */" + len);
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(b, (int) from, part, 0, part.length);
		return new Out(206, type, part, "bytes " + from + "-" + to + "/" + len);
	}

	static byte[] zip(String... nameText) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			for (int i = 0; i < nameText.length; i += 2) {
				z.putNextEntry(new ZipEntry(nameText[i]));
				z.write(nameText[i + 1].getBytes(UTF_8));
			}
		}
		return b.toByteArray();
	}

	// a picture drawn from its name: "sea1_640x480.jpg" is a 640x480 JPEG
	byte[] img(String name) throws Exception {
		byte[] b = files.get("/img/" + name);
		if (b != null) return b;
		Matcher m = Pattern.compile("(\\d+)x(\\d+)\\.").matcher(name);
		boolean sized = m.find();
		int w = sized ? Integer.parseInt(m.group(1)) : 120, h = sized ? Integer.parseInt(m.group(2)) : 120, c = name.hashCode();
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(c & 0xffffff), w, h, new Color(~c & 0xffffff)));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(255, 255, 255, 110));
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		if (!ImageIO.write(im, ext.equals("jpg") ? "jpeg" : ext, o)) return null;
		files.put("/img/" + name, b = o.toByteArray());
		return b;
	}

	// ---- json helpers

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int n(JsonObject o, String k) {
		String v = s(o, k);
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	JsonArray d(String k) {
		return a(db, k);
	}

	static JsonArray a(JsonObject o, String k) {
		if (!o.has(k)) o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	static JsonObject o(Object... kv) {
		JsonObject r = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
		return r;
	}

	static JsonArray arr(Collection<?> c) {
		JsonArray r = new JsonArray();
		for (Object e : c) r.add(e instanceof JsonElement ? (JsonElement) e : G.toJsonTree(e));
		return r;
	}

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonElement e : a) r.add(e.getAsJsonObject());
		return r;
	}

	static List<JsonObject> where(JsonArray a, Predicate<JsonObject> f) {
		return list(a).stream().filter(f).collect(Collectors.toList());
	}

	static <T> List<JsonObject> map(List<T> l, Function<T, JsonObject> f) {
		return l.stream().map(f).collect(Collectors.toList());
	}

	// newest first by a date key
	static List<JsonObject> desc(List<JsonObject> l, String k) {
		l.sort(Comparator.comparing((JsonObject m) -> s(m, k)).reversed());
		return l;
	}

	static JsonObject find(JsonArray a, String k, String v) {
		for (JsonObject e : list(a)) if (s(e, k).equals(v)) return e;
		return null;
	}

	static JsonObject ok(Object... kv) {
		JsonObject r = o(kv);
		r.addProperty("erron", "0");
		if (!r.has("msg")) r.addProperty("msg", "");
		return r;
	}

	// one page of a list by page|p and pagesize|limit; paging fields go to the envelope
	static JsonArray page(JsonObject env, Req q, List<?> all, int size) {
		int pg = Math.max(1, q.n(q.p.containsKey("p") ? "p" : "page", 1));
		size = Math.max(1, q.n(q.p.containsKey("limit") ? "limit" : "pagesize", size));
		int total = Math.max(1, (all.size() + size - 1) / size);
		env.addProperty("nowPage", "" + pg);
		env.addProperty("totalPage", "" + total);
		env.addProperty("nextPage", pg < total ? "" + (pg + 1) : "");
		return arr(all.subList(Math.min(all.size(), (pg - 1) * size), Math.min(all.size(), pg * size)));
	}

	static String now(String f) {
		return new java.text.SimpleDateFormat(f).format(new java.util.Date());
	}

	static String now() {
		return now("yyyy-MM-dd HH:mm");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// the BBCode the app writes, as the HTML it renders
	static String html(String s) {
		return esc(s).replaceAll("\\[url=([^\\]]*)\\]", "<a href=\"$1\">").replace("[/url]", "</a>")
			.replaceAll("\\[color=([^\\]]*)\\]", "<font color=\"$1\">").replace("[/color]", "</font>")
			.replaceAll("\\[size=[^\\]]*\\]", "<small>").replace("[/size]", "</small>")
			.replaceAll("\\[(/?[bi])\\]", "<$1>").replace("\n", "<br>");
	}

	// ---- users

	JsonObject user(String uid) {
		return find(users, "uid", uid);
	}

	String name(String uid) {
		JsonObject u = user(uid);
		return u == null ? "匿名" : s(u, "userName");
	}

	static String avatar(String uid) {
		return "{base}/img/avatar_" + uid + ".png";
	}

	JsonObject me(Req q, boolean need) throws Fail {
		String t = q.g("token");
		if (t.isEmpty()) {
			if (need) throw new Fail("000013", "请先登录");
			return null;
		}
		String[] k = tokens.get(t);
		if (k == null) throw new Fail("000013", "登录信息无效,请重新登录");
		if (Long.parseLong(k[1]) < System.currentTimeMillis()) {
			tokens.remove(t);
			throw new Fail("00006", "登录已过期,请重新登录");
		}
		return user(k[0]);
	}

	JsonObject signIn(JsonObject u, String msg) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, new String[] { s(u, "uid"), "" + (System.currentTimeMillis() + n(db, "tokenHours") * 3600000L) });
		u.addProperty("lastVisit", now());
		return ok("msg", msg, "token", t, "data", userView(u));
	}

	JsonObject userView(JsonObject u) {
		String id = s(u, "uid"), last = "";
		JsonArray ext = new JsonArray();
		for (JsonElement e : a(u, "ext")) ext.add(o("title", e.getAsJsonArray().get(0), "value", e.getAsJsonArray().get(1)));
		for (JsonObject t : list(threads)) for (JsonObject p : list(a(t, "posts")))
			if (s(p, "authorid").equals(id) && s(p, "dateline").compareTo(last) > 0) last = s(p, "dateline");
		return o("uid", id, "uId", id, "userName", s(u, "userName"), "email", s(u, "email"), "avtUrl", avatar(id),
			"friends", "" + a(u, "friends").size(), "threads", "" + where(threads, t -> s(t, "authorid").equals(id)).size(),
			"grouptitle", s(u, "grouptitle"), "regDate", s(u, "regDate"), "olTime", s(u, "olTime"), "lastVisit", s(u, "lastVisit"),
			"lastPost", last, "credits", s(u, "credits"), "extcreditsBeans", ext);
	}

	// ---- threads

	JsonObject thread(String tid) throws Fail {
		JsonObject t = find(threads, "tid", tid);
		if (t == null) throw new Fail("1", "帖子不存在或已被删除");
		return t;
	}

	static JsonObject last(JsonObject t) {
		JsonArray p = a(t, "posts");
		return p.get(p.size() - 1).getAsJsonObject();
	}

	static String firstPic(JsonObject t) {
		for (JsonObject p : list(a(t, "posts"))) {
			Matcher m = PIC.matcher(s(p, "message"));
			if (m.find()) return m.group(1);
			if (a(p, "attachments").size() > 0) return a(p, "attachments").get(0).getAsString();
		}
		return "";
	}

	// sticky first, then latest reply first
	List<JsonObject> ths(Predicate<JsonObject> f) {
		List<JsonObject> r = where(threads, f);
		r.sort(Comparator.comparing((JsonObject t) -> s(t, "displayOrder")).thenComparing(t -> s(last(t), "dateline")).reversed());
		return r;
	}

	List<JsonObject> beans(List<JsonObject> ts) {
		return map(ts, this::bean);
	}

	JsonObject bean(JsonObject t) {
		JsonObject l = last(t), act = t.getAsJsonObject("act");
		String pic = firstPic(t), d = s(t, "displayOrder");
		return o("tid", s(t, "tid"), "fid", s(t, "fid"), "typeid", s(t, "typeid"), "subject", esc(s(t, "subject")),
			"forumName", s(forums.get(s(t, "fid")), "title"), "author", name(s(t, "authorid")), "authorid", s(t, "authorid"),
			"dateline", s(t, "dateline"), "lastpost", s(l, "dateline"), "lastposter", name(s(l, "authorid")),
			"replies", "" + (a(t, "posts").size() - 1), "views", s(t, "views"), "attachment", pic.isEmpty() ? "0" : "2",
			"attachmenturl", pic, "displayOrder", d, "displayorder", d, "digest", s(t, "digest"),
			"act_time", s(act, "starttimefrom"), "expiration", s(act, "expiration"));
	}

	static JsonObject seg(int type, String msg) {
		return o("msgType", type, "imgType", type == 1 ? 1 : 0, "msg", msg);
	}

	static void text(JsonArray to, String s) {
		if (!s.trim().isEmpty()) to.add(seg(0, html(s.trim())));
	}

	// a [table] as the sheet layout the app reads: a JSON string holding rows as a JSON string
	static JsonObject table(String b) {
		JsonArray rows = new JsonArray();
		int max = 0;
		for (Matcher r = TR.matcher(b); r.find(); ) {
			JsonArray cells = new JsonArray();
			for (Matcher c = TD.matcher(r.group(1)); c.find(); ) {
				JsonArray content = new JsonArray();
				content.add(seg(0, html(c.group(1).trim())));
				cells.add(o("colSpan", 1, "rowSpan", 1, "content", content));
			}
			max = Math.max(max, cells.size());
			rows.add(o("cells", cells));
		}
		JsonObject t = seg(2, "");
		t.addProperty("layout", o("maxColumn", max, "maxRow", rows.size(), "rows", rows.toString()).toString());
		return t;
	}

	JsonObject post(JsonObject t, JsonObject q, int floor) {
		String m = s(q, "message"), tid = s(t, "tid"), au = s(q, "authorid");
		JsonArray block = new JsonArray(), msg = new JsonArray(), att = new JsonArray();
		for (Matcher mq = QUOTE.matcher(m); mq.find(); ) text(block, mq.group(1));
		m = QUOTE.matcher(m).replaceAll("");
		int at = 0;
		for (Matcher mm = IMG.matcher(m); mm.find(); at = mm.end()) {
			text(msg, m.substring(at, mm.start()));
			msg.add(mm.group(1) != null ? seg(1, mm.group(1).trim()) : table(mm.group(2)));
		}
		text(msg, m.substring(at));
		for (JsonElement e : a(q, "attachments")) att.add(o("url", e));
		JsonObject act = new JsonObject(), poll = new JsonObject();
		if (floor == 1 && t.has("act")) {
			act = t.getAsJsonObject("act").deepCopy();
			act.addProperty("tid", tid);
			act.addProperty("uid", s(t, "authorid"));
		}
		if (floor == 1 && t.has("poll")) {
			poll = t.getAsJsonObject("poll").deepCopy();
			poll.addProperty("tid", tid);
			for (JsonElement e : a(poll, "poll_option")) e.getAsJsonObject().addProperty("tid", tid);
		}
		return o("tid", tid, "pid", s(q, "pid"), "author", name(au), "authorid", au, "avatarUrl", avatar(au),
			"title", floor == 1 ? s(t, "subject") : "", "urls", "{base}/Mobile/Wap/index/thread/" + tid + ".html",
			"dateline", s(q, "dateline"), "nofollowUrl", "{base}/Mobile/Wap/index/user/" + au + ".html", "floor", floor,
			"block", block, "message", msg, "attachments", att, "videoUrls", a(q, "videoUrls"), "act", act, "poll", poll);
	}

	JsonObject detail(Req q, boolean authorOnly) throws Fail {
		me(q, false);
		JsonObject t = thread(q.g("tid")), r = ok();
		List<JsonObject> ps = list(a(t, "posts")), out = new ArrayList<>();
		if (q.n("page", 1) == 1) t.addProperty("views", n(t, "views") + 1);
		for (int i = 0; i < ps.size(); i++)
			if (!authorOnly || s(ps.get(i), "authorid").equals(s(t, "authorid"))) out.add(post(t, ps.get(i), i + 1));
		List<String> nav = new ArrayList<>();
		for (JsonObject f = forums.get(s(t, "fid")); f != null; f = forums.get(s(f, "fup"))) nav.add(0, s(f, "title"));
		r.add("data", o("navigation", nav, "forummsginfo", page(r, q, out, 10)));
		return r;
	}

	void addPost(JsonObject t, JsonObject u, String msg) throws Fail {
		if (msg.isEmpty()) throw new Fail("1", "内容不能为空");
		a(t, "posts").add(o("pid", "" + ++seq, "authorid", s(u, "uid"), "dateline", now(), "message", msg));
	}

	int today(String fid) {
		int c = 0;
		for (JsonObject t : where(threads, t -> s(t, "fid").equals(fid)))
			for (JsonObject p : list(a(t, "posts"))) if (s(p, "dateline").startsWith(now("yyyy-MM-dd"))) c++;
		return c;
	}

	JsonObject node(JsonObject f) {
		String fid = s(f, "fid"), title = s(f, "title");
		int depth = n(f, "depth");
		JsonArray ch = new JsonArray(), tc = new JsonArray();
		for (JsonObject c : list(a(f, "childrens"))) ch.add(node(c));
		for (JsonObject c : list(a(f, "threadclass"))) tc.add(o("fid", fid, "fup", fid, "typeid", s(c, "typeid"), "type", "", "title", s(c, "title")));
		return o("fid", fid, "fup", s(f, "fup"), "type", depth == 0 ? "group" : depth == 1 ? "forum" : "sub", "typeid", "", "title", title,
			"name", title, "urls", "{base}/Mobile/Wap/index/forum/" + fid + ".html", "imgurl", "{base}/img/forum_" + fid + ".png",
			"todayposts", "" + today(fid), "childrens", ch, "threadclass", tc);
	}

	// ---- favourites, notices, sign-in, IM

	Object fav(Req q, String kind) throws Fail {
		JsonObject u = me(q, true);
		String id = q.g("id");
		if (kind.equals("tid") ? find(threads, "tid", id) == null : !forums.containsKey(id)) throw new Fail("1", "收藏的内容不存在");
		for (JsonObject f : list(a(u, "favs"))) if (s(f, "kind").equals(kind) && s(f, "id").equals(id)) throw new Fail("1", "您已经收藏过了");
		a(u, "favs").add(o("favid", "" + ++seq, "kind", kind, "id", id));
		return ok("msg", "收藏成功");
	}

	Object favs(Req q, String kind) throws Fail {
		JsonObject u = me(q, true), r = ok();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject f : where(a(u, "favs"), f -> s(f, "kind").equals(kind))) {
			JsonObject v, t = find(threads, "tid", s(f, "id")), fo = forums.get(s(f, "id"));
			if (kind.equals("tid") && t != null) v = bean(t);
			else if (fo != null) v = o("fid", s(fo, "fid"), "forumname", s(fo, "title"), "title", s(fo, "title"),
				"icon", "{base}/img/forum_" + s(fo, "fid") + ".png", "todayposts", "" + today(s(fo, "fid")));
			else continue;
			v.addProperty("favid", s(f, "favid"));
			out.add(0, v);
		}
		r.add("data", o("favoriteList", page(r, q, out, 20)));
		return r;
	}

	List<JsonObject> notices(JsonObject u) {
		return desc(where(d("notices"), m -> s(m, "to").isEmpty() || s(m, "to").equals(s(u, "uid"))), "dateline");
	}

	boolean read(JsonObject u, JsonObject m) {
		return a(u, "read").contains(m.get("id"));
	}

	JsonObject signData(JsonObject u) {
		String day = now("yyyy-MM-dd");
		JsonObject sg = u.getAsJsonObject("sign");
		JsonArray emots = new JsonArray(), mrcs = new JsonArray();
		for (JsonElement e : d("emots"))
			emots.add(o("qdxq", e.getAsJsonArray().get(0), "name", e.getAsJsonArray().get(1), "imgurl", "{base}/img/emot_" + e.getAsJsonArray().get(0).getAsString() + ".gif"));
		for (JsonObject v : where(users, v -> v.has("sign"))) {
			JsonObject m = v.getAsJsonObject("sign").deepCopy();
			m.addProperty("uid", s(v, "uid"));
			m.addProperty("username", s(v, "userName"));
			m.addProperty("todaysignin", s(m, "day").equals(day) ? "1" : "0");
			m.addProperty("level", "[LV." + (n(m, "days") / 10 + 1) + "]");
			mrcs.add(m);
		}
		long signed = where(users, v -> v.has("sign") && s(v.getAsJsonObject("sign"), "day").equals(day)).size();
		boolean done = sg != null && s(sg, "day").equals(day);
		return o("pluginid", "dsu_paulsign", "todaysignin", done ? "1" : "0", "message", "今天已有 <b>" + signed + "</b> 人签到"
			+ (sg == null ? "" : ",您累计签到 <b>" + s(sg, "days") + "</b> 天,本月 <b>" + s(sg, "mdays") + "</b> 天"),
			"emots", emots, "fastreplytext", d("fastreplytext"), "mrcs", mrcs, "emottops", new JsonArray());
	}

	JsonObject imUser(JsonObject u, JsonObject viewer) {
		String id = s(u, "uid");
		JsonObject marks = viewer == null ? null : viewer.getAsJsonObject("remarks");
		int dist = 0;
		if (viewer != null && !s(viewer, "lat").isEmpty() && !s(u, "lat").isEmpty()) {
			double la1 = Math.toRadians(Double.parseDouble(s(viewer, "lat"))), la2 = Math.toRadians(Double.parseDouble(s(u, "lat"))),
				dl = Math.toRadians(Double.parseDouble(s(u, "lng")) - Double.parseDouble(s(viewer, "lng")));
			dist = (int) (6371000 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl))));
		}
		return o("imName", "u" + id, "nickname", s(u, "userName"), "titleName", marks != null && marks.has(id) ? s(marks, id) : s(u, "userName"),
			"icon", avatar(id), "fromName", s(db, "siteName"), "distance", dist,
			"status", viewer != null && a(viewer, "friends").contains(u.get("uid")) ? "1" : "0");
	}

	// the IM caller by im_name and im_token
	JsonObject imMe(Req q) {
		JsonObject u = user(q.g("im_name").replaceFirst("^u", ""));
		return u != null && s(u, "imToken").equals(q.g("im_token")) ? u : null;
	}

	static JsonObject im(String code, String msg, Object result) {
		return o("code", code, "resultMsg", msg, "message", msg, "result", result);
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}

	// ry_token as the app decrypts it: AES/ECB with the first 16 bytes of md5hex(appKey) + salt, Base64
	String ryToken(String plain) throws Exception {
		byte[] k = Arrays.copyOf((md5(s(db, "imAppKey")) + "KEY_SALT_PLACEHOLDER").getBytes(UTF_8), 16);
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
		return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(UTF_8)));
	}

	// ---- community

	JsonObject rssItem(JsonObject acc, JsonObject i) {
		String id = s(i, "id"), pic = "{base}/img/rss" + id + "_300x200.jpg";
		return o("id", id, "title", s(i, "title"), "publishtime", s(i, "publishtime"), "imgurl", pic, "imgUrl", pic,
			"sourceurl", "{base}/Mobile/Wap/index/" + s(acc, "id") + "/0/" + id + ".html");
	}

	JsonObject deal(JsonObject d) {
		return o("id", s(d, "id"), "title", s(d, "title"), "addr", s(d, "addr"), "image", "1", "imageUrl", "{base}/img/deal" + s(d, "id") + "_200x150.jpg",
			"views", s(d, "views"), "type", s(d, "type"), "tid", s(d, "tid"), "fid", s(d, "fid"), "lat", s(d, "lat"), "lng", s(d, "lng"));
	}

	JsonObject pic(JsonObject p) {
		return o("id", s(p, "id"), "title", s(p, "title"), "imgUrl", "{base}/img/pic" + s(p, "id") + "_400x300.jpg", "digg", s(p, "digg"), "bury", s(p, "bury"));
	}

	JsonObject ads(String list) {
		return o("isscroll", "1", "data", arr(where(d("ads"), v -> s(v, "list").equals(list))));
	}

	JsonObject update(Req q, boolean fix) {
		JsonObject v = db.getAsJsonObject("version");
		boolean newer = fix ? q.n("fixVersion", 0) < n(v, "fixVersion") : q.n("versionCode", 0) < n(v, "versionCode");
		return o("data", o("neekUpdate", "" + newer, "updateUrl", "{base}/files/" + s(v, "fileName"), "versionCode", s(v, "versionCode"),
			"versionShow", s(v, "versionShow"), "fileSize", "" + files.get("/files/" + s(v, "fileName")).length, "fileName", s(v, "fileName"), "content", s(v, "content")));
	}

	Object skin(String name) throws Exception {
		String color = s(db.getAsJsonObject("skins"), name);
		if (color.isEmpty()) return null;
		return new Out(200, "application/zip", zip(name + "/config.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><theme name=\"" + name + "\" version=\"1\"/>",
			name + "/colors.xml", "<resources><color name=\"titlebar_back\">" + color + "</color><color name=\"titlebar_title_text\">#FFFFFF</color></resources>"), null);
	}

	static String web(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
			+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	// web pages under the base URL: the forum home, Mobile/Wap/index/thread/<tid>.html, and a page naming any other path
	Object site(Req q) {
		String path = q.x.getRequestURI().getPath();
		JsonObject t = find(threads, "tid", path.replaceAll(".*/thread/(\\d+)\\.html$", "$1"));
		StringBuilder b = new StringBuilder();
		if (path.length() < 2) {
			for (JsonObject x : ths(x -> true))
				b.append("<p><a href=\"{base}/Mobile/Wap/index/thread/").append(s(x, "tid")).append(".html\">").append(esc(s(x, "subject"))).append("</a></p>");
			return web(s(db, "siteName"), b.toString());
		}
		if (t == null) return web(s(db, "siteName"), esc(path));
		for (JsonObject x : list(a(t, "posts")))
			b.append("<p><b>").append(esc(name(s(x, "authorid")))).append("</b> ").append(s(x, "dateline")).append("<br>")
				.append(html(s(x, "message")).replaceAll("\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\" width=\"100%\">")).append("</p>");
		return web(s(t, "subject"), b.toString());
	}

	// ---- the endpoints, by ApiPaths key

	void routes() {
		api.put("", this::site);
		api.put("Mobile", this::site);
		api.put("img", q -> {
			byte[] b = img(q.x.getRequestURI().getPath().substring(5));
			return b == null ? null : file(q, q.x.getRequestURI().getPath(), b);
		});
		api.put("files", q -> {
			byte[] b = files.get(q.x.getRequestURI().getPath());
			return b == null ? null : file(q, q.x.getRequestURI().getPath(), b);
		});
		api.put("startUpPath", q -> {
			JsonObject st = db.getAsJsonObject("startup");
			JsonArray cover = new JsonArray();
			cover.add(o("imgUrl", "{base}/img/" + s(st, "cover"), "imgLength", "" + img(s(st, "cover")).length));
			return o("sdk_config", st.get("sdk_config"), "cdn", o("data", o("cdn", "{base}/files/")), "cover", o("status", "0", "data", cover),
				"push_ad", ads("2"), "ad", ads("1"), "version", update(q, false), "getFixVersion", update(q, true), "tail", o("data", st.get("tail")),
				"home", st.get("home"), "plazaTitles", "", "getSiteSearchSwitch", s(st, "search"), "getPicSwitch", s(st, "pic"));
		});
		api.put("custominfoPath", q -> ok("data", d("floors")));
		api.put("usercountPath", q -> {
			d("devices").add(G.toJsonTree(q.p));
			return ok();
		});
		api.put("updatePath", q -> update(q, false));
		api.put("getFixVersion", q -> update(q, true));
		api.put("uploadLogPath", q -> q.g("log").isEmpty() ? "false" : "true");
		api.put("feedback", q -> {
			if (q.g("content").isEmpty()) return "0";
			d("feedback").add(G.toJsonTree(q.p));
			return "1";
		});
		api.put("adPath", q -> ads(q.g("type")));
		api.put("newAdPath", q -> ads("3"));
		api.put("adcountPath", q -> {
			JsonObject ad = find(d("ads"), "adID", q.g("adid"));
			if (ad == null) throw new Fail("1", "广告不存在");
			ad.addProperty("clicks", n(ad, "clicks") + 1);
			return ok();
		});
		api.put("push", q -> {
			JsonObject t = ths(x -> true).stream().max(Comparator.comparing(x -> s(x, "dateline"))).get();
			return o("data", o("pushType", "1", "tid", s(t, "tid"), "title", s(t, "subject"), "url", "{base}/Mobile/Wap/index/thread/" + s(t, "tid") + ".html", "remark", "thread-" + s(t, "tid")));
		});
		api.put("torvivexPush", q -> o("data", db.get("push")));

		api.put("loginPath", q -> {
			JsonObject u = find(users, "userName", q.g("username"));
			if (u == null || !s(u, "password").equals(q.g("password"))) throw new Fail("1", "用户名或密码错误");
			return signIn(u, "登录成功");
		});
		api.put("registerPath", q -> {
			String name = q.g("username"), pw = q.g("password");
			if (name.isEmpty() || pw.isEmpty()) throw new Fail("1", "用户名和密码不能为空");
			if (!pw.equals(q.g("password2"))) throw new Fail("1", "两次输入的密码不一致");
			if (!q.g("email").contains("@")) throw new Fail("1", "邮箱格式不正确");
			if (find(users, "userName", name) != null) throw new Fail("1", "该用户名已被注册");
			JsonObject u = o("uid", "" + ++seq, "userName", name, "password", pw, "email", q.g("email"), "grouptitle", "新手上路",
				"regDate", now("yyyy-MM-dd"), "credits", "0", "ext", new JsonArray());
			users.add(u);
			return signIn(u, "注册成功");
		});
		// the login URL sends the WebView on to the authorisation page; its form posts back to the callback,
		// whose page carries the loginPath reply
		api.put("qqLoginPath", q -> {
			if (!q.g("op").equals("callback")) return URI.create("/qqAuthorize");
			JsonObject u = find(users, "userName", q.g("username"));
			JsonObject r = u != null && s(u, "password").equals(q.g("password")) ? signIn(u, "登录成功") : o("erron", "1", "msg", "用户名或密码错误");
			return web(s(r, "msg"), esc(r.toString()));
		});
		api.put("qqAuthorize", q -> web("QQ帐号授权", "<form method=\"post\" action=\"{base}/qqLoginPath?mod=login&op=callback\"><input name=\"username\"><input name=\"password\" type=\"password\"><input type=\"submit\" value=\"授权并登录\"></form>"));
		api.put("userInfoPath", q -> {
			JsonObject me = me(q, false), u = q.g("uid").isEmpty() ? me : user(q.g("uid"));
			if (u == null) throw new Fail("1", "用户不存在");
			return ok("data", userView(u));
		});
		api.put("home.php", q -> q.g("file").isEmpty() ? ok("msg", "没有收到头像文件") : ok("msg", "头像已上传", "url", q.g("file")));
		api.put("picUpload", q -> {
			Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(q.h("Content-Range"));
			if (!m.find()) return new Out(400, "text/plain", "no Content-Range".getBytes(), null);
			int from = Integer.parseInt(m.group(1)), total = Integer.parseInt(m.group(3));
			String sid = q.h("Session-ID");
			byte[] b = chunks.get(sid);
			if (b == null || b.length != total) chunks.put(sid, b = new byte[total]);
			System.arraycopy(q.body, 0, b, from, Math.min(q.body.length, total - from));
			if (from + q.body.length < total) return new Out(201, "text/plain", new byte[0], null);
			chunks.remove(sid);
			JsonArray data = new JsonArray();
			data.add(o("imgUrl", store(sid.isEmpty() ? "pic.jpg" : sid, b)));
			return ok("data", data);
		});

		api.put("forumListTreePath", q -> {
			me(q, false);
			JsonArray l = new JsonArray();
			for (JsonElement f : d("forums")) l.add(node(f.getAsJsonObject()));
			return ok("data", o("forumlist", l));
		});
		api.put("viewThreadListPath", q -> {
			me(q, false);
			String fid = q.g("fid"), ty = q.g("typeid");
			JsonObject f = forums.get(fid), r = ok();
			if (f == null) throw new Fail("1", "版块不存在");
			JsonArray sub = new JsonArray(), tc = new JsonArray();
			for (JsonObject c : list(a(f, "childrens"))) sub.add(o("fid", s(c, "fid"), "title", s(c, "title"), "todayposts", "" + today(s(c, "fid"))));
			for (JsonObject c : list(a(f, "threadclass")))
				tc.add(o("typeid", s(c, "typeid"), "title", s(c, "title"), "nums", "" + where(threads, t -> s(t, "fid").equals(fid) && s(t, "typeid").equals(s(c, "typeid"))).size()));
			List<JsonObject> ts = ths(t -> (s(t, "fid").equals(fid) || s(t, "displayOrder").equals("3")) && (ty.isEmpty() || s(t, "typeid").equals(ty)));
			r.add("data", o("forumlist", page(r, q, beans(ts), 20), "subforumlist", sub, "threadclass", tc));
			return r;
		});
		api.put("focusListPath", q -> {
			me(q, false);
			String order = q.g("order");
			List<JsonObject> ts = ths(t -> !order.equals("act") || t.has("act"));
			if (order.equals("digest")) ts.removeIf(t -> !s(t, "digest").equals("1"));
			if (order.equals("pic")) ts.removeIf(t -> firstPic(t).isEmpty());
			if (order.equals("new") || order.equals("act")) desc(ts, "dateline");
			if (order.equals("hot")) ts.sort(Comparator.comparing((JsonObject t) -> n(t, "views")).reversed());
			JsonObject r = ok();
			r.add("data", o("forumlist", page(r, q, beans(ts), 20)));
			return r;
		});
		api.put("viewThreadPath", q -> detail(q, false));
		api.put("checkAuthorReplyPath", q -> detail(q, true));
		api.put("replyThreadPath", q -> {
			JsonObject u = me(q, true), t = thread(q.g("tid"));
			addPost(t, u, q.g("message"));
			if (!s(t, "authorid").equals(s(u, "uid")))
				d("reminds").add(o("id", "" + ++seq, "uid", s(t, "authorid"), "tid", s(t, "tid"), "page", "" + ((a(t, "posts").size() - 1) / 10 + 1),
					"note", s(u, "userName") + " 回复了您的帖子 " + s(t, "subject"), "news", 1, "dateline", now(), "authorid", s(u, "uid")));
			return ok("msg", "回复成功");
		});
		api.put("reportPath", q -> {
			JsonObject u = me(q, true);
			thread(q.g("tid"));
			d("reports").add(o("tid", q.g("tid"), "uid", s(u, "uid"), "message", q.g("message"), "dateline", now()));
			return ok("msg", "举报成功,感谢您的反馈");
		});
		api.put("newThreadPath", q -> {
			JsonObject u = me(q, true);
			if (!forums.containsKey(q.g("fid")) || n(forums.get(q.g("fid")), "depth") == 0) throw new Fail("1", "请选择要发帖的版块");
			if (q.g("subject").isEmpty()) throw new Fail("1", "标题不能为空");
			JsonObject t = o("tid", "" + ++seq, "fid", q.g("fid"), "typeid", q.g("typeid"), "subject", q.g("subject"), "authorid", s(u, "uid"),
				"dateline", now(), "views", 0, "displayOrder", "0", "posts", new JsonArray());
			addPost(t, u, q.g("message"));
			threads.add(t);
			return ok("msg", "发帖成功", "data", o("tid", s(t, "tid")));
		});
		api.put("saveFavThreadPath", q -> fav(q, "tid"));
		api.put("saveFavForumPath", q -> fav(q, "fid"));
		api.put("deleFavPath", q -> {
			JsonObject u = me(q, true);
			List<String> ids = Arrays.asList(q.g("favorite").split(","));
			JsonArray keep = arr(where(a(u, "favs"), f -> !ids.contains(s(f, "favid"))));
			if (keep.size() == a(u, "favs").size()) throw new Fail("1", "没有找到要删除的收藏");
			u.add("favs", keep);
			return ok("msg", "删除成功");
		});
		api.put("myFavThreadPath", q -> favs(q, "tid"));
		api.put("myFavForumPath", q -> favs(q, "fid"));
		api.put("myThreadPath", q -> {
			JsonObject u = me(q, true), r = ok();
			r.add("data", page(r, q, beans(desc(where(threads, t -> s(t, "authorid").equals(s(u, "uid"))), "dateline")), 20));
			return r;
		});
		api.put("searchThreadPath", q -> {
			me(q, false);
			String kw = q.g("kw").toLowerCase();
			if (kw.isEmpty()) throw new Fail("1", "请输入搜索关键字");
			JsonObject r = ok();
			r.add("data", page(r, q, beans(ths(t -> s(t, "subject").toLowerCase().contains(kw)
				|| list(a(t, "posts")).stream().anyMatch(p -> s(p, "message").toLowerCase().contains(kw)))), 20));
			return r;
		});

		api.put("noticeNumPath", q -> {
			JsonObject u = me(q, true);
			return ok("data", o("mypost", where(d("reminds"), m -> s(m, "uid").equals(s(u, "uid")) && n(m, "news") == 1).size(),
				"pm", notices(u).stream().filter(m -> !read(u, m)).count()));
		});
		api.put("personalMsgPath", q -> {
			JsonObject u = me(q, true), r = ok();
			List<JsonObject> l = map(notices(u), m -> o("id", s(m, "id"), "message", esc(s(m, "message")), "status", read(u, m) ? 1 : 0,
				"dateline", s(m, "dateline"), "author", name(s(m, "authorid")), "authoravatar", avatar(s(m, "authorid"))));
			r.add("data", page(r, q, l, 20));
			return r;
		});
		api.put("personalMsgDetailPath", q -> {
			JsonObject u = me(q, true), m = find(d("notices"), "id", q.g("pmid"));
			if (m == null || !notices(u).contains(m)) throw new Fail("1", "消息不存在");
			if (!read(u, m)) a(u, "read").add(m.get("id"));
			return ok("data", o("author", name(s(m, "authorid")), "dateline", s(m, "dateline"), "message", esc(s(m, "message")), "authoravatar", avatar(s(m, "authorid"))));
		});
		api.put("personalNoticePath", q -> {
			JsonObject u = me(q, true), r = ok();
			List<JsonObject> mine = desc(where(d("reminds"), m -> s(m, "uid").equals(s(u, "uid"))), "dateline");
			List<JsonObject> l = map(mine, m -> o("tid", s(m, "tid"), "page", s(m, "page"), "note", esc(s(m, "note")), "news", n(m, "news"),
				"dateline", s(m, "dateline"), "author", name(s(m, "authorid")), "authorid", s(m, "authorid"), "authoravatar", avatar(s(m, "authorid"))));
			r.add("data", page(r, q, l, 20));
			for (JsonObject m : mine) m.addProperty("news", 0);
			return r;
		});
		api.put("getSignPluginPath", q -> ok("data", signData(me(q, true))));
		api.put("signPath", q -> {
			JsonObject u = me(q, true), sg = u.getAsJsonObject("sign");
			String day = now("yyyy-MM-dd");
			boolean done = sg != null && s(sg, "day").equals(day);
			if (!q.p.containsKey("qdxq")) return ok("msg", done ? "您今天已经签到过了" : "您今天还没有签到");
			if (done) throw new Fail("1", "您今天已经签到过了,请明天再来");
			int reward = n(db, "signReward");
			if (sg == null) u.add("sign", sg = o("days", 0, "mdays", 0, "day", ""));
			sg.addProperty("mdays", s(sg, "day").startsWith(day.substring(0, 7)) ? n(sg, "mdays") + 1 : 1);
			sg.addProperty("days", n(sg, "days") + 1);
			sg.addProperty("day", day);
			sg.addProperty("time", now());
			sg.addProperty("qdxq", q.g("qdxq"));
			sg.addProperty("todaysay", q.g("todaysay"));
			sg.addProperty("lastreward", reward);
			u.addProperty("credits", n(u, "credits") + reward);
			return ok("msg", "签到成功,获得 " + reward + " 积分");
		});

		api.put("getRead", q -> {
			JsonObject cats = db.getAsJsonObject("cats"), acc0 = null;
			List<JsonObject> jiong = where(d("pics"), p -> s(p, "cat").equals(s(cats, "jiong"))), meng = where(d("pics"), p -> s(p, "cat").equals(s(cats, "meng")));
			JsonArray feed = new JsonArray(), dy = new JsonArray(), jokes = d("jokes");
			feed.add(o("mark", "mjtj", "jiong", map(jiong, this::pic), "meng", map(meng, this::pic),
				"childs", arr(List.of(o("mark", "jiong", "id", s(cats, "jiong")), o("mark", "meng", "id", s(cats, "meng"))))));
			if (jokes.size() > 0) {
				JsonObject j = jokes.get(jokes.size() - 1).getAsJsonObject();
				feed.add(o("mark", "mrbx", "id", s(j, "cat"), "mrbx", o("id", s(j, "id"), "title", s(j, "title"), "content", s(j, "content"))));
			}
			feed.add(o("mark", "xzys"));
			for (JsonObject acc : list(d("rss"))) {
				JsonArray items = a(acc, "items");
				dy.add(o("id", s(acc, "id"), "name", s(acc, "name"), "mark", "dy", "imageUrl", "{base}/img/rss_" + s(acc, "id") + ".png",
					"sourceurl", "{base}/Mobile/Wap/index/dy/" + s(acc, "id") + ".html", "content", rssItem(acc, items.get(items.size() - 1).getAsJsonObject())));
			}
			feed.add(o("mark", "dy", "childs", dy));
			return o("feed", feed);
		});
		api.put("rssList", q -> {
			JsonObject acc = find(d("rss"), "id", q.g("id"));
			List<JsonObject> l = new ArrayList<>();
			if (acc != null) for (JsonObject i : list(a(acc, "items"))) l.add(0, rssItem(acc, i));
			return o("data", l);
		});
		api.put("rssDetail", q -> {
			for (JsonObject acc : list(d("rss"))) for (JsonObject i : list(a(acc, "items")))
				if (s(i, "id").equals(q.g("id"))) return o("data", o("id", s(i, "id"), "title", s(i, "title"), "content", s(i, "content"), "sourceurl", s(rssItem(acc, i), "sourceurl")));
			return o("data", null);
		});
		api.put("getJokeInfoPath", q -> {
			List<JsonObject> l = where(d("jokes"), j -> s(j, "cat").equals(q.g("id")));
			Collections.reverse(l);
			JsonObject r = new JsonObject();
			r.add("data", page(r, q, l, 10));
			return r;
		});
		api.put("getHoroscopePath", q -> {
			JsonObject h = db.getAsJsonObject("horoscope");
			JsonArray l = new JsonArray(), c = a(h, "colors"), st = a(h, "stars"), ln = a(h, "lines");
			String day = now("yyyyMMdd");
			for (int i = 0; i < 12; i++) {
				Random r = new Random((day + i).hashCode());
				l.add(o("zongHe", "" + (1 + r.nextInt(5)), "aiQing", "" + (1 + r.nextInt(5)), "gongZuo", "" + (1 + r.nextInt(5)), "liCai", "" + (1 + r.nextInt(5)),
					"jianKang", (60 + r.nextInt(40)) + "%", "shangTan", (50 + r.nextInt(50)) + "%", "yanSe", c.get(r.nextInt(c.size())), "shuZi", "" + r.nextInt(10),
					"suPei", st.get(r.nextInt(12)), "lotConts", ln.get(r.nextInt(ln.size())), "dayOfInfo", day));
			}
			return o("data", l);
		});
		api.put("getPicList", q -> {
			List<JsonObject> l = map(where(d("pics"), p -> s(p, "cat").equals(q.g("id"))), this::pic);
			Collections.reverse(l);
			JsonObject r = new JsonObject();
			r.add("data", page(r, q, l, 10));
			return r;
		});
		api.put("getPicVeiw", q -> {
			JsonObject p = find(d("pics"), "id", q.g("id"));
			if (p == null) return o("data", null);
			JsonArray cm = new JsonArray();
			for (JsonElement e : a(p, "comments")) {
				JsonArray c = e.getAsJsonArray();
				JsonObject u = find(users, "userName", c.get(0).getAsString());
				cm.add(o("userName", c.get(0), "commentTime", c.get(1), "commentContent", c.get(2), "userAvatar", u == null ? "" : avatar(s(u, "uid"))));
			}
			JsonObject v = pic(p);
			v.addProperty("content", s(p, "content"));
			v.addProperty("sourceFrom", s(p, "sourceFrom"));
			v.add("commentList", cm);
			return o("data", v);
		});
		api.put("setDigBury", q -> {
			JsonObject p = find(d("pics"), "id", q.g("id"));
			String k = q.g("type");
			if (p == null || !(k.equals("digg") || k.equals("bury"))) throw new Fail("1", "参数错误");
			p.addProperty(k, n(p, k) + 1);
			return ok("digg", s(p, "digg"), "bury", s(p, "bury"));
		});
		api.put("getLife", q -> {
			JsonArray l = new JsonArray();
			for (JsonObject p : list(d("life"))) {
				JsonArray ch = new JsonArray();
				for (JsonObject c : list(a(p, "childs")))
					ch.add(o("id", s(c, "id"), "parentid", s(p, "id"), "name", s(c, "name"), "image", "{base}/img/life_" + s(c, "id") + ".png", "desc", s(c, "desc")));
				l.add(o("id", s(p, "id"), "parentid", "0", "name", s(p, "name"), "childs", ch));
			}
			return o("plaze", l);
		});
		api.put("plazaListPath", q -> o("data", map(where(d("deals"), d -> q.g("id").isEmpty() || s(d, "cat").equals(q.g("id"))), this::deal)));
		api.put("plazaSearch", q -> o("data", map(where(d("deals"), d -> (q.g("id").isEmpty() || s(d, "cat").equals(q.g("id")))
			&& (s(d, "title") + s(d, "addr") + s(d, "deputytitle")).contains(q.g("keyword"))), this::deal)));
		api.put("plazaContent", q -> {
			JsonObject d = find(d("deals"), "id", q.g("id"));
			if (d == null) return o("data", "");
			JsonObject v = new JsonObject();
			for (String k : "id title deputytitle author dateline content addr phone lat lng starttime endtime".split(" ")) v.addProperty(k, s(d, k));
			return o("data", v);
		});
		api.put("updateView", q -> {
			JsonObject d = find(d("deals"), "id", q.g("id"));
			if (d == null) throw new Fail("1", "内容不存在");
			d.addProperty("views", n(d, "views") + 1);
			return ok();
		});
		api.put("getResource", q -> {
			JsonArray res = d("resources").deepCopy();
			for (JsonElement g : res) for (JsonElement e : a(g.getAsJsonObject(), "list")) {
				JsonObject i = e.getAsJsonObject();
				byte[] b = files.get(s(i, i.has("apkUrl") ? "apkUrl" : "url").replace("{base}", ""));
				String size = b == null ? "" : String.format("%.2f", b.length / 1048576.0); // the app adds "M"
				i.addProperty("icon", "{base}/img/res_" + s(i, "id") + ".png");
				i.addProperty(i.has("apkUrl") ? "apkSize" : "size", size);
			}
			return o("resource", res);
		});
		api.put("setResource", q -> {
			for (JsonObject g : list(d("resources"))) {
				JsonObject i = find(a(g, "list"), "id", q.g("id"));
				if (i != null) {
					i.addProperty("downloads", "" + (n(i, "downloads") + 1));
					return ok();
				}
			}
			throw new Fail("1", "资源不存在");
		});

		api.put("getImInfo", q -> {
			JsonObject u;
			try {
				u = me(q, true);
			} catch (Fail f) {
				return im("401", f.getMessage(), null);
			}
			if (!u.has("imToken")) u.addProperty("imToken", UUID.randomUUID().toString().replace("-", ""));
			// no position yet: empty or any numeric zero ("0", "0.0")
			if (!q.g("latitude").matches("-?0*\\.?0*")) {
				u.addProperty("lat", q.g("latitude"));
				u.addProperty("lng", q.g("longitude"));
			}
			JsonArray fr = new JsonArray();
			for (JsonElement e : a(u, "friends")) if (user(e.getAsString()) != null) fr.add(imUser(user(e.getAsString()), u));
			return im("200", "", o("im_name", "u" + s(u, "uid"), "im_token", s(u, "imToken"), "ry_token", ryToken("ry-u" + s(u, "uid") + "-" + s(u, "imToken")), "my_friend", fr));
		});
		api.put("updateImLocation", q -> {
			JsonObject u = imMe(q);
			if (u == null) return im("401", "im_token无效", null);
			u.addProperty("lat", q.g("latitude"));
			u.addProperty("lng", q.g("longitude"));
			u.addProperty("visible", q.g("visible"));
			return im("200", "", null);
		});
		api.put("getImUsers", q -> {
			JsonObject me = imMe(q);
			if (me == null) return im("401", "im_token无效", null);
			JsonArray l = new JsonArray();
			for (String name : q.g("queryUsers").split(",")) {
				JsonObject u = user(name.replaceFirst("^u", ""));
				if (u != null) l.add(imUser(u, me));
			}
			return im("200", "", l);
		});
		api.put("searchImUser", q -> {
			JsonObject me = imMe(q);
			return im("200", "", map(where(users, u -> !q.g("userName").isEmpty() && s(u, "userName").contains(q.g("userName"))), u -> imUser(u, me)));
		});
		api.put("updateImRemark", q -> {
			JsonObject me = imMe(q), u = user(q.g("userId").replaceFirst("^u", ""));
			if (me == null || u == null) return im("401", me == null ? "im_token无效" : "用户不存在", null);
			if (!me.has("remarks")) me.add("remarks", new JsonObject());
			me.getAsJsonObject("remarks").addProperty(s(u, "uid"), q.g("remark"));
			return im("200", "修改成功", arr(List.of(imUser(u, me))));
		});
		api.put("getNearbyImUsers", q -> {
			JsonObject me = imMe(q);
			if (me == null) return im("401", "im_token无效", null);
			List<JsonObject> l = map(where(users, u -> u != me && s(u, "visible").equals("1") && !s(u, "lat").isEmpty()), u -> imUser(u, me));
			l.sort(Comparator.comparing(u -> n(u, "distance")));
			int from = Math.min(l.size(), Math.max(0, q.n("index", 0)));
			return im("200", "", arr(l.subList(from, Math.min(l.size(), from + 20))));
		});
	}
}
