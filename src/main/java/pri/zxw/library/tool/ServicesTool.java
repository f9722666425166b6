/*
 * Sends GET, form POST and multipart POST requests built from a base URL, a path and string
 * parameters. Every public call goes through request, which copies the parameters and schedules a
 * task on a shared pool. The task calls send for the reply text, parses it with JsonParse and
 * posts either the result or a failure map to the handler, so callers never wait on the network.
 */
package pri.zxw.library.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import pri.zxw.library.entity.FileByteEntity;

/**
 * HTTP calls against a base URL, made on background threads. Each reply reaches the handler as
 * one Message: what = the request code; arg1 = 1 when the reply's code is "0", else 0; arg2 =
 * AppConstantError.WEB_TIMEOUT on a timeout, AppConstantError.NETWORK_ERROR on another network
 * failure, else 0; obj = Map<String, String> with "code", "msg" and "data" (see JsonParse).
 * The long argument of some calls is a delay in ms before the request is sent.
 */
public class ServicesTool {

	/** connect and read timeout in ms */
	public static int TIMEOUT = 10000;

	/**
	 * Four daemon threads are shared by every instance. More than four requests at a time wait in
	 * the queue, and the threads never keep the process alive. The scheduled pool is what lets a
	 * request wait out its delay.
	 */
	private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(4,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ServicesTool");
					t.setDaemon(true);
					return t;
				}
			});

	private String baseUrl;
	private Activity activity;
	private Handler handler;

	public ServicesTool(String baseUrl, Activity activity, Handler handler) {
		this.baseUrl = baseUrl;
		this.activity = activity;
		this.handler = handler;
	}

	/** GET, params in the query string (params may be null) */
	public void doGetAndalysisData(String path, Map<String, String> params, int what) {
		request(false, path, params, null, what, null, 0);
	}

	/** as doGetAndalysisData(path, params, what); the flag has no effect */
	public void doGetAndalysisData(String path, Map<String, String> params, int what, boolean flag) {
		request(false, path, params, null, what, null, 0);
	}

	/** GET sent after delay ms */
	public void doGetAndalysisData(String path, Map<String, String> params, int what, long delay) {
		request(false, path, params, null, what, null, delay);
	}

	/** POST, params as form fields */
	public void doPostAndalysisData(String path, Map<String, String> params, int what) {
		request(true, path, params, null, what, null, 0);
	}

	/** as doPostAndalysisData(path, params, what); the flag has no effect */
	public void doPostAndalysisData(String path, Map<String, String> params, int what, boolean flag) {
		request(true, path, params, null, what, null, 0);
	}

	/** POST sent after delay ms */
	public void doPostAndalysisData(String path, Map<String, String> params, int what, long delay) {
		request(true, path, params, null, what, null, delay);
	}

	/** as doPostAndalysisData(path, params, what); the tag only names the request */
	public void doPostAndalysisData(String path, Map<String, String> params, int what, String tag) {
		request(true, path, params, null, what, null, 0);
	}

	/** POST; the reply's msg.getData().getString("key") is key */
	public void doPostAndalysisKeyData(String path, Map<String, String> params, int what, String key) {
		request(true, path, params, null, what, key, 0);
	}

	/**
	 * POST multipart/form-data: params as fields, each file under its map key as the part name.
	 * The second argument, the tag and the flag have no effect.
	 */
	public void addPutUploadFileRequest(String path, Object ignored, Map<String, String> params,
			Map<String, FileByteEntity> files, String tag, int what, int flag) {
		// A non-null files map, even an empty one, makes send build a multipart body instead of a
		// form.
		request(true, path, params, files != null ? files : new HashMap<String, FileByteEntity>(),
				what, null, 0);
	}

	private void request(final boolean post, final String path, final Map<String, String> params,
			final Map<String, FileByteEntity> files, final int what, final String key, long delay) {
		// Copied at call time, so the caller may change or reuse its map before the delayed task
		// runs.
		final Map<String, String> paramsCopy = params == null ? null : new HashMap<String, String>(params);
		EXECUTOR.schedule(new Runnable() {
			@Override
			public void run() {
				// Message.obtain reuses a pooled message whose arg1 and arg2 start at 0. So
				// success leaves arg2 at 0, and every failure leaves arg1 at 0.
				Message msg = Message.obtain();
				msg.what = what;
				Map<String, String> result;
				try {
					result = JsonParse.parseReturnValue(send(post, path, paramsCopy, files));
					msg.arg1 = "0".equals(result.get("code")) ? 1 : 0;
				} catch (SocketTimeoutException e) {
					result = failure("网络连接超时");
					msg.arg2 = AppConstantError.WEB_TIMEOUT;
				} catch (IOException e) {
					result = failure("网络错误");
					msg.arg2 = AppConstantError.NETWORK_ERROR;
				} catch (RuntimeException e) {
					result = failure("数据解析错误");
				}
				msg.obj = result;
				if (key != null) {
					msg.getData().putString("key", key);
				}
				// Without a handler, the reply is dropped.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}, Math.max(0, delay), TimeUnit.MILLISECONDS);
	}

	private static Map<String, String> failure(String text) {
		Map<String, String> map = new HashMap<String, String>();
		// "-1" never equals "0", so a failure map always gives arg1 0.
		map.put("code", "-1");
		map.put("msg", text);
		map.put("data", null);
		return map;
	}

	/** the request behind the calls above, made on the calling thread: the reply's text */
	public String send(boolean post, String path, Map<String, String> params,
			Map<String, FileByteEntity> files) throws IOException {
		String url = baseUrl;
		if (url.endsWith("/") && path.startsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		url = url + path;
		String form = encode(params);
		if (!post && form.length() > 0) {
			// Example: a GET with params {"a":"x y"} on a URL without a query becomes "...?a=x+y".
			// If the URL already contains "?", the params are joined with "&" instead.
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				byte[] body;
				if (files != null) {
					String boundary = "----ServicesTool" + System.currentTimeMillis();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipart(boundary, params, files);
				} else {
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					body = form.getBytes("UTF-8");
				}
				// The body is fully built beforehand, so its exact length is known and sent as
				// Content-Length without further buffering by the connection.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Replies with status 400 or above are read from the error stream, so the server's
			// JSON error text is still parsed. A reply with no stream at all becomes an
			// IOException and so a network error.
			InputStream in = conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			try {
				// The reply is decoded as UTF-8 whatever charset the server names.
				return new String(readBytes(in), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** all that is left in in (in stays open) */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Reads in 8 KB chunks until read returns -1, so it blocks until the sender ends the
		// stream.
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are URL-encoded as UTF-8, so a space becomes "+", and a null
				// value gives "key=". The order follows the map's iteration, which is unspecified
				// for the copied HashMap.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static byte[] multipart(String boundary, Map<String, String> params,
			Map<String, FileByteEntity> files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Each field is its own part: a boundary line, a header, a blank line, then the
				// value. A null value gives an empty part.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		for (Map.Entry<String, FileByteEntity> e : files.entrySet()) {
			String fileName = e.getValue().getFileName();
			// The content type is guessed from the file name's extension, with
			// application/octet-stream when nothing matches.
			String type = URLConnection.guessContentTypeFromName(fileName);
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: "
					+ (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
			out.write(e.getValue().getBytes());
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary, with its trailing "--", ends the body. The boundary text includes
		// the current time in ms.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
