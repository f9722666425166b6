/*
 * Builds Universal Image Loader display options that cache images in memory and on disk, follow
 * EXIF orientation and keep the old picture in the view until the new one loads. The options
 * argument is ignored and replaced, so callers must use the returned object.
 */
package com.zennelio.news.tool;

import com.zennelio.news.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoadTool
{
    /**
	 * 获取用户图像Options
	 */
	public static DisplayImageOptions userHeadImgOptionsInit(DisplayImageOptions optionsUserHead)
	{
		optionsUserHead = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.not_headimg)
		.resetViewBeforeLoading(false)
		.considerExifParams(true)
		.cacheInMemory(true)
		.cacheOnDisk(true).build();
		
		return optionsUserHead;
	}
	
	public static DisplayImageOptions imgOptionsInit(DisplayImageOptions options, int drawableIntId)
	{
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(drawableIntId)
		.resetViewBeforeLoading(false)
		.considerExifParams(true)
		.cacheInMemory(true)
		.cacheOnDisk(true).build();
		
		return options;
	}
}
