/*
 * Stand-in for the news app's backend, which can't be had: the state and the endpoints behind
 * NewsServer. Seeded from stubs/news-seed.json, kept in memory, changed by the calls.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class NewsStore {

	/** A failed call: the reply gets code "1" and this message. */
	static final class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	/** An uploaded file part of a multipart request. */
	static final class Part {
		final String name, fileName;
		final byte[] data;

		Part(String name, String fileName, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.data = data;
		}
	}

	private static final int PAGE_SIZE = 10;
	private static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject o) -> text(o, "createTime")).reversed();
	private static final String[] OPENID_KEYS = {null, "QqOpenId", "SinaOpenId", "WxOpenId"};
	private static final String[] OPENID_FIELDS = {null, "qqOpenId", "sinaOpenId", "wxOpenId"};

	private final JsonArray categories, keywords;
	private final List<Integer> initCategoryIds = new ArrayList<>();
	private final List<JsonObject> users, articles, comments, posts, newsComments, messages;
	/** Per-user id sets, key = kind + ":" + userId (collect, praise, articlePraise, newsCollect, newsPraise, newsCommentPraise). */
	private final Map<String, Set<String>> marks = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final List<String> feedbacks = new ArrayList<>();
	private int nextId = 10000;

	NewsStore(String seedPath) throws IOException {
		JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(seedPath), StandardCharsets.UTF_8)).getAsJsonObject();
		categories = seed.getAsJsonArray("categories");
		keywords = seed.getAsJsonArray("keywords");
		seed.getAsJsonArray("initCategoryIds").forEach(e -> initCategoryIds.add(e.getAsInt()));
		users = list(seed, "users");
		articles = list(seed, "articles");
		comments = list(seed, "comments");
		posts = list(seed, "posts");
		newsComments = list(seed, "newsComments");
		messages = list(seed, "messages");
		for (String kind : new String[] {"collects", "newsCollects"}) {
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject(kind).entrySet()) {
				e.getValue().getAsJsonArray().forEach(id -> marks(kind.substring(0, kind.length() - 1), e.getKey()).add(id.getAsString()));
			}
		}
	}

	/** Runs one API call; returns the reply's data (a copy), or null for an unknown path. */
	synchronized JsonElement call(String path, Map<String, String> p, List<Part> parts, String base) {
		JsonElement data = route(path, p, parts, base);
		return data == null ? null : data.deepCopy();
	}

	private JsonElement route(String path, Map<String, String> p, List<Part> parts, String base) {
		switch (path) {
		case "/article/found":
			return keywords;
		case "/category/getinittype": {
			JsonArray a = new JsonArray();
			categories.forEach(c -> { if (initCategoryIds.contains(c.getAsJsonObject().get("id").getAsInt())) a.add(c); });
			return a;
		}
		case "/category/getalllist":
			return categories;

		// users
		case "/userinfo/validate":
			return validate(p);
		case "/userinfo/regedit":
			return register(p, parts);
		case "/userinfo/edit": {
			JsonObject u = user(p, "id");
			for (String k : new String[] {"username", "gender", "introduce"}) {
				if (opt(p, k) != null) u.addProperty(k, opt(p, k));
			}
			return u;
		}
		case "/userinfo/editpassword": {
			JsonObject u = user(p, "userId");
			if (!text(u, "password").equals(opt(p, "password"))) throw new Fail("原密码错误");
			String pwd = need(p, "newPassword");
			if (opt(p, "confirm") != null && !pwd.equals(opt(p, "confirm"))) throw new Fail("两次输入的密码不一致");
			u.addProperty("password", pwd);
			return new JsonPrimitive(pwd);
		}
		case "/userinfo/uploadhead": {
			JsonObject u = user(p, "userId");
			Part f = parts.stream().filter(x -> "file".equals(x.name)).findFirst().orElseThrow(() -> new Fail("没有收到头像图片"));
			u.addProperty("photo", save(f));
			return u;
		}

		// per-user ",id,id," strings
		case "/userinfo/getpraise":
			return joined("praise", p);
		case "/userinfo/getcollection":
			return joined("collect", p);
		case "/newscollection/getcollection":
			return joined("newsCollect", p);
		case "/news/getpraise":
			return joined("newsPraise", p);
		case "/commentnews/getpraise":
			return joined("newsCommentPraise", p);

		// articles
		case "/article/list": {
			String cat = opt(p, "categoryId"), time = time(p);
			List<String> words = search(opt(p, "s"));
			return page(articles.stream()
					.filter(a -> cat == null || cat.equals(text(a, "categoryId")))
					.filter(a -> time == null || text(a, "createTime").compareTo(time) <= 0)
					.filter(a -> words.stream().allMatch(w -> (text(a, "title") + text(a, "contents")).toLowerCase().contains(w)))
					.sorted(NEWEST).collect(Collectors.toList()), p, "page", NewsStore::shortArticle);
		}
		case "/article/detail": {
			JsonObject a = article(need(p, "id")).deepCopy();
			if (opt(a, "photo") == null) a.addProperty("photo", firstImage(a));
			return a;
		}
		case "/article/articlerecommend": {
			String id = opt(p, "id"), cat = opt(p, "categoryId");
			List<JsonObject> rows = pick(articles, a -> !text(a, "id").equals(id) && text(a, "categoryId").equals(cat));
			if (rows.isEmpty()) rows = pick(articles, a -> !text(a, "id").equals(id));
			return array(rows.stream().sorted(NEWEST).limit(5), NewsStore::shortArticle);
		}
		case "/article/addpraise": {
			JsonObject a = article(need(p, "articleId"));
			marks("articlePraise", text(user(p, "userId"), "id")).add(text(a, "id"));
			return idObject("articleId", text(a, "id"));
		}
		case "/comment/getlist":
			return commentList(comments, "articleId", text(article(need(p, "articleId")), "id"));
		case "/comment/write":
			return write(comments, "articleId", article(need(p, "ArticleId")), p);
		case "/userinfo/addpraise": {
			String uid = text(user(p, "userId"), "id"), cid = need(p, "commentId");
			find(comments, cid, "评论不存在");
			marks("praise", uid).add(cid);
			return idObject("commentId", cid);
		}
		case "/userinfo/addcollection":
		case "/userinfo/cancelcollection": {
			Set<String> set = marks("collect", text(user(p, "userId"), "id"));
			String id = text(article(need(p, "articleId")), "id");
			if (path.contains("/add")) set.add(id); else set.remove(id);
			return idObject("articleId", id);
		}
		case "/userinfo/getcollectionlist":
			return page(byIds(articles, marks("collect", text(user(p, "userId"), "id"))), p, "index", NewsStore::shortArticle);
		case "/userinfo/getmycomment": {
			String uid = text(user(p, "userId"), "id");
			List<String> ids = comments.stream().filter(c -> uid.equals(text(c, "userId"))).sorted(NEWEST)
					.map(c -> text(c, "articleId")).distinct().collect(Collectors.toList());
			Collections.reverse(ids);
			return page(byIds(articles, ids), p, "page", NewsStore::shortArticle);
		}

		// 爆料 posts
		case "/news/list": {
			String time = time(p);
			return page(pick(posts, n -> time == null || text(n, "createTime").compareTo(time) <= 0)
					.stream().sorted(NEWEST).collect(Collectors.toList()), p, "page", n -> post(n, base));
		}
		case "/news/getmynews": {
			String uid = text(user(p, "userId"), "id"), time = time(p);
			return page(pick(posts, n -> uid.equals(text(n, "userId")) && (time == null || text(n, "createTime").compareTo(time) <= 0))
					.stream().sorted(NEWEST).collect(Collectors.toList()), p, "page", n -> post(n, base));
		}
		case "/newscollection/getcollectionlist": {
			String time = time(p);
			return page(pick(byIds(posts, marks("newsCollect", text(user(p, "userId"), "id"))),
					n -> time == null || text(n, "createTime").compareTo(time) <= 0), p, "index", n -> post(n, base));
		}
		case "/news/detail": {
			JsonObject n = find(posts, need(p, "id"), "爆料不存在");
			n.addProperty("browseNum", String.valueOf(num(n, "browseNum") + 1));
			JsonArray a = new JsonArray();
			a.add(post(n, base));
			return a;
		}
		case "/news/randomnews": {
			String id = opt(p, "newsId");
			List<JsonObject> rows = pick(posts, n -> !text(n, "id").equals(id));
			if (rows.isEmpty()) rows = new ArrayList<>(posts);
			Collections.shuffle(rows);
			return array(rows.stream().limit(5), n -> post(n, base));
		}
		case "/news/add": {
			JsonObject u = user(p, "userId");
			if (opt(p, "title") == null && opt(p, "contents") == null) throw new Fail("标题和内容不能为空");
			JsonObject n = new JsonObject();
			n.addProperty("id", String.valueOf(nextId++));
			n.addProperty("userId", text(u, "id"));
			n.addProperty("title", text(p.get("title")));
			n.addProperty("contents", text(p.get("contents")));
			n.addProperty("photo", parts.stream().filter(x -> x.fileName != null).map(this::save).collect(Collectors.joining(",")));
			n.addProperty("address", text(p.get("address")));
			n.addProperty("anonymous", "1".equals(opt(p, "anonymous")) ? "1" : "0");
			n.addProperty("createTime", now());
			n.addProperty("commentNum", "0");
			n.addProperty("praiseNum", "0");
			n.addProperty("browseNum", "0");
			posts.add(0, n);
			return post(n, base);
		}
		case "/news/newsdelete": {
			String uid = text(user(p, "userId"), "id");
			String id = opt(p, "newsId") != null ? opt(p, "newsId") : need(p, "id");
			JsonObject n = find(posts, id, "爆料不存在");
			if (!uid.equals(text(n, "userId"))) throw new Fail("只能删除自己发布的爆料");
			posts.remove(n);
			newsComments.removeIf(c -> id.equals(text(c, "newsId")));
			return idObject("newsId", id);
		}
		case "/news/addpraise": {
			String uid = text(user(p, "userId"), "id");
			JsonObject n = find(posts, need(p, "newsId"), "爆料不存在");
			if (marks("newsPraise", uid).add(text(n, "id"))) n.addProperty("praiseNum", String.valueOf(num(n, "praiseNum") + 1));
			JsonObject r = idObject("newsId", text(n, "id"));
			r.addProperty("praiseNum", text(n, "praiseNum"));
			return r;
		}
		case "/newscollection/addcollection":
		case "/newscollection/cancelcollection": {
			Set<String> set = marks("newsCollect", text(user(p, "userId"), "id"));
			String id = need(p, "newsId");
			if (path.contains("/add")) set.add(text(find(posts, id, "爆料不存在"), "id")); else set.remove(id);
			return idObject("newsId", id);
		}
		case "/commentnews/getlist":
			return commentList(newsComments, "newsId", text(find(posts, need(p, "NewsId"), "爆料不存在"), "id"));
		case "/commentnews/writecomment":
			return write(newsComments, "newsId", find(posts, need(p, "NewsId"), "爆料不存在"), p);
		case "/commentnews/addpraise": {
			String uid = text(user(p, "userId"), "id"), cid = need(p, "commentNewsId");
			find(newsComments, cid, "评论不存在");
			marks("newsCommentPraise", uid).add(cid);
			return idObject("commentId", cid);
		}

		// messages, version
		case "/message/index":
			return page(messages.stream().sorted(NEWEST).collect(Collectors.toList()), p, "page", m -> m);
		case "/version/android":
			return new JsonPrimitive(System.getProperty("news.version", "1"));
		default:
			return null;
		}
	}

	synchronized byte[] upload(String key) {
		return uploads.get(key);
	}

	synchronized void addFeedback(String text) {
		feedbacks.add(text);
	}

	synchronized List<String> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	// ---- users

	private JsonObject validate(Map<String, String> p) {
		String source = opt(p, "LoginSource") == null ? "0" : opt(p, "LoginSource");
		JsonObject u;
		if (source.equals("0")) {
			String mobile = need(p, "mobile");
			u = users.stream().filter(x -> mobile.equals(text(x, "mobile"))).findFirst().orElseThrow(() -> new Fail("该手机号未注册"));
			if (!text(u, "password").equals(opt(p, "password"))) throw new Fail("密码错误");
		} else if (source.matches("[123]")) {
			int i = Integer.parseInt(source);
			String openid = need(p, OPENID_KEYS[i]);
			u = users.stream().filter(x -> openid.equals(text(x, OPENID_FIELDS[i]))).findFirst().orElse(null);
			if (u == null) {
				u = newUser();
				u.addProperty("username", opt(p, "username") != null ? opt(p, "username") : "用户" + text(u, "id"));
				u.addProperty("gender", opt(p, "gender") != null ? opt(p, "gender") : "0");
				u.addProperty("photo", text(p.get("photo")));
				u.addProperty(OPENID_FIELDS[i], openid);
			}
		} else {
			throw new Fail("不支持的登录方式");
		}
		u.addProperty("loginSource", source);
		return u;
	}

	private JsonObject register(Map<String, String> p, List<Part> parts) {
		String mobile = need(p, "mobile"), password = need(p, "password");
		if (users.stream().anyMatch(x -> mobile.equals(text(x, "mobile")))) throw new Fail("该手机号已注册");
		JsonObject u = newUser();
		u.addProperty("username", opt(p, "username") != null ? opt(p, "username") : mobile);
		u.addProperty("mobile", mobile);
		u.addProperty("password", password);
		u.addProperty("gender", "0");
		u.addProperty("photo", parts.stream().filter(x -> "file".equals(x.name)).findFirst().map(this::save).orElse(""));
		u.addProperty("introduce", text(p.get("introduce")));
		u.addProperty("loginSource", "0");
		return u;
	}

	private JsonObject newUser() {
		JsonObject u = new JsonObject();
		u.addProperty("id", String.valueOf(nextId++));
		users.add(u);
		return u;
	}

	private JsonObject user(Map<String, String> p, String key) {
		return find(users, need(p, key), "用户不存在");
	}

	// ---- comments

	/** Top-level comments of one article or post, newest first, each with its replies (oldest first) in children. */
	private JsonArray commentList(List<JsonObject> list, String targetKey, String targetId) {
		return array(list.stream().filter(c -> targetId.equals(text(c, targetKey)) && opt(c, "parentId") == null).sorted(NEWEST), c -> {
			JsonObject r = c.deepCopy();
			r.add("children", array(list.stream().filter(x -> text(c, "id").equals(text(x, "parentId"))), x -> {
				JsonObject child = x.deepCopy();
				child.add("children", new JsonArray());
				return child;
			}));
			return r;
		});
	}

	private JsonObject write(List<JsonObject> list, String targetKey, JsonObject target, Map<String, String> p) {
		JsonObject u = user(p, "UserId");
		String contents = need(p, "Contents");
		JsonObject c = new JsonObject();
		c.addProperty("id", String.valueOf(nextId++));
		c.addProperty(targetKey, text(target, "id"));
		if (opt(p, "ParentId") != null) {
			JsonObject parent = find(list, opt(p, "ParentId"), "评论不存在");
			c.addProperty("parentId", opt(parent, "parentId") != null ? text(parent, "parentId") : text(parent, "id"));
		}
		c.addProperty("userId", text(u, "id"));
		c.addProperty("username", opt(p, "Username") != null ? opt(p, "Username") : text(u, "username"));
		c.addProperty("photo", opt(p, "Photo") != null ? opt(p, "Photo") : text(u, "photo"));
		c.addProperty("contents", contents);
		c.addProperty("createTime", now());
		for (String k : new String[] {"ReplyId", "ReplyName", "PostId"}) {
			if (opt(p, k) != null) c.addProperty(Character.toLowerCase(k.charAt(0)) + k.substring(1), opt(p, k));
		}
		list.add(c);
		target.addProperty("commentNum", String.valueOf(num(target, "commentNum") + 1));
		JsonObject r = c.deepCopy();
		r.add("children", new JsonArray());
		return r;
	}

	// ---- rows

	private static JsonObject shortArticle(JsonObject a) {
		JsonObject r = a.deepCopy();
		r.remove("contents");
		return r;
	}

	/** A post as CustomNewsShortInfo: the author's name and absolute photo URL unless anonymous. */
	private JsonObject post(JsonObject n, String base) {
		JsonObject r = n.deepCopy();
		JsonObject u = users.stream().filter(x -> text(x, "id").equals(text(n, "userId"))).findFirst().orElse(null);
		if ("0".equals(text(n, "anonymous")) && u != null) {
			r.addProperty("userName", opt(u, "username") != null ? text(u, "username") : text(u, "mobile"));
			String photo = text(u, "photo");
			if (!photo.isEmpty()) r.addProperty("userPhoto", photo.startsWith("http") ? photo : base + photo);
		}
		return r;
	}

	private static String firstImage(JsonObject a) {
		for (String k : new String[] {"photo", "thumbnail", "review"}) {
			if (opt(a, k) != null) return text(a, k).split(",")[0];
		}
		return "";
	}

	private JsonObject article(String id) {
		return find(articles, id, "文章不存在");
	}

	// ---- helpers

	private static JsonObject find(List<JsonObject> list, String id, String failMsg) {
		return list.stream().filter(x -> id.equals(text(x, "id"))).findFirst().orElseThrow(() -> new Fail(failMsg));
	}

	private static List<JsonObject> pick(List<JsonObject> list, Predicate<JsonObject> test) {
		return list.stream().filter(test).collect(Collectors.toList());
	}

	/** Rows whose ids are in ids, the last-added id first. */
	private static List<JsonObject> byIds(List<JsonObject> list, Iterable<String> ids) {
		List<JsonObject> rows = new ArrayList<>();
		for (String id : ids) {
			list.stream().filter(x -> id.equals(text(x, "id"))).findFirst().ifPresent(x -> rows.add(0, x));
		}
		return rows;
	}

	/** One page (1-based, 10 rows) of rows; past the end an empty list. */
	private static JsonArray page(List<JsonObject> rows, Map<String, String> p, String key, Function<JsonObject, JsonObject> map) {
		int page = opt(p, key) == null ? 1 : Math.max(1, Integer.parseInt(opt(p, key)));
		return array(rows.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE), map);
	}

	private static JsonArray array(java.util.stream.Stream<JsonObject> rows, Function<JsonObject, JsonObject> map) {
		JsonArray a = new JsonArray();
		rows.map(map).forEach(a::add);
		return a;
	}

	private JsonPrimitive joined(String kind, Map<String, String> p) {
		Set<String> set = marks(kind, text(user(p, "userId"), "id"));
		return new JsonPrimitive(set.isEmpty() ? "" : "," + String.join(",", set) + ",");
	}

	private Set<String> marks(String kind, String userId) {
		return marks.computeIfAbsent(kind + ":" + userId, k -> new LinkedHashSet<>());
	}

	private static JsonObject idObject(String key, String id) {
		JsonObject o = new JsonObject();
		o.addProperty(key, id);
		return o;
	}

	/** `time` as sent ("yyyy-MM-dd+HH:mm:ss"), or null when absent or not a date. */
	private static String time(Map<String, String> p) {
		String t = opt(p, "time");
		t = t == null ? null : t.replace('+', ' ');
		return t != null && t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? t : null;
	}

	/** The search words of `s`, which the app URL-encodes itself after turning spaces into "+". */
	private static List<String> search(String s) {
		if (s == null) return Collections.emptyList();
		if (s.matches(".*%[0-9A-Fa-f]{2}.*")) s = URLDecoder.decode(s, StandardCharsets.UTF_8);
		List<String> words = new ArrayList<>();
		for (String w : s.replace('+', ' ').trim().toLowerCase().split("\\s+")) {
			if (!w.isEmpty()) words.add(w);
		}
		return words;
	}

	private String save(Part f) {
		String name = f.fileName == null ? "" : f.fileName.toLowerCase();
		String ext = name.matches(".*\\.(jpg|jpeg|gif|png)") ? name.substring(name.lastIndexOf('.')) : ".png";
		String key = (uploads.size() + 1) + ext;
		uploads.put(key, f.data);
		return "/img/up/" + key;
	}

	private static List<JsonObject> list(JsonObject seed, String key) {
		List<JsonObject> l = new ArrayList<>();
		seed.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static int num(JsonObject o, String key) {
		return opt(o, key) == null ? 0 : Integer.parseInt(text(o, key));
	}

	private static String need(Map<String, String> p, String key) {
		String v = opt(p, key);
		if (v == null) throw new Fail("缺少参数 " + key);
		return v;
	}

	/** A parameter, or null when absent, empty or "null". */
	private static String opt(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.trim().isEmpty() || v.equals("null") ? null : v;
	}

	private static String opt(JsonObject o, String key) {
		String v = text(o, key);
		return v.isEmpty() ? null : v;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String text(String v) {
		return v == null ? "" : v;
	}
}
