/*
 * Builds its ListView in code instead of inflating a layout. It fills the view from the fixed
 * CITIES array through a single-line ArrayAdapter and finishes on any tap.
 */
package com.zennelio.news;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennelio.news.base.MyBaseActivity;

/**
 * 城市选择: a plain list of cities; a tap closes it.
 */
public class CityListActivity extends MyBaseActivity {

	private static final String[] CITIES = {"北京", "上海", "广州", "深圳", "杭州", "成都", "武汉", "南京"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择城市");
		ListView listView = new ListView(this);
		// simple_list_item_1 shows each string as one text row, in array order.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, CITIES));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				finish();
			}
		});
		setContentView(listView);
	}
}
