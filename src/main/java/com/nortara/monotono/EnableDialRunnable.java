/*
 * When run, switches the dial from its blank grey fill to the full drawing. MainActivity posts it
 * to the UI thread once the camera opens.
 */
package com.nortara.monotono;

final class EnableDialRunnable implements Runnable {

   final MainActivity activity;
   
   EnableDialRunnable( final MainActivity activity ) {
      this.activity = activity;
   }

   @Override public final void run() { activity.dial.enableDial(); }
};
