/*
 * Registers each activity with AppApplication when it is created and removes it when it is
 * destroyed, so the application's list holds only activities that have not been destroyed.
 */
package com.zennelio.news.base;

import android.app.Activity;
import android.os.Bundle;

import com.zennelio.news.app.AppApplication;

/**
 * Base of the plain (non-fragment) activities, such as the welcome screen; like MyBaseActivity it
 * keeps itself in AppApplication's activity list.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppApplication.getInstance().getActivitys().remove(this);
		super.onDestroy();
	}
}
