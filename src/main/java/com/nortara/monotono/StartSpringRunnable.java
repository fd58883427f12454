/*
 * Starts channel 2's return to zero. It posts the contrast spring stepper 10 ms ahead, then marks
 * channel 2 springing. The post runs only after this method returns, so the flag is set before the
 * first step. If channel 2 is already zero, that first step returns false and the loop ends.
 */
package com.nortara.monotono;

final class StartSpringRunnable implements Runnable {

   final MainActivity activity;
   
   StartSpringRunnable( final MainActivity activity ) {
      this.activity = activity;
   }

   @Override public final void run() {
      activity.settleHandler.postDelayed( activity.contrastSpring, 10 );
		activity.dial.springThirdChannelBack();
   }
};
