/*
 * The pager adapter reads the shared static list PicsSelectBimp.tempSelectBitmap directly. After a
 * delete, notifyDataSetChanged combined with POSITION_NONE makes every page rebuild from the
 * shortened list. The title shows current/total and is refreshed on page change, at start and
 * after each delete.
 */
package com.zennelio.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.tool.PicsSelectBimp;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 已选图片预览：逐张查看PicsSelectBimp.tempSelectBitmap，可删除当前图片（广播"data.broadcast.action"通知选图界面刷新）。
 * 从"ID"（int）指定的图片开始，默认第一张。
 */
public class GalleryActivity extends MyBaseActivity {
	private ViewPager pager;
	private TextView titleTv;
	private GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		titleTv = (TextView) findViewById(R.id.plugin_camera_gallery_title);
		pager = (ViewPager) findViewById(R.id.plugin_camera_gallery_pager);
		adapter = new GalleryAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle();
			}
		});
		// The requested start index is applied first, and showTitle is also called right after it,
		// so the title is correct even if no page-selected callback arrives.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showTitle();
		findViewById(R.id.plugin_camera_gallery_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.plugin_camera_gallery_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PicsSelectBimp.tempSelectBitmap.size() > 0) {
					// Removes the item at the current page index. For example, with 3 images while
					// viewing the second, index 1 is removed and 2 remain.
					PicsSelectBimp.tempSelectBitmap.remove(pager.getCurrentItem());
					adapter.notifyDataSetChanged();
					Intent intent = new Intent("data.broadcast.action");
					// setPackage restricts the broadcast to this app.
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				}
				// Deleting the last image leaves nothing to show, so the screen closes.
				if (PicsSelectBimp.tempSelectBitmap.size() == 0) {
					finish();
				} else {
					showTitle();
				}
			}
		});
	}

	private void showTitle() {
		// For example, index 1 of 3 images shows "2/3".
		titleTv.setText((pager.getCurrentItem() + 1) + "/" + PicsSelectBimp.tempSelectBitmap.size());
	}

	private class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return PicsSelectBimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GalleryActivity.this);
			ImageLoader.getInstance().displayImage(
					"file://" + PicsSelectBimp.tempSelectBitmap.get(position).getImagePath(), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后全部重建
			return POSITION_NONE;
		}
	}
}
