/*
 * When run, plays sound 7; MainActivity posts it through runOnUiThread from onReleaseSound.
 */
package com.nortara.monotono;

final class ReleaseSoundRunnable implements Runnable {

   final MainActivity activity;
   
   ReleaseSoundRunnable( final MainActivity activity ) {
      this.activity = activity;
   }
   
   @Override public final void run() { activity.soundPlayer.play( 7 ); }
};
