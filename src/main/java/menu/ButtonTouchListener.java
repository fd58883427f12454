/*
 * Forwards press and release on any bar button to the bar's ButtonListener, using the view id as
 * the button index.
 */
package menu;

import android.view.MotionEvent;
import android.view.View;

final class ButtonTouchListener implements View.OnTouchListener {

	final BaseButtonBar bar;
	
	ButtonTouchListener(BaseButtonBar bar) {
		this.bar = bar;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int who = v.getId();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The bar's listener must be set before the first touch.
			bar.listener.onButtonPressed(who);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			bar.listener.onButtonReleased(who);
		}
		// Returning true consumes the event, so the button also receives the later up event.
		return true;
	}
}
