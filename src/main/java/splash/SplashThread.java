/*
 * Waits on a background thread for the splash activity's displayTime in milliseconds, then opens
 * the main activity and finishes the splash screen; an interruption only shortens the wait.
 */
package splash;

import android.content.Intent;

import com.nortara.monotono.MainActivity;

final class SplashThread extends Thread {
	final StartScreenActivity activity;

	SplashThread(StartScreenActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {

		try {
			Thread.sleep(activity.displayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Intent goMain = new Intent(activity, MainActivity.class);

		activity.startActivity(goMain);

		activity.finish();
	}
}
