/*
 * A plain ListView subclass with the two usual view constructors and no behaviour of its own.
 */
package com.handmark.pulltorefresh.library.swipe_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for rows with a swipe menu. Only the type is used.
 */
public class SwipeMenuListView extends ListView {

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
