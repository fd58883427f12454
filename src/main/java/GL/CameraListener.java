package GL;

/**
 * Callbacks BaseRenderer stores through setListener; onChannelChanged carries one float.
 */
public interface CameraListener
{
	public void onCameraOpened();
	public void onChannelChanged(float value);
	public void onRefreshRequested();
	public void onSettleRequested();
	public void onReleaseSound();
}
