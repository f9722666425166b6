/*
 * Touches reach the list through onInterceptTouchEvent and onTouchEvent. Both record the down
 * point with startTouch and, once shouldStartSwipe accepts a mostly horizontal move past the touch
 * slop, call beginSwipe; after that, moveTo follows the finger and finishSwipe settles the row.
 * Which rows are open lives in openedPositions, and layoutChildren reapplies it to every visible
 * row after each layout, since row views are recycled. A data-set observer and setAdapter both
 * clear that set, because positions stop matching once the data changes.
 */
package com.handmark.pulltorefresh.library.swipe_menu;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.R;

/**
 * A ListView whose rows can slide their front view (id swipe_front) to the left to show the back
 * view (id swipe_back) lying under it. Front and back are siblings in the row, the front on top.
 * Rows without a front view behave as in a plain ListView.
 * <p>
 * A left swipe past half the open width leaves the row open: the front moves left by the back
 * view's width when the back is narrower than the row, else by a third of the row. A right swipe,
 * or closeAnimate, closes it. A left swipe past 60% of the row width dismisses the row: the front
 * comes back and onDismiss is told. Moves are applied at once, without animation.
 * <p>
 * Positions: onClickFrontView, onClickBackView, onStartOpen, onOpened, onStartClose, onClosed,
 * onMove and closeAnimate use list positions (header rows counted); onDismiss reports adapter
 * positions (header rows not counted), which its callers delete directly.
 */
public class SwipeListView extends ListView {

	/**
	 * Passed as the action argument of onStartOpen; it is the only value ever sent.
	 */
	private static final int SWIPE_ACTION_REVEAL = 0;
	/**
	 * Fraction of the row width the front must travel left for a release to dismiss the row.
	 */
	private static final float DISMISS_FRACTION = 0.6f;

	private SwipeListViewListener swipeListViewListener;
	/**
	 * Scaled touch slop in pixels; a horizontal move must exceed it before a swipe begins.
	 */
	private final int touchSlop;
	/** List positions of the open rows. */
	private final Set<Integer> openedPositions = new HashSet<Integer>();

	/**
	 * Gesture state set by startTouch and cleared by finishSwipe. downRow and downFront stay null
	 * when the touch is not on a row with a front view.
	 */
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private View downRow, downFront;
	/**
	 * Front translation at touch-down, so a drag on an open row continues from its open offset.
	 */
	private float startTranslation;
	private boolean swiping;

	/**
	 * Kept so the observer can be unregistered from the old adapter when the adapter is replaced.
	 */
	private ListAdapter observedAdapter;
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onListChanged();
		}

		@Override
		public void onInvalidated() {
			onListChanged();
		}
	};

	private final OnClickListener frontClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Resolves the clicked front to its list position, header rows included.
			int position = getPositionForView(v);
			if (position != INVALID_POSITION && swipeListViewListener != null) {
				swipeListViewListener.onClickFrontView(position);
			}
		}
	};

	/** The front takes the row's touches, so its long press is handed to the list's item long-click listener. */
	private final OnLongClickListener frontLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = getPositionForView(v);
			OnItemLongClickListener listener = getOnItemLongClickListener();
			if (position == INVALID_POSITION || listener == null) {
				return false;
			}
			// The child index is the list position minus the first visible position.
			listener.onItemLongClick(SwipeListView.this, getChildAt(position - getFirstVisiblePosition()), position,
					getItemIdAtPosition(position));
			// Taken, so the release that ends the long press does not also click the front.
			return true;
		}
	};

	private final OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (position != INVALID_POSITION && swipeListViewListener != null) {
				swipeListViewListener.onClickBackView(position);
			}
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	/** Number of checked rows (multiple choice mode). */
	public int getCountSelected() {
		return getCheckedItemCount();
	}

	/** Unchecks all rows. */
	public void unselectedChoiceStates() {
		clearChoices();
	}

	/** Closes the row at this list position (header rows counted). */
	public void closeAnimate(int position) {
		// getChildAt returns null for a row that is off screen; then only the set entry is
		// removed.
		View row = getChildAt(position - getFirstVisiblePosition());
		View front = row != null ? row.findViewById(R.id.swipe_front) : null;
		boolean wasOpen = openedPositions.remove(position);
		if (front != null) {
			// A row counts as open if it was in the set or its front is visibly moved. Closing a
			// closed row fires nothing, and because nothing animates, onStartClose and onClosed
			// fire back to back.
			wasOpen |= front.getTranslationX() != 0;
			front.setTranslationX(0);
		}
		if (wasOpen && swipeListViewListener != null) {
			swipeListViewListener.onStartClose(position, false);
			swipeListViewListener.onClosed(position, false);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		// Cleared because stored positions refer to the old adapter's rows.
		openedPositions.clear();
		super.setAdapter(adapter);
	}

	private void onListChanged() {
		// Rows may have moved, so every row is shown closed again at the next layout.
		openedPositions.clear();
		if (swipeListViewListener != null) {
			swipeListViewListener.onListChanged();
		}
	}

	@Override
	protected void layoutChildren() {
		// Runs after the rows are laid out. Recycled row views may carry another row's
		// translation, so each visible front is reset from openedPositions, and its listeners are
		// attached again.
		super.layoutChildren();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			View front = row.findViewById(R.id.swipe_front);
			if (front == null) {
				continue;
			}
			front.setOnClickListener(frontClickListener);
			front.setOnLongClickListener(frontLongClickListener);
			View back = row.findViewById(R.id.swipe_back);
			if (back != null) {
				back.setOnClickListener(backClickListener);
			}
			// The row under the finger is skipped during a drag, so a layout pass does not snap it
			// back.
			if (swiping && front == downFront) {
				continue;
			}
			// The list position is first + i; for example, first visible 5 and child 2 give
			// position 7.
			front.setTranslationX(openedPositions.contains(first + i) ? -openOffset(row) : 0);
		}
	}

	private int openOffset(View row) {
		View back = row.findViewById(R.id.swipe_back);
		int width = row.getWidth();
		// For example, a row 1080 wide with a back 300 wide opens by 300. A back 0 wide (not laid
		// out yet) or at least as wide as the row falls back to 1080 / 3 = 360.
		if (back != null && back.getWidth() > 0 && back.getWidth() < width) {
			return back.getWidth();
		}
		return width / 3;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && shouldStartSwipe(ev)) {
				beginSwipe(ev);
			}
			break;
		default:
			break;
		}
		// Once swiping, the list keeps the gesture, so the touched child receives a cancel and the
		// list handles the rest.
		if (swiping) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
		} else if (action == MotionEvent.ACTION_MOVE && !swiping && shouldStartSwipe(ev)) {
			// A copy of the event recast as ACTION_CANCEL is fed to ListView, then recycled.
			beginSwipe(ev);
			// The list's own press and long-press tracking of this touch ends here.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		// Without a swipe, ListView's normal scrolling and clicking apply.
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			moveTo(ev);
		} else if (action == MotionEvent.ACTION_UP) {
			// Moves to the release point first, so the last stretch of motion counts toward open
			// or dismiss.
			moveTo(ev);
			finishSwipe(true);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			// A cancel never dismisses; the row only settles open or closed.
			finishSwipe(false);
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		downRow = null;
		downFront = null;
		// pointToPosition returns INVALID_POSITION outside any row, which leaves downFront null
		// and blocks swiping.
		downPosition = pointToPosition((int) downX, (int) downY);
		if (downPosition != INVALID_POSITION) {
			downRow = getChildAt(downPosition - getFirstVisiblePosition());
			if (downRow != null) {
				downFront = downRow.findViewById(R.id.swipe_front);
			}
		}
		if (downFront != null) {
			startTranslation = downFront.getTranslationX();
		}
	}

	private boolean shouldStartSwipe(MotionEvent ev) {
		if (downFront == null) {
			return false;
		}
		// For example, with slop 16, dx -20 and dy 5 start a swipe. dx +20 on a closed row
		// (startTranslation 0) does not.
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// A closed row only swipes to the left.
		return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
				&& (dx < 0 || startTranslation < 0);
	}

	private void beginSwipe(MotionEvent ev) {
		swiping = true;
		ViewParent parent = getParent();
		if (parent != null) {
			// Stops enclosing views, such as the pull-to-refresh wrapper, from taking the rest of
			// this gesture.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		moveTo(ev);
		if (swipeListViewListener != null) {
			// The direction of the first accepted move picks which start callback fires.
			if (ev.getX() > downX) {
				swipeListViewListener.onStartClose(downPosition, true);
			} else {
				swipeListViewListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, false);
			}
		}
	}

	private void moveTo(MotionEvent ev) {
		float x = startTranslation + ev.getX() - downX;
		// Clamped between minus the row width and 0. For example, start -300 moved +500 gives 200,
		// which clamps to 0.
		x = Math.max(-downRow.getWidth(), Math.min(0, x));
		downFront.setTranslationX(x);
		if (swipeListViewListener != null) {
			swipeListViewListener.onMove(downPosition, x);
		}
	}

	private void finishSwipe(boolean mayDismiss) {
		// State is copied to locals and cleared before any callback, so a listener that relays out
		// or touches the list sees no swipe in progress.
		int position = downPosition;
		View row = downRow;
		View front = downFront;
		float x = front.getTranslationX();
		swiping = false;
		downRow = null;
		downFront = null;
		downPosition = INVALID_POSITION;

		// For example, with a row 1000 wide and an open offset of 300: x -650 dismisses (≤ -600),
		// x -200 opens (≤ -150), and x -100 closes.
		if (mayDismiss && x <= -row.getWidth() * DISMISS_FRACTION) {
			front.setTranslationX(0);
			openedPositions.remove(position);
			if (swipeListViewListener != null) {
				// Subtracting the header count turns the list position into an adapter position.
				swipeListViewListener.onDismiss(new int[] { position - getHeaderViewsCount() });
			}
		} else if (x <= -openOffset(row) / 2f) {
			front.setTranslationX(-openOffset(row));
			openedPositions.add(position);
			if (swipeListViewListener != null) {
				swipeListViewListener.onOpened(position, false);
			}
		} else {
			front.setTranslationX(0);
			openedPositions.remove(position);
			if (swipeListViewListener != null) {
				swipeListViewListener.onClosed(position, false);
			}
		}
	}
}
