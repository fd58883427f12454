package com.nortara.monotono;

import static com.nortara.monotono.Gestures.click;
import static com.nortara.monotono.Gestures.idle;
import static com.nortara.monotono.Gestures.prefs;
import static com.nortara.monotono.Gestures.press;
import static com.nortara.monotono.Gestures.release;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	private static File folder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MONOTONO");
	}

	@Test
	public void aTapTakesAPhotoAndAHoldALongExposure() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = LaunchApp.launch().get();
		LaunchApp.createSurface(activity);

		// released before the next frame: that frame is the photo
		click(activity.captureBar.buttons[0]);
		LaunchApp.frame(activity);
		File photo = new File(folder(), "Mono_0001.jpg");
		assertTrue(photo.exists());
		assertEquals(1024, BitmapFactory.decodeFile(photo.getPath()).getWidth());
		assertTrue(activity.renderer.isIdle());

		press(activity.captureBar.buttons[0]);
		for (int i = 0; i < 3; i++)
			LaunchApp.frame(activity);
		assertTrue(activity.renderer.isRecording());
		assertEquals(3f / 256, activity.dial.channelValues[2], 1e-6f);
		release(activity.captureBar.buttons[0]);
		activity.renderer.onDrawFrame(null);
		assertTrue(new File(folder(), "Mono_0002.jpg").exists());

		idle(2000);
		assertEquals(0f, activity.dial.channelValues[2], 0f);
	}

	private static MainActivity recordVideo(ActivityController<MainActivity> controller) {
		MainActivity activity = controller.get();
		LaunchApp.createSurface(activity);
		click(activity.captureBar.buttons[1]);
		LaunchApp.frame(activity);
		LaunchApp.frame(activity);
		assertFalse(activity.renderer.isIdle());
		assertEquals(2f / 256, activity.dial.channelValues[2], 1e-6f);
		return activity;
	}

	private static void assertVideoWritten(String name) {
		File video = new File(folder(), name);
		assertTrue(video.exists());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals(Uri.fromFile(video), scan.getData());
	}

	@Test
	public void inCaptureModeTheSecondButtonRecordsARoundVideo() throws Exception {
		prefs().edit().putBoolean("CaptureMode", true).commit();
		ActivityController<MainActivity> controller = LaunchApp.launch();
		MainActivity activity = recordVideo(controller);

		click(activity.captureBar.buttons[1]);
		assertVideoWritten("MonoVideo_0001.mp4");
		assertTrue(activity.renderer.isIdle());

		// leaving in capture mode with no video running writes none
		controller.pause();
		assertFalse(new File(folder(), "MonoVideo_0002.mp4").exists());
	}

	@Test
	public void leavingTheScreenEndsTheVideo() throws Exception {
		prefs().edit().putBoolean("CaptureMode", true).commit();
		ActivityController<MainActivity> controller = LaunchApp.launch();
		MainActivity activity = recordVideo(controller);

		controller.pause();
		assertVideoWritten("MonoVideo_0001.mp4");

		// on return the buttons work again and capture mode is still on
		controller.resume();
		LaunchApp.createSurface(activity);
		click(activity.menuBar.buttons[4]);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.captureMode);
	}
}
