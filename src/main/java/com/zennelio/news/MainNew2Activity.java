/*
 * Hosts the main tabbed screen: one container swaps five lazily created fragments by hiding the
 * current one and adding or showing the next, so a tab keeps its state once added. onCreate runs
 * in a fixed order: views, then tools bound to mHandler, then login verification, then push setup,
 * then a receiver for message-tab broadcasts. mHandler is the single place where replies arrive:
 * it opens the message tab, retries login verification after a server timeout, and passes every
 * other code to LoginUserInfoHandlerTool. The message tab can be opened by a launch extra, by the
 * AppApplication.isTabInfoFragment flag, or by a MESSAGE_TAB_ACTION broadcast.
 */
package com.zennelio.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.fragment.FindFragment;
import com.zennelio.news.fragment.HomeFragment;
import com.zennelio.news.fragment.InfoFragment;
import com.zennelio.news.fragment.MySettingFragment;
import com.zennelio.news.fragment.PublishFragment;
import com.zennelio.news.fragment.StarFragment;
import com.zennelio.news.tool.ExitTool;
import com.zennelio.news.tool.LoginUserInfoHandlerTool;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import pri.zxw.library.tool.AppConstantError;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;

public class MainNew2Activity extends MyBaseActivity {

	private ServicesTool mServicesTool;
	private Activity mActivity;
	private LoginUserInfoHandlerTool loginUserInfoHandlerTool;

	/**
	 * The fragment now on screen; switchContent hides it and compares it with the target to skip a
	 * switch to the same tab.
	 */
	private Fragment mContent; 								// 用于碎片切换
	private FragmentManager mFragmentManager; 				// 碎片管理
	private HomeFragment homeFragment; 						// 五个页面
	private MySettingFragment myFragment;
	private StarFragment starFragment;
	private InfoFragment infoFragment;
	private PublishFragment publishFragment;

	private RadioGroup myTabRg; 							// 底部按钮
	/**
	 * When false, the next checked change is swallowed and the flag goes back to true, so a
	 * programmatic check can happen without switching fragments.
	 */
	private boolean radioSwitch = true; 					// 按钮切换

	public static final int USER_COLLECT_CODE = 1345;

	public static final int USER_PRAISE_CODE = 2345;

	public static final int USER_VALIDATE_CODE = 7345; // 獲取用戶驗證碼
	
	/**
	 * 获取是否有未读消息 handler code
	 */
	public static final int TAB_MESSAGE_CODE = 9362;
	
	/**
	 * 友盟推送
	 */
	private PushAgent mPushAgent;
	private TabMessageBroadcast tabMessageBroadcast;
	

	// 主线程Handler
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any exception while handling a reply dismisses the shared progress dialog, so a
			// failed reply does not leave the dialog on screen.
			try {
				switch (msg.what) {
					case  TAB_MESSAGE_CODE:
						selectorMessageTab();
						break;
					case USER_VALIDATE_CODE: // 用户登陆验证码
						// On a server timeout the verification is sent again with the same code,
						// so its reply returns to this same case.
						if (msg.arg2 == AppConstantError.WEB_TIMEOUT) { // 服务器超时重新加载
							loginUserInfoHandlerTool.loginVerifity(USER_VALIDATE_CODE);
						} else {
							loginUserInfoHandlerTool.loginedHandler(msg);
						}
						break;
					default:
						loginUserInfoHandlerTool.messageHandler(msg);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_new2_act);
		mActivity = this;
		// switchContent uses this manager for every later tab change; initView commits the first
		// fragment through its own call.
		mFragmentManager = getSupportFragmentManager();
		initView();
		// initTool must follow the mActivity assignment, which LoginUserInfoHandlerTool receives,
		// and must come before initData, whose verification call uses loginUserInfoHandlerTool.
		initTool();
		initData();

		/**
		 * 友盟推送
		 */
		mPushAgent = PushAgent.getInstance(this);
		// 开启推送并设置注册的回调处理
		mPushAgent.setNotificationPlaySound(1);
		mPushAgent.onAppStart();
		mPushAgent.enable(new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String registrationId) {
			}
		});

		PushAgent.sendSoTimeout(this, 600);
		String device_token = UmengRegistrar.getRegistrationId(this);
		Log.e("um__device_token", device_token);

		/**
		 * 注册广播消息tab栏目更新
		 */
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(MESSAGE_TAB_ACTION);
		tabMessageBroadcast = new TabMessageBroadcast();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(tabMessageBroadcast, myIntentFilter);

		boolean isMessage = getIntent().getBooleanExtra(MESSAGE_TAB_KEY, false);
		// radioCanelCheck clears the app flag once the message tab is selected, so a later launch
		// without the extra opens on the home tab.
		if (isMessage || AppApplication.isTabInfoFragment) {
			selectorMessageTab();
		}
	}

	/**
	 * 初始化一些必要的工具类
	 */
	private void initTool() {
		// mHandler is handed to the services tool, and replies are routed in handleMessage by
		// their what code.
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, this, mHandler);
		loginUserInfoHandlerTool = new LoginUserInfoHandlerTool(mActivity, mServicesTool);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		loginVerifity();
	}

	/**
	 * 验证用户登录
	 */
	private void loginVerifity() {
		loginUserInfoHandlerTool.loginVerifity(USER_VALIDATE_CODE);
	}

	/**
	 * 首页默认打开的Fragment为home页面
	 */
	private void initView() {
		homeFragment = new HomeFragment();
		mContent = homeFragment;
		// mContent starts as the home fragment, so the first tab switch hides it.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, homeFragment).commit();
		myTabRg = (RadioGroup) findViewById(R.id.tab_menu);
		myTabRg.setOnCheckedChangeListener(new RadioChecked());
	}

	/**
	 * 底部菜单
	 */
	class RadioChecked implements RadioGroup.OnCheckedChangeListener {
		/**
		 * Each tab id maps to one fragment field that is created on first use and reused
		 * afterwards; rbFind opens PublishFragment. An id of -1, which RadioGroup reports when it
		 * is cleared, changes nothing.
		 */
		@Override
		public void onCheckedChanged(final RadioGroup group, final int checkedId) {
			if (!radioSwitch) {
				radioSwitch = true;
			} else {
				Fragment currentFragment = null;
				switch (checkedId) {
					case R.id.rbHome:
						if (homeFragment == null) {
							homeFragment = new HomeFragment();
						}
						currentFragment = homeFragment;
						break;
					case R.id.rbStar:
						if (starFragment == null) {
							starFragment = new StarFragment();
						}
						currentFragment = starFragment;
						break;
					case R.id.rbInfo:
						if (infoFragment == null) {
							infoFragment = new InfoFragment();
						}
						currentFragment = infoFragment;
						break;
					case R.id.rbMy:
						if (myFragment == null) {
							myFragment = new MySettingFragment();
						}
						currentFragment = myFragment;
						break;
					case R.id.rbFind:
						if (publishFragment == null) {
							publishFragment = new PublishFragment();
						}
						currentFragment = publishFragment;
						break;
				}
				if (checkedId != -1) {
					switchContent(mContent, currentFragment);
					radioCanelCheck(checkedId);
				}
			}
		}
	}

	/**
	 * When selectorMessageTab calls this, the info button may not be checked yet; checking it
	 * fires RadioChecked again, which reaches switchContent with mContent already the target, so
	 * nothing happens twice. Exceptions, such as an id not found in the group, are printed and
	 * ignored.
	 */
	private void radioCanelCheck(int curChecked) {
		try {
			((RadioButton) myTabRg.findViewById(curChecked)).setChecked(true);
			if (curChecked == R.id.rbInfo) {
				AppApplication.isTabInfoFragment = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换Fragment
	 * 
	 * @param from
	 * @param to
	 */
	public void switchContent(Fragment from, Fragment to) {
		// Leaving FindFragment pauses it, entering FindFragment starts it, and entering
		// MySettingFragment refreshes its cache size and user view before it is shown. Because the
		// checks are an else-if chain, only the first match runs.
		try {
			if (mContent != to) {
				if (from instanceof FindFragment) {
					((FindFragment) from).pause();
				} else if (to instanceof FindFragment) {
					((FindFragment) to).start();
				} else if (to instanceof MySettingFragment) {
					((MySettingFragment) to).getCacheSize();
					((MySettingFragment) to).setUserView();
				}
				mContent = to;
				FragmentTransaction transaction = mFragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, R.anim.slide_left_out);
				// A fragment is added only the first time it is shown; after that it is only
				// hidden and shown, so it is never added twice to the container.
				if (!to.isAdded()) {
					transaction.hide(from).add(R.id.main_content, to).commit();
				} else {
					transaction.hide(from).show(to).commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出程序
	 */
	public void exit() {
		ExitTool.exit(this, mPushAgent);
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * 分享权限
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed on as a PUBLISH_FRAGMENT_ON_ACTIVITY_RESULT broadcast carrying
		// the request and result codes. The returned intent is reused when present, so its own
		// extras reach the receiver too.
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			data.putExtra("share_request_key", requestCode);
			data.putExtra("result_Code_KEY", resultCode);
			data.setAction("PUBLISH_FRAGMENT_ON_ACTIVITY_RESULT");
			sendBroadcast(data);
		} else {
			Intent intent = new Intent();
			intent.putExtra("share_request_key", requestCode);
			intent.putExtra("result_Code_KEY", resultCode);
			intent.setAction("PUBLISH_FRAGMENT_ON_ACTIVITY_RESULT");
			sendBroadcast(intent);
		}
	}

	/**
	 * 获取清单中的meta-data值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getMetaData(Context context, String key) {
		// Returns the meta-data value as a string, or null when the key is absent or the lookup
		// throws, for example when the application has no meta-data bundle.
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = ai.metaData.get(key);
			if (value != null) {
				return value.toString();
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press calls exit; held-key repeats are ignored, and false is
		// returned so the key is not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit();
		}
		return false;
	}

	/**
	 * 選中首頁消息tab
	 */
	private void selectorMessageTab() {
		// Shared by onCreate and the TAB_MESSAGE_CODE case of mHandler; it creates the info
		// fragment if needed, switches to it, then checks its button.
		if (infoFragment == null) {
			infoFragment = new InfoFragment();
		}

		switchContent(mContent, infoFragment);
		radioCanelCheck(R.id.rbInfo);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, which matches its registration in
		// onCreate.
		unregisterReceiver(tabMessageBroadcast);
		super.onDestroy();
	}

	/**
	 * 友盟推送消息tab变化
	 */
	public static final String MESSAGE_TAB_ACTION = "MESSAGE_TAB_ACTION";

	public static final String MESSAGE_TAB_KEY = "MESSAGE_TAB_KEY";

	public static final int MESSAGE_TAB_CODE = 8524;

	public class TabMessageBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			// Posts TAB_MESSAGE_CODE to mHandler from a new thread. Because mHandler was created
			// with the activity, the tab switch itself runs on the main thread.
			if (intent.getAction().equals(MESSAGE_TAB_ACTION)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = MainNew2Activity.TAB_MESSAGE_CODE;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		}
	}

	UmengMessageHandler messageHandler = new UmengMessageHandler() {
		/**
		 * 自定义消息的回调方法
		 * */
		@Override
		public void dealWithCustomMessage(final Context context, final UMessage msg) {
			// The work is posted to the main looper, and with the flag set to true each custom
			// message is recorded as a click.
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					boolean isClickOrDismissed = true;
					if (isClickOrDismissed) {
						// 自定义消息的点击统计
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
					} else {
						// 自定义消息的忽略统计
						UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
					}
				}
			});

		}
	};

}
