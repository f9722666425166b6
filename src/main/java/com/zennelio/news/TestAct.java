/*
 * One-button screen whose button opens a new copy of the same activity, so each tap stacks another
 * instance on the back stack.
 */
package com.zennelio.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zennelio.news.base.MyBaseActivity;

public class TestAct extends MyBaseActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test1);
		Button btn = (Button) findViewById(R.id.button111111);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TestAct.this,TestAct.class));
			}
		});
	}	
}
