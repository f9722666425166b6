/*
 * Opens the home tab with stored default channels and drives the channel-1 news page. Its static
 * helpers page(), list() and rows() are also used by WelcomeTest to find a page and count its news
 * rows. Tests page forward with scrollToEnd() from 10 to 12 rows and then to an empty third page,
 * and reset with pullDown(). They also tap rows and headers, and recover from a stopped server by
 * tapping the no-network picture.
 */
package com.zennelio.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.news.MainNew2Activity;
import com.zennelio.news.MainNew2ActivityTest;
import com.zennelio.news.NewsDetailAct;
import com.zennelio.news.R;
import com.zennelio.news.SearchNewsAct;
import com.zennelio.news.adapter.HomeFregmentAdapter;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.ServerTestBase;
import com.zennelio.news.app.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;


import stub.server.NewsServer;

/** A channel's news list on the home tab: paging, refresh and taps. */
public class NewsFragmentTest extends ServerTestBase {

	private MainNew2Activity main;
	private NewsFragment news;

	/** The home tab's page of a channel, once its view exists. */
	public static NewsFragment page(MainNew2Activity main, int channelId) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				for (Fragment p : f.getChildFragmentManager().getFragments()) {
					if (p instanceof NewsFragment && ((NewsFragment) p).channel_id == channelId && p.getView() != null) {
						return (NewsFragment) p;
					}
				}
			}
		}
		return null;
	}

	public static ListView list(NewsFragment page) {
		return page.lv;
	}

	/** The news rows of a page (headers and footers left out). */
	public static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	@Before
	public void storeChannels() {
		AppApplication.user = null;
		AppApplication.isTabInfoFragment = false;
		// Channels are stored before the main screen starts so the home tab has channel pages to
		// build.
		MainNew2ActivityTest.storeDefaultChannels();
	}

	private void openHome() {
		main = Robolectric.buildActivity(MainNew2Activity.class).setup().get();
		waitFor("first page", () -> page(main, 1) != null && rows(page(main, 1).lv) == 10);
		news = page(main, 1);
	}

	/** Scrolls to the end of the list and lets it come to rest, as a fling to the bottom does. */
	private void scrollToEnd() {
		// setSelection moves without scroll-state callbacks, so the listener is told of an idle
		// state by hand to start loading the next page.
		news.lv.setSelection(news.lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) news.mListView).onScrollStateChanged(news.lv,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulling the list down from its top and letting go. */
	private void pullDown() {
		news.lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView ptr = news.mListView;
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		// The finger goes down at y 10, moves every 50 px from 60 to 810, then lifts at 810: an
		// 800 px pull with rising timestamps.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 60; y <= 810; y += 50) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 810, 0));
	}

	@Test
	public void loadMoreAndPullToRefreshPageThroughChannel() {
		openHome();
		// The loading footer stays hidden until a load-more starts.
		assertEquals(View.GONE, news.bottomLay.getVisibility());

		scrollToEnd();
		assertEquals(View.VISIBLE, news.bottomLay.getVisibility());
		// The page counter advances when the load starts, before the second page's two rows arrive
		// (10 + 2 = 12).
		assertEquals(2, news.getCur_page());
		waitFor("second page", () -> rows(news.lv) == 12);
		assertEquals("加载中…", news.lvLoadStrTv.getText().toString());

		scrollToEnd();
		waitFor("empty third page", () -> news.lvLoadStrTv.getText().toString().equals("没有更多了"));
		// An empty page still advances the counter to 3 and adds no rows.
		assertEquals(3, news.getCur_page());
		assertEquals(12, rows(news.lv));

		pullDown();
		waitFor("refreshed first page", () -> rows(news.lv) == 10 && !news.mListView.isRefreshing());
		// Refresh replaces the rows with page 1 and resets the counter.
		assertEquals(1, news.getCur_page());
		assertTrue(news.getUpfalg());
	}

	@Test
	public void rowOpensItsArticleAndHeaderOpensSearch() {
		openHome();
		ListView lv = news.lv;
		// 0: the pull header, 1: the search header, 2: the newest article (102)
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra(NewsFragment.NEWS_ID_KEY));
		// Opening the article records its id in the comma-wrapped history.
		assertTrue(AppApplication.getInstance().getHistoryStr().contains(",102,"));

		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals(SearchNewsAct.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the loading footer row is no article
		int footer = lv.getHeaderViewsCount() + rows(lv);
		lv.performItemClick(null, footer, 0);
		assertNull(shadowOf(main).getNextStartedActivity());

		// the read 102's row, recycled for the unread 105 and then for an item without pictures
		HomeFregmentAdapter adapter = (HomeFregmentAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// getView for item 0 (102, already read) builds a row that is then reused for the unread
		// 105, whose title must take the start_text colour rather than keep 102's styling.
		adapter.notifyDataSetChanged();
		View row = adapter.getView(0, null, lv);
		assertEquals("105", adapter.getItem(5).getId());
		adapter.getView(5, row, lv);
		assertEquals(main.getResources().getColor(R.color.start_text),
				((TextView) row.findViewById(R.id.home_list_item_title)).getCurrentTextColor());
		adapter.addData(new NewsShortInfo());
		adapter.getView(10, row, lv);
		// An item with no pictures leaves the reused row's image tag cleared.
		assertNull(row.findViewById(R.id.home_list_item_img).getTag());
		adapter.removeData(10);
	}

	@Test
	public void failedLoadShowsNoNetworkAndATapOnItLoadsAgain() {
		int port = server.getPort();
		// The port is kept so the server can come back on the same address.
		server.stop();
		main = Robolectric.buildActivity(MainNew2Activity.class).setup().get();
		waitFor("home page", () -> page(main, 1) != null);
		news = page(main, 1);
		waitFor("no-network picture", () ->
				shadowOf(news.detail_loading.getDrawable()).getCreatedFromResId() == R.drawable.no_network);
		assertEquals(View.VISIBLE, news.detail_loading.getVisibility());

		server = NewsServer.start(port);
		// Tapping the no-network picture retries the load.
		news.detail_loading.performClick();
		waitFor("first page", () -> rows(news.lv) == 10);
		assertEquals(View.GONE, news.detail_loading.getVisibility());
	}
}
