/*
 * Drives NewsDetailAct against the NewsServer that ServerTestBase starts. Each test seeds or reads
 * server state through api(), then opens an article with open(). open() waits until the loading
 * dialog is gone, the comment list holds the expected count and the recommendation gallery has an
 * adapter. Tests then act on rows and check both the screen and the server. Login state lives in
 * AppApplication's static user and its praise and collect strings: loggedOut clears them before
 * each test, and login() fills them as a login would. Every controller built is kept in opened, so
 * closeScreens can pause, stop and destroy it after the test.
 */
package com.zennelio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.zennelio.news.adapter.NewsDetailGalleryAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.CommentInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pri.zxw.library.entity.User;

/** Issue 7: the article detail screen against the stand-in server. */
public class NewsDetailActTest extends ServerTestBase {

	/**
	 * Every screen a test opens, in order of opening; closeScreens tears each one down so none
	 * keeps running into the next test.
	 */
	private final List<ActivityController<NewsDetailAct>> opened = new ArrayList<>();

	@Before
	public void loggedOut() {
		// The static user and the mark strings are reset so each test starts logged out, with no
		// comment praised and no article collected.
		AppApplication.user = null;
		AppApplication.setPraisesStr("");
		AppApplication.setCollectsStr("");
	}

	@After
	public void closeScreens() {
		for (ActivityController<NewsDetailAct> c : opened) {
			c.pause().stop().destroy();
		}
	}

	/** Logs a user in as the app keeps a login: the user plus user 1's praise and collect strings. */
	private void login(String id) throws IOException {
		// Whatever id is given, the praise and collect strings are always fetched for user 1.
		// login("999") therefore carries user 1's marks but an id the server rejects.
		User u = new User();
		u.setId(id);
		u.setUsername("小明");
		u.setMobile("13800000000");
		u.setPhoto("/img/user1.png");
		AppApplication.getInstance().setUser(u);
		// The reply's data must be a JSON string, such as ",501,", or getAsString throws; the
		// marks are comma-delimited ids with commas at both ends.
		AppApplication.setPraisesStr(api("/UserInfo/GetPraise", "userId", "1").getAsString());
		AppApplication.setCollectsStr(api("/UserInfo/GetCollection", "userId", "1").getAsString());
	}

	/** Opens the article as the news list does, waits for its comments and recommendations. */
	private NewsDetailAct open(String id, int comments) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsDetailAct.class);
		i.putExtra("NEWS_ID", id);
		// setup() runs create, start and resume, so the screen has already sent its requests when
		// waiting begins.
		ActivityController<NewsDetailAct> c = Robolectric.buildActivity(NewsDetailAct.class, i).setup();
		opened.add(c);
		NewsDetailAct a = c.get();
		// The first clause assumes the screen has shown a dialog; its closing marks the end of the
		// comment load, and the count check guards against reading a list that is still empty.
		waitFor("article " + id, () -> !ShadowDialog.getLatestDialog().isShowing() // comments loaded
				&& list(a).getAdapter().getCount() == comments && gallery(a).getAdapter() != null);
		// Runs the tasks posted during the wait so rows are laid out before callers use
		// getChildAt.
		settle();
		return a;
	}

	private static void settle() {
		// Advances the paused main looper's clock by 100 ms and runs every task due within that
		// time, including delayed layout and animation steps.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static TextView title(NewsDetailAct a) {
		return a.findViewById(R.id.news_detail_title);
	}

	private static ListView list(NewsDetailAct a) {
		return a.findViewById(R.id.news_detail_commentList);
	}

	private static Gallery gallery(NewsDetailAct a) {
		return a.findViewById(R.id.a_news_detail_gallery);
	}

	private static View row(NewsDetailAct a, int i) {
		// Settles first because adapter changes reach the ListView's children only through posted
		// layout. i is a visible child index, which matches the adapter position only because this
		// list has no header and is scrolled to the top.
		settle();
		return list(a).getChildAt(i);
	}

	/** The reply texts shown under a comment row. */
	private static List<String> replies(NewsDetailAct a, int row) {
		ListView rl = row(a, row).findViewById(R.id.replyList);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < rl.getChildCount(); i++) {
			TextView tv = rl.getChildAt(i).findViewById(R.id.replyContent);
			// Only visible reply texts count, so hidden recycled entries are left out; the expand
			// entry is itself a reply row and is included.
			if (tv.getVisibility() == View.VISIBLE) {
				texts.add(tv.getText().toString());
			}
		}
		return texts;
	}

	private static int resId(Drawable d) {
		// Robolectric records the resource id a drawable was inflated from, so icons are compared
		// by that id rather than by pixels.
		return shadowOf(d).getCreatedFromResId();
	}

	private static void send(NewsDetailAct a, String text) {
		((EditText) a.findViewById(R.id.news_detail_commentEdit)).setText(text);
		// Whether the text goes out as a new comment or as a reply depends on the reply target the
		// screen currently holds.
		a.findViewById(R.id.news_detail_commentButton).performClick();
	}

	/** A call to the stand-in server (to seed or read its state): the reply's data. */
	private static JsonElement api(String path, String... kv) throws IOException {
		StringBuilder b = new StringBuilder();
		// Builds a form body from alternating key and value arguments, each URL-encoded as UTF-8.
		// For example, ("userId", "1", "commentId", "501") becomes userId=1&commentId=501. kv must
		// have an even length.
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(UrlConstant.APIUrl + path).openConnection();
		// With output enabled, HttpURLConnection sends the body as a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reads the whole reply as UTF-8 JSON and returns only its "data" member, or null when
		// that member is absent.
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getAsJsonObject().get("data");
	}

	private static JsonArray serverComments(String articleId) throws IOException {
		// The data for this path is an array of top-level comments, each carrying its replies
		// under "children", as the reply test reads them.
		return api("/Comment/GetList", "articleId", articleId).getAsJsonArray();
	}

	@Test
	public void showsTheArticle() {
		// Article 101 has two comments on the server, so open waits for two list entries.
		NewsDetailAct a = open("101", 2);
		assertEquals("城市地铁新线今日开通运营", title(a).getText().toString());
		assertEquals("2024-05-20", ((TextView) a.findViewById(R.id.news_detail_date)).getText().toString());
		assertEquals("星河日报", ((TextView) a.findViewById(R.id.news_detail_source)).getText().toString());
		assertEquals("3人点赞", ((Button) a.findViewById(R.id.news_detail_parise_btn)).getText().toString());
		// The body reaches the WebView through loadDataWithBaseURL, and the shadow keeps the last
		// data passed, so the HTML is checked as it was handed over.
		String html = shadowOf((WebView) a.findViewById(R.id.news_detail_content))
				.getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p>城市地铁新线今日开通运营。</p>"));
	}

	@Test
	public void listsCommentsAndExpandsRepliesBeyondFive() throws IOException {
		for (int k = 1; k <= 6; k++) {
			// Six replies by user 2 to comment 501 are written before the screen opens, so its row
			// loads with seven replies in all.
			api("/Comment/Write", "ArticleId", "101", "ParentId", "501", "UserId", "2", "Contents", "回复" + k);
		}
		NewsDetailAct a = open("101", 2);
		assertEquals("希望票价能便宜点。", ((TextView) row(a, 0).findViewById(R.id.commentItemContent)).getText().toString());
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.replyList).getVisibility());
		assertEquals("小红", ((TextView) row(a, 1).findViewById(R.id.commentNickname)).getText().toString());
		// Row 1 shows at most five replies and then an expand entry. Its one earlier reply plus
		// the first four seeded ones give five texts, and the expand entry makes six.
		List<String> r = replies(a, 1);
		assertEquals(6, r.size());
		assertEquals("小明回复小红：是啊，早上能多睡半小时。", r.get(0));
		assertEquals("小红：回复4", r.get(4));
		assertEquals("展开更多回复", r.get(5));

		ListView rl = row(a, 1).findViewById(R.id.replyList);
		// Tapping the expand entry replaces it with the remaining replies: all 1 + 6 = 7 texts
		// show, ending with the fifth and sixth seeded ones.
		rl.getChildAt(5).findViewById(R.id.replyContent).performClick();
		r = replies(a, 1);
		assertEquals(7, r.size());
		assertEquals("小红：回复5", r.get(5));
		assertEquals("小红：回复6", r.get(6));
	}

	@Test
	public void postsCommentShownAtOnceAndGivenTheServerId() throws IOException {
		login("1");
		// Article 102 has no comments, so the empty-hint view starts visible.
		NewsDetailAct a = open("102", 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.new_detail_comment_null_tv).getVisibility());
		send(a, "好消息");
		// The comment shows at row 0 before the server answers. Its id stays null until the write
		// returns, and then takes the id the server assigned, which is compared below.
		assertEquals("好消息", ((TextView) row(a, 0).findViewById(R.id.commentItemContent)).getText().toString());
		CommentInfo local = (CommentInfo) list(a).getAdapter().getItem(0);
		waitFor("server id", () -> local.getId() != null);
		JsonArray server = serverComments("102");
		assertEquals(1, server.size());
		assertEquals(server.get(0).getAsJsonObject().get("id").getAsString(), local.getId());
		// Once a comment exists, the empty hint is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.new_detail_comment_null_tv).getVisibility());
	}

	@Test
	public void repliesToCommentAndToReplyThenCommentsTopLevel() throws IOException {
		// User 1 praises comment 501 on the server before logging in, so the praise string fetched
		// by login already marks it.
		api("/UserInfo/AddPraise", "userId", "1", "commentId", "501");
		login("1");
		NewsDetailAct a = open("101", 2);
		row(a, 1).findViewById(R.id.item_comment_comment_btn).performClick();
		// Tapping the comment button on row 1 makes its author the reply target, and the hint
		// shows that target's name.
		assertEquals("回复:小红", ((EditText) a.findViewById(R.id.news_detail_commentEdit)).getHint().toString());
		send(a, "同感");
		// The reply is appended after the one existing reply under row 1, hence index 1.
		assertEquals("小明回复小红：同感", replies(a, 1).get(1));
		// The local reply object has no id until the server's write returns; replying to it needs
		// that id.
		CommentInfo reply = ((CommentInfo) list(a).getAdapter().getItem(1)).getChildren().get(1);
		waitFor("reply id", () -> reply.getId() != null);

		// reply to the fresh reply, through the replied-to name in it
		TextView tv = ((ListView) row(a, 1).findViewById(R.id.replyList)).getChildAt(1).findViewById(R.id.replyContent);
		ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class);
		// The reply text carries clickable spans. Span 1 is the replied-to name, and clicking it
		// makes that person the target again, which is why the server later records replyId 2 for
		// both new replies.
		spans[1].onClick(tv);
		send(a, "再顶");
		assertEquals("小明回复小红：再顶", replies(a, 1).get(2));

		// The test expects the reply target to be cleared after each send, so this text becomes a
		// new top-level comment at row 0.
		send(a, "新评论");
		assertEquals("新评论", ((TextView) row(a, 0).findViewById(R.id.commentItemContent)).getText().toString());
		CommentInfo mine = (CommentInfo) list(a).getAdapter().getItem(0);
		waitFor("comment id", () -> mine.getId() != null);
		// The new comment pushed 501 down to row 2. It is already praised, so this tap must add no
		// second mark; the final praise string holds 501 once.
		row(a, 2).findViewById(R.id.item_comment_praise_btn).performClick(); // 501, already praised
		// it can be praised at once
		row(a, 0).findViewById(R.id.item_comment_praise_btn).performClick();
		// Praising needs the new comment's server id. Matching ",id," with commas on both sides
		// keeps an id from matching inside a longer one.
		waitFor("praise of the new comment", () -> AppApplication.getPraisesStr().contains("," + mine.getId() + ","));

		JsonArray server = serverComments("101");
		// The server now has three top-level comments on 101, newest first, and 501's children are
		// its earlier reply plus the two new ones.
		assertEquals(3, server.size());
		assertEquals("新评论", server.get(0).getAsJsonObject().get("contents").getAsString());
		JsonArray children = null;
		for (JsonElement c : server) {
			if (c.getAsJsonObject().get("id").getAsString().equals("501")) {
				children = c.getAsJsonObject().getAsJsonArray("children");
			}
		}
		assertEquals(3, children.size());
		for (int k = 1; k < 3; k++) {
			JsonObject c = children.get(k).getAsJsonObject();
			assertEquals("2", c.get("replyId").getAsString());
			assertEquals("小红", c.get("replyName").getAsString());
		}
		assertEquals("再顶", children.get(2).getAsJsonObject().get("contents").getAsString());
		// The praise string lists 501 from the seed, then the new comment, each enclosed in
		// commas.
		assertEquals(",501," + mine.getId() + ",", api("/UserInfo/GetPraise", "userId", "1").getAsString());
	}

	@Test
	public void failedCommentPraiseCanBeRetriedAndMarkStaysOnReopen() throws IOException {
		// An id the server does not know makes the praise fail with the server's error shown as a
		// toast; the row must stay unpraised so the tap can be retried.
		login("999"); // a user the server does not know: the praise fails
		NewsDetailAct a = open("101", 2);
		row(a, 0).findViewById(R.id.item_comment_praise_btn).performClick();
		waitFor("failure", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		login("1");
		// Without reopening, the same row is tapped again under user 1 and now succeeds. Since the
		// server's string becomes ",503,", row 0 is comment 503.
		row(a, 0).findViewById(R.id.item_comment_praise_btn).performClick();
		waitFor("praised mark", () -> resId(row(a, 0).findViewById(R.id.item_comment_praise_btn).getBackground())
				== R.drawable.zambia1_3x_33);
		assertEquals(",503,", api("/UserInfo/GetPraise", "userId", "1").getAsString());

		// The reopened screen takes its marks from AppApplication's praise string, which the
		// successful praise updated, so row 0 stays marked and row 1 does not.
		NewsDetailAct again = open("101", 2);
		assertEquals(R.drawable.zambia1_3x_33, resId(row(again, 0).findViewById(R.id.item_comment_praise_btn).getBackground()));
		assertEquals(R.drawable.praise_btn, resId(row(again, 1).findViewById(R.id.item_comment_praise_btn).getBackground()));
	}

	@Test
	public void praiseWhenTheArticleFailedToLoad() throws IOException {
		login("1");
		// Article 999 is unknown to the server, so the load fails. The test then only checks that
		// tapping the article's praise button on the unloaded screen completes.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsDetailAct.class).putExtra("NEWS_ID", "999");
		opened.add(Robolectric.buildActivity(NewsDetailAct.class, i).setup());
		NewsDetailAct a = opened.get(0).get();
		waitFor("failure", () -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.news_detail_parise_btn).performClick();
	}

	@Test
	public void praisesTheArticle() throws IOException {
		login("1");
		NewsDetailAct a = open("101", 2);
		Button praise = a.findViewById(R.id.news_detail_parise_btn);
		praise.performClick();
		// The count rises from 3 to 4 as soon as the button is tapped, while the praised icon is
		// set on the main looper afterwards, hence the wait.
		assertEquals("4人点赞", praise.getText().toString());
		waitFor("praised icon", () -> praise.getCompoundDrawables()[0] != null
				&& resId(praise.getCompoundDrawables()[0]) == R.drawable.zambia1_3x_33);
	}

	@Test
	public void collectsAndUncollectsAndReopenShowsTheState() throws IOException {
		login("1");
		NewsDetailAct a = open("102", 0);
		ImageButton btn = a.findViewById(R.id.news_detail_collect_btn);
		// Article 102 starts uncollected for user 1, so the button shows the plain icon.
		assertEquals(R.drawable.collection_2x, resId(btn.getDrawable()));
		btn.performClick();
		waitFor("collected", () -> resId(btn.getDrawable()) == R.drawable.collection_2x_red);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(api("/UserInfo/GetCollection", "userId", "1").getAsString().contains(",102,"));

		// The second screen reads the collected state from the collect string that the first
		// screen updated, so it starts with the red icon.
		NewsDetailAct b = open("102", 0);
		ImageButton btn2 = b.findViewById(R.id.news_detail_collect_btn);
		assertEquals(R.drawable.collection_2x_red, resId(btn2.getDrawable()));
		btn2.performClick();
		waitFor("uncollected", () -> resId(btn2.getDrawable()) == R.drawable.collection_2x);
		assertFalse(api("/UserInfo/GetCollection", "userId", "1").getAsString().contains(",102,"));

		// After the uncollect, a third screen shows the plain icon again, so the collect string
		// was updated in both directions.
		NewsDetailAct c = open("102", 0);
		assertEquals(R.drawable.collection_2x,
				resId(((ImageButton) c.findViewById(R.id.news_detail_collect_btn)).getDrawable()));
	}

	@Test
	public void recommendationsAutoScrollDotFollowsAndTapOpensArticle() {
		NewsDetailAct a = open("101", 2);
		Gallery g = gallery(a);
		RadioGroup dots = a.findViewById(R.id.a_news_detail_g_rgroup);
		// One dot per recommendation. The dots' ids equal their indexes, so the checked id can be
		// compared with the gallery position.
		assertEquals(5, dots.getChildCount());
		assertEquals(0, g.getSelectedItemPosition());
		assertEquals(0, dots.getCheckedRadioButtonId());
		// An adapter with no recommendations is laid out on its own gallery, so an empty list must
		// lay out without fault.
		Gallery none = new Gallery(a); // no recommendations: nothing to lay out
		none.setAdapter(new NewsDetailGalleryAdapter(a, new RadioGroup(a)));
		none.layout(0, 0, 100, 100);
		ImageView pic = (ImageView) ((ViewGroup) g.getChildAt(0)).getChildAt(0);
		// Waits until the first recommendation's picture has replaced the load2 placeholder.
		waitFor("recommendation picture", () -> resId(pic.getDrawable()) != R.drawable.load2);

		// The gallery advances on a timer whose step is posted to the main looper, so every poll
		// settles the looper before reading the position; the checked dot must follow.
		waitFor("auto-scroll", () -> {
			settle();
			return g.getSelectedItemPosition() == 1;
		});
		assertEquals(1, dots.getCheckedRadioButtonId());

		// Tapping recommendation 1 starts the detail screen for its article, 104, and finishes the
		// current screen.
		g.performItemClick(g.getSelectedView(), 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailAct.class.getName(), next.getComponent().getClassName());
		assertEquals("104", next.getStringExtra("NEWS_ID"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void sharePanelSharesTheArticle() {
		NewsDetailAct a = open("101", 2);
		View panel = a.findViewById(R.id.share_content_lay);
		// The share button shows the panel. A platform tap shares and hides it, and the Umeng
		// service records the last share for the checks below.
		a.findViewById(R.id.news_detail_shareButton).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		a.findViewById(R.id.share_wx).performClick();
		UMSocialService umeng = UMServiceFactory.getUMSocialService("com.umeng.share");
		UMSocialService.ShareRecord s = umeng.getLastShare();
		assertEquals(SHARE_MEDIA.WEIXIN, s.platform);
		assertEquals("城市地铁新线今日开通运营", s.title);
		// The share picture is the article's picture path appended to the server's base URL.
		assertEquals(UrlConstant.APIUrl + "/img/a101.png", s.imageUrl);
		assertTrue(s.targetUrl, s.targetUrl.endsWith("ShareDetails?id=101"));
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.news_detail_shareButton).performClick();
		// Cancel hides the panel without sharing.
		a.findViewById(R.id.share_cancel).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// This button shares to WEIXIN_CIRCLE directly, without opening the panel.
		a.findViewById(R.id.news_detail_share_wx_c_btn).performClick();
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, umeng.getLastShare().platform);
	}

	@Test
	public void loggedOutActionsOpenLoginAndResultRefreshesComments() throws IOException {
		NewsDetailAct a = open("101", 2);
		send(a, "想评论");
		row(a, 0).findViewById(R.id.item_comment_praise_btn).performClick();
		a.findViewById(R.id.news_detail_collect_btn).performClick();
		Intent login = null;
		// Logged out, sending, praising and collecting each start LoginAct for a result with
		// request code 3557. The last intent is kept to deliver the result.
		for (int k = 0; k < 3; k++) {
			ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(LoginAct.class.getName(), r.intent.getComponent().getClassName());
			assertEquals(3557, r.requestCode);
			login = r.intent;
		}
		// The logged-out send added nothing, so the list still holds the server's two comments.
		assertEquals(2, list(a).getAdapter().getCount());

		api("/UserInfo/AddPraise", "userId", "1", "commentId", "501");
		// Sets the user and the praise string before the result arrives, as a login would. Result
		// code 1 then makes the screen reload its comments, and 501 at row 1 shows as praised.
		login("1"); // as LoginAct does: the user and its praise string
		shadowOf(a).receiveResult(login, 1, null);
		assertEquals(R.drawable.zambia1_3x_33, resId(row(a, 1).findViewById(R.id.item_comment_praise_btn).getBackground()));

		// After login, a praise tap goes through to the server and sets the praised background.
		row(a, 0).findViewById(R.id.item_comment_praise_btn).performClick();
		waitFor("praise after login", () -> resId(row(a, 0).findViewById(R.id.item_comment_praise_btn).getBackground())
				== R.drawable.zambia1_3x_33);
	}
}
