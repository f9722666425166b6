/*
 * Holds a growing list of ComInfo keywords for the search page grid and draws each one as its name
 * in a reused row view.
 */
package com.zennelio.news.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.entity.ComInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的热门关键词格子, each cell shows ComInfo.name.
 */
public class SearchKeywordAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<ComInfo> mData = new ArrayList<ComInfo>();

	public SearchKeywordAdapter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Appends rather than replaces and ignores null. It does not call notifyDataSetChanged, so
	 * callers must do that after adding.
	 */
	public void addData(List<ComInfo> infos) {
		if (infos != null) {
			mData.addAll(infos);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ComInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.list_item_search_keyword, parent, false);
		}
		((TextView) convertView.findViewById(R.id.search_keyword_tv)).setText(getItem(position).getName());
		return convertView;
	}
}
