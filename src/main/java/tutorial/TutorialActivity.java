/*
 * Builds a full-screen tutorial in code: an ImageSwitcher showing drawables named tut_1, tut_2 and
 * onward, three text labels placed by fractions of the display height, and a Back button that
 * closes the activity. Horizontal swipes reach onTouchEvent, which passes a step of plus or minus
 * one to showPage. showPage clamps the page index, swaps the image with fade animations and
 * refreshes the labels. The page count, page texts and the first and last titles are public fields
 * that showPage reads directly.
 */
package tutorial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortara.monotono.MainActivity;

public class TutorialActivity extends Activity {
	RelativeLayout layout;
	private ImageSwitcher imageSwitcher;
	Animation fadeOutAnimation;
	Animation fadeInAnimation;
	/**
	 * Set in onCreate from the display size in pixels and used to scale margins and label heights.
	 */
	int displayWidth = 0;
	int displayHeight = 0;
	/**
	 * Number of tutorial pages; showPage clamps currentIndex to 0 through pageCount - 1 and treats
	 * the last of these as the final page.
	 */
	public int pageCount = 0;
	/**
	 * Footer text for each page, indexed by the zero-based page index.
	 */
	public String[] pageTexts = new String[20];
	/**
	 * Cleared in onCreate once the stored FirstTimeCount reaches 2.
	 */
	boolean showTutorial = true;

	public String lastTitle;
	public String lastSubtitle;

	public String firstTitle;
	public String firstSubtitle;

	/**
	 * Index 0 is the title, 1 the subtitle and 2 the footer text, matching the switch in onCreate.
	 */
	private TextView[] pageLabels = new TextView[3];

	/**
	 * Zero-based page index; page n shows drawable tut_(n+1).
	 */
	int currentIndex;

	public void fin(View v) {
		finish();
	}

	/**
	 * Opens the store listing through a market URI; if no installed app can handle it, the
	 * ActivityNotFoundException is swallowed and nothing happens.
	 */
	public void letsvote(View v) {
		Uri uri = Uri.parse("market://details?id=com.example.monotono");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			startActivity( goToMarket );
		}
		catch ( ActivityNotFoundException e )
		{
		}
	}

	/**
	 * Adds step to currentIndex rather than going to an absolute page. Example with
	 * pageCount 5: from index 4, a step of +1 gives 5, which is clamped to 4; from 0, a step of -1
	 * gives -1, which is clamped to 0.
	 */
	public final void showPage(int step) {
		currentIndex += step;
		if ( currentIndex <= 0 )
		{
			currentIndex = 0;
		}
		else if ( currentIndex >= pageCount )
		{
			currentIndex = pageCount - 1;
		}
		// The drawable name is built from the one-based page number, so index 2 loads tut_3,
		// resolved by name in MainActivity.packageName.
		imageSwitcher.setImageResource( getResources().getIdentifier("tut_"+(currentIndex+1), "drawable",  MainActivity.packageName ));

		pageLabels[2].setText(pageTexts[currentIndex]);
		// Only the first and last pages show a title and subtitle. When pageCount is 1, index 0 is
		// both, and the first-page texts win because that check comes first. Middle pages blank
		// both labels.
		if ( currentIndex == 0 || currentIndex == pageCount -1)
		{
			if ( currentIndex == 0 )
			{
				pageLabels[0].setText(firstTitle);
				pageLabels[1].setText(firstSubtitle);
			}
			else if ( currentIndex == pageCount -1 )
			{
				pageLabels[0].setText(lastTitle);
				pageLabels[1].setText(lastSubtitle);
			}
		}
		else
		{
			pageLabels[0].setText("");
			pageLabels[1].setText("");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Reads the stored FirstTimeCount, which defaults to 0 when the key is absent.
		SharedPreferences sharedPref = getSharedPreferences("MonoTonoSave1",
				Context.MODE_PRIVATE);

		int times = sharedPref.getInt("FirstTimeCount", 0);

		if (times >= 2) {
			showTutorial = false;
		}
		currentIndex = 0;
		super.onCreate(bundle);
		// Window features must be requested before setContentView, which is why these calls come
		// before it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The display's pixel size drives all the proportional sizes set below.
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point outSize = new Point();
		d.getSize(outSize);
		displayWidth = outSize.x;
		displayHeight = outSize.y;
		this.layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.layout.setLayoutParams(relativeLayoutParams1);
		this.layout.setBackgroundColor(Color.WHITE);

		setContentView(this.layout);

		this.imageSwitcher = new ImageSwitcher(this);

		RelativeLayout.LayoutParams imageSwitcherLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Keeps the image clear of the bottom tenth of the screen, where the footer label sits; on
		// a display 1920 pixels high that is 192 pixels.
		imageSwitcherLayoutParams.setMargins(0, 0, 0,
				(int) (displayHeight * 0.1f));
		imageSwitcherLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		this.imageSwitcher.setLayoutParams(imageSwitcherLayoutParams);
		this.layout.addView(this.imageSwitcher);

		// The title gets a top margin of 25% of the height and the subtitle 35%. The footer is 10%
		// of the height tall, sits at the bottom and has 3% of the width as its left and bottom
		// margin. At 1080 by 1920 this gives 480 and 672 pixel margins, a 192 pixel footer and 32
		// pixel footer margins.
		for (int i = 0; i < pageLabels.length; i++) {
			this.pageLabels[i] = new TextView(this);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			switch (i) {
				case 0:
					this.pageLabels[0].setTextSize(32);
					param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					param.setMargins(0, (int) (displayHeight * 0.25f), 0, 0);
					this.pageLabels[0].setGravity(Gravity.CENTER);
					break;
				case 1:
					this.pageLabels[1].setTextSize(12);
					param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					param.setMargins(0, (int) (displayHeight * 0.35f), 0, 0);
					this.pageLabels[1].setGravity(Gravity.CENTER);
					break;
				default:
					this.pageLabels[2].setTextSize(10);
					param.height = (int) (displayHeight * 0.1f);

					int margin = (int) (displayWidth * 0.03f);
					param.setMargins(margin, 0, 0, margin);
					param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					this.pageLabels[2].setGravity(Gravity.CENTER);
					break;
			}
			this.pageLabels[i].setLayoutParams(param);
			this.layout.addView(this.pageLabels[i]);
		}

		this.backButton = new Button(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.backButton.setLayoutParams(params);
		this.backButton.setText("Back");
		this.backButton.setId(1);
		this.backButton.setOnClickListener(new BackClickListener(this));
		this.layout.addView(this.backButton);

		// The factory must be set before setImageResource, which works on the switcher's child
		// views that the factory creates.
		this.imageSwitcher.setFactory(new TutorialViewFactory(this));

		this.fadeInAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		this.fadeOutAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);

		// Each image change fades the old picture out and the new one in.
		this.imageSwitcher.setInAnimation(this.fadeInAnimation);
		this.imageSwitcher.setOutAnimation(this.fadeOutAnimation);
		// Shows the first page's image, tut_1, because currentIndex was reset to 0 above; the
		// labels stay empty until showPage runs.
		this.imageSwitcher.setImageResource(getResources().getIdentifier(
				"tut_" + (currentIndex + 1), "drawable",
				MainActivity.packageName));
	}

	private Button backButton;
	/**
	 * X coordinate of the last ACTION_DOWN, compared with the ACTION_UP position in onTouchEvent.
	 */
	float touchDownX;

	/**
	 * Only the horizontal movement between finger down and finger up decides paging. A release
	 * less than 40 pixels to the right of the down point, or anywhere to its left, advances one
	 * page; a move of 40 or more pixels to the right goes back. Example: down at 300 and up at 200
	 * gives 300 > 160, so the next page shows; down at 100 and up at 200 gives 100 > 160, which is
	 * false, so the previous page shows. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				float currentX = event.getX();
				if (touchDownX > currentX - 40) {
					showPage(1);
				} else {
					showPage(-1);
				}
				break;
		}
		return false;
	}

}
