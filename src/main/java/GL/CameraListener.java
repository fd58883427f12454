package GL;

/**
 * Callbacks BaseRenderer stores through setListener; onScale carries one float.
 */
public interface CameraListener
{
	public void onStart();
	public void onPause();
	public void onScale(float s);
	public void onFinish();
	public void onReset();
}
