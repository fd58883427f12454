/*
 * Publishes seventeen effect name strings as one public, ordered constant array, so an entry's
 * position serves as its index.
 */
package render;

public final class EffectNames {
	public static final String[] effectNames = { "Buffer", "BufferIntoFinal",
			"Cam", "CamFinal", "CamFinal_I4", "CamKontrast", "CamVideo",
			"HighLowBuffer", "HighLowCam", "IntoBuffer", "Point", "SW",
			"SWPreview", "SaveAnimation", "SaveBuffer", "SaveFinal", "Texture" };
}
