/*
 * Stand-in for the news app's backend, which can't be had: a small working HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver + Gson) answering every path the app calls with the
 * {"code","msg","data"} envelope, seeded from stubs/news-seed.json (system property news.seed),
 * state kept in memory (NewsStore). It also serves plain placeholder PNGs under /img/<name>.png,
 * uploaded files under /img/up/<n>.<ext>, the feedback page /Version/Support and the update
 * package /Version/Download. Port: system property news.port (default 8088) for main().
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class NewsServer {

	private static final String FORM = "<form method=\"post\" action=\"/Version/Support\">"
			+ "<p>请写下您遇到的问题或建议：</p><textarea name=\"content\" rows=\"8\" style=\"width:100%\"></textarea>"
			+ "<p><input type=\"submit\" value=\"提交\"></p></form>";

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final NewsStore store;
	private final Map<String, byte[]> placeholders = new ConcurrentHashMap<>();

	private NewsServer(int port) throws IOException {
		store = new NewsStore(System.getProperty("news.seed", "stubs/news-seed.json"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server with fresh seed state on 127.0.0.1:port (0 = any free port). */
	public static NewsServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		try {
			return new NewsServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The texts posted to the feedback page, oldest first. */
	public List<String> getFeedbacks() {
		return store.feedbacks();
	}

	public static void main(String[] args) {
		NewsServer server = start(Integer.getInteger("news.port", 8088));
		System.out.println("News stand-in server on http://127.0.0.1:" + server.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<>();
			List<NewsStore.Part> parts = new ArrayList<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, type, p, parts);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			}
			String path = ex.getRequestURI().getPath().toLowerCase();
			while (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			if (path.startsWith("/img/")) {
				image(ex, path.substring(5));
			} else if (path.equals("/version/download")) {
				ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"news.apk\"");
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (path.equals("/version/support")) {
				String html = FORM;
				if (ex.getRequestMethod().equals("POST")) {
					String text = p.get("content");
					if (text == null || text.trim().isEmpty()) {
						html = "<p>反馈内容不能为空。</p>" + FORM;
					} else {
						store.addFeedback(text.trim());
						html = "<p>感谢您的反馈，我们会尽快处理！</p>";
					}
				}
				send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
						+ "<meta name=\"viewport\" content=\"width=device-width\"><title>问题反馈</title></head><body>"
						+ html + "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				String host = ex.getRequestHeaders().getFirst("Host");
				JsonObject reply = new JsonObject();
				int status = 200;
				try {
					JsonElement data = store.call(path, p, parts, "http://" + (host != null ? host : "127.0.0.1:" + getPort()));
					if (data == null) {
						status = 404;
						reply.addProperty("code", "1");
						reply.addProperty("msg", "接口不存在");
					} else {
						reply.addProperty("code", "0");
						reply.addProperty("msg", "成功");
						reply.add("data", data);
					}
				} catch (NewsStore.Fail f) {
					reply.addProperty("code", "1");
					reply.addProperty("msg", f.getMessage());
				}
				send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			JsonObject reply = new JsonObject();
			reply.addProperty("code", "1");
			reply.addProperty("msg", "服务器错误：" + e);
			send(ex, 500, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** /img/up/<key> = an uploaded file; /img/<name>.png = a placeholder: one disc, colour from the name. */
	private void image(HttpExchange ex, String name) throws IOException {
		byte[] data = null;
		if (name.startsWith("up/")) {
			data = store.upload(name.substring(3));
		} else if (name.matches("[a-z0-9_-]+\\.png")) {
			data = placeholders.computeIfAbsent(name, NewsServer::placeholder);
		}
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			String ext = name.substring(name.lastIndexOf('.') + 1);
			send(ex, 200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), data);
		}
	}

	private static byte[] placeholder(String name) {
		int w = 240, h = 160;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xEEEEEE));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.85f));
		g.fillOval(w / 2 - h / 3, h / 6, 2 * h / 3, 2 * h / 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** The "new version" package: a small zip naming the version of news.version. */
	private static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			ZipEntry entry = new ZipEntry("version.txt");
			entry.setTime(0); // the same bytes at every download of a version
			zip.putNextEntry(entry);
			zip.write(("stand-in update package, version " + System.getProperty("news.version", "1")).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
	}

	/** Reads "k=v&k=v" (URL-encoded UTF-8) into p. */
	private static void parseForm(String text, Map<String, String> p) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("[&?]")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Splits a multipart/form-data body at its boundary, byte-safe: fields go to p, file parts to parts. */
	private static void parseMultipart(byte[] body, String type, Map<String, String> p, List<NewsStore.Part> parts) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!m.find()) {
			return;
		}
		byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// The first delimiter has no CRLF before it; after each one comes "--" (the end) or a CRLF.
		int start = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		if (start < 0) {
			return;
		}
		start += delim.length - 2;
		while (start + 1 < body.length && !(body[start] == '-' && body[start + 1] == '-')) {
			start += 2;
			int next = indexOf(body, delim, start);
			int dataStart = indexOf(body, headEnd, start);
			if (next < 0 || dataStart < 0 || dataStart > next) {
				break;
			}
			String head = new String(body, start, dataStart - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, dataStart + 4, next);
			String name = attribute(head, "name"), fileName = attribute(head, "filename");
			if (fileName == null) {
				p.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				parts.add(new NewsStore.Part(name, fileName, data));
			}
			start = next + delim.length;
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
