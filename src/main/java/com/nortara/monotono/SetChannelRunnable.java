/*
 * Carries one value, captured at construction, and writes it to dial channel 2 when run, which
 * also stops any spring in progress.
 */
package com.nortara.monotono;

final class SetChannelRunnable implements Runnable {

   final MainActivity activity;
   private final float value;
   
   SetChannelRunnable( final MainActivity activity, final float value ) {
      this.activity = activity;
      this.value = value;
   }

   @Override public final void run() { activity.dial.setChannelValue( 2, value ); }
};
