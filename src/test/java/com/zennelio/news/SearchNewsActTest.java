/*
 * Opens SearchNewsAct the way a user does, by tapping the row at position 1 of the home list in
 * MainNew2Activity, then runs keyword and typed searches against the server. The hot-keyword grid
 * and the result list share one screen. The keyword layout shows until a search runs, the result
 * layout then replaces it, and clearing the text brings the keywords back. The page, list and rows
 * helpers come from NewsFragmentTest.
 */
package com.zennelio.news;

import static com.zennelio.news.fragment.NewsFragmentTest.list;
import static com.zennelio.news.fragment.NewsFragmentTest.page;
import static com.zennelio.news.fragment.NewsFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.news.adapter.SearchAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.entity.NewsShortInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The search screen, opened from the home list's search header. */
public class SearchNewsActTest extends ServerTestBase {

	private SearchNewsAct search;
	private GridView keywords;
	private ListView results;

	@Before
	public void openSearchFromHome() {
		// Static login, comment and tab state is cleared and the default channels are stored, so
		// the home page builds the same way in every test.
		AppApplication.user = null;
		AppApplication.cominfos = null;
		AppApplication.isTabInfoFragment = false;
		MainNew2ActivityTest.storeDefaultChannels();
		MainNew2Activity main = Robolectric.buildActivity(MainNew2Activity.class).setup().get();
		waitFor("home page", () -> page(main, 1) != null);
		ListView home = list(page(main, 1));
		// Row 1 of the home list opens the search screen rather than an article, which the class
		// check below confirms.
		home.performItemClick(home.getChildAt(1), 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchNewsAct.class.getName(), intent.getComponent().getClassName());

		search = Robolectric.buildActivity(SearchNewsAct.class, intent).setup().get();
		keywords = (GridView) search.findViewById(R.id.a_search_keyword_gv);
		results = ((PullToRefreshListView) search.findViewById(R.id.a_search_lv)).getRefreshableView();
		// The server offers six hot keywords; until a search runs, only the keyword layout is
		// visible.
		waitFor("hot keywords", () -> keywords.getAdapter().getCount() == 6);
		assertEquals(View.VISIBLE, search.findViewById(R.id.a_search_lay).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.a_search_lv_lay).getVisibility());
	}

	@Test
	public void keywordSearchFindsArticleThatOpens() {
		// the first hot keyword, 地铁
		keywords.performItemClick(keywords.getChildAt(0), 0, 0);
		// The first hot keyword fills the edit box and searches at once; on the server it matches
		// only article 101.
		waitFor("results", () -> rows(results) == 1);
		assertEquals("地铁", ((EditText) search.findViewById(R.id.a_search_edit)).getText().toString());
		assertEquals("发现含 地铁 的文章", ((TextView) search.findViewById(R.id.a_search_keyword_tv)).getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.a_search_lv_lay).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.a_search_lay).getVisibility());
		// Result positions include the list's headers, so the first article sits at the header
		// count.
		int first = results.getHeaderViewsCount();
		assertEquals("101", ((NewsShortInfo) results.getItemAtPosition(first)).getId());

		results.performItemClick(results.getChildAt(first), first, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(NewsDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("NEWS_ID"));

		// 101's row recycled for a result without pictures keeps none of 101's
		SearchAdapter adapter = (SearchAdapter) ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter();
		// Builds a row for 101, then reuses it as the convertView for an article with no pictures.
		// The image's tag must come back null, so no picture meant for 101 lands in the recycled
		// row.
		View row = adapter.getView(0, null, results);
		adapter.addData(new NewsShortInfo());
		adapter.getView(1, row, results);
		assertNull(row.findViewById(R.id.home_list_item_img).getTag());
		// Removes the added article again, so the adapter is left as the search filled it.
		adapter.removeData(1);
	}

	@Test
	public void typedSearchWithoutMatchShowsEmptyView() {
		EditText edit = (EditText) search.findViewById(R.id.a_search_edit);
		edit.setText("火星移民");
		// Sends the keyboard's search action, the same path the search key takes.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View emptyImg = search.findViewById(R.id.a_search_load_empty_img);
		waitFor("empty result", () -> emptyImg.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(results));
		assertEquals(View.VISIBLE, search.findViewById(R.id.a_search_lv_lay).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.a_search_lv_empty_lay).getVisibility());
		// With no match, the empty layout and its image show while the loading image is hidden.
		assertEquals(View.GONE, search.findViewById(R.id.a_search_load_img).getVisibility());

		// the clear button brings back the hot keywords
		search.findViewById(R.id.a_search_empty_img).performClick();
		assertEquals("", edit.getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.a_search_lay).getVisibility());
		// a blank search asks for a keyword and leaves no loading dialog
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入查询内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
