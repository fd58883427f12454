/*
 * Launcher base: shows a plain full-screen splash view built in code and starts a SplashThread,
 * which opens the main activity after displayTime milliseconds. A subclass sets displayTime before
 * calling super.onCreate.
 */
package splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StartScreenActivity extends Activity {

	/**
	 * Milliseconds the splash stays on screen.
	 */
	protected int displayTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View splash = new View(this);
		splash.setBackgroundColor(Color.WHITE);
		setContentView(splash);

		new SplashThread(this).start();
	}
}
