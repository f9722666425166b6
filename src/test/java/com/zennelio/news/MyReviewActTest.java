/*
 * Logs user 1 in, opens MyReviewAct and waits on the main looper until the list holds the server's
 * two reviewed articles. It then checks their order and taps the second row, expecting the detail
 * screen to be started for article 101.
 */
package com.zennelio.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.entity.NewsShortInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import pri.zxw.library.entity.User;

/** 我的评论: the articles user 1 commented on, newest comment first. */
public class MyReviewActTest extends ServerTestBase {

	@Test
	public void listsTheArticlesTheUserCommentedOn() {
		User user = new User();
		user.setId("1");
		AppApplication.getInstance().setUser(user);
		MyReviewAct act = Robolectric.buildActivity(MyReviewAct.class).setup().get();
		// The refreshable view is a plain ListView whose adapter also counts header views, so
		// counts and items are read from the wrapped adapter.
		ListView lv = ((PullToRefreshListView) act.findViewById(R.id.a_my_review_lv)).getRefreshableView();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		waitFor("reviews", () -> adapter.getWrappedAdapter().getCount() == 2);
		assertEquals("音乐节阵容今日揭晓", ((NewsShortInfo) adapter.getWrappedAdapter().getItem(0)).getTitle());
		assertEquals("城市地铁新线今日开通运营", ((NewsShortInfo) adapter.getWrappedAdapter().getItem(1)).getTitle());

		// Click positions include header views, so the second article sits at the header count
		// plus one.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(NewsDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("NEWS_ID"));
	}
}
