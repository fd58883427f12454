/*
 * Supplies the ImageSwitcher with its child views. Each makeView call returns a new ImageView that
 * fills its frame and scales the tutorial image to fit, centred, keeping its aspect ratio.
 */
package tutorial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

final class TutorialViewFactory implements ViewSwitcher.ViewFactory {
	final TutorialActivity activity;

	TutorialViewFactory(TutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public final View makeView() {
		ImageView tutImage = new ImageView(activity
				.getApplicationContext());
		tutImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		tutImage.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return tutImage;
	}
}
