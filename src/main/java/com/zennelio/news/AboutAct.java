/*
 * Shows the about screen. It sets the title bar text, finishes on the back button, and fills the
 * version line with the current-version label followed by the app's versionName, read from the
 * package manager.
 */
package com.zennelio.news;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennelio.news.base.MyBaseActivity;

/**
 * 关于我们
 */
public class AboutAct extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_about);
		((TextView) findViewById(R.id.title)).setText("关于我们");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays empty if the package lookup fails, so the label then ends with a trailing space.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.a_about_version_tv)).setText(getString(R.string.my_setting_cur_ver) + " " + versionName);
	}
}
