/*
 * Publishes two constant name lists, four vertex attribute names and nine uniform names, each
 * ordered so that an entry's array index identifies it.
 */
package render;

public final class ShaderVariables {
    public static final String[] attributeNames = new String[]{"position", "inputTextureCoordinate", "inputTextureCoordinate2", "inputTextureCoordinate3"};
    public static final String[] uniformNames = new String[]{"Texture_0", "Texture_1", "Texture_2", "Texture_3", "FrameCount", "Minus", "Multi", "Gamma", "TextureMatrix"};
}
