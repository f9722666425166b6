/*
 * Builds a fresh set of list-image options on each call. One drawable serves for loading, for an
 * empty address and for a failure. Images are cached in memory and on disk, and rotated according
 * to their EXIF data.
 */
package com.zennelio.news.tool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zennelio.news.R;

/**
 * 列表图片加载配置
 */
public class Options {

	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load1)
				.showImageForEmptyUri(R.drawable.load1)
				.showImageOnFail(R.drawable.load1)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}
}
