/*
 * Hosts a FindFragment, created in onCreate and placed into find_news_content, and forwards the
 * activity's pause and resume to the fragment's pause() and start(). The isPaused flag makes
 * start() run only on a resume that follows a pause, so the first onResume after creation does not
 * call it.
 */
package com.zennelio.news;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.fragment.FindFragment;

/**
 * 发现新闻: hosts FindFragment under a title bar.
 */
public class FindNewsAct extends MyBaseActivity {

	private FindFragment findFragment;
	/** pause() ran, so start() is due on return */
	private boolean isPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_find_news);
		((TextView) findViewById(R.id.title)).setText("发现新闻");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findFragment = new FindFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.find_news_content, findFragment).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		findFragment.pause();
		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPaused) {
			isPaused = false;
			// Any exception from start() is logged and dropped, so the resume continues.
			try {
				// start() reads the keywords, which may still be on their way from the server.
				findFragment.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
