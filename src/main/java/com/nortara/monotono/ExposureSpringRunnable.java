/*
 * Performs the same stepping loop as ContrastSpringRunnable: one dial spring step, then a repost
 * every 10 ms on animationHandler while any channel still moves.
 */
package com.nortara.monotono;

final class ExposureSpringRunnable implements Runnable {

   final MainActivity activity;
   
   ExposureSpringRunnable( final MainActivity activity ) {
      this.activity = activity;
   }

   @Override public final void run() {
		if ( activity.dial.stepSpring() )
			activity.animationHandler.postDelayed( this, 10 );
   }
};
