// Stand-in for the Umeng social SDK: the single-sign-on handler that takes an authorisation
// activity result.
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
