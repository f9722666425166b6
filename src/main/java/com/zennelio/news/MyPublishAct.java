/*
 * Shows the signed-in user's own published reports in a pull-to-refresh list. PublishActTool owns
 * the list view, the adapter, loading and deletion. This activity only builds it, registers its
 * list with the base class, and forwards handler messages, activity results and refresh requests
 * to it.
 */
package com.zennelio.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zennelio.news.act_tool.PublishActTool;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import pri.zxw.library.base.MyPullToRefreshBaseActivity;
import pri.zxw.library.tool.WebGetDataTool;

/**
 * 我的爆料：用户自己发布的新闻，列表、加载与删除都交给 PublishActTool
 */
public class MyPublishAct extends MyPullToRefreshBaseActivity<CustomNewsShortInfo> {
	private PublishActTool mPublishActTool;

	/**
	 * Every message goes to the tool, because the tool was built with this handler and sends its
	 * replies here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPublishActTool.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_publish_swipe);
		((TextView) findViewById(R.id.f_publish_head_title)).setText("我的爆料");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPublishActTool = new PublishActTool(this, null, this, mHandler, false);
		super.initListener(mPublishActTool.getListView(), mPublishActTool.getAdapter(),
				PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPublishActTool.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Left empty because PublishActTool sets up its own list and loading.
	 */
	@Override
	protected void initTool(PullToRefreshBase pullToRefreshBase, WebGetDataTool wgdTool) {
	}

	@Override
	public void getWebData() {
		mPublishActTool.getWebData();
	}
}
