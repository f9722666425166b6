/*
 * Turns stored image paths into absolute URLs and picks which image field of a news item to show.
 */
package com.zennelio.news.tool;

import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.zennelio.news.entity.NewsShortInfo;

/**
 * 获取图像url工具
 */
public class ImageUrlTool
{
    /**
     * Static, so it is shared by all callers. getNewsImgUrl(NewsShortInfo) sets it, and it is true
     * only when the photo field supplied the images.
     */
    public static boolean isBigImg = false;
    /**
	 * 获取图像url
	 */
	public static String getUrl(String url)
	{
        // Relative paths get ImgUrlBase in front, with a slash added if missing: "a.jpg" and
        // "/a.jpg" both become ImgUrlBase + "/a.jpg". A null url throws.
        if(url.indexOf("http://") == -1 && url.indexOf("https://") == -1)
        {
            if(url.indexOf("/") != 0)
            {
                url = "/" + url;
            }
            url = UrlConstant.ImgUrlBase + url;
        }
		
		return url;
	}
	
	/**
	 * 获取用户头像图像url
	 */
	public static String getHeadUrl(String url, String sex)
	{
	    // Null or blank input gives an empty string instead of a URL.
	    if (url == null || url.trim().equals("")) 
	    {
            url = "";
        }else 
        {
            if(url.indexOf("http://") == -1 && url.indexOf("https://") == -1)
            {
                if(url.indexOf("/") != 0)
                {
                    url = "/" + url;
                }
                url = UrlConstant.ImgUrlBase + url;
            }
        }

        return url;
	}
	
	
	/**
	 * 获取新闻内容的图像
	 */	
	public static String[] getNewsImgUrl(NewsShortInfo info)
	{
	    // Fields are tried in order: photo, then thumbnail, then review. The first non-blank one
	    // is split on commas, so "a.jpg,b.jpg" gives two entries; if all are blank the result is
	    // null.
	    isBigImg = false;
	    String imgStr = info.getPhoto();
        if (imgStr == null || imgStr.trim().length() == 0) 
        {
            imgStr = info.getThumbnail();
        }else 
        {
            isBigImg = true;
        }
        if (imgStr == null || imgStr.trim().length() == 0) 
        {
            imgStr = info.getReview();
        }
        if (imgStr == null || imgStr.trim().length() == 0) 
        {
            return null;
        }
        return imgStr.split(",");
    }
	
	/**
     * 获取自定义新闻内容的图像
     */
	
	public static String[] getNewsImgUrl(CustomNewsShortInfo info)
    {
        // Here thumbnail is tried before photo, the reverse of the NewsShortInfo overload, and
        // isBigImg is left unchanged.
        String imgStr = info.getThumbnail();
        if (imgStr == null || imgStr.trim().length() == 0) 
        {
            imgStr = info.getPhoto();
        }
        
        if (imgStr == null || imgStr.trim().length() == 0) 
        {
            return null;
        }
        return imgStr.split(",");
    }
    
}
