/*
 * Shows the logged-in user's collected articles in a pull-to-refresh swipe list, loads them page
 * by page from the server, and lets the user open an article or cancel its collection.
 * onCreateView builds the views, the adapter and a ServicesTool bound to mHandler, wires the
 * listeners, then requests the current page. Every result comes back to mHandler as a message:
 * PULLCODE advances the page, COLLECT_CODE fills the list, and COLLECT_DEL_CODE removes a
 * cancelled row. The code treats list positions as one ahead of adapter indexes, so callers
 * subtract or add one before crossing between them.
 */
package com.zennelio.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennelio.news.NewsDetailAct;
import com.zennelio.news.R;
import com.zennelio.news.adapter.NewsCollectAdapter;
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

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.base.MyPullToRefreshBaseFragment;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.ToastShowTool;
import pri.zxw.library.tool.WebGetDataTool;

/**
 * 收藏
 */
public class NewsCollectFragment extends MyPullToRefreshBaseFragment<NewsShortInfo> {
	public final static String TAG = NewsCollectFragment.class.getSimpleName();
	private Activity mActivity;
	private View mView;
	private PullToRefreshSwipeListView mListView;
	private NewsCollectAdapter mAdapter;
	private ServicesTool mServicesTool;
	/**
	 * Adapter index of the last long-pressed row, read by the delete button; stays -1 until a row
	 * is long-pressed.
	 */
	private int delIndex = -1;
	private String articleId;
	private RelativeLayout operateLay;
	private TextView delTv;

	RelativeLayout bottomLay;
	/**
	 * Posted locally when the last row becomes visible, so the next page is requested from
	 * mHandler.
	 */
	public static final int PULLCODE = 5634;
	/**
	 * Set by a long press so that the item click following it does not also open the article.
	 */
	private boolean isLongClick = false;
	
	/**
	 * Result codes passed to ServicesTool and matched in mHandler to tell list replies from delete
	 * replies.
	 */
	private static final int COLLECT_CODE = 5341;
	public static final int COLLECT_DEL_CODE = 5941;

	MessageHandlerTool handlerTool;
	private LinearLayout a_my_collect_empty_lay;
	ListView lv;
	TextView lvLoadStrTv, searchEdit;
    private SwipeListView swipeListView;

    private TextView titleTv,
			canelBtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.a_my_collect, container, false);
		// The order matters: initTool needs the views from initView, initListener needs the
		// adapter, and getWebData needs the mServicesTool created in initTool.
		initView(mView);
		initTool();
		initListener();
		getWebData();
		return mView;
	}

	private void initView(View view) {
		mListView = (PullToRefreshSwipeListView) view.findViewById(R.id.a_my_collect_lv);
		operateLay = (RelativeLayout) view.findViewById(R.id.a_my_collect_del_lay);
		delTv = (TextView) view.findViewById(R.id.a_my_collect_del_tv);

		a_my_collect_empty_lay = (LinearLayout) view.findViewById(R.id.a_my_collect_empty_lay);
		// The empty layout is shown in place of the list while the adapter has no rows.
		mListView.setEmptyView(a_my_collect_empty_lay);

	}

	private void initTool() {
		mAdapter = new NewsCollectAdapter(mActivity, true, this);
		mListView.setAdapter(mAdapter);

		super.initListener(mListView, mAdapter, PullToRefreshBase.Mode.PULL_FROM_START);
		// Results of each request arrive on mHandler, carrying the code given with that request.
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, mActivity, mHandler);

		PullTool pullTool = new PullTool(this, mActivity, mListView);
		lv = mListView.getRefreshableView();
		// The footer supplies bottomLay and lvLoadStrTv, which the handler uses to show load-more
		// progress or the end of the list.
		pullTool.addFooter(lv);
		bottomLay = pullTool.getBottomLay();
		lvLoadStrTv = pullTool.getLvLoadStrTv();

		handlerTool = new MessageHandlerTool(false);

	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Skips the click that ends a long press and clears the flag so the next tap opens
				// normally.
				if (!isLongClick) {
					goDetail(arg2);
				}
				isLongClick = false;
			}
		});

		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				Message msg = new Message();
				msg.what = PULLCODE;

				mHandler.sendMessage(msg);
			}
		});

		lv = mListView.getRefreshableView();

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				isLongClick = true;

				// Converts the list position to an adapter index, e.g. position 3 becomes row 2.
				// Returning false leaves the press unconsumed, so an item click can still follow;
				// isLongClick stops it.
				delIndex = arg2 - 1;
				articleId = mAdapter.getItem(delIndex).getId() + "";
				operateLay.setVisibility(View.VISIBLE);
				return false;
			}
		});

		operateLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the overlay outside the delete text dismisses it without deleting.
				operateLay.setVisibility(View.GONE);

			}
		});

		delTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				del(delIndex);
			}
		});


        swipeListView = mListView.getRefreshableView();
        mActivity.registerForContextMenu(swipeListView);

        // Multi-choice mode shows an action mode whose title counts the selected rows.
        swipeListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		// MultiChoiceModeListener exists only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			swipeListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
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
					// Clears the row selection once the action mode ends.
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
                goDetail(position);
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));

			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
                // Each dismissed position sends its own cancel request; rows are taken out later,
                // by article id, as each reply arrives.
                for (int position : reverseSortedPositions) {
                    del(position);

                }
			}
		});

        mListView.setAdapter(mAdapter);

	}

    /**
     * 跳转
     * @param position
     */
    private void goDetail(int position){
        // Subtracts one to reach the adapter index; the article id is passed as a string extra.
        startActivity(new Intent(mActivity, NewsDetailAct.class).putExtra(
                "NEWS_ID", mAdapter.getItem(position - 1).getId() + ""));
    }

    /**
     * 关闭动画 删除
     * @param position
     */
    public void delDismiss(int position){
        // closeAnimate takes the list position, one more than the adapter index del() expects.
        swipeListView.closeAnimate(position + 1);
        del(position);
    }

	public void del(int position) {
		// The row is read now so its id is fixed before the request; the list is not changed until
		// the reply.
		NewsShortInfo info = mAdapter.getItem(position);

		// The dialog is dismissed by mHandler when the reply arrives.
		ProgressDialogTool.getInstance(mActivity).showDialog("正在删除...");
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", AppApplication.getInstance().getLoginUser().getId());
		param.put("articleId", info.getId() + "");

		// The article id goes along as the request key. On success the handler removes the row
		// that holds it then, wherever earlier replies have shifted it.
		mServicesTool.doPostAndalysisKeyData("/UserInfo/CancelCollection", param, COLLECT_DEL_CODE, info.getId() + "");

	}

	/**
	 * Hides the delete overlay without sending any request.
	 */
	public void setDelTv() {
		operateLay.setVisibility(View.GONE);
	}

	/**
	 * Handles paging, list results and delete results on the thread that created it; the progress
	 * dialog is dismissed after every message, even when handling throws.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case PULLCODE:// 上拉
					// Switches to load-more mode and requests the next page: with cur_page 1, the
					// request goes out with index 2.
					bottomLay.setVisibility(View.VISIBLE);

					setCur_page(cur_page + 1);
					setUpfalg(false);

					// Scrolls to the end so the footer's loading state is visible.
					lv.setSelection(lv.getCount());
					getWebData();

					break;

				case COLLECT_CODE:
 
					// Gson needs this token to parse the reply as a list of NewsShortInfo.
					Type type = new TypeToken<List<NewsShortInfo>>() {
					}.getType();

					MessageHandlerTool.MessageInfo ret = handlerTool.handler(msg, NewsCollectFragment.this, mAdapter, mListView, type);

					// On failure with no parsed data, the server's msg text from the reply map is
					// shown as a toast.
					if (msg.arg1 != 1
							&& ret.getIsHashValue() == false) {
						Map<String, String> map = (Map<String, String>) msg.obj;
						if (map != null) {
							String msgStr = map.get("msg");
							ToastShowTool.myToastShort(mActivity, msgStr);
						}

					}

					// In load-more mode the footer is hidden; a successful reply with no rows
					// means the end was reached, any other result leaves the loading text.
					if (getUpfalg() == false) {
						bottomLay.setVisibility(View.GONE);
						if (ret.getIsSuccess() == true && ret.getIsHashValue() == false) {
							lvLoadStrTv.setText(R.string.refresh_end);
						} else {
							lvLoadStrTv.setText(R.string.loading);
						}
					}
					// Ends the refresh indicator for pull-down and load-more alike.
					mListView.onRefreshComplete();
					break;

				case COLLECT_DEL_CODE:
					// arg1 of 1 marks a successful cancel.
					if (msg.arg1 == 1) {
						String key = msg.getData().getString("key");
						if (key != null) {
							// The key is the article id sent by del().
							AppApplication.setCollectsStr(AppApplication.getInstance().getCollectsStr().replace("," + key + ",", ","));
							// Matches by id, not index, and removes only the first matching row.
							for (int i = 0; i < mAdapter.getCount(); i++) {
								if (key.equals(mAdapter.getItem(i).getId() + "")) {
									mAdapter.removeData(i);
									break;
								}
							}
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// Failed cancels leave the list unchanged and report the error.
						handlerTool.errorShow(msg, mActivity);
					}

					ProgressDialogTool.getInstance(mActivity).dismissDialog();
					operateLay.setVisibility(View.GONE);
					break;
				}

				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Closes the host activity when clicked.
	 */
	private class MOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			mActivity.finish();
		}
	}

	/**
	 * Left empty; setup happens in the private initTool() called from onCreateView.
	 */
	@Override
	protected void initTool(PullToRefreshBase pullToRefreshBase, WebGetDataTool wgdTool) {

	}

	@Override
	public void getWebData() {
		ProgressDialogTool.getInstance(mActivity).showDialog("加载中...");
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", AppApplication.getInstance().getLoginUser().getId());
		// The page number from the base class goes as index; PULLCODE raises it before calling
		// here.
		param.put("index", cur_page + "");
		mServicesTool.doGetAndalysisData("/UserInfo/GetCollectionList/", param, COLLECT_CODE, 800L);
	}

	@Override
	public boolean getIsSpecial() {
		return false;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
	
    public void backKey(){
		// Back first closes an open delete overlay; only when it is hidden does back finish the
		// activity.
		if (operateLay.getVisibility() == View.VISIBLE) {
			operateLay.setVisibility(View.GONE);
		} else {
			mActivity.finish();
		}
    }

}
