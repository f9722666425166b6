/*
 * Registers each activity with MyApplication for its whole life: onCreate adds it after the super
 * call, and onDestroy removes it before the super call.
 */
package pri.zxw.library.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import pri.zxw.library.activity.MyApplication;

/**
 * Base of the library's activities. Each one is kept in MyApplication's activity list while it
 * lives, so MyApplication.exit() can close them all.
 */
public class MyBaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removing it here keeps destroyed activities out of the list that exit walks.
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
