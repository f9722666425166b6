/*
 * Opens MainNew2Activity and visits every tab through the tab helper, checking each one's data
 * from the server. Other tests reuse storeDefaultChannels and tab. NewsFragmentTest supplies the
 * page, list and row helpers. A star-grid cell is recycled to show it carries no stale picture
 * tag. Destroying the screen must unregister its message-tab receiver.
 */
package com.zennelio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zennelio.news.fragment.NewsFragmentTest.page;
import static com.zennelio.news.fragment.NewsFragmentTest.rows;
import static com.zennelio.news.fragment.NewsFragmentTest.list;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.news.adapter.StarAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.bean.ChannelItem;
import com.zennelio.news.bean.ChannelManage;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.zennelio.news.entity.InformationInfo;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.fragment.HomeFragment;
import com.zennelio.news.fragment.InfoFragment;
import com.zennelio.news.fragment.MySettingFragment;
import com.zennelio.news.fragment.PublishFragment;
import com.zennelio.news.fragment.StarFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The main screen's tabs, each with its data from the server. */
public class MainNew2ActivityTest extends ServerTestBase {

	@Before
	public void setUp() {
		// These AppApplication fields are static and survive from test to test, so each run starts
		// from the same empty state.
		AppApplication.user = null;
		AppApplication.cominfos = null;
		AppApplication.isTabInfoFragment = false;
		storeDefaultChannels();
	}

	/** The channels Welcome stores from /Category/GetInitType. */
	public static void storeDefaultChannels() {
		// The home tab's first tab must read 要闻, the first channel here.
		ChannelManage.getManage(AppApplication.getInstance().getSQLHelper()).initDefaultChannel(Arrays.asList(
				new ChannelItem(1, "要闻"), new ChannelItem(2, "科技"), new ChannelItem(3, "体育"), new ChannelItem(8, "星闻")));
	}

	/**
	 * Clicks the tab button and idles the main looper, so the fragment transaction has run. It
	 * returns the view of the first fragment of the wanted type after checking that it is visible.
	 * If there is none, it throws an AssertionError naming the type.
	 */
	static View tab(MainNew2Activity main, int button, Class<? extends Fragment> type) {
		main.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				assertTrue(f.isVisible());
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void eachTabShowsItsData() {
		ActivityController<MainNew2Activity> screen = Robolectric.buildActivity(MainNew2Activity.class).setup();
		MainNew2Activity main = screen.get();

		View home = tab(main, R.id.rbHome, HomeFragment.class);
		TextView firstTab = (TextView) ((ViewGroup) home.findViewById(R.id.home_tab_lay)).getChildAt(0);
		assertEquals("要闻", firstTab.getText().toString());
		// Home is ready once page 1 exists and its list holds 10 rows.
		waitFor("home news", () -> page(main, 1) != null && rows(list(page(main, 1))) == 10);

		View star = tab(main, R.id.rbStar, StarFragment.class);
		assertEquals("星闻", ((TextView) star.findViewById(R.id.title)).getText().toString());
		GridView grid = ((PullToRefreshGridView) star.findViewById(R.id.star_gridview)).getRefreshableView();
		waitFor("star grid", () -> grid.getAdapter().getCount() == 4);
		assertEquals("歌手新专辑首周销量破纪录", ((NewsShortInfo) grid.getAdapter().getItem(0)).getTitle());
		// a cell is recycled, and for an item without pictures keeps none of 122's
		StarAdapter stars = (StarAdapter) grid.getAdapter();
		// The grid must hand back the same cell for item 4, an added NewsShortInfo with no
		// pictures, and clear the picture tag left from item 0. removeData(4) returns the adapter
		// to its 4 server items.
		View cell = stars.getView(0, null, grid);
		stars.addData(new NewsShortInfo());
		assertSame(cell, stars.getView(4, cell, grid));
		assertNull(cell.findViewById(R.id.star_list_item_img).getTag());
		stars.removeData(4);

		View publish = tab(main, R.id.rbFind, PublishFragment.class);
		ListView posts = ((PullToRefreshListView) publish.findViewById(R.id.f_publish_lv)).getRefreshableView();
		waitFor("posts", () -> rows(posts) == 4);
		// Pull-to-refresh lists carry header views, so the first post sits at
		// getHeaderViewsCount(), not 0.
		assertEquals("小区门口的樱花开了", ((CustomNewsShortInfo) posts.getItemAtPosition(posts.getHeaderViewsCount())).getTitle());

		View info = tab(main, R.id.rbInfo, InfoFragment.class);
		assertEquals("消息", ((TextView) info.findViewById(R.id.title)).getText().toString());
		ListView messages = ((PullToRefreshListView) info.findViewById(R.id.info_listview)).getRefreshableView();
		waitFor("messages", () -> rows(messages) == 3);
		assertEquals("端午假期出行提醒：请提前规划路线。",
				((InformationInfo) messages.getItemAtPosition(messages.getHeaderViewsCount())).getContents());

		View my = tab(main, R.id.rbMy, MySettingFragment.class);
		assertEquals("我的", ((TextView) my.findViewById(R.id.title)).getText().toString());
		// After destroy, no receiver may still answer MESSAGE_TAB_ACTION.
		screen.destroy();
		assertFalse(shadowOf(main.getApplication()).hasReceiverForIntent(new Intent(MainNew2Activity.MESSAGE_TAB_ACTION)));
	}
}
