package com.zennelio.news.constant;

/**
 * Cache folder names.
 */
public class CachePathConstants {
	/** 图片缓存目录，与设置页清除缓存时的目录一致 */
	public static String IMG_CACHE_PATH = "dxzx";
}
