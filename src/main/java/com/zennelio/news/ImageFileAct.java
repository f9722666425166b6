/*
 * Queries MediaStore for every image's id, path and album name, and groups the images by album in
 * order of first appearance; each album is listed as its name plus a count. A tap copies that
 * album's items into ShowAllPhotoAct's static dataList, passes the album name as folderName and
 * closes this screen, while cancel returns to PublishWXAct. The activity also registers itself in
 * PublicWay.activityList.
 */
package com.zennelio.news;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.tool.ImageBucket;
import com.zennelio.news.tool.ImageItem;
import com.zennelio.news.tool.PicsSelectBimp;
import com.zennelio.news.tool.PublicWay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择器的相册列表：设备上的图片按相册分组，点一个相册进入ShowAllPhotoAct选图。
 */
public class ImageFileAct extends MyBaseActivity {
	/**
	 * Filled once by loadBuckets. The adapter's names are built from it in the same order, so a
	 * row index is also a bucket index.
	 */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_image_file);
		PublicWay.activityList.add(this);
		loadBuckets();
		List<String> names = new ArrayList<String>();
		for (ImageBucket bucket : buckets) {
			// For example, an album named Camera with 12 images shows as "Camera (12)".
			names.add(bucket.bucketName + " (" + bucket.count + ")");
		}
		ListView listView = (ListView) findViewById(R.id.plugin_camera_image_file_list);
		listView.setEmptyView(findViewById(R.id.plugin_camera_image_file_empty));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBucket bucket = buckets.get(position);
				// A new list is made, but it holds the same ImageItem objects as the bucket.
				ShowAllPhotoAct.dataList = new ArrayList<ImageItem>(bucket.imageList);
				Intent intent = new Intent(ImageFileAct.this, ShowAllPhotoAct.class);
				intent.putExtra("folderName", bucket.bucketName);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.plugin_camera_image_file_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ImageFileAct.this, PublishWXAct.class));
				finish();
			}
		});
	}

	/**
	 * 查询设备图片并按相册分组；已选图片沿用PicsSelectBimp中的同一对象（选中判断按对象）。
	 */
	private void loadBuckets() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
		// A null cursor leaves buckets empty, so the list's empty view is shown.
		if (cursor == null) {
			return;
		}
		// LinkedHashMap keeps albums in the order their first image appears in the cursor.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		int bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cursor.moveToNext()) {
			String path = cursor.getString(dataIndex);
			// Rows without a path are skipped and not counted.
			if (path == null) {
				continue;
			}
			String name = cursor.getString(bucketIndex);
			if (name == null) {
				// Images with no album name are grouped together under one fallback bucket.
				name = "其他";
			}
			ImageBucket bucket = map.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(name, bucket);
			}
			ImageItem item = null;
			// Every selected item is scanned without stopping; if more than one shares the path,
			// the last match is kept.
			for (ImageItem selected : PicsSelectBimp.tempSelectBitmap) {
				if (path.equals(selected.getImagePath())) {
					item = selected;
				}
			}
			if (item == null) {
				item = new ImageItem();
				item.setImageId(cursor.getString(idIndex));
				item.setImagePath(path);
			}
			bucket.imageList.add(item);
			// count always equals the size of imageList, since both grow together here.
			bucket.count++;
		}
		cursor.close();
		buckets.addAll(map.values());
	}
}
