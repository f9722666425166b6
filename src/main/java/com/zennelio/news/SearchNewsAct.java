/*
 * Searches articles for a typed keyword and shows the hits in a pull-to-refresh list, or shows a
 * grid of suggested keywords when the box is empty. Requests go through ServicesTool, which posts
 * each reply to mHandler tagged with GET_NEWS_SEARCH_CODE or GET_KEYWORD_CODE. The handler
 * switches between the result layout (lvLay) and the keyword layout (searchLay), and it dismisses
 * the progress dialog that either request may have shown. Keywords come from
 * AppApplication.cominfos when that list is non-empty, and otherwise from "/Article/Found". The
 * flags isGvLoad, isHashSearchVal and isGvRedraw carry state between replies so that later replies
 * skip work or keep the results on screen.
 */
package com.zennelio.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zennelio.news.adapter.SearchAdapter;
import com.zennelio.news.adapter.SearchKeywordAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.ComInfo;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.tool.MessageHandlerTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.base.MyPullToRefreshBaseActivity;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.ToastShowTool;
import pri.zxw.library.tool.WebGetDataTool;

public class SearchNewsAct extends MyPullToRefreshBaseActivity<NewsShortInfo> {
	private ServicesTool mServicesTool ;
	PullToRefreshListView mListView;
	private GifView loadView;
	private LinearLayout searchLay,lvLay;
	private GridView gv;
	private RelativeLayout emptyLay;
	private ImageButton emptyOperateImg;
	private View headerView;
	private EditText searchEdit;
	private TextView canelTv,keywordTv;
	private ImageView loadEmptyImg;
	
	/**
	 * Reply codes passed to ServicesTool; the switch in mHandler dispatches on them, so each
	 * request must use the code of the branch that parses its reply.
	 */
	private final int GET_NEWS_SEARCH_CODE = 3625,GET_KEYWORD_CODE=3725;
	SearchKeywordAdapter keywordAdapter;
	/**
	 * isGvLoad turns true once keywords are in the grid, which stops later search replies from
	 * fetching them again. isHashSearchVal turns true once a search returns data, and from then on
	 * keyword replies fill the grid without hiding the result list.
	 */
	private boolean isGvLoad = false,isHashSearchVal = false;
	String text;
	/**
	 * True when the grid was redrawn as soon as keywords were added. False when they were added
	 * behind the results, so the next tap on an empty box calls notifyDataSetChanged.
	 */
	private boolean isGvRedraw = false;
	private Activity mActivity;
	ArrayList<NewsShortInfo> newsList = new ArrayList<NewsShortInfo>();
	SearchAdapter mAdapter ;
	/**
	 * Lets getWebData show the dialog only on its first call; initData clears it when the activity
	 * opens on the keyword grid instead.
	 */
	private boolean isFirstLoad = true;
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) { 
			try {
				switch(msg.what){
				case GET_NEWS_SEARCH_CODE:
					// Only arg1 == 1 is handled; any other value leaves the layouts unchanged and
					// just reaches the dialog dismissal below.
					if(msg.arg1==1){
						Type type = new TypeToken<List<NewsShortInfo>>(){}.getType();
						// Parses the reply into NewsShortInfo items for mAdapter and mListView,
						// and reports whether any value came back.
						MessageHandlerTool.MessageInfo ret = new MessageHandlerTool().handler(msg, SearchNewsAct.this, mAdapter, mListView, type);
						lvLay.setVisibility(View.VISIBLE);
						searchLay.setVisibility(View.GONE);
						// Three cases: data with getUpfalg() true marks a search hit and shows the
						// loading animation; no data with getUpfalg() true shows the empty image
						// and invalidates the list; anything else shows the empty image without
						// invalidating.
						if(ret.getIsHashValue() && getUpfalg()){
							isHashSearchVal = true; 
							mAdapter.notifyDataSetInvalidated();
							loadEmptyImg.setVisibility(View.GONE);
							loadView.setVisibility(View.VISIBLE);
						}else if(!ret.getIsHashValue() && getUpfalg()){
							loadEmptyImg.setVisibility(View.VISIBLE);
							loadView.setVisibility(View.GONE);
							mAdapter.notifyDataSetInvalidated();
						}else{
							loadEmptyImg.setVisibility(View.VISIBLE);
							loadView.setVisibility(View.GONE);
						}
						// After a search that did not start from the grid, keywords are fetched
						// once so the grid is ready when the user clears the box.
						if(!isGvLoad)
							getkeyword();
					 }  
					break; 
				case GET_KEYWORD_CODE:
					searchKeyHandler(msg);
					break;
				} 
				// Runs after both codes, because getWebData and getkeyword can each show the
				// dialog.
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		mActivity = this;
		setContentView(R.layout.a_search_news);
		// Order matters: the views must exist before initTool builds the adapters, and initTool
		// may fill searchEdit from the Intent before initData checks it.
		initView();
		initTool();
		initListener();
		initData();
	}

	private void initData() {
		// A search_key extra opens the screen directly on results; an empty box opens it on the
		// keyword grid.
		if(searchEdit.getText().toString().trim().length()>0){
			getWebData();
			isGvLoad = false;
		}else{
			// Cleared here so that later getWebData calls, made after clickSearch has already
			// shown a dialog, do not show a second one.
			isFirstLoad = false;
			getkeyword();
		}
	}

	private void initView() {
		lvLay = (LinearLayout) findViewById(R.id.a_search_lv_lay);
		mListView = (PullToRefreshListView) findViewById(R.id.a_search_lv);
		searchLay = (LinearLayout) findViewById(R.id.a_search_lay);
		gv = (GridView) findViewById(R.id.a_search_keyword_gv);
		searchEdit = (EditText) findViewById(R.id.a_search_edit);
		canelTv = (TextView) findViewById(R.id.a_search_canel_tv);
		keywordTv = (TextView) findViewById(R.id.a_search_keyword_tv);
		emptyOperateImg = (ImageButton) findViewById(R.id.a_search_empty_img);
		emptyLay = (RelativeLayout) findViewById(R.id.a_search_lv_empty_lay);
		loadEmptyImg = (ImageView) findViewById(R.id.a_search_load_empty_img);
		loadView = (GifView) findViewById(R.id.a_search_load_img);
		loadView.setGifImage(R.drawable.load_g);//加上这句才能显示动画效果
		loadView.setGifImageType(GifView.GifImageType.COVER); 
	}

	private void initTool() {
		// ServicesTool delivers its replies to mHandler, which was created with the activity on
		// the UI thread, so the handler can change views directly.
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, this, mHandler);
		mAdapter = new SearchAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		// emptyLay takes the list's place whenever mAdapter has no rows.
		mListView.setEmptyView(emptyLay);
		keywordAdapter = new SearchKeywordAdapter(mActivity);
		gv.setAdapter(keywordAdapter); 
		setHead();
		String search_key = this.getIntent().getStringExtra("search_key");
		if(null!=search_key && search_key.trim().length()>0){
			searchEdit.setText(search_key);
			setHeadText();
		}
	}

	private void initListener() {
		// The base class receives the list and adapter; getWebData below is its fetch hook and
		// reads the inherited cur_page.
		super.initListener(mListView, mAdapter);
		emptyOperateImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text and switching to the keyword layout lets the user start a new
				// search from the grid.
				searchEdit.setText("");
				searchLay.setVisibility(View.VISIBLE);
				lvLay.setVisibility(View.GONE);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent mIntent = new Intent(mActivity, NewsDetailAct.class);
				// The list position is one higher than the adapter index, so position 1 opens item
				// 0.
				mIntent.putExtra("NEWS_ID", mAdapter.getItem(arg2-1).getId()+"");
				startActivity(mIntent);
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Tapping a keyword copies its name into the box and runs the same path as the
				// keyboard search key.
				searchEdit.setText(keywordAdapter.getItem(arg2).getName());
				clickSearch();
			}
		});
		canelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty box brings the grid back; when text is present the current results
				// stay.
				if(searchEdit.getText().toString().trim().length()==0){
					searchLay.setVisibility(View.VISIBLE);
					lvLay.setVisibility(View.GONE);
					if(!isGvRedraw)
						keywordAdapter.notifyDataSetChanged();
				}
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if (arg1 ==  EditorInfo.IME_ACTION_SEARCH) {
					clickSearch();
				}
				// Returning false leaves the action to default handling after the search has
				// started.
				return false;
			}

		});
	}  
  
  
  
  
	/**
	 * Resets the base class through initParameter and empties the adapter before the request, so
	 * the new results fill an empty list under the new header text.
	 */
	private void clickSearch() {
		initParameter();
		mAdapter.remove();
		searchLay.setVisibility(View.GONE);
		loadView.setVisibility(View.VISIBLE);
		loadEmptyImg.setVisibility(View.GONE);
		setHeadText();
		ProgressDialogTool.getInstance(mActivity).showDialog("加载中...");
		getWebData();
	}
	
	private void setHead() {
	}

	private void setHeadText(){
		String str = searchEdit.getText().toString().trim();
		SpannableString ss = new SpannableString("发现含 "+str+" 的文章");
		// The span starts at 4, the length of the prefix "发现含 " (three characters plus a space),
		// and covers only the keyword; for "abc" it colours indexes 4 to 7.
		ss.setSpan(new ForegroundColorSpan(Color.rgb(204, 49, 49)), 4,4+str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		keywordTv.setText(ss);
		mAdapter.setKeyWord(str);
	}
	
	
	private void getkeyword() {
		// A non-empty cache avoids the network; passing null selects the cache branch of
		// searchKeyHandler.
		if(AppApplication.cominfos!=null && AppApplication.cominfos.size()>0){
			searchKeyHandler(null);
		}else{
			ProgressDialogTool.getInstance(mActivity).showDialog("加载中...");
			mServicesTool.doGetAndalysisData("/Article/Found", null, GET_KEYWORD_CODE);
		}
	}

	@Override
	public void getWebData() {  
		if(isFirstLoad){
			ProgressDialogTool.getInstance(mActivity).showDialog("加载中...");
			isFirstLoad = false;
		}
		String searchStr = searchEdit.getText().toString().trim();
		if (searchStr.length() == 0) {
			ToastShowTool.myToastShort(mActivity, "请输入查询内容！"); 
			ProgressDialogTool.getInstance(mActivity).dismissDialog();
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("page", cur_page + "");
			// Spaces become '+' before encoding, so they are sent as "%2B"; "a b" goes out as
			// "a%2Bb".
			String s = searchStr.replace(" ", "+");
			try {
				searchStr = URLEncoder.encode(s, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If encoding fails, the request is still sent with an empty s.
				searchStr = "";
			}
			param.put("s", searchStr);  
			// The current time in milliseconds makes each request's parameters differ.
			param.put("timestamp", System.currentTimeMillis() + "");
			mServicesTool.doGetAndalysisData("/Article/List/", param,GET_NEWS_SEARCH_CODE,800L);
		}
}

	/**
	 * Left empty; this activity builds its tools in its own initTool().
	 */
	@Override
	protected void initTool(PullToRefreshBase pullToRefreshBase,WebGetDataTool wgdTool) {
		
	}

	/**
	 * A null msg takes keywords from AppApplication.cominfos; otherwise the reply is parsed as a
	 * ComInfo list. In both paths, if no search has returned data, the grid replaces the list and
	 * is redrawn. If results are already on screen, the data is only added and isGvRedraw stays
	 * false.
	 */
	private void searchKeyHandler(Message msg) {
		if(msg==null){
			if(AppApplication.cominfos!=null && !isHashSearchVal){
				lvLay.setVisibility(View.GONE);
				searchLay.setVisibility(View.VISIBLE);
				keywordAdapter.addData(AppApplication.cominfos);
				keywordAdapter.notifyDataSetChanged();
				isGvLoad = true;
				isGvRedraw = true;
			}else if(AppApplication.cominfos!=null){
				keywordAdapter.addData(AppApplication.cominfos);
				isGvLoad = true;
				isGvRedraw = false;
			} 
		}else{
			if(msg.arg1==1){
				Type type = new TypeToken<List<ComInfo>>(){}.getType();
				MessageHandlerTool handlerTool = new MessageHandlerTool();
				Object obj = handlerTool.handler(msg,type);
				if(obj!=null && !isHashSearchVal){
					lvLay.setVisibility(View.GONE);
					searchLay.setVisibility(View.VISIBLE);
					keywordAdapter.addData((List<ComInfo>) obj);
					keywordAdapter.notifyDataSetChanged();
					isGvLoad = true;
					isGvRedraw = true;
				}else if(obj!=null){
					keywordAdapter.addData((List<ComInfo>) obj);
					isGvLoad = true;
					isGvRedraw = false;
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session tracking needs onPause and onResume to be paired in every activity.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
