/*
 * One-method callback that is handed a SwipeMenu through create.
 */
package com.handmark.pulltorefresh.library.swipe_menu;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
