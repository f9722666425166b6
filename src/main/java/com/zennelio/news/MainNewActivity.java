/*
 * Gives an alternative tab screen that uses the fragment back stack instead of hide/show. The home
 * fragment is the bottom back-stack entry. Each other tab pops back to home, hides home and pushes
 * a new fragment instance. Pressing home pops back to it, and Back finishes the activity when home
 * is visible.
 */
package com.zennelio.news;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.fragment.FindFragment;
import com.zennelio.news.fragment.HomeFragment;
import com.zennelio.news.fragment.InfoFragment;
import com.zennelio.news.fragment.MySettingFragment;
import com.zennelio.news.fragment.StarFragment;

public class MainNewActivity extends MyBaseActivity
{
	/**
	 * This screen's own fragment manager, set in onCreate.
	 */
	private FragmentManager fMgr;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main_news);
		
		fMgr = MainNewActivity.this.getSupportFragmentManager();
		this.initFragment();
		this.dealBottomButtonsClickEvent();
	}
	
	private void initFragment()
	{
		FragmentTransaction ft = fMgr.beginTransaction();
		//HomeFragment
		HomeFragment hFragment = new HomeFragment();
		ft.add(R.id.fragmentRoot, hFragment, "HomeFragment");
		// Home's own back-stack entry is the bottom one that popAllFragmentsExceptTheBottomOne
		// keeps.
		ft.addToBackStack("HomeFragment");
		ft.commit();
	}
	
	private void dealBottomButtonsClickEvent()
	{
		findViewById(R.id.rbHome).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Pops only when home is missing or hidden, so pressing home while it is shown
				// does nothing.
				if (fMgr.findFragmentByTag("HomeFragment") == null || !fMgr.findFragmentByTag("HomeFragment").isVisible())
				{
					popAllFragmentsExceptTheBottomOne();
				}
			}});
		
		findViewById(R.id.rbStar).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				popAllFragmentsExceptTheBottomOne();
				FragmentTransaction ft = fMgr.beginTransaction();
				ft.hide(fMgr.findFragmentByTag("HomeFragment"));
				// Each press builds a new fragment instead of reusing an earlier one.
				StarFragment sf = new StarFragment();
				ft.add(R.id.fragmentRoot, sf, "StarFragment");
				ft.addToBackStack("StarFragment");
				ft.commit();
			}});
		
		findViewById(R.id.rbFind).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				popAllFragmentsExceptTheBottomOne();
				FragmentTransaction ft = fMgr.beginTransaction();
				ft.hide(fMgr.findFragmentByTag("HomeFragment"));
				FindFragment findFragment = new FindFragment();
				ft.add(R.id.fragmentRoot, findFragment, "FindFragment");
				ft.addToBackStack("FindFragment");
				ft.commit();
			}});
		
		findViewById(R.id.rbInfo).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				popAllFragmentsExceptTheBottomOne();
				FragmentTransaction ft = fMgr.beginTransaction();
				ft.hide(fMgr.findFragmentByTag("HomeFragment"));
				InfoFragment infoFragment = new InfoFragment();
				ft.add(R.id.fragmentRoot, infoFragment, "InfoFragment");
				ft.addToBackStack("InfoFragment");
				ft.commit();
			}});
		
		findViewById(R.id.rbMy).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				popAllFragmentsExceptTheBottomOne();
				FragmentTransaction ft = fMgr.beginTransaction();
				ft.hide(fMgr.findFragmentByTag("HomeFragment"));
				MySettingFragment mySettingFragment = new MySettingFragment();
				ft.add(R.id.fragmentRoot, mySettingFragment, "MySettingFragment");
				ft.addToBackStack("MySettingFragment");
				ft.commit();
			}});
	}
	
	@SuppressWarnings("deprecation")
	public void popAllFragmentsExceptTheBottomOne()
	{
		// With home and one tab stacked, the count is 1 and one pop leaves only home; with zero or
		// one entries the loop does not run. popBackStack only queues each pop.
		int count = fMgr.getBackStackEntryCount() - 1;
		for (int i = 0; i < count; i++)
		{
			fMgr.popBackStack();
		}
	}
	
	@Override
	protected void onResume() {
		// Portrait is forced before super.onResume runs.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		super.onResume();
	}
	
	
	@Override
	public void onBackPressed()
	{
		// Finishing here keeps the default back handling from popping home's own entry, which
		// would leave the container empty.
		if (fMgr.findFragmentByTag("HomeFragment") != null && fMgr.findFragmentByTag("HomeFragment").isVisible())
		{
			this.finish();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
