/*
 * Builds a bar aligned to the parent's top, 20% of the screen height, with button size a fifth of
 * the screen width, and sets a horizontal start and step of half and one quarter-width before
 * adding four buttons. Example: a 1080x1920 screen gives height 384, button size 216, start 135
 * and step 270.
 */
package ui.buttons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

public final class BottomButtonBar extends menu.BaseButtonBar
{
	public BottomButtonBar(Context mcontext, int screenwidth, int screenheight)
	{
		super(mcontext);
		RelativeLayout.LayoutParams ButtonBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ButtonBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		setButtonSize(screenwidth/5);
		height = screenheight * 0.2f;
		width = screenwidth;
		
		recenter();
		ButtonBarParams.height = (int)height;
		
		setLayoutParams(ButtonBarParams);
		
		buttonPosX = (screenwidth/4.0f)*0.5f;					//von der leiste zur halben Buttonbreite
		stepX=screenwidth/4.0f;							//breite eines Buttons + offset bzw. zentrum an dem nächsten mit platz 0
		
		setButtonPosY(height*0.5f);
		
		addButton(mcontext,5,1,"help","","");
		addButton(mcontext,4,1,"gallery","","");
		addButton(mcontext,3,1,"circleempty","circlecross","");
		addButton(mcontext,2,1,"cameraturn","","");
		
		setBackGroundGradient(GradientDrawable.Orientation.TOP_BOTTOM);
	}
}
