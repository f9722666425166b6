/*
 * Shows a pull-to-refresh list of user-published posts, or the user's collected posts when built
 * with the collect flag, and starts the row actions: opening detail, praising, sharing and
 * browsing pictures. Pages are requested through mServicesTool, and its replies arrive as messages
 * at mHandler. The same handler also advances to the next page when the last item becomes visible,
 * and it applies praise replies to the visible rows. Results from child screens reach
 * onActivityResult either directly or relayed by the broadcast receiver, which is registered in
 * onCreateView and unregistered in onDestroyView. Actions that need a user open the login screen
 * first, with a request code that tells onActivityResult what to do when login returns.
 */
package com.zennelio.news.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennelio.news.CustomNewsDetailAct;
import com.zennelio.news.LoginAct;
import com.zennelio.news.PicsBrowseActivity;
import com.zennelio.news.PublishWXAct;
import com.zennelio.news.R;
import com.zennelio.news.adapter.PublishFregmentAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.zennelio.news.tool.ListViewLoadedFailHandler;
import com.zennelio.news.tool.MessageHandlerTool;
import com.zennelio.news.tool.PullTool;
import com.zennelio.news.tool.UMShareTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pri.zxw.library.base.MyPullToRefreshBaseFragment;
import pri.zxw.library.entity.User;
import pri.zxw.library.tool.AppConstantError;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.WebGetDataTool;

public class PublishFragment extends MyPullToRefreshBaseFragment<CustomNewsShortInfo>{
	private Activity mActivity;
	private View mView;
	public static final String PUBLISH_FRAGMENT_ON_ACTIVITY_RESULT = "PUBLISH_FRAGMENT_ON_ACTIVITY_RESULT";
	public static final String SHARE_REQUEST_KEY = "share_request_key";
	public static final String RESULT_CODE_KEY = "result_Code_KEY";
	public static final int PULLCODE = 5634;
	private static final int GET_PUBLISH_CODE = 6542;
	private static final int PUBLISH_CODE = 6548;
	private static final int PRAISE_CODE = 9543;
	public static final int SHARE_CODE = 6729;
	private static final int LOGIN_CODE = 1541;
	private static final int LOGIN_PUBLISH_CODE = 1542;
	public static final int CUSTOM_NEWS_DETAIL_CODE = 8426;
	public static final String CUSTOM_NEWS_POSITION_KEY = "CUSTOM_NEWS_POSITION_KEY";
	public static final String CUSTOM_NEWS_COMMENT_NUM_KEY = "CUSTOM_NEWS_Comment_num_KEY";
	public static final String CUSTOM_NEWS_INFO_KEY = "CUSTOM_NEWS_INFO_KEY";
	public static final String CUSTOM_NEWS_IS_COMMENT_KEY = "custom_news_is_comment_key";
	public static final String PICS_KEY = "PICS_KEY";
	public static final String PICS_POSITION = "PICS_POSITION";
	private static final String IS_COLLECT_KEY = "is_collect";
	private PullToRefreshListView mListView;
	private ServicesTool mServicesTool;
	private PublishFregmentAdapter mAdapter;
	private ImageView emptyImg;
	private boolean isFirstLoad = true;
	private boolean isCollect = false;//是否是收藏页面
	private TextView publishTv;// 发布按钮
	private MessageHandlerTool handlerTool;
	private UMSocialService mController;
	private UMShareTool mShareTool;
	RelativeLayout headLay; // 头部布局对象
	RelativeLayout bottomLay; // 底部
	private TextView lvLoadStrTv;// 加载提示
	ListView lv;
	/**
	 * Filled by praise() with each post id it sends a praise request for, mapped to that post's
	 * adapter position.
	 */
	public Map<String,Integer> idPositionMap;//点赞新闻ID对应的position
	/**
	 * Cleared after the first timeout retry, so a timeout on the retried request falls through to
	 * normal handling instead of requesting again.
	 */
	boolean isRequest = true; //超时后是否允许重新请求一次
	public PublishFragment() {
		
	}
	
	/**
	 * true hides the header and loads the collection list instead of the news list. The flag is
	 * kept in the arguments, so a fragment the system restores keeps it.
	 */
	public PublishFragment(boolean isCollect) {
		Bundle args = new Bundle();
		args.putBoolean(IS_COLLECT_KEY, isCollect);
		setArguments(args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// A fragment made with the no-argument constructor has no arguments and so shows the news
		// list.
		isCollect = getArguments() != null && getArguments().getBoolean(IS_COLLECT_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The calls below depend on their order. initView must find mListView before initTool
		// gives it an adapter, and initTool must create mServicesTool and the footer before
		// initData sends the first request.
		mView = inflater.inflate(R.layout.fragment_publish, container, false);
		initView(mView);
		initTool();
		initData();
		addListener();
		registerBoradcastReceiver();
		return mView;
	}
	
	private void setFoot() {
		// The footer goes on the inner ListView. bottomLay and lvLoadStrTv are kept because
		// mHandler shows, hides and relabels them during load-more.
		PullTool pullTool = new PullTool(this, mActivity, mListView);
		lv = mListView.getRefreshableView();
		pullTool.addFooter(lv);
		bottomLay = pullTool.getBottomLay();
		lvLoadStrTv = pullTool.getLvLoadStrTv();
	}
	private void initView(View view) {
		publishTv = (TextView) view.findViewById(R.id.f_publish_tv);
		mListView = (PullToRefreshListView) view.findViewById(R.id.f_publish_lv);
		emptyImg = (ImageView) view.findViewById(R.id.f_publish_empty);
		headLay = (RelativeLayout) view.findViewById(R.id.f_publish_head_lay);
		TextView textView = (TextView) view.findViewById(R.id.f_publish_head_title);
		// The custom font is applied only to the header title, and the whole header is hidden in
		// collect mode.
		Typeface typeFace =Typeface.createFromAsset(mActivity.getAssets(), "font/sszhjt.ttf"); 
		textView.setTypeface(typeFace);
		if(isCollect == true){
			headLay.setVisibility(View.GONE);
		}
	}
	private void initTool() {
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, mActivity, mHandler);
		// The adapter gets this fragment, and the public methods below that take a position expect
		// adapter positions, not raw list positions.
		mAdapter = new PublishFregmentAdapter(mActivity,true,this);
		mListView.setAdapter(mAdapter);
		handlerTool = new MessageHandlerTool(false);
		setFoot();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mShareTool = new UMShareTool(mController, mActivity, mView);
		idPositionMap = new HashMap<String, Integer>();
	}
	private void addListener() {
		publishTv.setOnClickListener(new View.OnClickListener() {// 发布微信
			@Override
			public void onClick(View v) {
				// goLogin returns true after opening the login screen, and its LOGIN_PUBLISH_CODE
				// result later starts publishing from onActivityResult. When already logged in,
				// the publish screen is started through the activity, so its result is delivered
				// to the host activity's onActivityResult.
				if(!goLogin(LOGIN_PUBLISH_CODE)){ 
					mActivity.startActivityForResult(new Intent(mActivity, PublishWXAct.class), PUBLISH_CODE);
				}
				
			}
		});
		mListView.enableUpdateLoadDate(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				 // Position 0 is the pull header; the loading footer after the posts opens nothing.
				 if (position - 1 >= mAdapter.getCount()) {
					 return;
				 }
				 comment(position - 1, false);
				 //进入点击进入文章详细界面设置文章浏览数加一
			}
		});
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Load-more does not run inside the listener; it is queued to mHandler as
				// PULLCODE.
				Message msg = new Message();
				msg.what = PULLCODE;
				mHandler.sendMessage(msg);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state change marks the adapter as scrolling. Only on idle is the flag
				// cleared and each visible child refreshed through setTypeImg, which receives the
				// child's index among visible views, not its adapter position.
				mAdapter.setIsScrolling(true);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mAdapter.setIsScrolling(false);
					int count = view.getChildCount();
					for (int i = 0; i < count; i++) {
						mAdapter.setTypeImg(view.getChildAt(i),i);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mListView.setEmptyView(emptyImg);
		emptyImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the empty image starts a refresh as if the user had pulled.
				mListView.setRefreshing(true);
			}
		});
		super.initListener(mListView,mAdapter,PullToRefreshBase.Mode.PULL_FROM_START );
	}
	
	private void initData(){
		getWebData();
	}

	// 获取子activity返回值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == PRAISE_CODE) {
			// Reached when login was opened from praise(). Clearing isPraiseings and redrawing
			// lets every row be praised again.
			mAdapter.isPraiseings.clear();
			mAdapter.notifyDataSetChanged();
		}else if (requestCode == PUBLISH_CODE) {
			// A result code of 0 with data refreshes the list only when the Result extra is 1. Any
			// other result code refreshes unconditionally.
			if (resultCode==0 && data != null ) {
				int result = data.getIntExtra("Result", -1);
				if (result == 1) {
					mListView.setRefreshing(true);
				}
			} else {
				mListView.setRefreshing(true);
			}
		} else if(requestCode == LOGIN_PUBLISH_CODE && resultCode == 1) {//登录成功后发布
			mAdapter.notifyDataSetChanged();
			startActivityForResult(new Intent(mActivity, PublishWXAct.class), PUBLISH_CODE);
			
		} else if(requestCode == LOGIN_CODE && resultCode == 1) {
			getWebData();
		} else if (requestCode == CUSTOM_NEWS_DETAIL_CODE&& resultCode == 1) {
			// The detail screen sends back the row position and the new comment count, and only
			// that row's holder text is updated, without reloading the list.
			int position = data.getIntExtra(CUSTOM_NEWS_POSITION_KEY, -1);
			String commentNum = data.getStringExtra(CUSTOM_NEWS_COMMENT_NUM_KEY);
			PublishFregmentAdapter.ViewHolder holder = mAdapter.getItemView(position);
			holder.commentNum.setText(commentNum);
		} else {
			// Unmatched codes, including -1 from a broadcast that lacks the extras, are handed to
			// the social SDK's SSO handler for that code, if one exists. The progress dialog is
			// then dismissed.
			if (mController != null) {
				// 根据requestCode获取对应的SsoHandler
				UMSsoHandler ssoHandler = mController.getConfig()
						.getSsoHandler(requestCode);
				if (ssoHandler != null) {
					ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
			 ProgressDialogTool.getInstance(mActivity).dismissDialog();
		}
	}

	@Override
	public void getWebData() {
		// The progress dialog is shown only on the first request of this fragment and is dismissed
		// when mHandler handles GET_PUBLISH_CODE.
		if (isFirstLoad) {
			ProgressDialogTool.getInstance(mActivity).showDialog("加载中...");
			isFirstLoad = false;
		}
		Map<String, String> param = new HashMap<String, String>();
		// Spaces in startDate become "+" before it is sent as the time parameter. The result is
		// stored back into the field, so later pages reuse the same value.
		startDate = startDate.replace(" ", "+");
		param.put("time", startDate);
		// Both lists reply with GET_PUBLISH_CODE, but the collection endpoint takes the page
		// number as index and the news endpoint takes it as page.
		if(isCollect){
			param.put("index", cur_page+"");
			mServicesTool.doGetAndalysisData("/NewsCollection/GetCollectionList",
					param, GET_PUBLISH_CODE, 800L);
		}else {
			param.put("page", cur_page+"");
			mServicesTool.doGetAndalysisData("/News/List",
					param, GET_PUBLISH_CODE, 800L);
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_PUBLISH_CODE:
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					// A timeout on a failed reply triggers one silent re-request of the same page,
					// and the reply to that request is handled here again.
					if(msg.arg1 ==0 && msg.arg2 == AppConstantError.WEB_TIMEOUT && isRequest) {
						isRequest = false;
						getWebData();
						break;
					}
					Type type = new TypeToken<List<CustomNewsShortInfo>>() {
					}.getType();
					// handlerTool parses the reply as a list of CustomNewsShortInfo into the
					// adapter and reports success and whether any items came back.
					MessageHandlerTool.MessageInfo ret = handlerTool.handler(msg,
							PublishFragment.this, mAdapter, mListView, type);// 消息分析
					// When the up flag is set the load was a refresh, so only the refresh time is
					// updated. A load-more hides the footer instead, and shows the end text when
					// the request succeeded but returned nothing.
					if (getUpfalg()) {
						 // 设置刷新时间
						mListView.setLoadDate(System.currentTimeMillis());
					}else {
						bottomLay.setVisibility(View.GONE);
						if(ret.getIsSuccess()&&!ret.getIsHashValue()) {
							lvLoadStrTv.setText(R.string.refresh_end);
						}else {
							lvLoadStrTv.setText(R.string.loading);
						}
					}
					ListViewLoadedFailHandler.setEmptyImg(handlerTool, emptyImg);
					ProgressDialogTool.getInstance(mActivity).dismissDialog();
					break;
				case PULLCODE:
					// Example: when the last item shows on page 1, cur_page becomes 2, the up flag
					// is cleared so the reply is handled as load-more, and the list jumps to the
					// visible footer while page 2 is requested.
					bottomLay.setVisibility(View.VISIBLE);
					cur_page = cur_page + 1;
					setUpfalg(false);
					lv.setSelection(lv.getCount()); //直接出现底部
					getWebData();
					break;
				case PRAISE_CODE:
					
					// The key is the position string that praise() passed with the request.
					// Without a key the reply updates no row.
					String key = msg.getData().getString("key");
					int positionKey = -1;
					if(key != null) {
						positionKey = Integer.parseInt(key);
					}
					if(msg.arg1 == 1) {
						@SuppressWarnings("unchecked")
						Map<String,String> map = (Map<String, String>) msg.obj;
						String id = "";
						String praiseNum = "";
						try {
							// If parsing fails, id and praiseNum stay empty, and the empty id is
							// still recorded as praised.
							JSONObject jsonObj = new JSONObject(map.get("data"));
							id = jsonObj.getString("newsId");
							praiseNum = jsonObj.getString("praiseNum");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The id is stored wrapped in commas, matching the search in praise().
						AppApplication.addCustomNewsPraises(","+id+",");
						if(positionKey != -1) {
							PublishFregmentAdapter.ViewHolder views = mAdapter.getItemView(positionKey);
							// The setImageResource call swaps the row's praise image, the
							// praiseNum line writes the new count, and the "1" tag marks the row's
							// praise image as praised.
							views.praiseImg.setImageResource(R.drawable.zambia1_3x_33);
							views.praiseNum.setText(praiseNum);
							views.praiseImg.setTag("1");
						}
					}else {
						if(positionKey != -1) {
							// On failure the row's isPraiseings entry is set back to false before
							// the error prompt is shown.
							mAdapter.isPraiseings.put(positionKey, false);
						}
						handlerTool.requestResultPrompt(msg, mActivity, "点赞出现异常！");
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while handling a message is printed, and the dialog is dismissed
				// so it cannot stay on screen.
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			}
		}
	};
	
	
	
	public String getFragmentName() {
		return PublishFragment.class.getSimpleName();
	}
	
	@Override
	public boolean getIsSpecial() {
		return false;
	}

	@Override
	protected void initTool(PullToRefreshBase pullToRefreshBase,
			WebGetDataTool wgdTool) {
		
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Relays a result to onActivityResult using the request and result codes carried as
			// extras, each defaulting to -1.
			if(intent.getAction().equals(PUBLISH_FRAGMENT_ON_ACTIVITY_RESULT)) 
			{
				 int requestCode = intent.getIntExtra(SHARE_REQUEST_KEY, -1);
				 int resultCode = intent.getIntExtra(RESULT_CODE_KEY, -1);
				 PublishFragment.this.onActivityResult(requestCode, resultCode, intent);
			}
		}
	};
	
	public void showShare(int position) {
		CustomNewsShortInfo info = mAdapter.getItem(position);
		String id = info.getId();
		String imageUrl = mShareTool.getPhoto(info);
		shareConfig(id);
		// The share link is built from the post id. The image, title and text come from the post
		// at this position.
		mShareTool.setShareContent(imageUrl, "http://app.example/News/ShareNews?id=" + id, info.getTitle(), info.getContents());
		mShareTool.showShareLay();
	}
	
	public void praise(int position) {
		if(!goLogin(PRAISE_CODE)) {
			CustomNewsShortInfo info = mAdapter.getItem(position);
			String praisesStr = AppApplication.getCustomNewsPraises();
			// The search uses commas on both sides so ids do not match partially: a stored ",112,"
			// does not match post 12 because ",12," is searched. An already-praised post sends
			// nothing.
			if(praisesStr.indexOf(","+info.getId()+",") == -1) {//没点赞
				idPositionMap.put(info.getId(), position);
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", AppApplication.getInstance().getLoginUser().getId());
				param.put("newsId", info.getId());
				// The position travels as the request key and comes back in mHandler's PRAISE_CODE
				// branch to find the row.
				mServicesTool.doPostAndalysisKeyData("/News/AddPraise", param, PRAISE_CODE, position+"");
			}
		}
		
	}
	
	public void comment(int position,boolean isComment) {
		CustomNewsShortInfo info = mAdapter.getItem(position);
		int browseNum = 0;
		// The browse count is raised locally before the detail screen opens. Example: "7" becomes
		// 8 and the row shows the browse label followed by ":8". A null count is stored as "0",
		// and a non-numeric count throws NumberFormatException.
		if(info.getBrowseNum() != null) {
			browseNum = Integer.parseInt(info.getBrowseNum());
			browseNum = browseNum+1;
		}
		info.setBrowseNum(browseNum+"");//浏览数加一
		Intent intent = new Intent(mActivity, CustomNewsDetailAct.class);
		intent.putExtra(CUSTOM_NEWS_INFO_KEY, info);
		intent.putExtra(CUSTOM_NEWS_POSITION_KEY, position);
		intent.putExtra(CUSTOM_NEWS_IS_COMMENT_KEY, isComment);
		PublishFregmentAdapter.ViewHolder views = mAdapter.getItemView(position);
		String browseNumStr = this.getResources().getString(R.string.str_browse_num);
		views.browseBtn.setText(browseNumStr+":"+browseNum);
		startActivityForResult(intent, CUSTOM_NEWS_DETAIL_CODE);
	}
	
	private void shareConfig(String id) {
		mShareTool.setShareConfig("http://app.example/News/ShareNews?id=" + id);
	}
	
	public void showPicsBrowse(int potision,int imgsPosition) {
		CustomNewsShortInfo info = mAdapter.getItem(potision);
		Intent intent = new Intent(mActivity, PicsBrowseActivity.class);
		// The row position is sent as ID, together with the index of the tapped image and the
		// post's photo value.
		intent.putExtra("ID", potision);
		intent.putExtra(PICS_POSITION, imgsPosition);
		intent.putExtra(PICS_KEY, info.getPhoto());
		startActivity(intent);
	}
	
	private boolean goLogin() {
		return goLogin(-1);
	}
	private boolean goLogin(int code) {
		User user = AppApplication.getInstance().getLoginUser();
		boolean isGo = false;
		// Returns true only when no user is logged in, after starting login with the given code,
		// or with LOGIN_CODE when the code is -1.
		if(user == null) {
			if(code == -1) {
				startActivityForResult(new Intent(mActivity, LoginAct.class),
						LOGIN_CODE);
			}else {
				startActivityForResult(new Intent(mActivity, LoginAct.class),
						code);
			}
			isGo = true;
		}
		return isGo;
	}
	
	 public void registerBoradcastReceiver(){
	        IntentFilter myIntentFilter = new IntentFilter();
	        myIntentFilter.addAction(PUBLISH_FRAGMENT_ON_ACTIVITY_RESULT);
	        //注册广播        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	        	mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
	        } else {
	        	mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	        }
	    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView registers the receiver again for a new view.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}
	
}
