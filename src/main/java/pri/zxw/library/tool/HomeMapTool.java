/*
 * Holds one process-wide pair of menu lists, created lazily by the synchronized getInstance. The
 * home screen code fills and reads these lists directly.
 */
package pri.zxw.library.tool;

import java.util.ArrayList;
import java.util.List;

import pri.zxw.library.entity.FragmentOrder;

/**
 * The home screen's menus. A HomeActivity subclass fills them before its super.onCreate: the
 * bottom menu makes the tabs (index 3 is the "more" tab), the more menu the entries of
 * MoreFragment.
 */
public class HomeMapTool {

	private static HomeMapTool instance;

	/**
	 * The lists are final and never cleared here, so filling them a second time appends duplicate
	 * entries instead of replacing the old ones.
	 */
	private final List<FragmentOrder> bottomMenu = new ArrayList<FragmentOrder>();
	private final List<FragmentOrder> moreMenu = new ArrayList<FragmentOrder>();

	public static synchronized HomeMapTool getInstance() {
		if (instance == null) {
			instance = new HomeMapTool();
		}
		return instance;
	}

	/** the tabs, in order; the list itself is filled */
	public List<FragmentOrder> getBottomMenu() {
		return bottomMenu;
	}

	/** the entries of the "more" page, in order; the list itself is filled */
	public List<FragmentOrder> getMoreMenu() {
		return moreMenu;
	}
}
