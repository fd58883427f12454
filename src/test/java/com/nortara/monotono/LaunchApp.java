package com.nortara.monotono;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the host's part for the app under Robolectric. It launches the package's launch
 * intent, lets the splash hand over to MainActivity, plays the GL thread (surface created and
 * changed, a frame drawn) and the camera (one preview frame), then writes a screenshot of the
 * camera screen to target/camera-screen.png and prints its path. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	/** The host's set-up: cameras, and media info so that MediaPlayer.create finds the clips. */
	static void setUpHost() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		for (int i = 0; i < 2; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i;
			ShadowCamera.addCameraInfo(i, info);
		}
	}

	/** Launches the app, waits out the splash and returns the camera screen it started. */
	static ActivityController<MainActivity> launch() throws InterruptedException {
		setUpHost();
		Context context = RuntimeEnvironment.getApplication();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(MyStartScreen.class, launchIntent).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** Plays the GL thread's set-up, as GLSurfaceView does once its surface exists. */
	static void createSurface(MainActivity activity) {
		activity.renderer.onSurfaceCreated(null, null);
		View glView = ReflectionHelpers.getField(activity, "glView");
		activity.renderer.onSurfaceChanged(null, glView.getWidth(), glView.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the camera one preview frame and plays the GL thread drawing it. */
	static void frame(MainActivity activity) {
		Camera camera = ReflectionHelpers.getField(activity.cameraController, "camera");
		shadowOf(camera).invokePreviewCallback(new byte[activity.cameraController.frameBufferA.length]);
		activity.renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = launch().get();
		createSurface(activity);
		frame(activity);

		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/camera-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Camera screen: " + file);
	}
}
