/*
 * Abstract tabbed home screen that shows one fragment at a time under a bottom tab bar. onCreate
 * reads the screen size into static fields, wires the tab widget and uses an intent extra to pick
 * the starting tab from the bottom-menu list that HomeMapTool holds. A name not in the bottom menu
 * falls back to tab 3 and its position in the more menu, which MoreFragment can read through
 * onSetIndicatorIndex. Each resume and tab click instantiates the chosen fragment class by
 * reflection, caches it by index and shows it.
 */
package pri.zxw.library.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pri.zxw.library.R;
import pri.zxw.library.base.BaseFragment;
import pri.zxw.library.base.MyBaseActivity;
import pri.zxw.library.entity.FragmentOrder;
import pri.zxw.library.fragment.MoreFragment;
import pri.zxw.library.tool.GetPhoneProperty;
import pri.zxw.library.tool.HomeMapTool;
import pri.zxw.library.view.MyTabWidget;

/**
 * General Home Activity
 */
public abstract class HomeActivity extends MyBaseActivity implements
		MyTabWidget.OnTabSelectedListener, MoreFragment.IOnSetIndicatorIndex {

	public static final int ITEM_WIDTH = 300;
	/**
	 * Intent extra key whose value is compared with the simple class names of the menu fragments
	 * in initData.
	 */
	public static final String NOTIFICATION_KEY = "notification_fragment";
	public static final String TAG = "HomeActivity";
	/** 屏幕宽度 */
	public static int phoneWidth = 0;
	/** 屏幕高度 */
	public static int phoneHeight = 0;

	/** 底部菜单布局 */
	private MyTabWidget mTabWidget = null;
	/**
	 * Assigned in initData, so onCreate must run before onResume or onTabSelected use it.
	 */
	private FragmentManager mFragmentManager = null;
	/**
	 * Serves both as a position in the bottom-menu list and as the key into the fragments map;
	 * onTabSelected keeps it current.
	 */
	private int mIndex = 0; // 需要显示的Fragment

	/** map for all fragments, use for add and show */
	private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
	/** backkey press number */
	private int backKeyNum = 0;
	/** whether the page to show has been found */
	private boolean hasSettenIndex = true;
	/** 更多页面跳转的默认界面 */
	private int mMoreMenuPageIndex = 0;

	/**
	 * Implemented by subclasses to provide their fragments.
	 */
	protected abstract void setFragment(TreeMap<String, FragmentOrder> fragments);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up the tab widget, and initData must set
		// mIndex before onResume selects it.
		setContentView(R.layout.activity_home);
		setPhoneProperty();
		initView();
		initData();
	}

	/**
	 * init phone property
	 */
	private void setPhoneProperty() {
		GetPhoneProperty mGetPhoneProperty = new GetPhoneProperty();
		GetPhoneProperty.PhoneProperty mPhoneProperty = mGetPhoneProperty.getProperty(this);
		// Written to static fields, so they stay 0 until an instance has run onCreate.
		phoneHeight = mPhoneProperty.getHeight();
		phoneWidth = mPhoneProperty.getWidth();
	}

	/**
	 * initView
	 */
	private void initView() {
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		mTabWidget.setOnTabSelectedListener(this);
	}

	/**
	 * 根据Intent中的信息得出需要显示的页面的位置mIndex，
	 * 如果Intent中没有指定页面，那么跳到首页
	 */
	private void initData() {
		mFragmentManager = getSupportFragmentManager();
		String notify = getIntent().getStringExtra(NOTIFICATION_KEY);
		// A missing or empty extra keeps the first tab. For example, an extra "NewsFragment"
		// matching bottom-menu entry 2 gives mIndex = 2.
		if (notify != null && !notify.equals("")) {// 必定是跳转到一个界面
			hasSettenIndex = false;
			List<FragmentOrder> bottommenu = HomeMapTool.getInstance()
					.getBottomMenu();
			if (bottommenu != null && bottommenu.size() > 0) {// 有底部导航菜单
				for (int i = 0; i < bottommenu.size(); i++) {
					FragmentOrder fragmentOrder = bottommenu.get(i);
					if (fragmentOrder.getFragmentValue().getSimpleName()
							.equals(notify)) {
						mIndex = i;
						hasSettenIndex = true;
						break;
					}
				}
			}
			if (!hasSettenIndex) {
				// If the name is also absent from the more menu, mMoreMenuPageIndex stays 0 and
				// hasSettenIndex stays false.
				mIndex = 3;// 设定到"更多"页面
				/*
				 * 如果没有找到指定的，就要找到指定的该界面在更多菜单的位置，这里不写具体跳到哪一页，落在了哪里的页面显示即可
				 */
				List<FragmentOrder> moremenu = HomeMapTool.getInstance()
						.getMoreMenu();
				if (moremenu != null && moremenu.size() > 0) {
					for (int i = 0; i < moremenu.size(); i++) {
						FragmentOrder fragmentOrder = moremenu.get(i);
						if (fragmentOrder.getFragmentValue().getSimpleName()
								.equals(notify)) {
							mMoreMenuPageIndex = i;
							hasSettenIndex = true;
							break;
						}
					}
				}
			}
		} else {// 没有跳转信息，默认显示首页
			hasSettenIndex = true;
			mIndex = 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the activity shows the last selected tab again;
		// the cached fragment is shown, not added twice.
		onTabSelected(mIndex);/** 设置底部选择的标签 */
		mTabWidget.setTabsDisplay(this, mIndex);
		// Tab 3's indicator is switched on again at every resume.
		mTabWidget.setIndicateDisplay(this, 3, true);/** 默认第3个标签需要有提示点 */
	}

	/**
	 * 底部菜单栏点击响应函数
	 */
	@Override
	public void onTabSelected(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);/** 然后设置选中的Fragment */
		try {
			// index must be a valid position in the bottom-menu list.
			Class<? extends BaseFragment> aClass = HomeMapTool.getInstance()
					.getBottomMenu().get(index).getFragmentValue();
			Fragment fragment = fragments.get(index);
			if (fragment == null) {
				// The fragment is built once with its no-argument constructor, then reused. If
				// reflection fails, the error is only printed, and the commit leaves every
				// fragment hidden while mIndex still moves.
				fragment = aClass.newInstance();
				fragments.put(index, fragment);
				transaction.add(R.id.fragment_containor, fragment);
			} else {
				transaction.show(fragment);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		mIndex = index;
		// Allows the commit even after the activity's state was saved, at the risk of losing this
		// change on restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * set all fragments hided
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Hides every cached fragment so only the one shown or added afterwards is visible.
		Collection<Fragment> collFragment = fragments.values();
		for (Fragment fragment : collFragment) {
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key exits through the application at once, without the confirmation dialog in
		// exit().
		MyApplication.getInstance().exit();
	}

	/**
	 * Exit notification
	 */
	public void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						// Clears all of this app's notifications before exiting.
						nm.cancelAll();
						MyApplication.getInstance().exit();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public int onSetIndicatorIndex() {
		// Position found in the more menu by initData, or 0 if none matched.
		return mMoreMenuPageIndex;
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		};
	};
}
