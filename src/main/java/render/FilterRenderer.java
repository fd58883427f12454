/*
 * The camera screen's renderer. It owns the CameraController's callback and draws each camera
 * frame's luminance through the contrast curve as the round picture inside the dial. A capture
 * (onTouch 0 to 2) averages every new frame into an offscreen target, shows it while it grows and
 * saves it as a JPEG; a video (onTouch 3 to 4) records the round picture through VideoRecorder. GL
 * work runs on the GL thread in onSetup and onDraw; calls from the UI thread only set state that
 * onDraw acts on, except ending a video, which cannot wait for another frame.
 */
package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.renderscript.Matrix4f;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import GL.BaseRenderer;
import GL.SaveBitmapTask;
import GL.Shader;
import app.contrast.ContrastCurve;
import camera.CameraCallback;
import camera.CameraController;
import video.VideoRecorder;

public final class FilterRenderer extends BaseRenderer implements CameraCallback {

	// effect indices, positions in EffectNames
	private static final int EFFECT_BUFFER_INTO_FINAL = 1;
	private static final int EFFECT_CAM_KONTRAST = 5;
	private static final int EFFECT_CAM_VIDEO = 6;
	private static final int EFFECT_INTO_BUFFER = 9;
	private static final int EFFECT_SAVE_BUFFER = 14;

	// uniform slots, positions in ShaderVariables.uniformNames
	private static final int TEXTURE_0 = 0;
	private static final int TEXTURE_1 = 1;
	private static final int TEXTURE_2 = 2;
	private static final int FRAME_COUNT = 4;

	/**
	 * Framebuffer slots: two gathering targets used in turn, and the one read back for saving.
	 */
	private static final int GATHER_A = 0;
	private static final int GATHER_B = 1;
	private static final int SAVE_TARGET = 2;
	/**
	 * Side of the square capture targets, the same as the video's.
	 */
	private static final int CAPTURE_SIZE = 1024;
	/**
	 * An 8-bit target stops changing once a frame weighs less than 1/256, so a capture gathers at
	 * most this many frames, and its progress is the share of them gathered.
	 */
	private static final int MAX_FRAMES = 256;

	private static final int IDLE = 0;
	private static final int CAPTURING = 1;
	private static final int SAVING = 2;
	private static final int VIDEO = 3;

	private static final FloatBuffer QUAD = floatBuffer(new float[] { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f });
	private static final FloatBuffer QUAD_COORDS = floatBuffer(new float[] { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f });

	private final Context context;
	private final ContrastCurve curve = new ContrastCurve();
	private CameraController source;
	private volatile boolean previewing = false;
	private final Matrix4f cameraMatrix = new Matrix4f();
	private final Matrix4f flipMatrix = new Matrix4f();

	private Shader liveShader;
	private Shader gatherShader;
	private Shader showShader;
	private Shader saveShader;
	private Shader videoShader;

	private volatile int mode = IDLE;
	private int gathered = 0;
	/**
	 * The gathering target that holds the latest average.
	 */
	private int gatherTarget = GATHER_A;
	private VideoRecorder recorder;
	private int videoFrames = 0;

	public FilterRenderer(Context con) {
		super(con);
		context = con;
		// Saved rows come out of glReadPixels bottom up, so the save effect reads t as 1 - t.
		flipMatrix.loadIdentity();
		flipMatrix.translate(0f, 1f, 0f);
		flipMatrix.scale(1f, -1f, 1f);
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		((Buffer) buffer).position(0);
		return buffer;
	}

	public void setSource(CameraController controller) {
		source = controller;
		source.setCallback(this);
	}

	public void setContrast(float value) {
		curve.setContrast(value);
	}

	public boolean isIdle() {
		return mode == IDLE;
	}

	public boolean isRecording() {
		return mode == CAPTURING;
	}

	/**
	 * 0 starts a capture and 2 ends it; 3 starts a video and 4 ends it.
	 */
	public synchronized void onTouch(int what) {
		switch (what) {
		case 0:
			if (mode == IDLE) {
				gathered = 0;
				mode = CAPTURING;
			}
			break;
		case 2:
			if (mode == CAPTURING)
				mode = SAVING;
			break;
		case 3:
			if (mode == IDLE) {
				videoFrames = 0;
				mode = VIDEO;
			}
			break;
		case 4:
			if (mode == VIDEO) {
				mode = IDLE;
				if (recorder != null) {
					recorder.release();
					recorder = null;
					listener.onSettleRequested();
					listener.onReleaseSound();
				}
			}
			break;
		}
	}

	public void stop() {
		previewing = false;
	}

	@Override
	public void onPreviewStarted(int cameraID, int width, int height) {
		// The frame is turned upright for the portrait screen, cropped to its centre square and,
		// for the front camera, mirrored.
		cameraMatrix.loadIdentity();
		cameraMatrix.translate(0.5f, 0.5f, 0f);
		cameraMatrix.scale((float) height / width, 1f, 1f);
		cameraMatrix.rotate(-90f, 0f, 0f, 1f);
		cameraMatrix.scale(cameraID == 1 ? -1f : 1f, 1f, 1f);
		cameraMatrix.translate(-0.5f, -0.5f, 0f);
		previewing = true;
	}

	@Override
	public void onFrameReleased() {
		previewing = false;
	}

	@Override
	public void onSetup(Context context) {
		liveShader = new Shader(EFFECT_CAM_KONTRAST);
		gatherShader = new Shader(EFFECT_INTO_BUFFER);
		showShader = new Shader(EFFECT_BUFFER_INTO_FINAL);
		saveShader = new Shader(EFFECT_SAVE_BUFFER);
		videoShader = new Shader(EFFECT_CAM_VIDEO);

		createFramebuffer(GATHER_A, CAPTURE_SIZE, CAPTURE_SIZE);
		createFramebuffer(GATHER_B, CAPTURE_SIZE, CAPTURE_SIZE);
		createFramebuffer(SAVE_TARGET, CAPTURE_SIZE, CAPTURE_SIZE);

		GLES20.glGenTextures(1, curve.textureIds, 0);
		curve.dirty = true;

		listener.onCameraOpened();
		listener.onRefreshRequested();
	}

	@Override
	public synchronized void onDraw() {
		if (curve.dirty)
			uploadCurve();

		if (!previewing) {
			clearScreen();
			return;
		}

		final boolean newFrame = source.consumeFrame();
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		source.bindActiveTexture();
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		curve.bindTexture();
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		bindTexture(gatherTarget);

		// A tap that ends before a new frame arrives still gets one frame.
		if (newFrame && (mode == CAPTURING || mode == SAVING && gathered == 0) && gathered < MAX_FRAMES)
			gather();

		if (mode == SAVING && gathered > 0)
			save();

		if (newFrame && mode == VIDEO)
			recordFrame();

		clearScreen();
		draw(mode == CAPTURING || mode == SAVING ? showShader : liveShader, cameraMatrix);
	}

	/**
	 * Each byte is the curve's output for input i/1024: the input plus the curve's offset, clamped
	 * to 0..1, as 0..255.
	 */
	private void uploadCurve() {
		curve.dirty = false;
		for (int i = 0; i < 1024; i++) {
			float value = i / 1024f + curve.lut[i];
			if (value < 0f)
				value = 0f;
			else if (value > 1f)
				value = 1f;
			curve.lutBytes[i] = (byte) (value * 255f);
		}
		curve.lutBuffer.put(curve.lutBytes);
		((Buffer) curve.lutBuffer).position(0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		curve.bindTexture();
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, 1024, 1, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, curve.lutBuffer);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	/**
	 * Draws a full quad with the camera frame on unit 0, the curve on unit 1 and the latest average
	 * on unit 2.
	 */
	private void draw(Shader shader, Matrix4f matrix) {
		shader.use();
		shader.setIntUniform(TEXTURE_0, 0);
		shader.setIntUniform(TEXTURE_1, 1);
		shader.setIntUniform(TEXTURE_2, 2);
		shader.setFloatUniform(FRAME_COUNT, gathered);
		shader.setMatrix(matrix);
		GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, QUAD);
		GLES20.glEnableVertexAttribArray(0);
		GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, QUAD_COORDS);
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Averages the new frame with the previous average into the other gathering target.
	 */
	private void gather() {
		final int target = gatherTarget == GATHER_A ? GATHER_B : GATHER_A;
		gathered++;
		bindFramebuffer(target);
		draw(gatherShader, cameraMatrix);
		gatherTarget = target;
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		bindTexture(gatherTarget);
		listener.onChannelChanged((float) gathered / MAX_FRAMES);
	}

	private void save() {
		bindFramebuffer(SAVE_TARGET);
		draw(saveShader, flipMatrix);
		final ByteBuffer pixels = ByteBuffer.allocateDirect(CAPTURE_SIZE * CAPTURE_SIZE * 4)
				.order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(0, 0, CAPTURE_SIZE, CAPTURE_SIZE, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		final Bitmap bitmap = Bitmap.createBitmap(CAPTURE_SIZE, CAPTURE_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(pixels);
		new SaveBitmapTask(this).execute(new Bitmap[] { bitmap });

		gathered = 0;
		mode = IDLE;
		listener.onSettleRequested();
		listener.onReleaseSound();
	}

	/**
	 * Draws the round picture into the encoder's surface, then makes the screen's EGL state current
	 * again, since sendFrame leaves none current.
	 */
	private void recordFrame() {
		final EGLDisplay display = EGL14.eglGetCurrentDisplay();
		final EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
		final EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
		final EGLContext eglContext = EGL14.eglGetCurrentContext();
		if (recorder == null) {
			recorder = new VideoRecorder(context);
			recorder.prepare(eglContext);
		}

		recorder.drainPending();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, CAPTURE_SIZE, CAPTURE_SIZE);
		draw(videoShader, cameraMatrix);
		recorder.sendFrame(videoFrames++);
		EGL14.eglMakeCurrent(display, drawSurface, readSurface, eglContext);
		listener.onChannelChanged(Math.min(1f, (float) videoFrames / MAX_FRAMES));
	}
}
