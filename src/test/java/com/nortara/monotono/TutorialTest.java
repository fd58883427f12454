/*
 * Opens the tutorial from the main screen's menu button at index 5, then drives it with synthetic
 * swipes and checks each page's image and three labels. It also checks the rating link and closing
 * the tutorial. The helpers read the tutorial's private views by reflection, so they need the
 * tutorial field set first.
 */
package com.nortara.monotono;

import static com.nortara.monotono.Gestures.click;
import static com.nortara.monotono.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	/**
	 * Set by the test before assertPage or swipe run, since both use it.
	 */
	MyTutorial tutorial;

	/**
	 * The image argument is a drawable resource id, matched against the resource each switcher
	 * child was created from.
	 */
	private void assertPage(int image, String title, String subtitle, String text) {
		// Robolectric's ViewAnimator loses track of which child shows, so any child may hold the image
		ImageSwitcher switcher = ReflectionHelpers.getField(tutorial, "imageSwitcher");
		boolean shown = false;
		for (int i = 0; i < switcher.getChildCount(); i++) {
			Drawable drawable = ((ImageView) switcher.getChildAt(i)).getDrawable();
			// The |= keeps shown true once any child matches; children without a drawable are
			// skipped.
			shown |= drawable != null && shadowOf(drawable).getCreatedFromResId() == image;
		}
		assertTrue(shown);
		// The three labels hold title, subtitle and body text, in that order.
		TextView[] labels = ReflectionHelpers.getField(tutorial, "pageLabels");
		assertEquals(title, labels[0].getText().toString());
		assertEquals(subtitle, labels[1].getText().toString());
		assertEquals(text, labels[2].getText().toString());
	}

	/**
	 * Down at fromX and up at toX on the same row; a larger fromX moves forward, so 500 to 100
	 * turns page 1 to page 2.
	 */
	private void swipe(float fromX, float toX) {
		touch(tutorial, MotionEvent.ACTION_DOWN, fromX, 600);
		touch(tutorial, MotionEvent.ACTION_UP, toX, 600);
	}

	@Test
	public void buttonFiveOpensTheTutorial() throws Exception {
		MainActivity activity = LaunchApp.launch().get();
		click(activity.menuBar.buttons[5]);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		tutorial = Robolectric.buildActivity(MyTutorial.class, intent).setup().get();
		// The first page shows its title and subtitle with an empty body text.
		assertPage(R.drawable.tut_1, tutorial.firstTitle, tutorial.firstSubtitle, "");
		assertTrue(tutorial.firstSubtitle.startsWith("Thank you"));

		swipe(500, 100);
		// Inner pages show only body text, taken from pageTexts at the page's index.
		assertPage(R.drawable.tut_2, "", "", tutorial.pageTexts[1]);
		swipe(100, 500);
		assertPage(R.drawable.tut_1, tutorial.firstTitle, tutorial.firstSubtitle, "");

		// past the last page the tutorial stays on it
		for (int i = 0; i < 7; i++)
			swipe(500, 100);
		// From page 1, seven forward swipes would go beyond page 7, yet tut_7 is still shown.
		assertPage(R.drawable.tut_7, "That`s it", tutorial.lastSubtitle, "");

		// Called directly with a null view; the started activity's data must be the market URI.
		tutorial.letsvote(null);
		assertEquals(Uri.parse("market://details?id=com.example.monotono"), shadowOf(tutorial).getNextStartedActivity().getData());

		// Clicking the view with id 1 finishes the tutorial.
		tutorial.findViewById(1).performClick();
		assertTrue(tutorial.isFinishing());
	}
}
