package ui;

/**
 * Receives presses and releases of the bar buttons, identified by button ID.
 */
public interface ButtonListener
{
	public void onButtonPressed(int who);
	public void onButtonReleased(int who);
}
