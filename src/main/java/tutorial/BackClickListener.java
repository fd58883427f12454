/*
 * Click handler that finishes the tutorial activity it was built with, closing the screen.
 */
package tutorial;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    BackClickListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
