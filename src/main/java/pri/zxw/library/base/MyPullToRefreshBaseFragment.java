/*
 * Gives a fragment the same paging state and pull wiring as MyPullToRefreshBaseActivity.
 * Subclasses implement getWebData to request cur_page. MessageHandlerTool reads upfalg through
 * MyPullToRefreshBaseInterface to decide between replacing and appending. The pull listeners
 * change the fields before calling getWebData, so each request sees the new page.
 */
package pri.zxw.library.base;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import pri.zxw.library.tool.DateCommon;
import pri.zxw.library.tool.WebGetDataTool;

/**
 * Fragment with a paged pull-to-refresh list. Pulling down loads the first page again (upfalg
 * true), pulling up loads the next page (upfalg false); both call getWebData().
 */
public abstract class MyPullToRefreshBaseFragment<T> extends BaseFragment implements
		MyPullToRefreshBaseInterface {

	/** number of the first page */
	public static final int FIRST_PAGE = 1;

	/**
	 * Starts at FIRST_PAGE, 1, which the activity base copies as well.
	 */
	protected int cur_page = FIRST_PAGE;

	/**
	 * Stays true until the first pull-up, so the first reply replaces the rows.
	 */
	protected boolean upfalg = true;

	/** set here, so it is ready before the first getWebData() */
	protected String startDate = DateCommon.getVolleyCurrentDateStr();

	/** loads cur_page */
	public abstract void getWebData();

	protected abstract void initTool(PullToRefreshBase pullToRefreshBase, WebGetDataTool wgdTool);

	/** back to the first page, upfalg true, startDate now */
	public void initParameter() {
		cur_page = FIRST_PAGE;
		upfalg = true;
		// Only a refresh renews the date; pages appended afterwards keep the same startDate.
		startDate = DateCommon.getVolleyCurrentDateStr();
	}

	/** initListener with Mode.BOTH */
	public void initListener(PullToRefreshBase<?> view, MyBaseAdapter adapter) {
		initListener(view, adapter, PullToRefreshBase.Mode.BOTH);
	}

	/** sets the mode and wires pull-down and pull-up to getWebData() */
	public void initListener(PullToRefreshBase<?> view, MyBaseAdapter adapter,
			PullToRefreshBase.Mode mode) {
		// With Mode.PULL_FROM_START, for example, only the pull-down listener can fire.
		view.setMode(mode);
		setRefreshListener(view);
	}

	private <V extends View> void setRefreshListener(PullToRefreshBase<V> view) {
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<V>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
				// Resetting first makes the request ask for page 1 and lets its reply clear the
				// old rows.
				initParameter();
				getWebData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
				// From page 2, a pull-up asks for page 3, and that reply is appended.
				cur_page = cur_page + 1;
				upfalg = false;
				getWebData();
			}
		});
	}

	@Override
	public int getCur_page() {
		return cur_page;
	}

	@Override
	public void setCur_page(int cur_page) {
		this.cur_page = cur_page;
	}

	@Override
	public boolean getUpfalg() {
		return upfalg;
	}

	@Override
	public void setUpfalg(boolean upfalg) {
		this.upfalg = upfalg;
	}

	@Override
	public String getStartDate() {
		return startDate;
	}
}
