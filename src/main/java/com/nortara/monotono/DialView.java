/*
 * Draws the circular dial around the camera preview. Three signed channel values become arcs on
 * concentric rings, with a faint backdrop ring, short edge ticks and an optional cross-hair
 * helper. Callers set values with setChannelValue, and each call repaints. springChannelsBack and
 * springThirdChannelBack only mark channels to return to zero, so the caller must then call
 * stepSpring repeatedly until it returns false. onSizeChanged computes the centre and the three
 * ring rectangles that onDraw uses. Until enableDial is called, onDraw only fills the view with
 * light grey.
 */
package com.nortara.monotono;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class DialView extends View {

	/**
	 * Set from the view size in onSizeChanged; the centre is half of each dimension.
	 */
	float viewWidth, viewHeight, centerX, centerY;
	/**
	 * blank keeps onDraw on the plain fill until enableDial. springing gates stepSpring for all
	 * channels at once.
	 */
	boolean helperVisible, blank = true, springing = false;
	/**
	 * Both are in radians. startAngle, π, is 180°, the left side in Canvas angles, which run
	 * clockwise from the right. angleScale, π/2, maps a channel value of 1 to a quarter turn.
	 */
	float startAngle = (float)Math.PI, angleScale = 0.5f * (float)Math.PI;

   /**
    * MainActivity writes index 0 in [0,1] and index 1 in [-1,1]; index 2 comes from
    * onChannelChanged.
    */
   float[] channelValues = new float[ 3 ];
   /**
    * Per-channel spring flags; a channel moves in stepSpring only while both its own flag and
    * springing are set.
    */
   boolean[] channelSpringing = new boolean[ 3 ];
   float[] channelOffsets = new float[ 3 ];

	private Paint paint = new Paint();

	public DialView( Context context ) {
		super( context );
		paint.setStyle( Paint.Style.STROKE );
		paint.setAntiAlias( true );
      
      for ( int i = 0; i < 3; i++ ) {
		   channelSpringing[i] = false;
         channelValues[i] = 0f;
      }
	} 


	/**
	 * Takes components in 0..1 and truncates each to 0..255, so an alpha of 0.6 becomes 153.
	 */
	private void setPaintColor( float r, float g, float b, float alpha ) {
		paint.setColor( Color.argb( ( int ) ( alpha*255f ), ( int ) ( r * 255f ), ( int ) ( g * 255f ), ( int ) ( b * 255f ) ) );
	}
   
   //CALL THIS WHEN THE CAMERA IS OPENED
   public final void enableDial() {
		blank = false;
		invalidate();
	}   

   public final void setChannelValue( int channel, float value ) {
      // A manual value cancels any running spring animation, and this channel's spring for good.
      springing = false;
      // The other channels keep their flags, so they move again once a later spring call sets
      // springing.
      channelSpringing[channel] = false;
      channelValues[channel] =  value;
      invalidate();
   }
   
   //moves the springing channels one step towards zero, returns whether any is still moving
   public final boolean stepSpring() {
         if ( springing == true ) {
            
            for  ( int i = 0; i < 3; i++ ) {
               
               if ( channelSpringing[i] == true ) {
               
                  // Each step moves the value 0.02 toward zero. A value of 1 needs about 50 steps,
                  // at least half a second at the 10 ms repost.
                  if  ( channelValues[i] > 0f ) {    //from top
                     channelValues[i] -= 0.02;
                  } else {    //from bottom
                     channelValues[i] += 0.02;
                  }
                  
                  // Snaps to zero once within one step: 0.05 goes to 0.03, then to 0.01, which is
                  // below 0.02 and becomes exactly 0, clearing the channel's flag.
                  if  ( Math.abs( channelValues[i] ) < 0.02 ) {
                     channelValues[i] = 0f;
                     channelSpringing[i] = false;
                  }
               }
            }
            
            // springing turns off only after a full pass finds no flagged channel, and the false
            // result then ends the caller's repost loop.
            boolean anyDialSpringing = false;
            
            for  ( int i = 0; i < 3; i++ ) 
               if ( channelSpringing[i] == true ) {
                  anyDialSpringing = true;
                  break;
               }
               
            if ( anyDialSpringing == false )
               springing = false;
               
            invalidate();
            return springing;
         }
         
         return false;
   }
   
   /**
    * Flags every non-zero channel, channel 2 included, and sets springing only if at least one was
    * flagged. Nothing moves until stepSpring runs.
    */
   public final void springChannelsBack() {
      boolean any = false;
      for  ( int i = 0; i < 3; i++ ) {
         if ( channelValues[i] != 0f ) {
            any = true;
            channelSpringing[i] = true;
         }
      }
      
      if ( any == true )
         springing = true;
   }
   
   /**
    * Flags only channel 2, and only when it is non-zero. Any channel still flagged from earlier
    * also resumes once springing is on.
    */
   public final void springThirdChannelBack() {
      if ( channelValues[2] != 0f ) {
            springing = true;
            channelSpringing[2] = true;
      }
   }

	/**
	 * Returns the new state so the caller can update its icon and saved setting.
	 */
	public final boolean toggleHelper() {
		helperVisible = !helperVisible;
		invalidate();
		return helperVisible;
	}


	@Override protected final void onDraw( Canvas canvas ) {
	
	if ( blank == false ) {
	   paint.setStyle( Paint.Style.STROKE );
      
      //WHITE is absolute value = bigger of all 3
      float whiteness = 0f;
      
      // whiteness is the largest absolute channel value.
      for ( int i = 0; i < 3; i++ ) {
         float cv = Math.abs( channelValues[i] );
         if ( cv > whiteness )
            whiteness = cv;
      }
      
      // The backdrop ring's alpha is 0 up to whiteness 0.2 and caps at 0.16. Whiteness 0.5 gives
      // 0.15, and whiteness 1 gives 0.4, which is capped to 0.16.
      float whiteAlpha = (whiteness - 0.2f) * 0.5f;

      if ( whiteAlpha > 0.16 )
         whiteAlpha = 0.16f;
      else if ( whiteAlpha < 0f )
         whiteAlpha = 0f;
      
      // Edge ticks appear only above whiteness 0.6. Whiteness 1.0 gives 0.4 × 1.2 = 0.48, and
      // reaching the 0.7 cap needs whiteness above about 1.18.
      float gridTransparency = (whiteness - 0.6f) * 1.2f;
         
      if ( gridTransparency > 0.7 )
         gridTransparency = 0.7f;
      else if ( gridTransparency < 0f )
         gridTransparency = 0f;
	   
	   paint.setStrokeWidth( 28f );
      
      setPaintColor( 0.3f, 0.3f, 0.3f, whiteAlpha );
      
      // A radius of centerX − 14 with a 28 px stroke puts the ring's outer edge on the view's left
      // and right edges.
      canvas.drawCircle( centerX, centerY, centerX - 14f, paint );
	   
	   for ( int i = 0; i < 3; i++ ) {
	      
	      switch( i ) {
	      
	         case 0:
		         paint.setStrokeWidth( 14f );
		      
		         // Channel 0: 57.29577 converts radians to degrees, so the arc starts at 180° and
		         // sweeps value × 90° clockwise. A value of 0.5 gives 45°, rising from the left
		         // side toward the top.
		         final float contrast = angleScale * channelValues[i];
		         setPaintColor( 0.0f, 0.0f, 0.0f, 0.6f );
		      
		         canvas.drawArc( outerRingRect, 179.99997f, 57.29577f * contrast, false, paint );
		         break;
         case 1:
            paint.setStrokeWidth( 28f );
         
            float value;
            
            // Channel 1: both branches sweep value × −90° from 0°, the right side, and differ only
            // in colour. A value of 0.5 sweeps −45°, counter-clockwise and upward, in warm yellow.
            // A value of −0.5 sweeps +45°, downward, in dim blue.
            if ( channelValues[i] > 0d ) { 
               value = angleScale * -channelValues[i];
               setPaintColor( 1.0f, 0.9f, 0.4f, 0.95f );
            } else {
               value = angleScale * -channelValues[i];
               setPaintColor( 0.2f, 0.2f, 0.5f, 0.5f );
            }
            
            canvas.drawArc( ringRect, 0, value * 57.29577f, false, paint );
            break;
         case 2:
		      // Channel 2 starts at angleScale in degrees, 90°, the bottom, and sweeps value ×
		      // 90°.
		      final float saturation = angleScale;
	         final float saturation2 = angleScale * channelValues[i];
		      setPaintColor( 0.8f, 0.2f, 0.2f, 0.6f );
		   
		      final float ss1 = saturation * 57.29577f;
		      final float ss2 = saturation2 * 57.29577f;
		   
		      canvas.drawArc( ringRect, ss1, ss2, false, paint );
		      break;            
		}
      }
	   
		// A positive channel 0 also gets a white arc over the same 180° start and sweep on the
		// inner ring. It is drawn after the loop, so it sits on top.
		if ( channelValues[0] > 0d ) { //over-exposure
			final float cShine = angleScale * channelValues[0];
			final float cf1 = startAngle * 57.29577f;
			setPaintColor( 1.0f, 1.0f, 1.0f, 1.0f );
			paint.setStrokeWidth( 14f );
			canvas.drawArc( innerRingRect, cf1, 57.29577f * cShine, false, paint );
		}
		
		// Draws 28 px ticks at the middle of each edge.
		if ( gridTransparency > 0.0 ) {
		   paint.setStrokeWidth( 3f );
		   setPaintColor( 0.2f, 0.2f, 0.2f, gridTransparency );
		   //hor lines
		   canvas.drawLine( 0f, centerY, 28f, centerY, paint );
		   canvas.drawLine( viewWidth, centerY, viewWidth - 28f, centerY, paint );
		   //ver lines
		   canvas.drawLine( centerY, 0f, centerY, 28f, paint );
		   canvas.drawLine( centerY, viewHeight - 28f, centerY, viewHeight, paint );
		}

		// A black disc of radius 16 under a white disc of radius 14 leaves a 2 px dark outline
		// around the centre dot.
		if ( helperVisible == true ) {
		
			paint.setStrokeWidth( 5f );
			setPaintColor( 1f, 1f, 1f, 0.6f );
   		canvas.drawLine( 28f, centerY, viewWidth - 28f, centerY, paint );
   		canvas.drawLine( centerY, 28f, centerY, viewHeight - 28f, paint );
   		// The style changes to FILL here; the next enabled draw sets it back to STROKE before
   		// drawing any ring.
   		paint.setStyle( Paint.Style.FILL );
   		setPaintColor( 0f, 0f, 0f, 0.8f );
   		canvas.drawCircle( centerX, centerY, 16f, paint );
   		setPaintColor( 1f, 1f, 1f, 0.9f );
   		canvas.drawCircle( centerX, centerY, 14f, paint );
		}
	} else {
	
	   paint.setStyle( Paint.Style.FILL );
	   // A component of 0.95 becomes 242 on each channel.
	   setPaintColor( 0.95f, 0.95f, 0.95f, 1f );
	   canvas.drawRect( 0f, 0f, viewWidth, viewHeight, paint );
	}
	}//onDraw

	@Override
	protected final void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged( w, h, oldw, oldh );
	
	   viewWidth = w;
		viewHeight = h;
		centerX = w * 0.5f;
      centerY = h * 0.5f;

		// Each rect is inset to the centre of its stroke. ringRect at 14 px with a 28 px stroke
		// covers 0..28 px from the edge. outerRingRect at 7 px with a 14 px stroke covers 0..14
		// px. innerRingRect at 21 px with a 14 px stroke covers 14..28 px, so the outer and inner
		// arcs split the main band.
		ringRect = new RectF( 14f, 14f, w-14, h-14 );
		outerRingRect = new RectF( 7f, 7f, w-7, h-7 );
		innerRingRect = new RectF( 21f, 21f, w-21, h-21 );
	}

	RectF ringRect, outerRingRect, innerRingRect;

	/**
	 * Sets the flag without invalidate, so the change shows only on the next redraw.
	 */
	public final synchronized void setHelper( final boolean value ) { helperVisible = value; }
	
}
