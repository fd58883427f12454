/*
 * Advances the dial's spring by one step and reposts itself every 10 ms on the activity's
 * animationHandler until stepSpring reports that no channel is still moving. It is first posted on
 * settleHandler by StartSpringRunnable, but every repost goes to animationHandler.
 */
package com.nortara.monotono;

final class ContrastSpringRunnable implements Runnable {

   final MainActivity activity;
   
   ContrastSpringRunnable( final MainActivity activity ) {
      this.activity = activity;
   }

   @Override public final void run() {
		if ( activity.dial.stepSpring() )
			activity.animationHandler.postDelayed( this, 10 );
   }
};
