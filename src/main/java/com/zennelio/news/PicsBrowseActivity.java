/*
 * Shows a set of images full screen in a ViewPager, one page per address, with a position label
 * such as 2/5. The address list is split once in onCreate and shared by the adapter and the label.
 */
package com.zennelio.news;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.tool.ImageUrlTool;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片浏览：全屏逐张显示"PICS_KEY"（逗号分隔的图片地址）中的图片，从"PICS_POSITION"开始。
 */
public class PicsBrowseActivity extends MyBaseActivity {
	private String[] pics;
	private TextView numTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_pics_browse);
		String picsStr = getIntent().getStringExtra("PICS_KEY");
		// A null or blank extra gives zero pages. Otherwise the string is split on commas, so
		// "a.jpg, b.jpg" gives two entries, and their spaces are trimmed when each image is
		// loaded.
		pics = picsStr == null || picsStr.trim().length() == 0 ? new String[0] : picsStr.split(",");
		numTv = (TextView) findViewById(R.id.a_pics_browse_num_tv);
		ViewPager pager = (ViewPager) findViewById(R.id.a_pics_browse_pager);
		pager.setAdapter(new PicsAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum(position);
			}
		});
		int position = getIntent().getIntExtra("PICS_POSITION", 0);
		// ViewPager clamps a start position that lies beyond the last page, so the label is drawn
		// from getCurrentItem() rather than from the extra.
		pager.setCurrentItem(position);
		showNum(pager.getCurrentItem());
	}

	private void showNum(int position) {
		// Pages are zero-based, so index 1 of 3 shows 2/3.
		numTv.setText((position + 1) + "/" + pics.length);
	}

	private class PicsAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pics.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PicsBrowseActivity.this);
			// The placeholder stays until ImageLoader finishes; each address goes through
			// ImageUrlTool.getUrl before it is loaded.
			imageView.setImageResource(R.drawable.load2);
			ImageLoader.getInstance().displayImage(ImageUrlTool.getUrl(pics[position].trim()), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
