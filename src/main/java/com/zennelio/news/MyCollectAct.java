/*
 * Shows the logged-in user's collected news as a paged pull-to-refresh list and lets the user
 * remove entries. Every server reply arrives on mHandler, which switches on the request code. The
 * list fetch fills the adapter through MessageHandlerTool, and a last-item event moves to the next
 * page and fetches again. A delete reply strips the article from the adapter and from the
 * comma-delimited collect string held by AppApplication. A long press records the row in delIndex
 * and articleId and shows the delete layer, and its delete text then sends the cancel request for
 * that row.
 */
package com.zennelio.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennelio.news.adapter.HomeFregmentAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.tool.MessageHandlerTool;
import com.zennelio.news.tool.PullTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipe_menu.BaseSwipeListViewListener;
import com.handmark.pulltorefresh.library.swipe_menu.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.base.MyPullToRefreshBaseActivity;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.ToastShowTool;
import pri.zxw.library.tool.WebGetDataTool;

public class MyCollectAct extends MyPullToRefreshBaseActivity {
	private TextView canelBtn;
	private TextView titleTv;
	private PullToRefreshSwipeListView mListView;
	private HomeFregmentAdapter mAdapter;
	private Activity mActivity;
	private SwipeListView swipeListView;
	private ServicesTool mServicesTool;
	/**
	 * Request code for the list fetch; getWebData and the handler's first case must use the same
	 * value, just as COLLECT_DEL_CODE and PULLCODE pair the delete request and the next-page event
	 * with their cases.
	 */
	private static final int COLLECT_CODE = 5341;
	public static final int COLLECT_DEL_CODE = 5941;
	public static final int PULLCODE = 5634;
	private RelativeLayout operateLay;
	private TextView delTv;
	RelativeLayout bottomLay;							//底部菜单
	TextView lvLoadStrTv;                               //加载菜单文本控件
	ListView lv;
	/**
	 * Adapter index of the row last long-pressed; it stays -1 until the first long press, and both
	 * del and the delete reply rely on it.
	 */
	private int delIndex = -1;
	/**
	 * Set by a long press so that the click Android may deliver after it does not open the detail
	 * screen; the item click listener clears it again.
	 */
	private boolean isLongClick = false;
	/**
	 * Article id captured together with delIndex, removed from the stored collect string once the
	 * delete succeeds.
	 */
	private String articleId;
	private LinearLayout a_my_collect_empty_lay;

	TextView searchEdit;
	MessageHandlerTool handlerTool;

	Handler mHandler = new Handler() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case COLLECT_CODE:
					// The TypeToken keeps the generic type so that the reply's data can be parsed
					// into a list of NewsShortInfo.
					Type type = new TypeToken<List<NewsShortInfo>>() {
					}.getType();
					MessageHandlerTool.MessageInfo ret = handlerTool.handler(msg, mActivity, mAdapter, mListView, type);
                    // The server's msg is shown only for a failed reply (arg1 not 1) that also
                    // carried no value, so an empty page from a successful call stays silent.
                    if (msg.arg1 != 1 && ret.getIsHashValue() == false)
                    {
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        if (map != null) {
                            String msgStr = map.get("msg");

                            ToastShowTool.myToastShort(mActivity, msgStr);
                        }
                    }
                    //隐藏底部菜单并更新加载文本
                    if (getUpfalg() == false) {
                        bottomLay.setVisibility(View.GONE);
                        if (ret.getIsSuccess() && ret.getIsHashValue() == false) {
                            lvLoadStrTv.setText(R.string.refresh_end);
                        } else {
                            lvLoadStrTv.setText(R.string.loading);
                        }
                    }
                    // Ends the pull-to-refresh animation whatever the outcome of the fetch.
                    mListView.onRefreshComplete();
					break;
				case PULLCODE:
					// Shows the footer, advances the page, marks this as a next-page load and
					// scrolls to the bottom before fetching, so page 1 becomes page 2 and so on.
					bottomLay.setVisibility(View.VISIBLE);
					setCur_page(getCur_page() + 1);
					setUpfalg(false);
					lv.setSelection(lv.getCount());
					getWebData();
					break;
				case COLLECT_DEL_CODE:
					if(msg.arg1==1){
						String hisStr = AppApplication.getInstance().getCollectsStr();
						// The collect string keeps ids between commas, so replacing ",id," with a
						// single comma drops just that id: with id 12, ",12,34," becomes ",34,".
						hisStr = hisStr.replace("," + articleId + ",", ",");
						AppApplication.setCollectsStr(hisStr);
						// The row is removed locally only after the server confirms, so the list
						// matches the server's state.
						mAdapter.removeData(delIndex);
						mAdapter.notifyDataSetChanged();
					}else{
						handlerTool.errorShow(msg, mActivity);
					}
					operateLay.setVisibility(View.GONE);
					ProgressDialogTool.getInstance(mActivity).dismissDialog();
					break;
				}
				
				// Runs after every case, and the catch repeats it, so the progress dialog opened
				// by getWebData or del closes even if handling throws.
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_my_collect);
		mActivity = this;
		// Order matters: the views must exist before initTool uses mListView, the adapter and lv
		// must exist before the listeners use them, and mServicesTool must exist before the first
		// fetch.
		initView();
		initTool();
		initListener();
		getWebData();
	}

	private void initTool() {
		mAdapter = new HomeFregmentAdapter(mActivity,true);
		mListView.setAdapter(mAdapter);
		// Hands the list and adapter to the base class with pulling from the top only; further
		// pages come from the last-item listener instead.
		super.initListener(mListView, mAdapter, PullToRefreshBase.Mode.PULL_FROM_START);
		// Each request made through mServicesTool passes a code, and that code is the msg.what
		// that mHandler switches on.
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, this, mHandler);
		PullTool pullTool = new PullTool(this, mActivity, mListView);
		lv = mListView.getRefreshableView();
		// Adds the loading footer to the inner list; its layout and text view are kept so that the
		// handler can toggle them.
		pullTool.addFooter(lv);
		bottomLay = pullTool.getBottomLay();
		lvLoadStrTv = pullTool.getLvLoadStrTv();
		handlerTool = new MessageHandlerTool(false);
	}

	private void initView() {
		canelBtn = (TextView) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("我的收藏");
		mListView = (PullToRefreshSwipeListView) findViewById(R.id.a_my_collect_lv);
		operateLay = (RelativeLayout) findViewById(R.id.a_my_collect_del_lay);
		delTv = (TextView) findViewById(R.id.a_my_collect_del_tv);
		a_my_collect_empty_lay = (LinearLayout) findViewById(R.id.a_my_collect_empty_lay);
		// The empty layout is shown in place of the list while the adapter holds no rows.
		mListView.setEmptyView(a_my_collect_empty_lay);
	}

	private void initListener() {
		canelBtn.setOnClickListener(new MOnClickListener());

		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isLongClick) {
					// Here position is one past the adapter index, so one is subtracted; the id
					// goes to NewsDetailAct as a string extra.
					startActivity(new Intent(mActivity, NewsDetailAct.class).putExtra("NEWS_ID", mAdapter.getItem(position - 1).getId() + ""));
				}
				isLongClick = false;
			}
		});
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			/*
			 * 滑到最后一项时加载下一页
			 */
			@Override
			public void onLastItemVisible() {
				Message msg = new Message();
				msg.what = PULLCODE;
				mHandler.sendMessage(msg);
			}
		});

		lv = mListView.getRefreshableView();

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				isLongClick = true;
				// Same offset as in the item click: the list position is one past the adapter
				// index.
				delIndex = position - 1;
				articleId = mAdapter.getItem(delIndex).getId() + "";
				operateLay.setVisibility(View.VISIBLE);
				// Returning false leaves the event unconsumed, which is why isLongClick guards the
				// item click.
				return false;
			}
		});

		// Tapping anywhere on the delete layer dismisses it without deleting.
		operateLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				operateLay.setVisibility(View.GONE);
			}
		});

		delTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the row recorded by the last long press.
				del(delIndex);
			}
		});

		// 滑动删除
		swipeListView = (SwipeListView) mListView.getRefreshableView();
		mActivity.registerForContextMenu(swipeListView);
		// Multi-choice mode listeners exist only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			swipeListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
					// The action-mode title shows the running count of selected rows.
					mode.setTitle("Selected (" + swipeListView.getCountSelected() + ")");
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return true;
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					// Clears every selection when the action mode ends.
					swipeListView.unselectedChoiceStates();
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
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
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				for (int position : reverseSortedPositions) {

				}
				// Redraws the list after a swipe dismissal.
				mAdapter.notifyDataSetChanged();
			}

		});
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Shows a progress dialog and posts the user id and the row's article id to cancel the
	 * collection; the reply lands in COLLECT_DEL_CODE, which removes the row at delIndex, so
	 * callers pass that same index.
	 */
	public void del(int position){
		NewsShortInfo info = mAdapter.getItem(position);
		ProgressDialogTool.getInstance(mActivity).showDialog("正在删除...");
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", AppApplication.getInstance().getLoginUser().getId());
		param.put("articleId", info.getId() + "");
		mServicesTool.doPostAndalysisData("/UserInfo/CancelCollection", param, COLLECT_DEL_CODE, 500L);
	}

	/**
	 * Hides the delete layer without deleting anything.
	 */
	public void setDelTv() {
		operateLay.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class MOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// While the delete layer is showing, back only closes it; otherwise the screen is left as
		// usual.
		if (operateLay.getVisibility() == View.VISIBLE) {
			operateLay.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initTool(PullToRefreshBase pullToRefreshBase, WebGetDataTool wgdTool) {
		
	}
	
	@Override
	public void getWebData() {
		// Fetches the page held in cur_page, which PULLCODE advances, for the logged-in user; the
		// reply is handled under COLLECT_CODE.
		ProgressDialogTool.getInstance(mActivity).showDialog("加载中...");
		Map<String,String> param = new HashMap<String,String>();
		param.put("userId", AppApplication.getInstance().getLoginUser().getId());
		param.put("index", cur_page+"");
		mServicesTool.doGetAndalysisData("/UserInfo/GetCollectionList/", param, COLLECT_CODE, 800L);
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
    	// Reports the page's pause to Umeng analytics; onResume reports the matching resume.
    	MobclickAgent.onPause(this);
    }    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
   
}
