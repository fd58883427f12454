package com.nortara.monotono;

import android.content.res.Configuration;
import android.os.Bundle;
import tutorial.TutorialActivity;

/**
 * Tutorial text and pages filled in after the base setup.
 */
public class MyTutorial extends TutorialActivity {

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   protected void onCreate( Bundle savedInstanceState ) {
   
      super.onCreate( savedInstanceState );
      
      // Sized to match pages[0] through pages[6]; the first and last pages have empty text.
      pageCount = 7;
      
      title = "Monotono Tutorial";
      introText = "Thank you for purchasing the app.\r\nThis quick tutorial shows what you can do with it.";
      buttonText = "That`s it";
      endText = "Have fun with the Monotono camera\r\nand thank you for rating and sharing.\r\n( #MonotonoApp )";
      
      pages[0] = "";
      pages[1] = "When you tap the capture button shortly you take a sharp image.";
      pages[2] = "By holding the capture button you start a long time exposure.";
      pages[3] =  "On the right side you control the camera exposure by swiping up or down.\r\nOn the left side you control the image contrast.";
      pages[4] = "If you want to reset the camera settings just hold the circle for a second.";
      pages[5] = "You can also capture round videos with the app.\r\nThe capture button is hidden on the left side.\r\nJust swipe it to the right.";
      pages[6] = "";
      
      // Called last so every text field is set before the first page is shown.
      showPage( 0 );
   }
   
}
