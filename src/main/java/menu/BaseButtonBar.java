/*
 * RelativeLayout strip that places up to seven ImageButtons by absolute margins. Callers set the
 * button size, the starting cursor through setButtonPosX/Y, and stepX before each addButton. Each
 * add centers its button on the cursor and then moves the cursor right by stepX. Every button
 * keeps three icon base names, and setIcon turns one of them into a size-prefixed drawable name.
 * Touches on any button go through one shared ButtonTouchListener to the ButtonListener,
 * identified by view id.
 */
package menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.nortara.monotono.MainActivity;

import ui.ButtonListener;

public class BaseButtonBar extends RelativeLayout {

	public float width = 0;
	public float height = 0;
	public float centerX = 0;
	public float centerY = 0;

	float originX = 0;
	public float stepX = 0;
	public float buttonPosX = 0;
	float buttonPosY = 0;
	public ButtonListener listener;
	/**
	 * A button ID from 0 to 6 serves as array index, view tag and view id.
	 */
	public ImageButton[] buttons = new ImageButton[7];

	public int buttonSize = 0;
	public int halfSize = 0;

	int[] sizeKinds = new int[7];
	/**
	 * Three base icon names per button; entry 0 is shown when the button is created.
	 */
	String[][] labels = new String[7][3];

	public BaseButtonBar(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
	}

	public final void addButton(Context thiscontext, int ID, int SizeKind,
			String filename, String secondName, String thirdName) {
		labels[ID][0] = filename;
		labels[ID][1] = secondName;
		labels[ID][2] = thirdName;
		sizeKinds[ID] = SizeKind;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The margins put the button's center on the cursor: with posX 100 and halfSize 24 the
		// left margin is 76.
		lp.topMargin = (int) (buttonPosY - halfSize);
		lp.leftMargin = (int) (buttonPosX - halfSize);
		lp.width = buttonSize;
		lp.height = buttonSize;
		// Moves the cursor so the next added button is stepX further right.
		buttonPosX += stepX;
		buttons[ID] = new ImageButton(thiscontext);
		buttons[ID].setOnTouchListener(touchListener);
		buttons[ID].setBackgroundColor(Color.TRANSPARENT);
		buttons[ID].setTag(ID);
		buttons[ID].setId(ID);

		// setIcon reads labels and sizeKinds, so it has to come after they are stored above.
		setIcon(ID, 0);
		buttons[ID].setLayoutParams(lp);
		this.addView(buttons[ID]);
	}

	public final void setListener(ButtonListener listener) {
		this.listener = listener;
	}

	/**
	 * One listener instance serves every button and tells them apart by view id.
	 */
	private OnTouchListener touchListener = new ButtonTouchListener(this);

	public final int getButtonX(int who) {
		// Gives the center from the laid-out left edge, so it is only meaningful after layout has
		// run.
		return buttons[who].getLeft() + halfSize;
	}

	public final int getButtonY(int who) {
		return buttons[who].getTop() + halfSize;
	}

	public final int getButtonWidth(int who) {
		return buttons[who].getWidth();
	}

	public final int getButtonHeight(int who) {
		return buttons[who].getHeight();
	}

	public final void moveButton(int who, int newx) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Uses centerY rather than the add cursor, and centerY changes only in recenter, so width,
		// height and recenter must be set first.
		lp.topMargin = (int) (centerY - halfSize);
		lp.leftMargin = newx - halfSize;
		lp.width = buttonSize;
		lp.height = buttonSize;
		buttons[who].setLayoutParams(lp);
	}

	public void setButtonSize(int s) {
		buttonSize = s;
		// The int cast truncates: a size of 45 gives a halfSize of 22.
		halfSize = (int) (0.5f * buttonSize);

	}

	public final void recenter() {
		centerX = 0.5f * width;
		centerY = 0.5f * height;
	}

	public final int getRawX(int who) {
		return buttons[who].getLeft();
	}

	public final int getRawY(int who) {
		return buttons[who].getTop();
	}

	public final void setIcon(int who, int which) {
		String filename = labels[who][which];
		String prefix = "";
		// Kinds 0, 1 and 2 give the prefixes icon_s_, icon_m_ and icon_b_, so kind 1 with name x
		// loads icon_m_x, and any other kind leaves the name unprefixed.
		switch (sizeKinds[who]) {
		case 0:
			prefix = "icon_s_";
			break;
		case 1:
			prefix = "icon_m_";
			break;
		case 2:
			prefix = "icon_b_";
			break;
		default:
			break;
		}
		String finalname = prefix + filename;

		
		
		int resId = getResources().getIdentifier(finalname,
				"drawable", MainActivity.packageName);
		
		getResources().getDrawable(resId);
		buttons[who].setImageResource(resId);
		
	}

	public void setButtonPosX(float posx) {
		this.buttonPosX = posx;
		
	}

	public void setBackGroundGradient(GradientDrawable.Orientation o)
	{
		int colorLv1 = Color.argb(60, 0, 0, 0);
		int colorLv2 = Color.argb(50, 0, 0, 0 );
		int colorLv3 = Color.argb(20, 0, 0, 0);
		int colorLv4 = Color.argb(0, 245, 245, 245);
		
		// Fades along o from black at alpha 60 through 50 and 20 to fully transparent.
		GradientDrawable gd = new GradientDrawable(o,
		new int[]{colorLv1, colorLv2, colorLv3,colorLv4});
		setBackground(gd);
	}
	
	public void setButtonPosY(float posy) {
		this.buttonPosY = posy;
	}
}
