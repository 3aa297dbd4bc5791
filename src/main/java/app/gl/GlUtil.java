/*
 * Compiles and links GLES 2.0 shaders and checks the GL error flag, throwing IllegalStateException
 * with the driver's log when something fails. Every call needs a GL context current on the calling
 * thread.
 */
package app.gl;

import android.opengl.GLES20;

/**
 * Small GL helpers for the editors that draw with OpenGL ES 2.0 directly.
 */
public class GlUtil {

    /** Throws when the last GL call left an error, naming the error code. */
    public static void checkGlError() {
        // glGetError returns and clears one error flag per call, so only one pending error is
        // reported here, as a hex code.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new IllegalStateException("GL error 0x" + Integer.toHexString(error));
        }
    }

    /** Compiles one shader; throws with the driver's log when it does not compile. */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            // The failed shader is deleted before throwing, so a failed compile does not leave a
            // shader object behind.
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Shader does not compile: " + log);
        }
        return shader;
    }

    /** Links a program from vertex and fragment source. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        // If either shader fails to compile, loadShader throws here and the program is never
        // linked.
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            // The program is deleted on a link failure before the log is thrown.
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("Program does not link: " + log);
        }
        return program;
    }
}
