/*
 * Chooses the empty-list picture after a load: the no-network image when MessageHandlerTool
 * reports a network error, otherwise the loading image.
 */
package com.zennelio.news.tool;

import android.widget.ImageView;

import com.zennelio.news.R;

/**
 * pulltorefreshlistview加载失败后的重新加载操作
 */
public class ListViewLoadedFailHandler
{
    /**
     * 设置默认加载图片
     */
    public static void setEmptyImg(MessageHandlerTool handlerTool, ImageView img)
    {
        if (handlerTool.getIsNetworkError()) 
        {
            img.setImageResource(R.drawable.no_network);
        }else 
        {
            img.setImageResource(R.drawable.detail_loading);
        }
    }
}
