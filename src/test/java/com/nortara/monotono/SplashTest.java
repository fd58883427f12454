/*
 * Launches the app through its launcher intent under Robolectric and checks that the start screen
 * is shown, then that within five seconds it starts MainActivity no sooner than two seconds after
 * launch and finishes itself.
 */
package com.nortara.monotono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashOpensTheCameraScreenAfterItsDelay() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The clock starts before the activity is built, so the measured delay covers the whole
		// launch.
		long start = System.currentTimeMillis();
		Activity splash = Robolectric.buildActivity(MyStartScreen.class, launchIntent).setup().get();
		assertTrue(splash.getWindow().getDecorView().isShown());
		assertFalse(splash.isFinishing());

		Intent next = null;
		// Sleeping in 10 ms steps lets real time pass between checks; the loop ends at the first
		// started activity or after 5000 ms.
		while (next == null && System.currentTimeMillis() - start < 5000) {
			Thread.sleep(10);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
