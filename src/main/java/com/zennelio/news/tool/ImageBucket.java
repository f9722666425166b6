/*
 * Plain album holder: a name, its image items and a count that starts at zero.
 */
package com.zennelio.news.tool;

import java.util.List;

/**
 * 相册实体
 */
public class ImageBucket
{
	public int count = 0;

	public String bucketName;

	public List<ImageItem> imageList;
}
