/*
 * AsyncTask that writes the first bitmap passed to it as a quality-100 JPEG in a subfolder of the
 * public pictures directory, using the first unused Mono_ name with a four-digit counter. The work
 * runs in doInBackground, which returns true only when writing succeeds, and the bitmap is
 * recycled either way.
 */
package GL;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public final class SaveBitmapTask extends AsyncTask {

	final BaseRenderer renderer;

	public SaveBitmapTask(BaseRenderer r) {
		this.renderer = r;
	}

	private Boolean saveBitmap(Bitmap... params) {

		File path;
		path = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"MONOTONO");
		File newPath = null;

		if (path.exists() || path.mkdirs()) {
			int counter = 1;
			newPath = new File(path.getPath() + File.separator + "Mono_"
					+ String.format("%04d", counter) + ".jpg");
			// Counters are tried from 1 upward: if Mono_0001.jpg and Mono_0002.jpg exist,
			// Mono_0003.jpg is chosen.
			while (newPath.exists()) {
				counter++;
				newPath = new File(path.getPath() + File.separator + "Mono_"
						+ String.format("%04d", counter) + ".jpg");
			}
		}

		Boolean result = false;
		FileOutputStream fileOutputStream = null;
		try {

			fileOutputStream = new FileOutputStream(newPath);
			params[0].compress(Bitmap.CompressFormat.JPEG, 100,
					fileOutputStream);

			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception e) {
			// result set to true marks failure, and it is negated on return.
			result = true;
			if (fileOutputStream != null)
				try {
					fileOutputStream.close();
				} catch (Exception closeError) {
				}
		}

		// Recycled on both paths, so the caller must not use the bitmap afterward.
		params[0].recycle();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		return !result;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// params must be a Bitmap array at runtime; only element 0 is saved.
		return saveBitmap((Bitmap[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {

	}
}
