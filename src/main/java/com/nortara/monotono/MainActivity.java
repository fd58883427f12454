/*
 * Hosts the camera screen. One full-screen RelativeLayout, built in onCreate, holds a square GL
 * preview drawn by FilterRenderer, the DialView ring around it, a capture bar and a bottom menu
 * bar. Vertical drags set contrast in [0,1], which goes to the renderer and dial channel 0, or
 * exposure in [-1,1], which goes to the camera controller and dial channel 1. A tap focuses, a
 * long press springs both values back to zero, and button callbacks start captures, long
 * exposures, camera switches and helper lines. Settings persist in SharedPreferences and are
 * restored in onCreate and onResume.
 */
package com.nortara.monotono;

import GL.CameraListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import ui.buttons.BottomButtonBar;
import ui.buttons.DragCaptureBar;
import camera.CameraController;
import ui.ButtonListener;
import render.FilterRenderer;
import audio.SoundPlayer;

public class MainActivity extends Activity implements CameraListener, View.OnLongClickListener, View.OnTouchListener, ButtonListener {

    private GLSurfaceView glView;
    FilterRenderer renderer;
    /**
     * True from a long-exposure press until the release that ends it. While it is set, camera
     * switch, gallery, tutorial, long press and new capture-bar touches are refused.
     */
    boolean longExposure = false;
    /**
     * The first release after a long-exposure press only sets this latch; the next release of
     * button 1 stops the exposure.
     */
    boolean exposureLatched = false;
    boolean shooting = false;
    boolean touchingCaptureBar = false;
    /**
     * Set once the capture mode has toggled in the current capture-bar gesture, and cleared when a
     * new bar drag starts.
     */
    boolean modeToggled = false;
    DragCaptureBar captureBar;
    BottomButtonBar menuBar;
    /**
     * Holds 0 or 1; passed to startPreview and saved as CameraDirection.
     */
    int cameraDirection = 0;

    CameraController cameraController;
    DialView dial;
    int sensorWidth = 4000;
    int sensorHeight = 4000;
    boolean captureMode = false;
    float dragScale = 0.0005f;
    float screenWidth = 0f;
    float screenHeight = 0f;
    float dialSize = 0f;
    SoundPlayer soundPlayer;
    boolean dragging = false;
    float touchDownX = 0f;
    float touchDownY = 0f;
    /**
     * Once a long press sets this, the rest of that gesture ignores moves, and the release does
     * not focus.
     */
    boolean longPressed = false;
    /**
     * Chosen on ACTION_DOWN: 0 drags contrast, 1 drags exposure.
     */
    int dragTarget = 0;
    float contrastValue = 0f;
    /**
     * Captured at touch-down. Each move recomputes the value from these, so the result depends
     * only on the total vertical travel.
     */
    float contrastStart = 0f;
    float exposureValue = 0f;
    float exposureStart = 0f;
    boolean refreshPending = false;
    /**
     * Both Handlers bind to the looper of the thread that constructs the activity, so spring steps
     * run on the same thread as the dial.
     */
    Handler animationHandler = new Handler();
    Handler settleHandler = new Handler();
    private Runnable exposureSpring;
    Runnable contrastSpring;

    Rect drawingRect = new Rect();
    int[] screenLocation = new int[2];

    public static SharedPreferences prefs;
    public static String packageName;


    static {
        // Runs once, when the class is first initialised and before any instance exists. A missing
        // library makes that initialisation fail.
        System.loadLibrary("GETTER");
    }


    /**
     * Commits the new mode only when the bar reports a change, so repeated calls within one
     * gesture play no extra sound and write nothing. Setting modeToggled first stops onTouch from
     * toggling again in the same gesture.
     */
    private void toggleCaptureMode(int x, int y) {
        modeToggled = true;
        //toggle capture mode
        final boolean newMode = captureBar.onTouchUp(x, y);
        if (captureMode != newMode) {
            captureMode = newMode;
            playSoundFeedback(newMode);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("CaptureMode", newMode);
            editor.commit();
        }
    }

    /**
     * Plays sound 6 for true and sound 7 for false.
     */
    private void playSoundFeedback(boolean yes) {
        if (yes == true)
            soundPlayer.play(6);
        else
            soundPlayer.play(7);
    }

    @Override
    public final void onCameraOpened() {
        // Creates the controller on the first open and reuses it afterwards.
        if (cameraController == null)
            cameraController = new CameraController();

        renderer.setSource(cameraController);
        // Uses the current cameraDirection, so a switch made before the camera opened takes effect
        // here.
        cameraController.startPreview(cameraDirection, sensorWidth, sensorHeight);

        // Reapplies the contrast the user dragged before this open.
        if (renderer != null) {
            renderer.setContrast(contrastValue);
        }

        // The dial is a View, so enabling it is handed to the UI thread. onChannelChanged,
        // onSettleRequested and onReleaseSound follow the same pattern.
        runOnUiThread(new EnableDialRunnable(this));
    }

    @Override
    public final void onChannelChanged(final float value) {
        runOnUiThread(new SetChannelRunnable(this, value));
    }

    @Override
    public final void onButtonPressed(final int who) {
        // who identifies the button: 0 capture, 1 long exposure, 2 camera switch, 3 helper lines,
        // 4 gallery. The editor is committed only in cases 2 and 3.
        final SharedPreferences.Editor editor = prefs.edit();
        switch (who) {
            case 0: //capture
                // A capture starts only when the renderer is idle; shooting stays true until
                // button 0 is released.
                if (renderer.isIdle()) {
                    shooting = true;
                    playSoundFeedback(true);
                    renderer.onTouch(0);
                    captureBar.setIcon(0, 1);
                }
                break;
            case 1: //long exposure
                // A repeated press while an exposure runs does nothing here; the release that
                // follows stops it in onButtonReleased.
                if (longExposure == false) {
                    longExposure = true;
                    exposureLatched = false;
                    soundPlayer.play(6);
                    renderer.onTouch(3);
                    captureBar.setIcon(1, 1);
                }
                break;
            case 2: //switch camera
                // Refused during a drag, a capture-bar gesture, a long exposure or a held capture
                // button.
                if ((dragging == false) && (touchingCaptureBar == false) && (longExposure == false) && (shooting == false)) {
                    playSoundFeedback(true);
                    if (cameraDirection == 0) {
                        cameraDirection = 1;
                    } else {
                        cameraDirection = 0;
                    }

                    // The renderer is stopped before the preview restarts with the other
                    // direction. Before the camera has opened, onCameraOpened uses the new one.
                    renderer.stop();

                    if (cameraController != null)
                        cameraController.startPreview(cameraDirection, sensorWidth, sensorHeight);
                    // Saved so that onResume restores the direction.
                    editor.putInt("CameraDirection", cameraDirection);
                    editor.commit();
                }
                break;
            case 3: { //helper lines
                // The new helper state drives the sound, the menu icon and the saved ShowHelper
                // value.
                final boolean newState = dial.toggleHelper();
                playSoundFeedback(newState);
                if (newState)
                    menuBar.setIcon(3, 1);
                else
                    menuBar.setIcon(3, 0);

                editor.putBoolean("ShowHelper", newState);
                editor.commit();
            }
            break;
            case 4: //gallery
                if ((dragging == false) && (touchingCaptureBar == false) && (longExposure == false) && (shooting == false)) {
                    playSoundFeedback(false);
                    Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Opens the system image collection as a new activity, cleared back to it if
                    // it is already in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public final void onRefreshRequested() {
        refreshPending = true;
    }

    @Override
    public final void onButtonReleased(final int who) {
        switch (who) {
            case 0:
                // Releasing button 0 always clears shooting; an active recording is stopped with
                // onTouch(2).
                shooting = false;
                if (renderer.isRecording()) {
                    soundPlayer.play(17);
                    renderer.onTouch(2);
                    captureBar.setIcon(0, 0);
                }
                break;
            case 1:
                if (longExposure == true) {
                    // Trace: a press sets longExposure and clears the latch, the first release
                    // sets the latch, a second press is ignored, and the second release plays
                    // sound 17 and calls onTouch(4).
                    if (exposureLatched == false)
                        exposureLatched = true;
                    else {
                        longExposure = false;
                        soundPlayer.play(17);
                        renderer.onTouch(4);
                        captureBar.setIcon(1, 0);
                    }

                }
                break;
            case 5: //tutorial
                // The tutorial opens on release, under the same guard as the camera switch.
                if ((dragging == false) && (touchingCaptureBar == false) && (longExposure == false) && (shooting == false))
                    startActivity(new Intent(this, MyTutorial.class));
                break;
        }
    }

    @Override
    public final void onSettleRequested() {
        runOnUiThread(new StartSpringRunnable(this));
    }


    @Override
    public final void onReleaseSound() {
        runOnUiThread(new ReleaseSoundRunnable(this));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageName = getApplicationContext().getPackageName();

        // Must run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        prefs = getSharedPreferences("MonoTonoSave1", Context.MODE_PRIVATE);

        soundPlayer = new SoundPlayer(this);

        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        final Point dimension = new Point();
        display.getSize(dimension);

        final float fWidth = dimension.x;
        final float fHeight = dimension.y;

        screenWidth = dimension.x;
        screenHeight = dimension.y;
        // Scales the drag sensitivity to the screen width. At 1080 px, dragScale is 0.001944 per
        // pixel, so about 514 px of vertical travel moves a value by 1.0.
        dragScale = 0.0000018f * screenWidth;

        glView = new GLSurfaceView(this);
        glView.setEGLContextClientVersion(2);
        // The EGL context is not preserved, so it can be lost during a pause and created anew
        // afterwards.
        glView.setPreserveEGLContextOnPause(false);
        renderer = new FilterRenderer(this);
        renderer.setListener(this);
        glView.setRenderer(renderer);

        final RelativeLayout layout = new RelativeLayout(this);
        final RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setBackgroundColor(getResources().getColor(R.color.lightgrey));
        layout.setLayoutParams(viewParams);

        //GLSURFACEVIEW
        final RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The GL preview is a centred square at 90% of the screen width: 1080 px gives 972 px.
        dialSize = fWidth * 0.9f;
        layParams.width = (int) dialSize;
        layParams.height = layParams.width;

        glView.setLayoutParams(layParams);

        //Dial
        dial = new DialView(this);
        final RelativeLayout.LayoutParams layParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The dial is 56 px wider, 28 px per side, which matches the widest ring stroke, so the
        // rings sit around the preview: 972 becomes 1028.
        layParams1.width = layParams.width + 56;
        layParams1.height = layParams1.width;
        dial.setLayoutParams(layParams1);

        final int backWidth = (int) fWidth;
        final int backHeight = (int) fHeight;

        // The saved mode is passed to the capture bar so that it starts in that state.
        captureMode = prefs.getBoolean("CaptureMode", false);

        captureBar = new DragCaptureBar(this, backWidth, backHeight, captureMode);
        captureBar.setListener(this);

        menuBar = new BottomButtonBar(this, backWidth, backHeight);
        menuBar.setListener(this);

        // Add order sets stacking: views added later draw above the GL view.
        layout.addView(glView);
        layout.addView(dial);
        layout.addView(captureBar);
        layout.addView(menuBar);

        setContentView(layout);

        // onTouch returns false for most events, which leaves the layout's own handling running,
        // and with it long-click detection.
        layout.setOnLongClickListener(this);
        layout.setOnTouchListener(this);
        
        // Created last. onLongClick posts exposureSpring and StartSpringRunnable posts
        // contrastSpring, so both must exist before those run.
        exposureSpring = new ExposureSpringRunnable(this);
        contrastSpring = new ContrastSpringRunnable(this);
    }


    @Override
    public boolean onLongClick(final View v) {
        if ((dragging == false) && (touchingCaptureBar == false) && (longExposure == false) && (shooting == false)) {
            //reset both channels when either is away from zero
            if ((Math.abs(contrastValue) > 0.001f) || (Math.abs(exposureValue) > 0.001f)) {
                longPressed = true;
                // The dial springs back visually while the stored values are zeroed at once for
                // the renderer and the camera.
                dial.springChannelsBack();
                // Posts the first step; ExposureSpringRunnable reposts itself until stepSpring
                // returns false.
                animationHandler.postDelayed(exposureSpring, 10);
                soundPlayer.play(9);

                contrastValue = 0f;
                exposureValue = 0f;
                if (renderer != null) {
                    renderer.setContrast(contrastValue);
                }

                if (cameraController != null) {
                    cameraController.setExposureValue(exposureValue);
                }
            }
        }

        // Returning true consumes the long click.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases the camera before the GL view pauses.
        if (cameraController != null)
            cameraController.release();

        if (glView != null) {
            // Leaving the activity ends a running video and resets the button state before the GL
            // view pauses.
            if (longExposure == true) {
                longExposure = false;
                renderer.onTouch(4);
                captureBar.setIcon(1, 0);
            }

            glView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume.
        refreshPending = true;

        // Restores the direction before the GL view resumes, so the next onCameraOpened uses it.
        cameraDirection = prefs.getInt("CameraDirection", 0);

        final boolean helperOn = prefs.getBoolean("ShowHelper", false);
        // The helper state and its menu icon are reapplied from the saved value on each resume.
        if (dial != null)
            dial.setHelper(helperOn);

        if (helperOn)
            menuBar.setIcon(3, 1);
        else
            menuBar.setIcon(3, 0);

        if (glView != null)
            glView.onResume();
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The raw action is compared. Pointer actions from a second finger carry other codes and
        // fall to the default branch.
        final int actionCode = event.getAction();
        float touchX = 0f, touchY = 0f;
        // Truncates fractional coordinates to whole pixels before the hit tests and drag maths.
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:

                if ((dragging == false) && (touchingCaptureBar == false) && (longExposure == false) && (shooting == false)) {
                    captureBar.getDrawingRect(drawingRect);
                    captureBar.getLocationOnScreen(screenLocation);
                    // Shifts the bar's local drawing rect into screen coordinates before it is
                    // tested against the touch point.
                    drawingRect.offset(screenLocation[0], screenLocation[1]);

                    if (drawingRect.contains((int) touchX, (int) touchY) ) {
                        // The bar decides whether this touch starts a bar gesture; only then are
                        // the gesture flags set.
                        if ( captureBar.onTouchDown( (int) touchX, (int) touchY ) == true ) {
                            //DRAGGING the Capture UI
                            touchingCaptureBar = true;
                            modeToggled = false;
                        }
                    }
                }

                // Resets the drag state on every down, whatever the bar reported.
                dragging = false;
                touchDownX = touchX;
                touchDownY = touchY;
                longPressed = false;

                // The left half, or the whole screen when the camera is not open yet or lacks
                // exposure support, drives channel 0. The right half drives channel 1.
                if ((touchX < screenWidth * 0.5) || (cameraController == null) || (cameraController.isExposureSupported() == false)) {
                    //contrast
                    dragTarget = 0;
                    contrastStart = contrastValue;

                } else {
                    dragTarget = 1;
                    exposureStart = exposureValue;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // After a long press, moves are consumed and change nothing.
                if (longPressed == true)
                    return true;

                if (touchingCaptureBar == true) {
                    //DRAGGING the Capture UI
                    if ( (modeToggled == false) && (captureBar.onTouchMove( (int) touchX, (int) touchY ) == true) ) {
                        toggleCaptureMode( (int) touchX, (int) touchY );
                    }

                    // Returns before the drag code, so a bar gesture never changes contrast or
                    // exposure.
                    return false;
                }

                if (dragging == false) {
                    final float xDiff = touchDownX - touchX;
                    final float yDiff = touchDownY - touchY;

                    final float distance = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);

                    // A 40 px slop: the move that crosses it only starts the drag, and values
                    // change from the next move on.
                    if (distance > 40) {
                        dragging = true;
                        break;
                    }
                } else {
                    if (dragTarget == 0) { //contrast
                        // Moving up raises the value. With a down point at y 1000, a move to y 743
                        // and a dragScale of 0.001944, 257 × 0.001944 ≈ 0.5 is added to
                        // contrastStart, then clamped to [0,1].
                        contrastValue = contrastStart +
                                (touchDownY - touchY) * dragScale;
                        if (contrastValue > 1f)
                            contrastValue = 1f;
                        else if (contrastValue < 0f)
                            contrastValue = 0f;

                        dial.setChannelValue(0, contrastValue);
                        renderer.setContrast(contrastValue);
                    } else {
                        // Clamped to [-1,1]. cameraController is non-null here, because dragTarget
                        // 1 is chosen only when it exists at touch-down.
                        exposureValue = exposureStart + (touchDownY - touchY) * dragScale;

                        if (exposureValue > 1f)
                            exposureValue = 1f;
                        else if (exposureValue < -1f)
                            exposureValue = -1f;

                        cameraController.setExposureValue(exposureValue);

                        dial.setChannelValue(1, exposureValue);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                if (touchingCaptureBar == true) {
                    touchingCaptureBar = false;
                    // If no move toggled the mode during the gesture, the release tries once, and
                    // the bar's result decides whether anything changes.
                    if (modeToggled == false) {
                        toggleCaptureMode( (int) touchX, (int) touchY );
                    }
                }

                // Only a plain tap focuses; a drag or a long press skips it.
                if ((dragging == false) && (longPressed == false)) {
                    //tap focuses the camera at the touched point
                    float y = screenHeight * 0.5f - dialSize * 0.5f;

                    // x is mirrored and scaled by the full screen width; y is scaled by the dial
                    // height. Both are clamped to [0,1].
                    float fx = (screenWidth - touchX) / screenWidth;
                    float fy = (touchY - y) / dialSize;

                    if (fy < 0f)
                        fy = 0f;
                    else if (fy > 1f)
                        fy = 1f;

                    if (fx < 0f)
                        fx = 0f;
                    else if (fx > 1f)
                        fx = 1f;

                    if (cameraController != null)
                        cameraController.focusAt(fy, fx);
                }

                dragging = false;
                break;
            default:
                // Other actions, such as ACTION_CANCEL, change no state.
                return false;
        }

        return false;
    }

}
