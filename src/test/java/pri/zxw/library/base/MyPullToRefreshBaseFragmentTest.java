/*
 * The same paging checks, for MyPullToRefreshBaseFragment through NewsFragment. The fragment is
 * hosted in a bare FragmentActivity with arguments for category 1. Pull-up must advance to page 2
 * and append, and pull-down must return to page 1 with a new startDate and reload. rows is shared
 * with the activity test.
 */
package pri.zxw.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pri.zxw.library.base.MyPullToRefreshBaseActivityTest.rows;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.news.R;
import com.zennelio.news.ServerTestBase;
import com.zennelio.news.fragment.NewsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The paging state of MyPullToRefreshBaseFragment, through the app's NewsFragment (it sends startDate as "time"). */
public class MyPullToRefreshBaseFragmentTest extends ServerTestBase {

	@Test
	public void pullUpAppendsNextPageAndPullDownStartsOverWithNewStartDate() {
		NewsFragment f = new NewsFragment();
		Bundle args = new Bundle();
		args.putString("text", "要闻");
		args.putInt("id", 1); // 12 seeded articles: pages of 10 and 2
		f.setArguments(args);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment at once, so its view exists on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		PullToRefreshListView view = f.getView().findViewById(R.id.mListView);
		ListView lv = view.getRefreshableView();
		waitFor("first page", () -> rows(lv) == 10);
		assertEquals(1, f.cur_page);
		assertTrue(f.upfalg);
		PullToRefreshBase.OnRefreshListener2<ListView> listener =
				ReflectionHelpers.getField(view, "mOnRefreshListener2");

		// The listener is the one the view keeps privately, called here the way a finished pull
		// would call it.
		listener.onPullUpToRefresh(view);
		assertEquals(2, f.cur_page);
		assertFalse(f.upfalg);
		// Ten from page 1 plus two from page 2.
		waitFor("second page appended", () -> rows(lv) == 12);

		// an old startDate would find no article; pull-down must replace it
		f.startDate = "2000-01-01 00:00:00";
		listener.onPullDownToRefresh(view);
		assertEquals(1, f.cur_page);
		assertTrue(f.upfalg);
		// Only the old year is ruled out; the test does not fix the new value.
		assertFalse(f.startDate, f.startDate.startsWith("2000"));
		// The list returns to ten rows, so the reload replaced the twelve.
		waitFor("first page again", () -> rows(lv) == 10);
	}
}
