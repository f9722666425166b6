/*
 * Binds NewsShortInfo items to list_item_star rows, showing an image, a title coloured by read
 * state, a source with a default name and a date. getView reuses or inflates a row, keeps its
 * views in a tagged ViewHolder, records that holder in viewMap and calls setData2UI. The read
 * state comes from historyStr, which is re-read from AppApplication on every notifyDataSetChanged
 * and notifyDataSetInvalidated. Invalidation also empties viewMap and imgLoadeds. Images are
 * deferred the same way as in SearchAdapter: while isScrolling is true, a URL that has not loaded
 * yet is cancelled and only kept in the tag for setTypeImg.
 */
package com.zennelio.news.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.tool.ImageLoadTool;
import com.zennelio.news.tool.ImageUrlTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.base.MyBaseAdapter;
import pri.zxw.library.tool.Common;
import pri.zxw.library.tool.DateCommon;

/**
 * Adapter for list_item_star rows. Rows reuse convertView.
 */
@SuppressLint("UseSparseArrays")
public class StarAdapter extends MyBaseAdapter {
	// ----------------------------------------------------------------------
	// Nested Classes
	public class ViewHolder{
		/**
		 * getView looks up every field of this holder.
		 */
		ImageView img;
		public TextView titleTv;
		private TextView sourceTv;
		private TextView dateTv;
		private TextView idTv;
	}
	// ----------------------------------------------------------------------
	// Field
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private List<NewsShortInfo> mData;
	/**
	 * Starts empty, so until the first notify call every title gets the unread colour.
	 */
	private String historyStr="";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int screenWidth = 0;
	private boolean isScrolling;
	/**
	 * Holds the URIs that loaded with a non-null bitmap, and setImage lets these through while the
	 * list is scrolling.
	 */
	private  Map<String, Boolean> imgLoadeds=new HashMap<String, Boolean>();
	/**
	 * Maps each position to the holder last bound there. A reused holder can be stored under
	 * several positions at once.
	 */
	private Map<Integer, ViewHolder> viewMap=new HashMap<Integer, ViewHolder>();
	DisplayImageOptions options;
	// ----------------------------------------------------------------------
	// Method
	@SuppressLint("UseSparseArrays")
	public StarAdapter(Activity activity) {
		this.mActivity = activity;
		this.mData = new ArrayList<NewsShortInfo>();
		this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//设置图片加载属性
		options=ImageLoadTool.imgOptionsInit(options, R.drawable.load3);
		// Used only to cap the width of sourceTv in setData2UI.
		screenWidth=Common.getAppScreenWidth(mActivity);
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Re-reading the history here means rows drawn after this notify use the current read
		// state.
		historyStr=AppApplication.getInstance().getHistoryStr();
	}
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		historyStr=AppApplication.getInstance().getHistoryStr();
		// Drops the cached holders.
		viewMap.clear();
		// After this clear, every image counts as not yet loaded, so each one is deferred during
		// scrolling until it loads again.
		imgLoadeds.clear();
	}
	@Override
	public int getCount() {
		return this.mData.size();
	}
	@Override
	public NewsShortInfo getItem(int index) {
		return this.mData.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	public ViewHolder getItemView(int index) {
		return this.viewMap.get(index);
	}
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView != null){
			//复用回收的Item的View。
			viewHolder=(ViewHolder) convertView.getTag();
		}
		else{
			//如果没有，就加载新的Item布局。
			convertView = this.mInflater.inflate(R.layout.list_item_star, parent,false);
			viewHolder = new ViewHolder();
			viewHolder.idTv = (TextView) convertView.findViewById(R.id.star_list_item_id);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.star_list_item_img);
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.star_list_item_title);
			viewHolder.sourceTv = (TextView) convertView.findViewById(R.id.star_list_item_source_type);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.star_list_item_date);
			convertView.setTag(viewHolder);
		}
		this.setData2UI(index,viewHolder);
		this.viewMap.put(index, viewHolder);
		return convertView;
	}
	private void setData2UI(int index,ViewHolder viewHolder) {
			NewsShortInfo newsShortInfo = this.mData.get(index);
			// The photo is considered only when review is non-empty. Otherwise the row shows the
			// empty-URL placeholder.
			if (newsShortInfo.getReview()!=null&&newsShortInfo.getReview().length()>0) {	
				// A non-blank photo takes precedence over review. For example, with a blank photo
				// and review "a.jpg,b.jpg", the image used is "a.jpg".
				String img=newsShortInfo.getPhoto();//以绑定图片为主
				if (img==null||img.trim().length()==0) {
					img= newsShortInfo.getReview().split(",")[0];
				}
				img = ImageUrlTool.getUrl(img);
				setImage(img, viewHolder.img);
			}else {
				// Clearing the tag stops setTypeImg from reloading an earlier row's image into
				// this recycled view.
				viewHolder.img.setTag(null);
				imageLoader.displayImage(null, viewHolder.img, options);
			}
			viewHolder.idTv.setText(newsShortInfo.getId()+"");
			// The id stays in a hidden view, so it can be read from the row itself.
			viewHolder.idTv.setVisibility(View.GONE);
			String title = newsShortInfo.getTitle();
			
			viewHolder.titleTv.setText(title);
			// 初始化是否已经阅读
			if (historyStr!=null&&this.historyStr.indexOf(","+newsShortInfo.getId()+",")!=-1) {
				viewHolder.titleTv.setTextColor(mActivity.getResources().getColorStateList(R.color.gray));
			}else {
				viewHolder.titleTv.setTextColor(mActivity.getResources().getColorStateList(R.color.start_text));
			}
			String sourc = newsShortInfo.getSource();
			if (sourc==null||sourc.trim().length()==0) {
				// Used as the source text when the source is null or only whitespace.
				sourc="星河资讯";
			}
			viewHolder.sourceTv.setText(sourc);
			// Caps the source text width at 55 pixels less than the screen width, for example 1025
			// px on a 1080-pixel-wide screen.
			viewHolder.sourceTv.setMaxWidth(screenWidth-55);
			if (newsShortInfo.getCreateTime()!=null&& newsShortInfo.getCreateTime().length()>0) {
				String date=DateCommon.formatDateBefor(
						DateCommon.convertString(newsShortInfo.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
				viewHolder.dateTv.setText(date);
			}else {
				viewHolder.dateTv.setText("");
			}
	}
	//按标签中保存的地址重新加载图片
	public void setTypeImg(View view){
		// Loads the URL that setImage stored in the tag. No listener is attached, so this load
		// does not add to imgLoadeds.
		ImageView img=(ImageView) view.findViewById(R.id.star_list_item_img);
		if (img!=null&&img.getTag()!=null) {
			String tagImg=img.getTag().toString();
			imageLoader.displayImage(tagImg,img, options);
		}
	}
	//设置图片(图片缓存)
	private void setImage(String imgUrl, ImageView img) {
		Log.v("star_setImage_null",imgUrl);
		String url = ImageUrlTool.getUrl(imgUrl);
		if (!url.equals("")) {
			img.setTag(url);
		}
		// While scrolling, an image that has not loaded yet has its pending task cancelled.
		// Otherwise the image loads with FirstDisplayListener so its success is recorded.
		if (this.isScrolling && !this.imgLoadeds.containsKey(url)) {
			imageLoader.cancelDisplayTask(img);
			img.setImageResource(-1);
		}else{
			imageLoader.displayImage(url, img, options, new FirstDisplayListener());
		}
	}

	/**
	 * Only appends to the list. The list view shows the new item once the caller calls a notify
	 * method.
	 */
	public void addData(NewsShortInfo data){
		this.mData.add(data);
	}
	public void setIsScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}
	public void removeData(int index){
		// Negative or out-of-range indices, and an empty list, are ignored without error.
		if (this.mData!=null && this.mData.size()>0 && index>=0 && index<this.mData.size()) {
			this.mData.remove(index);
		}
	}
	@Override
	public void addDataAll(List infos){
		// A null or empty list is ignored, and the items are appended after the existing data.
		if (infos!=null && infos.size()>0) {
			this.mData.addAll(infos);
		}
	}
	@Override
	public void remove(){
		if (this.mData!=null && this.mData.size()>0) {
			this.mData.clear();
		}
	}
	//记录已加载成功的图片地址
	private class FirstDisplayListener extends SimpleImageLoadingListener{
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load is not recorded, so that URL stays deferred during later scrolls.
			if (loadedImage!=null) {
				imgLoadeds.put(imageUri, true);
			}
		}
	}
	
}
