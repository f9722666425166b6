/*
 * Builds equal-width bottom tabs from HomeMapTool's bottom menu, each a FrameLayout holding a
 * title and a hidden red dot. The tabs are built in the constructor and rebuilt before each
 * selection or dot change, so the menu must be filled before the widget is created, or those calls
 * pick up the new size. A click marks the tab, then tells the listener.
 */
package pri.zxw.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pri.zxw.library.entity.FragmentOrder;
import pri.zxw.library.tool.HomeMapTool;

/**
 * The home screen's bottom tabs, one per entry of HomeMapTool's bottom menu, each with a small
 * indicator dot. Tapping a tab marks it and calls the OnTabSelectedListener.
 */
public class MyTabWidget extends LinearLayout {

	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}

	private static final int NORMAL_COLOR = Color.rgb(136, 136, 136);
	private static final int SELECTED_COLOR = Color.rgb(204, 49, 49);

	private OnTabSelectedListener listener;

	public MyTabWidget(Context context) {
		super(context);
		init();
	}

	public MyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		buildTabs();
	}

	/** (re)builds the tabs when the bottom menu has changed size */
	private void buildTabs() {
		List<FragmentOrder> menu = HomeMapTool.getInstance().getBottomMenu();
		// Only the count is compared, so a menu whose names change but whose size stays the same
		// keeps the old tabs. A rebuild resets every selection and dot.
		if (getChildCount() == menu.size()) {
			return;
		}
		removeAllViews();
		int dot = dp(8);
		for (int i = 0; i < menu.size(); i++) {
			final int index = i;
			FrameLayout tab = new FrameLayout(getContext());
			// Child 0 of each tab is the title and child 1 the dot. setTabsDisplay and
			// setIndicateDisplay rely on this order.
			TextView title = new TextView(getContext());
			title.setText(menu.get(i).getName());
			title.setGravity(Gravity.CENTER);
			title.setTextColor(NORMAL_COLOR);
			tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			View indicator = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(Color.RED);
			indicator.setBackground(shape);
			indicator.setVisibility(GONE);
			// The dot is 8 dp wide, pinned top right, 6 dp from the top and 12 dp from the right
			// edge.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.RIGHT);
			lp.setMargins(0, dp(6), dp(12), 0);
			tab.addView(indicator, lp);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabsDisplay(getContext(), index);
					if (listener != null) {
						listener.onTabSelected(index);
					}
				}
			});
			// Width 0 with weight 1 shares the row equally among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	private int dp(int value) {
		// Converts dp to pixels with the screen density, truncating the result: 8 dp at density
		// 1.5 is 12 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	/** marks tab index as the selected one */
	public void setTabsDisplay(Context context, int index) {
		buildTabs();
		for (int i = 0; i < getChildCount(); i++) {
			FrameLayout tab = (FrameLayout) getChildAt(i);
			// An index outside the tabs leaves every tab unselected.
			tab.setSelected(i == index);
			((TextView) tab.getChildAt(0)).setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	/** shows or hides the indicator dot of tab index (no tab there: nothing) */
	public void setIndicateDisplay(Context context, int index, boolean visible) {
		buildTabs();
		if (index >= 0 && index < getChildCount()) {
			((FrameLayout) getChildAt(index)).getChildAt(1).setVisibility(visible ? VISIBLE : GONE);
		}
	}
}
