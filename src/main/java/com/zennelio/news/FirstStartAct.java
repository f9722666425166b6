/*
 * Requests the default channel list as soon as the screen is created and saves it through
 * ChannelManage; the start button moves on to MainNew2Activity once that save is done. The handler
 * and the click listener share three flags: isLoaded means the save finished, isWaiting means the
 * user pressed start first so the reply should open the main screen, and isRequesting stops a
 * second request while one is outstanding. A failed reply shows a retry toast only when the user
 * is waiting.
 */
package com.zennelio.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.bean.ChannelItem;
import com.zennelio.news.bean.ChannelManage;
import com.zennelio.news.constant.UrlConstant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.ToastShowTool;

/**
 * 首次启动页: loads the default channels, then the start button opens the main screen.
 */
public class FirstStartAct extends MyBaseActivity {

	private ServicesTool mServicesTool;
	/** 默认栏目已保存 */
	private boolean isLoaded = false;
	/** 已点击开始, 等待栏目返回 */
	private boolean isWaiting = false;
	private boolean isRequesting = false;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Replies carrying any other code are ignored.
			if (msg.what != Welcome.GET_DEF_CATEGORY_CODE) {
				return;
			}
			isRequesting = false;
			ProgressDialogTool.getInstance(FirstStartAct.this).dismissDialog();
			// An arg1 of 1 is treated as success; obj is read as a map whose "data" entry holds
			// the channel list as JSON.
			if (msg.arg1 == 1) {
				Map<String, String> map = (Map<String, String>) msg.obj;
				Type type = new TypeToken<List<ChannelItem>>() {
				}.getType();
				List<ChannelItem> channels = new Gson().fromJson(map.get("data"), type);
				// When parsing yields null, nothing is saved; isLoaded is set either way.
				if (channels != null) {
					ChannelManage.getManage(AppApplication.getInstance().getSQLHelper())
							.initDefaultChannel(channels);
				}
				isLoaded = true;
				if (isWaiting) {
					goMain();
				}
			} else if (isWaiting) {
				isWaiting = false;
				ToastShowTool.myToastShort(FirstStartAct.this, "网络错误，请重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_first_start);
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, this, mHandler);
		findViewById(R.id.first_start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoaded) {
					goMain();
				} else {
					isWaiting = true;
					ProgressDialogTool.getInstance(FirstStartAct.this).showDialog("加载中...");
					if (!isRequesting) {
						getChannels();
					}
				}
			}
		});
		// Sent at once, so the channels are usually saved before the first tap.
		getChannels();
	}

	private void getChannels() {
		isRequesting = true;
		mServicesTool.doGetAndalysisData("/Category/GetInitType", null, Welcome.GET_DEF_CATEGORY_CODE);
	}

	/**
	 * 打开主页, 关闭本页和仍在后面的Welcome
	 */
	private void goMain() {
		AppApplication.getInstance().clearOtherActityLeavingAct(FirstStartAct.class);
		startActivity(new Intent(this, MainNew2Activity.class));
		finish();
	}
}
