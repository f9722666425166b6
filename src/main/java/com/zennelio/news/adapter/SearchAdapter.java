/*
 * Binds NewsShortInfo items to list_item_home2 rows and marks a keyword set through setKeyWord in
 * red inside each title. getView inflates or reuses a row, keeps its views in a ViewHolder stored
 * as the row's tag, records that holder in viewMap and passes it to setData2UI, which fills in the
 * image, title, source, comment count and date. Images go through setImage. While isScrolling is
 * true, setImage holds back any URL not yet recorded in imgLoadeds and leaves the URL in the
 * ImageView tag, so setTypeImg can load it later. addData, addDataAll, removeData and remove
 * change only the backing list and never call a notify method.
 */
package com.zennelio.news.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.SearchNewsAct;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.tool.ImageUrlTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.base.MyBaseAdapter;
import pri.zxw.library.tool.DateCommon;

@SuppressLint("UseSparseArrays")
public class SearchAdapter extends MyBaseAdapter {
	// ----------------------------------------------------------------------
	// Nested Classes
	public class ViewHolder{
		/**
		 * getView looks up only img1, titleTv, sourceTv, reviewTv and dateTv, so every other field
		 * of a holder stays null.
		 */
		ImageView img1,img2,img3;
		public TextView titleTv;
		private TextView sourceTv;
		private TextView reviewTv;
		private TextView dateTv;
		private LinearLayout searchLay;
		private ImageView searchImg;
		private TextView searchEdit;
		private LinearLayout searchBorderLay;
		private TextView idTv;
	}
	// ----------------------------------------------------------------------
	// Field
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private List<NewsShortInfo> mData;
	private String historyStr;
	private String mKeyword;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int screenWidth = 0;
	private boolean isScrolling;
	/**
	 * Holds the URIs whose load ended with a non-null bitmap, and setImage lets these load even
	 * while the list is scrolling.
	 */
	private  Map<String, Boolean> imgLoadeds=new HashMap<String, Boolean>();
	/**
	 * Maps each position to the holder getView last bound there. Holders are reused across rows,
	 * so one holder can be stored under several positions at once.
	 */
	private Map<Integer, ViewHolder> viewMap;
	/**
	 * Built once in the constructor: shows dxwl_icon for a null or failed URL, caches in memory
	 * and on disc, and scales exactly to the view.
	 */
	DisplayImageOptions options;
	// ----------------------------------------------------------------------
	// Method
	@SuppressLint("InflateParams")
	public SearchAdapter(Activity activity) {
		this.mActivity = activity;
		//-----------设置屏幕宽度----------------
		WindowManager wm = this.mActivity.getWindowManager();  
		DisplayMetrics outMetrics = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(outMetrics);  
		screenWidth = outMetrics.widthPixels;
		viewMap = new HashMap<Integer, ViewHolder>();
		this.mData = new ArrayList<NewsShortInfo>();
		this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//设置图片加载属性
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.dxwl_icon)
			.showImageOnFail(R.drawable.dxwl_icon)
			.resetViewBeforeLoading(false)
			.considerExifParams(false)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheOnDisc(true)
			.build();
	}
	public void setKeyWord(String keyword) {
		this.mKeyword = keyword;
	}
	/**
	 * Returns null for a position that getView has not bound yet.
	 */
	public ViewHolder getItemView(int index) {
		return this.viewMap.get(index);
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
		// The position serves as the id, so the ids of later items shift when removeData drops an
		// earlier one.
		return index;
	}
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		int viewType=this.getItemViewType(index);
		// Every row uses the same layout, so any recycled convertView already carries a ViewHolder
		// tag set by this method.
		if(convertView == null){
			
				convertView = this.mInflater.inflate(R.layout.list_item_home2, parent,false);
				viewHolder = new ViewHolder();
				viewHolder.img1 = (ImageView) convertView.findViewById(R.id.home_list_item_img);
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.home_list_item_title);
				viewHolder.sourceTv = (TextView) convertView.findViewById(R.id.home_list_item_source_type);
				viewHolder.reviewTv = (TextView) convertView.findViewById(R.id.home_list_item_review);
				viewHolder.dateTv = (TextView) convertView.findViewById(R.id.home_list_item_date);
				convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setData2UI(index,viewHolder,viewType);
		this.viewMap.put(index, viewHolder);
		return convertView;
	}
	private void setData2UI(int index,ViewHolder viewHolder,int viewType) {
			NewsShortInfo newsShortInfo = this.mData.get(index);
			// Only the first comma-separated entry of review is used as the image; a null or empty
			// review shows the empty-URL picture.
			if (newsShortInfo.getReview()!=null&&newsShortInfo.getReview().length()>0) {	
				String img = newsShortInfo.getReview().split(",")[0];
				setImage(img, viewHolder.img1);
			}else {
				// Clearing the tag stops setTypeImg from reloading an earlier row's image into
				// this recycled view.
				viewHolder.img1.setTag(null);
				imageLoader.displayImage(null, viewHolder.img1, options);
			}
			String title = newsShortInfo.getTitle();
			// The match ignores case by upper-casing both strings. For example, the title "Hello
			// World" with keyword "wor" gives i=6 and len=3 and renders as "Hello <font
			// color=#CC3131>Wor</font>ld", which keeps the title's own casing.
			if (title!=null && mKeyword!=null && title.toUpperCase().contains(mKeyword.toUpperCase())) {
				int i=title.toUpperCase().indexOf(mKeyword.toUpperCase());
				int len=mKeyword.length();
				viewHolder.titleTv.setText(Html.fromHtml(title.substring(0, i)
							+ "<font color=#CC3131>"
							+ title.substring(i, i+len) + "</font>"
							+ title.substring(i + mKeyword.length())));
			}else{
				viewHolder.titleTv.setText(title);
			}
			viewHolder.sourceTv.setText(newsShortInfo.getSource());
			// Shows the comment count followed by the suffix " 评", for example "12 评".
			viewHolder.reviewTv.setText(newsShortInfo.getCommentNum()+" 评");
			// createTime must match "yyyy-MM-dd HH:mm:ss". When it is empty, dateTv is cleared.
			if (newsShortInfo.getCreateTime()!=null&& newsShortInfo.getCreateTime().length()>0) {
				String date=DateCommon.formatDateBefor(
						DateCommon.convertString(newsShortInfo.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
				viewHolder.dateTv.setText(date);
			}else {
				viewHolder.dateTv.setText("");
			}
	}
	/**
	 * While this is true, setImage shows the load3 drawable instead of fetching any image not
	 * already in imgLoadeds.
	 */
	public void setIsScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	//----------跳转到检索页-----------------------
	private void goSearchActivity(){
		Intent intent=new Intent();
		intent.setClass(this.mActivity, SearchNewsAct.class);
		this.mActivity.startActivity(intent);
	}
	//按标签中保存的地址重新加载图片
	public void setTypeImg(View view){
		// Loads the URL that setImage stored in the tag. No listener is attached, so this load
		// does not add to imgLoadeds.
		ImageView img=(ImageView) view.findViewById(R.id.home_list_item_img);
		if (img!=null&&img.getTag()!=null) {
		String tagImg=img.getTag().toString();
			imageLoader.displayImage(tagImg,img, options);
		}
	}
	//设置图片(图片缓存)
	private void setImage(String imgUrl, ImageView img) {
		
		String url = ImageUrlTool.getUrl(imgUrl);
		// An empty resolved URL leaves the tag as it is, so setTypeImg gets nothing new to reload
		// for this image.
		if (!url.equals("")) {
			img.setTag(url);
		}
		// While scrolling, a pending load on this view is cancelled and a placeholder is shown. A
		// URL that has loaded before, or any URL once scrolling stops, is displayed with
		// FirstDisplayListener so its success is recorded.
		if (this.isScrolling && !this.imgLoadeds.containsKey(url)) {
			imageLoader.cancelDisplayTask(img);
			img.setImageResource(R.drawable.load3);
		}else{
			imageLoader.displayImage(url, img, options, new FirstDisplayListener());
		}
	}
	public void addData(NewsShortInfo data){
		this.mData.add(data);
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
