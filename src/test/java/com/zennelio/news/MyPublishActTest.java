/*
 * Opens MyPublishAct as user 1, whose two posts come from the test server, with no praises stored
 * locally. One test adds a third post without a picture through the API and removes it with the
 * row's delete button. It checks the recycled row and that the server lost it too. The other
 * praises, shares and opens the first row's picture. It then reuses a two-picture row for a
 * four-picture post to prove no picture view stays hidden.
 */
package com.zennelio.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.news.act_tool.PublishActTool;
import com.zennelio.news.adapter.PublishToolAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import pri.zxw.library.entity.User;

/** 我的爆料: user 1's own posts, deleting one with the row's delete button, and the row's praise, share and pictures. */
public class MyPublishActTest extends ServerTestBase {

	@Before
	public void logIn() {
		User user = new User();
		user.setId("1");
		AppApplication.getInstance().setUser(user);
		// With no praises stored, praising 201 leaves exactly ",201,".
		AppApplication.setCustomNewsPraises("");
	}

	private static ListView list(MyPublishAct act) {
		return ((PullToRefreshSwipeListView) act.findViewById(R.id.f_publish_lv)).getRefreshableView();
	}

	private static ListAdapter rows(MyPublishAct act) {
		// Unwraps the header adapter so that getItem(0) is the first post and not a header.
		return ((HeaderViewListAdapter) list(act).getAdapter()).getWrappedAdapter();
	}

	/** The first post's row view, once laid out. */
	private static View firstRow(MyPublishAct act) {
		ListView lv = list(act);
		// The child index is the header count minus the first visible position. With 1 header and
		// first visible 0, child 1 is the first post; once scrolled so first visible is 1, it is
		// child 0.
		return lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	private static MyPublishAct open(int count) {
		MyPublishAct act = Robolectric.buildActivity(MyPublishAct.class).setup().get();
		// Waits both for the count and for the first row to be laid out, since the tests touch
		// that row's views at once.
		waitFor(count + " posts", () -> rows(act).getCount() == count && firstRow(act) != null);
		return act;
	}

	@Test
	public void listsMyPostsAndDeletesOne() throws Exception {
		// Adds a third, picture-less post for user 1 through the API. It comes first, ahead of the
		// two older posts at 1 and 2.
		new URL(UrlConstant.APIUrl + "/News/Add?userId=1&title=nopic").openStream().close();
		MyPublishAct act = open(3);
		assertEquals("小区门口的樱花开了", ((CustomNewsShortInfo) rows(act).getItem(1)).getTitle());
		assertEquals("新开的书店", ((CustomNewsShortInfo) rows(act).getItem(2)).getTitle());

		firstRow(act).findViewById(R.id.a_publish_remove).performClick();
		waitFor("row removed", () -> rows(act).getCount() == 2);
		// Idles 100 ms so the row redraw after the removal has run before the row is inspected.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// 201 now drawn in the picture-less post's row shows its picture
		assertEquals(View.VISIBLE, firstRow(act).findViewById(R.id.list_item_f_publish_img).getVisibility());
		// gone on the server too
		assertEquals("201", ((CustomNewsShortInfo) rows(open(2)).getItem(0)).getId());
	}

	@Test
	public void rowPraisesSharesAndOpensItsPicture() {
		MyPublishAct act = open(2);
		firstRow(act).findViewById(R.id.list_item_f_publish_praise_img).performClick();
		// The praise count shows 4 only after the server replies. The praised id is then added to
		// the local string.
		waitFor("the praise", () -> "4".equals(((TextView) firstRow(act).findViewById(R.id.list_item_f_publish_praise_tv)).getText().toString()));
		assertEquals(",201,", AppApplication.getCustomNewsPraises());

		firstRow(act).findViewById(R.id.list_item_f_publish_share_tv).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.share_content_lay).getVisibility());

		firstRow(act).findViewById(R.id.list_item_f_publish_img).performClick();
		Intent pics = shadowOf(act).getNextStartedActivity();
		assertEquals(PicsBrowseActivity.class.getName(), pics.getComponent().getClassName());
		// The picture view starts PicsBrowseActivity with 201's photo path as the PICS_KEY extra.
		assertEquals("/img/p201.png", pics.getStringExtra(PublishActTool.PICS_KEY));

		// 204's two-picture row recycled for a post with four pictures shows all four
		PublishToolAdapter adapter = (PublishToolAdapter) rows(act);
		// Row 1 (204, two pictures) is drawn, then handed back as convertView for an added post
		// with four pictures. The fourth and fifth picture views must be visible again.
		// removeData(2) restores the adapter to its two posts.
		View grid = adapter.getView(1, null, list(act));
		CustomNewsShortInfo four = new CustomNewsShortInfo();
		four.setPhoto("/img/a.png,/img/b.png,/img/c.png,/img/d.png");
		adapter.addData(four);
		adapter.getView(2, grid, list(act));
		assertEquals(View.VISIBLE, grid.findViewById(R.id.list_item_f_publish_img4).getVisibility());
		assertEquals(View.VISIBLE, grid.findViewById(R.id.list_item_f_publish_img5).getVisibility());
		adapter.removeData(2);
	}
}
