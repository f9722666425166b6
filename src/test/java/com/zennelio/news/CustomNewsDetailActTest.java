/*
 * Tests the detail screen of a user post against the server. The screen is opened either from a
 * feed row, with a whole CustomNewsShortInfo and a position, or by id alone. open builds the
 * activity and waits until the loading dialog is gone and the recommendation radio group has
 * children. Most tests reopen by id afterwards, so a change is proven to have reached the server
 * and not only the screen. Static state shared with PublishFragmentTest is reset before each test,
 * and the tall screen keeps every comment row laid out as a child.
 */
package com.zennelio.news;

import static com.zennelio.news.fragment.PublishFragmentTest.shows;
import static com.zennelio.news.fragment.PublishFragmentTest.user1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.zennelio.news.adapter.CustomNewsDetailGalleryAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.zennelio.news.fragment.PublishFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import pri.zxw.library.entity.User;

/** The 爆料 detail screen. */
@Config(qualifiers = "w360dp-h4000dp")
public class CustomNewsDetailActTest extends ServerTestBase {

	CustomNewsDetailAct act;

	@Before
	public void resetStatics() {
		PublishFragmentTest.resetShared();
	}

	/** Opened from the feed's row at position, as PublishFragment.comment() does. */
	void openWithPost(String id, int position) throws Exception {
		// Reads /News/List directly and uses Gson to build the same CustomNewsShortInfo the feed
		// would pass. An id missing from the list opens nothing, which leaves act null.
		for (JsonElement e : JsonParser.parseReader(new InputStreamReader(new URL(UrlConstant.APIUrl + "/News/List").openStream(), "UTF-8"))
				.getAsJsonObject().getAsJsonArray("data")) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
				open(new Intent(AppApplication.getInstance(), CustomNewsDetailAct.class).putExtra("CUSTOM_NEWS_POSITION_KEY", position)
						.putExtra("CUSTOM_NEWS_INFO_KEY", new Gson().fromJson(e, CustomNewsShortInfo.class)));
			}
		}
	}

	/** Opened by id, as a push message does. */
	void openById(String id) {
		open(new Intent(AppApplication.getInstance(), CustomNewsDetailAct.class).putExtra(CustomNewsDetailAct.CUSTOM_NEWS_ID_KEY, id));
	}

	void open(Intent intent) {
		act = Robolectric.buildActivity(CustomNewsDetailAct.class, intent).setup().get();
		// Assumes a dialog has been shown by the time this runs, because getLatestDialog is
		// dereferenced without a null check.
		waitFor("the detail", () -> !ShadowDialog.getLatestDialog().isShowing()
				&& ((RadioGroup) act.findViewById(R.id.a_publish_detail_g_rgroup)).getChildCount() > 0);
		// An extra 100 ms lets the comment and reply rows lay out after their data arrives.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	View comment(int i) {
		// Returns the visible child, so i counts on-screen rows. The tall screen makes these equal
		// to adapter positions.
		return ((ListView) act.findViewById(R.id.a_publish_detail_commentList)).getChildAt(i);
	}

	/** The texts of comment i's replies. */
	String replies(int i) {
		ListView replies = (ListView) comment(i).findViewById(R.id.replyList);
		// Each reply's text is followed by "|", so two replies give "a|b|" and no replies give an
		// empty string.
		String s = "";
		for (int k = 0; k < replies.getChildCount(); k++) {
			s += ((TextView) replies.getChildAt(k).findViewById(R.id.replyContent)).getText() + "|";
		}
		return s;
	}

	void send(String text) {
		((TextView) act.findViewById(R.id.a_publish_detail_commentEdit)).setText(text);
		act.findViewById(R.id.a_publish_detail_commentButton).performClick();
	}

	@Test
	public void picturesOfThePostOpenInTheBrowser() throws Exception {
		openWithPost("202", 1);
		assertEquals("路口积水严重", text(R.id.list_item_f_publish_title));
		assertEquals(View.GONE, act.findViewById(R.id.list_item_f_publish_img).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.list_item_f_publish_img3).getVisibility());
		act.findViewById(R.id.list_item_f_publish_img3).performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(PicsBrowseActivity.class.getName(), i.getComponent().getClassName());
		// The browser receives all three picture paths joined by commas and the index of the
		// tapped picture, which is 2 for the third.
		assertEquals("/img/p202a.png,/img/p202b.png,/img/p202c.png", i.getStringExtra("PICS_KEY"));
		assertEquals(2, i.getIntExtra("PICS_POSITION", -1));
	}

	@Test
	public void openedByIdLoadsThePostItsCommentsAndReplies() {
		openById("201");
		assertEquals("阅读量:16", text(R.id.list_item_f_publish_browse_btn));
		assertEquals("好美！在哪个小区？", ((TextView) comment(0).findViewById(R.id.commentItemContent)).getText().toString());
		assertEquals("小明回复小红：就在南山区，欢迎来看。|", replies(0));
	}

	@Test
	public void commentsAndRepliesReachTheServerAndTheCountGoesBackToTheFeed() throws Exception {
		AppApplication.getInstance().setUser(user1());
		// Comment 601 starts as already praised, so the later praise click on it must change
		// nothing.
		AppApplication.setCustomNewsCommentPraises(",601,");
		openWithPost("201", 0);
		send("我也去看了");
		waitFor("the comment", () -> shadowOf(act).getResultCode() == 1);
		comment(1).findViewById(R.id.item_comment_praise_btn).performClick(); // 601, already praised
		Intent result = shadowOf(act).getResultIntent();
		// The result carries the feed position the screen was opened with and the new comment
		// count, so the feed row can update.
		assertEquals(0, result.getIntExtra("CUSTOM_NEWS_POSITION_KEY", -1));
		assertEquals("3", result.getStringExtra("CUSTOM_NEWS_Comment_num_KEY"));

		// The comment button on comment 1 turns the next send into a reply under that comment,
		// which raises the total to 4.
		comment(1).findViewById(R.id.item_comment_comment_btn).performClick();
		send("谢谢");
		waitFor("the reply", () -> "4".equals(text(R.id.list_item_f_publish_comment_tv)));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("小明回复小红：就在南山区，欢迎来看。|小明回复小红：谢谢|", replies(1));
		// a tap on the name in the reply just sent answers under the same comment
		TextView reply = (TextView) ((ListView) comment(1).findViewById(R.id.replyList)).getChildAt(1).findViewById(R.id.replyContent);
		((Spanned) reply.getText()).getSpans(0, 2, ClickableSpan.class)[0].onClick(reply);
		send("再来");
		waitFor("the second reply", () -> "5".equals(text(R.id.list_item_f_publish_comment_tv)));

		// Reopening by id reloads from the server: the new comment comes first, and the replies
		// keep their order under comment 1.
		openById("201");
		assertEquals(2, ((ListView) act.findViewById(R.id.a_publish_detail_commentList)).getAdapter().getCount());
		assertEquals("我也去看了", ((TextView) comment(0).findViewById(R.id.commentItemContent)).getText().toString());
		assertEquals("小明回复小红：就在南山区，欢迎来看。|小明回复小红：谢谢|小明：再来|", replies(1));
		// The praise string is unchanged, which shows that clicking an already praised comment did
		// nothing.
		assertEquals(",601,", AppApplication.getCustomNewsCommentPraises());
		// a comment sent after a reply is a comment of its own
		comment(1).findViewById(R.id.item_comment_comment_btn).performClick();
		send("三");
		send("顶");
		// "三" goes out as a reply and "顶" as a comment, which gives the total of 7 and a third
		// comment. Reply mode therefore lasts for one send.
		waitFor("both", () -> "7".equals(text(R.id.list_item_f_publish_comment_tv)));
		openById("201");
		assertEquals(3, ((ListView) act.findViewById(R.id.a_publish_detail_commentList)).getAdapter().getCount());
	}

	@Test
	public void aCommentOnAPostThatFailedToLoad() {
		AppApplication.getInstance().setUser(user1());
		act = Robolectric.buildActivity(CustomNewsDetailAct.class, new Intent(AppApplication.getInstance(), CustomNewsDetailAct.class)
				.putExtra(CustomNewsDetailAct.CUSTOM_NEWS_ID_KEY, "999")).setup().get();
		waitFor("the failure", () -> "爆料不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The post failed to load, and sending a comment afterwards must not throw. Completing is
		// the whole check.
		send("还在吗");
	}

	@Test
	public void praisedCommentStaysPraised() {
		AppApplication.getInstance().setUser(user1());
		openById("201");
		comment(0).findViewById(R.id.item_comment_praise_btn).performClick();
		waitFor("the comment praise", () -> AppApplication.getCustomNewsCommentPraises().contains(",601,"));
		openById("201");
		Button praised = (Button) comment(0).findViewById(R.id.item_comment_praise_btn);
		// Constant states are compared because each getDrawable call returns a new Drawable
		// instance.
		assertEquals(praised.getResources().getDrawable(R.drawable.zambia1_3x_33).getConstantState(), praised.getBackground().getConstantState());
	}

	@Test
	public void praisingThePostRaisesItsCount() throws Exception {
		AppApplication.getInstance().setUser(user1());
		openWithPost("201", 0);
		ImageView praise = (ImageView) act.findViewById(R.id.list_item_f_publish_praise_img);
		// The icon starts unpraised. After the click, both the icon and the count must change and
		// stay that way on reopen.
		assertTrue(shows(praise, R.drawable.zambia2_3x_33));
		praise.performClick();
		waitFor("the praise", () -> shows(praise, R.drawable.zambia1_3x_33));
		assertEquals("4", text(R.id.list_item_f_publish_praise_tv));
		openById("201");
		assertTrue(shows((ImageView) act.findViewById(R.id.list_item_f_publish_praise_img), R.drawable.zambia1_3x_33));
	}

	@Test
	public void collectAndUncollectKeepTheirStateOnReopen() {
		User stranger = user1();
		stranger.setId("999"); // unknown to the server: the collect fails
		AppApplication.getInstance().setUser(stranger);
		openById("201");
		act.findViewById(R.id.a_publish_detail_collect_btn).performClick();
		// The same open screen first fails with the unknown user and then succeeds once the real
		// user is set.
		waitFor("the failed collect", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		AppApplication.getInstance().setUser(user1());
		act.findViewById(R.id.a_publish_detail_collect_btn).performClick();
		waitFor("the collect", () -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));

		openById("201");
		ImageView collect = (ImageView) act.findViewById(R.id.a_publish_detail_collect_btn);
		assertTrue(shows(collect, R.drawable.collection_2x_red));
		// Collecting a post must not add its id to the article collect string.
		assertFalse(AppApplication.getInstance().getCollectsStr().contains(",201,"));
		collect.performClick();
		waitFor("the uncollect", () -> shows(collect, R.drawable.collection_2x));

		openById("201");
		assertFalse(shows((ImageView) act.findViewById(R.id.a_publish_detail_collect_btn), R.drawable.collection_2x_red));
	}

	@Test
	public void sharePanelSharesThePost() throws Exception {
		openWithPost("204", 3);
		act.findViewById(R.id.a_publish_detail_shareButton).performClick();
		View panel = act.findViewById(R.id.share_content_lay);
		assertEquals(View.VISIBLE, panel.getVisibility());
		panel.findViewById(R.id.share_qq).performClick();
		// The share service records the last share. The test checks the platform, the post title,
		// a URL ending in the post id, and the first picture under ImgUrlBase.
		UMSocialService.ShareRecord s = UMServiceFactory.getUMSocialService("com.umeng.share").getLastShare();
		assertEquals(SHARE_MEDIA.QQ, s.platform);
		assertEquals("新开的书店", s.title);
		assertTrue(s.targetUrl.endsWith("id=204"));
		assertEquals(UrlConstant.ImgUrlBase + "/img/p204a.png", s.imageUrl);
	}

	@Test
	public void aRecommendationOpensInPlaceOfThisPost() throws Exception {
		openWithPost("201", 0);
		assertEquals(3, ((RadioGroup) act.findViewById(R.id.a_publish_detail_g_rgroup)).getChildCount());
		Gallery none = new Gallery(act); // no recommendations: nothing to lay out
		// A gallery with an empty adapter is laid out to show that the adapter copes with having
		// no items.
		none.setAdapter(new CustomNewsDetailGalleryAdapter(act, new RadioGroup(act)));
		none.layout(0, 0, 100, 100);
		((AdapterView<?>) act.findViewById(R.id.a_publish_detail_gallery)).performItemClick(null, 1, 0);
		Intent next = shadowOf(act).getNextStartedActivity();
		CustomNewsShortInfo other = (CustomNewsShortInfo) next.getSerializableExtra("CUSTOM_NEWS_INFO_KEY");
		assertNotEquals("201", other.getId());
		assertTrue(act.isFinishing());
		open(next);
		assertEquals(other.getTitle(), text(R.id.list_item_f_publish_title));
	}
}
