/*
 * Drives LoginAct against the test server: account login, registration through OptimizeUserAct,
 * QQ/Sina/WeChat sign-in, and restoring a saved login at start. login only fills the fields and
 * taps; loginOk also waits for result 1 and returns the logged-in user, and the other test classes
 * use both. Each test starts logged out, with history and the static login flag cleared.
 */
package com.zennelio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.tool.LoginUserInfoHandlerTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import pri.zxw.library.entity.User;

/** LoginAct: account login, registration through OptimizeUserAct, QQ/Sina/WX sign-in, the saved login. */
public class LoginActTest extends ServerTestBase {

	@Before
	public void loggedOut() {
		AppApplication.user = null;
		AppApplication.clearHistory();
		// A static flag, reset so no test starts with it set from an earlier one.
		LoginUserInfoHandlerTool.isLoging = false;
	}

	/** Starts LoginAct as the app does (no extras) and logs in with mobile and password. */
	public static LoginAct login(String mobile, String password) {
		// Nothing is awaited here, so callers decide whether to wait for a refusal toast or for
		// the activity to finish.
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.a_login_mobile_edit)).setText(mobile);
		((EditText) act.findViewById(R.id.a_login_pwd_edit)).setText(password);
		act.findViewById(R.id.a_login_btn).performClick();
		return act;
	}

	/** Logs in through LoginAct and waits for its result 1. */
	public static User loginOk(String mobile, String password) {
		LoginAct act = login(mobile, password);
		waitFor("login", act::isFinishing);
		assertEquals(1, shadowOf(act).getResultCode());
		// The user is read from AppApplication, where a successful login leaves it. The returned
		// value is null if no user was set.
		return AppApplication.getInstance().getLoginUser();
	}

	/**
	 * Opens the register panel with the fixed code "1234" and taps next. The started intent must
	 * target OptimizeUserAct and carry the mobile and password as extras. That activity is then
	 * built from the same intent.
	 */
	private static OptimizeUserAct registerPanel(LoginAct login, String mobile, String password) {
		login.findViewById(R.id.a_login_register_tv).performClick();
		((EditText) login.findViewById(R.id.a_login_reg_mobile_edit)).setText(mobile);
		((EditText) login.findViewById(R.id.a_login_reg_code_edit)).setText("1234");
		((EditText) login.findViewById(R.id.a_login_reg_pwd_edit)).setText(password);
		login.findViewById(R.id.a_login_reg_next_btn).performClick();
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(OptimizeUserAct.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, next.getStringExtra("REG_ACCOUNT_KEY"));
		assertEquals(password, next.getStringExtra("REG_PWD_KEY"));
		return Robolectric.buildActivity(OptimizeUserAct.class, next).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the graphics the app starts with (AppLauncher)
	public void registerThenLogInWithTheNewAccount() throws Exception {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		OptimizeUserAct reg = registerPanel(login, "13700000000", "pass77");
		((EditText) reg.findViewById(R.id.a_optimize_nicknaem)).setText("新用户");
		// an avatar from the gallery, shrunk to one eighth before it is sent
		EditUserActTest.pickFromGallery(reg, reg.findViewById(R.id.a_optimize_head_img), 80);
		reg.findViewById(R.id.a_optimize_confirm).performClick();
		waitFor("registration", reg::isFinishing);
		assertEquals(1, shadowOf(reg).getResultCode());
		// OptimizeUserAct's result 1 is handed back to LoginAct, which must then finish with
		// result 1 itself.
		shadowOf(login).receiveResult(reg.getIntent(), 1, null);
		assertTrue(login.isFinishing());
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals("新用户", AppApplication.getInstance().getLoginUser().getUsername());

		AppApplication.user = null;
		User user = loginOk("13700000000", "pass77");
		assertEquals("新用户", user.getUsername());
		// Account login gives source "0". The sign-in cases below give 1 to 3.
		assertEquals("0", user.getLoginSource());
		// the server holds the 10x10 avatar
		Bitmap photo = BitmapFactory.decodeStream(new URL(UrlConstant.APIUrl + user.getPhoto()).openStream());
		assertEquals(10, photo.getWidth());
	}

	@Test
	public void refusalsShowTheReason() {
		// a wrong password: the server's msg, no user
		LoginAct act = login("13800000000", "wrong");
		waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(act.isFinishing());
		assertNull(AppApplication.getInstance().getLoginUser());

		// registration: an empty nickname is refused before sending; a taken mobile gets the server's msg
		OptimizeUserAct reg = registerPanel(Robolectric.buildActivity(LoginAct.class).setup().get(), "13800000000", "x1");
		// The nickname is still empty here, so the refusal comes before anything is sent.
		reg.findViewById(R.id.a_optimize_confirm).performClick();
		assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.a_optimize_nicknaem)).setText("重复");
		reg.findViewById(R.id.a_optimize_confirm).performClick();
		// 13800000000 already belongs to user 1, so the server refuses it and the panel stays
		// open.
		waitFor("registration refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void qqSinaAndWeChatSignInCreateTheUser() {
		// Each row holds the platform, the button's id name, and the profile query the test puts
		// in the umeng.oauth.<platform> system property.
		String[][] cases = {
				{"QQ", "a_login_qq_btn", "uid=q1&screen_name=QQTom&gender=男&profile_image_url=http://x/q.png"},
				{"SINA", "a_login_sina_btn", "uid=s1&screen_name=SinaAmy&gender=0&profile_image_url=http://x/s.png"},
				{"WEIXIN", "a_login_wx_btn", "openid=w1&nickname=WxBob&sex=1&headimgurl=http://x/w.png"}};
		String[] names = {"QQTom", "SinaAmy", "WxBob"};
		for (int i = 0; i < cases.length; i++) {
			AppApplication.user = null;
			System.setProperty("umeng.oauth." + cases[i][0], cases[i][2]);
			try {
				LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
				// The button id is looked up from its name in the row at run time.
				act.findViewById(act.getResources().getIdentifier(cases[i][1], "id", act.getPackageName())).performClick();
				waitFor(cases[i][0] + " sign-in", act::isFinishing);
				assertEquals(1, shadowOf(act).getResultCode());
			} finally {
				// The property is cleared in finally, so a failed case cannot leak its profile
				// into the next case or test.
				System.clearProperty("umeng.oauth." + cases[i][0]);
			}
			User user = AppApplication.getInstance().getLoginUser();
			assertEquals(names[i], user.getUsername());
			// The login source follows the row order: QQ "1", SINA "2", WEIXIN "3".
			assertEquals(String.valueOf(i + 1), user.getLoginSource());
		}
		// After the loop the WeChat user is current: openid w1 becomes the WeChat id and sex=1
		// becomes gender "1".
		assertEquals("w1", AppApplication.getInstance().getLoginUser().getWxOpenId());
		assertEquals("1", AppApplication.getInstance().getLoginUser().getGender());
	}

	@Test
	public void savedLoginLogsInAtTheNextStart() {
		loginOk("13800000000", "123456");
		// Collections are stored as ids between commas, with a leading and a trailing comma.
		assertEquals(",101,113,", AppApplication.getInstance().getCollectsStr());
		assertEquals(",202,", AppApplication.getCustomNewsCollects());
		// the next start: a fresh process holds no user
		loggedOut();
		AppApplication.getInstance().getSharedPreferences("APP_FIRST_START", Context.MODE_PRIVATE).edit()
				.putString("APP_FIRST_START", "1").commit();
		// With APP_FIRST_START stored as "1", Welcome alone must restore user 1, then the
		// collections.
		Robolectric.buildActivity(Welcome.class).setup();
		waitFor("saved login", () -> AppApplication.getInstance().getLoginUser() != null);
		assertEquals("1", AppApplication.getInstance().getLoginUser().getId());
		waitFor("collections", () -> ",101,113,".equals(AppApplication.getInstance().getCollectsStr()));
	}
}
