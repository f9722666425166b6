/*
 * Shows album images in a grid and reports taps on each cell's toggle to a listener. The adapter
 * reads the selected list only to draw the checked state and the marker button. It never changes
 * that list, so any change to the selection comes from the listener.
 */
package com.zennelio.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.zennelio.news.R;
import com.zennelio.news.tool.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册图片网格适配器：每格一张图片，上面盖一个选择用的ToggleButton，已选时显示标记按钮。
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ImageItem> dataList;
	/**
	 * Shared with the caller; membership is checked with contains(), so it depends on ImageItem
	 * equality.
	 */
	private ArrayList<ImageItem> selected;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selected) {
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.plugin_camera_select_imageview, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.plugin_camera_image_view);
		final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.plugin_camera_toggle_button);
		final Button chooseBt = (Button) convertView.findViewById(R.id.plugin_camera_choosed_bt);
		ImageItem item = dataList.get(position);
		imageView.setImageResource(R.drawable.load2);
		ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), imageView);
		// The checked state and the marker are set on every bind, because cells are recycled and
		// would otherwise keep another image's state.
		boolean isChecked = selected.contains(item);
		toggleButton.setChecked(isChecked);
		chooseBt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		// A new listener is set on each bind so the position it reports belongs to the image now
		// shown. isChecked is read after the click has flipped the toggle, so it is the new state.
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, taps still flip the toggle, but nothing records the choice.
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt);
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}
}
