/*
 * Binds a list of CustomNewsShortInfo posts to list rows, using a single-image layout or a grid of
 * up to six images per row. getView picks the row type from the post's thumbnail (or photo) string
 * and inflates or reuses a ViewHolder. setData2UI then fills in text, counts, praise state and
 * images, and addListener sends taps to the PublishFragment given to the three-argument
 * constructor. Images load through Universal Image Loader; while setIsScrolling(true) is in
 * effect, only URLs that FirstDisplayListener has recorded as loaded are shown, and setTypeImg can
 * later reload a row from the URLs stored in its ImageView tags. addDataAll appends data and
 * resets the caches keyed by position or URL.
 */
package com.zennelio.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.act_tool.PublishActTool;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.zennelio.news.fragment.PublishFragment;
import com.zennelio.news.tool.ImageLoadTool;
import com.zennelio.news.tool.ImageUrlTool;
import com.zennelio.news.tool.UnitsTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.base.MyBaseAdapter;
import pri.zxw.library.tool.DateCommon;

/**
 * 发布列表适配器类
 */
public class PublishFregmentAdapter extends MyBaseAdapter implements View.OnClickListener{
	private Activity mActivity=null;
	private List<CustomNewsShortInfo> mData;
	private LayoutInflater mInflater = null;
	/**
	 * ImageLoader.getInstance() returns the library singleton, so this field and
	 * imageLoaderUserHead refer to the same loader; only the DisplayImageOptions passed with each
	 * call differ.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoader imageLoaderUserHead = ImageLoader.getInstance();

	DisplayImageOptions options;//图片加载配置
	DisplayImageOptions optionsUserHead;//图片加载配置
	private boolean isGray=false;

	/**
	 * Resource label for the browse count; setData2UI appends ":" and the number, e.g. label +
	 * ":0" when the count is missing.
	 */
	private String browseNumStr="";
	/**
	 * Pixel width of one grid cell; the constructor replaces this initial value with a width
	 * computed from the screen.
	 */
	private int imgWidth=33;
	
	/**
	 * Read by setImage on each bind; changing it does not redraw rows that are already visible.
	 */
	private boolean isScrolling=false;
	/**
	 * URLs whose load finished with a bitmap; while scrolling, only these are displayed, because
	 * the loader can serve them without a slow fetch.
	 */
	private Map<String,Boolean> imgLoadeds=new HashMap<String,Boolean>();
	private Map<String,Integer> imgIndexs=new HashMap<String,Integer>();
	/**
	 * Keyed by list position, not post id, so the flags lose meaning once the data shifts;
	 * addDataAll clears them.
	 */
	public Map<Integer,Boolean> isPraiseings=new HashMap<Integer,Boolean>();
	
	/**
	 * Last holder bound to each position. Holders are recycled, so one holder can sit under
	 * several positions, and only the most recent binding reflects what is on screen.
	 */
	private Map<Integer,ViewHolder> viewMap;
	
	/**
	 * Set only by the three-argument constructor; every click listener in addListener and setImage
	 * calls into it.
	 */
	private PublishFragment mFragmeng;
	
	public PublishFregmentAdapter(Activity activity){
		mActivity=activity;
		WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Three cells share the screen width minus a 30dp margin; if dip2px gives 90 px on a 1080
        // px screen, each cell is (1080-90)/3 = 330 px.
        int marginWidth=UnitsTools.dip2px(mActivity, 30);
        imgWidth=(outMetrics.widthPixels-marginWidth)/3;
        
        viewMap=new HashMap<Integer,ViewHolder>();
		mData = new ArrayList<CustomNewsShortInfo>();
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   	//初始化图片加载配置
        options = ImageLoadTool.imgOptionsInit(options, R.drawable.load2);
        optionsUserHead= ImageLoadTool.userHeadImgOptionsInit(optionsUserHead);
        browseNumStr=activity.getResources().getString(R.string.str_browse_num);
	}

	/**
	 * Affects only later setImage calls; the caller should rebind or call setTypeImg when
	 * scrolling stops so that skipped images appear.
	 */
	public void setIsScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}


	public PublishFregmentAdapter(Activity activity, Boolean isGray,PublishFragment fragmeng) {
		this(activity);
		this.isGray = isGray;
		mFragmeng=fragmeng;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	/**
	 * Returns null for a position that has never been bound since the last addDataAll.
	 */
	public ViewHolder getItemView(int position){
		return viewMap.get(position);
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	public int getCount() {
		return mData.size();
	}

	//对不同类型的条目做判断进行不一样的样式显示
	@Override
	public int getItemViewType(int position) {
		// Type 1 (grid) when the image string has two or more comma-separated entries, otherwise
		// type 0. "a.jpg,b.jpg" gives 1; "a.jpg" gives 0; null becomes "", which split returns as
		// one empty entry, so type 0; "a.jpg," also gives 0 because split drops trailing empty
		// strings.
		CustomNewsShortInfo info=mData.get(position);
		String imgStr=info.getThumbnail();
		if(imgStr==null || imgStr.trim().length()==0)
			imgStr=info.getPhoto();
		
		if (imgStr==null)
			imgStr="";
		String[] imgs = imgStr.split(",");
		
		if (imgs.length>=2) {
			return 1;
		}

		return 0;
	}

	/**
	 * Must equal the number of distinct values getItemViewType returns (0 and 1), so that the list
	 * only hands back a recycled view of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public CustomNewsShortInfo getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		// The id is the position itself, so ids do not follow a post when items are added or
		// removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A reused convertView is assumed to carry the holder of the same layout type, which the
		// two-type contract with getViewTypeCount ensures.
		int typeIndex=getItemViewType(position);
		if (convertView == null) {
			if (typeIndex == 0) {
				convertView = mInflater.inflate(R.layout.list_item_publish1, parent, false);
				holder = new ViewHolder();
				// The single-image layout has only img1; img2 to img6 stay null in its holder.
				holder.img1 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img);
				
				initView(holder, convertView);
			} else if (typeIndex == 1) {
				convertView = mInflater.inflate(R.layout.list_item_publish2, parent,false);
				holder = new ViewHolder();
				holder.img1 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img2);
				holder.img3 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img3);
				holder.img4 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img4);
				holder.img5 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img5);
				holder.img6 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img6);

				initView(holder, convertView);
			}
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}

		// Data and listeners are rebound on every call, new or recycled, so no state from the
		// row's previous position survives.
		setData2UI(position, holder, typeIndex);
		addListener(holder,position);
		
		viewMap.put(position, holder);
		return convertView;
	}

	private void initView(ViewHolder holder,View view) {
		holder.titleTv = (TextView) view.findViewById(R.id.list_item_f_publish_title);
		// Captures the layout's default title colors before any setTextColor call, so recycled
		// rows can revert from gray.
		holder.titleColors = holder.titleTv.getTextColors();
		holder.contentsTv = (TextView) view.findViewById(R.id.list_item_f_publish_content);
		holder.createTimeTv = (TextView) view.findViewById(R.id.list_item_f_publish_time);
		holder.addressTv=(TextView)view.findViewById(R.id.list_item_f_publish_address_tv);
		holder.commentNum=(TextView)view.findViewById(R.id.list_item_f_publish_comment_tv);
		holder.commentImg=(ImageView)view.findViewById(R.id.list_item_f_publish_comment_img);
		holder.browseBtn=(Button)view.findViewById(R.id.list_item_f_publish_browse_btn);
		holder.praiseNum=(TextView)view.findViewById(R.id.list_item_f_publish_praise_tv);
		holder.praiseImg=(ImageView)view.findViewById(R.id.list_item_f_publish_praise_img);
		holder.userName=(TextView)view.findViewById(R.id.list_item_f_publish_nickname);
		holder.userPhotoImg=(ImageView)view.findViewById(R.id.list_item_f_publish_head_img);
		holder.imgLay1=(LinearLayout)view.findViewById(R.id.list_item_f_publish_img_lay1);
		holder.imgLay2=(LinearLayout)view.findViewById(R.id.list_item_f_publish_img_lay2);
		holder.shareImg=(ImageView)view.findViewById(R.id.list_item_f_publish_share_img);
		holder.shareTv=(TextView)view.findViewById(R.id.list_item_f_publish_share_tv);
	}
	
	/**
	 * 设置要显示的类型条目的图片
	 */
	public void setTypeImg(View view, int index) {
		// Reloads a bound row's images from the URLs that setImage stored as tags. The presence of
		// the single-image id tells the row type; otherwise each of the six grid ids is looked up.
		ImageView img = (ImageView) view.findViewById(R.id.list_item_f_publish_img);
		if (img != null) {
			getImgTag(img);
		}else{
			ImageView img1 = (ImageView) view.findViewById(R.id.list_item_f_publish_img1);
			if (img1 != null) {
				getImgTag(img1);
			}
			ImageView img2 = (ImageView) view.findViewById(R.id.list_item_f_publish_img2);
			if (img2 != null) {
				getImgTag(img2);
			}
			ImageView img3 = (ImageView) view.findViewById(R.id.list_item_f_publish_img3);
			if (img3 != null) {
				getImgTag(img3);
			}
			ImageView img4 = (ImageView) view.findViewById(R.id.list_item_f_publish_img4);
			if (img4 != null) {
				getImgTag(img4);
			}
			ImageView img5 = (ImageView) view.findViewById(R.id.list_item_f_publish_img5);
			if (img5 != null) {
				getImgTag(img5);
			}
			ImageView img6 = (ImageView) view.findViewById(R.id.list_item_f_publish_img6);
			if (img6 != null) {
				getImgTag(img6);
			}
		}
	}

	private void getImgTag(ImageView img) {
		// Displays without FirstDisplayListener, so images loaded here are not added to
		// imgLoadeds.
		if (img != null && img.getTag() != null) {
			String tagImg = img.getTag().toString();
			imageLoader.displayImage(tagImg, img, options);
		}
	}
	
	private void setData2UI(int position, ViewHolder holder,int typeIndex) {
		// Uses the same thumbnail-then-photo fallback as getItemViewType, so the layout type and
		// the images shown agree.
		CustomNewsShortInfo info = mData.get(position);
		String imgStr = info.getThumbnail();
		
		//若缩略图为空，则取原图
		if(imgStr==null || imgStr.trim().length()==0)
			imgStr=info.getPhoto();

		// Single-image rows pass the whole string with type 1 and no width, so the ImageView keeps
		// its layout width.
		if(typeIndex == 0) {
			if (imgStr != null && imgStr.length() > 0) {
				holder.img1.setVisibility(View.VISIBLE);
				setImage(imgStr,holder.img1,1,position,0);
			}else{
				holder.img1.setVisibility(View.GONE);
			}
		}else if (typeIndex == 1) {
			if (imgStr!=null && imgStr.length()>0) {
				// The second row of the grid is shown only when there are more than three images.
				String [] imgs=imgStr.split(",");
				int imgsCount=imgs.length;
				if (imgsCount>3){
					holder.imgLay2.setVisibility(View.VISIBLE);
				}else{
					holder.imgLay2.setVisibility(View.GONE);
				}
				
				// All six cells are made visible first, then pared down below, because a recycled
				// holder may carry the visibility of another post.
				holder.img1.setVisibility(View.VISIBLE);
				holder.img2.setVisibility(View.VISIBLE);
				holder.img3.setVisibility(View.VISIBLE);
				holder.img4.setVisibility(View.VISIBLE);
				holder.img5.setVisibility(View.VISIBLE);
				holder.img6.setVisibility(View.VISIBLE);
				
				// Four images form a 2x2 block: img1 and img2 on top, img4 and img5 below.
				// INVISIBLE keeps the space of img3 and img6, so the cells keep their width.
				if(imgsCount == 4){
					holder.img3.setVisibility(View.INVISIBLE);
					holder.img6.setVisibility(View.INVISIBLE);
					setImage(imgs[0],holder.img1,3,position,0,imgWidth);
					setImage(imgs[1],holder.img2,3,position,1,imgWidth);
					setImage(imgs[2],holder.img4,3,position,2,imgWidth);
					setImage(imgs[3],holder.img5,3,position,3,imgWidth);
				}else{
					// For other counts, img3 to img6 are hidden and each is shown again only if
					// its index has an image. With five images, img1 to img5 show and img6 stays
					// hidden. Entries past the sixth are ignored.
					holder.img3.setVisibility(View.INVISIBLE);
					holder.img4.setVisibility(View.INVISIBLE);
					holder.img5.setVisibility(View.INVISIBLE);
					holder.img6.setVisibility(View.INVISIBLE);
					for (int i = 0; i < imgs.length; i++) {
						String img=imgs[i];
						if (i==0)
							setImage(img,holder.img1,3,position,i,imgWidth);
						else if(i==1)
							setImage(img,holder.img2,3,position,i,imgWidth);
						else if(i==2){
							setImage(img,holder.img3,3,position,i,imgWidth);
							holder.img3.setVisibility(View.VISIBLE);
						}
						else if(i==3){
							setImage(img,holder.img4,3,position,i,imgWidth);
							holder.img4.setVisibility(View.VISIBLE);
						}
						else if(i==4){
							setImage(img,holder.img5,3,position,i,imgWidth);
							holder.img5.setVisibility(View.VISIBLE);
						}
						else if(i==5){
							setImage(img,holder.img6,3,position,i,imgWidth);
							holder.img6.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		
		// The post id is stored as the title's tag.
		holder.titleTv.setText(info.getTitle());
		holder.titleTv.setBackgroundResource(R.drawable.back_publish_font);
		holder.titleTv.setTag(info.getId());
		// History and praise lists are searched for ",id," so that id 12 does not match 123. The
		// title turns gray for read posts and otherwise gets its captured default colors back.
		if(AppApplication.getCustomNewsHistoryStr()!=null &&
				AppApplication.getCustomNewsHistoryStr().indexOf(","+info.getId()+",")!=-1)
			holder.titleTv.setTextColor
				(mActivity.getResources().getColorStateList(R.color.gray));
		else
			holder.titleTv.setTextColor(holder.titleColors);

		holder.contentsTv.setText(info.getContents());
		holder.contentsTv.setBackgroundResource(R.drawable.back_publish_font);
		
		if (info.getCreateTime()!= null && info.getCreateTime().length() > 0) {
			// Parses the stored "yyyy-MM-dd HH:mm:ss" time and shows DateCommon's relative text;
			// an empty time clears the field so a recycled row shows nothing stale.
			String date=DateCommon.formatDateBefor
					(DateCommon.convertString
							(info.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			holder.createTimeTv.setText(date);
		}else{
			holder.createTimeTv.setText("");
		}

		//地址显示位置
		if (info.getAddress()!= null&&info.getAddress().trim().length()>0) {
			// Addresses that are null or blank hide the view entirely.
			String address=PublishActTool.getAddress(info.getAddress());
			holder.addressTv.setText(address);
			holder.addressTv.setVisibility(View.VISIBLE);
		}
		else{
			holder.addressTv.setVisibility(View.GONE);
		}

		//评论数
		if (info.getCommentNum()==null||
				info.getCommentNum().equals("0")){
			// A null or "0" comment count shows the comment label instead of a number; praise
			// count below follows the same rule.
			holder.commentNum.setText(mActivity.getResources().getString(R.string.str_comment));
		}else{
			holder.commentNum.setText(info.getCommentNum());
		}

		//浏览量
		if (info.getBrowseNum()==null||
				info.getBrowseNum().trim().length()==0){
			holder.browseBtn.setText(browseNumStr+":0");
		}else{
			holder.browseBtn.setText(browseNumStr+":"+info.getBrowseNum());
		}

		//点赞数
		if (info.getPraiseNum()==null||
				info.getPraiseNum().equals("0")){
			holder.praiseNum.setText(mActivity.getResources().getString(R.string.str_praise));
		}else{
			holder.praiseNum.setText(info.getPraiseNum());
		}
		
		// Picks the praised icon when the post id is in the app's comma-delimited praise list.
		if (AppApplication.getCustomNewsPraises().indexOf(","+info.getId()+",")!=-1){
			holder.praiseImg.setImageResource(R.drawable.zambia1_3x_33);
		}else{
			holder.praiseImg.setImageResource(R.drawable.praise_btn);
		}

		//用户信息
		if (info.getAnonymous()!=null && info.getAnonymous().equals("0")){
			// Only an anonymous flag of exactly "0" shows the real name and avatar; null or any
			// other value shows the anonymous name and default head.
			holder.userName.setText(info.getUserName());
			imageLoaderUserHead.displayImage(info.getUserPhoto(),holder.userPhotoImg, optionsUserHead);
		}else{
			holder.userName.setText("匿名");
			holder.userPhotoImg.setImageResource(R.drawable.not_headimg);
		}
		
	}
	
	/**
	 * Listeners capture this position and post at bind time and are replaced on each rebind, so a
	 * recycled row never acts on its old post.
	 */
	private void addListener(final ViewHolder holder,final int position) {
		final CustomNewsShortInfo info=mData.get(position);
		holder.praiseImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the position as in progress on the first tap so repeated taps do not call
				// praise again; the flags are cleared in addDataAll and on return from the login screen.
				if(!isPraiseings.containsKey(position) || 
						!isPraiseings.get(position)) {
					isPraiseings.put(position, true);
					if (AppApplication.getCustomNewsPraises().indexOf(","+info.getId()+",")==-1){
						mFragmeng.praise(position);
					}
				}
			}
		});
		// This path checks only the praise list, not the isPraiseings flag used by the icon.
		holder.praiseNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppApplication.getCustomNewsPraises().indexOf(","+info.getId()+",")==-1)
				mFragmeng.praise(position);
			}
		});

		// Count and icon taps call comment with true; title and body taps below call it with
		// false.
		holder.commentNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragmeng.comment(position,true);
			}
		});
		holder.commentImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragmeng.comment(position,true);
			}
		});
		
		// The share icon and share text both open sharing for the same position.
		holder.shareImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFragmeng.showShare(position);
			}
		});
		
		holder.shareTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFragmeng.showShare(position);
			}
		});

		holder.titleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragmeng.comment(position,false);
			}
		});
		holder.contentsTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragmeng.comment(position,false);
			}
		});
	}

	/**
	 * Sets a fixed cell width first; the cast requires the ImageView's parent to be a
	 * LinearLayout.
	 */
	public void setImage(String imgUrl, ImageView img, int type, final int position,final int picsIndex,int imageWidth){
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) img.getLayoutParams();
		lp.width=imageWidth;
		img.setLayoutParams(lp);
		setImage(imgUrl, img, type, position, picsIndex);
	}
	public void setImage(String imgUrl, ImageView img, int type, final int position,final int picsIndex) {
		// The tag is set only for a non-empty URL; setTypeImg and getImgTag read it to reload
		// later.
		String url=ImageUrlTool.getUrl(imgUrl);
		if(!url.equals(""))
			img.setTag(url);
		
		// Loads when not scrolling or when the URL is already recorded. Otherwise the pending task
		// for this view is cancelled, so a recycled view does not receive the image of its
		// previous row, and the view is cleared.
		if(!isScrolling || imgLoadeds.containsKey(url)){
			imageLoader.displayImage(url, img, options, new FirstDisplayListener());
		}else{
			imageLoader.cancelDisplayTask(img);
			if (type == 1) {
				img.setImageResource(-1);
			} else if (type == 2) {
				img.setImageResource(-1);
			} else if (type == 3) {
				img.setImageResource(-1);
			}
		}
		//设置监听，进行跳转到图片浏览页面
		img.setOnClickListener(new View.OnClickListener() {
			// picsIndex is the index within the post's image string, so the browser opens at the
			// tapped image.
			@Override
			public void onClick(View v) {
				mFragmeng.showPicsBrowse(position,picsIndex);
			}
		});
		
		// Records the row position for the URL; a URL shared by two posts keeps the last one
		// bound.
		imgIndexs.put(url, position);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * 记录已载入完成的图片，滑动时只直接显示已载入过的图片
	 */
	private class FirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Inner class, so it writes straight into the adapter's imgLoadeds map.
		 */
		public FirstDisplayListener() {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Failed or empty loads are not recorded, so they are retried instead of being served
			// from the scrolling shortcut.
			if (loadedImage != null) {
				imgLoadeds.put(imageUri, true);
			}
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param info
	 *            添加的数据实例
	 */
	public void addData(CustomNewsShortInfo info) {
		// Does not notify the list; the caller must call notifyDataSetChanged.
		mData.add(info);
	}
	
	/**
	 * 移除数据
	 * 
	 * @param index
	 *            移除的数据位置
	 */
	public void removeData(int index) {
		// An index out of range, or an empty list, leaves the data unchanged.
		if (mData != null && mData.size() > 0) {
			if (index >= 0 && index < mData.size()) {
				mData.remove(index);
			}
		}
	}

	/**
	 * 添加全部数据
	 * 
	 * @param infos
	 *            添加的数据实例列表
	 */
	@Override
	public void addDataAll(List infos) {
		// Caches are reset only when something is added; position-keyed flags are cleared so every
		// praise icon accepts taps again. Null or empty input does nothing.
		if (infos != null && infos.size() > 0) {
			mData.addAll(infos);
			viewMap.clear();
			isPraiseings.clear();
			imgLoadeds.clear();
			imgIndexs.clear();
		}
	}

	/**
	 * Clears only the data; viewMap, praise flags and image caches persist until the next
	 * non-empty addDataAll.
	 */
	public void remove() {
		if (mData != null && mData.size() > 0) {
			mData.clear();
		}
	}

	/**
	 * Holds one row's views; img2 to img6 and both layout rows are filled in only for grid rows.
	 */
	public class ViewHolder {
		public ImageView shareImg;
		public TextView shareTv;
		public ImageView userPhotoImg; 
		public TextView userName; 
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		ImageView img5;
		ImageView img6;
		public TextView titleTv;
		ColorStateList titleColors;
		public TextView contentsTv;
		public TextView createTimeTv;
		public TextView addressTv;
		public TextView commentNum;
		public ImageView commentImg;
		public TextView praiseNum;
		public Button browseBtn;
		public ImageView praiseImg;
		public LinearLayout imgLay1;
		public LinearLayout imgLay2;
	}
}
