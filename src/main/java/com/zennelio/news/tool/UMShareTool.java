/*
 * Keeps one set of share content (image, link, title, text) and posts it through the share
 * service. The constructor finds the panel. It binds each of the four target buttons to
 * textAndPicShare with a fixed platform, and binds cancel to hiding the panel. Content set through
 * setShareContent or setShareConfig, with getPhoto available to pick an image address, is read
 * only when a share runs, so the last values set win.
 */
package com.zennelio.news.tool;

import android.app.Activity;
import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.zennelio.news.R;
import com.zennelio.news.entity.CustomNewsShortInfo;
import com.zennelio.news.entity.NewsDetailInfo;

import pri.zxw.library.tool.ToastShowTool;

/**
 * 分享工具. Wires the share panel share_content_lay (layout share_panel, included in the host's
 * layout) found in the given view, or in the activity when the view is null: each target button
 * shares the content set here through the share service and hides the panel.
 */
public class UMShareTool {

	private UMSocialService mController;
	private Activity mActivity;
	private View shareLay;
	private String imageUrl;
	private String targetUrl;
	private String title;
	private String text;

	public UMShareTool(UMSocialService controller, Activity activity) {
		this(controller, activity, null);
	}

	public UMShareTool(UMSocialService controller, Activity activity, View view) {
		mController = controller;
		mActivity = activity;
		// With a view, only that view's subtree is searched. If no panel is found, no buttons are
		// wired and showShareLay does nothing, but textAndPicShare still works when called
		// directly.
		shareLay = view != null ? view.findViewById(R.id.share_content_lay)
				: activity.findViewById(R.id.share_content_lay);
		if (shareLay != null) {
			setTarget(R.id.share_wx, SHARE_MEDIA.WEIXIN);
			setTarget(R.id.share_wx_circle, SHARE_MEDIA.WEIXIN_CIRCLE);
			setTarget(R.id.share_qq, SHARE_MEDIA.QQ);
			setTarget(R.id.share_sina, SHARE_MEDIA.SINA);
			shareLay.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareLay.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * This relies on shareLay being non-null, which the constructor checks before any call.
	 */
	private void setTarget(int id, final SHARE_MEDIA media) {
		shareLay.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textAndPicShare(media);
			}
		});
	}

	/**
	 * 设置分享链接
	 */
	public void setShareConfig(String targetUrl) {
		// Only the link changes; image, title and text keep the values from the last
		// setShareContent, or null if there was none.
		this.targetUrl = targetUrl;
	}

	/**
	 * 设置分享内容
	 */
	public void setShareContent(String imageUrl, String targetUrl, String title, String text) {
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
		this.title = title;
		this.text = text;
	}

	/**
	 * 新闻分享图片：第一张图片的完整地址，没有时为null
	 */
	public String getPhoto(NewsDetailInfo info) {
		return firstUrl(info.getPhoto());
	}

	/**
	 * 爆料新闻分享图片：第一张缩略图（没有时第一张图片）的完整地址，没有时为null
	 */
	public String getPhoto(CustomNewsShortInfo info) {
		String[] urls = ImageUrlTool.getNewsImgUrl(info);
		// Only the first element is used. It may itself be a comma-separated list, which firstUrl
		// splits.
		return urls == null ? null : firstUrl(urls[0]);
	}

	private String firstUrl(String imgs) {
		if (imgs == null || imgs.trim().length() == 0) {
			return null;
		}
		// For example, " a.jpg,b.jpg" gives "a.jpg", which is then passed to ImageUrlTool.getUrl;
		// a blank string gives null instead.
		return ImageUrlTool.getUrl(imgs.split(",")[0].trim());
	}

	/**
	 * 显示分享面板
	 */
	public void showShareLay() {
		if (shareLay != null) {
			shareLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 图文分享到media
	 */
	public void textAndPicShare(SHARE_MEDIA media) {
		// The panel is hidden before posting, so it closes whether the share succeeds or not.
		if (shareLay != null) {
			shareLay.setVisibility(View.GONE);
		}
		// All four fields are pushed on every call, so the controller always receives this tool's
		// latest values.
		mController.setShareContent(text);
		mController.setShareTitle(title);
		mController.setShareImage(imageUrl);
		mController.setTargetUrl(targetUrl);
		mController.postShare(mActivity, media, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				// Only result code 200 counts as success; every other code shows the failure
				// toast.
				ToastShowTool.myToastShort(mActivity, eCode == 200 ? "分享成功" : "分享失败");
			}
		});
	}
}
