/*
 * Shows a paged, pull-to-refresh list of messages fetched from "/Message/Index", where the page
 * number is cur_page from MyPullToRefreshBaseFragment. onCreateView wires the views, the adapter
 * and the base class's listeners, then requests the first page. Replies arrive at mHandler under
 * INFO_LIST_CODE, where MessageHandlerTool fills the adapter and list and
 * ListViewLoadedFailHandler sets the empty-state image. Reaching the last row or tapping the empty
 * image puts the list into refreshing. After a reply with values, and when getUpfalg() is true,
 * the cached "message" notification entries are deleted and the launcher badge is set to the count
 * that remains.
 */
package com.zennelio.news.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.adapter.InfoFragmentAdapter;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.dao.NotifyNumDao;
import com.zennelio.news.entity.InformationInfo;
import com.zennelio.news.tool.BadgeUtil;
import com.zennelio.news.tool.ListViewLoadedFailHandler;
import com.zennelio.news.tool.MessageHandlerTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.base.MyPullToRefreshBaseFragment;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.WebGetDataTool;

/**
 * 消息
 */
public class InfoFragment extends MyPullToRefreshBaseFragment<InformationInfo> {
	public static final String TAG = InfoFragment.class.getSimpleName();
	private PullToRefreshListView mListView;
	private InfoFragmentAdapter<InformationInfo> mAdapter;
	private ServicesTool mServicesTool;
	/**
	 * Code under which ServicesTool delivers the message-list reply to mHandler.
	 */
	public static final int INFO_LIST_CODE=3421;
	public static final int STAR_REQUEST_DETAIL_CODE=2341;
	public static final int GET_SITE_SALES_COLLECTION_TAG=1000;
	private static final int REQUEST_CHECK_SITE_SALES_COLLECTION_CODE=1081;
	public static final String SITE_SALES_CHECK_STATUS_UPDATE_ACTION="update_site_sales_check_status";
	private boolean isFirstLoad=false;//判断是否第一次加载
	private Activity mActivity;
	private TextView title;
	private RelativeLayout titleLay;
	private ImageView titleRecentImg;
	private View mView;
	private LinearLayout lvEmptyLay;
	private ImageView lvEmptyImg;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_information, container, false);
		initView(mView);
		initTool();
		addListener();
		getData();
		return mView;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	private void initView(View mView) {
		mListView = (PullToRefreshListView) mView.findViewById(R.id.info_listview);
		title= (TextView) mView.findViewById(R.id.title);  
		this.title.setText("消息");
		this.title.setVisibility(View.VISIBLE);
		this.titleRecentImg = (ImageView) mView.findViewById(R.id.title_recent);
		titleRecentImg.setVisibility(View.GONE);
		titleLay=(RelativeLayout)mView.findViewById(R.id.title_bar);
		lvEmptyLay=(LinearLayout)mView.findViewById(R.id.f_info_lv_empty_lay);
		lvEmptyImg=(ImageView)mView.findViewById(R.id.f_info_lv_empty_img);
	}

	private void initTool() {
		mServicesTool = new ServicesTool(UrlConstant.APIUrl,
				mActivity, mHandler);
		mAdapter = new InfoFragmentAdapter<InformationInfo>(mActivity);
		mListView.setAdapter(mAdapter);
		// The list shows lvEmptyLay in place of rows while the adapter is empty.
		mListView.setEmptyView(lvEmptyLay);
	}

	private void addListener() {
		// Hands the list and adapter to the base class's listener setup before the listeners of
		// this fragment are added.
		super.initListener(mListView,mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {

			}



		});
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// After 100 ms, the mode is switched to PULL_FROM_END so that setRefreshing(true)
				// shows the loading indicator at the bottom of the list. The handler sets the mode
				// back to BOTH when the reply arrives.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						mListView.setRefreshing(true);
					}
				}, 100);
			}
		});
		lvEmptyImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the empty-state image retries the load through the list's refreshing
				// state.
				mListView.setRefreshing(true);
			}
		});

	}

	private void getData() {
		getWebData();
	}

	private void doResult(String message) {
		if (message != null && message.equals("")) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CHECK_SITE_SALES_COLLECTION_CODE && resultCode == Activity.RESULT_OK) {
			String checkResult = data.getStringExtra("checkResult");
			String message = data.getStringExtra("message");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean getIsSpecial() {
		return true;
	}


	@Override
	protected void initTool(PullToRefreshBase pullToRefreshBase, WebGetDataTool wgdTool) {
	}
	/**
	 * 	获取消息列表
	 */
	@Override
	public void getWebData(){
		if(isFirstLoad){
			ProgressDialogTool.getInstance(mActivity).showDialog("加载中...");
			isFirstLoad=false;
		}

		Map<String,String> param=new HashMap<String,String>();
		// The page number is sent as its decimal string, for example "2" when cur_page is 2.
		param.put("page", cur_page+"");
		mServicesTool.doGetAndalysisData("/Message/Index", param, INFO_LIST_CODE,800);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case INFO_LIST_CODE:
					// Restores pulling at both ends, which the last-row listener narrowed to the
					// bottom end.
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
					Type type = new TypeToken<List<InformationInfo>>() {
					}.getType();
					MessageHandlerTool messageHandlerTool = new MessageHandlerTool();
					MessageHandlerTool.MessageInfo messageInfo= messageHandlerTool.handler(msg,InfoFragment.this, mAdapter, mListView, type);
					/*
					 		设置空值显示图标
					 */
					ListViewLoadedFailHandler.setEmptyImg(messageHandlerTool,lvEmptyImg);
					// Badge work runs only when the reply carried values and getUpfalg() is true.
					// Its failures are caught here, so the dialog still closes and the case still
					// ends.
					if(messageInfo.getIsHashValue()&&getUpfalg()){
						try{
							NotifyNumDao notifyNumDao=new NotifyNumDao(mActivity);
							// Deletes the "message" entries and then counts what remains, so the
							// badge shows only the other kinds of notification.
							notifyNumDao.deleteCache("message",null);
							int count=notifyNumDao.getCount();
							BadgeUtil.setBadgeCount(mActivity,count);
							/*
							加载新消息成功后清空表
							 */
						}catch (Exception e){
							e.printStackTrace();
						}

					}
					break;

				default:
					break;
				}
				// Runs after every message, on success and on an empty reply alike, so a dialog
				// opened by getWebData is always closed.
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			}
		};
	};

	private class SiteSalesCollectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

}
