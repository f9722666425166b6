/*
 * Keeps the application's activity list in step with each subclass screen's lifetime: the screen
 * is added when it is created and removed when it is destroyed.
 */
package com.zennelio.news.base;

import android.os.Bundle;

import com.zennelio.news.app.AppApplication;

/**
 * Base of the app's FragmentActivities: each one is in AppApplication's activity list from onCreate
 * until onDestroy, which is how the application finds and closes its screens.
 */
public class MyBaseActivity extends pri.zxw.library.base.MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removal comes before super.onDestroy, so the list no longer holds the screen while it is
		// being torn down.
		AppApplication.getInstance().getActivitys().remove(this);
		super.onDestroy();
	}
}
