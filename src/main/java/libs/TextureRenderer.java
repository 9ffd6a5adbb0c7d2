package libs;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL state of FrameGrabber's quad: the program and its attribute/uniform handles, the external
 * texture, the two matrices and the full-screen triangle strip (x, y, z, u, v per vertex).
 */
public final class TextureRenderer {
    public static final float[] QUAD = new float[]{
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    public final FloatBuffer vertices;
    public final float[] mvpMatrix = new float[16];
    public final float[] stMatrix = new float[16];
    public int program;
    public int textureId;
    public int mvpMatrixHandle;
    public int stMatrixHandle;
    public int positionHandle;
    public int textureHandle;

    public TextureRenderer() {
        this.vertices = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertices.put(QUAD).position(0);
        Matrix.setIdentityM(this.stMatrix, 0);
    }

    /** Compiles a shader of the given type; 0 when it does not compile. */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        checkGlError("glCreateShader type=" + type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }
}
