/*
 * Adapts a list of news items for a list view, choosing one of three row layouts per item: a
 * full-width big image, a single thumbnail, or three thumbnails. getView inflates or reuses a row,
 * caches its ViewHolder by position, and hands it to setData2UI, which fills in the text, the
 * title color and the images. Images load through the shared ImageLoader. While the list is
 * scrolling, setImage holds back loads for URLs that have never finished loading and leaves each
 * URL in its view's tag, so setTypeImg can display it later. The history string and the three maps
 * are refreshed or cleared by the notify methods and by remove.
 */
package com.zennelio.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.SearchNewsAct;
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
import pri.zxw.library.tool.DateCommon;

public class HomeFregmentAdapter extends MyBaseAdapter {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<NewsShortInfo> mData;// 资讯
	/**
	 * Maps each position to the holder most recently bound to it in getView, so getItemView can
	 * reach a row's views; cleared along with the data.
	 */
	private Map<Integer, ViewHolder> viewMap;
	/**
	 * Screen width in pixels, used to size the big-image row.
	 */
	private int screenWidth = 0;

	/**
	 * When true, every title is drawn gray whatever the history says.
	 */
	private boolean isGray = false;
	/**
	 * Comma-delimited string of viewed item ids, re-read on each notify call and searched for
	 * ",id," in setData2UI.
	 */
	private String historyStr;

	/**
	 * While true, setImage does not start loads for images that have not loaded before.
	 */
	private boolean isScrolling = false;
	/**
	 * URLs whose load completed with a bitmap, filled by FirstDisplayListener.
	 */
	private Map<String, Boolean> imgLoadeds;
	/**
	 * Maps each URL to the last position that bound it in setImage.
	 */
	private Map<String, Integer> imgIndexs;

	public void setIsScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	public HomeFregmentAdapter(Activity activity) {
		mActivity = activity;
		imgLoadeds = new HashMap<String, Boolean>();
		imgIndexs = new HashMap<String, Integer>();
		WindowManager wm = mActivity.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		viewMap = new HashMap<Integer, ViewHolder>();
		mData = new ArrayList<NewsShortInfo>();
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Display options passed to every displayImage call in this adapter, built once with the
		// load2 drawable.
		options = ImageLoadTool.imgOptionsInit(options, R.drawable.load2);
	}

	public HomeFregmentAdapter(Activity activity, Boolean isGray) {
		this(activity);
		this.isGray = isGray;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public ViewHolder getItemView(int pos) {
		return viewMap.get(pos);
	}

	/**
	 * Re-reads the history so rows bound after this call show newly viewed items in gray.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		historyStr = AppApplication.getInstance().getHistoryStr();
	}

	/**
	 * Unlike notifyDataSetChanged, this also drops the cached holders and image state, since
	 * positions and loaded URLs may no longer match the data.
	 */
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		historyStr = AppApplication.getInstance().getHistoryStr();
		viewMap.clear();
		imgLoadeds.clear();
		imgIndexs.clear();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns 0 for a big image, 2 for three or more image URLs, and 1 otherwise, also for an item
	 * without any image. Every value must stay below getViewTypeCount().
	 */
	public int getItemViewType(int position) {
		NewsShortInfo item = mData.get(position);
		String[] strs = ImageUrlTool.getNewsImgUrl(item);

		// The static flag is checked right after getNewsImgUrl runs for this item.
		if (ImageUrlTool.isBigImg) {
			return 0;
		}
		if (strs != null && strs.length >= 3) {
			return strs.length >= 3 ? 2 : 1;
		}
		return 1;
	}

	public int getViewTypeCount() {
		return 3;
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
		// The type picks both the inflated layout and the binding branch; a recycled convertView
		// is expected to carry a holder of the same type, which the list view supplies because
		// getViewTypeCount declares three types.
		final int typeIndex = getItemViewType(position);
		if (convertView == null) {
			if (typeIndex == 0) {
				convertView = mInflater.inflate(R.layout.list_item_home1,
						parent, false);
				holder = new ViewHolder();
				holder.img1 = (ImageView) convertView
						.findViewById(R.id.home_list_item_img);
				// Big-image rows span the screen at a 2:1 ratio, so a 1080-pixel-wide screen gives
				// a 1080 by 540 image.
				final ViewGroup.LayoutParams lp = holder.img1.getLayoutParams();
				lp.width = screenWidth;
				lp.height = screenWidth / 2;
				holder.img1.setLayoutParams(lp);
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.home_list_item_title);
				holder.sourceTv = (TextView) convertView
						.findViewById(R.id.home_list_item_source_type);
				holder.reviewTv = (TextView) convertView
						.findViewById(R.id.home_list_item_review);
				holder.dateTv = (TextView) convertView
						.findViewById(R.id.home_list_item_date);

			} else if (typeIndex == 1) {
				convertView = mInflater.inflate(R.layout.list_item_home2,
						parent, false);
				holder = new ViewHolder();
				holder.img1 = (ImageView) convertView
						.findViewById(R.id.home_list_item_img);
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.home_list_item_title);
				holder.sourceTv = (TextView) convertView
						.findViewById(R.id.home_list_item_source_type);
				holder.reviewTv = (TextView) convertView
						.findViewById(R.id.home_list_item_review);
				holder.dateTv = (TextView) convertView
						.findViewById(R.id.home_list_item_date);

			} else if (typeIndex == 2) {
				convertView = mInflater.inflate(R.layout.list_item_home3,
						parent, false);
				holder = new ViewHolder();
				holder.img1 = (ImageView) convertView
						.findViewById(R.id.home_list_item_img1);
				holder.img2 = (ImageView) convertView
						.findViewById(R.id.home_list_item_img2);
				holder.img3 = (ImageView) convertView
						.findViewById(R.id.home_list_item_img3);
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.home_list_item_title);
				holder.sourceTv = (TextView) convertView
						.findViewById(R.id.home_list_item_source_type);
				holder.reviewTv = (TextView) convertView
						.findViewById(R.id.home_list_item_review);
				holder.dateTv = (TextView) convertView
						.findViewById(R.id.home_list_item_date);
			}
			// The holder is stored on the row view so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData2UI(position, holder, typeIndex);
		viewMap.put(position, holder);
		return convertView;
	}

	/**
	 * Displays images held back by setImage, using the URL stored in each image view's tag. It
	 * looks for the single-image view first; if the row has none, it tries each of the three
	 * thumbnail views.
	 */
	public void setTypeImg(View v, int pos) {
		ImageView img;
		img = (ImageView) v.findViewById(R.id.home_list_item_img);
		if (img != null) {
			getImgTag(img);
		} else {
			img = (ImageView) v.findViewById(R.id.home_list_item_img1);
			if (img != null) {
				getImgTag(img);
			}
			img = (ImageView) v.findViewById(R.id.home_list_item_img2);
			if (img != null) {
				getImgTag(img);
			}
			img = (ImageView) v.findViewById(R.id.home_list_item_img3);
			if (img != null) {
				getImgTag(img);
			}
		}

	}

	DisplayImageOptions options;

	/**
	 * Views without a tag, such as the image of a row with no review image, are skipped.
	 */
	private void getImgTag(ImageView img) {
		if (img != null && img.getTag() != null) {
			String tagImg = img.getTag().toString();
			imageLoader.displayImage(tagImg, img, options);
		}
	}

	/**
	 * Fills the row views with the data of the item at the given position.
	 */
	private void setData2UI(int position, ViewHolder holder, int typeIndex) {
		NewsShortInfo info = mData.get(position);

		if (typeIndex == 0) {
			// Big-image rows take their URL from the photo field.
			if (info.getPhoto() != null && info.getPhoto().length() > 0) {
				String img = info.getPhoto();
				setImage(img, holder.img1, 1, position);
			}
		} else if (typeIndex == 1) {
			// Single-image rows use the first comma-separated entry of the review field;
			// "a.jpg,b.jpg" gives "a.jpg".
			if (info.getReview() != null && info.getReview().length() > 0) {
				String img = info.getReview().split(",")[0];
				setImage(img, holder.img1, 2, position);
			} else {
				// With no image, the tag is cleared so setTypeImg skips this view, and the loader
				// is handed a null URI for it.
				holder.img1.setTag(null);
				imageLoader.displayImage(null, holder.img1, options);
			}
		} else if (typeIndex == 2) {
			if (info.getReview() != null && info.getReview().length() > 0) {
				// Three-image rows bind the first three review entries, in order, to img1, img2
				// and img3.
				String[] imgs = info.getReview().split(",");
				for (int i = 0; i < 3; i++) {
					String img = imgs[i];
					if (i == 0) {
						setImage(img, holder.img1, 3, position);
					} else if (i == 1) {
						setImage(img, holder.img2, 3, position);
					} else if (i == 2) {
						setImage(img, holder.img3, 3, position);
					}
				}
			}
		}

		holder.titleTv.setText(info.getTitle());
		holder.titleTv.setTag(info.getId());

		// Ids are wrapped in commas before the search, so with history ",12,34," item 34 matches
		// but item 3 does not.
		if ((historyStr != null && historyStr.indexOf("," + info.getId() + ",") != -1)
				|| isGray) {

			holder.titleTv.setTextColor(mActivity.getResources()
					.getColorStateList(R.color.gray));
		} else {
			holder.titleTv.setTextColor(mActivity.getResources()
					.getColorStateList(R.color.start_text));
		}

		String sourc = info.getSource();
		// A null or blank source falls back to a fixed default label.
		if (sourc == null || sourc.trim().length() == 0) {
			sourc = "晨光资讯";
		}

		holder.sourceTv.setText(sourc);

		holder.reviewTv.setText(info.getCommentNum() + " 评");
		// A missing date clears the text so a recycled row shows no stale value.
		if (info.getCreateTime() != null && info.getCreateTime().length() > 0) {
			String date = DateCommon.formatDateBefor(DateCommon.convertString(
					info.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			holder.dateTv.setText(date);
		} else {
			holder.dateTv.setText("");
		}

	}

	private void goSearchActivity() {
		mActivity.startActivity(new Intent(mActivity, SearchNewsAct.class));
	}

	/**
	 * Holds a row's looked-up views; img2 and img3 are filled only for three-image rows.
	 */
	public class ViewHolder {
		public TextView titleTv;
		private TextView idTv, sourceTv, reviewTv, dateTv;
		ImageView img1, img2, img3;
	}

	/**
	 * Resolves the URL with ImageUrlTool.getUrl and stores a non-empty result as the view's tag
	 * for setTypeImg, then either holds the load back or starts it; type is the row kind, 1, 2 or
	 * 3.
	 */
	public void setImage(String imgUrl, ImageView img, int type, int pos) {

		imgUrl = ImageUrlTool.getUrl(imgUrl);
		if (!imgUrl.equals(""))
			img.setTag(imgUrl);

		// While scrolling, a URL that has never completed is not loaded; a URL already in
		// imgLoadeds is displayed at once.
		if (isScrolling && !imgLoadeds.containsKey(imgUrl)) {
			// A load still pending for this recycled view's previous row must not land here.
			imageLoader.cancelDisplayTask(img);
			if (type == 1) {
				img.setImageResource(-1);
			} else if (type == 2) {
				img.setImageResource(-1);
			} else if (type == 3) {
				img.setImageResource(-1);
			}

		} else {
			// The listener records the URL on success, so later binds of that URL are not held
			// back.
			imageLoader.displayImage(imgUrl, img, options,
					new FirstDisplayListener());

		}

		imgIndexs.put(imgUrl, pos);

	}

	/**
	 * Marks a URL as loaded only when a bitmap came back, so a failed load is still held back
	 * during scrolling.
	 */
	private class FirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				imgLoadeds.put(imageUri, true);
			}
		}
	}

	public void addData(NewsShortInfo info) {
		mData.add(info);
	}

	public void removeData(int pos) {
		// Positions outside 0 to size minus one are ignored.
		if (mData != null && mData.size() > 0 && pos >= 0
				&& pos < mData.size()) {
			mData.remove(pos);
		}
	}

	@Override
	public void addDataAll(List infos) {
		// A null or empty list is ignored.
		if (infos != null && infos.size() > 0)
			mData.addAll(infos);
	}

	@Override
	public void remove() {
		// Clears the items together with the cached holders and image state; if there are no
		// items, nothing is cleared.
		if (mData != null && mData.size() > 0) {
			mData.clear();
			viewMap.clear();
			imgLoadeds.clear();
			imgIndexs.clear();
		}
	}
}
