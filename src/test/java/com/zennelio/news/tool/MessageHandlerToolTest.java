/*
 * Exercises MessageHandlerTool.handler, which turns a ServicesTool reply message into adapter
 * changes and a MessageInfo. Each load builds a main-looper Handler that passes the message to the
 * tool with Owner, the adapter and the list view. It then fires a real GET and polls until the
 * result is stored. The adapter starts with one stale row, so a replace can be told from an
 * append, and a failure that keeps rows from one that clears them. A DataSetObserver counts change
 * notifications.
 */
package com.zennelio.news.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.news.ServerTestBase;
import com.zennelio.news.adapter.HomeFregmentAdapter;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.NewsShortInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pri.zxw.library.base.MyPullToRefreshBaseInterface;
import pri.zxw.library.tool.ServicesTool;

public class MessageHandlerToolTest extends ServerTestBase {

	/**
	 * The anonymous TypeToken subclass keeps List<NewsShortInfo> at runtime, so the tool can parse
	 * the reply's list with its element type.
	 */
	private static final Type TYPE = new TypeToken<java.util.List<NewsShortInfo>>() {
	}.getType();

	/** the paging state a list screen keeps */
	static class Owner implements MyPullToRefreshBaseInterface {
		/**
		 * page and upfalg play a list screen's paging state. The tests show that with upfalg true
		 * the reply replaces the rows and with false it is appended.
		 */
		int page = 1;
		boolean upfalg = true;

		public int getCur_page() { return page; }
		public void setCur_page(int cur_page) { page = cur_page; }
		public boolean getUpfalg() { return upfalg; }
		public void setUpfalg(boolean upfalg) { this.upfalg = upfalg; }
		public String getStartDate() { return null; }
	}

	private final Owner owner = new Owner();
	private HomeFregmentAdapter adapter;
	private PullToRefreshListView view;
	private MessageHandlerTool tool;
	private MessageHandlerTool.MessageInfo info;
	private int changes;
	private int savedTimeout;

	@Before
	public void setUp() {
		// TIMEOUT is static on ServicesTool, and one test lowers it, so it is saved here and
		// restored after every test.
		savedTimeout = ServicesTool.TIMEOUT;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		adapter = new HomeFregmentAdapter(activity);
		view = new PullToRefreshListView(activity);
		view.setAdapter(adapter);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes++;
			}
		});
		// A row that cannot come from the server, so the tests can tell whether old rows were kept
		// or dropped.
		NewsShortInfo stale = new NewsShortInfo();
		stale.setId("stale");
		adapter.addDataAll(Collections.singletonList(stale));
	}

	@After
	public void restoreTimeout() {
		ServicesTool.TIMEOUT = savedTimeout;
	}

	/** Requests path as a list screen does and hands the reply to the tool; returns its MessageInfo. */
	private MessageHandlerTool.MessageInfo load(String baseUrl, String path, int page) {
		// Cleared first so the poll waits for this reply and not the previous one.
		info = null;
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The tool receives the raw message; the returned MessageInfo is what ends the
				// poll below.
				info = tool.handler(msg, owner, adapter, view, TYPE);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("categoryId", "1");
		params.put("page", page + "");
		// PullToRefresh's setRefreshing(false) starts a refresh without scrolling. The assert
		// proves it started, so the later check shows the tool ended it.
		view.setRefreshing(false);
		assertTrue(view.isRefreshing());
		new ServicesTool(baseUrl, null, handler).doGetAndalysisData(path, params, 1);
		waitFor("the reply", () -> info != null);
		assertFalse("the pull-to-refresh is ended", view.isRefreshing());
		return info;
	}

	@Test
	public void refreshReplacesRowsAndLoadMoreAppends() {
		tool = new MessageHandlerTool();
		MessageHandlerTool.MessageInfo ret = load(UrlConstant.APIUrl, "/Article/List/", 1);
		assertTrue(ret.getIsSuccess());
		assertTrue(ret.getIsHashValue());
		// Page 1 replaces the single stale row with ten, in one change notification.
		assertEquals(10, adapter.getCount());
		assertEquals("102", adapter.getItem(0).getId());
		assertEquals(1, changes);

		owner.setUpfalg(false);
		ret = load(UrlConstant.APIUrl, "/Article/List/", 2);
		assertTrue(ret.getIsSuccess());
		// Page 2 appends two rows and row 0 is unchanged, so nothing was replaced.
		assertEquals(12, adapter.getCount());
		assertEquals("102", adapter.getItem(0).getId());
		assertEquals(2, changes);

		// past the end: success without rows, nothing lost
		ret = load(UrlConstant.APIUrl, "/Article/List/", 3);
		assertTrue(ret.getIsSuccess());
		// isHashValue false means the reply held no rows; all twelve stay and no toast is shown.
		assertFalse(ret.getIsHashValue());
		assertEquals(12, adapter.getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverFailureIsToldAndKeepsTheRows() {
		tool = new MessageHandlerTool();
		MessageHandlerTool.MessageInfo ret = load(UrlConstant.APIUrl, "/Article/NoSuchList/", 1);
		assertFalse(ret.getIsSuccess());
		assertFalse(ret.getIsHashValue());
		// A server-side error is not a network error; the server's message is toasted and the
		// stale row is kept.
		assertFalse(tool.getIsNetworkError());
		assertEquals("接口不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, adapter.getCount());
		assertEquals("stale", adapter.getItem(0).getId());
	}

	@Test
	public void timeoutIsANetworkErrorToastedOnlyWhenAsked() throws Exception {
		// The bound ServerSocket never accepts or answers, so with a 300 ms timeout the request
		// fails quickly.
		ServicesTool.TIMEOUT = 300;
		try (ServerSocket silent = new ServerSocket(0)) {
			String url = "http://127.0.0.1:" + silent.getLocalPort();
			// With false the tool still flags the network error but shows no toast.
			tool = new MessageHandlerTool(false);
			MessageHandlerTool.MessageInfo ret = load(url, "/Article/List/", 1);
			assertFalse(ret.getIsSuccess());
			assertTrue(tool.getIsNetworkError());
			assertEquals(0, ShadowToast.shownToastCount());
			assertEquals(1, adapter.getCount());

			tool = new MessageHandlerTool();
			load(url, "/Article/List/", 1);
			assertTrue(tool.getIsNetworkError());
			assertEquals("网络连接超时", ShadowToast.getTextOfLatestToast());
		}
		// a later success clears the flag
		load(UrlConstant.APIUrl, "/Article/List/", 1);
		// The same tool instance handled the timeout, so the flag is cleared by this successful
		// reply.
		assertFalse(tool.getIsNetworkError());
	}
}
