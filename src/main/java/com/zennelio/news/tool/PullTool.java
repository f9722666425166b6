/*
 * Adds a loading footer to a list view and keeps the footer, its bottom layout and its text for
 * callers to show progress; until addFooter runs, the getters return null unless the setters were
 * used.
 */
package com.zennelio.news.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zennelio.news.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.swipe_menu.SwipeMenuListView;

import pri.zxw.library.base.MyPullToRefreshBaseInterface;

public class PullTool {
	
	RelativeLayout bottomLay;
	TextView lvLoadStrTv;
	Activity mContenxt;
	View footerView;
	PullToRefreshBase<? extends ListView> mPullToRefreshBase;
	PullToRefreshBase<SwipeMenuListView> mPullToRefreshBaseSwipe;
	MyPullToRefreshBaseInterface mPullToRefreshBaseInterface;
	
	public View getFooterView() {
		return footerView;
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}

	public RelativeLayout getBottomLay() {
		return bottomLay;
	}

	public void setBottomLay(RelativeLayout bottomLay) {
		this.bottomLay = bottomLay;
	}

	public TextView getLvLoadStrTv() {
		return lvLoadStrTv;
	}

	public void setLvLoadStrTv(TextView lvLoadStrTv) {
		this.lvLoadStrTv = lvLoadStrTv;
	}

	/**
	 * Stores the callback, the activity used to inflate the footer and the pull-to-refresh view;
	 * nothing is built until addFooter.
	 */
	public PullTool(
			MyPullToRefreshBaseInterface mPullToRefreshBaseInterface,Activity mContenxt,
			PullToRefreshBase<? extends ListView> mPullToRefreshBase) {
		super();
		this.mPullToRefreshBaseInterface = mPullToRefreshBaseInterface;
		this.mContenxt = mContenxt;
		this.mPullToRefreshBase = mPullToRefreshBase;
	}

	@SuppressLint("InlinedApi")
	public void addFooter(ListView lv) {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		// Inflated against lv without attaching, then given AbsListView params of full width and
		// content height before it is added as a footer.
		footerView = mContenxt.getLayoutInflater().inflate(
				R.layout.footer_load, lv, false);
		footerView.setLayoutParams(layoutParams);
		lv.addFooterView(footerView);
		// These ids are looked up inside the footer, so they must exist in footer_load.
		bottomLay = (RelativeLayout) footerView.findViewById(R.id.item_home_bottom_lay);
		lvLoadStrTv = (TextView) footerView.findViewById(R.id.item_home_bottom_tv);
		// The bottom layout starts hidden, so the footer shows nothing until it is made visible.
		bottomLay.setVisibility(View.GONE);
		GifView gif = (GifView)footerView.findViewById(R.id.item_home_bottom_gif);
		gif.setGifImage(R.drawable.load_footer);
		gif.setGifImageType(GifView.GifImageType.COVER);
	}

}
