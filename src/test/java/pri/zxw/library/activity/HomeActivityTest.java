/*
 * Tests HomeActivity through Home, a subclass that fills HomeMapTool's shared bottom and more
 * menus before the base onCreate runs. There are four tabs, the last one MoreFragment, whose menu
 * has two entries. Tab fragments show their simple class name, the same name the tests pass as a
 * notification extra to pick a tab. Tests start the activity with or without
 * HomeActivity.NOTIFICATION_KEY, click children of the tab widget, and check which fragment is
 * visible and that fragments are reused.
 */
package pri.zxw.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TreeMap;

import pri.zxw.library.R;
import pri.zxw.library.base.BaseFragment;
import pri.zxw.library.entity.FragmentOrder;
import pri.zxw.library.fragment.MoreFragment;
import pri.zxw.library.tool.HomeMapTool;

/** A HomeActivity subclass like the README's: tabs from HomeMapTool's bottom menu, index 3 "more". */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	public static class Home extends HomeActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The menus are lists held by the HomeMapTool singleton, so they are cleared first;
			// otherwise a second start in one test would add every entry twice.
			List<FragmentOrder> bottom = HomeMapTool.getInstance().getBottomMenu();
			bottom.clear();
			bottom.add(new FragmentOrder("新闻", NewsTab.class));
			bottom.add(new FragmentOrder("图片", PhotoTab.class));
			bottom.add(new FragmentOrder("视频", VideoTab.class));
			bottom.add(new FragmentOrder("更多", MoreFragment.class));
			List<FragmentOrder> more = HomeMapTool.getInstance().getMoreMenu();
			more.clear();
			more.add(new FragmentOrder("设置", VideoTab.class));
			more.add(new FragmentOrder("关于", AboutTab.class));
			// The lists are filled before super.onCreate so the base class finds them complete.
			super.onCreate(savedInstanceState);
		}

		/**
		 * Overridden with an empty body, so the tabs come only from the base class's own handling
		 * of the menus.
		 */
		@Override
		protected void setFragment(TreeMap<String, FragmentOrder> fragments) {
		}
	}

	public static class Tab extends BaseFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView v = new TextView(getActivity());
			v.setText(getFragmentName());
			return v;
		}

		@Override
		public String getFragmentName() {
			// getClass() is the runtime class, so each subclass below reports its own name.
			return getClass().getSimpleName();
		}

		@Override
		public boolean getIsSpecial() {
			return false;
		}
	}

	/**
	 * Empty subclasses give each tab a distinct class to look up in the fragment manager.
	 */
	public static class NewsTab extends Tab {
	}

	public static class PhotoTab extends Tab {
	}

	public static class VideoTab extends Tab {
	}

	public static class AboutTab extends Tab {
	}

	private static Home start(String notification) {
		Intent intent = new Intent();
		if (notification != null) {
			intent.putExtra(HomeActivity.NOTIFICATION_KEY, notification);
		}
		return Robolectric.buildActivity(Home.class, intent).setup().get();
	}

	/** the one fragment of that class in fm, or null */
	private static Fragment find(List<Fragment> fragments, Class<?> type) {
		// A second match fails the assert, so a tab added twice fails the test instead of
		// returning the first.
		Fragment found = null;
		for (Fragment f : fragments) {
			if (f.getClass() == type) {
				assertNull("one " + type.getSimpleName(), found);
				found = f;
			}
		}
		return found;
	}

	private static boolean shown(FragmentActivity a, Class<?> type) {
		Fragment f = find(a.getSupportFragmentManager().getFragments(), type);
		// Fragment.isVisible is true only when the fragment is added, its view is attached and it
		// is not hidden, so a tab that is not shown reads false.
		return f != null && f.isVisible();
	}

	private static void clickTab(Home home, int index) {
		((ViewGroup) home.findViewById(R.id.tab_widget)).getChildAt(index).performClick();
		// Idling commits the fragment transaction the click posted, before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstTabShowsAndSelectingATabShowsOnlyItsFragment() {
		Home home = start(null);
		assertEquals(4, ((ViewGroup) home.findViewById(R.id.tab_widget)).getChildCount());
		assertTrue(shown(home, NewsTab.class));

		// Index 2 is VideoTab.
		clickTab(home, 2);
		assertTrue(shown(home, VideoTab.class));
		assertFalse(shown(home, NewsTab.class));

		Fragment news = find(home.getSupportFragmentManager().getFragments(), NewsTab.class);
		clickTab(home, 0);
		assertTrue(shown(home, NewsTab.class));
		assertFalse(shown(home, VideoTab.class));
		// The same NewsTab instance is found again, so switching back reuses the fragment instead
		// of creating a new one.
		assertTrue(news == find(home.getSupportFragmentManager().getFragments(), NewsTab.class));
	}

	@Test
	public void notificationExtraOpensTheNamedTabOrTheMoreMenuEntry() {
		Home home = start("PhotoTab");
		assertTrue(shown(home, PhotoTab.class));
		assertFalse(shown(home, NewsTab.class));

		// not a tab but the more menu's second entry: the "more" tab opens on it
		home = start("AboutTab");
		assertTrue(shown(home, MoreFragment.class));
		Fragment more = find(home.getSupportFragmentManager().getFragments(), MoreFragment.class);
		// MoreFragment hosts its entries as child fragments, and AboutTab, its second entry, must
		// be the visible one.
		assertTrue(find(more.getChildFragmentManager().getFragments(), AboutTab.class).isVisible());
	}
}
