/*
 * Supplies gallery pages for short custom-news items, cycling through them without end. Each page
 * is a newly built horizontal row: the first image (weight 2) beside a title, or the contents when
 * the title is blank (weight 3). It also places one non-clickable radio indicator per item into
 * the given RadioGroup. addDataAll must come before setRadioBtn for the indicators to match the
 * items.
 */
package com.zennelio.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.zennelio.news.tool.ImageLoadTool;
import com.zennelio.news.tool.ImageUrlTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pri.zxw.library.base.MyBaseAdapter;

public class CustomNewsDetailGalleryAdapter extends MyBaseAdapter<CustomNewsShortInfo> {
	/**
	 * addDataAll replaces this with the caller's list, not a copy.
	 */
	List<CustomNewsShortInfo> imagList = new ArrayList<CustomNewsShortInfo>();
	Context context;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	LayoutInflater inflater;
	RadioGroup galleryGroup;
	/**
	 * The indicator at index i has view id i, so galleryGroup.check(i) selects it.
	 */
	public RadioButton[] gallery_point;// 广告图片点

	public CustomNewsDetailGalleryAdapter(Context cx,RadioGroup galleryGroup) {
		context = cx;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoadTool.imgOptionsInit(options, R.drawable.load2);
		inflater = LayoutInflater.from(context);
		this.galleryGroup = galleryGroup;
		setRadioBtn();
	}

	@Override
	public int getCount() {
		// Reports a near-infinite count so the gallery keeps scrolling; getView wraps positions
		// back onto the real items. An empty list reports none.
		return imagList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// The position is not wrapped here, so only positions below the item count are valid.
		return imagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With 3 items, position 7 shows item 1. getCount reports no items for an empty list, so
		// the modulo never divides by zero.
		CustomNewsShortInfo info = imagList.get(position % imagList.size());
		// A new view is built on every call, and convertView is never reused.
		LinearLayout itemLayout = new LinearLayout(context);
		itemLayout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);

		ImageView imageView = new ImageView(context);
		String [] imgs = ImageUrlTool.getNewsImgUrl(info);
		// The placeholder is set first. If no image URLs are found, it stays, and the image keeps
		// default layout params without a weight.
		imageView.setImageResource(R.drawable.burst_l3);
		if(imgs!=null){
			
			// Only the first image URL is shown.
			imageLoader.displayImage(ImageUrlTool.getUrl(imgs[0]),imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
		}
		itemLayout.addView(imageView);
		
		TextView tv = new TextView(context);
		if(info.getTitle() != null && info.getTitle().trim().length() > 0){
			tv.setText(info.getTitle());
		}else {
			tv.setText(info.getContents());
		}
		
		tv.setBackgroundResource(R.drawable.back_publish_font);
		tv.setTextSize(18);//设置字体大小
		tv.setMaxLines(4);//最多显示4行
		tv.setEllipsize(TextUtils.TruncateAt.END);//超出部分显示为点点
		
		// With the image at weight 2 and the text at weight 3, the text gets three fifths of the
		// width, e.g. 300 of 500 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3);
		lp.setMargins(5, 0, 0, 0);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(lp);
		itemLayout.addView(tv);
		
		return  itemLayout ;
	}

	@Override
	public void addDataAll(List<CustomNewsShortInfo> infos) {
		// Indicators are not rebuilt here; setRadioBtn must be called afterwards.
		imagList = infos;
	}

	@Override
	public void remove() {
	}
	
	/**
	 * One button is created per current item. From the constructor the list is still empty, so no
	 * buttons are added there. Buttons already in the group are not removed.
	 */
	public void setRadioBtn() {
		this.gallery_point = new RadioButton[imagList.size()];
		for (int i = 0; i < gallery_point.length; i++) {
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.item_gallery_icon, null);
			gallery_point[i] = (RadioButton) layout
					.findViewById(R.id.gallery_radiobutton);
			gallery_point[i].setId(i);

			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
					10, 10);
			gallery_point[i].setLayoutParams(layoutParams);
			// The margins go on the same params object the button already holds, so they apply
			// when the group lays it out.
			layoutParams.setMargins(4, 0, 4, 0);

			gallery_point[i].setClickable(false);
			// A view can have only one parent, so the button is detached from its inflated wrapper
			// before it is added to the group.
			layout.removeView(gallery_point[i]);
			galleryGroup.addView(gallery_point[i]);
		}
	}
}
