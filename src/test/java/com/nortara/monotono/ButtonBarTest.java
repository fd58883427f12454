package com.nortara.monotono;

import static com.nortara.monotono.Gestures.click;
import static com.nortara.monotono.Gestures.idle;
import static com.nortara.monotono.Gestures.prefs;
import static com.nortara.monotono.Gestures.press;
import static com.nortara.monotono.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ButtonBarTest {

	MainActivity activity;
	int barY;

	@Before
	public void openCameraScreen() throws Exception {
		activity = LaunchApp.launch().get();
		LaunchApp.createSurface(activity);
		barY = activity.captureBar.getTop() + activity.captureBar.getHeight() / 2;
	}

	private void assertCaptureMode() {
		assertTrue(activity.captureMode);
		assertTrue(prefs().getBoolean("CaptureMode", false));
		idle(1000);
		int centre = (int) activity.screenWidth / 2;
		assertEquals(centre, activity.captureBar.getButtonX(1));
		assertEquals(centre + activity.screenWidth / 2 + activity.captureBar.buttonSize, activity.captureBar.getButtonX(0), 0f);
	}

	@Test
	public void topBarShowsItsFourButtonsSideBySide() {
		int[] order = { 5, 4, 3, 2 };
		for (int i = 0; i < 4; i++)
			assertEquals((int) (activity.screenWidth / 8 * (2 * i + 1)), activity.menuBar.getButtonX(order[i]));
	}

	@Test
	public void draggingTheHiddenButtonInSwitchesToCaptureMode() {
		touch(activity, MotionEvent.ACTION_DOWN, 50, barY);
		touch(activity, MotionEvent.ACTION_MOVE, 150, barY);
		assertFalse(activity.captureMode);
		touch(activity, MotionEvent.ACTION_MOVE, 270, barY);
		touch(activity, MotionEvent.ACTION_UP, 270, barY);
		assertCaptureMode();
	}

	@Test
	public void tappingTheArrowSwitchesToCaptureMode() {
		touch(activity, MotionEvent.ACTION_DOWN, 20, barY);
		touch(activity, MotionEvent.ACTION_UP, 20, barY);
		assertCaptureMode();
	}

	@Test
	public void buttonTwoSwitchesTheCamera() {
		// ignored while a photo is being taken
		press(activity.captureBar.buttons[0]);
		click(activity.menuBar.buttons[2]);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		SurfaceTexture firstTexture = ReflectionHelpers.getField(activity.cameraController, "surfaceTexture");
		click(activity.captureBar.buttons[0]);
		click(activity.menuBar.buttons[2]);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// the new camera's textures get a new preview texture
		assertNotSame(firstTexture, ReflectionHelpers.getField(activity.cameraController, "surfaceTexture"));
		Camera camera = ReflectionHelpers.getField(activity.cameraController, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(1, prefs().getInt("CameraDirection", 0));
		assertTrue(ReflectionHelpers.<Boolean>getField(activity.renderer, "previewing"));
	}

	@Test
	public void beforeTheCameraOpensARightTouchAndASwitchWait() throws Exception {
		MainActivity screen = LaunchApp.launch().get();
		touch(screen, MotionEvent.ACTION_DOWN, 600, 800);
		touch(screen, MotionEvent.ACTION_UP, 600, 800);
		click(screen.menuBar.buttons[2]);

		LaunchApp.createSurface(screen);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void buttonThreeTogglesTheHelperLines() {
		ImageButton button = activity.menuBar.buttons[3];
		click(button);
		assertTrue(activity.dial.helperVisible);
		assertEquals(R.drawable.icon_m_circlecross, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertTrue(prefs().getBoolean("ShowHelper", false));

		click(button);
		assertFalse(activity.dial.helperVisible);
		assertEquals(R.drawable.icon_m_circleempty, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertFalse(prefs().getBoolean("ShowHelper", true));
	}

	@Test
	public void buttonFourOpensTheGallery() {
		click(activity.menuBar.buttons[4]);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, intent.getData());
	}
}
