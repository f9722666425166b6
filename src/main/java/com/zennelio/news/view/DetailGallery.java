/*
 * Replaces Gallery's momentum fling with a step of exactly one item. onFling works out the
 * neighbour in the fling's direction. It then either selects that neighbour directly or sends the
 * matching arrow key, which makes Gallery scroll by one item.
 */
package com.zennelio.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 一次只滑动一项的Gallery: a fling to the left (negative velocityX) moves to the next item, a
 * fling to the right to the previous one.
 */
@SuppressWarnings("deprecation")
public class DetailGallery extends Gallery {

	public DetailGallery(Context context) {
		super(context);
	}

	public DetailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		// With item 3 selected, velocityX -900 gives next 4 and the right-arrow key; velocityX 900
		// gives 2 and the left-arrow key.
		int next = getSelectedItemPosition() + (velocityX < 0 ? 1 : -1);
		// The key only scrolls to a laid-out neighbour; items as wide as the gallery have none.
		if (getChildAt(next - getFirstVisiblePosition()) == null && next >= 0 && next < getCount()) {
			// Direct selection happens only when the neighbour has no child view laid out and lies
			// within 0..getCount()-1.
			setSelection(next);
		} else {
			onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
		// Returning true marks the fling as handled, so Gallery's own fling scroll never starts.
		return true;
	}
}
