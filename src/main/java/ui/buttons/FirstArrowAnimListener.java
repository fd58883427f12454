/*
 * Listens to button 0's slide: sets the bar's animating flag when it starts. At the end it clears
 * the flag, replaces the filled-after slide with a 1 ms zero move and places the button at its
 * slot.
 */
package ui.buttons;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class FirstArrowAnimListener implements Animation.AnimationListener 
{
	final DragCaptureBar bar;
	FirstArrowAnimListener(DragCaptureBar parent)
	{
		bar=parent;
	}
	@Override
	public void onAnimationEnd(Animation anim)
	{
		bar.animating=false;
		TranslateAnimation myTranslateAnim = new TranslateAnimation(0,0,0,0);
		myTranslateAnim.setDuration(1);
		bar.buttons[0].startAnimation(myTranslateAnim);
		
		bar.setCaptureButtonPos(0);
	}
	@Override
	public void onAnimationRepeat(Animation anim)
	{
	}
	@Override
	public void onAnimationStart(Animation anim)
	{
		bar.animating=true;
	}
}
