/*
 * Builds the home screen from the channel table. onCreateView reads the user's channels once,
 * makes one tab TextView per channel, and sets up a pager whose pages are NewsFragments built from
 * the same list. The list index ties these together: tab i opens page i, page i is built from
 * channel i, and selecting page i recolors and centers tab i. Because channels is read only in
 * onCreateView, a changed channel table appears only when the view is created again.
 */
package com.zennelio.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.bean.ChannelItem;
import com.zennelio.news.bean.ChannelManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: the user's channels as a tab strip over a ViewPager with one NewsFragment per channel.
 */
public class HomeFragment extends Fragment {

	private HorizontalScrollView tabScroll;
	private LinearLayout tabLay;
	private ViewPager viewPager;
	/**
	 * Shared by the tabs and the adapter. Their positions line up only while this list stays
	 * unchanged.
	 */
	private List<ChannelItem> channels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		tabScroll = (HorizontalScrollView) view.findViewById(R.id.home_tab_scroll);
		tabLay = (LinearLayout) view.findViewById(R.id.home_tab_lay);
		viewPager = (ViewPager) view.findViewById(R.id.home_pager);
		channels = ChannelManage.getManage(AppApplication.getInstance().getSQLHelper()).getUserChannel();
		if (channels == null) {
			channels = new ArrayList<ChannelItem>();
		}
		initTabs();
		viewPager.setAdapter(new NewsPagerAdapter(getChildFragmentManager()));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The page listener does not fire for the starting page, so the first tab is highlighted
		// here.
		selectTab(0);
		return view;
	}

	/**
	 * 栏目标签, 点击切换到对应页面
	 */
	private void initTabs() {
		// Converts 12dp to pixels for this screen's density, for example 36px at a density of 3.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < channels.size(); i++) {
			// Copied into a final local so each click listener keeps its own position.
			final int index = i;
			TextView tab = new TextView(getActivity());
			tab.setText(channels.get(i).getName());
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabLay.addView(tab, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabLay.getChildCount(); i++) {
			TextView tab = (TextView) tabLay.getChildAt(i);
			// Every tab is recolored on each call, so only the selected one stays red.
			tab.setTextColor(getResources().getColor(i == position ? R.color.start_red : R.color.start_text));
		}
		// Skips scrolling when the position has no tab, such as position 0 with an empty channel
		// list.
		if (position < tabLay.getChildCount()) {
			View tab = tabLay.getChildAt(position);
			// Centers the tab in the strip. A tab at left 500 and width 100 in a 400-wide strip
			// gives 500 - (400 - 100) / 2 = 350.
			tabScroll.smoothScrollTo(tab.getLeft() - (tabScroll.getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	private class NewsPagerAdapter extends FragmentPagerAdapter {

		NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it holds no fragment for the position. The
			// channel's name and id go into the new fragment as the arguments "text" and "id".
			ChannelItem item = channels.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("text", item.getName());
			bundle.putInt("id", item.getId());
			NewsFragment fragment = new NewsFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return channels.get(position).getName();
		}
	}
}
