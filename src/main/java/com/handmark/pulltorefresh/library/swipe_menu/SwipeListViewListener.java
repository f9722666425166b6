/*
 * Declares the callbacks a swipeable list sends to its listener: swipe-menu opening, closing and
 * movement, choice mode, list ends, dismissals and clicks on an item's front or back view.
 */
package com.handmark.pulltorefresh.library.swipe_menu;

public interface SwipeListViewListener {

	// 左右滑动菜单打开时的事件
	void onOpened(int position, boolean toRight);

	// 左右滑动菜单关闭时的事件
	void onClosed(int position, boolean fromRight);

	void onMove(int position, float x);

	void onListChanged();

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	/**
	 * The only callback that returns a value, an int swipe mode chosen for the given position.
	 */
	int onChangeSwipeMode(int position);

	void onChoiceChanged(int position, boolean selected);

	void onChoiceStarted();

	void onChoiceEnded();

	void onFirstListItem();

	void onLastListItem();

	void onDismiss(int[] reverseSortedPositions);

	void onClickFrontView(int position);

	void onClickBackView(int position);
}
