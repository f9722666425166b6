/*
 * Exercises CollectMainActivity's two tabs, collected articles and collected posts, against the
 * server at UrlConstant.APIUrl. Before each test, logIn places the user and the comma-wrapped
 * collect and praise strings in AppApplication and puts instrumentation into touch mode. Shared
 * static helpers turn adapter indexes into on-screen rows, send raw touch sequences, fake the end
 * of a fling, and call the server directly. Each test can therefore check the list, the local
 * strings and the server's stored state after the same action.
 */
package com.zennelio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.zennelio.news.act_tool.PublishActTool;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.fragment.PublishCollectFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import pri.zxw.library.entity.User;

/** Issue 10: CollectMainActivity's article and post tabs (seeded user 1: articles 113, 101; post 202). */
public class CollectMainActivityTest extends ServerTestBase {

	/**
	 * Returns a fresh User on every call. A test can therefore change the id, as
	 * refusedDeleteKeepsTheRow does with the user from logIn, without affecting the next test.
	 */
	static User user1() {
		User user = new User();
		user.setId("1");
		user.setMobile("13800000000");
		user.setUsername("小明");
		return user;
	}

	@Before
	public void logIn() {
		// a finger on the screen leaves the window in touch mode, where lists keep no selected row
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		AppApplication.user = user1();
		// Ids are wrapped in commas, so ",101," matches article 101 only and never an id such as
		// 1010. The delete tests assert on exactly these strings afterwards.
		AppApplication.setCollectsStr(",101,113,");
		AppApplication.setPraisesStr("");
		AppApplication.setCustomNewsPraises("");
		AppApplication.setCustomNewsCollects(",202,");
		AppApplication.isTabInfoFragment = false;
	}

	/** A second client of the stand-in server (reads or changes its state). */
	static String api(String pathAndQuery) throws IOException {
		// Opens its own HTTP connection, independent of the app's client, and returns the whole
		// body decoded as UTF-8. An error status surfaces as an IOException from openStream.
		try (InputStream in = new URL(UrlConstant.APIUrl + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void frames() {
		// Advances the main looper's clock by 50 ms and runs work that falls due in that span,
		// such as the layout pass after an adapter change.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	static ListAdapter data(PullToRefreshAdapterViewBase<? extends ListView> list) {
		// The refreshable ListView wraps the data adapter in a HeaderViewListAdapter because it
		// has a header and a footer. Unwrapping gives counts and items without those extra rows.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** The row view of adapter index i. */
	static View row(ListView lv, int i) {
		frames();
		// Only visible positions have child views, so the child index is the adapter index plus
		// the header count minus the first visible position. For example, index 1 with one header
		// and nothing scrolled off is child 2. A row that is off screen gives null.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** A finger rests on the row past the long-press timeout. */
	static void longPress(ListView lv, int i) {
		View row = row(lv, i);
		// The touch lands at the row's vertical centre and the list's horizontal centre.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lv.getWidth() / 2f, y, 0);
		lv.dispatchTouchEvent(down);
		// Keeping the finger down while the clock advances past the long-press timeout, plus a 200
		// ms margin, lets the list's delayed long-press check fire before the UP event.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
		MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, lv.getWidth() / 2f, y, 0);
		lv.dispatchTouchEvent(up);
		frames();
	}

	/** A finger drags the row from the right edge almost to the left edge. */
	static void swipeAway(ListView lv, int i) {
		View row = row(lv, i);
		float y = row.getTop() + row.getHeight() / 2f;
		// The gesture is DOWN near the right edge, a small move left to start the swipe, a jump to
		// x=5, and UP there. All events share one downTime and are stamped 20 ms apart, so the
		// list sees one continuous gesture.
		float[] xs = {lv.getWidth() - 5, lv.getWidth() - 40, 5, 5};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < 4; k++) {
			MotionEvent e = MotionEvent.obtain(t, t + k * 20, actions[k], xs[k], y, 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Shows the last row and lets the list come to rest, as a fling to the end does. */
	static void scrollToEnd(PullToRefreshAdapterViewBase<? extends ListView> list) {
		ListView lv = list.getRefreshableView();
		// setSelection brings the last position into view without any real scrolling, so no
		// scroll-state change arrives on its own. The direct IDLE call supplies it after frames()
		// has laid out the new rows.
		lv.setSelection(lv.getCount() - 1);
		frames();
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The text of the list's last load-more footer. */
	static String footerText(ListView lv) {
		// getAdapter() here is the wrapping adapter, so the search starts at the footer end and
		// builds each row's view until one has the footer text view. The loop has no lower bound,
		// so at least one such view must exist.
		for (int p = lv.getAdapter().getCount() - 1; ; p--) {
			TextView tv = lv.getAdapter().getView(p, null, lv).findViewById(R.id.item_home_bottom_tv);
			if (tv != null) {
				return tv.getText().toString();
			}
		}
	}

	static void pressBack(Activity a) {
		// Both key halves are sent because an Activity acts on Back at key-up. A DOWN event alone
		// would not finish the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static CollectMainActivity open() {
		// setup runs create, start, resume and visible, so the screen is showing and the lists
		// have started loading when this returns.
		return Robolectric.buildActivity(CollectMainActivity.class,
				new Intent(AppApplication.getInstance(), CollectMainActivity.class)).setup().get();
	}

	private static PullToRefreshSwipeListView articles(Activity a, int rows) {
		PullToRefreshSwipeListView list = a.findViewById(R.id.a_my_collect_lv);
		// Waits until the unwrapped adapter holds exactly the given number of rows. A count that
		// settles at any other value times out in waitFor rather than passing.
		waitFor(rows + " collected articles", () -> data(list).getCount() == rows);
		return list;
	}

	private static PullToRefreshSwipeListView posts(Activity a, int rows) {
		// Clicking the post radio button switches tabs. frames() then lets the tab's fragment
		// attach, so f_publish_lv exists before findViewById runs.
		a.findViewById(R.id.a_collect_publish_rb).performClick();
		frames();
		PullToRefreshSwipeListView list = a.findViewById(R.id.f_publish_lv);
		waitFor(rows + " collected posts", () -> data(list).getCount() == rows);
		return list;
	}

	private static String articleId(PullToRefreshSwipeListView list, int i) {
		return ((NewsShortInfo) data(list).getItem(i)).getId() + "";
	}

	@Test
	public void myTabOpensCollectionsOnlyWhenLoggedIn() {
		// With no user, the collect entry on the My tab must start LoginAct instead of the
		// collections screen.
		AppApplication.user = null;
		MainNew2Activity main = Robolectric.buildActivity(MainNew2Activity.class).setup().get();
		main.findViewById(R.id.rbMy).performClick();
		frames();
		View collect = main.findViewById(R.id.f_my_collect_lay);
		collect.performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());

		AppApplication.getInstance().setUser(user1()); // as a successful login leaves it
		// Delivers result code 1 for the login intent, as the login screen would. The second click
		// must then open CollectMainActivity directly.
		shadowOf(main).receiveResult(login, 1, null);
		collect.performClick();
		assertEquals(CollectMainActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsLoadAndPage() throws IOException {
		// Adds articles 102 to 112, which gives 13 collected with the two from logIn. The first
		// page holds 10 rows with 112 first, and scrolling to the end loads the other 3, ending at
		// 101.
		for (int id = 102; id <= 112; id++) {
			api("/UserInfo/AddCollection?userId=1&articleId=" + id);
		}
		api("/NewsCollection/AddCollection?userId=1&newsId=201");
		CollectMainActivity a = open();
		PullToRefreshSwipeListView articles = articles(a, 10);
		assertEquals("112", articleId(articles, 0));
		scrollToEnd(articles);
		waitFor("second page of articles", () -> data(articles).getCount() == 13);
		assertEquals("101", articleId(articles, 12));

		// Post 201 and the post set in logIn make two rows, with 201 first. Scrolling on then only
		// shows the refresh_end footer and adds no rows.
		PullToRefreshSwipeListView posts = posts(a, 2);
		assertEquals("201", ((CustomNewsShortInfo) data(posts).getItem(0)).getId());
		ListView lv = posts.getRefreshableView();
		scrollToEnd(posts);
		waitFor("end of the posts", () -> a.getString(R.string.refresh_end).equals(footerText(lv)));
		assertEquals(2, data(posts).getCount());
	}

	@Test
	public void rowsOpenTheirArticleAndPost() {
		CollectMainActivity a = open();
		ListView articles = articles(a, 2).getRefreshableView();
		// The click goes to the row's front layer, the part a swipe moves, because that layer
		// carries the open action.
		row(articles, 0).findViewById(R.id.swipe_front).performClick();
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailAct.class.getName(), article.getComponent().getClassName());
		assertEquals("113", article.getStringExtra("NEWS_ID"));
		NewsDetailAct detail = Robolectric.buildActivity(NewsDetailAct.class, article).setup().get();
		TextView title = detail.findViewById(R.id.news_detail_title);
		waitFor("article 113", () -> "新款手机发布 续航大幅提升".equals(title.getText().toString()));

		ListView posts = posts(a, 1).getRefreshableView();
		row(posts, 0).findViewById(R.id.swipe_front).performClick();
		// Posts open for a result, which is how an updated comment count comes back to the row.
		ShadowActivity.IntentForResult post = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CustomNewsDetailAct.class.getName(), post.intent.getComponent().getClassName());
		assertEquals("202", ((CustomNewsShortInfo) post.intent.getSerializableExtra(PublishActTool.CUSTOM_NEWS_INFO_KEY)).getId());

		// a comment written on the post comes back to its row through CollectMainActivity
		CustomNewsDetailAct postAct = Robolectric.buildActivity(CustomNewsDetailAct.class, post.intent).setup().get();
		((EditText) postAct.findViewById(R.id.a_publish_detail_commentEdit)).setText("注意安全");
		postAct.findViewById(R.id.a_publish_detail_commentButton).performClick();
		waitFor("the comment", () -> shadowOf(postAct).getResultCode() == 1);
		// Hands the detail screen's code and result intent to CollectMainActivity, as if the
		// detail had finished. The row's comment count must then read 1.
		shadowOf(a).receiveResult(post.intent, 1, shadowOf(postAct).getResultIntent());
		assertEquals("1", ((TextView) row(posts, 0).findViewById(R.id.list_item_f_publish_comment_tv)).getText().toString());
	}

	@Test
	public void rowsDeleteThroughTheirButtonAndASwipe() throws IOException {
		api("/NewsCollection/AddCollection?userId=1&newsId=201");
		AppApplication.setPraisesStr(",201,"); // an article praise with the post's id does not matter
		CollectMainActivity a = open();
		PullToRefreshSwipeListView articles = articles(a, 2);
		row(articles.getRefreshableView(), 0).findViewById(R.id.a_collect_remove).performClick();
		waitFor("article 113 deleted", () -> data(articles).getCount() == 1);
		assertEquals("101", articleId(articles, 0));
		// The delete must reach both sides: the local string drops 113, and the server's stored
		// collection becomes ",101,", which appears quoted in its JSON.
		assertEquals(",101,", AppApplication.getInstance().getCollectsStr());
		assertTrue(api("/UserInfo/GetCollection?userId=1").contains("\",101,\""));
		swipeAway(articles.getRefreshableView(), 0);
		waitFor("article 101 deleted", () -> data(articles).getCount() == 0);
		assertEquals(-1, AppApplication.getInstance().getCollectsStr().indexOf(",101,"));
		// After the last delete, the server stores an empty collection string.
		assertTrue(api("/UserInfo/GetCollection?userId=1").contains("\"data\":\"\""));

		PullToRefreshSwipeListView posts = posts(a, 2);
		row(posts.getRefreshableView(), 0).findViewById(R.id.a_publish_remove).performClick();
		waitFor("post 201 deleted", () -> data(posts).getCount() == 1);
		// The post delete shows a dialog, and that dialog must be dismissed once the delete
		// returns.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		swipeAway(posts.getRefreshableView(), 0);
		waitFor("post 202 deleted", () -> data(posts).getCount() == 0);
		assertEquals(-1, AppApplication.getCustomNewsCollects().indexOf(",202,"));
		assertTrue(api("/NewsCollection/GetCollection?userId=1").contains("\"data\":\"\""));
	}

	@Test
	public void refusedDeleteKeepsTheRow() {
		CollectMainActivity a = open();
		PullToRefreshSwipeListView articles = articles(a, 2);
		PullToRefreshSwipeListView posts = posts(a, 1);
		// Changing the id only after both lists have loaded makes the deletes alone fail. Rows,
		// the local collect string and the dialogs must all end as they were.
		AppApplication.user.setId("99"); // the server knows no such user
		row(posts.getRefreshableView(), 0).findViewById(R.id.a_publish_remove).performClick();
		waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, data(posts).getCount());

		// The articles tab is selected again first, because row() reads on-screen children and the
		// article list must be showing.
		a.findViewById(R.id.a_collect_news_rb).performClick();
		row(articles.getRefreshableView(), 0).findViewById(R.id.a_collect_remove).performClick();
		waitFor("the refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, data(articles).getCount());
		assertEquals(",101,113,", AppApplication.getInstance().getCollectsStr());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void longPressDeleteBarDeletesTheArticle() throws IOException {
		CollectMainActivity a = open();
		PullToRefreshSwipeListView articles = articles(a, 2);
		View bar = a.findViewById(R.id.a_my_collect_del_lay);
		// A long press on row 1, article 101, shows the delete bar. Its delete action removes only
		// that row and hides the bar again.
		longPress(articles.getRefreshableView(), 1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		a.findViewById(R.id.a_my_collect_del_tv).performClick();
		waitFor("article 101 deleted", () -> data(articles).getCount() == 1);
		assertEquals("113", articleId(articles, 0));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(",113,", AppApplication.getInstance().getCollectsStr());
		assertTrue(api("/UserInfo/GetCollection?userId=1").contains("\",113,\""));
	}

	@Test
	public void backKeyHidesDeleteBarElseLeaves() {
		CollectMainActivity a = open();
		PullToRefreshSwipeListView articles = articles(a, 2);
		longPress(articles.getRefreshableView(), 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.a_my_collect_del_lay).getVisibility());
		// The first Back only closes the delete bar. Only the second Back finishes the activity.
		pressBack(a);
		assertEquals(View.GONE, a.findViewById(R.id.a_my_collect_del_lay).getVisibility());
		assertFalse(a.isFinishing());
		pressBack(a);
		assertTrue(a.isFinishing());

		ActivityController<CollectMainActivity> b = Robolectric.buildActivity(CollectMainActivity.class).setup();
		posts(b.get(), 1);
		b.recreate(); // turning the screen: the system restores the post tab's fragment
		// The recreated instance needs the tab click again; its posts must still load, and Back
		// must then finish it.
		posts(b.get(), 1);
		pressBack(b.get());
		assertTrue(b.get().isFinishing());
	}

	@Test
	public void postListFragmentShowsThePublishedListWhenAskedTo() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// commitNow attaches the fragment synchronously, so its views exist before the visibility
		// check. Constructed with false, the fragment must show its head layout.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PublishCollectFragment(false)).commitNow();
		assertEquals(View.VISIBLE, host.get().findViewById(R.id.f_publish_head_lay).getVisibility());
	}
}
