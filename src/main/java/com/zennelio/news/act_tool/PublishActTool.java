/*
 * Runs a pull-to-refresh swipe list of either the user's own posted news or their collected news,
 * chosen by isCollect. getWebData sends a paged request through ServicesTool, and the reply
 * arrives on the caller's Handler. The host must forward those Messages to handleMessage, which
 * merges pages into PublishToolAdapter, updates the footer and applies praise and delete results
 * to rows. Row actions (praise, del, comment, showShare, showPicsBrowse) either send requests or
 * start activities, so the host must also forward onActivityResult here. Construction order
 * matters: fields are stored first, then views are found, then tools and listeners are set up,
 * then the first page is fetched.
 */
package com.zennelio.news.act_tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.zennelio.news.adapter.PublishToolAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.zennelio.news.tool.ListViewLoadedFailHandler;
import com.zennelio.news.tool.MessageHandlerTool;
import com.zennelio.news.tool.PullTool;
import com.zennelio.news.tool.UMShareTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipe_menu.BaseSwipeListViewListener;
import com.handmark.pulltorefresh.library.swipe_menu.SwipeListView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pri.zxw.library.base.MyPullToRefreshBaseInterface;
import pri.zxw.library.entity.User;
import pri.zxw.library.tool.AppConstantError;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;

/**
 * Helper owned by an activity or fragment; it keeps no Handler of its own and depends on the owner
 * to route messages and activity results back to it.
 */
public class PublishActTool {
	/**
	 * Owner's Handler; ServicesTool replies and the last-item paging event are posted here, so the
	 * owner must pass them on to handleMessage.
	 */
	private Handler mHandler;
	/** 上拉加载下一页标示 */
	public static final int PULLCODE = 5634;
	/**
	 * PUBLISH_CODE and LOGIN_CODE are activity request codes matched in onActivityResult;
	 * PRAISE_CODE and DEL_CODE are Message.what values matched in handleMessage.
	 */
	private static final int PUBLISH_CODE = 6548;
	private static final int LOGIN_CODE = 1542;
	private static final int PRAISE_CODE = 9543;
	private static final int DEL_CODE = 1593;

	/** 获取数据标示 */
	private static final int GET_PUBLISH_CODE = 6542;

	/** 分享标示 */
	public static final int SHARE_CODE = 6729;

	/** 该类是否第一次加载数据 */
	private boolean isFirstLoad = true;
	private PullToRefreshSwipeListView mListView;
	private UMShareTool mShareTool;
	ListView lv;
	public static final String CUSTOM_NEWS_POSITION_KEY = "CUSTOM_NEWS_POSITION_KEY";
	public static final String CUSTOM_NEWS_ID_KEY = "CUSTOM_NEWS_ID_KEY";
	public static final String CUSTOM_NEWS_COMMENT_NUM_KEY = "CUSTOM_NEWS_Comment_num_KEY";
	public static final String CUSTOM_NEWS_INFO_KEY = "CUSTOM_NEWS_INFO_KEY";
	public static final String CUSTOM_NEWS_IS_COMMENT_KEY = "custom_news_is_comment_key";
	public static final int CUSTOM_NEWS_DETAIL_CODE = 8426;
	public static final String PUBLISH_FRAGMENT_ON_ACTIVITY_RESULT = "PUBLISH_FRAGMENT_ON_ACTIVITY_RESULT";
	public static final String RESULT_CODE_KEY = "result_Code_KEY";
	public static final String PICS_KEY = "PICS_KEY";
	public static final String SHARE_REQUEST_KEY = "share_request_key";
	/**
	 * Holds the current page, the start date and the up flag, which decide whether a reply
	 * replaces the list or is appended to it.
	 */
	private MyPullToRefreshBaseInterface myPullToRefreshBase;
	private Activity mActivity;
	/**
	 * Maps a news id to the adapter position it had when praise or del sent its request; created
	 * in initTool.
	 */
	public Map<String, Integer> idPositionMap;
	private ImageView emptyImg;
	private MessageHandlerTool handlerTool;
	private PublishToolAdapter mAdapter;
	private ServicesTool mServicesTool;
	private UMSocialService mController;

	public PullToRefreshAdapterViewBase<? extends ListView> getListView() {
		return mListView;
	}

	private View mView;
	RelativeLayout headLay, bottomLay;
	private TextView publishTv, lvLoadStrTv;
	/**
	 * Switches the endpoints and the page parameter name, hides the header, and makes deletes also
	 * remove the id from the stored collection string.
	 */
	private boolean isCollect = false;

	/**
	 * Activity-hosted variant: views are looked up in the activity's content, and mView stays
	 * null.
	 */
	public PublishActTool(MyPullToRefreshBaseInterface myPullToRefreshBase,
			PullToRefreshSwipeListView mListView, Activity mActivity,
			Handler mCustomNewsHandler, boolean isCollect) {
		// 初始化UI
		initProperty(myPullToRefreshBase, mListView, mActivity,
				mCustomNewsHandler, isCollect);
		// Must run before init, because setFoot and addListener use the views found here.
		initView();
		init(myPullToRefreshBase, mListView, mActivity, mCustomNewsHandler,
				isCollect);
	}

	/**
	 * View-hosted variant: views are searched inside the given view, which is also handed to the
	 * share tool.
	 */
	public PublishActTool(MyPullToRefreshBaseInterface myPullToRefreshBase,
			PullToRefreshSwipeListView mListView, Activity mActivity,
			View view, Handler mCustomNewsHandler, boolean isCollect) {
		// 给view赋值
		this.mView = view;
		// 初始化UI属性
		initProperty(myPullToRefreshBase, mListView, mActivity,
				mCustomNewsHandler, isCollect);
		// 初始化ui
		initView(mView);
		init(myPullToRefreshBase, mListView, mActivity, mCustomNewsHandler,
				isCollect);
	}

	/**
	 * isCollect has to be stored here before initView reads it to hide the header.
	 */
	private void initProperty(MyPullToRefreshBaseInterface myPullToRefreshBase,
			PullToRefreshSwipeListView mListView, Activity mActivity,
			Handler mCustomNewsHandler, boolean isCollect) {
		// 该类Activity
		this.mActivity = mActivity;
		// 上拉刷新实例
		this.myPullToRefreshBase = myPullToRefreshBase;

		// 该类Handler
		this.mHandler = mCustomNewsHandler;
		this.isCollect = isCollect;
	}

	/**
	 * initTool must come first so that the adapter, footer and ServicesTool exist before
	 * addListener attaches them and getWebData sends the first request.
	 */
	private void init(MyPullToRefreshBaseInterface myPullToRefreshBase,
			PullToRefreshSwipeListView mListView, Activity mActivity,
			Handler mCustomNewsHandler, boolean isCollect) {
		// 配置数据
		initTool();
		// 添加监听器
		addListener();
		// 获取网络数据
		getWebData();
	}

	public PublishToolAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Any exception in a branch is caught and the progress dialog is dismissed, so a bad reply
	 * cannot leave the dialog on screen.
	 */
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// Paging: the page goes up by one (e.g. 1 to 2), the up flag is cleared so the reply
			// is appended, and the list jumps to its last row so the loading footer shows.
			case PULLCODE:
				bottomLay.setVisibility(View.VISIBLE);
				myPullToRefreshBase
						.setCur_page(myPullToRefreshBase.getCur_page() + 1);
				myPullToRefreshBase.setUpfalg(false);
				lv.setSelection(lv.getCount());
				getWebData();
				break;
			case GET_PUBLISH_CODE:
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				// The first timeout with arg1 0 triggers one silent retry; isRequest is then
				// false, so later timeouts go through the normal handling below.
				if (msg.arg1 == 0
						&& msg.arg2 == AppConstantError.WEB_TIMEOUT
						&& isRequest) {
					isRequest = false;
					getWebData();
				} else {
					Type type = new TypeToken<List<CustomNewsShortInfo>>() {
					}.getType();
					// MessageHandlerTool parses the reply into CustomNewsShortInfo items and loads
					// them into the adapter according to the paging state.
					MessageHandlerTool.MessageInfo ret = handlerTool.handler(msg, myPullToRefreshBase, mAdapter, mListView, type);

					// True means a refresh: the load time is stamped and the empty image reflects
					// the result. Otherwise the footer is hidden and shows refresh_end when the
					// page succeeded with no values, or loading text in any other case.
					if (myPullToRefreshBase.getUpfalg()) {
						mListView
								.setLoadDate(System.currentTimeMillis());
						ListViewLoadedFailHandler.setEmptyImg(handlerTool, emptyImg);
					} else {

						bottomLay.setVisibility(View.GONE);
						if (ret.getIsSuccess() && !ret.getIsHashValue()) {
							lvLoadStrTv.setText(R.string.refresh_end);
						} else {
							lvLoadStrTv.setText(R.string.loading);
						}
					}
					ProgressDialogTool.getInstance(mActivity).dismissDialog();
				}
				break;
			case PRAISE_CODE:
				// The key is the position string praise() attached; its in-progress flag is
				// cleared whether or not the praise succeeded.
				String key = msg.getData().getString("key");
				int positionKey = -1;
				if (key != null) {
					positionKey = Integer.parseInt(key);
					mAdapter.isPraiseings.put(positionKey, false);
				}

				// arg1 1 marks success; if the JSON fails to parse, id and praiseNum stay empty
				// strings.
				if (msg.arg1 == 1) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) msg.obj;
					String id = "";
					String praiseNum = "";
					try {
						JSONObject jsonObj = new JSONObject(map.get("data"));
						id = jsonObj.getString("newsId");
						praiseNum = jsonObj.getString("praiseNum");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Stores the id wrapped in commas, e.g. 42 becomes ",42,", which is the exact
					// form praise() searches for, so a second tap sends no request.
					AppApplication.addCustomNewsPraises("," + id + ",");
					// Updates the visible row directly: praised icon, new count, and tag "1".
					if (positionKey != -1) {
						PublishToolAdapter.PublishToolViewHolder views = mAdapter
								.getItemView(positionKey);
						views.praiseImg
								.setImageResource(R.drawable.zambia1_3x_33);
						views.praiseNum.setText(praiseNum);
						views.praiseImg.setTag("1");
					}

					// Passes the updated string back so that rows built later also show the
					// praised state.
					mAdapter.setPariseStrS(AppApplication
							.getCustomNewsPraises());
				} else {
					handlerTool
							.requestResultPrompt(msg, mActivity, "点赞出现异常！");
				}
				break;
			case DEL_CODE:
				if (msg.arg1 == 1) {
					String delKey = msg.getData().getString("key");
					// 修改数据
					if (delKey != null) {
						// delKey is the adapter position sent by del(), so rows are removed by
						// position, not by id.
						int position = Integer.parseInt(delKey);
						// Replacing ",id," with "," keeps the neighbours delimited, e.g.
						// ",7,42,9," becomes ",7,9,"; this must happen before removeData, or
						// getItem(position) would return the next row.
						if (isCollect)
							AppApplication.setCustomNewsCollects(AppApplication.getCustomNewsCollects().replace("," + mAdapter.getItem(position).getId() + ",", ","));
						mAdapter.removeData(position);
						mAdapter.notifyDataSetChanged();
					}
				}
				// Dismisses the dialog that del() showed, whatever the result.
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialogTool.getInstance(mActivity).dismissDialog();
		}

	}

	/**
	 * PullTool attaches a footer to the inner ListView; bottomLay and lvLoadStrTv are the footer
	 * parts that handleMessage toggles and relabels.
	 */
	private void setFoot() {
		// 加脚布局
		PullTool pullTool = new PullTool(myPullToRefreshBase, mActivity,
				mListView);
		lv = mListView.getRefreshableView();
		pullTool.addFooter(lv);
		bottomLay = pullTool.getBottomLay();
		lvLoadStrTv = pullTool.getLvLoadStrTv();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// Looks the views up in the activity's own content view; in collect mode the header with
		// the publish button is hidden.
		publishTv = (TextView) mActivity.findViewById(R.id.f_publish_tv);
		emptyImg = (ImageView) mActivity.findViewById(R.id.f_publish_empty);
		headLay = (RelativeLayout) mActivity.findViewById(R.id.f_publish_head_lay);
		mListView = (PullToRefreshSwipeListView) mActivity.findViewById(R.id.f_publish_lv);
		TextView textView = (TextView) mActivity.findViewById(R.id.f_publish_head_title);
		Typeface typeFace =Typeface.createFromAsset(mActivity.getAssets(),"font/sszhjt.ttf");
		textView.setTypeface(typeFace);
		if (isCollect)
			headLay.setVisibility(View.GONE);
	}

	/**
	 * Same view ids as initView(), but searched under the supplied view.
	 */
	private void initView(View view) {
		publishTv = (TextView) view.findViewById(R.id.f_publish_tv);
		emptyImg = (ImageView) view.findViewById(R.id.f_publish_empty);
		headLay = (RelativeLayout) view.findViewById(R.id.f_publish_head_lay);
		mListView = (PullToRefreshSwipeListView) view.findViewById(R.id.f_publish_lv);
		TextView textView = (TextView) view.findViewById(R.id.f_publish_head_title);
		Typeface typeFace =Typeface.createFromAsset(mActivity.getAssets(),"font/sszhjt.ttf");
		textView.setTypeface(typeFace);
		if (isCollect)
			headLay.setVisibility(View.GONE);
	}

	private void initTool() {

		// ServicesTool is bound to the owner's Handler, so every reply comes back as a Message
		// carrying the code passed with the request.
		mServicesTool =new ServicesTool(UrlConstant.APIUrl, mActivity, mHandler);
		
		// 初始化adapter
		mAdapter =new PublishToolAdapter(mActivity,true,this);
		// Seeds the adapter with the stored comma-delimited praise string so that already-praised
		// rows render as praised.
		mAdapter.setPariseStrS(AppApplication.getCustomNewsPraises());

		// 处理信息工具
		handlerTool = new MessageHandlerTool(false);
		// Needs mListView, so initView must already have run.
		setFoot();

		// 分享
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// mView is null when the activity constructor was used.
		mShareTool = new UMShareTool(mController, mActivity, mView);

		// 点赞与删除
		idPositionMap = new HashMap<String, Integer>();
	}

	private void addListener() {
		publishTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no user is logged in, goLogin opens login; a successful login returns as
				// LOGIN_CODE, and onActivityResult then opens the publisher.
				if (!goLogin()) {
					mActivity.startActivityForResult(new Intent(mActivity,
							PublishWXAct.class), PUBLISH_CODE);
				}
			}
		});

		mListView.enableUpdateLoadDate(true);

		// 单击事件
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// 详情; the loading footer after the posts opens nothing
						if (position - 1 >= mAdapter.getCount()) {
							return;
						}
						// List positions run one ahead of adapter indexes, so tapping position 1
						// opens adapter item 0.
						comment(position - 1, false);
					}
				});

		mListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Paging goes through the owner's Handler rather than being handled here,
						// so it reaches handleMessage's PULLCODE branch.
						Message msg = new Message();
						msg.what = PULLCODE;
						mHandler.sendMessage(msg);
					}
				});

		mListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// When scrolling stops, setTypeImg runs for each visible child, passing
						// the child index i (0 is the top visible row), not the adapter position.
						mAdapter.setIsScrolling(true);
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							mAdapter.setIsScrolling(false);
							int count = view.getChildCount();

							for (int i = 0; i < count; i++) {
								mAdapter.setTypeImg(view.getChildAt(i), i);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

		// The empty image stands in for an empty list, and tapping it starts a refresh.
		mListView.setEmptyView(emptyImg);
		emptyImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListView.setRefreshing(true);
			}
		});
		
		swipeListView = mListView.getRefreshableView();
		
		mActivity.registerForContextMenu(swipeListView);

		swipeListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		// MultiChoiceModeListener exists only from API 11, so older devices get modal choice mode
		// without a listener; the title shows the selected count.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			swipeListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
					mode.setTitle("Selected (" + swipeListView.getCountSelected() + ")");
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return true;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					// Clears all selections when the action mode ends.
					swipeListView.unselectedChoiceStates();
				}
			});
		}
		
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format(
						"onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				// Front-view taps are shifted by one, like item clicks.
				comment(position - 1, false);
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				// Each dismissed position is passed to del() as it arrives, in the order the list
				// gives.
				for (int position : reverseSortedPositions) {
					del(position);
				}
			}
		});
		
		mListView.setAdapter(mAdapter);

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode 1 is the success marker for every request code handled here.
		if (requestCode == PUBLISH_CODE && resultCode == 1) {

			// A successful publish triggers a refresh so the new post appears.
			mListView.setRefreshing(true);
		} else if (requestCode == LOGIN_CODE && resultCode == 1) {
			mActivity.startActivityForResult(new Intent(mActivity,
					PublishWXAct.class), PUBLISH_CODE);
		} else if (requestCode == CUSTOM_NEWS_DETAIL_CODE && resultCode == 1) {

			// The position is the adapter index that comment() sent.
			int position = data.getIntExtra(CUSTOM_NEWS_POSITION_KEY, -1);
			String commentNum = data
					.getStringExtra(CUSTOM_NEWS_COMMENT_NUM_KEY);
			// 重设评论数
			PublishToolAdapter.PublishToolViewHolder holder = mAdapter.getItemView(position);
			// Writes the comment count returned by the detail screen into the row at the position
			// that comment() sent.
			holder.commentNum.setText(commentNum);
		} else {
			// Any other request code is offered to the Umeng SSO handler to complete share
			// authorization, and the dialog is dismissed afterwards.
			if (mController != null) {
				UMSsoHandler ssoHandler = mController.getConfig()
						.getSsoHandler(requestCode);
				if (ssoHandler != null) {
					ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
			ProgressDialogTool.getInstance(mActivity).dismissDialog();
		}
	}

	/**
	 * Allows one retry after a timeout; cleared in handleMessage.
	 */
	boolean isRequest = true;

	public void getWebData() {
		// 加入进度条
		if (isFirstLoad) {
			// The progress dialog appears only on the first fetch; later refreshes and pages rely
			// on the list's own indicators.
			ProgressDialogTool.getInstance(mActivity).showDialog("加载中...");
			isFirstLoad = false;
		}

		Map<String, String> param = new HashMap<String, String>();

		// Each space in the start date becomes '+' before it is sent as the time parameter.
		String startDate = myPullToRefreshBase.getStartDate().replace(" ", "+");
		param.put("time", startDate);
		param.put("userId", AppApplication.getInstance().getLoginUser().getId());
		// Collected news is paged with the parameter "index", own posts with "page"; both replies
		// use GET_PUBLISH_CODE.
		if (isCollect) {
			param.put("index", myPullToRefreshBase.getCur_page() + "");
			mServicesTool.doGetAndalysisData(
					"/NewsCollection/GetCollectionList",
					param, GET_PUBLISH_CODE, 800L);
		} else {
			param.put("page", myPullToRefreshBase.getCur_page() + "");
			mServicesTool.doGetAndalysisData(
					"/News/GetMyNews",
					param, GET_PUBLISH_CODE, 800L);
		}
	}

	/**
	 * Builds share content from the item at this adapter position, using its id, title, contents
	 * and a photo chosen by UMShareTool; shareConfig sets a second URL with the same id.
	 */
	public void showShare(int position) {
		CustomNewsShortInfo info = mAdapter.getItem(position);
		String id = info.getId();
		String imageUrl = mShareTool.getPhoto(info);
		shareConfig(id);
		mShareTool.setShareContent(imageUrl,
				"http://app.news-portal.example/article/ShareDetails?id=" + id,
				info.getTitle(), info.getContents());

		mShareTool.showShareLay();
	}

	public void praise(int position) {
		if (!goLogin()) {
			CustomNewsShortInfo info = mAdapter.getItem(position);
			String praisesStr = AppApplication.getCustomNewsPraises();
			// A request is sent only if ",id," is not yet in the praise string; the position goes
			// along as the key so the PRAISE_CODE reply can update the right row.
			if (praisesStr.indexOf("," + info.getId() + ",") == -1) {
				String key = info.getId();
				idPositionMap.put(key, position);
				Map<String, String> param = new HashMap<String, String>();

				param.put("userId", AppApplication.getInstance().getLoginUser()
						.getId());
				param.put("newsId", info.getId());
				mServicesTool.doPostAndalysisKeyData(
						"/News/AddPraise", param,
						PRAISE_CODE, position + "");
			}
		}
	}

	public void delDismiss(int position) {

		// The swipe list counts rows one ahead of adapter indexes, so row position + 1 is closed
		// while del receives the adapter position.
		swipeListView.closeAnimate(position + 1);

		del(position);
	}

	public void del(int position) {
		if (!goLogin()) {
			// The dialog shown here is dismissed in the DEL_CODE branch of handleMessage or in its
			// exception path.
			ProgressDialogTool.getInstance(mActivity).showDialog("删除中...");
			CustomNewsShortInfo info = mAdapter.getItem(position);
				idPositionMap.put(info.getId(), position);
				Map<String, String> param = new HashMap<String, String>();

				param.put("userId", AppApplication.getInstance().getLoginUser()
						.getId());
				param.put("newsId", info.getId());
				// Collect mode cancels the collection; otherwise the post itself is deleted, and
				// "id" is sent as well as "newsId".
				if(isCollect){
					mServicesTool
							.doPostAndalysisKeyData(
									"/NewsCollection/CancelCollection",
									param, DEL_CODE, position + "");
				}
				else{
					param.put("id", info.getId());
					mServicesTool
							.doPostAndalysisKeyData(
									"/News/NewsDelete",
									param, DEL_CODE, position + "");
				}
		}
	}

	SwipeListView swipeListView;

	/**
	 * The detail screen gets the position and returns it with the new comment count, so
	 * onActivityResult can update the same row.
	 */
	public void comment(int position, boolean isComment) {
		CustomNewsShortInfo info = mAdapter.getItem(position);
		Intent intent = new Intent(mActivity, CustomNewsDetailAct.class);
		intent.putExtra(CUSTOM_NEWS_INFO_KEY, info);
		intent.putExtra(CUSTOM_NEWS_POSITION_KEY, position);
		intent.putExtra(CUSTOM_NEWS_IS_COMMENT_KEY, isComment);
		mActivity.startActivityForResult(intent, CUSTOM_NEWS_DETAIL_CODE);
	}

	private void shareConfig(String id) {
		mShareTool.setShareConfig("http://app.news-portal.example/News/ShareNews?id=" + id);
	}

	public void showPicsBrowse(int potision) {
		CustomNewsShortInfo info = mAdapter.getItem(potision);

		Intent intent = new Intent(mActivity, PicsBrowseActivity.class);
		// "ID" carries the adapter position, not the news id.
		intent.putExtra("ID", potision);
		intent.putExtra(PICS_KEY, info.getPhoto());
		mActivity.startActivity(intent);
	}

	/**
	 * 判断是否登录，未登录时跳转到登录界面
	 * 
	 * @return 未登录时返回true
	 */
	private boolean goLogin() {
		boolean flag = false;
		User user = AppApplication.getInstance().getLoginUser();
		if (user == null) {
			mActivity.startActivityForResult(new Intent(mActivity,
					LoginAct.class), LOGIN_CODE);
			flag = true;
		}
		return flag;
	}

	/**
	 * Null becomes ""; otherwise each "(null)" and "中国" is removed, e.g. "中国北京(null)" becomes
	 * "北京".
	 */
	public static String getAddress(String address) {
		if (address == null) {
			address = "";
		} else {
			address = address.replace("(null)", "");
			address = address.replace("中国", "");
		}
		return address;
	}
}
