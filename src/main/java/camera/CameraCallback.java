/*
 * Receives preview-start details (camera index and preview size) and a release notice.
 */
package camera;

public interface CameraCallback {
	public void onPreviewStarted(int cameraID, int width, int height);
	public void onFrameReleased();
}
