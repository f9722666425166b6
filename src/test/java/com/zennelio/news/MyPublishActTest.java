package com.zennelio.news;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import pri.zxw.library.entity.User;

/** 我的爆料: user 1's own posts, and deleting one with the row's delete button. */
public class MyPublishActTest extends ServerTestBase {

	private static ListView list(MyPublishAct act) {
		return ((PullToRefreshSwipeListView) act.findViewById(R.id.f_publish_lv)).getRefreshableView();
	}

	private static ListAdapter rows(MyPublishAct act) {
		return ((HeaderViewListAdapter) list(act).getAdapter()).getWrappedAdapter();
	}

	/** The first post's row view, once laid out. */
	private static View firstRow(MyPublishAct act) {
		ListView lv = list(act);
		return lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	private static MyPublishAct open(int count) {
		MyPublishAct act = Robolectric.buildActivity(MyPublishAct.class).setup().get();
		waitFor(count + " posts", () -> rows(act).getCount() == count && firstRow(act) != null);
		return act;
	}

	@Test
	public void listsMyPostsAndDeletesOne() {
		User user = new User();
		user.setId("1");
		AppApplication.getInstance().setUser(user);
		MyPublishAct act = open(2);
		assertEquals("小区门口的樱花开了", ((CustomNewsShortInfo) rows(act).getItem(0)).getTitle());
		assertEquals("新开的书店", ((CustomNewsShortInfo) rows(act).getItem(1)).getTitle());

		firstRow(act).findViewById(R.id.a_publish_remove).performClick();
		waitFor("row removed", () -> rows(act).getCount() == 1);
		assertEquals("新开的书店", ((CustomNewsShortInfo) rows(act).getItem(0)).getTitle());
		// gone on the server too
		assertEquals("204", ((CustomNewsShortInfo) rows(open(1)).getItem(0)).getId());
	}
}
