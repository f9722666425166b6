/*
 * Collects a news report and uploads it as a multipart request with its images. The selection
 * lives in the shared list PicsSelectBimp.tempSelectBitmap, which the picker and gallery screens
 * change while this activity is paused. onResume redraws the grid from that list, and onNewIntent
 * closes the picker screens held in PublicWay.activityList. publish() checks login and input,
 * reads each image into the upload, and mHandler closes the screen with result 1 on success. The
 * shared list is cleared on success and on back, so a later visit starts empty.
 */
package com.zennelio.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.tool.ImageItem;
import com.zennelio.news.tool.MessageHandlerTool;
import com.zennelio.news.tool.PicsSelectBimp;
import com.zennelio.news.tool.PublicWay;
import com.zennelio.news.tool.UnitsTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pri.zxw.library.entity.FileByteEntity;
import pri.zxw.library.entity.User;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.ToastShowTool;

/**
 * 发布爆料：标题、内容、地址、是否匿名和最多maxCount张图片（经ImageFileAct/ShowAllPhotoAct选取，存于
 * PicsSelectBimp.tempSelectBitmap），上传到/News/Add；成功后setResult(1)。
 */
public class PublishWXAct extends MyBaseActivity {
	/** 最多可选图片数 */
	public static int maxCount = 6;
	/**
	 * Tags the upload reply; mHandler ignores every other message.
	 */
	private static final int PUBLISH_CODE = 4729;

	private EditText titleEdit;
	private EditText contentsEdit;
	private EditText addressEdit;
	private CheckBox anonymousCb;
	private PicsAdapter picsAdapter;
	private ServicesTool mServicesTool;
	private MessageHandlerTool handlerTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_publish_wx);
		titleEdit = (EditText) findViewById(R.id.a_publish_wx_title_edit);
		contentsEdit = (EditText) findViewById(R.id.a_publish_wx_contents_edit);
		addressEdit = (EditText) findViewById(R.id.a_publish_wx_address_edit);
		anonymousCb = (CheckBox) findViewById(R.id.a_publish_wx_anonymous_cb);
		GridView grid = (GridView) findViewById(R.id.a_publish_wx_grid);
		picsAdapter = new PicsAdapter();
		grid.setAdapter(picsAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell at index size is the trailing add cell. For example, with 2 images,
				// cells 0 and 1 open the gallery and cell 2 opens the picker; when the list is
				// full there is no such cell.
				if (position == PicsSelectBimp.tempSelectBitmap.size()) {
					// 添加图片
					startActivity(new Intent(PublishWXAct.this, ImageFileAct.class));
				} else {
					Intent intent = new Intent(PublishWXAct.this, GalleryActivity.class);
					// GalleryActivity receives the string "1" under position and the tapped image
					// index under ID.
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.a_publish_wx_publish_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, this, mHandler);
		handlerTool = new MessageHandlerTool();
	}

	/**
	 * 选图完成后ShowAllPhotoAct再次启动本界面：关闭选图界面。
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest launch.
		setIntent(intent);
		// Finishes every picker screen that registered itself, then empties the list so those
		// screens are not finished again later.
		for (Activity act : PublicWay.activityList) {
			act.finish();
		}
		PublicWay.activityList.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The selection may have changed in another activity, so the grid is redrawn on every
		// return.
		picsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Discarding the shared selection before leaving keeps it from showing up the next time
		// this screen opens.
		PicsSelectBimp.tempSelectBitmap.clear();
		super.onBackPressed();
	}

	private void publish() {
		User user = AppApplication.getInstance().getLoginUser();
		// Publishing needs a logged-in user for the userId field.
		if (user == null) {
			ToastShowTool.myToastShort(this, "请先登录！");
			return;
		}
		String title = titleEdit.getText().toString().trim();
		String contents = contentsEdit.getText().toString().trim();
		// Either title or contents may be empty, but not both.
		if (title.length() == 0 && contents.length() == 0) {
			ToastShowTool.myToastShort(this, "标题和内容不能都为空！");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getId());
		params.put("title", title);
		params.put("contents", contents);
		params.put("address", addressEdit.getText().toString().trim());
		// Anonymity is sent as "1" when checked and "0" otherwise.
		params.put("anonymous", anonymousCb.isChecked() ? "1" : "0");
		// LinkedHashMap keeps the parts in selection order, named file0, file1 and so on.
		Map<String, FileByteEntity> files = new LinkedHashMap<String, FileByteEntity>();
		try {
			for (int i = 0; i < PicsSelectBimp.tempSelectBitmap.size(); i++) {
				files.put("file" + i, new FileByteEntity(new File(PicsSelectBimp.tempSelectBitmap.get(i).getImagePath())));
			}
		} catch (IOException e) {
			// If any image fails to read, nothing is sent and the partly filled map is dropped.
			ToastShowTool.myToastShort(this, "图片读取失败！");
			return;
		}
		ProgressDialogTool.getInstance(this).showDialog("发布中...");
		mServicesTool.addPutUploadFileRequest("/News/Add", null, params, files, "PublishNews", PUBLISH_CODE, 0);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != PUBLISH_CODE) {
				return;
			}
			// The dialog is closed on every upload reply, whether it succeeded or not.
			ProgressDialogTool.getInstance(PublishWXAct.this).dismissDialog();
			if (msg.arg1 == 1) {
				ToastShowTool.myToastShort(PublishWXAct.this, "发布成功！");
				// The selection is cleared only after success, so a failed upload keeps the images
				// for another try.
				PicsSelectBimp.tempSelectBitmap.clear();
				setResult(1);
				finish();
			} else {
				handlerTool.requestResultPrompt(msg, PublishWXAct.this, "发布失败！");
			}
		}
	};

	/**
	 * 已选图片，未满maxCount时最后一格为添加按钮。
	 */
	private class PicsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int size = PicsSelectBimp.tempSelectBitmap.size();
			// One extra cell holds the add button until maxCount is reached: 3 images give 4
			// cells, and 6 images give 6.
			return size < maxCount ? size + 1 : size;
		}

		@Override
		public Object getItem(int position) {
			// Null marks the add cell for getView.
			return position < PicsSelectBimp.tempSelectBitmap.size() ? PicsSelectBimp.tempSelectBitmap.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are; new ones get a fixed 100dp height converted
			// to pixels.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(PublishWXAct.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						UnitsTools.dip2px(PublishWXAct.this, 100)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			ImageItem item = (ImageItem) getItem(position);
			// Cancels any load still bound to a recycled view, so an earlier image cannot land in
			// this cell.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			if (item == null) {
				imageView.setImageResource(android.R.drawable.ic_input_add);
			} else {
				imageView.setImageResource(R.drawable.load2);
				ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), imageView);
			}
			return imageView;
		}
	}
}
