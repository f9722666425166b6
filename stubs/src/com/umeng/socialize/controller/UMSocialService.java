// Stand-in for the Umeng social SDK: the share and sign-in service. Nothing goes out of the
// process. Sharing records what was shared (getLastShare) and reports success. Sign-in reads the
// platform's profile from the system property umeng.oauth.<QQ|SINA|WEIXIN>, text "k=v&k=v" (e.g.
// "uid=q1&screen_name=Tom&gender=男&profile_image_url=http://x/a.png"); without it the user
// counts as having cancelled. Callbacks run at once, on the calling thread.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;
import java.util.TreeMap;

public class UMSocialService {

	/** 成功状态码 */
	public static final int STATUS_OK = 200;
	/** 失败状态码（没有该平台的用户资料） */
	public static final int STATUS_ERROR = 40000;

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private String shareTitle;
	private String shareImage;
	private String targetUrl;
	private ShareRecord lastShare;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareTitle(String title) {
		shareTitle = title;
	}

	/** 分享图片的地址 */
	public void setShareImage(String imageUrl) {
		shareImage = imageUrl;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	/**
	 * Records the current content as shared to platform and reports success (200).
	 */
	public void postShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		lastShare = new ShareRecord(platform, shareTitle, shareContent, shareImage, targetUrl);
		if (listener != null) {
			listener.onComplete(platform, STATUS_OK);
		}
	}

	/** 最近一次分享，没有时为null */
	public ShareRecord getLastShare() {
		return lastShare;
	}

	/**
	 * onComplete with "uid" (the profile's uid, else its openid) and the profile's other entries,
	 * or onCancel when the platform has no profile.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Map<String, Object> profile = readProfile(platform);
		if (profile == null) {
			listener.onCancel(platform);
			return;
		}
		Bundle value = new Bundle();
		for (Map.Entry<String, Object> entry : profile.entrySet()) {
			value.putString(entry.getKey(), (String) entry.getValue());
		}
		// Set after the loop, so it replaces any copied "uid" entry with itself, or with openid
		// when there is none; with neither, uid is null.
		value.putString("uid", (String) (profile.containsKey("uid") ? profile.get("uid")
				: profile.get("openid")));
		listener.onComplete(value, platform);
	}

	/**
	 * onComplete(200, profile) with the profile's entries sorted by key, or
	 * onComplete(STATUS_ERROR, null) when the platform has no profile.
	 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> profile = readProfile(platform);
		if (profile == null) {
			listener.onComplete(STATUS_ERROR, null);
		} else {
			listener.onComplete(STATUS_OK, profile);
		}
	}

	/**
	 * Pairs without '=' or with an empty key are dropped, values are not URL-decoded, and a
	 * repeated key keeps its last value. A property that is set but empty gives an empty profile,
	 * not null, so sign-in still completes, with a null uid.
	 */
	private Map<String, Object> readProfile(SHARE_MEDIA platform) {
		String text = System.getProperty("umeng.oauth." + platform.name());
		if (text == null) {
			return null;
		}
		Map<String, Object> profile = new TreeMap<String, Object>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				profile.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return profile;
	}

	/** 一次分享的内容 */
	public static class ShareRecord {
		public final SHARE_MEDIA platform;
		public final String title;
		public final String content;
		public final String imageUrl;
		public final String targetUrl;

		ShareRecord(SHARE_MEDIA platform, String title, String content, String imageUrl,
				String targetUrl) {
			this.platform = platform;
			this.title = title;
			this.content = content;
			this.imageUrl = imageUrl;
			this.targetUrl = targetUrl;
		}
	}
}
