/*
 * Loads the support page from the API server into a WebView and gives a back control that finishes
 * the activity. A ServicesTool is built around mHandler, whose handleMessage only reads each
 * message's arg1 and takes no further action.
 */
package com.zennelio.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.constant.UrlConstant;

import pri.zxw.library.tool.ServicesTool;

/**
 * 问题反馈
 */
public class FeedbackAct extends MyBaseActivity
{

	// 取消按钮
	private TextView canelBtn;
	private TextView titleTv;

	private WebView wv;

	private boolean isCheck = false;

	// 工具类
	// 网络服务
	private ServicesTool mServicesTool;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_feedback);
		initView();
		initTool();
		initListener();
	}

	private void initTool()
	{
		// 初始化,保存工具
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, this, mHandler);
	}

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		canelBtn = (TextView) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("问题反馈");
		wv = (WebView) findViewById(R.id.a_feedback_wv);
		// The page address is the API base URL followed by "/Version/Support", and it loads during
		// onCreate, before initTool and initListener run.
		wv.loadUrl(UrlConstant.APIUrl + "/Version/Support");
	}

	/**
	 * 初始化监听
	 */
	private void initListener()
	{
		// 回退按钮
		canelBtn.setOnClickListener(new MOnClickListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 消息处理机制
	Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			try
			{
				int messageArg = msg.arg1;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * 内部点击监听类
	 */
	private class MOnClickListener implements View.OnClickListener
	{
		public void onClick(View arg0)
		{
			// The back text finishes the activity directly instead of going through onBackPressed,
			// so any page history in the WebView is not stepped through.
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

}
