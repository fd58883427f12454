/*
 * Builds one GLES 2.0 program per effect index and caches where its inputs live. The constructor
 * fetches vertex source from GETIT slot index*2 and fragment source from slot index*2+1, compiles
 * both, and links them with each attribute bound to its position in
 * ShaderVariables.attributeNames. It then stores the locations of 4 attributes and 9 uniforms
 * looked up by name. Everything must run on a thread with a current GL context, and use() must
 * come before the setters.
 */
package GL;

import android.opengl.GLES20;
import android.renderscript.Matrix4f;

import render.ShaderVariables;

public class Shader {
	int program;
	private int[] attribLocations = new int[4];
	private int[] uniformLocations = new int[9];

	private static String logTag = "Shader";
	
	public static native String GETIT(int i) ;

	public Shader(int index) {
		// compile
		final int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER,GETIT(index * 2));
		// For index 3 the vertex source comes from slot 6 and the fragment source from slot 7, so
		// effects occupy consecutive pairs of slots.
		final int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,GETIT(index * 2 + 1));

		// link
		program = linkProgram(vertexShader, fragmentShader);

		// get attributes
		for (int i = 0; i < 4; i++) {
			// linkProgram bound each name to its array position before linking, so an active
			// attribute reports i here. An attribute the linked shader does not use reports -1.
			attribLocations[i] = GLES20.glGetAttribLocation(program,ShaderVariables.attributeNames[i]);
		}

		// get uniforms
		for (int i = 0; i < 9; i++) {
			// A name missing from the linked program gives -1, and GL silently ignores glUniform
			// calls at location -1, so a setter for an unused uniform does nothing.
			uniformLocations[i] = GLES20.glGetUniformLocation(program,ShaderVariables.uniformNames[i]);
		}
	}

	// compile
	private static int compileShader(int type, String shaderCode) {
		int shaderHandle = GLES20.glCreateShader(type);

		// glCreateShader returns 0 on failure, so compilation is skipped and the single check
		// below throws.
		if (shaderHandle != 0) {
			// Pass in the shader source.
			GLES20.glShaderSource(shaderHandle, shaderCode);
			GLES20.glCompileShader(shaderHandle);

			// check for compilation
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS,compileStatus, 0);

			// A failed compile deletes the shader and zeroes the handle, so creation and compile
			// failures end in the same exception.
			if (compileStatus[0] == 0) {
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}
		}

		if (shaderHandle == 0) {
			throw new RuntimeException("Error creating shader.");
		}

		return shaderHandle;
	}

	// link
	private static int linkProgram(int vertexShaderHandle,int fragmentShaderHandle) {
		int programHandle = GLES20.glCreateProgram();

		if (programHandle != 0) {
			// Bind the vertex shader to the program.
			GLES20.glAttachShader(programHandle, vertexShaderHandle);
			// Bind the fragment shader to the program.
			GLES20.glAttachShader(programHandle, fragmentShaderHandle);

			// Bind attributes
			final int size = ShaderVariables.attributeNames.length;
			// Bindings only take effect at the next link, so they must come before glLinkProgram.
			for (int i = 0; i < size; i++) {
				GLES20.glBindAttribLocation(programHandle, i,
						ShaderVariables.attributeNames[i]);

			}

			// Link the two shaders together into a program.
			GLES20.glLinkProgram(programHandle);

			// check for linking status.
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS,
					linkStatus, 0);

			// A failed link deletes the program and zeroes the handle so the check below throws.
			if (linkStatus[0] == 0) {
				GLES20.glDeleteProgram(programHandle);
				programHandle = 0;
			}

		}

		if (programHandle == 0) {
			throw new RuntimeException("Error creating program.");
		}

		return programHandle;
	}

	// use
	public final void use() {
		// glUniform calls write into the program currently in use, so this must precede the
		// setters.
		GLES20.glUseProgram(program);
	}

	// load uniform value
	public final void setFloatUniform(int index, float a) {
		// index picks one of the 9 cached uniform locations, 0 to 8.
		GLES20.glUniform1f(uniformLocations[index], a);
	}

	public final void setIntUniform(int index, int a) {
		GLES20.glUniform1i(uniformLocations[index], a);
	}

	public final void setMatrix(Matrix4f m) {
		// Always writes uniform slot 8 as one untransposed 4x4 matrix, read from the start of the
		// matrix's float array.
		GLES20.glUniformMatrix4fv(uniformLocations[8], 1, false, m.getArray(),	0);
	}
}
