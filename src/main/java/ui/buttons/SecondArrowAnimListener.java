/*
 * Listens to button 1's slide: sets the bar's animating flag when it starts. At the end it clears
 * the flag, swaps in a 1 ms zero move, refreshes arrow opacity and places the button at its slot.
 */
package ui.buttons;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SecondArrowAnimListener implements Animation.AnimationListener 
{
	final DragCaptureBar bar;
	SecondArrowAnimListener(DragCaptureBar parent)
	{
		bar=parent;
	}
	@Override
	public void onAnimationEnd(Animation anim)
	{
		bar.animating=false;
		TranslateAnimation myTranslateAnim = new TranslateAnimation(0,0,0,0);
		myTranslateAnim.setDuration(1);
		bar.buttons[1].startAnimation(myTranslateAnim);
		
		bar.updateArrowAlpha();
		bar.setCaptureButtonPos(1);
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
