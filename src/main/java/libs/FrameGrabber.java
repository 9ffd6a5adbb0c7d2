/*
 * Turns frames that a producer draws into inputSurface into Bitmaps, using an offscreen OpenGL ES
 * 2 pipeline. The constructor builds the chain in order: EGL display, config, context, a
 * width-by-height pbuffer made current on the calling thread, a shader program, and the
 * SurfaceTexture and Surface that wrap its texture. captureFrame latches the newest frame, draws
 * it across the pbuffer with a rotation-dependent flip, and reads the pixels back through a static
 * direct buffer that all instances share under pixelLock. Its GL calls need the context current on
 * the running thread, and release tears everything down after the last capture.
 */
package libs;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class FrameGrabber {
    /**
     * Key/value attributes for eglChooseConfig, which the error text below describes as an RGB888
     * recordable ES2 config.
     */
    public static final int[] eglConfigAttribs = new int[]{12324, 8, 12323, 8, 12322, 8, 12321, 8, 12352, 4, 12339, 1, 12344};
    public static final int[] eglContextAttribs = new int[]{12440, 2, 12344};
    /**
     * One direct read-back buffer shared by every instance. Resizing, reading and copying it all
     * happen while holding pixelLock.
     */
    public static ByteBuffer pixelBuffer = null;
    public static final Object pixelLock = new Object();
    public EGLContext context;
    public EGLDisplay display;
    public final EGL10 egl;
    public EGLSurface eglSurface;
    public TextureRenderer glState;
    public Surface inputSurface;
    /**
     * Only 0, 90, 180 and 270 change captureFrame's output. 0 and 180 flip the texture transform,
     * 90 and 270 rotate the bitmap by 180, and any other value gets neither.
     */
    public final int rotation;
    public SurfaceTexture surfaceTexture;
    public final int width;
    public final int height;

    public FrameGrabber(int rotation, int width, int height) {
        EGLDisplay noDisplay = EGL10.EGL_NO_DISPLAY;
        this.display = noDisplay;
        this.context = EGL10.EGL_NO_CONTEXT;
        this.eglSurface = EGL10.EGL_NO_SURFACE;
        // Non-positive sizes are rejected before any EGL work begins.
        if (width <= 0 || height <= 0) {
            ErrorThrower.throwIllegalArgument();
            throw null;
        }
        this.egl = (EGL10) EGLContext.getEGL();
        this.rotation = rotation;
        this.width = width;
        this.height = height;

        EGLDisplay defaultDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        this.display = defaultDisplay;
        if (defaultDisplay == noDisplay) {
            DocxValueConverter.throwException("unable to get EGL14 display");
            throw null;
        }
        if (!this.egl.eglInitialize(this.display, new int[2])) {
            this.display = null;
            DocxValueConverter.throwException("unable to initialize EGL14");
            throw null;
        }
        checkEglError("eglInitialize");

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config, and configs[0] is used for both the context and
        // the pbuffer.
        if (!this.egl.eglChooseConfig(this.display, eglConfigAttribs, configs, 1, numConfigs)) {
            DocxValueConverter.throwException("unable to find RGB888+recordable ES2 EGL config");
            throw null;
        }
        checkEglError("eglChooseConfig");

        this.context = egl.eglCreateContext(this.display, configs[0], EGL10.EGL_NO_CONTEXT, eglContextAttribs);
        checkEglError("eglCreateContext");
        if (this.context == null) {
            DocxValueConverter.throwException("null context");
            throw null;
        }

        // The pbuffer takes the requested width and height, which is exactly the area glReadPixels
        // later reads.
        int[] surfaceAttribs = new int[]{12375, width, 12374, height, 12344};
        this.eglSurface = this.egl.eglCreatePbufferSurface(this.display, configs[0], surfaceAttribs);
        checkEglError("eglCreatePbufferSurface");
        EGLSurface surface = this.eglSurface;
        if (surface == null) {
            DocxValueConverter.throwException("surface was null");
            throw null;
        }

        // Binds the context to the calling thread. Every later GL call, including those in
        // captureFrame, depends on this context being current where it runs.
        if (!this.egl.eglMakeCurrent(this.display, surface, surface, this.context)) {
            DocxValueConverter.throwException("eglMakeCurrent failed");
            throw null;
        }
        checkEglError("eglMakeCurrent");

        TextureRenderer renderer = new TextureRenderer();
        this.glState = renderer;
        String vert = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = uMVPMatrix * aPosition;\n    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}";
        // A zero handle from either shader, or a link status other than 1, leaves program at 0.
        int vs = TextureRenderer.loadShader(35633, vert);
        int program = 0;
        if (vs != 0) {
            String frag = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n    gl_FragColor = texture2D(sTexture, vTextureCoord);\n}";
            int fs = TextureRenderer.loadShader(35632, frag);
            if (fs != 0) {
                program = GLES20.glCreateProgram();
                TextureRenderer.checkGlError("glCreateProgram");
                GLES20.glAttachShader(program, vs);
                TextureRenderer.checkGlError("glAttachShader");
                GLES20.glAttachShader(program, fs);
                TextureRenderer.checkGlError("glAttachShader");
                GLES20.glLinkProgram(program);
                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(program, 35714, linkStatus, 0);
                if (linkStatus[0] != 1) {
                    GLES20.glDeleteProgram(program);
                    program = 0;
                }
            }
        }
        renderer.program = program;
        if (program == 0) {
            // On program failure the context is detached and the pbuffer and context are destroyed
            // before throwing, so neither outlives the failed constructor.
            this.egl.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.egl.eglDestroySurface(this.display, this.eglSurface);
            this.egl.eglDestroyContext(this.display, this.context);
            this.eglSurface = EGL10.EGL_NO_SURFACE;
            this.context = EGL10.EGL_NO_CONTEXT;
            DocxValueConverter.throwException("failed creating program");
            throw null;
        }

        // Each handle is looked up by the name used in the shader sources and passed to
        // checkLocation.
        renderer.positionHandle = GLES20.glGetAttribLocation(renderer.program, "aPosition");
        TextureRenderer.checkLocation(renderer.positionHandle, "aPosition");
        renderer.textureHandle = GLES20.glGetAttribLocation(renderer.program, "aTextureCoord");
        TextureRenderer.checkLocation(renderer.textureHandle, "aTextureCoord");
        renderer.mvpMatrixHandle = GLES20.glGetUniformLocation(renderer.program, "uMVPMatrix");
        TextureRenderer.checkLocation(renderer.mvpMatrixHandle, "uMVPMatrix");
        renderer.stMatrixHandle = GLES20.glGetUniformLocation(renderer.program, "uSTMatrix");
        TextureRenderer.checkLocation(renderer.stMatrixHandle, "uSTMatrix");
        int[] textures = new int[1];
        // Creates the texture that the SurfaceTexture feeds and the fragment shader samples
        // through samplerExternalOES, then sets its filtering and wrap parameters.
        GLES20.glGenTextures(1, textures, 0);
        int tex = textures[0];
        renderer.textureId = tex;
        GLES20.glBindTexture(36197, tex);
        TextureRenderer.checkGlError("glBindTexture mTextureID");
        GLES20.glTexParameterf(36197, 10241, 9728.0f);
        GLES20.glTexParameterf(36197, 10240, 9729.0f);
        GLES20.glTexParameteri(36197, 10242, 33071);
        GLES20.glTexParameteri(36197, 10243, 33071);
        TextureRenderer.checkGlError("glTexParameter");

        this.surfaceTexture = new SurfaceTexture(this.glState.textureId);
        // inputSurface is where a producer draws. A drawn frame reaches the texture only when
        // captureFrame calls updateTexImage.
        this.inputSurface = new Surface(this.surfaceTexture);
    }

    /**
     * Any EGL error code other than 12288 raises an exception that names op and gives the code in
     * hex.
     */
    public final void checkEglError(String op) {
        try {
            int error = this.egl.eglGetError();
            if (error != 12288) {
                throw new Exception(StringUtils.appendHex(error, StringUtils.builder(op, ": EGL error: 0x")));
            }
        } catch (Throwable t) {
            // Inside rethrow the cast to T is erased, so the original Throwable, checked or not,
            // propagates unchanged without a throws clause here.
            throw rethrow(t);
        }
    }

    /**
     * Call once, after the last captureFrame. It nulls glState, inputSurface and surfaceTexture,
     * which both this method and captureFrame dereference.
     */
    public final void release() {
        EGLDisplay currentDisplay = this.display;
        EGLContext noContext = EGL10.EGL_NO_CONTEXT;
        EGLSurface noSurface = EGL10.EGL_NO_SURFACE;
        EGLDisplay noDisplay = EGL10.EGL_NO_DISPLAY;
        // EGL teardown is skipped when the display is the no-display value, but the Surface and
        // SurfaceTexture are released either way.
        if (currentDisplay != noDisplay) {
            this.egl.eglDestroySurface(currentDisplay, this.eglSurface);
            this.egl.eglDestroyContext(this.display, this.context);
            this.egl.eglMakeCurrent(this.display, noSurface, noSurface, noContext);
        }

        this.display = noDisplay;
        this.context = noContext;
        this.eglSurface = noSurface;
        this.inputSurface.release();
        this.surfaceTexture.release();
        this.glState = null;
        this.inputSurface = null;
        this.surfaceTexture = null;
    }

    /**
     * Returns a width-by-height ARGB_8888 bitmap of the newest frame. The interruption checks
     * between stages stop work once the given thread is interrupted, and the last check recycles
     * the bitmap first.
     */
    public final Bitmap captureFrame(Thread thread) {
        try {
            // Waits 30 ms before latching a frame. An interrupted sleep is ignored.
            Thread.sleep(30);
        } catch (Throwable ignored) {
        }

        if (ThreadUtils.isInterrupted(thread)) {
            LongReducer.throwInterrupted();
            return null;
        }
        TextureRenderer.checkGlError("before updateTexImage");
        // Latches the producer's most recent frame into the texture.
        this.surfaceTexture.updateTexImage();
        if (ThreadUtils.isInterrupted(thread)) {
            LongReducer.throwInterrupted();
            return null;
        }
        TextureRenderer renderer = this.glState;
        SurfaceTexture texture = this.surfaceTexture;
        int frameRotation = this.rotation;
        float[] mvpMatrix = renderer.mvpMatrix;
        FloatBuffer vertices = renderer.vertices;
        TextureRenderer.checkGlError("onDrawFrame start");
        float[] stMatrix = renderer.stMatrix;
        // Fills stMatrix with the SurfaceTexture's texture-coordinate transform for the latched
        // frame.
        texture.getTransformMatrix(stMatrix);
        if (frameRotation == 0 || frameRotation == 180) {
            // flip vertically
            stMatrix[5] *= -1.0F;
            stMatrix[13] *= -1.0F;
            stMatrix[13] += 1.0F;
        }

        // Clears to opaque green before drawing.
        GLES20.glClearColor(0.0F, 1.0F, 0.0F, 1.0F);
        GLES20.glClear(16384);
        GLES20.glUseProgram(renderer.program);
        TextureRenderer.checkGlError("glUseProgram");
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(36197, renderer.textureId);
        vertices.position(0);
        // Each vertex is 5 floats, 20 bytes: 3 position values at float offset 0, then 2 texture
        // coordinates at offset 3. Both attributes read the same buffer by moving its position.
        GLES20.glVertexAttribPointer(renderer.positionHandle, 3, 5126, false, 20, renderer.vertices);
        TextureRenderer.checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(renderer.positionHandle);
        TextureRenderer.checkGlError("glEnableVertexAttribArray maPositionHandle");
        vertices.position(3);
        GLES20.glVertexAttribPointer(renderer.textureHandle, 2, 5126, false, 20, renderer.vertices);
        TextureRenderer.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(renderer.textureHandle);
        TextureRenderer.checkGlError("glEnableVertexAttribArray maTextureHandle");
        // The model-view-projection matrix is identity, so vertex positions go straight to clip
        // space.
        Matrix.setIdentityM(mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(renderer.mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(renderer.stMatrixHandle, 1, false, stMatrix, 0);
        // Draws 4 vertices, then unbinds the texture.
        GLES20.glDrawArrays(5, 0, 4);
        TextureRenderer.checkGlError("glDrawArrays");
        GLES20.glBindTexture(36197, 0);
        if (ThreadUtils.isInterrupted(thread)) {
            LongReducer.throwInterrupted();
            return null;
        }

        // The bitmap is created outside the lock, so only the read-back and copy hold pixelLock.
        Bitmap bitmap = ImageUtils.createBitmapWithRetry(this.width, this.height, Bitmap.Config.ARGB_8888);
        synchronized (pixelLock) {
            int maxSide = Math.max(this.width, this.height);
            // Capacity uses the longer side squared, so either orientation of the same size fits.
            // For 640x480, capacity is 640*640*4 = 1,638,400 bytes, while one frame is 640*480*4 =
            // 1,228,800.
            int capacity = maxSide * maxSide * 4;
            int frameBytes = this.width * this.height * 4;
            ByteBuffer buffer = pixelBuffer;
            // Reallocates only when the shared buffer is missing or too small, so it grows but
            // never shrinks.
            if (buffer == null || buffer.capacity() < capacity) {
                pixelBuffer = null;
                pixelBuffer = ByteBuffer.allocateDirect(capacity);
            }

            // The limit makes the buffer hold exactly one frame for copyPixelsFromBuffer.
            pixelBuffer.limit(frameBytes);
            pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
            GLES20.glReadPixels(0, 0, this.width, this.height, 6408, 5121, pixelBuffer);
            TextureRenderer.checkGlError("glReadPixels");
            // rewind starts the copy at byte 0 of the frame just read.
            pixelBuffer.rewind();
            bitmap.copyPixelsFromBuffer(pixelBuffer);
            // clear resets position and limit to capacity for the next caller.
            pixelBuffer.clear();
        }

        int finalRotation = this.rotation;
        // For 90 and 270 the texture flip is skipped and the bitmap is instead rotated by 180.
        if (finalRotation == 90 || finalRotation == 270) {
            bitmap = ImageUtils.rotateBitmap(bitmap, 180);
        }
        if (ThreadUtils.isInterrupted(thread)) {
            // The bitmap is recycled before the interruption is raised.
            ImageUtils.recycleBitmap(bitmap);
            LongReducer.throwInterrupted();
            return null;
        }

        return bitmap;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
