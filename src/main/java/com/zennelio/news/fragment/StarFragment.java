/*
 * Loads the category 8 article list from the API one page at a time and shows it in a
 * pull-to-refresh grid, marking tapped articles as read. onCreateView binds the views, builds the
 * history DAO, the service tool and the adapter, installs the listeners and then sends the first
 * request. The service tool reports each response to mHandler under STAR_LIST_CODE, where
 * MessageHandlerTool fills the adapter and the empty-view image is chosen. The read-history string
 * lives in historyStr and is mirrored into AppApplication, so other screens see the same read ids.
 */
package com.zennelio.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.news.NewsDetailAct;
import com.zennelio.news.R;
import com.zennelio.news.adapter.StarAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.dao.NewsHistoryDao;
import com.zennelio.news.entity.NewsHistoryInfo;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.tool.ListViewLoadedFailHandler;
import com.zennelio.news.tool.MessageHandlerTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.reflect.Type;
import java.util.List;

import pri.zxw.library.base.MyPullToRefreshBaseFragment;
import pri.zxw.library.tool.AppConstantError;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.WebGetDataTool;

/**
 * 星闻fragment
 */
public class StarFragment extends MyPullToRefreshBaseFragment<NewsShortInfo>
{
	public static final String TAG = StarFragment.class.getSimpleName();
	
	public static final String SITE_SALES_CHECK_STATUS_UPDATE_ACTION = "update_site_sales_check_status";

	public static final int GET_SITE_SALES_COLLECTION_TAG = 1000;
	
	/**
	 * Tags the list response in mHandler's switch, and is also passed as the request code when the
	 * detail screen opens.
	 */
	private final int STAR_LIST_CODE = 3421;
	
	private final int STAR_REQUEST_DETAIL_CODE = 3421;
	
	private final static int REQUEST_CHECK_SITE_SALES_COLLECTION_CODE = 1081;
	
	private View mView;
	
	private Activity mActivity;

	private PullToRefreshGridView mGridView;
	
	private StarAdapter mAdapter;
	
	private ServicesTool mServicesTool;
	
	/**
	 * Only the first getWebData call shows the loading dialog; later pages and refreshes show
	 * none.
	 */
	private boolean isFirstLoad = true;
	
	private ImageView lvEmptyImg;
	
	private LinearLayout lvEmptyLay;
	
	MessageHandlerTool handlerTool;
	
	private TextView titleTv;

	private ImageView titleRecentImg;
	
	private NewsHistoryDao dao;
	
	private String historyStr;

	@Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept because the DAO, service tool, adapter and dialogs built later in onCreateView all
        // need this Context.
        this.mActivity = activity;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_star, container, false);
        
	    // initView must run before initTool and addListener, since both use the grid and
	    // empty-view fields it assigns. getData comes last so the handler and adapter exist before
	    // any response arrives.
	    initView(mView);
		
        initTool();
        
        addListener();
        
        getData();
        
        return mView;
	}

    private void initView(View view)
    {
        mGridView = (PullToRefreshGridView) view.findViewById(R.id.star_gridview);
        
        titleTv = (TextView) view.findViewById(R.id.title);
        titleTv.setText("星闻");
        titleTv.setVisibility(View.VISIBLE);
        
        titleRecentImg = (ImageView) view.findViewById(R.id.title_recent);
        titleRecentImg.setVisibility(View.GONE);
        
        lvEmptyLay = (LinearLayout) view.findViewById(R.id.f_star_lv_empty_lay);
        
		lvEmptyImg = (ImageView) view.findViewById(R.id.f_star_lv_empty_img);
    }
    
    private void initTool()
    {
    	dao = new NewsHistoryDao(mActivity);
    	// Loads the read history once per view creation; after that, taps update historyStr in
    	// memory and through the DAO.
    	NewsHistoryInfo historyInfo = dao.getCache("0");
    	historyStr = historyInfo.getHistoryStr();
    	
    	// Responses from this tool arrive on mHandler, keyed by the code passed with each request.
    	mServicesTool = new ServicesTool(UrlConstant.APIUrl, mActivity, mHandler);
		mAdapter = new StarAdapter(mActivity);
        mGridView.setAdapter(mAdapter);
        handlerTool = new MessageHandlerTool(false);
        // When the adapter has no items the grid shows lvEmptyLay, whose image also acts as a
        // retry button (see addListener).
        mGridView.setEmptyView(lvEmptyLay);
    }
    
    private void addListener()
	{
        // Registers the grid and adapter with the base class in pull-from-start mode. Loading from
        // the bottom is turned on by the last-item listener, and mHandler switches the mode back
        // to BOTH after each response.
        super.initListener(mGridView, mAdapter, Mode.PULL_FROM_START);
        mGridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				NewsShortInfo info = mAdapter.getItem(position);
				// Wrapping the id in commas makes the search match whole ids only: ",12," is not
				// found in ",112,".
				String newsId = "," + info.getId() + ",";
				// Only the first tap on an article records it. The DAO returns the updated string,
				// which is mirrored into AppApplication, and the title at that position turns grey
				// at once.
				if(historyStr == null || historyStr.indexOf(newsId) == -1)
			    {
			    	//用户没有缓存
			    	historyStr = dao.updateUserHistory(newsId, historyStr);
			    	AppApplication.getInstance().setHistoryStr(historyStr);//用户缓存相应的浏览
			    	StarAdapter.ViewHolder holder = mAdapter.getItemView(position);
					holder.titleTv.setTextColor(mActivity.getResources().getColorStateList(R.color.gray));
			    }
				Intent intent = new Intent(mActivity,NewsDetailAct.class);
				intent.putExtra("NEWS_ID", info.getId() + "");
				startActivityForResult(intent, STAR_LIST_CODE);
			}
		});
        
        mGridView.setOnLastItemVisibleListener(new OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				// After 100 ms the grid switches to pull-from-end and starts refreshing, so
				// reaching the last item asks for more without a manual pull.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mGridView.setMode(Mode.PULL_FROM_END);
						mGridView.setRefreshing(true);						
					}
				}, 100);
			}
		});
        
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// While scrolling the adapter is flagged busy. Once the grid is idle, setTypeImg
				// runs on each visible child, so those rows get their images only after scrolling
				// stops.
				mAdapter.setIsScrolling(true);
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE)
                {
                    mAdapter.setIsScrolling(false);
                    int count = view.getChildCount();
                    Log.e("count", count+"");
                    for(int i = 0; i < count; i++)
                    {
                    	mAdapter.setTypeImg(view.getChildAt(i));
                    }
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				
			}
		});
        lvEmptyImg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the empty-view image starts a refresh, which retries the request.
				mGridView.setRefreshing(true);
			}
		});
	}

    
    private void getData()
    {
    	getWebData();
    }
	
	@Override
	public String getFragmentName()
	{
		return TAG;
	}
	
	private void doResult(String result)
    {
        if(result != null && result.equals(""))
        {
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_CHECK_SITE_SALES_COLLECTION_CODE && resultCode == Activity.RESULT_OK) 
		{
			data.getStringExtra("checkResult");
			data.getStringExtra("message");
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void initTool(PullToRefreshBase pullToRefreshBase, WebGetDataTool wgdTool) {
		
	}

	@Override
	public void getWebData() {
		if (isFirstLoad) {
			ProgressDialogTool.getInstance(mActivity).showDialog("加载中...");
			isFirstLoad = false;
		}
		// The page number is cur_page, kept by the base class; on page 2, for example, the path is
		// /Article/List/?categoryId=8&page=2. The response comes back under STAR_LIST_CODE.
		mServicesTool.doGetAndalysisData("/Article/List/?categoryId=8&page="+cur_page, null, STAR_LIST_CODE, 800L);
	}

	@Override
	public boolean getIsSpecial() {
		return false;
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try 
			{
				switch (msg.what)
				{
				case STAR_LIST_CODE:
					// Allows both pull directions again after every response, undoing the
					// pull-from-end mode set by the last-item listener.
					mGridView.setMode(Mode.BOTH);
					// A timeout (arg1 0 with WEB_TIMEOUT in arg2) is retried once: isRequest
					// starts true, is cleared here, and the retry returns before the adapter is
					// touched. A second timeout falls through to normal handling.
					if (msg.arg1 == 0 && msg.arg2 == AppConstantError.WEB_TIMEOUT) 
					{
						ProgressDialogTool.getInstance(mActivity).dismissDialog();
						if (isRequest) {
							isRequest = false;
							getWebData();
							return;
						}
					}
					// MessageHandlerTool parses the payload with this list type and updates the
					// adapter and grid. The empty image then shows the no-network picture if that
					// tool flagged a network error.
					Type type = new TypeToken<List<NewsShortInfo>>(){}.getType();
					handlerTool.handler(msg, StarFragment.this, mAdapter, mGridView, type);
					ListViewLoadedFailHandler.setEmptyImg(handlerTool, lvEmptyImg);
					
					break;
				}
		        // The dialog is dismissed on every message, and again on the exception path, so
		        // the first-load dialog does not stay up after a response.
		        ProgressDialogTool.getInstance(mActivity).dismissDialog();
			} catch (Exception e) 
		    {
				e.printStackTrace();
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			}
		}
	};
	
	/**
	 * Allows one automatic retry after a timeout. It is never set back to true, so only the first
	 * timeout in this fragment's life is retried.
	 */
	boolean isRequest = true;

}
