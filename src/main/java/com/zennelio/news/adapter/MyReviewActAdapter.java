/*
 * Adapts a list of news items for a list view, using one row layout with a thumbnail, title,
 * source and creation time. getView inflates a row once and keeps its views in a ViewHolder tag.
 * setData2UI binds the item at the position and loads its image through the shared ImageLoader
 * with the list options. Items are appended with addData or addDataAll and cleared with
 * removeData() or remove.
 */
package com.zennelio.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.tool.ImageUrlTool;
import com.zennelio.news.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pri.zxw.library.base.MyBaseAdapter;
import pri.zxw.library.entity.AbstractStartDateEntity;
import pri.zxw.library.tool.DateCommon;

public class MyReviewActAdapter<T extends AbstractStartDateEntity> extends
		MyBaseAdapter<T> {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<NewsShortInfo> mData;// 资讯

	public MyReviewActAdapter(Activity activity) {
		mActivity = activity;
		mData = new ArrayList<NewsShortInfo>();
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// List image options shared by every displayImage call here.
		options = Options.getListOptions();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public NewsShortInfo getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.list_item_star, parent,
					false);
			holder = new ViewHolder();
			holder.idTv = (TextView) convertView
					.findViewById(R.id.star_list_item_id);
			holder.img = (ImageView) convertView
					.findViewById(R.id.star_list_item_img);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.star_list_item_title);
			holder.sourceTv = (TextView) convertView
					.findViewById(R.id.star_list_item_source_type);
			holder.dateTv = (TextView) convertView
					.findViewById(R.id.star_list_item_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData2UI(position, holder);
		return convertView;
	}

	DisplayImageOptions options;

	private void setData2UI(int position, final ViewHolder holder) {
		NewsShortInfo info = mData.get(position);
		// The thumbnail is the first comma-separated entry of the review field, resolved by
		// ImageUrlTool.getUrl; "a.jpg,b.jpg" loads the URL built from "a.jpg".
		if (info.getReview() != null && info.getReview().length() > 0) {
			String img = info.getReview().split(",")[0];
			img = ImageUrlTool.getUrl(img);
			imageLoader.displayImage(img, holder.img, options);
		} else {
			// A null URI is still passed, so the loader decides what this view shows instead of
			// the recycled row's old image.
			imageLoader.displayImage(null, holder.img, options);
		}
		// The id is written into a view that stays hidden, so it travels with the row without
		// being shown.
		holder.idTv.setText(info.getId() + "");
		holder.idTv.setVisibility(View.GONE);
		holder.titleTv.setText(info.getTitle());
		holder.sourceTv.setText(info.getSource());

		// Parsed with "yyyy-MM-dd HH:mm:ss" and formatted by DateCommon.formatDateBefor; an empty
		// date clears the text so a recycled row shows no stale value.
		if (info.getCreateTime() != null && info.getCreateTime().length() > 0) {
			String date = DateCommon.formatDateBefor(DateCommon.convertString(
					info.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			holder.dateTv.setText(date);
		} else {
			holder.dateTv.setText("");
		}

	}

	private class ViewHolder {
		private TextView idTv, titleTv, sourceTv, dateTv;
		ImageView img;
	}

	public void addData(NewsShortInfo info) {
		mData.add(info);
	}

	/**
	 * Appends the whole list, as addDataAll does; a null or empty list is ignored.
	 */
	public void addData(List<NewsShortInfo> list) {
		if (list != null && list.size() > 0)
			mData.addAll(list);
	}

	/**
	 * Clears every item, with the same effect as remove.
	 */
	public void removeData() {
		if (mData != null && mData.size() > 0) {
			mData.clear();
		}
	}

	public void removeData(int pos) {
		// Positions outside 0 to size minus one are ignored.
		if (mData != null && mData.size() > 0 && pos >= 0 && pos < mData.size()) {
			mData.remove(pos);
		}
	}

	@Override
	public void addDataAll(List infos) {
		if (infos != null && infos.size() > 0)
			mData.addAll(infos);
	}

	@Override
	public void remove() {
		if (mData != null && mData.size() > 0) {
			mData.clear();
		}
	}
}
