/*
 * A bottom bar with two capture buttons, one centred and the other parked off screen, which the
 * user swaps by dragging from that edge or tapping near it. reversed records the layout: false
 * keeps button 0 centred and button 1 off the left edge, true keeps button 1 centred and button 0
 * off the right. A gesture calls onTouchDown, onTouchMove and onTouchUp in turn; onTouchUp may
 * flip reversed and slides both buttons for 500 ms, after which listeners place them at their
 * resting slots. onTouchDown and onTouchMove do nothing while animating is set.
 */
package ui.buttons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortara.monotono.R;

public final class DragCaptureBar extends menu.BaseButtonBar {
	
	/**
	 * Resting x positions for the buttons, filled in the constructor.
	 */
	int arrowOffsets[] = new int[3];
	int touchX=0;
	int touchY=0;
	/**
	 * Button geometry captured at touch down; the drag moves the button relative to dragStartX.
	 */
	int dragStartX=0;
	int dragStartY=0;
	int dragStartW=0;
	int dragStartH=0;
	/**
	 * moved flags motion beyond 1% of the bar width; tapNearEdge flags a down within 30% of a
	 * button size from the active edge.
	 */
	boolean moved=false;
	boolean tapNearEdge=false;
	
	/**
	 * Left and right arrows; updateArrowAlpha shows only one of them.
	 */
	ImageView imgViews[] = new ImageView[2];
	int activeIndex=0;
	boolean reversed=false;
	
	/**
	 * Set by the slide listeners while a button animation runs.
	 */
	boolean animating=false;
	
	public DragCaptureBar(Context mcontext,int screenwidth,int screenheight,boolean captureMode)
	{
		super(mcontext);
						
		RelativeLayout.LayoutParams ButtonBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ButtonBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		height = screenheight * 0.2f;
		width = screenwidth;
		recenter();
		// Set after recenter, so button size follows the final bar height: 90% of it.
		setButtonSize((int)(height*0.9f));					//90% of total height
		
		ButtonBarParams.height = (int)height;
		
		setLayoutParams(ButtonBarParams);
		// Initial x values only; the moveButton calls below place both buttons at their slots.
		setButtonPosX(screenwidth*0.2f);			//left 
		int ypos=(int) (height*0.5);						//center ..... 
		setButtonPosY(ypos);
		addButton(mcontext,0,2,"capturenormal","capturenormalpressed","");
		setButtonPosX(width*0.4f);
		addButton(mcontext,1,2,"capturecamera","capturecamerarecord","");
		
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		// capture button positions: off screen left, centre, off screen right
		arrowOffsets[0] = -buttonSize;
		arrowOffsets[1] = (int)(width*0.5f);
		arrowOffsets[2] = (int)width+buttonSize;
		
		// Arrows are 30% of the bar height, inset 10% from each edge and centred vertically.
		// Example for height 384 and width 1080: size 115, inset 38, top margin 134, right arrow
		// at 927.
		int arrowSize = (int)(height*0.3);
		int arrowOffset = (int)(height*0.1);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp1.topMargin=(int) (ypos-arrowSize*0.5);
		lp1.leftMargin=arrowOffset;
		lp1.width=arrowSize;
		lp1.height=arrowSize;
		
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.topMargin=(int) (ypos-arrowSize*0.5);
		lp2.leftMargin=(int)(width-arrowOffset-arrowSize);
		lp2.width=arrowSize;
		lp2.height=arrowSize;
		
		
		imgViews[0] = new ImageView(mcontext);
		imgViews[0].setImageResource(R.drawable.icon_m_dragpfeil);
		imgViews[0].setRotation(90.0f);
		
		imgViews[1] = new ImageView(mcontext);
		imgViews[1].setImageResource(R.drawable.icon_m_dragpfeil);
		imgViews[1].setRotation(-90.0f);
		
		imgViews[0].setLayoutParams(lp1);
		imgViews[1].setLayoutParams(lp2);
		
		addView(imgViews[0]);
		addView(imgViews[1]);
		
		// In capture mode, the bar starts with button 1 centred and button 0 off to the
		// right.
		reversed = captureMode;
		updateArrowAlpha();
		
		if (reversed)
		{
			moveButton(1,arrowOffsets[1]);
			moveButton(0,arrowOffsets[2]);
		}
		else
		{
			moveButton(0,arrowOffsets[1]);
			moveButton(1,arrowOffsets[0]);
		}
		
		setBackGroundGradient(GradientDrawable.Orientation.BOTTOM_TOP);
	}

	/**
	 * Shows the arrow on the side of the off-screen button, right when reversed and left
	 * otherwise, at 40% opacity.
	 */
	public final void updateArrowAlpha()
	{
		if (reversed)
		{
			imgViews[1].setAlpha(0.4f);
			imgViews[0].setAlpha(0.0f);
		}
		else
		{
			imgViews[0].setAlpha(0.4f);
			imgViews[1].setAlpha(0.0f);
		}
	}

	/**
	 * Uses bar-relative coordinates; a drag starts only within 70% of a button size from the edge
	 * holding the off-screen button. Example: buttonSize 345 gives a hit zone of 241 and a tap
	 * zone of 103 pixels. Returns true when a drag starts.
	 */
	public boolean onTouchDown(int x,int y)
	{
		boolean rc = false;
		if (animating==false)
		{
			tapNearEdge = false;
			
			float viewX=x- getLeft();		//bezogen auf der BUTTONBAR Start
			float viewY=y-getTop();			
			moved = false;
			touchX=(int)viewX;
			touchY=(int)viewY;
			
			int hitSize = (int)(buttonSize*0.7f);
			int tapSize = (int)(buttonSize*0.3f); 
			
			if (reversed)
			{
				if (viewX>=width-tapSize && viewX<width)
				{
					tapNearEdge = true;
				}
				if (viewX>=width-hitSize && viewX <width)
				{
					activeIndex=0;			
					dragStartX=getButtonX(activeIndex);
					dragStartY=getButtonY(activeIndex);
					dragStartW=getButtonWidth(activeIndex);
					dragStartH=getButtonHeight(activeIndex);
					rc=true;
				}
			}
			else
			{
				if (viewX>=0 && viewX<tapSize)
				{
					tapNearEdge = true;
				}
				
				
				if (viewX>=0 && viewX <hitSize)
				{
					activeIndex=1;			
					dragStartX=getButtonX(activeIndex);
					dragStartY=getButtonY(activeIndex);
					dragStartW=getButtonWidth(activeIndex);
					dragStartH=getButtonHeight(activeIndex);
					rc=true;
				}
			}
		}
		return rc;
		
	}
	
	/**
	 * Slides the dragged button by the finger's horizontal offset from the down point; returns
	 * true once it is more than 86% of a button size from its start, 297 px or more for size 345.
	 */
	public  boolean onTouchMove(int x,int y)
	{
		boolean rc = false;
		if (animating==false)
		{
			float viewX=x-getLeft();			
			float viewY=y-getTop();			
			int dx = (int)(touchX-viewX);
			int dy = (int)(touchY-viewY);
			double dist = Math.sqrt(dx*dx + dy*dy);
			// Example: on a 1080-wide bar, more than 10.8 px of motion counts as a move and rules
			// out a tap.
			if (dist>width*0.01)
			{
				moved = true;
			}
	
			int newPosX = (int)(viewX+dragStartX-touchX);
			moveButton(activeIndex,newPosX);
			
			int dragDist = (int)(Math.abs(dragStartX-getButtonX(activeIndex)));
			if (dragDist>buttonSize*0.86)
			{
				rc = true;
			}
		}
		return rc;
	}
	
	/**
	 * Flips reversed after a drag past 40% of a button size (over 138 px for 345) or an unmoved
	 * edge tap. It then slides both buttons toward the slots for the resulting side and returns
	 * the new value.
	 */
	public boolean onTouchUp(int x,int y)
	{
		int dragDist = (int)(Math.abs(dragStartX-getButtonX(activeIndex)));
		boolean wasTap = moved==false && tapNearEdge;
		// far enough dragged or tapped at the arrow: switch sides
		if (dragDist>buttonSize*0.4 || wasTap)
		{
			reversed = !reversed;
		}
		int target0,target1;
		updateArrowAlpha();
		int img1X = getButtonX(0); 
		int img2X = getButtonX(1);
		// Targets are offsets from each button's current x, since TranslateAnimation moves
		// relative to the view.
		if (reversed)
		{
			target0 = arrowOffsets[2]-img1X; 
			target1 = arrowOffsets[1]-img2X;
		}
		else
		{
			target0 = arrowOffsets[1]-img1X;
			target1 = arrowOffsets[0]-img2X;
		}
		TranslateAnimation myTranslateAnim0 = new TranslateAnimation(0,target0,0,0);
		TranslateAnimation myTranslateAnim1 = new TranslateAnimation(0,target1,0,0);
		myTranslateAnim0.setDuration(500);
		myTranslateAnim1.setDuration(500);
		// Keeps the buttons drawn at the end point until the listeners move them there.
		myTranslateAnim0.setFillAfter(true);
		myTranslateAnim1.setFillAfter(true);
		
		myTranslateAnim1.setAnimationListener(new SecondArrowAnimListener(this));
		myTranslateAnim0.setAnimationListener(new FirstArrowAnimListener(this));
		buttons[1].startAnimation(myTranslateAnim1);
		buttons[0].startAnimation(myTranslateAnim0);
		return reversed;
	}
	/**
	 * Places one button directly at its resting slot for the current side, without animation.
	 */
	public void setCaptureButtonPos(int who)
	{
		if (reversed)
		{
			if (who==1) moveButton(1,arrowOffsets[1]);
			if (who==0) moveButton(0,arrowOffsets[2]);
		}
		else
		{
			if (who==0) moveButton(0,arrowOffsets[1]);
			if (who==1) moveButton(1,arrowOffsets[0]);
		}
	}
}
