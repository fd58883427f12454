package com.nortara.monotono;

import static com.nortara.monotono.Gestures.drag;
import static com.nortara.monotono.Gestures.idle;
import static com.nortara.monotono.Gestures.prefs;
import static com.nortara.monotono.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.contrast.ContrastCurve;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

	MainActivity activity;
	Camera camera;

	@Before
	public void openCameraScreen() throws Exception {
		prefs().edit().putInt("CameraDirection", 1).putBoolean("ShowHelper", true).commit();
		activity = LaunchApp.launch().get();
		LaunchApp.createSurface(activity);
		camera = ReflectionHelpers.getField(activity.cameraController, "camera");
	}

	private ContrastCurve curve() {
		activity.renderer.onDrawFrame(null);
		return ReflectionHelpers.getField(activity.renderer, "curve");
	}

	private static int at(ContrastCurve curve, int i) {
		return curve.lutBytes[i] & 0xff;
	}

	@Test
	public void cameraScreenOpensWithTheSavedSettings() {
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera).isPreviewing());
		assertFalse(activity.dial.blank);
		assertTrue(activity.dial.helperVisible);
		View preview = ReflectionHelpers.getField(activity, "glView");
		assertEquals((int) (activity.screenWidth * 0.9f), preview.getWidth());
		assertEquals(preview.getWidth(), preview.getHeight());
		assertEquals(0, activity.menuBar.getTop());
		assertEquals(activity.screenHeight, activity.captureBar.getBottom(), 0f);
	}

	@Test
	public void aFrameIsDrawnThroughTheContrastCurve() {
		shadowOf(camera).invokePreviewCallback(new byte[activity.cameraController.frameBufferA.length]);
		assertTrue(ReflectionHelpers.<Boolean>getField(activity.cameraController, "frameReady"));

		ContrastCurve curve = curve();
		assertFalse(ReflectionHelpers.<Boolean>getField(activity.cameraController, "frameReady"));
		assertFalse(curve.dirty);
		assertEquals(63, at(curve, 256));
		assertEquals(127, at(curve, 512));
	}

	@Test
	public void leftDragSetsTheContrast() {
		drag(activity, 100, 800, 500);
		assertEquals(300 * activity.dragScale, activity.dial.channelValues[0], 1e-4f);
		ContrastCurve curve = curve();
		assertEquals(0, at(curve, 256));
		assertEquals(127, at(curve, 512));
		assertEquals(255, at(curve, 768));

		drag(activity, 100, 800, -2000);
		assertEquals(1f, activity.dial.channelValues[0], 0f);
	}

	@Test
	public void rightDragSetsTheExposureCompensation() {
		drag(activity, 600, 800, 500);
		assertEquals(300 * activity.dragScale, activity.dial.channelValues[1], 1e-4f);
		// 70% of the camera's -6..6 is -4..4
		assertEquals(1, camera.getParameters().getExposureCompensation());

		drag(activity, 600, 800, 2800);
		assertEquals(-1f, activity.dial.channelValues[1], 0f);
		assertEquals(-4, camera.getParameters().getExposureCompensation());
	}

	@Test
	public void longPressSpringsBothChannelsBack() {
		drag(activity, 100, 800, 500);
		drag(activity, 600, 800, 500);
		curve();

		touch(activity, MotionEvent.ACTION_DOWN, 360, 640);
		idle(ViewConfiguration.getLongPressTimeout() + 50);
		touch(activity, MotionEvent.ACTION_UP, 360, 640);
		MediaPlayer[] players = ReflectionHelpers.getField(activity.soundPlayer, "players");
		assertTrue(players[9].isPlaying());
		idle(2000);

		assertEquals(0f, activity.dial.channelValues[0], 0f);
		assertEquals(0f, activity.dial.channelValues[1], 0f);
		assertEquals(0, camera.getParameters().getExposureCompensation());
		assertEquals(63, at(curve(), 256));
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void tapFocusesAtTheTappedPoint() {
		// a tap that wobbles less than 40 px is still a tap
		touch(activity, MotionEvent.ACTION_DOWN, 180, 640);
		touch(activity, MotionEvent.ACTION_MOVE, 180, 620);
		touch(activity, MotionEvent.ACTION_UP, 180, 640);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertEquals(0f, activity.dial.channelValues[0], 0f);
		Camera.Parameters parameters = camera.getParameters();
		assertEquals(new Rect(-420, 80, 420, 920), parameters.getFocusAreas().get(0).rect);
		assertEquals(new Rect(-315, 185, 315, 815), parameters.getMeteringAreas().get(0).rect);

		// at the corner the point and the area are clamped
		touch(activity, MotionEvent.ACTION_DOWN, 719, 0);
		touch(activity, MotionEvent.ACTION_UP, 719, 0);
		assertEquals(new Rect(-1000, -1000, -580, -578), camera.getParameters().getFocusAreas().get(0).rect);
	}

	@Test
	public void everySoundSlotPlaysItsClip() {
		MediaPlayer[] players = ReflectionHelpers.getField(activity.soundPlayer, "players");
		for (int i = 0; i < 18; i++) {
			activity.soundPlayer.play(i);
			assertTrue("slot " + i, players[i].isPlaying());
		}
	}
}
