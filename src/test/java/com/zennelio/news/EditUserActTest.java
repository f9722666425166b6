/*
 * Drives EditUserAct against the test server as user 1, who is logged in again before every test
 * through LoginActTest.loginOk. The nickname and gender dialogs are worked by hand, and the avatar
 * comes from a gallery pick that pickFromGallery fakes; MyCollect and LoginActTest reuse that
 * helper for their own pictures. The password change runs through UpdatePwdAct, started from
 * EditUserAct's intent. Each test then logs in afresh or re-reads the server to show the change
 * was stored there and not only on screen.
 */
package com.zennelio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pri.zxw.library.entity.User;

/** EditUserAct: nickname, gender and avatar of the logged-in user 1. */
public class EditUserActTest extends ServerTestBase {

	@Before
	public void logIn() {
		// AppApplication.user is static and outlives each test, so it is cleared first. This makes
		// loginOk go through the whole LoginAct flow instead of finding a user left by an earlier
		// test.
		AppApplication.user = null;
		LoginActTest.loginOk("13800000000", "123456");
	}

	/**
	 * Casts the view with that id to TextView. It is used only on labels whose text the tests
	 * compare.
	 */
	private static TextView text(Activity act, int id) {
		return (TextView) act.findViewById(id);
	}

	/** Taps the picture's view, chooses 相册 and picks a solid size x size PNG; returns its file. */
	static File pickFromGallery(Activity act, View picture, int size) throws IOException {
		// The PNG is written to the activity's cache dir and returned, so callers can compare its
		// bytes with what the server later serves. Its width and height both equal size, which
		// LoginActTest relies on to check shrinking.
		File png = new File(act.getCacheDir(), "picked.png");
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		picture.performClick();
		// Item 0 of the chooser dialog is the gallery entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
		// The chooser must have started an ACTION_PICK for result. The test then answers that same
		// intent with RESULT_OK and the file's URI as data, as a gallery app would.
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		return png;
	}

	@Test
	public void editNicknameAndGender() {
		EditUserAct act = Robolectric.buildActivity(EditUserAct.class).setup().get();
		assertEquals("小明", text(act, R.id.a_edit_user_nickname_tv).getText().toString());
		assertEquals("男", text(act, R.id.a_edit_user_gender_tv).getText().toString());
		// a gender picked and then cancelled is not sent with the nickname
		act.findViewById(R.id.a_edit_user_gender_lay).performClick();
		// The positive button is the cancel one here, so this gender choice should be thrown away.
		AlertDialog cancelled = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) cancelled.findViewById(R.id.sex_pick_from_secrecy)).setChecked(true);
		cancelled.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "取消"

		act.findViewById(R.id.a_edit_user_nickname_lay).performClick();
		// Idling the main looper lets the nickname dialog show before it is fetched as the latest
		// one.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.nickname_edit_aty_editor);
		// A nickname of only spaces counts as empty: a toast appears and the dialog stays open, so
		// the same EditText can be retried.
		edit.setText("  ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		edit.setText("大明");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The label changes only after the server replies, hence the wait. Gender still reading 男
		// shows the cancelled 保密 pick was not sent with it.
		waitFor("new nickname", () -> "大明".equals(text(act, R.id.a_edit_user_nickname_tv).getText().toString()));
		assertEquals("男", text(act, R.id.a_edit_user_gender_tv).getText().toString());

		act.findViewById(R.id.a_edit_user_gender_lay).performClick();
		AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) pick.findViewById(R.id.sex_pick_from_woman)).setChecked(true);
		// 确定 on the gender dialog opens a second dialog. Its positive button must be pressed
		// before the gender is sent.
		pick.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "确定"
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("new gender", () -> "女".equals(text(act, R.id.a_edit_user_gender_tv).getText().toString()));

		// the server keeps both: a new login brings them back
		act.onBackPressed();
		// Leaving EditUserAct reports result 1.
		assertEquals(1, shadowOf(act).getResultCode());
		AppApplication.user = null;
		User user = LoginActTest.loginOk("13800000000", "123456");
		assertEquals("大明", user.getUsername());
		// After a fresh login, the woman choice comes back from the server as gender "2".
		assertEquals("2", user.getGender());
	}

	@Test
	public void avatarUploadShowsTheNewPhoto() throws Exception {
		EditUserAct act = Robolectric.buildActivity(EditUserAct.class).setup().get();
		// the old photo has arrived before the user picks a new one
		ImageView head = act.findViewById(R.id.a_edit_head_img);
		// Waits until ImageLoader has no load pending for the head view. The old photo then cannot
		// land after the picked one and replace it.
		waitFor("old photo", () -> ImageLoader.getInstance().getLoadingUriForView(head) == null);
		File png = pickFromGallery(act, act.findViewById(R.id.a_edit_user_head_lay), 40);

		User user = AppApplication.getInstance().getLoginUser();
		// The upload counts as finished once the user holds a local bitmap. The server answers
		// with the stored path, and the head view must show that very Bitmap instance.
		waitFor("uploaded photo", () -> user.getLocalHeadImgBitmap() != null);
		assertEquals("/img/up/1.png", user.getPhoto());
		assertEquals(user.getLocalHeadImgBitmap(),
				((android.graphics.drawable.BitmapDrawable) head.getDrawable()).getBitmap());
		// the file itself reached the server
		assertArrayEquals(java.nio.file.Files.readAllBytes(png.toPath()),
				new java.net.URL(UrlConstant.APIUrl + user.getPhoto()).openStream().readAllBytes());
	}

	@Test
	public void changePasswordThenOnlyTheNewOneLogsIn() {
		EditUserAct edit = Robolectric.buildActivity(EditUserAct.class).setup().get();
		edit.findViewById(R.id.a_edit_user_update_pwd_lay).performClick();
		// UpdatePwdAct is built from the intent EditUserAct started, as the app would start it.
		UpdatePwdAct act = Robolectric.buildActivity(UpdatePwdAct.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		((EditText) act.findViewById(R.id.a_update_pwd1_edit)).setText("abc789");
		((EditText) act.findViewById(R.id.a_update_pwd2_edit)).setText("abc789");
		((EditText) act.findViewById(R.id.a_update_pwd_old)).setText("000000");
		// With a wrong old password the server refuses and its message is toasted. The activity
		// stays, so the old-password field can be corrected and sent again.
		act.findViewById(R.id.a_update_btn).performClick();
		waitFor("refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) act.findViewById(R.id.a_update_pwd_old)).setText("123456");
		act.findViewById(R.id.a_update_btn).performClick();
		// On success UpdatePwdAct finishes with result 1.
		waitFor("password changed", act::isFinishing);
		assertEquals(1, shadowOf(act).getResultCode());

		AppApplication.user = null;
		// This uses login, not loginOk, because this attempt is meant to fail with 密码错误. The new
		// password must then log in as user 1.
		LoginActTest.login("13800000000", "123456");
		waitFor("old password refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", LoginActTest.loginOk("13800000000", "abc789").getId());
	}
}
