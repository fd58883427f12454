package com.nortara.monotono;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** A user's touches on the app's screens, and the time they take. */
final class Gestures {

	/** One touch event, then a frame's time. */
	static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle(16);
	}

	/** A vertical drag from fromY to toY. */
	static void drag(Activity activity, float x, float fromY, float toY) {
		touch(activity, MotionEvent.ACTION_DOWN, x, fromY);
		touch(activity, MotionEvent.ACTION_MOVE, x, fromY + Math.signum(toY - fromY) * 50);
		touch(activity, MotionEvent.ACTION_MOVE, x, toY);
		touch(activity, MotionEvent.ACTION_UP, x, toY);
	}

	static void press(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static void release(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static void click(View button) {
		press(button);
		release(button);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MonoTonoSave1", 0);
	}
}
