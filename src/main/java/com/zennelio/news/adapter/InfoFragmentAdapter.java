/*
 * Adapts a list of information entries for a list view, showing each entry's content text and
 * creation time in one row layout. getView inflates a row once, keeps its text views in a
 * ViewHolder tag for reuse, and passes it to setData2UI, which binds the entry at that position.
 * Entries are appended with addData or addDataAll and cleared with remove.
 */
package com.zennelio.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.entity.InformationInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import pri.zxw.library.base.MyBaseAdapter;
import pri.zxw.library.entity.AbstractStartDateEntity;
import pri.zxw.library.tool.DateCommon;

public class InfoFragmentAdapter<T extends AbstractStartDateEntity> extends
		MyBaseAdapter<T> {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Backing list read by getCount, getItem and setData2UI.
	 */
	private List<InformationInfo> mData;

	public InfoFragmentAdapter(Activity activity) {
		mActivity = activity;

		mData = new ArrayList<InformationInfo>();
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shows the same icon while loading, for an empty URI and on failure; caches images in
		// memory and scales them to the exact view size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dxwl_icon)
				.showImageForEmptyUri(R.drawable.dxwl_icon)
				.showImageOnFail(R.drawable.dxwl_icon)
				.resetViewBeforeLoading(false).considerExifParams(false)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public InformationInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_information,
					parent, false);
			holder = new ViewHolder();
			holder.markerTv = (TextView) convertView
					.findViewById(R.id.list_item_info_marker);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.list_item_info_content);
			holder.dateTv = (TextView) convertView
					.findViewById(R.id.list_item_info_date);

			// Storing the holder lets recycled rows skip the view lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData2UI(position, holder);
		return convertView;

	}

	DisplayImageOptions options;

	private void setData2UI(int position, final ViewHolder holder) {
		InformationInfo info = mData.get(position);
		holder.contentTv.setText(info.getContents());
		// Shows the time as relative text parsed from "yyyy-MM-dd HH:mm:ss". A missing date clears
		// the view's text.
		if (info.getCreateTime() != null && info.getCreateTime().length() > 0) {
			String date = DateCommon.formatDateBefor(DateCommon.convertString(
					info.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			holder.dateTv.setText(date);
		} else {
			holder.dateTv.setText("");
		}
	}

	private class ViewHolder {
		private TextView markerTv, contentTv, dateTv;
	}

	public void addData(InformationInfo info) {
		mData.add(info);
	}

	public void removeData(int pos) {
		// Positions outside 0 to size minus one are ignored.
		if (mData != null && mData.size() > 0 && pos >= 0 && pos < mData.size()) {
			mData.remove(pos);
		}
	}

	@Override
	public void addDataAll(List infos) {
		// A null or empty list is ignored; other lists are appended in order.
		if (infos != null && infos.size() > 0)
			mData.addAll(infos);
	}

	@Override
	public void remove() {
		// Empties the list; on an empty list it does nothing.
		if (mData != null && mData.size() > 0) {
			mData.clear();
		}
	}
}
