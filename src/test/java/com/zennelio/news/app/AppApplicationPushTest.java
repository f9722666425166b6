/*
 * Builds push messages whose keyType and keyId extras decide what a tap opens, delivers them
 * through PushAgent, checks that the custom notification is posted, and taps it. After the tap,
 * started() drains the activities launched from the application context to find the target:
 * NewsDetailAct for article, CustomNewsDetailAct for news, and the main screen's message tab for
 * message, signalled through AppApplication.isTabInfoFragment. badge() reads the last badge
 * broadcast, which counts arrivals up and taps down.
 */
package com.zennelio.news.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zennelio.news.CustomNewsDetailAct;
import com.zennelio.news.MainNew2Activity;
import com.zennelio.news.NewsDetailAct;
import com.zennelio.news.R;
import com.zennelio.news.ServerTestBase;
import com.zennelio.news.entity.InformationInfo;
import com.zennelio.news.fragment.InfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Issue 11: a delivered push message, tapped, opens its item loaded from the stand-in server. */
public class AppApplicationPushTest extends ServerTestBase {

	private AppApplication app;
	private PushAgent agent;

	@Before
	public void resetStatics() {
		AppApplication.user = null;
		AppApplication.isTabInfoFragment = false;
		app = AppApplication.getInstance();
		agent = PushAgent.getInstance(app);
	}

	/**
	 * The title is fixed. The text and ticker are keyType and keyId joined by a space, e.g. "news
	 * 203".
	 */
	private static UMessage push(String keyType, String keyId) {
		UMessage msg = new UMessage();
		msg.builder_id = 1;
		msg.title = "星河资讯";
		msg.text = keyType + " " + keyId;
		msg.ticker = msg.text;
		msg.extra.put("keyType", keyType);
		msg.extra.put("keyId", keyId);
		return msg;
	}

	/** Delivers the message, checks its notification is posted, and taps it. */
	private void deliverAndTap(UMessage msg) {
		// The size before delivery gives the index of the new notification, so this still works
		// after earlier deliveries in the same test.
		int before = posted().size();
		agent.deliver(msg);
		assertEquals(before + 1, posted().size());
		assertEquals(R.layout.notification_view, posted().get(before).contentView.getLayoutId());
		agent.clickNotification(msg);
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The activity of this class the application started (after the launcher the tap opens first). */
	private Intent started(Class<?> cls) {
		// Consumes the queue as it goes, skipping non-matching intents such as the launcher. A
		// match must carry FLAG_ACTIVITY_NEW_TASK because the application started it, not an
		// activity.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
				return i;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	private int badge() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Walks from newest to oldest so the latest count wins. -1 means no badge broadcast was
		// sent or it had no count extra.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
				return sent.get(i).getIntExtra("badge_count", -1);
			}
		}
		return -1;
	}

	@Test
	public void articleOpensNewsDetailAndBadgeKeepsTheOtherUnread() {
		agent.deliver(push("news", "203"));
		assertEquals(1, badge()); // arrivals count
		deliverAndTap(push("article", "101"));
		// Trace: news 203 arrives, badge 1; article 101 arrives, badge 2; its tap removes it,
		// badge 1, leaving 203 unread.
		assertEquals(1, badge());
		Intent article = started(NewsDetailAct.class);
		assertEquals("101", article.getStringExtra("NEWS_ID"));
		NewsDetailAct detail = Robolectric.buildActivity(NewsDetailAct.class, article).setup().get();
		TextView title = detail.findViewById(R.id.news_detail_title);
		// The title fills in only after the detail screen loads article 101 from the server.
		waitFor("article 101", () -> "城市地铁新线今日开通运营".equals(title.getText().toString()));
	}

	@Test
	public void newsOpensCustomNewsDetail() {
		deliverAndTap(push("news", "202"));
		// The only message was tapped, so nothing is unread.
		assertEquals(0, badge());
		Intent post = started(CustomNewsDetailAct.class);
		assertEquals("202", post.getStringExtra("custom_news_id_key"));
		CustomNewsDetailAct detail = Robolectric.buildActivity(CustomNewsDetailAct.class, post).setup().get();
		TextView title = detail.findViewById(R.id.list_item_f_publish_title);
		waitFor("post 202", () -> "路口积水严重".equals(title.getText().toString()));
		// a message without a type only opens the app
		UMessage bare = push("news", "202");
		bare.extra.remove("keyType");
		// deliverAndTap still requires a posted notification with the custom layout, so a message
		// without a type is shown like any other.
		deliverAndTap(bare);
	}

	@Test
	public void messageOpensTheMainScreensMessageTab() {
		// the main screen is not up: it opens on the message tab when it starts
		deliverAndTap(push("message", "703"));
		assertTrue(AppApplication.isTabInfoFragment);
		MainNew2Activity main = Robolectric.buildActivity(MainNew2Activity.class).setup().get();
		RadioButton info = main.findViewById(R.id.rbInfo);
		assertTrue(info.isChecked());
		// Starting the main screen consumes the flag, clearing it so it is acted on once.
		assertFalse(AppApplication.isTabInfoFragment);
		ListView messages = ((PullToRefreshListView) main.findViewById(R.id.info_listview)).getRefreshableView();
		// The message list is wrapped with headers. Its inner adapter holds the three loaded
		// messages.
		waitFor("messages", () -> ((HeaderViewListAdapter) messages.getAdapter()).getWrappedAdapter().getCount() == 3);
		assertEquals("端午假期出行提醒：请提前规划路线。", ((InformationInfo) ((HeaderViewListAdapter) messages.getAdapter())
				.getWrappedAdapter().getItem(0)).getContents());

		// the main screen is up on another tab: the message takes it to the message tab
		main.findViewById(R.id.rbHome).performClick();
		assertFalse(info.isChecked());
		deliverAndTap(push("message", "703"));
		// With the main screen already up, the switch happens asynchronously, so the test waits
		// for the radio button.
		waitFor("the message tab", info::isChecked);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Only InfoFragment stays visible; every other tab fragment is hidden.
			assertEquals(f instanceof InfoFragment, !f.isHidden());
		}
	}
}
