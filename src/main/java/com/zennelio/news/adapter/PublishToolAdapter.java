/*
 * Backs a list of posted items in which each CustomNewsShortInfo in mData becomes a row. The row
 * layout depends on how many comma-separated image addresses the item carries: one layout for zero
 * or one image, and a grid layout for two or more. getView inflates or reuses a row and fills it
 * through setData2UI and setImage. It then wires the delete, praise, share and picture taps back
 * to the PublishActTool given at construction. Shared maps track the holder last bound per
 * position, praise taps awaiting a reply, and addresses already loaded, which setImage uses to
 * skip loads while isScrolling is set. historyStr is re-read on each notify call and greys titles
 * whose id it contains.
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
 *
 *  发布工具适配器
 */
public class PublishToolAdapter extends MyBaseAdapter implements View.OnClickListener{

	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
    private String historyStr;
	/**
	 * Both fields hold the same ImageLoader singleton; the second one only marks that head images
	 * are shown with optionsUserHead.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoader imageLoaderUserHead = ImageLoader.getInstance();
	/**
	 * Holder last bound at each position, written by getView and read through getItemView; bulk
	 * changes clear it.
	 */
	private Map<Integer, PublishToolViewHolder> viewMap ;
	private List<CustomNewsShortInfo> mData ;
	private boolean isGray = false;
	/**
	 * Comma-delimited id list searched for ",id,", so an id only matches if commas sit on both
	 * sides of it; the empty default marks no row as praised.
	 */
	private String pariseStrS = "";
	private PublishActTool mPublishTool ;
	
	DisplayImageOptions options;
	DisplayImageOptions optionsUserHead;

	/**
	 * Sizes grid thumbnails to a third of the screen width after a 30 dp margin, e.g. a 1080 px
	 * screen with a 90 px margin gives (1080 - 90) / 3 = 330 px each.
	 */
	public PublishToolAdapter(Activity activity) {
		super();
		this.mActivity = activity;

		WindowManager wm = mActivity.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int maginWidth = UnitsTools.dip2px(mActivity, 30);
		imgWidth = (outMetrics.widthPixels - maginWidth) / 3;
		
		viewMap = new HashMap<Integer, PublishToolViewHolder>();
		mData = new ArrayList<CustomNewsShortInfo>();
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Item images use the load2 drawable passed here; head images get their own option set on
		// the next line.
		options = ImageLoadTool.imgOptionsInit(options, R.drawable.load2);
		optionsUserHead = ImageLoadTool.userHeadImgOptionsInit(optionsUserHead);
		
	}
	public String getPariseStrS() {
		return pariseStrS;
	}
	public void setPariseStrS(String pariseStrS) {
		this.pariseStrS = pariseStrS;
	}
	/**
	 * While true, setImage shows placeholders for addresses not yet loaded; setTypeImg later
	 * redisplays them from the tags setImage left on each view.
	 */
	public void setIsScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	/**
	 * isGray forces every title grey, and publishTool receives every row action, so rows whose
	 * buttons are tapped need this constructor rather than the one-argument form.
	 */
	public PublishToolAdapter(Activity activity, Boolean isGray, PublishActTool publishTool) {
		this(activity);
		this.isGray = isGray;
		mPublishTool = publishTool;
	}

	public ImageLoader getImageLoader(){
		return imageLoader;
	}
	/**
	 * Returns null for a position that has not been bound since the last bulk change.
	 */
	public PublishToolViewHolder getItemView(int position){
		return viewMap.get(position);
	}
	
	/**
	 * Re-reads the history string so rows bound after this call compare their ids with the current
	 * list.
	 */
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
        historyStr = AppApplication.getInstance().getHistoryStr();
	}
	@Override
	public void notifyDataSetInvalidated(){
		super.notifyDataSetInvalidated();
        historyStr = AppApplication.getInstance().getHistoryStr();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}
	/**
	 * Falls back to the photo field when the thumbnail is null or blank, then counts
	 * comma-separated parts: "a.jpg" gives 1 and type 0, "a.jpg,b.jpg" gives 2 and type 1, and no
	 * image gives [""] of length 1 and type 0. setData2UI repeats this fallback and must agree
	 * with it.
	 */
	@Override
	public int getItemViewType(int position) {
		int index;
		CustomNewsShortInfo info = mData.get(position);
		String imgStr = info.getThumbnail();
		if(imgStr == null
				|| imgStr.trim().length() == 0){
			imgStr = info.getPhoto();
		}
		if(imgStr == null ){
			imgStr = "";
		}
		String[] imgs = imgStr.split(",");
		if(imgs.length < 2){
			index = 0;
		}else{
			index = 1;
		}
		return index;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public CustomNewsShortInfo getItem(int position) {
		return mData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * A new view is inflated per type and its holder kept as the tag; a recycled view already
	 * matches typeIndex, so only binding and listeners are redone for the new position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PublishToolViewHolder holder = null;
		int typeIndex = getItemViewType(position);
		if(convertView == null){
			if(typeIndex == 0){
				convertView = mInflater.inflate(R.layout.list_item_publish_swipe1, parent, false);
				holder = new PublishToolViewHolder();
				holder.img1 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img);
				initView(holder, convertView);
			}else if (typeIndex == 1){
				convertView = mInflater.inflate(R.layout.list_item_publish_swipe2, parent, false);
				holder = new PublishToolViewHolder();
				holder.img1 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img2);
				holder.img3 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img3);
				holder.img4 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img4);
				holder.img5 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img5);
				holder.img6 = (ImageView) convertView.findViewById(R.id.list_item_f_publish_img6);
				initView(holder, convertView);
			}
			
			convertView.setTag(holder);
		}else{
			holder = (PublishToolViewHolder) convertView.getTag();
		}
		
		setData2UI(position, holder, typeIndex);
		addListener(holder, position);
		
		// A recycled holder may also still be recorded under the position it showed before.
		viewMap.put(position, holder);
		return convertView;
	}
	/**
	 * 初始化view
	 * @param holder
	 * @param view 
     */
	private void initView(PublishToolViewHolder holder, View view) {
		holder.titleTv = (TextView) view.findViewById(R.id.list_item_f_publish_title);
		holder.titleColors = holder.titleTv.getTextColors();
		holder.contentsTv = (TextView) view.findViewById(R.id.list_item_f_publish_content);
		holder.createTimeTv = (TextView) view.findViewById(R.id.list_item_f_publish_time);
		holder.addressTv = (TextView) view.findViewById(R.id.list_item_f_publish_address_tv);
		holder.commentNum = (TextView) view.findViewById(R.id.list_item_f_publish_comment_tv);
		holder.commentImg = (ImageView) view.findViewById(R.id.list_item_f_publish_comment_img);
		holder.browseBtn = (Button) view.findViewById(R.id.list_item_f_publish_browse_btn);
		holder.praiseNum = (TextView) view.findViewById(R.id.list_item_f_publish_praise_tv);
		holder.praiseImg = (ImageView) view.findViewById(R.id.list_item_f_publish_praise_img);
		holder.userName = (TextView) view.findViewById(R.id.list_item_f_publish_nickname);
		holder.userPhotoImg = (ImageView) view.findViewById(R.id.list_item_f_publish_head_img);
		holder.imgLay1 = (LinearLayout) view.findViewById(R.id.list_item_f_publish_img_lay1);
		holder.imgLay2 = (LinearLayout) view.findViewById(R.id.list_item_f_publish_img_lay2);
		holder.shareImg = (ImageView) view.findViewById(R.id.list_item_f_publish_share_img);
		holder.shareTv = (TextView) view.findViewById(R.id.list_item_f_publish_share_tv);
		holder.delBtn = (Button) view.findViewById(R.id.a_publish_remove);
		holder.includeView = view.findViewById(R.id.list_item_publish_foot);
		holder.lineTv = (TextView) view.findViewById(R.id.list_item_f_publish_foot_line_tv);
	}
	/**
	 * 按标记中的地址重新加载图片
	 * @param convertView
	 * @param index
     */
	public void setTypeImg(View convertView, int index) {
		ImageView img
			= (ImageView) convertView.findViewById(R.id.list_item_f_publish_img);
		if(img != null){
			getImgTag(img);
		}else{
			img
			= (ImageView) convertView.findViewById(R.id.list_item_f_publish_img1);
			if(img != null){
				getImgTag(img);
			}
			img
			= (ImageView) convertView.findViewById(R.id.list_item_f_publish_img2);
			if(img != null){
				getImgTag(img);
			}
			img
			= (ImageView) convertView.findViewById(R.id.list_item_f_publish_img3);
			if(img != null){
				getImgTag(img);
			}
			img
			= (ImageView) convertView.findViewById(R.id.list_item_f_publish_img4);
			if(img != null){
				getImgTag(img);
			}
			img
			= (ImageView) convertView.findViewById(R.id.list_item_f_publish_img5);
			if(img != null){
				getImgTag(img);
			}
			img
			= (ImageView) convertView.findViewById(R.id.list_item_f_publish_img6);
			if(img != null){
				getImgTag(img);
			}
		}
	}

	/**
	 * Views without a tag are left showing whatever they already have.
	 */
	private void getImgTag(ImageView img) {
		if(img != null){
			if( img.getTag() != null){
				String tagImg = img.getTag().toString();
				imageLoader.displayImage(tagImg, img, options);
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this 33 is replaced by the computed
	 * screen-based width.
	 */
	private int imgWidth = 33;
	private boolean isScrolling = false;
	/**
	 * Addresses whose load finished with a bitmap, filled by FirstDisplayListener; only key
	 * presence is checked, and values are always true.
	 */
	private Map<String, Boolean> imgLoadeds = new HashMap<String, Boolean>();
	/**
	 * Maps each address to the position that last showed it; setImage writes it and bulk changes
	 * clear it.
	 */
	private Map<String, Integer> imgIndexs = new HashMap<String, Integer>();
	/**
	 * 将数据设置值UI上
	 * @param position
	 * @param holder
	 * @param typeIndex
     */
	private void setData2UI(int position, PublishToolViewHolder holder, int typeIndex) {
		CustomNewsShortInfo info = mData.get(position);
		String imgStr = info.getThumbnail();
		if(imgStr == null
				|| imgStr.trim().length() == 0){
			imgStr = info.getPhoto();
		}
		// In the single-image layout the whole string is passed as one address, since type 0 means
		// it holds no comma-separated second part.
		if(typeIndex == 0){
			if(imgStr != null
					&& imgStr.length() > 0){
				holder.img1.setVisibility(View.VISIBLE);
				setImage(imgStr, holder.img1, 1, position);
			}else{
				holder.img1.setVisibility(View.GONE);
			}
		}else if(typeIndex == 1){
			// Example: five addresses show the second row, hide slots 3 to 6, then reveal 3, 4 and
			// 5 as the loop reaches them, leaving img6 invisible; two addresses hide the second
			// row and leave img3 invisible.
			if(imgStr != null
					&& imgStr.length() > 0){
				String[] imgs = imgStr.split(",");
				int imgsCount = imgs.length;
				if(imgsCount > 3){
					holder.imgLay2.setVisibility(View.VISIBLE);
				}else{
					holder.imgLay2.setVisibility(View.GONE);
				}
				// Exactly four images are laid out as a 2x2 grid in img1, img2, img4 and img5.
				// img3 and img6 are made INVISIBLE, not GONE, so they keep their space and the
				// columns stay aligned. img4 and img5 may have been hidden by a recycled row.
				if(imgsCount == 4){
					holder.img3.setVisibility(View.INVISIBLE);
					holder.img6.setVisibility(View.INVISIBLE);
					holder.img4.setVisibility(View.VISIBLE);
					holder.img5.setVisibility(View.VISIBLE);
					setImage(imgs[0], holder.img1, 3, position, imgWidth);
					setImage(imgs[1], holder.img2, 3, position, imgWidth);
					setImage(imgs[2], holder.img4, 3, position, imgWidth);
					setImage(imgs[3], holder.img5, 3, position, imgWidth);
				}else{
					holder.img3.setVisibility(View.INVISIBLE);
					holder.img4.setVisibility(View.INVISIBLE);
					holder.img5.setVisibility(View.INVISIBLE);
					holder.img6.setVisibility(View.INVISIBLE);
					// Entries past the sixth have no slot and are skipped.
					for(int i = 0; i < imgs.length; i++){
						String img = imgs[i];
						if(i == 0){
							setImage(img, holder.img1, 3, position, imgWidth);
						}else if(i == 1){
							setImage(img, holder.img2, 3, position, imgWidth);
						}else if(i == 2){
							setImage(img, holder.img3, 3, position, imgWidth);
							holder.img3.setVisibility(View.VISIBLE);
						}else if(i == 3){
							setImage(img, holder.img4, 3, position, imgWidth);
							holder.img4.setVisibility(View.VISIBLE);
						}else if(i == 4){
							setImage(img, holder.img5, 3, position, imgWidth);
							holder.img5.setVisibility(View.VISIBLE);
						}else if(i == 5){
							setImage(img, holder.img6, 3, position, imgWidth);
							holder.img6.setVisibility(View.VISIBLE);
						}
					}
				}
				
			}
		}
		holder.titleTv.setText(info.getTitle());
		holder.titleTv.setTag(info.getId());
		// With history ",12,45," the id 45 matches but 4 does not, because the search includes the
		// surrounding commas.
		if((historyStr != null && (historyStr.indexOf("," + info.getId() + ",") != -1))
				|| isGray ){
			holder.titleTv.setTextColor(mActivity.getResources().getColorStateList(R.color.gray));
		}else{
			holder.titleTv.setTextColor(holder.titleColors);
		}
		holder.contentsTv.setText(info.getContents());
		if(info.getCreateTime() != null
				&& info.getCreateTime().length() > 0){
			// The stored time is parsed with the "yyyy-MM-dd HH:mm:ss" pattern before DateCommon
			// formats it for display; an empty or null time clears the field.
			String date = DateCommon.formatDateBefor(DateCommon.convertString(info.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			holder.createTimeTv.setText(date);
		}else{
			holder.createTimeTv.setText("");
		}
		if(info.getAddress() != null 
				&& info.getAddress().trim().length() > 0){
			// The raw address is passed through PublishActTool.getAddress before it is shown.
			String address = PublishActTool.getAddress(info.getAddress());
			holder.addressTv.setText(address);
			holder.addressTv.setVisibility(View.VISIBLE);
		}else{
			holder.addressTv.setVisibility(View.GONE);
		}
		
		//数量
		if(info.getCommentNum() == null
				|| info.getCommentNum().equals("0")){
			holder.commentNum.setText(mActivity.getResources().getString(R.string.str_comment));
		}else{
			holder.commentNum.setText(info.getCommentNum());
		}
		// A null or blank read count is shown as 0.
		if(info.getBrowseNum() == null
				|| info.getBrowseNum().trim().length() == 0){
			holder.browseBtn.setText("阅读量:0");
		}else{
			holder.browseBtn.setText("阅读量:"+info.getBrowseNum());
		}
		if(info.getPraiseNum() == null
				|| info.getPraiseNum().equals("0") ){
			holder.praiseNum.setText(mActivity.getResources().getString(R.string.str_praise));
		}else{
			holder.praiseNum.setText(info.getPraiseNum());
		}
		//是否点赞
		if(pariseStrS.indexOf(","+info.getId()+",") != -1 ){
			holder.praiseImg.setImageResource(R.drawable.zambia1_3x_33);
		}else{
			holder.praiseImg.setImageResource(R.drawable.praise_btn);
		}

		//是否匿名
		if(info.getAnonymous() != null
				&& info.getAnonymous().equals("0") ){
			holder.userName.setText(info.getUserName());
			imageLoaderUserHead.displayImage(info.getUserPhoto(), holder.userPhotoImg, optionsUserHead);
		}else{
			holder.userName.setText("匿名");
			holder.userPhotoImg.setImageResource(R.drawable.not_headimg);
		}
		// Reset on every bind: the footer is hidden and the divider shown, whatever a recycled row
		// had before.
		holder.includeView.setVisibility(View.GONE);
		holder.lineTv.setVisibility(View.VISIBLE);

	}

	/**
	 * New listeners are created on each bind so each captures the row's current position rather
	 * than the one the recycled views last showed.
	 */
	private void addListener(PublishToolViewHolder holder, final int position) {
		holder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPublishTool.delDismiss(position);
			}
		});
		// The icon and the count share this listener, so a tap on either starts one praise request
		// for the row.
		View.OnClickListener praiseListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared by PublishActTool's praise reply.
				if(!isPraiseings.containsKey(position) || !isPraiseings.get(position)){
					isPraiseings.put(position, true);
					mPublishTool.praise(position);
				}
			}
		};
		holder.praiseImg.setOnClickListener(praiseListener);
		holder.praiseNum.setOnClickListener(praiseListener);
		View.OnClickListener shareListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPublishTool.showShare(position);
			}
		};
		holder.shareImg.setOnClickListener(shareListener);
		holder.shareTv.setOnClickListener(shareListener);
	}
	/**
	 * Sets the slot width before loading; the cast requires the image's parent to be a
	 * LinearLayout.
	 */
	public void setImage(String imgUrl, ImageView img, int type, int position, int imageWidth){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
		lp.width = imageWidth;
		img.setLayoutParams(lp);
		setImage( imgUrl,  img,  type,  position);
	}
	/**
	 * Resolves the address through ImageUrlTool and stores it in the view's tag for setTypeImg. It
	 * either loads it now or, while scrolling and not yet loaded, shows a placeholder instead.
	 */
	public void setImage(String imgUrl, ImageView img, int type, int position){

		String url = ImageUrlTool.getUrl(imgUrl);

		if (!url.equals("")) {
			img.setTag(url);
		}

		// Cancelling the pending task keeps a recycled view from later receiving the image of a
		// row it no longer shows; type 1 uses load1, and types 2 and 3 use load2.
		if (isScrolling && imgLoadeds.containsKey(url) == false) {
			imageLoader.cancelDisplayTask(img);
			if (type == 1) {
				img.setImageResource(R.drawable.load1);
			} else if (type == 2) {
				img.setImageResource(R.drawable.load2);
			} else if (type == 3) {
				img.setImageResource(R.drawable.load2);
			}
		} else {
			imageLoader.displayImage(url, img,
					options, new FirstDisplayListener());
		}
		// Tapping any image of a row opens the picture browser for that row's position.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPublishTool.showPicsBrowse(position);
			}
		});
		imgIndexs.put(url, position);
	}
	/**
	 * Only completed loads with a bitmap are recorded, so failed addresses keep getting
	 * placeholders while scrolling.
	 */
	private class FirstDisplayListener  extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {

				imgLoadeds.put(imageUri, true);
			}
		}
	}
	/**
	 * Does not notify; the caller must call notifyDataSetChanged to refresh the list.
	 */
	public void addData(CustomNewsShortInfo info){
		mData.add(info);
	}
	/**
	 * 删除元素
	 * @param position
	 */
	public void removeData(int position){
		if(mData != null && mData.size() > 0){
			if(position >= 0 && position < mData.size()){
				mData.remove(position);
                viewMap.remove(position);
                isPraiseings.remove(position);
			}
		}
	}
	@Override
	public void addDataAll(@SuppressWarnings("rawtypes") List infos) {
		if(infos != null && infos.size() > 0){
			mData.addAll(infos);
			viewMap.clear();
			isPraiseings.clear();
			imgLoadeds.clear();
			imgIndexs.clear();
		}
	}
	@Override
	public void remove() {
		if(mData != null && mData.size() > 0){
			mData.clear();
			viewMap.clear();
			isPraiseings.clear();
			imgLoadeds.clear();
			imgIndexs.clear();
		}
	}
	
	public void remove(int position){
		removeData(position);
	}
	/**
	 * Maps a position to a praise request in flight; public so the praise reply handler can reset
	 * an entry.
	 */
	public Map<Integer, Boolean> isPraiseings = new HashMap<Integer, Boolean>();
	public class PublishToolViewHolder{
		public TextView titleTv;
		ColorStateList titleColors;
		public TextView addressTv;			//地址
		public TextView contentsTv;		//内容
		public TextView userName;			//用户名
		public TextView createTimeTv;		//创建时间
		public TextView commentNum;		//评论数量
		public ImageView commentImg;
		public Button browseBtn;
		public TextView praiseNum;			//点赞数量
		public ImageView praiseImg;			//点赞图标
		public TextView shareTv;			//分享
		public ImageView shareImg;			//分享
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		ImageView img5;
		ImageView img6;
		public LinearLayout imgLay1;
		public LinearLayout imgLay2;
		public ImageView userPhotoImg;		//用户头像
		public Button delBtn;		//删除按钮
        public View includeView;
        public TextView lineTv;
	}
	@Override
	public void onClick(View v) {
	}

}
