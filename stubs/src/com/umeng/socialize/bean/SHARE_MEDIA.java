// Stand-in for the Umeng social SDK: the share/sign-in platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only these five platforms exist here; the SDK's enum lists many more.
	 */
	QQ, SINA, WEIXIN, WEIXIN_CIRCLE, QZONE
}
