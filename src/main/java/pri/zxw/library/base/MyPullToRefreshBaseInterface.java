/*
 * Lets helpers such as MessageHandlerTool read and change a list's paging state without knowing
 * whether an activity or a fragment owns it.
 */
package pri.zxw.library.base;

/**
 * Paging state of a pull-to-refresh list.
 */
public interface MyPullToRefreshBaseInterface {

	/** the page to load; the first page is 1 */
	int getCur_page();

	void setCur_page(int cur_page);

	/** true: refresh from the first page; false: load the next page and append */
	boolean getUpfalg();

	void setUpfalg(boolean upfalg);

	/** time of the last refresh, "yyyy-MM-dd HH:mm:ss" */
	String getStartDate();
}
