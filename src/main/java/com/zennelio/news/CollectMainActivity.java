/*
 * Shows two collection lists, the saved articles and the user's own posts, in one content area
 * that a tab radio group switches between. initView commits the article fragment first and records
 * it in mContent. Each later tab change goes from RadioChecked to switchContent, which hides the
 * current fragment and then adds or shows the target, so a fragment is created once and then kept.
 * The back key and activity results are passed to the fragment they belong to, and Umeng analytics
 * is told of each pause and resume.
 */
package com.zennelio.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennelio.news.fragment.FindFragment;
import com.zennelio.news.fragment.MySettingFragment;
import com.zennelio.news.fragment.NewsCollectFragment;
import com.zennelio.news.fragment.PublishCollectFragment;
import com.zennelio.news.tool.LoginUserInfoHandlerTool;
import com.umeng.analytics.MobclickAgent;

import pri.zxw.library.tool.ProgressDialogTool;

/**
 * 我的收藏主页
 */
public class CollectMainActivity extends FragmentActivity
{
	private Activity mActivity;
	private RadioGroup myTabRg;
	private FragmentManager mFragmentManager;
	/**
	 * The fragment now shown. switchContent compares the target against it so that reselecting the
	 * same tab does nothing, and uses it as the fragment to hide.
	 */
	private Fragment mContent;
	// 文章
	private NewsCollectFragment newsFragment;
	// 我发表的
	private PublishCollectFragment publishFragment;

	/**
	 * When false, the next checked-change event is swallowed and the flag goes back to true, so
	 * one check can pass without switching fragments.
	 */
	private boolean radioSwitch = true;

	private LoginUserInfoHandlerTool loginUserInfoHandlerTool;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_collect_main);
		mActivity = this;
		mFragmentManager = getSupportFragmentManager();
		initView();
		initTool();
		initData();
	}

	private void initTool()
	{

	}

	private void initData()
	{

	}

	private void initView()
	{
		newsFragment = new NewsCollectFragment();
		mContent = newsFragment;
		// mContent is set before this first commit so that the first tab switch has the right
		// fragment to hide. The first fragment is placed with replace, and later ones are added.
		getSupportFragmentManager().beginTransaction().replace(R.id.a_collect_main_content, newsFragment).commit();
		myTabRg = (RadioGroup) findViewById(R.id.a_collect_tab_menu);
		myTabRg.setOnCheckedChangeListener(new RadioChecked());
		TextView backTv = (TextView) findViewById(R.id.back);
		backTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Checks the button with the given id. It is called right after a switch, with the id that was
	 * just selected.
	 */
	private void radioCanelCheck(int checkedId)
	{
		RadioButton rb = (RadioButton) myTabRg.findViewById(checkedId);
		rb.setChecked(true);
	}

	/**
	 * 碎片切换
	 * 
	 * @param from
	 * @param to
	 */
	public void switchContent(Fragment from, Fragment to)
	{
		// The branches exclude each other. If the source is a FindFragment it is paused and
		// nothing else runs, so the target's start or getCacheSize call only happens when the
		// source is not a FindFragment.
		if (mContent != to)
		{
			if (from instanceof FindFragment)
			{
				((FindFragment) from).pause();
			} else if (to instanceof FindFragment)
			{
				((FindFragment) to).start();
			} else if (to instanceof MySettingFragment)
			{
				((MySettingFragment) to).getCacheSize();
			}
			mContent = to;
			FragmentTransaction transaction = mFragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, R.anim.slide_left_out);
			// A fragment is added only on its first showing and hidden rather than removed, so
			// each one keeps its instance and views across switches.
			if (!to.isAdded())
			{
				// 先判断是否被add过
				transaction.hide(from).add(R.id.a_collect_main_content, to).commit();
				// 隐藏当前的
			} else
			{
				transaction.hide(from).show(to).commit();
			}
		}
	}

	class RadioChecked implements RadioGroup.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if (radioSwitch == false)
			{
				radioSwitch = true;
				return;
			}

			Fragment targetFragment = null;
			switch (checkedId)
			{
			case R.id.a_collect_news_rb:
				if (newsFragment == null)
				{
					newsFragment = new NewsCollectFragment();
				}
				targetFragment = newsFragment;
				break;
			case R.id.a_collect_publish_rb:
				if (publishFragment == null)
				{
					// Created lazily on the first selection of its tab. Until then publishFragment
					// stays null, and onActivityResult skips forwarding.
					publishFragment = new PublishCollectFragment(true);
				}
				targetFragment = publishFragment;
				break;
			default:
				break;
			}
			// RadioGroup reports -1 when its selection is cleared, and that case skips the switch.
			if (checkedId != -1)
			{
				switchContent(mContent, targetFragment);
				radioCanelCheck(checkedId);
			}
		}
	}

	/**
	 * 回退按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press is forwarded, not auto-repeats, and it goes to the backKey of the
		// fragment for the checked tab. Returning false reports the key as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (myTabRg.getCheckedRadioButtonId() == R.id.a_collect_news_rb)
			{
				newsFragment.backKey();
			} else if (myTabRg.getCheckedRadioButtonId() == R.id.a_collect_publish_rb)
			{
				publishFragment.backKey();
			}
		}
		return false;
	}

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				loginUserInfoHandlerTool.messageHandler(msg);
			} catch (Exception e)
			{
				e.printStackTrace();
				// If handling the message throws, the shared progress dialog is dismissed so that
				// it is not left on screen.
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// PublishActTool starts its screens on this activity, so their results are handed on to it.
		if (publishFragment != null)
		{
			publishFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The Umeng pause and resume calls are paired with the activity's own lifecycle so that
		// session time is measured.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
