/*
 * Checks the paging fields of MyPullToRefreshBaseActivity through SearchNewsAct. Pulling up sets
 * cur_page to 2 and clears upfalg, and the next page is appended. Pulling down resets cur_page to
 * 1, sets upfalg and replaces startDate with a fresh timestamp, and the first page is loaded
 * again. The refresh listener is read from the view's private field, so the callbacks are called
 * directly, with no gestures.
 */
package pri.zxw.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.news.R;
import com.zennelio.news.SearchNewsAct;
import com.zennelio.news.ServerTestBase;
import com.zennelio.news.app.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The paging state of MyPullToRefreshBaseActivity, through the app's SearchNewsAct (Mode.BOTH). */
public class MyPullToRefreshBaseActivityTest extends ServerTestBase {

	@Before
	public void resetStatics() {
		// cominfos is static on AppApplication, so it is cleared before each test.
		AppApplication.cominfos = null;
	}

	static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Counts rows without header or footer views; a plain adapter is counted as it is. The
		// fragment test uses this too.
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
	}

	@Test
	public void pullUpAppendsNextPageAndPullDownStartsOverAtFirstPage() {
		// all 25 seeded articles match "示例": pages of 10, 10 and 5
		SearchNewsAct act = Robolectric.buildActivity(SearchNewsAct.class,
				new Intent().putExtra("search_key", "示例")).setup().get();
		PullToRefreshListView view = act.findViewById(R.id.a_search_lv);
		ListView lv = view.getRefreshableView();
		waitFor("first page", () -> rows(lv) == 10);
		assertEquals(1, act.cur_page);
		assertTrue(act.upfalg);
		PullToRefreshBase.OnRefreshListener2<ListView> listener =
				ReflectionHelpers.getField(view, "mOnRefreshListener2");

		// The callback changes the paging fields at once, before the request completes, so they
		// are checked before waiting.
		listener.onPullUpToRefresh(view);
		assertEquals(2, act.cur_page);
		assertFalse(act.upfalg);
		waitFor("second page appended", () -> rows(lv) == 20);

		String old = "2000-01-01 00:00:00";
		act.startDate = old;
		listener.onPullDownToRefresh(view);
		assertEquals(1, act.cur_page);
		assertTrue(act.upfalg);
		// The new startDate must have the yyyy-MM-dd HH:mm:ss shape and differ from the old value;
		// it is also the failure message.
		assertTrue(act.startDate, act.startDate.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") && !act.startDate.equals(old));
		// Twenty rows drop back to ten, so pull-down replaces the rows rather than appending to
		// them.
		waitFor("first page again", () -> rows(lv) == 10);
	}
}
