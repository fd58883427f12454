/*
 * Fills the inherited tutorial screen with seven pages: a first and last title with subtitles, one
 * text per page index 0 to 6, then page 0 is shown.
 */
package com.nortara.monotono;

import android.content.res.Configuration;
import android.os.Bundle;
import tutorial.TutorialActivity;

public class MyTutorial extends TutorialActivity {

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      // Only delegates to the base class.
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onCreate( Bundle savedInstanceState ) {
   
      super.onCreate( savedInstanceState );
      
      // All fields below are set after the base onCreate, and showPage(0) comes last, so it sees
      // them. pageCount 7 matches indices 0 to 6.
      pageCount = 7;
      
      firstTitle = "Monotono Tutorial";
      firstSubtitle = "Thank you for purchasing the app.\r\nThis quick tutorial shows what you can do with it.";
      lastTitle = "That`s it";
      lastSubtitle = "Have fun with the Monotono camera\r\nand thank you for rating and sharing.\r\n( #MonotonoApp )";
      
      // Pages 0 and 6 carry empty text.
      pageTexts[0] = "";
      pageTexts[1] = "When you tap the capture button shortly you take a sharp image.";
      pageTexts[2] = "By holding the capture button you start a long time exposure.";
      pageTexts[3] =  "On the right side you control the camera exposure by swiping up or down.\r\nOn the left side you control the image contrast.";
      pageTexts[4] = "If you want to reset the camera settings just hold the circle for a second.";
      pageTexts[5] = "You can also capture round videos with the app.\r\nThe capture button is hidden on the left side.\r\nJust swipe it to the right.";
      pageTexts[6] = "";
      
      showPage( 0 );
   }
   
}
