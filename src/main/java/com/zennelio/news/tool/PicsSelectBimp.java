/*
 * A static list that every screen reads and changes directly, living as long as the process.
 */
package com.zennelio.news.tool;

import java.util.ArrayList;

/**
 * 图片选择器的已选图片，在相册各界面之间共用
 */
public class PicsSelectBimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
