/*
 * Checks two things. In MainNewActivity, picking tabs hides home and replaces the previous tab, so
 * back first returns to home and then finishes. TestAct's button must start another TestAct.
 */
package com.zennelio.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The back-stack variant of the main screen, and TestAct: both run when started. */
public class MainNewActivityTest extends ServerTestBase {

	@Test
	public void tabsStackOverHomeAndBackReturnsToHome() {
		// Stores the channels the home tab reads.
		MainNew2ActivityTest.storeDefaultChannels();
		MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
		FragmentManager fm = main.getSupportFragmentManager();
		waitFor("home", () -> fm.findFragmentByTag("HomeFragment") != null && fm.findFragmentByTag("HomeFragment").isVisible());

		main.findViewById(R.id.rbStar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rbInfo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fm.findFragmentByTag("InfoFragment").isVisible());
		// Info replaced Star rather than stacking on it, while home is only hidden. The first back
		// therefore shows home, and only the second finishes the activity.
		assertTrue(fm.findFragmentByTag("StarFragment") == null);
		assertFalse(fm.findFragmentByTag("HomeFragment").isVisible());

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fm.findFragmentByTag("HomeFragment").isVisible());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void testActButtonOpensAnotherTestAct() {
		TestAct act = Robolectric.buildActivity(TestAct.class).setup().get();
		act.findViewById(R.id.button111111).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName().equals(TestAct.class.getName()));
	}
}
