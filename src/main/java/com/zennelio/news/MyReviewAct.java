/*
 * Lists the articles the signed-in user has commented on, page by page. getWebData requests
 * /UserInfo/GetMyComment for cur_page, and the reply arrives in mHandler under REVIEW_CODE, where
 * MessageHandlerTool handles it against the list. Reaching the last item posts PULLCODE, which
 * advances the page, shows the footer and fetches again. The base class flag read through
 * getUpfalg() tells a footer load apart from a pull-to-refresh.
 */
package com.zennelio.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennelio.news.adapter.MyReviewActAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.tool.MessageHandlerTool;
import com.zennelio.news.tool.PullTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.base.MyPullToRefreshBaseActivity;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.ToastShowTool;
import pri.zxw.library.tool.WebGetDataTool;

/**
 * 我的评论：用户评论过的文章
 */
public class MyReviewAct extends MyPullToRefreshBaseActivity<NewsShortInfo> {
	private static final int REVIEW_CODE = 4725;
	/**
	 * Posted by the last-item listener to ask for the next page.
	 */
	public static final int PULLCODE = 5634;
	private PullToRefreshListView mListView;
	private MyReviewActAdapter<NewsShortInfo> mAdapter;
	private ServicesTool mServicesTool;
	private MessageHandlerTool handlerTool;
	/**
	 * Footer parts created by PullTool.addFooter in onCreate; the handler shows and hides them
	 * around a footer load.
	 */
	RelativeLayout bottomLay;
	TextView lvLoadStrTv;
	ListView lv;

	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REVIEW_CODE:
					Type type = new TypeToken<List<NewsShortInfo>>() {
					}.getType();
					// The TypeToken tells the tool to parse the reply data as List<NewsShortInfo>.
					// ret reports whether the request succeeded and whether it carried any data.
					MessageHandlerTool.MessageInfo ret = handlerTool.handler(msg, MyReviewAct.this, mAdapter, mListView, type);
					// A failed reply with no data shows the server's msg text, when the reply map
					// is present.
					if (msg.arg1 != 1 && ret.getIsHashValue() == false) {
						Map<String, String> map = (Map<String, String>) msg.obj;
						if (map != null) {
							ToastShowTool.myToastShort(MyReviewAct.this, map.get("msg"));
						}
					}
					// This applies only to a footer load. The footer is hidden; a successful reply
					// with no data means there are no more pages, so the text switches to
					// refresh_end, and otherwise it resets to the loading text.
					if (getUpfalg() == false) {
						bottomLay.setVisibility(View.GONE);
						if (ret.getIsSuccess() && ret.getIsHashValue() == false) {
							lvLoadStrTv.setText(R.string.refresh_end);
						} else {
							lvLoadStrTv.setText(R.string.loading);
						}
					}
					break;
				case PULLCODE:
					bottomLay.setVisibility(View.VISIBLE);
					// The page number is raised before getWebData so the request asks for the
					// following page, for example page 2 after page 1.
					setCur_page(getCur_page() + 1);
					setUpfalg(false);
					// Scrolls to the end so the footer that was just made visible is on screen.
					lv.setSelection(lv.getCount());
					getWebData();
					break;
				}
				// The dialog from getWebData is dismissed after every message, and in the catch as
				// well, so a parse failure does not leave it showing.
				ProgressDialogTool.getInstance(MyReviewAct.this).dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogTool.getInstance(MyReviewAct.this).dismissDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_my_review);
		((TextView) findViewById(R.id.title)).setText("我的评论");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (PullToRefreshListView) findViewById(R.id.a_my_review_lv);
		mListView.setEmptyView(findViewById(R.id.a_my_review_empty_lay));

		mAdapter = new MyReviewActAdapter<NewsShortInfo>(this);
		mListView.setAdapter(mAdapter);
		super.initListener(mListView, mAdapter, PullToRefreshBase.Mode.PULL_FROM_START);
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, this, mHandler);
		PullTool pullTool = new PullTool(this, this, mListView);
		lv = mListView.getRefreshableView();
		pullTool.addFooter(lv);
		bottomLay = pullTool.getBottomLay();
		lvLoadStrTv = pullTool.getLvLoadStrTv();
		handlerTool = new MessageHandlerTool(false);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带一个刷新头，位置减一为适配器下标
				startActivity(new Intent(MyReviewAct.this, NewsDetailAct.class).putExtra("NEWS_ID", mAdapter.getItem(position - 1).getId() + ""));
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
		getWebData();
	}

	@Override
	protected void initTool(PullToRefreshBase pullToRefreshBase, WebGetDataTool wgdTool) {
	}

	@Override
	public void getWebData() {
		ProgressDialogTool.getInstance(this).showDialog("加载中...");
		Map<String, String> param = new HashMap<String, String>();
		// Needs a logged-in user, since the id is read from AppApplication's login user.
		param.put("userId", AppApplication.getInstance().getLoginUser().getId());
		param.put("page", cur_page + "");
		mServicesTool.doGetAndalysisData("/UserInfo/GetMyComment", param, REVIEW_CODE, 800L);
	}
}
