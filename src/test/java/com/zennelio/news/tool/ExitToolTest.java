/*
 * Checks that pressing back on the main screen asks first. The negative button leaves the activity
 * running and registered. The positive button finishes it, empties the application's activity list
 * and exits with status 0. System.exit would end the test JVM, so for this test a SecurityManager
 * that throws on exit is installed, and the previous one is restored in finally.
 */
package com.zennelio.news.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zennelio.news.MainNew2Activity;
import com.zennelio.news.ServerTestBase;
import com.zennelio.news.app.AppApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

public class ExitToolTest extends ServerTestBase {

	/** Turns System.exit into an exception so the test JVM survives the app's exit. */
	static class NoExit extends SecurityManager {
		/**
		 * Every other permission is allowed, so installing this manager changes only exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// The status is put in the message so the test can check it.
			throw new SecurityException("exit " + status);
		}
	}

	/**
	 * SecurityManager methods are deprecated for removal in newer JDKs, hence the suppression.
	 */
	@SuppressWarnings("removal")
	@Test
	public void backAsksAndLeavesOnlyOnConfirm() {
		SecurityManager saved = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			AppApplication app = AppApplication.getInstance();
			MainNew2Activity main = Robolectric.buildActivity(MainNew2Activity.class,
					new Intent(app, MainNew2Activity.class)).setup().get();
			// The application records created activities; this one must be among them so the exit
			// can be seen to clear the list.
			assertTrue(app.getActivitys().contains(main));

			main.onBackPressed();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Idling runs the dismissal messages before isShowing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			assertFalse(main.isFinishing());
			assertTrue(app.getActivitys().contains(main));

			main.onBackPressed();
			dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			try {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				// Reached only if clicking the positive button did not try to exit.
				fail("the app did not exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
			assertTrue(main.isFinishing());
			assertTrue(app.getActivitys().isEmpty());
		} finally {
			System.setSecurityManager(saved);
		}
	}
}
