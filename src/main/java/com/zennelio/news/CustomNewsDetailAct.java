/*
 * Shows one user-published news post with its photos, comments and replies, praise, collect and
 * share actions, and a self-advancing gallery of recommended posts. onCreate takes either a full
 * post object or only its id from the Intent, then builds views, tools and listeners in that order
 * before sending server requests through ServicesTool. Every response comes back as a Message to
 * mHandler, which switches on the request code to update views, the comment adapter and local
 * state. The reply target is set by replyEditFocus, read by sendComment and cleared by
 * editFocusLose. Collected and praised ids are kept in AppApplication as comma-wrapped id strings.
 */
package com.zennelio.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennelio.news.act_tool.PublishActTool;
import com.zennelio.news.adapter.CustomNewsCommentAdapter;
import com.zennelio.news.adapter.CustomNewsDetailGalleryAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.dao.NotifyNumDao;
import com.zennelio.news.entity.CustomNewsCommentInfo;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.zennelio.news.tool.BadgeUtil;
import com.zennelio.news.tool.ImageLoadTool;
import com.zennelio.news.tool.ImageUrlTool;
import com.zennelio.news.tool.MessageHandlerTool;
import com.zennelio.news.tool.UMShareTool;
import com.zennelio.news.tool.UnitsTools;
import com.zennelio.news.view.DetailGallery;
import com.zennelio.news.view.NoScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import pri.zxw.library.entity.User;
import pri.zxw.library.tool.DateCommon;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.ToastShowTool;

/**
 * 自定义新闻 详情
 */
public class CustomNewsDetailAct extends MyBaseActivity implements OnClickListener{

	DetailGallery mDetailGallery;//推荐
	/**
	 * Stays null until the recommendation response arrives and builds it, so the gallery listeners
	 * have no items to act on before then.
	 */
	CustomNewsDetailGalleryAdapter galleryAdapter;
	/**
	 * Dot indicators; the one matching the selected gallery item is checked through the
	 * gallery_point ids.
	 */
	private RadioGroup mRadioGroup;//推荐点
	
	/**
	 * Drives automatic gallery paging; it is created in autogallery and cancelled in onDestroy.
	 */
	Timer mTimer;
	/**
	 * Holds the multi-photo grid, which is hidden when the post has at most one photo.
	 */
	private View include;
	public final static String CUSTOM_NEWS_ID_KEY = "custom_news_id_key";
	/**资源*/
	private ServicesTool mServicesTool;
	
	/**
	 * Post being shown; it stays null until the detail response arrives when only an id was passed
	 * in.
	 */
	private CustomNewsShortInfo newsDetailInfo;
	
	private TextView titleTv;
	private ImageView headImg;
	private TextView dateTv;
	private TextView userNameTv;
	private TextView contentTv;
	Button browseTv;
	
	private ImageView img0;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoader imageLoaderUserHead = ImageLoader.getInstance();
	DisplayImageOptions options;

	DisplayImageOptions optionsUserHead;
	
	private Activity mActivity;
	
	MessageHandlerTool handlerTool;
	
	/**
	 * Whether this post is among the stored collects; it decides whether a tap adds the collection
	 * or cancels it.
	 */
	private boolean collectStatus = true;
	/**
	 * Set while a collect or cancel request is in flight, so repeated taps send nothing; both
	 * response cases clear it.
	 */
	private boolean isCollecting = false;
	
	private ImageButton collectionBtn,commentButton;
	private EditText commentEdit;
	private ImageButton shareBtn;
	private NoScrollListView commentList;
	private CustomNewsCommentAdapter adapter;
	private TextView commentNullTv;
	private ScrollView scrollView;
	
	private LinearLayout a_publish_detail_body_lay;
	
	private LinearLayout imgLay1,imgLay2;
	
	RelativeLayout shareConetntLay;
	Button shareCanelBtn;
	
	private TextView headTitleTv;
	private List<CustomNewsCommentInfo> list;
	
	
	private  LinearLayout a_publish_detail_back_lay;
	
	private TextView canelBtn;
	
	/**
	 * Post id used for every request, taken from the passed object or the id extra; onCreate sets
	 * it before initView reads it.
	 */
	private String paramId;
	
	public Map<String, Integer> commentPositionMap;
	
	/**
	 * Adapter position of the comment being replied to, or -1 when the next send is a top-level
	 * comment.
	 */
	private int replyIndex = -1;
	/**
	 * Reply target's parent id, user name and user id, filled by replyEditFocus and reset by
	 * editFocusLose.
	 */
	private String pid,replyName,replyUserId;
	/**
	 * Set to the loaded comment count and then raised by one for each top-level comment sent, so
	 * each sent comment gets its own number in sentCountMap.
	 */
	private int count=0;
	
	/**
	 * Whether any comment exists; after each handled message it decides whether the empty-comments
	 * label shows.
	 */
	private boolean isHashReview = false;
	
	private ImageView praiseImg,shareImg;
	private TextView addressTv,praiseNumTv,commentNum,shareTv; 
	private ImageView commentImg;
	
	private TextView markerTv;
	
	/**图片宽*/
	private int imgWidth = 0;
	
	/**更新信息位置*/
	private int publisFragmentPosition = -1;
	/**
	 * When true, setView focuses the reply box as soon as the post is shown.
	 */
	private boolean publisFragmentIsComment = false;
	
	/**新闻ID*/
	private String newsId;
	
	/**
	 * Maps each sent top-level comment's PostId to its count number; the send response uses that
	 * number to find the comment's row.
	 */
	private Map<String,Integer> sentCountMap;
	/** Sent replies by their PostId, until the server's reply gives them their id. */
	private Map<String,CustomNewsCommentInfo> replyMap = new HashMap<String, CustomNewsCommentInfo>();
	
	private UMSocialService mController;
	
	
	/**
	 * Each ServicesTool call is tagged with one of these codes, and mHandler switches on msg.what
	 * to tell the responses apart, so they must differ from each other and from
	 * MyCollectAct.COLLECT_DEL_CODE.
	 */
	private final int GET_A_PUBLISH_DETAIL_CODE = 9154,
			GET_A_PUBLISH_DETAIL_NOT_BACK_CODE = 9454,
			SEND_COMMENT_CODE = 3527,
			GET_NEW_REVIEW_CODE = 5436,
			LOGIN_CODE = 3557,
			COLLECT_CODE = 5346,
			PRAISE_CODE = 3632,
			COMMENT_PRAISE_CODE = 9032,
			GET_NEWS_RECOMMEND_CODE = 8531,
			GALLERY_TIME_CODE =4531;
	
	/**点赞的名称字段*/
	private String pariseStrS = "";
	
	/**
	 * Given the share link in onCreate, then the post's image, title and text in getReview.
	 */
	private UMShareTool mShareTool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_publish_detail);
		
		mActivity = this;
		
		// Photo cell width is the screen width minus a 30dp margin, split into three columns; for
		// example, a 1080px screen with a 90px margin gives (1080 - 90) / 3 = 330px.
		WindowManager manager = mActivity.getWindowManager();  
        DisplayMetrics outMetrics = new DisplayMetrics();  
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int marginWidth = UnitsTools.dip2px(mActivity, 30);
        imgWidth = (outMetrics.widthPixels - marginWidth) / 3;
		
		//get params
		newsDetailInfo = (CustomNewsShortInfo)getIntent().getSerializableExtra("CUSTOM_NEWS_INFO_KEY");
		// Only an id was passed, so the post must be fetched first, and the position and comment
		// extras keep their defaults.
		if (newsDetailInfo == null) {
			newsId = getIntent().getStringExtra(CUSTOM_NEWS_ID_KEY);
			paramId = newsId;
		}else{
			// A full post object was passed, together with its list position and whether the reply
			// box should open.
			paramId = newsDetailInfo.getId();
			publisFragmentPosition = getIntent().getIntExtra("CUSTOM_NEWS_POSITION_KEY", -1);
			publisFragmentIsComment = getIntent().getBooleanExtra("custom_news_is_comment_key", false);
		}
		//init
		initView();
		//初始化工具
		initTool();
		//init		
		initListener();
		
		// Needs mShareTool, so this has to follow initTool.
		mShareTool.setShareConfig("http://app.newsshare.example/News/ShareNews?id=" + paramId);
		
		// A passed post is shown at once; otherwise setView waits for the detail response.
		if (newsDetailInfo != null) {
			setView(newsDetailInfo);
		}
		getData();
	}
	
	/**
	 * 设置收藏选中图片
	 */
	private void setCollectSelected(){
		collectionBtn.setImageResource(R.drawable.collection_2x_red);
	}
	
	
	/**
	 * 初始化自定义工具
	 */
	private void initTool(){
		
		// The share service is also used to complete share logins in onActivityResult.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		
		// Every request made through this tool posts its response to mHandler.
		mServicesTool=new ServicesTool(UrlConstant.APIUrl,this, mHandler);
		
		list = new ArrayList<CustomNewsCommentInfo>();
		commentPositionMap = new HashMap<String, Integer>();
		adapter = new CustomNewsCommentAdapter(this ,mHandler);
		// commentList comes from initView, which must therefore run before initTool.
		commentList.setAdapter(adapter);
		sentCountMap = new HashMap<String, Integer>();
		mShareTool = new UMShareTool(mController, mActivity);
		handlerTool = new MessageHandlerTool();
		
		options = ImageLoadTool.imgOptionsInit(options, R.drawable.load2);
		optionsUserHead= ImageLoadTool.userHeadImgOptionsInit(optionsUserHead);
	}

	/**判断回复列表是否展开*/
	private SparseBooleanArray replyIsSpread;
	
	/**
	 * Records whether the reply list of the comment at this position is expanded; the array is
	 * created on first use.
	 */
	public void setReplyIsSpread(int position,boolean spread){
		if (replyIsSpread == null) {
			replyIsSpread = new SparseBooleanArray();
		}
		replyIsSpread.put(position, spread);
	}
	
	/**
	 * Positions never set read as false; if the array does not exist yet, the first call creates
	 * it and stores false for this position.
	 */
	public Boolean getReplyIsSpread(int position){
		Boolean b ;
		if(replyIsSpread == null){
			replyIsSpread = new SparseBooleanArray();
			replyIsSpread.put(position, false);
			b = false ;
		}else {
			b=replyIsSpread.get(position);
		}
		return  b;
	}
	
	/**
	 * 初始化各自view
	 */
	private void initView() {
		
		headTitleTv = (TextView) findViewById(R.id.title);
		headTitleTv.setText("爆料正文");
		
		canelBtn = (TextView) findViewById(R.id.back);
		
		TextView title = (TextView)mActivity.findViewById(R.id.list_item_f_publish_head_line_tv);
		title.setVisibility(View.GONE);
		
		include= mActivity.findViewById(R.id.a_publish_detail_imgs_lay);
		
		a_publish_detail_back_lay = (LinearLayout)mActivity.findViewById(R.id.a_publish_detail_back_lay);
		
		titleTv = (TextView) mActivity.findViewById(R.id.list_item_f_publish_title);
		
		headImg = (ImageView) mActivity.findViewById(R.id.list_item_f_publish_head_img);
		
		dateTv = (TextView) mActivity.findViewById(R.id.list_item_f_publish_time);
		
		userNameTv = (TextView) mActivity.findViewById(R.id.list_item_f_publish_nickname);
		
		contentTv =  (TextView) mActivity.findViewById(R.id.list_item_f_publish_content);
		
		browseTv = (Button) mActivity.findViewById(R.id.list_item_f_publish_browse_btn);
		
		commentButton = (ImageButton) findViewById(R.id.a_publish_detail_commentButton);
		
		commentEdit = (EditText) findViewById(R.id.a_publish_detail_commentEdit);
		
		shareConetntLay  = (RelativeLayout)findViewById(R.id.share_content_lay);
		
		addressTv = (TextView) mActivity.findViewById(R.id.list_item_f_publish_address_tv);
		
		commentNum = (TextView) mActivity.findViewById(R.id.list_item_f_publish_comment_tv);
		commentImg = (ImageView)mActivity.findViewById(R.id.list_item_f_publish_comment_img);
		
		praiseNumTv = (TextView) mActivity.findViewById(R.id.list_item_f_publish_praise_tv);
		praiseImg = (ImageView) mActivity.findViewById(R.id.list_item_f_publish_praise_img);
		
		imgLay1 = (LinearLayout) mActivity.findViewById(R.id.list_item_f_publish_img_lay1);
		imgLay2 = (LinearLayout) mActivity.findViewById(R.id.list_item_f_publish_img_lay2);
		
		shareImg = (ImageView) mActivity.findViewById(R.id.list_item_f_publish_share_img);
		shareTv = (TextView) mActivity.findViewById(R.id.list_item_f_publish_share_tv);
		
		img0 = (ImageView) mActivity.findViewById(R.id.list_item_f_publish_img);
		img1 = (ImageView) mActivity.findViewById(R.id.list_item_f_publish_img1);
		img2 = (ImageView) mActivity.findViewById(R.id.list_item_f_publish_img2);
		img3 = (ImageView) mActivity.findViewById(R.id.list_item_f_publish_img3);
		img4 = (ImageView) mActivity.findViewById(R.id.list_item_f_publish_img4);
		img5 = (ImageView) mActivity.findViewById(R.id.list_item_f_publish_img5);
		img6 = (ImageView) mActivity.findViewById(R.id.list_item_f_publish_img6);
		
		collectionBtn = (ImageButton) findViewById(R.id.a_publish_detail_collect_btn);
		
		commentList = (NoScrollListView) findViewById(R.id.a_publish_detail_commentList); 
		
		a_publish_detail_body_lay = (LinearLayout) findViewById(R.id.a_publish_detail_body_lay);
		
		scrollView = (ScrollView) findViewById(R.id.a_publish_detail_scroll);
		
		markerTv = (TextView)mActivity.findViewById(R.id.a_publish_detail_marker);
		
		commentNullTv = (TextView)mActivity.findViewById(R.id.new_detail_comment_null_tv);
		
		// Stored collects are ids each wrapped in commas, so ",12," matches ",7,12," but not
		// ",7,123,".
		String collectsStr= AppApplication.getCustomNewsCollects();
		
		//id两边加","号匹配
		if (collectsStr != null && collectsStr.indexOf("," + paramId + ",") != -1) {
			setCollectSelected();
			collectStatus = true;
		} else {
			collectStatus = false;
		}
		
		shareBtn = (ImageButton) findViewById(R.id.a_publish_detail_shareButton);
		mDetailGallery = (DetailGallery) findViewById(R.id.a_publish_detail_gallery);
		mRadioGroup = (RadioGroup) findViewById(R.id.a_publish_detail_g_rgroup);
	}

	private void initListener(){
		/**推荐*/
		mDetailGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Gallery positions can run past the number of dots, so the position wraps; with 3
				// dots, position 7 checks dot 7 % 3 = 1.
				mRadioGroup.check(galleryAdapter.gallery_point[arg2
						% galleryAdapter.gallery_point.length].getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mDetailGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The same wrap maps the tapped position to a recommended post, which opens in a
				// new screen while this one finishes.
				CustomNewsShortInfo info = (CustomNewsShortInfo)galleryAdapter.getItem(arg2 % galleryAdapter.gallery_point.length);
				Intent intent = new Intent(mActivity,CustomNewsDetailAct.class);
				intent.putExtra("CUSTOM_NEWS_INFO_KEY", info);
				// The raw gallery position is passed as the list position.
				intent.putExtra("CUSTOM_NEWS_POSITION_KEY", arg2);
				intent.putExtra("custom_news_is_comment_key", false);
				startActivityForResult(intent, PublishActTool.CUSTOM_NEWS_DETAIL_CODE);
				finish();
			}
		});
		/**返回*/
		a_publish_detail_back_lay.setOnClickListener(new MOnClickListener());
		
		canelBtn.setOnClickListener(new MOnClickListener());
		
		// Gaining focus changes nothing else; losing it with a blank box resets the hint and reply
		// target, while typed text is kept.
		commentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					commentEdit.requestFocus();
				} else {
					if(commentEdit.getText().toString().trim().equals(""))
						editFocusLose();
				}
			}
		});
		
		commentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends only when a user is logged in; otherwise goLogin opens the login screen
				// and nothing is sent.
				if (!goLogin()) {
					sendComment();
				}
			}
		});
		
		commentList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				editFocusLose();
			}
		});
		
		a_publish_detail_body_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editFocusLose();
			}
		});
		
		collectionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否登陆
				if (!goLogin() && !isCollecting) {
					// The flag blocks a second request until the response clears it, and
					// collectStatus picks add or cancel.
					isCollecting = true;
					Map<String,String> param =new HashMap<String, String>();
					param.put("userId", AppApplication.getInstance().getLoginUser().getId());
					param.put("newsId", paramId);
					// The cancel response comes back under MyCollectAct.COLLECT_DEL_CODE, which
					// mHandler also handles.
					if (!collectStatus) {
						// 发送 添加requst
						mServicesTool.doPostAndalysisData("/NewsCollection/AddCollection", param, COLLECT_CODE);
					} else {
					// 发送 删除requst
						mServicesTool.doPostAndalysisData("/NewsCollection/CancelCollection", param, MyCollectAct.COLLECT_DEL_CODE,500);
					}
				}
			}
		});
		
		commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Only the IME send action triggers a send; returning false leaves the action's
				// default handling in place.
				if (arg1 == EditorInfo.IME_ACTION_SEND)				
					if (!goLogin()) {
						sendComment();
					}
				return false;
			}
		});
		
		// Share, praise and comment controls all route to this activity's onClick.
		shareBtn.setOnClickListener(this);
		commentNum.setOnClickListener(this);
		commentImg.setOnClickListener(this);
		praiseImg.setOnClickListener(this);
		praiseNumTv.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		shareTv.setOnClickListener(this);

	}
	
	
	/**
	 * 自定义评论点赞
	 */
	public void commentPraise(int position){
		// A comment without a server id was never confirmed by the send response, so it is refused
		// with a toast instead of being praised.
		if (!goLogin()) {
			CustomNewsCommentInfo info = (CustomNewsCommentInfo) adapter.getItem(position);
			if (info.getId() == null || info.getId().equals("")) {
				ToastShowTool.myToastShort(mActivity, "当前评论发送失败！");
				return;
			}
			String praisesStr= AppApplication.getCustomNewsCommentPraises();

			// Comments already in the stored praises are skipped; the position travels as the
			// request key and comes back under COMMENT_PRAISE_CODE.
			if (praisesStr.indexOf("," + info.getId() + ",") == -1) {
				Map<String,String> param =new HashMap<String, String>();
				param.put("userId", AppApplication.getInstance().getLoginUser().getId());
				param.put("commentNewsId", info.getId());
				mServicesTool.doPostAndalysisKeyData("/CommentNews/AddPraise", param, COMMENT_PRAISE_CODE,String.valueOf(position));
			}
		}
	}
	/**
	 * 自定义点赞
	 */
	public void newsPraise(){
		if (!goLogin()) {
			String praisesStr= AppApplication.getCustomNewsPraises();

			// Sends a praise only if this post's id is not yet in the stored comma-wrapped
			// praises.
			if (praisesStr.indexOf("," + paramId + ",") == -1) {
				Map<String,String> param =new HashMap<String, String>();
				param.put("userId", AppApplication.getInstance().getLoginUser().getId());
				param.put("newsId", paramId);
				mServicesTool.doPostAndalysisData("/News/AddPraise", param, PRAISE_CODE);
			}
		}
	}
	
	/**
	 * 判断登录
	 * @return 未登录时返回true并跳转登录
	 */
	private boolean goLogin() {
		// The login result returns to onActivityResult under LOGIN_CODE.
		User user = AppApplication.getInstance().getLoginUser();
		boolean needsLogin = false;
		if (user == null) {
			Intent intent = new Intent(mActivity, LoginAct.class);
			startActivityForResult(intent, LOGIN_CODE);
			needsLogin = true;
		} 
		return needsLogin;
	}
	
	/**
	 * 获取详情数据
	 */
	private void getData(){
		//显示加载
		ProgressDialogTool.getInstance(mActivity,true,false).showDialog("加载中...");
		
		// The loading dialog stays up until the comment list response, a failed detail response, a
		// caught handler exception or onActivityResult dismisses it.
		String tempID = newsId;
		// Without a post object, reviews and recommendations need the fetched post, so the detail
		// response requests them.
		if (newsDetailInfo == null) {
			getDetail(tempID, GET_A_PUBLISH_DETAIL_CODE);
		}else{
			// With a post object, all three requests go out together; mHandler has no case for the
			// detail response's code, so that response only refreshes the empty-comments label.
			getReview();
			getRecommend();
			tempID = newsDetailInfo.getId();
			getDetail(tempID, GET_A_PUBLISH_DETAIL_NOT_BACK_CODE);
		}
	}
	/**
	 * 发送详情Get
	 */
	public void getDetail( String tempID,int requestCode ) {

		Map<String,String> params = new HashMap<String, String>();
		params.put("id", tempID);

		mServicesTool.doGetAndalysisData("/News/detail", params, requestCode);
	}
	/**
	 * 评论
	 */
	public void getReview() {
		
		// Needs newsDetailInfo, which both callers set first; share content is filled before the
		// comment list is requested.
		String imgUrl = mShareTool.getPhoto(newsDetailInfo);
		
		mShareTool.setShareContent(imgUrl, "http://app.newsshare.example/News/ShareNews?id=" + newsDetailInfo.getId(), newsDetailInfo.getTitle(), newsDetailInfo.getContents());
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("NewsId", newsDetailInfo.getId());
		mServicesTool.doGetAndalysisData("/CommentNews/GetList", params, GET_NEW_REVIEW_CODE);
	}
	
	
	/**
	 * 推荐
	 */
	public void getRecommend() {
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("newsId", newsDetailInfo.getId());
		mServicesTool.doGetAndalysisData("/News/RandomNews", params, GET_NEWS_RECOMMEND_CODE);
	}
	
	
	
	/**
	 * Scrolls by the marker's on-screen y minus 550px; a marker at y = 900 scrolls down 350px, and
	 * one at y = 300 scrolls up 250px.
	 */
	private void goHeadY(){
		int[] location = new int[2];
		markerTv.getLocationOnScreen(location);
		int y = location[1] - 550;
		scrollView.scrollBy(0, y);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setView(CustomNewsShortInfo info) {
		
		/**点赞图片获取*/
		pariseStrS= AppApplication.getCustomNewsPraises();
		
		titleTv.setText(info.getTitle());
		dateTv.setText(DateCommon.formatDateBefor(DateCommon.convertString(info.getCreateTime(), "yyyy-MM-dd HH:mm:ss")));
		
		// A null photo becomes empty, and splitting "" gives one element, so posts with no photo
		// and posts with one photo both take the first branch.
		if (info.getPhoto() == null) {
			info.setPhoto("");
		}
		String[] imgs = info.getPhoto().split(",");
		//Length == 1 为一个没有规律的url的字符串，不分割（无法获取到）
		if (imgs.length == 1) {
			String img = info.getPhoto();
			if (img.trim().length() == 0) {
				img0.setVisibility(View.GONE);
			} else {
				// A single photo uses the type 1 placeholder and keeps its own width.
				setImage(img, img0, 1, 0);
			}
			include.setVisibility(View.GONE);
		} else {
			img0.setVisibility(View.GONE);
			include.setVisibility(View.VISIBLE);
			
			int imgsCount = imgs.length;
			// The second row shows only for four or more photos.
			if (imgsCount > 3) {
				imgLay2.setVisibility(View.VISIBLE);
			} else {
				imgLay2.setVisibility(View.GONE);
			}
			// Four photos fill img1, img2, img4 and img5, with img3 and img6 hidden.
			if (imgsCount == 4) {
				img3.setVisibility(View.INVISIBLE);
				img6.setVisibility(View.INVISIBLE);
				setImage(imgs[0], img1, 3, 0, imgWidth);
				setImage(imgs[1], img2, 3, 1 ,imgWidth);
				setImage(imgs[2], img4, 3, 2, imgWidth);
				setImage(imgs[3], img5, 3, 3, imgWidth);
			} else {
				// Otherwise photos fill img1 to img6 in order, cells past the photo count stay
				// invisible and photos past the sixth are ignored; three photos show img1 to img3
				// only.
				img3.setVisibility(View.INVISIBLE);
				img4.setVisibility(View.INVISIBLE);
				img5.setVisibility(View.INVISIBLE);
				img6.setVisibility(View.INVISIBLE);
				for (int i = 0; i < imgs.length; i++) {
					String img = imgs[i];
					if (i == 0) {
						setImage(img, img1, 3, i , imgWidth);
					} else if (i == 1) {
						setImage(img, img2, 3, i , imgWidth);
					} else if (i == 2) {
						setImage(img, img3, 3, i , imgWidth);
						img3.setVisibility(View.VISIBLE);
					} else if (i == 3) {
						setImage(img, img4, 3, i , imgWidth);
						img4.setVisibility(View.VISIBLE);
					} else if (i == 4) {
						setImage(img, img5, 3, i , imgWidth);
						img5.setVisibility(View.VISIBLE);
					} else if (i == 5) {
						setImage(img, img6, 3, i , imgWidth);
						img6.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		contentTv.setText(info.getContents());
		
		if (info.getCreateTime() != null && info.getCreateTime().length() > 0) {
			String date = DateCommon.formatDateBefor(DateCommon.convertString(info.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
			dateTv.setText(date);
		}
		
		if (info.getAddress() != null && info.getAddress().trim().length() > 0) {
			String address = PublishActTool.getAddress(info.getAddress());
			addressTv.setText(address);
			addressTv.setVisibility(View.VISIBLE);
		} else {
			addressTv.setVisibility(View.GONE);
		}
		
		// A null or "0" count shows the label text instead of a number.
		if (info.getCommentNum() != null && !info.getCommentNum().equals("0")) {
			commentNum.setText(info.getCommentNum());
		} else {
			commentNum.setText(mActivity.getResources().getString(R.string.str_comment));
		}
		
		String browseNumStr = getResources().getString(R.string.str_browse_num);
		// A blank browse count is shown as 1.
		if (info.getBrowseNum() == null || info.getBrowseNum().trim().length() == 0) {
			browseTv.setText(browseNumStr + ":1");
		} else {
			browseTv.setText(browseNumStr + ":" + info.getBrowseNum());
		}
		
		// Same rule as the comment count: null or "0" shows the label.
		if (info.getPraiseNum() != null && !info.getPraiseNum().equals("0")) {
			praiseNumTv.setText(info.getPraiseNum());
		} else {
			praiseNumTv.setText(mActivity.getResources().getString(R.string.str_praise));
		}
		// Shows the filled praise icon when this id is in the comma-wrapped praises read at the
		// top.
		if (pariseStrS.indexOf("," + info.getId() + ",") != -1) {
			praiseImg.setImageResource(R.drawable.zambia1_3x_33);
		} else {
			praiseImg.setImageResource(R.drawable.zambia2_3x_33);
		}
		
		// Only an anonymous flag of "0" shows the real name and avatar; null or any other value
		// shows the anonymous name and placeholder image.
		if (info.getAnonymous() != null && info.getAnonymous().equals("0")) {
			userNameTv.setText(info.getUserName());
			imageLoaderUserHead.displayImage(info.getUserPhoto(), headImg,optionsUserHead);
		} else {
			//設置匿名
			userNameTv.setText("匿名");
			headImg.setImageResource(R.drawable.not_headimg);
		}
		
		/**评论时直接触发回复*/
		if (publisFragmentIsComment) {
			// Opened from a comment button, so the reply box takes focus and the keyboard is
			// toggled at once.
			replyEditFocus();
		}
	}

	/**
	 * Passes the whole comma-separated photo string and the tapped index, which matches the
	 * photo's place in that string.
	 */
	public void showPicsBrowse(int imgsPosition){
		Intent intent = new Intent(mActivity , PicsBrowseActivity.class);
		intent.putExtra("ID", 0);
		intent.putExtra("PICS_POSITION", imgsPosition);
		intent.putExtra("PICS_KEY", newsDetailInfo.getPhoto());
		startActivity(intent);
	}
	
	/**
	 * 属性的空格验证
	 */
	private boolean verification(){
		//verification
		boolean isSend = true;
		if(commentEdit.getText().toString().trim().equals("")){
			ToastShowTool.myToastShort(mActivity, "发送内容不能为空！");
			isSend = false;
		}
		return isSend;
	}
	

	/**操作结果返回*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login result of 1 refreshes the comment rows; any other request code goes to the share
		// SDK's SSO handler so a share login can finish. Either way the loading dialog is
		// dismissed.
		if (requestCode == LOGIN_CODE) {
			 if (resultCode == 1) {
				adapter.notifyDataSetChanged();
			}
		}else if(mController!=null){
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
			if(ssoHandler != null){
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		
		ProgressDialogTool.getInstance(mActivity).dismissDialog();
	}
	
	/**
	 * 自定义/爆料回复
	 */
	public void replyEditFocus(String pid,String replyUserId,String replyName,int position){
		// Stores the target for sendComment and shows it in the hint; position is the adapter row
		// whose thread receives the reply, and a null name gives the plain follow-up hint.
		InputMethodManager imm = (InputMethodManager)commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		commentEdit.requestFocus();
		if (replyName != null) {
			commentEdit.setHint("回复:" + replyName);
		} else {
			commentEdit.setHint("追加回复");
		}
		this.pid = pid;
		this.replyUserId = replyUserId;
		this.replyName = replyName;
		replyIndex = position;
	}
	
	
	/**
	 * 自定义/爆料回复 新闻详情
	 */
	public void replyEditFocus(){
		// Focuses the box for a top-level comment and leaves the stored reply target as it is.
		InputMethodManager imm = (InputMethodManager)commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		commentEdit.requestFocus();
	}
	
	
	/**
	 * Resets the hint, box, focus and reply target, so the next send is a top-level comment.
	 */
	public void editFocusLose() {
		// 将输入法收起
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
		}
		commentEdit.setHint("写评论");
		commentList.setFocusable(true);
		commentEdit.clearFocus();
		commentEdit.setText("");
		replyIndex = -1;
		pid = null;
		replyName = "";
		replyUserId = "";
	}
	
	private void sendComment(){
		// Callers pass goLogin first, so user is set here.
		User user = AppApplication.getInstance().getLoginUser();
		if (verification()) {
			CustomNewsCommentInfo commentInfo = new CustomNewsCommentInfo();
			String name = user.getUsername();
			String commentStr = commentEdit.getText().toString().trim();
			// Falls back to the mobile number when the username is blank.
			if (name == null || name.equals("")) {
				name = user.getMobile();
			}
			Map<String,String> param  = new HashMap<String, String>();
			param.put("NewsId", paramId);
			param.put("Contents", commentStr);
			if (pid != null) {
				param.put("ParentId", pid);
				commentInfo.setParentId(pid);
			}
			param.put("UserId", user.getId());
			param.put("Username", name);
			param.put("Photo", user.getPhoto());
			// Reply id and name are sent only when replying to someone else, so replying to
			// oneself sends neither.
			if (replyUserId != null && !user.getId().equals(replyUserId)) {
				param.put("ReplyId", replyUserId);
				commentInfo.setReplyId(replyUserId);
			}
			if (replyName != null && !replyName.equals(user.getUsername())) {
				param.put("ReplyName", replyName);
				commentInfo.setReplyName(replyName);
			}
			commentInfo.setNewsId(paramId);
			commentInfo.setContents(commentStr);
			commentInfo.setCreateTime(DateCommon.getVolleyCurrentDateStr());
			commentInfo.setPhoto(user.getPhoto());
			commentInfo.setUserId(user.getId());
			commentInfo.setUsername(name);
			//添加
			if (replyIndex > -1) {
				// A reply goes into its thread at once and is kept in replyMap under its PostId,
				// so the response can fill in its server id.
				replyComment(commentInfo);
				String uuid = UUID.randomUUID().toString();
				replyMap.put(uuid, commentInfo);
				param.put("PostId", uuid);
			} else {
				count++;
				String uuid = UUID.randomUUID().toString();
				// PostId is a fresh UUID sent with the request and echoed back in the response.
				// sentCountMap ties it to the running count so the reply handler can find the local
				// row and give it the server id.
				sentCountMap.put(uuid, count);
				param.put("PostId", uuid);
				commentInfo.setPostId(uuid);
				// Shown before the server confirms it; until the response sets its id,
				// commentPraise refuses it.
				adapter.addData(commentInfo);
				adapter.notifyDataSetInvalidated();
				goHeadY();
			}
			
			mServicesTool.doPostAndalysisData("/CommentNews/WriteComment", param, SEND_COMMENT_CODE);
			
			// Runs after the request is built, because it clears the pid and reply fields read
			// above.
			editFocusLose();
			replyIndex = -1;
		}
	}
	
	/**
	 * Adds the reply under the comment at replyIndex; once that thread holds five or more replies,
	 * it is marked expanded.
	 */
	private void replyComment(CustomNewsCommentInfo info){
		adapter.addReplyComment(info, replyIndex);
		adapter.notifyDataSetChanged();
		List<CustomNewsCommentInfo> replyLists = adapter.getData().get(replyIndex).getChildren();
		if(replyLists.size()>=5) {
			setReplyIsSpread(replyIndex, true);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // A touch-down outside the focused comment box or send button hides the keyboard, then
	    // normal dispatch continues.
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (isShouldHideInput(v, ev)) {
	        	editFocusLose();
	        }
	        return super.dispatchTouchEvent(ev);
	    }
	    // 必不可少，否则所有的组件都不会有TouchEvent了
	    if (getWindow().superDispatchTouchEvent(ev)) {
	        return true;
	    }
	    return onTouchEvent(ev);
	}
	/**
	 * Compares only the touch's y with the view's top and bottom in window coordinates; for a box
	 * from 1700 to 1800, a touch at 1750 keeps the keyboard and one at 1600 hides it. Other
	 * focused views never hide it.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
	    if (v != null && (v.getId() == R.id.a_publish_detail_commentEdit || v.getId() == R.id.a_publish_detail_commentButton)) {
	        int[] leftTop = { 0, 0 };
	        v.getLocationInWindow(leftTop);
	        int top = leftTop[1];
	        int bottom = top + v.getHeight();
	        if (event.getY() > top && event.getY() < bottom) {
	            return false;
	        } else {
	            return true;
	        }
	    }
	    return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Back controls just finish the screen.
	 */
	private class MOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			mActivity.finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Share controls only reveal the share panel.
		case R.id.a_publish_detail_shareButton:
		case R.id.list_item_f_publish_share_img:
		case R.id.list_item_f_publish_share_tv:
			
			shareConetntLay.setVisibility(View.VISIBLE);
			
			break;
			
		case R.id.list_item_f_publish_praise_img:
		case R.id.list_item_f_publish_praise_tv:
			newsPraise();
			break;
		case R.id.list_item_f_publish_comment_img:
		case R.id.list_item_f_publish_comment_tv:
			replyEditFocus();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置图片(发布)
	 * @param imgUrl
	 * @param img
	 */
	public void setImage(String imgUrl, ImageView img ,int type, int imgsIndex,int imageWidth){
		// Sets the width before loading; the view must have LinearLayout params, or the cast
		// fails.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)img.getLayoutParams();
		lp.width = imageWidth;
		img.setLayoutParams(lp);
		setImage(imgUrl, img, type, imgsIndex);
	}
	
	/**
	 * 设置图片(发布)
	 * @param imgUrl
	 * @param img
	 */
	public void setImage(String imgUrl, ImageView img ,int type, final int imgsIndex){
		
		// Type picks the placeholder shown until the image loads: 1 uses load1, 2 and 3 use load2,
		// and any other value keeps the current drawable. A tap opens the viewer at imgsIndex.
		String url = ImageUrlTool.getUrl(imgUrl);
		if (type == 1) {
			img.setImageResource(R.drawable.load1);
		} else if (type == 2) {
			img.setImageResource(R.drawable.load2);
		} else if (type == 3) {
			img.setImageResource(R.drawable.load2);
		}
		imageLoader.displayImage(url, img, options);
		
		img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showPicsBrowse(imgsIndex);
			}
		});
	}
	
	/**
	 * Bound to the thread that constructs the activity; it receives ServicesTool responses and
	 * timer ticks, treats msg.arg1 == 1 as success, and reads the JSON from the "data" entry of
	 * the map in msg.obj.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			try {
				switch (msg.what) {
				case SEND_COMMENT_CODE:
					
					if (msg.arg1 == 1) {
						isHashReview = true;
						// The post's comment count goes up by one and is handed back to the list row.
						String num = newsDetailInfo.getCommentNum();
						// A null or blank count becomes 1 and "7" becomes "8"; the result intent
						// hands the new count and list position back to the opener.
						num = String.valueOf((num == null || num.trim().length() == 0 ? 0 : Integer.parseInt(num.trim())) + 1);
						newsDetailInfo.setCommentNum(num);
						commentNum.setText(num);
						setResult(1, new Intent().putExtra("CUSTOM_NEWS_POSITION_KEY", publisFragmentPosition).putExtra("CUSTOM_NEWS_Comment_num_KEY", num));
						
						Map<String,String> map = (Map<String,String>)msg.obj;
						Gson gson = new Gson();
						Type type = new TypeToken<CustomNewsCommentInfo>(){}.getType();
						CustomNewsCommentInfo commentInfo = gson.fromJson(map.get("data"), type);
						// A reply's PostId is found in replyMap, so its local object takes the
						// server id and the entry is removed.
						if (replyMap.containsKey(commentInfo.getPostId())) {
							replyMap.remove(commentInfo.getPostId()).setId(commentInfo.getId());
							adapter.notifyDataSetChanged();
							break;
						}
						// Otherwise the row index is the row count minus the comment's number;
						// with 3 loaded comments, the first sent is number 4, and with 5 rows it
						// sits at 5 - 4 = 1.
						int sentCount = sentCountMap.get(commentInfo.getPostId());
						int index = adapter.getCount()-sentCount;
						CustomNewsCommentInfo info = (CustomNewsCommentInfo)adapter.getItem(index);
						info.setId(commentInfo.getId());
						adapter.notifyDataSetChanged();
						
					} else {
						handlerTool.requestResultPrompt(msg, mActivity, "发送评论失败！");
					}
					break;
					
				case GET_A_PUBLISH_DETAIL_CODE:
					if (msg.arg1 == 1) {
						Map<String, String> map = (Map<String,String>)msg.obj;
						Gson gson = new Gson();
						Type type = new TypeToken<List<CustomNewsShortInfo>>(){}.getType();
						List<CustomNewsShortInfo> list = gson.fromJson(
								map.get("data"), type);
						// Only the first post in the returned list is used; reviews and
						// recommendations, which need it, are requested afterwards.
						newsDetailInfo = list.get(0);
						setView(newsDetailInfo);
						getReview();
						getRecommend();
						
						// Clears this post's unread notification cache and updates the launcher
						// badge; a failure here is logged and the screen carries on.
						try {
							/**更新推送消息未读数*/
							NotifyNumDao dao = new NotifyNumDao(mActivity);
							dao.deleteCache("news", newsDetailInfo.getId()+"");
							BadgeUtil.setBadgeCount(mActivity, dao.getCount());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
					}else{
						handlerTool.requestResultPrompt(msg, mActivity, "获取新闻信息失败！");
						ProgressDialogTool.getInstance(mActivity).dismissDialog();
					}
					break;
					
				case GET_NEW_REVIEW_CODE:
					if (msg.arg1 == 1) {
						Map<String,String> map = (Map<String,String>)msg.obj;
						Gson gson = new Gson();
						Type type = new TypeToken<List<CustomNewsCommentInfo>>(){}.getType();
						// count restarts from the loaded size, so later sent comments are numbered
						// after it.
						list = gson.fromJson(map.get("data"), type);
						count = list.size();
						adapter.addDatas(list);
						adapter.notifyDataSetInvalidated();
						if (adapter.getCount()>0) {
							isHashReview = true;
						}else {
							isHashReview = false;
						}
					} else {
						handlerTool.requestResultPrompt(msg, mActivity, "获取新闻信息失败！");
					}
					
					// Dismissed whatever the outcome.
					ProgressDialogTool.getInstance(mActivity).dismissDialog();
					break;
					
				case COMMENT_PRAISE_CODE:
					// The key is the position string sent by commentPraise; its clicked flag is
					// cleared before the outcome is checked.
					Bundle bundle = msg.getData();
					String key = bundle.getString("key");
					int position = -1;
					if (key != null) {
						position = Integer.parseInt(key);
						adapter.isClicked.put(position, false);
					}
					if (msg.arg1 == 1) {
						Map<String,String> map = (Map<String,String>)msg.obj;
						String id = "";
						try {
							JSONObject jsonObj = new JSONObject(map.get("data"));
							id= jsonObj.getString("commentId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Stores the praised id comma-wrapped, the format commentPraise searches
						// for.
						AppApplication.addCustomNewsCommentPraises("," + id + ",");
						if (position != -1) {
							CustomNewsCommentAdapter.ViewHolder views = adapter.getHolder(position);
							views.praiseBtn.setBackgroundResource(R.drawable.zambia1_3x_33);
							adapter.notifyDataSetChanged();
						}
					} else {
						handlerTool.requestResultPrompt(msg, mActivity, "点赞出现异常！");
					}				
				break;
				
			// Both outcomes clear isCollecting; success stores the id and switches to the filled
			// icon.
			case COLLECT_CODE:
				if (msg.arg1 == 1) {
					isCollecting = false;
					AppApplication.addCustomNewsCollects("," + newsDetailInfo.getId() +",");
					setCollectSelected();
					collectStatus = true;
					ToastShowTool.myToastShort(mActivity, "收藏成功！");
				} else {
					isCollecting = false;
					handlerTool.requestResultPrompt(msg, mActivity, "收藏出现异常！");
				}
				break;
				
			case MyCollectAct.COLLECT_DEL_CODE:
				if (msg.arg1 == 1) {
					collectStatus = false;
					isCollecting = false;
					collectionBtn.setImageResource(R.drawable.collection_2x);
					String collectsStr = AppApplication.getCustomNewsCollects();
					// Replacing ",id," with "," keeps the neighbours wrapped: removing 5 from
					// ",3,5,7," gives ",3,7,".
					AppApplication.setCustomNewsCollects(collectsStr.replace("," + newsDetailInfo.getId() +",", ","));
				} else {
					isCollecting = false;
					handlerTool.requestResultPrompt(msg, mActivity, "取消收藏失败！");
				}
				break;
				
			case PRAISE_CODE:
				if (msg.arg1 == 1) {
					AppApplication.addCustomNewsPraises("," + newsDetailInfo.getId() +",");
					praiseImg.setImageResource(R.drawable.zambia1_3x_33);
					// The new count is read from the response JSON; a parse error falls through to
					// the outer catch.
					praiseNumTv.setText(new JSONObject(((Map<String,String>)msg.obj).get("data")).getString("praiseNum"));
				} else {
					handlerTool.requestResultPrompt(msg, mActivity, "点赞出现异常！");
				}
				break;
				
			case GET_NEWS_RECOMMEND_CODE:
				if (msg.arg1 == 1) {
					Map<String,String> map = (Map<String,String>)msg.obj;
					Gson gson = new Gson();
					Type type = new TypeToken<List<CustomNewsShortInfo>>(){}.getType();
					List<CustomNewsShortInfo> listRecommend = gson.fromJson(map.get("data"), type);
					
					// A fresh adapter takes the recommended posts and sets up the dot buttons in
					// mRadioGroup, then auto-paging starts.
					galleryAdapter = new CustomNewsDetailGalleryAdapter(CustomNewsDetailAct.this,mRadioGroup);
					galleryAdapter.addDataAll(listRecommend);
					galleryAdapter.setRadioBtn();
					mDetailGallery.setAdapter(galleryAdapter);
					galleryAdapter.notifyDataSetChanged();
					autogallery();
				}
				break;
				
			case GALLERY_TIME_CODE:  
				
				// Each timer tick pages the gallery by feeding a synthetic down/up pair with a
				// fixed horizontal velocity to its onFling.
				MotionEvent upEvent= MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_UP,89.333336f, 265.33334f,0);
				MotionEvent downEvent= MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_DOWN,300f, 238.00003f,0);
				mDetailGallery.onFling(downEvent, upEvent, -800, 0);
				
				break;
			default:
				break;
			}
			
			// Runs after every message, timer ticks included.
			if (!isHashReview) {
				commentNullTv.setVisibility(View.VISIBLE);
			}else {
				commentNullTv.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			// Any failure inside a case is logged and the loading dialog is closed.
			e.printStackTrace();
			ProgressDialogTool.getInstance(mActivity).dismissDialog();
		}

	}
	
};
	
	/**
	 * The first tick comes after 8 s and then one every 5 s; the timer thread only posts a
	 * message, so the gallery moves on the handler's thread.
	 */
	private void autogallery() {
		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message m = new Message();
				m.what = GALLERY_TIME_CODE;
				mHandler.sendMessage(m);
			}
		};
		mTimer.schedule(task, 8000, 5000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the analytics session that onResume resumes.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling stops further gallery ticks once the screen is gone.
		if(mTimer!=null)
			mTimer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
