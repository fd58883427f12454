/*
 * Base GLSurfaceView renderer that owns up to 30 offscreen render targets. Each target is a
 * framebuffer with an RGBA texture attached, addressed by a caller-chosen slot in four parallel
 * arrays. On the surface lifecycle, onSurfaceCreated marks the context lost and forgets the size,
 * and the following onSurfaceChanged calls the subclass's onSetup. After that, onDrawFrame calls
 * onDraw once per frame and keeps a one-second frame counter. loadTexture reads raw resources
 * through the static context set by the constructor.
 */
package GL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.nortara.monotono.MainActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseRenderer implements GLSurfaceView.Renderer {

	private long lastFpsTime;
	private int frameCount;
	private int surfaceWidth;
	private int surfaceHeight;
	private boolean contextLost;
	private boolean firstFrame;
	/**
	 * textures, framebuffers, widths and heights share one slot index, from 0 to 29.
	 */
	int[] textures = new int[30];
	public int[] framebuffers = new int[30];
	public int[] widths = new int[30];
	public int[] heights = new int[30];

	/**
	 * Static, so the most recently constructed renderer's context serves every instance and
	 * loadTexture.
	 */
	static Context appContext;
	public CameraListener listener;

	public BaseRenderer(Object con) {
		appContext = (Context) con;
		firstFrame = true;
		contextLost = false;
		// -1 never equals a real size, so the first onSurfaceChanged always runs setup.
		surfaceWidth = -1;
		surfaceHeight = -1;
		lastFpsTime = System.currentTimeMillis();
		frameCount = 0;
	}

	// FRAMEBUFFER

	public final void createFramebuffer(int who, int w, int h) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// The new names are written straight into the slot arrays at offset who, replacing
		// whatever handle that slot held.
		GLES20.glGenFramebuffers(1, framebuffers, who);
		GLES20.glGenTextures(1, textures, who);
		widths[who] = w;
		heights[who] = h;

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[who]);
		// Null data allocates w by h storage without uploading pixels, so contents are undefined
		// until something is drawn into it.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		// Nearest filtering with clamped edges and no mipmaps keeps a texture of any size complete
		// under GLES 2.0.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);

		// The framebuffer is still bound on return, so draws go into this target until another
		// bind.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[who]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
				textures[who], 0);

		GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

	}

	public final void bindFramebuffer(int who) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[who]);
		// The viewport follows the slot's own size: a 512x256 target gets a viewport of 0, 0, 512,
		// 256.
		GLES20.glViewport(0, 0, widths[who], heights[who]);
	}

	public final void bindTexture(int who) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[who]);
	}

	public final void clearScreen() {

		// Framebuffer 0 is the window surface, and the viewport goes back to the size recorded in
		// onSurfaceChanged.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
		GLES20.glClearColor(0f, 1f, 0f, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	public static void clearWhite() {
		GLES20.glClearColor(1f, 1f, 1f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	public static void clearBlack() {
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Clears to opaque black but leaves the viewport unchanged and this target bound.
	 */
	public final void clearFramebuffer(int who) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[who]);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	// GL
	public static int loadTexture(String name) {
		int tex = 0;
		// The raw resource is found by name within MainActivity.packageName.
		int resId = appContext.getResources().getIdentifier(name, "raw",
				MainActivity.packageName);
		final int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		if (texture[0] != 0) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// inScaled false keeps the bitmap at its stored pixel size instead of scaling it for
			// screen density.
			options.inScaled = false;
			final Bitmap bmp = BitmapFactory.decodeResource(
					appContext.getResources(), resId, options);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);

			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

			// GLUtils copies the pixels into GL, so the bitmap can be recycled right after.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
			bmp.recycle();
			tex = texture[0];
		}

		// Throws when glGenTextures returned no name.
		if (tex == 0) {
			throw new RuntimeException("Error loading texture.");
		}

		return tex;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		onDraw();
		// FPS
		frameCount++;
		final long currentTime = System.currentTimeMillis();
		// frameCount counts frames since the last reset and drops to 0 once a second or more has
		// passed.
		if (currentTime - lastFpsTime >= 1000) {
			frameCount = 0;
			lastFpsTime = currentTime;
		}

		if (firstFrame) {
			firstFrame = false;
		}

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Runs only after a new context or a real size change, so repeated calls with the same
		// size and a live context do nothing.
		if (contextLost || width != surfaceWidth || height != surfaceHeight) {
			surfaceWidth = width;
			surfaceHeight = height;
			// onSetup runs before the flag is cleared, so if it throws, contextLost stays true and
			// the next call tries again.
			onSetup(appContext);
			contextLost = false;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface brings a fresh GL context in which earlier textures and programs are gone,
		// so this forces onSurfaceChanged to rebuild.
		contextLost = true;
		surfaceWidth = -1;
		surfaceHeight = -1;

		// Lines are drawn 10 pixels wide.
		GLES20.glLineWidth(10f);
	}

	/**
	 * Called on the GL thread with a current context each time the surface is rebuilt, which is
	 * where GL objects have to be recreated.
	 */
	public abstract void onSetup(Context context);

	public abstract void onDraw();

	public final void setListener(CameraListener f) {
		this.listener = f;
	}
}
