/*
 * Drives ServicesTool's GET, POST, keyed POST and multipart upload against the server at
 * UrlConstant.APIUrl, and reads each call's result from the Message sent to a main-looper Handler.
 * Every reply is copied into replies, and reply(what) calls waitFor until one with the request's
 * what code is there. In these tests arg1 1 means success, arg2 holds an error code, obj the
 * code/msg/data map and the bundle's "key" the key passed in. One test points the tool at a socket
 * that never answers, to reach the timeout path.
 */
package pri.zxw.library.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennelio.news.ServerTestBase;
import com.zennelio.news.constant.UrlConstant;

import org.junit.Test;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.entity.FileByteEntity;

/** ServicesTool's reply Message (what, arg1, arg2, obj, key) against the stand-in server. */
public class ServicesToolTest extends ServerTestBase {

	private final List<Message> replies = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) makes a copy, because the Message handed to handleMessage is
			// recycled once it returns.
			replies.add(Message.obtain(msg));
		}
	};

	private ServicesTool tool() {
		return new ServicesTool(UrlConstant.APIUrl, null, handler);
	}

	private Message reply(int what) {
		waitFor("reply " + what, () -> replies.stream().anyMatch(m -> m.what == what));
		// Only the first reply with that code is used; a later one with the same code is ignored.
		return replies.stream().filter(m -> m.what == what).findFirst().get();
	}

	@SuppressWarnings("unchecked")
	private static String obj(Message m, String key) {
		return ((Map<String, String>) m.obj).get(key);
	}

	private static Map<String, String> login(String password) {
		Map<String, String> p = new HashMap<>();
		p.put("mobile", "13800000000");
		p.put("password", password);
		return p;
	}

	@Test
	public void getSendsQueryAndRepliesWithDataList() {
		Map<String, String> p = new HashMap<>();
		p.put("categoryId", "8");
		p.put("page", "1");
		tool().doGetAndalysisData("/Article/List/", p, 11);
		Message m = reply(11);
		assertEquals(1, m.arg1);
		assertEquals(0, m.arg2);
		assertEquals("0", obj(m, "code"));
		assertEquals(4, JsonParser.parseString(obj(m, "data")).getAsJsonArray().size()); // 星闻 only
	}

	@Test
	public void postSendsFormFields() {
		tool().doPostAndalysisData("/UserInfo/Validate", login("123456"), 12);
		Message m = reply(12);
		assertEquals(1, m.arg1);
		assertEquals("1", JsonParser.parseString(obj(m, "data")).getAsJsonObject().get("id").getAsString());
	}

	@Test
	public void keyDataCallBringsTheKeyBack() {
		Map<String, String> p = new HashMap<>();
		p.put("userId", "1");
		p.put("articleId", "105");
		tool().doPostAndalysisKeyData("/UserInfo/AddCollection", p, 13, "105");
		Message m = reply(13);
		assertEquals(1, m.arg1);
		assertEquals("105", m.getData().getString("key"));
	}

	@Test
	public void multipartUploadSendsFieldsAndFileBytes() throws Exception {
		// The bytes mix values above 127, a zero, CR LF and two dashes, so only a byte-exact
		// multipart body gets them back unchanged.
		byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, '\r', '\n', '-', '-', (byte) 0xFF, 'x'};
		tool().addPutUploadFileRequest("/UserInfo/UploadHead", null, Collections.singletonMap("userId", "2"),
				Collections.singletonMap("file", new FileByteEntity(bytes, "head.png")), "upload", 14, 0);
		Message m = reply(14);
		assertEquals(1, m.arg1);
		JsonObject user = JsonParser.parseString(obj(m, "data")).getAsJsonObject();
		assertEquals("2", user.get("id").getAsString());
		// The photo path in the reply, joined to the API base URL, must serve exactly the uploaded
		// bytes.
		try (InputStream in = new URL(UrlConstant.APIUrl + user.get("photo").getAsString()).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void errorReplyCarriesServerMsg() {
		tool().doPostAndalysisData("/UserInfo/Validate", login("wrong"), 15);
		Message m = reply(15);
		// Failure is any arg1 other than 1; arg2 stays 0 when the server did answer, unlike the
		// timeout case below, which sets WEB_TIMEOUT.
		assertNotEquals(1, m.arg1);
		assertEquals(0, m.arg2);
		assertEquals("密码错误", obj(m, "msg"));
	}

	@Test
	public void noAnswerInTimeIsMarkedWebTimeout() throws Exception {
		// TIMEOUT is static and shared by every ServicesTool, so it is restored in finally to keep
		// other tests at the normal limit even when an assertion fails.
		int saved = ServicesTool.TIMEOUT;
		// the kernel accepts the connection (backlog); nothing ever answers
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			ServicesTool.TIMEOUT = 500;
			new ServicesTool("http://127.0.0.1:" + silent.getLocalPort(), null, handler)
					.doGetAndalysisData("/Article/List/", null, 16);
			Message m = reply(16);
			assertNotEquals(1, m.arg1);
			assertEquals(AppConstantError.WEB_TIMEOUT.intValue(), m.arg2);
		} finally {
			ServicesTool.TIMEOUT = saved;
		}
	}
}
