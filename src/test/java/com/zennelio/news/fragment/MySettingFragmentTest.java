/*
 * Opens MainNew2Activity on the My tab and drives its rows. click() runs the main looper after
 * each tap and returns whatever activity the main screen started, which is LoginAct for
 * login-gated rows while no user is set. Results from LoginAct and EditUserAct are handed back
 * with receiveResult, because Robolectric does not route results between separately built
 * activities. Other tests cover the cache-size row and the version check with its UpdateService
 * download.
 */
package com.zennelio.news.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zennelio.news.EditUserAct;
import com.zennelio.news.LoginAct;
import com.zennelio.news.LoginActTest;
import com.zennelio.news.MainNew2Activity;
import com.zennelio.news.MyReviewAct;
import com.zennelio.news.R;
import com.zennelio.news.ServerTestBase;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.service.UpdateService;
import com.zennelio.news.tool.LoginUserInfoHandlerTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

/** The My tab of the main screen. */
public class MySettingFragmentTest extends ServerTestBase {

	private MainNew2Activity main;

	/**
	 * Resets every piece of static login state, plus history, so each test starts logged out on
	 * the default tab.
	 */
	@Before
	public void loggedOut() {
		AppApplication.user = null;
		AppApplication.clearHistory();
		AppApplication.isTabInfoFragment = false;
		LoginUserInfoHandlerTool.isLoging = false;
	}

	private void openMyTab() {
		main = Robolectric.buildActivity(MainNew2Activity.class).setup().get();
		main.findViewById(R.id.rbMy).performClick();
		idle();
	}

	/**
	 * Runs queued main-looper work so the effects of a click are visible.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Clicks a row and returns the activity it started, or null. */
	private Intent click(int id) {
		main.findViewById(id).performClick();
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Returns the most recent alert dialog shown anywhere, not necessarily one shown by main.
	 */
	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void loggedOutRowsOpenLoginActAndTheLoginShowsTheUser() {
		openMyTab();
		assertEquals(main.getString(R.string.my_setting_login_alert_str), text(R.id.f_my_user_name));
		// Each gated row opens LoginAct while logged out. The last intent is kept to build the
		// login screen.
		int[] gated = {R.id.f_my_review_lay, R.id.f_my_collect_lay, R.id.f_my_publish_lay, R.id.f_my_edit_user_lay};
		Intent login = null;
		for (int row : gated) {
			login = click(row);
			assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
		}
		LoginAct act = Robolectric.buildActivity(LoginAct.class, login).setup().get();
		((TextView) act.findViewById(R.id.a_login_mobile_edit)).setText("13800000000");
		((TextView) act.findViewById(R.id.a_login_pwd_edit)).setText("123456");
		act.findViewById(R.id.a_login_btn).performClick();
		waitFor("login", act::isFinishing);
		// Delivers the result to main as the reply to the intent that started LoginAct, and the
		// tab then shows the logged-in name.
		shadowOf(main).receiveResult(login, shadowOf(act).getResultCode(), null);
		assertEquals("小明", text(R.id.f_my_user_name));
		assertEquals(MyReviewAct.class.getName(), click(R.id.f_my_review_lay).getComponent().getClassName());
	}

	@Test
	public void afterLoggingInElsewhereTheRowsOpenTheirScreens() {
		openMyTab();
		// e.g. from an article opened through 发现新闻 while the My tab stays current
		LoginActTest.loginOk("13800000000", "123456");
		assertEquals(MyReviewAct.class.getName(), click(R.id.f_my_review_lay).getComponent().getClassName());
		assertEquals("小明", text(R.id.f_my_user_name));
	}

	@Test
	public void logoutClearsTheMyTab() {
		LoginActTest.loginOk("13800000000", "123456");
		openMyTab();
		assertEquals("小明", text(R.id.f_my_user_name));
		Intent edit = click(R.id.f_my_edit_user_lay);
		EditUserAct act = Robolectric.buildActivity(EditUserAct.class, edit).setup().get();
		act.findViewById(R.id.a_edit_logout_btn).performClick();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(act.isFinishing());
		// Passing EditUserAct's result back makes the tab return to the logged-out prompt.
		shadowOf(main).receiveResult(edit, shadowOf(act).getResultCode(), null);

		assertEquals(main.getString(R.string.my_setting_login_alert_str), text(R.id.f_my_user_name));
		assertEquals(null, AppApplication.getInstance().getLoginUser());
		// Logout blanks the saved account rather than removing the key, so the read returns an
		// empty string, not the null default.
		assertEquals("", main.getSharedPreferences("userConfig", Context.MODE_PRIVATE).getString("userConfig_ACCOUNT", null));
		assertEquals(LoginAct.class.getName(), click(R.id.f_my_review_lay).getComponent().getClassName());
	}

	@Test
	public void cacheClears() throws Exception {
		File junk = new File(AppApplication.getInstance().getCacheDir(), "junk.bin");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			// 5120 zero bytes is exactly 5 KB, displayed as "5.0KB" (5120 / 1024 = 5.0).
			out.write(new byte[5120]);
		}
		openMyTab();
		assertEquals("5.0KB", text(R.id.f_my_cache_tv));
		main.findViewById(R.id.f_my_cache_layout).performClick();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// An empty cache is shown in a different format, "0K", from a non-empty one.
		assertEquals("0K", text(R.id.f_my_cache_tv));
		assertFalse(junk.exists());
	}

	@Test
	public void versionCheckAndUpdateDownload() throws Exception {
		openMyTab();
		main.findViewById(R.id.f_my_version_lay).performClick();
		waitFor("up-to-date notice", () -> latestDialog() != null
				&& "当前版本已是最新！".equals(shadowOf(latestDialog()).getMessage().toString()));

		// With news.version set to 2, the check reports a newer version. The finally block clears
		// the property so later checks report none.
		System.setProperty("news.version", "2");
		try {
			main.findViewById(R.id.f_my_version_lay).performClick();
			waitFor("update offer", () -> "发现新版本,建议立即更新使用.".equals(shadowOf(latestDialog()).getMessage().toString()));
		} finally {
			System.clearProperty("news.version");
		}
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(R.string.app_name, service.getIntExtra("titleId", 0));

		// Creating the service and delivering a start command with start id 1 runs the download.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// A one-element array lets the lambda hand the installer intent out. The application
		// context starts it, not main.
		waitFor("installer", () -> (install[0] = shadowOf(AppApplication.getInstance()).getNextStartedActivity()) != null);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("下载完成，点击安装", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(main.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		byte[] served;
		try (java.io.InputStream in = new URL(UrlConstant.APIUrl + "/Version/Download").openStream()) {
			served = in.readAllBytes();
		}
		// The APK fetched straight from the download URL must match, byte for byte, the file the
		// install intent points at.
		assertArrayEquals(served, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}
}
