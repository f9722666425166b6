// Stand-in for the Umeng social SDK: the service's configuration. The stand-in starts no SSO
// activity, so no activity result belongs to it and getSsoHandler always returns null.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
