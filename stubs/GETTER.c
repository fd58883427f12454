/*
 * Stand-in for the native library GETTER, which hides the app's shader sources. This one hides
 * nothing: GL.Shader.GETIT returns an empty source for every slot, which is enough for the code
 * to run under Robolectric, whose GLES20 compiles and links anything.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_GL_Shader_GETIT(JNIEnv *env, jclass cls, jint slot)
{
	return (*env)->NewStringUTF(env, "");
}
