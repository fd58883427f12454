/*
 * Sets the inherited start screen's displayTime to 2000 before the base onCreate runs.
 */
package com.nortara.monotono;

import android.os.Bundle;
import splash.StartScreenActivity;

public class MyStartScreen extends StartScreenActivity {

   @Override
   protected void onCreate( Bundle savedInstanceState ) {
   
      displayTime = 2000;

      super.onCreate( savedInstanceState );
   }
   
}
