/*
 * Application subclass that sets up crash capture, the image loader and push handling when the
 * process starts, and holds process-wide state: the logged-in user, comma-delimited id strings for
 * collects, praises and history, the open activities and the update-service intent. An incoming
 * push goes through getNotification, which records it as unread in NotifyNumDao, refreshes the
 * launcher badge and then builds either a custom or the default notification. Tapping a
 * notification runs launchApp, which routes through myStartActivity by keyType, then deletes that
 * unread entry and recounts the badge. getInstance returns null until onCreate has run.
 * saveSharedpreferences and deleteSharedpreferences persist or blank the login and also replace
 * the static user.
 */
package com.zennelio.news.app;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.zennelio.news.CustomNewsDetailAct;
import com.zennelio.news.MainNew2Activity;
import com.zennelio.news.NewsDetailAct;
import com.zennelio.news.R;
import com.zennelio.news.constant.CachePathConstants;
import com.zennelio.news.dao.NotifyNumDao;
import com.zennelio.news.db.SQLHelper;
import com.zennelio.news.entity.ComInfo;
import com.zennelio.news.tool.BadgeUtil;
import com.zennelio.news.tool.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.MiPushRegistar;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import pri.zxw.library.entity.User;
import pri.zxw.library.tool.ClearActivityTool;
import pri.zxw.library.tool.DateCommon;
import pri.zxw.library.tool.SharedpreferencesTool;

public class AppApplication extends Application {

	/**
	 * Assigned in onCreate; getInstance, getSQLHelper, the notification PendingIntent and
	 * closeUpdateService all read it, so they need onCreate to have run first.
	 */
	private static AppApplication mAppApplication;

	public static List<ComInfo> cominfos;

	public static User user;
	
	// 推送使用的变量
	private PushAgent mPushAgent;
	private SQLHelper sqlHelper;
    /**
     * The add methods store each single id wrapped in commas, so adding 12 and then 34 to an empty
     * string gives ",12,,34,", and every id in the string has a comma on both sides.
     */
    private static String collectsStr = "";
    private static String praisesStr = "";
    private  static String customNewsCollects ="";  //云博客的新闻收藏
    private  static String customNewsPraises ="";   //云博客的新闻点赞
    public static boolean isTabInfoFragment = false;
    private  static String customNewsCommentPraises =""; //云博客的评论点赞
    private  static String historyStr="";//新闻历史记录
    private  static String customNewsHistoryStr=""; //云博客的新闻历史记录

	public static String getCustomNewsHistoryStr() {
		return customNewsHistoryStr;
	}

	public static void setCustomNewsHistoryStr(String customNewsHistoryStr) {
		AppApplication.customNewsHistoryStr = customNewsHistoryStr;
	}

	/**
	 * Unlike the other add methods, this one appends its argument as given, with no comma
	 * wrapping.
	 */
	public static void addCustomNewsHistoryStr(String customNewsHistoryStr) {
		AppApplication.customNewsHistoryStr=AppApplication.customNewsHistoryStr+customNewsHistoryStr;
	}

	public static String getCustomNewsCollects() {
		return customNewsCollects;
	}

	public static void setCustomNewsCollects(String customNewsCollects) {
		AppApplication.customNewsCollects = customNewsCollects;
	}

	/**
	 * An argument that already contains a comma is appended unchanged, for example "3,4"; one
	 * without a comma is wrapped, so "7" becomes ",7,". A null argument throws
	 * NullPointerException at indexOf.
	 */
	public static void addCustomNewsCollects(String customNewsCollects) {
		String customNewsCollect=customNewsCollects;
		if (customNewsCollects.indexOf(",")==-1) {
			customNewsCollect=","+customNewsCollects+",";
		}
		AppApplication.customNewsCollects = AppApplication.customNewsCollects+customNewsCollect;
	}

	public static String getCustomNewsPraises() {
		return customNewsPraises;
	}

	public static void setCustomNewsPraises(String customNewsPraises) {
		AppApplication.customNewsPraises = customNewsPraises;
	}
	
	public static void addCustomNewsPraises(String customNewsPraises){
		String customNewsPraise=customNewsPraises;
		if (customNewsPraises.indexOf(",")==-1) {
			customNewsPraise=","+customNewsPraises+",";
		}
		AppApplication.customNewsPraises=AppApplication.customNewsPraises+customNewsPraise;
	}

	public static String getCustomNewsCommentPraises() {
		return customNewsCommentPraises;
	}

	public static void setCustomNewsCommentPraises(String customNewsCommentPraises) {
		AppApplication.customNewsCommentPraises = customNewsCommentPraises;
	}

	public static void addCustomNewsCommentPraises(String customNewsCommentPraises) {
		String customNewsCommentPraise=customNewsCommentPraises;
		if (customNewsCommentPraises.indexOf(",")==-1) {
			customNewsCommentPraise=","+customNewsCommentPraises+",";
		}
		AppApplication.customNewsCommentPraises=AppApplication.customNewsCommentPraises+customNewsCommentPraise;
	}

	/**
	 * These accessors are instance methods, but they read and write the static field, so every
	 * instance sees the same value.
	 */
	public String getHistoryStr() {
		return historyStr;
	}

	public void setHistoryStr(String historyStr) {
		this.historyStr = historyStr;
	}

	public  String getCollectsStr() {
		return collectsStr;
	}

	public static void setCollectsStr(String collectsStr) {
		AppApplication.collectsStr = collectsStr;
	}

	public static void addCollectsStr(String collectStr){
		String collect=collectStr;
		if (collectStr.indexOf(",")==-1) {
			collect=","+collectStr+",";
		}
		AppApplication.collectsStr=AppApplication.collectsStr+collect;
	}

	public static String getPraisesStr() {
		return praisesStr;
	}

	public static void setPraisesStr(String praisesStr) {
		AppApplication.praisesStr = praisesStr;
	}

	public static void addPraisesStr(String praiseStr){
		String praise=praiseStr;
		if (praiseStr.indexOf(",")==-1) {
			praise=","+praiseStr+",";
		}
		AppApplication.praisesStr=AppApplication.praisesStr+praise;
	}

	/**
	 * Static, so the instance getter and setter below share this single flag with any code that
	 * reads it directly.
	 */
	public static boolean isNetworkDisconnected = false;

	public boolean isNetworkDisconnected() {
		return isNetworkDisconnected;
	}

	public void setNetworkDisconnected(boolean isNetworkDisconnected) {
		this.isNetworkDisconnected = isNetworkDisconnected;
	}
	
	public User getLoginUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void onCreate() {
		// The crash handler is installed before the image loader and push setup, so it is already
		// in place while they initialise; mAppApplication must be set before the handlers below
		// run, because the PendingIntent uses it.
		super.onCreate();

		// 异常捕获
		CrashHandler catchHandler = CrashHandler.getInstance();
		catchHandler.init(getApplicationContext());

		// 加载ImageLoader配置文件
		initImageLoader(getApplicationContext());
		mAppApplication = this;

		// 推送 注册
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);

		// 自定义消息与通知的处理
		UmengMessageHandler messageHandler = new UmengMessageHandler() {

			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				// A Handler created without arguments posts to the looper of the thread that calls
				// dealWithCustomMessage, so the tracking runs later on that thread.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						// 对自定义消息的处理方式，点击或者忽略
						boolean isClickOrDismissed = true;
						if (isClickOrDismissed) {
							// 自定义消息的点击统计
							UTrack.getInstance(getApplicationContext())
									.trackMsgClick(msg);
						} else {
							// 自定义消息的忽略统计
							UTrack.getInstance(getApplicationContext())
									.trackMsgDismissed(msg);
						}
					}
				});
			}

			@Override
			public Notification getNotification(Context context, UMessage msg) {
				Notification mNotification = null;
				// Every message is counted as unread here, before builder_id is checked, so
				// notifications in the default style raise the badge too.
				String keyType = msg.extra.get("keyType");
				final String goId = msg.extra.get("keyId");
				// 记录未读推送，角标数量由此而来
				NotifyNumDao notifyDao = new NotifyNumDao(context);
				notifyDao.addCache(keyType, goId);
				BadgeUtil.setBadgeCount(context, notifyDao.getCount());
				// 将自定义消息专门分类和操作
				switch (msg.builder_id) {
				case 1:
					// builder_id为1时使用自定义的通知样式
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							AppApplication.this);
					RemoteViews myNotificationView = new RemoteViews(
							context.getPackageName(),
							R.layout.notification_view);
					myNotificationView.setTextViewText(R.id.notification_title,
							msg.title);
					myNotificationView.setTextViewText(R.id.notification_text,
							msg.text);
					myNotificationView.setTextViewText(
							R.id.notification_date,
							DateCommon.getCurrentHourStr());
					// 使用本地图片作为大图标
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.dxwl_icon);
					myNotificationView.setImageViewBitmap(
							R.id.notification_large_icon, bitmap);
					builder.setContent(myNotificationView);
					// 以当前秒数作为PendingIntent的请求码
					int id = (int) (System.currentTimeMillis() / 1000);
					Intent intentPend = new Intent();
					// Tapping this notification sends a broadcast with keyType and keyId, and a
					// receiver registered for this action handles it; no activity is started
					// directly.
					intentPend.setAction("tab_recivercer_action");
					intentPend.putExtra("keyType", keyType);
					intentPend.putExtra("keyId", goId);
					// 创建 PendingIntent
					PendingIntent pIntent = PendingIntent.getBroadcast(
							mAppApplication, id, intentPend,
							PendingIntent.FLAG_CANCEL_CURRENT);
					builder.setContentTitle(msg.title)
							.setContentText(msg.text).setTicker(msg.ticker)
							.setContentIntent(pIntent)
							.setSmallIcon(R.drawable.dxwl_icon)
							.setAutoCancel(true);
					mNotification = builder.build();
					// 确保通知使用自定义的RemoteViews
					mNotification.contentView = myNotificationView;
					break;
				default:
					// 其他builder_id使用默认样式
					mNotification = super.getNotification(context, msg);
					break;
				}
				return mNotification;
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		/**
		 * 自定义行为的回调处理
		 * 启动Activity时需添加Intent.FLAG_ACTIVITY_NEW_TASK
		 * */
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void launchApp(Context context, UMessage msg) {
				// The app is opened first; the routing, unread cleanup and badge update below run
				// only for messages that carry a keyType.
				super.launchApp(context, msg);
				String keyType = msg.extra.get("keyType");
				if (keyType == null) {
					return; // a message without a type only opens the app
				}
				String goId = msg.extra.get("keyId");
				myStartActivity(context, keyType,goId);
                //点击消息通知，将状态改为已访问
				NotifyNumDao dao = new NotifyNumDao(context);
				// Removes the same keyType and keyId pair that getNotification added, then
				// recounts, so the badge drops by the entry just opened.
				dao.deleteCache(keyType, goId);
				//设置桌面消息通知数量
				int messageNum = dao.getCount();
				BadgeUtil.setBadgeCount(context, messageNum);
			}

			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
			}

		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

		// 小米推送 注册
		if (MiPushRegistar.checkDevice(this)) {
			MiPushRegistar.register(this, "YOUR_MI_PUSH_APP_ID",
					"YOUR_MI_PUSH_APP_KEY");
		}
	}

	public static void initImageLoader(Context context) {
		// Images are cached in the app's own cache directory under IMG_CACHE_PATH, with file names
		// taken from an MD5 hash of the image URI.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				CachePathConstants.IMG_CACHE_PATH);
		Log.d("cacheDir", cacheDir.getPath());
		// Three loader threads run below normal priority. LIFO loads the most recently requested
		// image first. Only one size of each image is kept in memory, and the disk cache has no
		// size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(cacheDir)).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static AppApplication getInstance() {
		return mAppApplication;
	}

	/**
	 * Created lazily on the first call and reused afterwards; it is built from mAppApplication, so
	 * it needs onCreate to have run.
	 */
	public SQLHelper getSQLHelper() {
		if (sqlHelper == null) {
			sqlHelper = new SQLHelper(mAppApplication);
		}
		return sqlHelper;
	}

	@Override
	public void onTerminate() {
		// Closed only if getSQLHelper ever created it.
		if (sqlHelper != null) {
			sqlHelper.close();
		}
		super.onTerminate();
	}

	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * 退出程序
	 */
	public void exit() {
		// Even if clearing the activities throws, the finally block still stops the update service
		// and then ends the process.
		try {
			clearActityNotServer();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeUpdateService();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * 清空Activity除自启动服务外
	 */
	public void clearActityNotServer() {
		ClearActivityTool.clearActityNotServer(activityList);
	}

	/**
	 * 清空Activity留一个
	 */
	public void clearOtherActityLeavingAct(Class<? extends Activity> clazz) {
		ClearActivityTool.clearOtherActityLeavingAct(activityList, clazz);
	}

	/**
	 * 清空Activity留一个 (主界面)
	 */
	public void clearOtherActityLeavingAct() {
		ClearActivityTool.clearOtherActityLeavingAct(activityList,
				MainNew2Activity.class);
	}

	/***
	 * 添加Activity
	 * 
	 * @param act
	 */
	public void addActivity(Activity act) {
		activityList.add(act);
	}

	
	public List<Activity> getActivitys(){
		return activityList;
	}

	Intent updateIntent;

	/**
	 * 保存管理版本更新服务
	 * 
	 * @param updateIntent
	 */
	public void saveUpdateService(Intent updateIntent) {
		// Kept so that closeUpdateService can stop the same service later; while nothing has been
		// saved, closeUpdateService does nothing.
		this.updateIntent = updateIntent;
	}

	/**
	 * 关闭版本更新服务
	 */
	public void closeUpdateService() {
		if (updateIntent != null) {
			mAppApplication.stopService(updateIntent);
		}
	}

	/**
	 * 保存用户账号密码
	 * 
	 * @param act
	 * @param user
	 */
	public void saveSharedpreferences(Activity act,User user) {
		SharedpreferencesTool.addDataToPreferences(act, "userConfig",
				"userConfig_ACCOUNT", user.getMobile());
		SharedpreferencesTool.addDataToPreferences(act, "userConfig",
				"userConfig_PASSWORD", user.getPassword());
		// The raw login source is stored, null included, while the openid choice below treats null
		// as "0".
		SharedpreferencesTool.addDataToPreferences(act, "userConfig",
				"USER_CONFIG_FILE_OAUTH_TYPE", user.getLoginSource());
		String oauthType = user.getLoginSource();
		String openid = null;
		// The source selects which open id to store: "1" takes the QQ id, "2" the Sina id and "3"
		// the WeChat id. Any other value, including null mapped to "0", stores a null openid, so a
		// source of "2" saves getSinaOpenId.
		if(oauthType==null){
			oauthType="0";
		}
		if(oauthType.equals("1")){//qq
			openid = user.getQqOpenId() ;
		}else if(oauthType.equals("2")){//sina
			openid = user.getSinaOpenId();
		}else if(oauthType.equals("3")){//wx
			openid = user.getWxOpenId();
		}
		SharedpreferencesTool.addDataToPreferences(act, "userConfig",
				"USER_CONFIG_FILE_OPENID", openid);
		
		setUser(user);
	}

	/**
	 * 删除用户账号密码
	 * 
	 * @param act
	 */
	public void deleteSharedpreferences(Activity act) {
		// Logout overwrites the four keys with empty strings rather than removing them, then
		// clears the in-memory user.
		SharedpreferencesTool.addDataToPreferences(act, "userConfig",
				"userConfig_ACCOUNT", "");
		SharedpreferencesTool.addDataToPreferences(act, "userConfig",
				"userConfig_PASSWORD", "");
		SharedpreferencesTool.addDataToPreferences(act, "userConfig",
				"USER_CONFIG_FILE_OPENID", "");
		SharedpreferencesTool.addDataToPreferences(act, "userConfig",
				"USER_CONFIG_FILE_OAUTH_TYPE", "");

		setUser(null);
	}

	// 各种不同的消息通知点击后的跳转
	public void myStartActivity(Context context, String receiverType, String keyId) {
		// receiverType must not be null, because equals is called on it; launchApp already returns
		// early for a null keyType. Types other than the three handled here do nothing.
		if (receiverType.equals("article")) {
			Intent intentIn = new Intent(context, NewsDetailAct.class);
			intentIn.putExtra("NEWS_ID", keyId);
			intentIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentIn);
		} else if (receiverType.equals("message")) {
			boolean isStart = false;
			// For "message", the stack is first trimmed to the main activity, and the remaining
			// activities are then searched by their toString for "MainNew2Activity".
			getInstance().clearOtherActityLeavingAct();
			for (int i = 0; i < activityList.size(); i++) {
				if (activityList.get(i).toString().indexOf("MainNew2Activity") != -1) {
					isStart = true;
				}
			}
			// If the main activity is not open, no broadcast is sent; isTabInfoFragment is set to
			// true and left set for other code to act on.
			if(isStart == false){
				isTabInfoFragment = true;
				return;
			}
			Intent intent2 = new Intent();
			// Sent through the application context, so the main activity found above can switch to
			// its message tab when it receives this action.
			intent2.setAction("MESSAGE_TAB_ACTION");
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getInstance().sendBroadcast(intent2);

		} else if (receiverType.equals("news")) {
			// 云博览新闻类型的消息
			Intent i = new Intent(context, CustomNewsDetailAct.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("custom_news_id_key",keyId);//云博览文章id
			context.startActivity(i);

		}

	}
	
	 /**
	  * Resets all seven id and history strings to empty; the user and cominfos are left unchanged.
	  */
	 public static void clearHistory(){
			collectsStr="";
		    praisesStr ="";
		    customNewsCollects ="";  //云博客的新闻收藏
		    customNewsPraises ="";   //云博客的新闻点赞
		    customNewsCommentPraises =""; //云博客的评论点赞
		    historyStr="";//新闻历史记录
		    customNewsHistoryStr="";//云博客新闻历史记录		
	}
	
	/**
	 * Both callbacks are empty, so binding with this connection has no effect inside this class.
	 */
	ServiceConnection serviceCon = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

}
