/*
 * Shows one news article: it reads the article id from the launching intent, loads the article and
 * renders its HTML in a WebView, then loads the article's comments and a list of recommended
 * articles. Every server call goes through ServicesTool, which reports back to the single mHandler
 * using the request code passed with the call. The comment and recommendation requests are only
 * sent after the detail response succeeds. New comments and replies appear in the list before the
 * server answers; each carries a random PostId, and the answer is matched back by that PostId to
 * fill in the server id that comment praise needs. Collect, praise and comment actions first pass
 * through goLogin, and a Timer advances the recommendation gallery by posting ticks to the same
 * handler until onDestroy cancels it.
 */
package com.zennelio.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zennelio.news.adapter.CommentAdapter;
import com.zennelio.news.adapter.NewsDetailGalleryAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.dao.NewsHistoryDao;
import com.zennelio.news.dao.NotifyNumDao;
import com.zennelio.news.entity.CommentInfo;
import com.zennelio.news.entity.NewsDetailInfo;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.tool.BadgeUtil;
import com.zennelio.news.tool.MessageHandlerTool;
import com.zennelio.news.tool.UMShareTool;
import com.zennelio.news.view.DetailGallery;
import com.zennelio.news.view.NoScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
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

import pri.zxw.library.entity.User;
import pri.zxw.library.tool.DateCommon;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.ToastShowTool;

/**
 * The activity is its own OnClickListener only for the share button, which initListener registers
 * with this.
 */
public class NewsDetailAct extends MyBaseActivity implements OnClickListener {
	private Activity mActivity;
	private ServicesTool mServicesTool;

	// 回退对象
	private LinearLayout news_detail_back_lay;
	private TextView headTitleTv;
	private TextView canelBtn;//返回按钮
	// 架构
	private WebView contentWeb;// 内容
	private LinearLayout news_detail_body_lay;// 新闻内容Lay
	// 标题
	private ImageButton collectionBtn;// 收藏按钮
	private TextView titleTv;// 标题
	private TextView dateTv;// 日期
	private TextView sourceTv;// 来源
	private Button pariseBtn;//点赞

	// 评论控件
	private NoScrollListView commentList;// 评论列表控件
	private CommentAdapter adapter;// 评论列表适配器
	private EditText commentEdit;// 评论输入框
	private ImageButton commentButton;// 评论发送按钮
	private ImageButton shareBtn;//分享按钮

	// 分享库
	private UMShareTool mShareTool;

	// 新闻id
	private String newsDetailId;
	/**
	 * The initial value is always replaced in initView by looking this article up in the app's
	 * collect string.
	 */
	private boolean collectStatus = true;// 是否收藏
	/**
	 * Cleared when the server answers the collect or cancel, which lets the next tap through.
	 */
	private boolean isCollecting = false;// 收藏是否忙（防止用户快速点击连续发起收藏请求操作）
	// 新闻详情Bean
	private NewsDetailInfo detailInfo;
	private UMSocialService mController;// 友盟服务对象
	/**父评论id*/
	private String pid;
	/**回复用户id*/
	private String replyUserId;
	/**回复收评论人名称*/
	private String replyName;

	/**
	 * Read when a comment praise succeeds, to turn the returned comment id back into the adapter
	 * position to update. This class only creates the map.
	 */
	public Map<String, Integer> commentPositionMap;// 评论id对应的列表位置

	/** 回复评论的位置 */
	private int replyIndex = -1;
	/**
	 * Scrolled by goHeadY so that a newly sent comment comes into view.
	 */
	private ScrollView scrollView;
	private TextView markerTv;
	private List<CommentInfo> list;
	/**
	 * Holds the loaded comment total plus one for each top-level comment sent since then. Together
	 * with sentCountMap it locates a sent comment once its id comes back.
	 */
	private int count = 0;
	/**
	 * Set when the news praise is tapped and cleared only if the request fails, so each screen
	 * instance sends at most one successful news praise.
	 */
	private boolean isPraiseing = false;
	/**
	 * Decides whether commentNullTv is shown. It becomes true after any successful comment send,
	 * and after a comment load only if the adapter holds items.
	 */
	private boolean isHashReview = false;
	private TextView commentNullTv;

	MessageHandlerTool handlerTool;
	
	/**
	 * Order matters: initView must run before initTool, because initTool attaches the adapter to
	 * commentList. initListener needs the views and mShareTool, and getData needs mServicesTool.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_news_detail);
		mActivity = this;
		// Without an id there is nothing to load, so the screen shows a toast and closes before
		// building any views.
		newsDetailId = getIntent().getStringExtra("NEWS_ID");
		boolean hasNewsId = getIntent().getExtras().containsKey("NEWS_ID");
		Log.v("is", hasNewsId+"");

		if (newsDetailId == null) {
			ToastShowTool.myToastShort(mActivity, "新闻编号异常！");
			finish();
			return;
		}
		initView();
		initTool();
		initListener();
		getData();
		// A share link based only on the id is set now, so sharing works before the detail
		// response arrives. getDetailDataHanlder replaces it with full content later.
		mShareTool.setShareConfig("http://app.news-share.example/article/ShareDetails?id="+newsDetailId);
	}

	/**
	 * Each request code tags one kind of server response so that mHandler can tell them apart.
	 * COLLECT_DEL_CODE is taken from MyCollectAct.
	 */
	private final int GET_NEWS_DETAIL_CODE = 9654;
	// 发送评论
	private final int SEND_COMMENT_CODE = 3527;
	// 获取新闻评论
	private final int GET_NEW_REVIEW_CODE = 5436;
	// 获取推荐新闻
	private final int GET_NEWS_RECOMMEND_CODE = 3954;

	private final int LOGIN_CODE = 3557;
	// 收藏
	private final int COLLECT_CODE = 5346;
	//评论点赞
	private final int PRAISE_CODE = 3632;
	//新闻点赞
	private final int NEWS_PRAISE_CODE = 1632;
	/**
	 * Runs on the main thread for every ServicesTool response and every gallery timer tick. arg1
	 * == 1 marks success, and msg.obj carries a map whose "data" entry holds the JSON payload.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
			switch (msg.what) {
			case GET_NEWS_DETAIL_CODE:
				// 获取新闻详情
				if (msg.arg1 == 1) {
					// A successful detail response is what triggers the comment and recommendation
					// requests.
					getDetailDataHanlder(msg);
				} else {
					handlerTool.requestResultPrompt(msg, mActivity, "获取新闻信息失败！");
					// The loading dialog from getData is closed here on failure. On success it
					// stays open until the comment list arrives.
					ProgressDialogTool.getInstance(mActivity).dismissDialog();
				}
				break;
			case SEND_COMMENT_CODE:
				// 评论发送成功，回填评论ID
				if (msg.arg1 == 1) {
					isHashReview = true;
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) msg.obj;
					Gson gson = new Gson();
					Type reviewType = new TypeToken<CommentInfo>() {
					}.getType();
					CommentInfo commentInfo = gson.fromJson(map.get("data"),
							reviewType);
					// A reply's PostId is kept only in replyMap, and a top-level comment's PostId
					// only in sentCountMap. Checking replyMap first therefore chooses the update
					// path.
					if (replyMap.containsKey(commentInfo.getPostId())) {
						replyMap.remove(commentInfo.getPostId()).setId(commentInfo.getId());
						// redrawn so the reply's names reply to it by its id
						adapter.notifyDataSetChanged();
						break;
					}
					// sentCountMap holds the value of count when the comment was added, so this is an
					// offset from the end of the list. Example: with 3 loaded comments the first
					// sent one stores 4, and while the adapter holds 4 items the target index is
					// 0.
					int sentCount = sentCountMap.get(commentInfo.getPostId());
					// A second example: after two sends from 3 loaded comments, the stored values
					// are 4 and 5 and the adapter holds 5 items. The first sent comment is then at
					// index 1 and the second at index 0.
					int index = adapter.getCount() - sentCount;
					((CommentInfo)adapter.getItem(index)).setId(commentInfo.getId());
					adapter.notifyDataSetChanged();
				} else {
					handlerTool.requestResultPrompt(msg, mActivity, "发送评论失败！");
				}
				break;
			case GET_NEW_REVIEW_CODE:
				// 获取新闻评论信息
				if (msg.arg1 == 1) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) msg.obj;
					Gson gson = new Gson();
					Type reviewType = new TypeToken<List<CommentInfo>>() {
					}.getType();
					// Kept in the field list as well as being handed to the adapter.
					list = gson.fromJson(map.get("data"), reviewType);
					// Resets the base for the offsets stored in sentCountMap.
					count = list.size();
					// The response is added to whatever the adapter already holds, and the adapter
					// is then invalidated so the list redraws from scratch.
					adapter.addDatas(list);
					adapter.notifyDataSetInvalidated();
					if (adapter.getCount() > 0) {
						isHashReview = true;
					} else {
						isHashReview = false;
					}

				} else {
					handlerTool.requestResultPrompt(msg, mActivity, "获取新闻信息失败！");
				}
				// This closes the loading dialog on both success and failure, which ends the load
				// that getData started.
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
				break;
			case GET_NEWS_RECOMMEND_CODE:
				// 获取推荐新闻
				if (msg.arg1 == 1) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) msg.obj;
					Gson gson = new Gson();
					Type recommendType = new TypeToken<List<NewsShortInfo>>() {
					}.getType();
					List<NewsShortInfo> listRecommend = gson.fromJson(
							map.get("data"), recommendType);

					// A new adapter is built for each recommendation response and linked to
					// mRadioGroup, which holds one indicator button per gallery point.
					galleryAdapter = new NewsDetailGalleryAdapter(
							NewsDetailAct.this, mRadioGroup);
					galleryAdapter.addDataAll(listRecommend);
					galleryAdapter.setRadioBtn();

					mDetailGallery.setAdapter(galleryAdapter);
					galleryAdapter.notifyDataSetChanged();
					// Gallery auto-advance starts only once there are recommendations to show.
					autogallery();
				}
				break;
			case COLLECT_CODE:
				// 数据获取成功
				if (msg.arg1 == 1) {
					isCollecting = false;
					// Ids are stored wrapped in commas, so a lookup for ",7," cannot match inside
					// ",17,".
					AppApplication.addCollectsStr(","+newsDetailId+",");
					setCollectSelected();
					collectStatus = true;
					ToastShowTool.myToastShort(mActivity,"收藏成功！");
				} else {
					isCollecting = false;
					handlerTool.requestResultPrompt(msg, mActivity, "收藏出现异常！");
				}
				break;
			case MyCollectAct.COLLECT_DEL_CODE:
				// 数据获取成功 取消收藏返回字段
				if (msg.arg1 == 1) {
					collectStatus = false;
					isCollecting = false;
					collectionBtn.setImageResource(R.drawable.collection_2x);
					String collectsStr = AppApplication.getInstance().getCollectsStr();
					// For example, with a collect string of ",5,7,", removing article 7 replaces
					// ",7," with "," and leaves ",5,".
					AppApplication.setCollectsStr(collectsStr.replace(","+newsDetailId+",", ","));
				}else{
					isCollecting = false;
					handlerTool.requestResultPrompt(msg, mActivity, "取消收藏失败！");
				}
				break;
			case PRAISE_CODE:
				if (msg.arg1 == 1) { //点赞成功
					// The commentId parameter sent by praise() is read back from the response.
					String id = handlerTool.getDataParam(msg, "commentId");
					// A comment id that is not in commentPositionMap makes the unboxing throw; the outer
					// catch then only logs it and dismisses the dialog.
					int position = commentPositionMap.get(id);
					// Marks the row as praised so that the adapter keeps the praised state when it
					// redraws.
					adapter.isClicked.put(position, true);
					AppApplication.addPraisesStr(","+id+",");
					CommentAdapter.ViewHolder views = adapter.viewMap.get(position);
					views.praiseBtn.setBackgroundResource(R.drawable.zambia1_3x_33);
					adapter.notifyDataSetChanged();
				}else{
					// The key is the list position that praise() passed as a string. It is used to
					// clear that row's clicked flag so the praise can be tapped again.
					String key = msg.getData().getString("key");
					int position = key != null ? Integer.parseInt(key) : -1;
					if(key!=null){
						adapter.isClicked.put(position, false);
					}
					handlerTool.requestResultPrompt(msg, mActivity, "点赞出现异常！");
				}
				break;
			case NEWS_PRAISE_CODE:
				if (msg.arg1 == 1) { //点赞成功
					// This success path changes only the icon. The label count was already raised
					// when the button was tapped.
					Drawable left=getResources().getDrawable(R.drawable.zambia1_3x_33); 
			        //这一步必须要做,否则不会显示. 
			        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			        // setCompoundDrawables uses the drawable's bounds as they are, which is why
			        // they are set on the line above.
			        pariseBtn.setCompoundDrawables(left, null, null, null);
			        isPraiseing = true;
				}else{
					// Failure clears the guard so the user can tap praise again.
					isPraiseing = false;
				}
				break;	
			case GALLERY_TIME_CODE:
				// The two synthetic events and this horizontal velocity are passed to the
				// gallery's own fling handling, so that a timer tick moves it the way a swipe
				// would.
				float speed = -800;
				MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
						89.333336f, 265.33334f, 0);
				MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 300f, 238.00003f, 0);
				mDetailGallery.onFling(downEvent, upEvent, speed, 0);
				break;
			default:
				break;
			}
			// 无评论时显示提示
			if (!isHashReview) {
				// Runs after every message handled without an exception, gallery ticks included,
				// so the empty-comments hint always follows isHashReview.
				commentNullTv.setVisibility(View.VISIBLE);
			}else{
				commentNullTv.setVisibility(View.GONE);
			}
			} catch(Exception e){
				// Any exception in a handler case is logged here and the loading dialog is closed.
				// The screen is left as the failed case left it.
				e.printStackTrace();
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			}
		}
	};
	
	/**
	 * The switch above can use this field as a case label because it is a private final int with a
	 * constant initializer.
	 */
	private final int GALLERY_TIME_CODE = 8962;
	/**
	 * Created by autogallery and cancelled in onDestroy.
	 */
	Timer mTimer;

	/**
	 * Creates the service client bound to mHandler, the comment adapter and the lookup maps. These
	 * must all exist before any response can arrive.
	 */
	private void initTool() {
		// 分享
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, this, mHandler);
		list = new ArrayList<CommentInfo>();
		commentPositionMap = new HashMap<String, Integer>();
		// The adapter is given mHandler as well as this activity.
		adapter = new CommentAdapter(this, mHandler);
		commentList.setAdapter(adapter);
		sentCountMap = new HashMap<String, Integer>();
		mShareTool = new UMShareTool(mController, mActivity);
		handlerTool = new MessageHandlerTool();
	}

	private void setCollectSelected() {
		collectionBtn.setImageResource(R.drawable.collection_2x_red);
	}
	/**
	 * Records, by comment position, whether a comment's replies are shown expanded. It is created
	 * lazily on first use.
	 */
	private SparseBooleanArray replyIsSpread;

	/**
	 * Creates the array if it does not exist yet, then stores the flag for the given position.
	 */
	public void setReplyIsSpread(int position, boolean spread) {
		if (replyIsSpread == null) {
			replyIsSpread = new SparseBooleanArray();
		}
		replyIsSpread.put(position, spread);
	}

	/**
	 * A position that was never set reads as false, because SparseBooleanArray.get returns false
	 * for a missing key.
	 */
	public Boolean getReplyIsSpread(int position) {
		if (replyIsSpread == null) {
			replyIsSpread = new SparseBooleanArray();
			replyIsSpread.put(position, false);
			return false;
		}
		return replyIsSpread.get(position);
	}

	/**
	 * Looks up all the views, then sets the collect icon and collectStatus from the app-wide
	 * collect string.
	 */
	private void initView() {
		// 标题
		headTitleTv = (TextView) findViewById(R.id.title);
		headTitleTv.setText("新闻正文");
		// 返回按钮
		canelBtn = (TextView) findViewById(R.id.back);
		// 回退按钮lay
		news_detail_back_lay = (LinearLayout) mActivity
				.findViewById(R.id.news_detail_back_lay);

		titleTv = (TextView) mActivity
				.findViewById(R.id.news_detail_title);
		dateTv = (TextView) mActivity.findViewById(R.id.news_detail_date);
		sourceTv = (TextView) mActivity
				.findViewById(R.id.news_detail_source);
		contentWeb = (WebView) mActivity
				.findViewById(R.id.news_detail_content);
		// Together with the alpha change below, this makes the WebView background transparent so
		// the layout behind it shows through.
		contentWeb.setBackgroundColor(Color.TRANSPARENT); // 设置背景色 
		contentWeb.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255


		commentButton = (ImageButton) findViewById(R.id.news_detail_commentButton);
		commentEdit = (EditText) findViewById(R.id.news_detail_commentEdit);
		pariseBtn = (Button) mActivity.findViewById(R.id.news_detail_parise_btn);
		collectionBtn = (ImageButton) findViewById(R.id.news_detail_collect_btn);
		commentList = (NoScrollListView) findViewById(R.id.news_detail_commentList);
		news_detail_body_lay = (LinearLayout) findViewById(R.id.news_detail_body_lay);
		mDetailGallery = (DetailGallery) findViewById(R.id.a_news_detail_gallery);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.a_news_detail_g_rgroup);
		scrollView = (ScrollView) findViewById(R.id.a_news_detail_scroll);
		markerTv = (TextView) mActivity.findViewById(R.id.a_news_detail_marker);
		commentNullTv = (TextView) mActivity.findViewById(R.id.new_detail_comment_null_tv);
		
		String collectsStr = AppApplication.getInstance().getCollectsStr();
		// For example, with a collect string of ",3,12," and article id 12, the lookup of ",12,"
		// matches, so the red icon is shown.
		if(collectsStr.indexOf(","+newsDetailId+",")!=-1){
			setCollectSelected();
			collectStatus = true;
		}else {
			collectStatus = false;
		}
		share_wx_c_btn = (Button) mActivity.findViewById(R.id.news_detail_share_wx_c_btn);
		shareBtn = (ImageButton) findViewById(R.id.news_detail_shareButton); 
	}

	/**
	 * Besides the click handlers, many of these listeners call editFocusLose, which hides the
	 * keyboard and clears any pending reply target.
	 */
	private void initListener() {
		// 返回按钮事件
		news_detail_back_lay.setOnClickListener(new MOnClickListener());
		canelBtn.setOnClickListener(new MOnClickListener());
		commentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					commentEdit.requestFocus();
				} else {
					// Losing focus with an empty field resets the reply state. Typed text is kept,
					// along with its reply target.
					if (commentEdit.getText().toString().trim().equals("")) {
						editFocusLose();
					}
				}
			}
		});
		commentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// goLogin returns true after it has opened the login screen, so the comment is
				// sent only when a user is already logged in.
				if (!goLogin()) {
					sendComment();
				}
			}
		});

		contentWeb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editFocusLose();
			}
		});

		commentList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				editFocusLose();
			}
		});

		news_detail_body_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editFocusLose();
			}
		});

		collectionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!goLogin()) {
					// The isCollecting guard drops taps while a collect or cancel request is in
					// flight. Both response cases in mHandler clear it, on success and on failure.
					if (!isCollecting) {
						isCollecting = true;
						Map<String, String> param = new HashMap<String, String>();
						param.put("userId", AppApplication.getInstance().getLoginUser().getId());
						param.put("articleId", newsDetailId);
						// collectStatus decides the direction: an article that is not collected is
						// added, and a collected one is cancelled.
						if (!collectStatus) {
							// 收藏
							mServicesTool.doPostAndalysisData("/UserInfo/AddCollection", param, COLLECT_CODE);
						} else {
							// 取消收藏
							mServicesTool.doPostAndalysisData("/UserInfo/CancelCollection", param, MyCollectAct.COLLECT_DEL_CODE,500);
						}
					}
				}
			}
		});

		commentEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// The send key on the soft keyboard works the same way as the send button.
				if (arg1 == EditorInfo.IME_ACTION_SEND) {
					if (!goLogin()) {
						sendComment();
					}
				}
				// Returning false leaves the editor action to default handling as well.
				return false;
			}
		});
		//点赞
		pariseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!goLogin()){
					if(!isPraiseing){
						try {
						isPraiseing = true;
						int num = 0;
						if(detailInfo!=null&&detailInfo.getCommentNum()!=null){
							num = Integer.parseInt(detailInfo.getCommentNum());
						}
						// The label is built from the comment count field, the same one setView
						// shows as the praise count, raised by this praise.
						pariseBtn.setText((num+1)+"人点赞");
						Map<String, String> map = new HashMap<String, String>();
						map.put("articleId", newsDetailId);
						map.put("userId", AppApplication.getInstance().getLoginUser().getId());
						mServicesTool.doPostAndalysisData("/Article/AddPraise", map, NEWS_PRAISE_CODE);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		mDetailGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The modulo maps a gallery position onto an indicator button. For example, with 4
				// points, position 9 checks button 1.
				mRadioGroup.check(galleryAdapter.gallery_point[arg2
						% galleryAdapter.gallery_point.length].getId());
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		mDetailGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The same modulo picks the recommended article, so positions beyond the point
				// count wrap around to it.
				NewsShortInfo info = (NewsShortInfo) galleryAdapter
						.getItem(arg2 % galleryAdapter.gallery_point.length);
				String newsId = "," + info.getId() + ",";
				// 更新历史记录
				String historyStr = AppApplication.getInstance()
						.getHistoryStr();
				// The article is added to the read history only if its comma-wrapped id is not
				// already there. The DAO returns the new history string, which is stored back on
				// the app.
				if (historyStr == null || historyStr.indexOf(newsId) == -1) {
					NewsHistoryDao dao = new NewsHistoryDao(mActivity);
					historyStr = dao.updateUserHistory(newsId, historyStr);
					AppApplication.getInstance().setHistoryStr(historyStr);
					setTitleColor(arg2);
				}
				// The recommended article opens in a new instance of this screen, and this
				// instance finishes.
				Intent i = new Intent(mActivity, NewsDetailAct.class);
				i.putExtra("NEWS_ID", info.getId() + "");
				startActivity(i);
				finish();
			}
		});
		
		share_wx_c_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mShareTool.textAndPicShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});

		// Handled in onClick at the bottom of the class.
		shareBtn.setOnClickListener(this);
	}

	/**
	 * TimerTask runs on the timer's own thread, so it only posts a message. mHandler then moves
	 * the gallery on the main thread.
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
		// The first tick comes after 8 seconds, then one every 5 seconds.
		mTimer.schedule(task, 8000, 5000);
	}

	/**
	 * Praises the comment at an adapter position. A comment without a server id is one whose send
	 * has not been confirmed yet, so it cannot be praised. A comment whose id is already in the
	 * praise string sends nothing.
	 */
	public void praise(int position){
		if(!goLogin()){
			CommentInfo info = (CommentInfo) adapter.getItem(position);
			if(info.getId()!=null&&!info.getId().equals("")){
				String praisesStr = AppApplication.getPraisesStr();
				if(praisesStr.indexOf(","+info.getId()+",")==-1){
					Map<String, String> param = new HashMap<String, String>();
					param.put("userId", AppApplication.getInstance().getLoginUser().getId());
					param.put("commentId", info.getId());
					// The position string is sent as the request key so that a failure response
					// can clear that row's clicked flag.
					mServicesTool.doPostAndalysisKeyData("/UserInfo/AddPraise", param, PRAISE_CODE, position+"");
				}
			}else{
				ToastShowTool.myToastShort(mActivity, "当前评论发送失败！");
			}
		}else{
			// When the login screen is opened instead, the row's clicked flag is reset, since no
			// praise was sent.
			adapter.isClicked.put(position, false);
		}
	}

	/**
	 * Returns true only when no user is logged in. It then opens LoginAct for result, and
	 * onActivityResult handles the return under LOGIN_CODE.
	 */
	private boolean goLogin() {
		boolean needsLogin = false;
		User user = AppApplication.getInstance().getLoginUser();
		if (user == null) {
			startActivityForResult(new Intent(mActivity, LoginAct.class),
					LOGIN_CODE);
			needsLogin = true;
		}
		return needsLogin;
	}

	/**
	 * 获取新闻数据
	 */
	private void getData() {
		// This dialog stays up across the detail and comment requests, and the GET_NEW_REVIEW_CODE
		// case closes it.
		ProgressDialogTool.getInstance(mActivity, true, false).showDialog(
				"加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", newsDetailId);
		mServicesTool.doGetAndalysisData("/Article/Detail/", params,
				GET_NEWS_DETAIL_CODE, false);
	}

	/**
	 * Scrolls by the marker's screen Y minus 550. For example, a marker at 1200 scrolls down by
	 * 650, and a marker at 300 scrolls up by 250.
	 */
	private void goHeadY() {
		int[] location = new int[2];
		markerTv.getLocationOnScreen(location);
		int y = location[1] - 550;
		scrollView.scrollBy(0, y);
	}

	/**
	 * 页面展示处理
	 * @param info
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setView(NewsDetailInfo info) {
		titleTv.setText(info.getTitle());
		// The server time is parsed with the pattern "yyyy-MM-dd HH:mm:ss", then formatted for
		// display by DateCommon.
		dateTv.setText(DateCommon.formatDateBefor(DateCommon.convertString(info.getCreateTime(), "yyyy-MM-dd HH:mm:ss")));
		sourceTv.setText(info.getSource());
		if(info.getCommentNum()!=null){
			// The praise label shows the commentNum field.
			pariseBtn.setText(info.getCommentNum()+"人点赞");
		}
		try{
			// The article HTML is loaded with no base URL, and any exception in the WebView setup
			// is only logged.
			contentWeb.loadDataWithBaseURL(null, info.getContents(), "text/html", "utf-8", null);
	        contentWeb.getSettings().setJavaScriptEnabled(true);
	        contentWeb.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);  
	        contentWeb.setWebChromeClient(new WebChromeClient());
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 发送评论非空验证
	 */
	private boolean verification() {
		// Whitespace-only input counts as empty, so nothing is sent and a toast is shown.
		if (commentEdit.getText().toString().trim().equals("")) {
			ToastShowTool.myToastShort(mActivity, "发送内容不能为空！");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A return from the login screen with result code 1 redraws the comment list. Any other
		// request code is passed to the share SDK's SSO handler.
		if(requestCode == LOGIN_CODE){//登陆返回  
			if(resultCode ==1){
				adapter.notifyDataSetChanged();
			}
		} else if (mController != null) {
            /**使用SSO授权必须添加如下代码 */
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
            		requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
		// Runs for every result, so a dialog left open while another screen was in front gets
		// closed.
		ProgressDialogTool.getInstance(mActivity).dismissDialog();
	}

	/**
	 * Called with the parent comment's id and list index, plus the user being replied to.
	 * sendComment reads these fields to build a reply instead of a top-level comment.
	 */
	public void replyEditFocus(String pid, String replyUserId, String replyName, int index) {
		InputMethodManager inputManager = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard if it is hidden, so that the user can type the reply
		// straight away.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		commentEdit.requestFocus();
		if (replyName != null) {
			commentEdit.setHint("回复:" + replyName);
		} else {
			commentEdit.setHint("追加回复");
		}
		this.pid = pid;
		this.replyUserId = replyUserId;
		this.replyName = replyName;
		this.replyIndex = index;
	}

	/**
	 * Clearing replyIndex and pid makes the next send a top-level comment.
	 */
	public void editFocusLose() {
		// Every focus reset starts here, including the one after each send. The input text and
		// reply target are both lost.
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

	/**
	 * Maps the PostId of each sent top-level comment to the value count had when it was added. It
	 * is read when the server's answer comes back.
	 */
	private Map<String, Integer> sentCountMap;
	/** Sent replies by the PostId they were sent with, until the server confirms their id. */
	private Map<String, CommentInfo> replyMap = new HashMap<String, CommentInfo>();

	/**
	 * 发送评论服务
	 */
	private void sendComment() {
		// Non-null here because both callers run goLogin first.
		User user = AppApplication.getInstance().getLoginUser();
		if (verification()) {
			// 评论对象信息修改
			CommentInfo commentInfo = new CommentInfo();
			String name = user.getUsername();
			String contents = commentEdit.getText().toString().trim();
			// Users without a username are shown by their mobile number.
			if(name == null || name.equals("")){
				name = user.getMobile();
			}
			Map<String, String> param = new HashMap<String, String>();

			// 评论文章ID
			param.put("ArticleId", newsDetailId);
			// 评论内容
			param.put("Contents", contents);
			// 父评论ID
			if (pid != null) {
				param.put("ParentId", pid);
				commentInfo.setParentId(pid);
			}
			// 用户ID
			param.put("UserId", user.getId());
			// 用户名
			param.put("Username", name);
			param.put("Photo", user.getPhoto());

			// 回复用户ID
			if (replyUserId != null && !user.getId().equals(replyUserId)) {
				param.put("ReplyId", replyUserId);
				commentInfo.setReplyId(replyUserId);
			}
			// 回复用户名
			if (replyName != null && !replyName.equals(user.getUsername())) {
				param.put("ReplyName", replyName);
				commentInfo.setReplyName(replyName);
			}
			commentInfo.setArticleId(newsDetailId);
			commentInfo.setContents(contents);
			commentInfo.setCreateTime(DateCommon.getVolleyCurrentDateStr());
			commentInfo.setPhoto(user.getPhoto());

			commentInfo.setUserId(user.getId());
			commentInfo.setUsername(name);

			// 评论添加
			if (replyIndex > -1) {
				// A reply is added under its parent at replyIndex, and its PostId is kept in
				// replyMap so that the server's answer can give it an id.
				replyComment(commentInfo);
				String uuid = UUID.randomUUID().toString();
				replyMap.put(uuid, commentInfo);
				param.put("PostId", uuid);

			} else {
				// count starts at the loaded comment total and grows by one per sent top-level
				// comment, which keeps the sentCountMap offsets in step with the adapter size.
				count++;
				String uuid = UUID.randomUUID().toString();
				sentCountMap.put(uuid, count);
				param.put("PostId", uuid);
				commentInfo.setPostId(uuid);
				// A top-level comment appears before the server confirms it, and then the screen
				// scrolls down to it.
				adapter.addData(commentInfo);
				adapter.notifyDataSetChanged();
				goHeadY();
			}

			// The PostId in the params lets the SEND_COMMENT_CODE case match the answer to the
			// local item.
			mServicesTool.doPostAndalysisData("/Comment/Write", param, SEND_COMMENT_CODE);
			// This comes after the text has been read and replyIndex has been used, because it
			// clears both.
			editFocusLose();
			replyIndex = -1;
		}
	}

	/**
	 * 回复评论
	 */
	private void replyComment(CommentInfo info) {
		// The reply goes into the parent comment's children list at replyIndex.
		adapter.addReplyComment(info, replyIndex);
		List<CommentInfo> replyLists = adapter.getData().get(replyIndex).getChildren();
		// Once a parent has five or more replies, its reply list is marked as expanded so the new
		// reply can be seen.
		if (replyLists.size() >= 5) {
			setReplyIsSpread(replyIndex, true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 点击隐藏虚拟键盘
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a touch-down is checked, and only when isShouldHideInput says the touch falls
		// outside the focused input's vertical band.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();// 当前获取焦点view
			if (isShouldHideInput(v, ev)) {// 是否隐藏
				editFocusLose();
			}
			return super.dispatchTouchEvent(ev);// 自己主动派发事件
		}
		// For events other than touch-down, this matches what the Activity base dispatch does: the
		// window gets the event first, then onTouchEvent.
		return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);// 组件主动联系
	}

	/**
	 * 判断当前触屏对象是否为控件
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Only the comment field or send button counts, and only their vertical extent is checked.
		// For example, with top 1700 and height 120, a touch at y 1750 keeps the keyboard and one
		// at y 900 hides it.
		if (v != null
				&& (v.getId() == R.id.news_detail_commentEdit || v.getId() == R.id.news_detail_commentButton)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			// The comparisons are strict, so a touch exactly on the top or bottom edge counts as
			// outside.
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
		// Inflates the shared main menu.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Used for both back controls, each of which just finishes the activity.
	 */
	private class MOnClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			mActivity.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the share button is registered with this listener, so it is the only case.
		switch (v.getId()) {
			case R.id.news_detail_shareButton:
				mShareTool.showShareLay();
				break;
		}
	}

	private Button share_wx_c_btn;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics sessions are opened in onResume and closed in onPause.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * The recommendation gallery, which the timer ticks advance.
	 */
	Gallery mDetailGallery;// 滑动效果对象

	RadioGroup mRadioGroup;

	private NewsDetailGalleryAdapter galleryAdapter;
	RelativeLayout shareConetntLay;
	
	/**
	 * Handles a successful detail response. It fills the views, sets the share content, then sends
	 * the comment-list and recommendation requests, whose answers come back to mHandler.
	 */
	private void getDetailDataHanlder(Message msg){
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) msg.obj;
		Gson gson = new Gson();
		Type detailType = new TypeToken<NewsDetailInfo>() {
		}.getType();
		detailInfo = gson.fromJson(map.get("data"), detailType);
		setView(detailInfo);
		//分享处理
		String imageUrl = mShareTool.getPhoto(detailInfo);
		// The article title is passed as both the share title and the share text.
		mShareTool.setShareContent(imageUrl,"http://app.news-share.example/article/ShareDetails?id="+newsDetailId,detailInfo.getTitle(),detailInfo.getTitle());
		// 获取新闻评论
		Map<String, String> reviewParams = new HashMap<String, String>();
		reviewParams.put("articleId", newsDetailId);
		mServicesTool.doPostAndalysisData("/Comment/GetList", 
				reviewParams, GET_NEW_REVIEW_CODE);
		
		// 获取推荐新闻列表
		Map<String, String> recommendParams = new HashMap<String, String>();
		recommendParams.put("categoryId", detailInfo.getCategoryId());
		recommendParams.put("id", detailInfo.getId()+"");
		// Recommendations are asked for by this article's category and id.
		mServicesTool.doGetAndalysisData("/Article/ArticleRecommend", 
				recommendParams, GET_NEWS_RECOMMEND_CODE, false);
		
		try{
		// Opening the article clears its cached notification and updates the launcher badge count.
		// A failure here is logged locally, so it never reaches the handler's outer catch.
		NotifyNumDao dao = new NotifyNumDao(mActivity);
		dao.deleteCache("article", detailInfo.getId()+"");
		BadgeUtil.setBadgeCount(mActivity, dao.getCount());
		} catch(Exception e){
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onDestroy() {
		// Stops the timer so it posts no gallery ticks after the screen is gone.
		super.onDestroy();
		// mTimer is null if no recommendation response ever arrived.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
