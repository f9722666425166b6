/*
 * Drives the 爆料 feed end to end against the test server. Each test builds MainNew2Activity and
 * clicks the rbFind tab. It waits until PublishFragment's list is attached and holds the expected
 * number of posts, then acts on rows found by their title. AppApplication's static user, praise
 * and collect state is shared by every test, so resetShared runs before each one. The public
 * static helpers let other tests reuse it too. Posts are added or deleted through plain HTTP
 * calls, and a pull-down gesture or a simulated scroll makes the feed reload so the change shows.
 */
package com.zennelio.news.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.zennelio.news.*;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.CustomNewsShortInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import pri.zxw.library.entity.User;

/** The 爆料 feed: MainNew2Activity's rbFind tab. */
@Config(qualifiers = "w360dp-h4000dp")
public class PublishFragmentTest extends ServerTestBase {

	/**
	 * screen, main, ptr and lv are set together by openFeed and read by every helper below, so a
	 * test must call openFeed before using any of them.
	 */
	ActivityController<MainNew2Activity> screen;
	MainNew2Activity main;
	PullToRefreshListView ptr;
	ListView lv;

	@Before
	public void resetStatics() {
		// Static fields outlive a test, so a login or praise left by one test would otherwise
		// change the rows the next test sees.
		resetShared();
	}

	/** Logged out, nothing praised or collected. */
	public static void resetShared() {
		// Logs out and drops the cached cominfos; the setters below reset the praise,
		// comment-praise and collect records.
		AppApplication.user = null;
		AppApplication.cominfos = null;
		AppApplication.isTabInfoFragment = false;
		AppApplication.setCustomNewsPraises("");
		AppApplication.setCustomNewsCommentPraises("");
		AppApplication.setCustomNewsCollects("");
		AppApplication.setCollectsStr("");
	}

	/** Seeded user 1. */
	public static User user1() {
		// Only id, mobile and username are set; tests log in by passing this to
		// AppApplication.setUser after the login screen has been requested.
		User u = new User();
		u.setId("1");
		u.setMobile("13800000000");
		u.setUsername("小明");
		return u;
	}

	public static boolean shows(ImageView v, int drawable) {
		// Two Drawables loaded from the same resource are distinct objects but share one
		// ConstantState, so those are compared instead. The ImageView must already have a
		// drawable.
		return v.getDrawable().getConstantState().equals(v.getResources().getDrawable(drawable).getConstantState());
	}

	/** The feed's list once the rbFind tab shows it, else null. */
	public static PullToRefreshListView feed(MainNew2Activity main) {
		// The manager can list fragments whose view is not created yet; requiring getView() makes
		// this return null until the tab's fragment is laid out, which is what openFeed polls for.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof PublishFragment && f.getView() != null) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.f_publish_lv);
			}
		}
		return null;
	}

	/** Another user posts on the server. */
	void addPost(String title) throws Exception {
		// Opening and closing the stream is enough to send the GET, and the body is ignored. The
		// title is URL-encoded because it is non-ASCII text.
		new URL(UrlConstant.APIUrl + "/News/Add?userId=2&title=" + URLEncoder.encode(title, "UTF-8")).openStream().close();
	}

	void openFeed(int rows) {
		// setup() runs create, start, resume and makes the activity visible, so its views exist
		// before the tab is clicked.
		screen = Robolectric.buildActivity(MainNew2Activity.class).setup();
		main = screen.get();
		main.findViewById(R.id.rbFind).performClick();
		// The fragment builds its view after the click, so the feed is polled rather than looked
		// up once.
		waitFor("the feed tab", () -> feed(main) != null);
		ptr = feed(main);
		lv = ptr.getRefreshableView();
		waitRows(rows);
	}

	void waitRows(int rows) {
		// Checking !isRefreshing as well as the count keeps a test from acting while a reload is
		// still running and the old rows happen to match. The short idle then runs pending
		// main-thread work so the row views are current.
		waitFor(rows + " posts", () -> lv.getAdapter() != null && posts() == rows && !ptr.isRefreshing());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	int posts() {
		// The list wraps its adapter in HeaderViewListAdapter, so the wrapped adapter is counted
		// to get posts only, without header or footer views. The cast fails if the list is not
		// wrapped.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * i counts posts in adapter order, newest first, with no header offset.
	 */
	CustomNewsShortInfo post(int i) {
		return (CustomNewsShortInfo) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i);
	}

	View row(String title) {
		// Only laid-out children are searched, which is why the class config asks for a very tall
		// screen: every post row stays on screen. Children without a title view, such as the
		// footer, are skipped.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.list_item_f_publish_title);
			if (t != null && title.equals(t.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		// Naming the title makes a missing row readable in the test report.
		throw new AssertionError("no row " + title);
	}

	String text(String row, int id) {
		return ((TextView) row(row).findViewById(id)).getText().toString();
	}

	/** A finger pulls the list down from its top and lets go. */
	void pullToRefresh() {
		// Every event shares down time t and the event times grow with y, so the gesture reads as
		// one drag of 900 ms. From y 10 the finger moves in steps of 50 from 60 to 810, sixteen
		// moves, for an 800 pixel pull.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 810; y += 50) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Lifting at the last position releases the pull, which is what starts the reload.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 810, 0));
	}

	/** The list is scrolled to its end and comes to rest. */
	void scrollToEnd() {
		((AbsListView.OnScrollListener) ptr).onScroll(lv, 0, lv.getCount(), lv.getCount());
		((AbsListView.OnScrollListener) ptr).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void feedShowsThePostsNewestFirst() throws Exception {
		// The server is seeded with four posts, and post 201 comes first.
		openFeed(4);
		assertEquals("201", post(0).getId());
		assertEquals("2", text("小区门口的樱花开了", R.id.list_item_f_publish_comment_tv));
		assertEquals("阅读量:15", text("小区门口的樱花开了", R.id.list_item_f_publish_browse_btn));
		assertEquals("匿名", text("路口积水严重", R.id.list_item_f_publish_nickname));
		assertEquals(View.VISIBLE, row("路口积水严重").findViewById(R.id.list_item_f_publish_img3).getVisibility());
		assertEquals("赞", text("周末跳蚤市场", R.id.list_item_f_publish_praise_tv));

		// a post without a picture comes and goes: its recycled row shows 201's picture again
		addPost("无图");
		// The added post shows only after a reload, so the pull is needed before the count reaches
		// 5.
		pullToRefresh();
		waitRows(5);
		// Index 0 is the post just added, so deleting by its id leaves the four seeded posts.
		new URL(UrlConstant.APIUrl + "/News/NewsDelete?userId=2&id=" + post(0).getId()).openStream().close();
		pullToRefresh();
		waitRows(4);
		assertEquals(View.VISIBLE, row("小区门口的樱花开了").findViewById(R.id.list_item_f_publish_img).getVisibility());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndPullingDownReloads() throws Exception {
		// Eight added plus four seeded make 12; a page holds 10, so two are left for the next
		// page.
		for (int i = 0; i < 8; i++) {
			addPost("旧" + i);
		}
		openFeed(10);
		// Reaching the end loads page 2, which appends the last two posts; the oldest, 204, lands
		// at index 11.
		scrollToEnd();
		waitRows(12);
		assertEquals("204", post(11).getId());
		// A further scroll finds no more posts: the footer shows the end text and no rows are
		// added.
		scrollToEnd();
		waitFor("the end of the feed", () -> main.getString(R.string.refresh_end).equals(
				((TextView) lv.findViewById(R.id.item_home_bottom_tv)).getText().toString()));
		assertEquals(12, posts());

		addPost("新爆料");
		// Pull-down starts over at page 1, so the list shrinks back to 10 with the newest post
		// first.
		pullToRefresh();
		waitRows(10);
		assertEquals("新爆料", post(0).getTitle());
	}

	@Test
	public void praiseGoesThroughLoginAndStaysAfterAReload() {
		openFeed(4);
		// Logged out, tapping praise opens LoginAct for a result instead of praising.
		row("周末跳蚤市场").findViewById(R.id.list_item_f_publish_praise_img).performClick();
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
		// The user is set before the result is delivered, as the login screen would do, so the
		// fragment sees a logged-in user when it handles the result.
		AppApplication.getInstance().setUser(user1());
		shadowOf(main).receiveResult(login.intent, 1, null);
		AppApplication.setCustomNewsCommentPraises(",203,"); // a praised comment's id does not block post 203

		row("周末跳蚤市场").findViewById(R.id.list_item_f_publish_praise_img).performClick();
		waitFor("the praise", () -> "1".equals(text("周末跳蚤市场", R.id.list_item_f_publish_praise_tv)));
		// A reload rebuilds the rows from server data and the stored praise record; the count and
		// icon must survive it, while another post keeps the unpraised icon.
		pullToRefresh();
		waitRows(4);
		assertEquals("1", text("周末跳蚤市场", R.id.list_item_f_publish_praise_tv));
		assertTrue(shows((ImageView) row("周末跳蚤市场").findViewById(R.id.list_item_f_publish_praise_img), R.drawable.zambia1_3x_33));
		assertFalse(shows((ImageView) row("新开的书店").findViewById(R.id.list_item_f_publish_praise_img), R.drawable.zambia1_3x_33));
	}

	@Test
	public void shareSendsThePostFromTheSharePanel() {
		openFeed(4);
		// Tapping share shows the activity's share panel.
		row("路口积水严重").findViewById(R.id.list_item_f_publish_share_img).performClick();
		View panel = main.findViewById(R.id.share_content_lay);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Picking the WeChat circle hides the panel and hands the share to the UMeng service,
		// whose last share is read back below.
		panel.findViewById(R.id.share_wx_circle).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		UMSocialService.ShareRecord s = UMServiceFactory.getUMSocialService("com.umeng.share").getLastShare();
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, s.platform);
		assertEquals("路口积水严重", s.title);
		// The link ends with the post's id, and the image is the post's first picture under
		// ImgUrlBase.
		assertTrue(s.targetUrl.endsWith("id=202"));
		assertEquals(UrlConstant.ImgUrlBase + "/img/p202a.png", s.imageUrl);
	}

	@Test
	public void tappingAPictureOpensThePostsPicturesAtIt() {
		openFeed(4);
		row("周末跳蚤市场").findViewById(R.id.list_item_f_publish_img4).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		// All of the post's picture paths travel as one comma-separated string, together with the
		// index of the tapped picture.
		assertEquals("/img/p203a.png,/img/p203b.png,/img/p203c.png,/img/p203d.png", i.getStringExtra(PublishFragment.PICS_KEY));
		assertEquals(2, i.getIntExtra(PublishFragment.PICS_POSITION, -1));
		// PicsBrowseActivity shows them full screen from the tapped one
		PicsBrowseActivity pics = Robolectric.buildActivity(PicsBrowseActivity.class, i).setup().get();
		ViewPager pager = (ViewPager) pics.findViewById(R.id.a_pics_browse_pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		// The counter is 1-based: item 2 of 4 shows 3/4.
		assertEquals("3/4", ((TextView) pics.findViewById(R.id.a_pics_browse_num_tv)).getText().toString());
	}

	@Test
	public void tappingARowOpensThatPostAndItsNewCommentCountComesBack() {
		openFeed(4);
		View r = row("路口积水严重");
		// The row's own position is passed so the click looks like a tap on that row.
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("202", ((CustomNewsShortInfo) open.intent.getSerializableExtra(PublishFragment.CUSTOM_NEWS_INFO_KEY)).getId());
		// The position counts posts without headers: 202 is the second post, so 1.
		assertEquals(1, open.intent.getIntExtra(PublishFragment.CUSTOM_NEWS_POSITION_KEY, -1));
		assertFalse(open.intent.getBooleanExtra(PublishFragment.CUSTOM_NEWS_IS_COMMENT_KEY, true));
		// Opening a post raises its row's read count at once.
		assertEquals("阅读量:41", text("路口积水严重", R.id.list_item_f_publish_browse_btn));

		// the detail's result after a comment (CustomNewsDetailActTest)
		shadowOf(main).receiveResult(open.intent, 1, new Intent().putExtra(PublishFragment.CUSTOM_NEWS_POSITION_KEY, 1)
				.putExtra(PublishFragment.CUSTOM_NEWS_COMMENT_NUM_KEY, "1"));
		// The result names the row by position, so only that row's comment count is replaced, with
		// the string that was sent back.
		assertEquals("1", text("路口积水严重", R.id.list_item_f_publish_comment_tv));

		row("新开的书店").findViewById(R.id.list_item_f_publish_comment_img).performClick();
		Intent toComments = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("204", ((CustomNewsShortInfo) toComments.getSerializableExtra(PublishFragment.CUSTOM_NEWS_INFO_KEY)).getId());
		// The comment icon opens the same detail screen, but with the comment flag set.
		assertTrue(toComments.getBooleanExtra(PublishFragment.CUSTOM_NEWS_IS_COMMENT_KEY, false));
		// the loading footer after the posts opens nothing
		lv.performItemClick(null, lv.getHeaderViewsCount() + posts(), 0);
		// getHeaderViewsCount() + posts() is the first position after the last post, the footer's;
		// no activity may start for it.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void publishButtonAsksForLoginFirst() {
		openFeed(4);
		// Logged out, the publish button sends the user to log in first.
		main.findViewById(R.id.f_publish_tv).performClick();
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
		// Only the low 16 bits are compared, because the support library puts a fragment's index
		// in the upper bits of a request code started from a fragment.
		assertEquals(1542, login.requestCode & 0xffff);
		AppApplication.getInstance().setUser(user1());
		shadowOf(main).receiveResult(login.intent, 1, null);
		// After a successful login result the publish screen opens directly, with plain
		// startActivity.
		assertEquals(PublishWXAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.f_publish_tv).performClick();
		IntentForResult publish = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PublishWXAct.class.getName(), publish.intent.getComponent().getClassName());
		// Once logged in, the button starts PublishWXAct for a result, and here the request code
		// is compared without masking.
		assertEquals(6548, publish.requestCode);

		// results reach the feed through its receiver, which goes with the screen
		Intent result = new Intent(PublishFragment.PUBLISH_FRAGMENT_ON_ACTIVITY_RESULT);
		assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(result).size());
		// pause, stop and destroy run in the order the system uses.
		screen.pause().stop().destroy();
		assertEquals(0, shadowOf(main.getApplication()).getReceiversForIntent(result).size());
	}

	@Test
	public void collectionFeedStaysACollectionWhenRestored() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// A PublishFragment built with true is placed in a bare FragmentActivity.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PublishFragment(true)).commitNow();
		// recreate rebuilds the fragment from saved state without calling that constructor, so the
		// header stays GONE only if the collection flag comes back with it.
		host.recreate(); // turning the screen: the system restores the fragment
		assertEquals(View.GONE, host.get().findViewById(R.id.f_publish_head_lay).getVisibility());
	}
}
