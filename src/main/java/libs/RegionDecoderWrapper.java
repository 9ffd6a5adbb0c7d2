/*
 * Gives access to an image region decoder in one of two modes chosen at construction: through a
 * ReflectionInvoker when one is supplied, or by calling BitmapRegionDecoder directly, which
 * requires DeviceInfo.hasRegionDecoder(). The decoder is created once from a file descriptor or an
 * input stream and then used by the decode, size and recycled accessors, each of which holds the
 * same lock for the whole call. The modes differ on failure: reflective decode yields null and
 * reflective isRecycled yields false, while reflective size queries throw IllegalStateException.
 */
package libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import exceptions.NotSupportedException;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

/** wraps BitmapRegionDecoder, either directly or through reflection */
public final class RegionDecoderWrapper {

    public FileHandle descriptor;
    public final ReflectionInvoker invoker;
    /**
     * Either whatever the reflective newInstance call returned or a BitmapRegionDecoder; it is
     * passed back as the first argument of each reflective call.
     */
    public final java.lang.Object decoder;
    /**
     * Serializes all accessors, so one decoder is never used by two threads at once.
     */
    public final ReentrantLock lock = new ReentrantLock();
    public InputStream inputSource;
    /**
     * Fixed at construction: true exactly when an invoker was given.
     */
    public final boolean useReflection;

    /**
     * create a wrapper from a {@link FileHandle} file descriptor
     */
    public RegionDecoderWrapper(FileHandle descriptor, ReflectionInvoker invoker) throws IOException {
        // Keeps the FileHandle in the descriptor field; in direct mode the decoder is opened with
        // false for the shareable flag, and a missing region decoder throws NotSupportedException.
        this.invoker = invoker;
        useReflection = invoker != null;
        this.descriptor = descriptor;
        if (useReflection) {
            FileDescriptor fd = descriptor.getFileDescriptor();
            java.lang.Object instance = null;
            try {
                // If the reflective call throws, construction fails with an IOException.
                instance = invoker.invokeMethod("newInstance"
                        , new Class<?>[]{FileDescriptor.class}, new java.lang.Object[]{fd});
            } catch (Throwable e) {
                // Any throwable from the reflective call, checked or not, becomes an IOException
                // with it as cause.
                throw new IOException(e);
            }
            decoder = instance;
        } else if (!DeviceInfo.hasRegionDecoder()) throw new NotSupportedException();
        else decoder = android.graphics.BitmapRegionDecoder.newInstance(descriptor.getFileDescriptor(), false);
    }

    /**
     * create a wrapper from a {@link InputStream}
     */
    public RegionDecoderWrapper(InputStream inputSource, ReflectionInvoker invoker) throws IOException {
        // Same as the descriptor form, but decodes from the stream, which is kept in inputSource.
        this.invoker = invoker;
        useReflection = invoker != null;
        this.inputSource = inputSource;
        if (useReflection) {
            java.lang.Object instance = null;
            try {
                instance = invoker.invokeMethod("newInstance"
                        , new Class<?>[]{InputStream.class}
                        , new java.lang.Object[]{inputSource});
            } catch (Throwable e) {
                throw new IOException(e);
            }
            decoder = instance;
        } else if (!DeviceInfo.hasRegionDecoder()) throw new NotSupportedException();
        else decoder = android.graphics.BitmapRegionDecoder.newInstance(inputSource, false);
    }

    /**
     * Decodes the part of the image inside rect with the given options; in reflective mode any
     * failure, or a null result, gives null rather than an exception.
     */
    public Bitmap decodeRegion2(final Rect rect, final BitmapFactory.Options options) {
        // Local copy of the final lock field, released in finally on every path.
        @SuppressWarnings("LockAcquiredButNotSafelyReleased") final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            if (useReflection) {
                Bitmap bitmap = null;
                try {
                    bitmap = (Bitmap) invoker.invokeMethod("decodeRegion"
                            , new Class<?>[]{java.lang.Object.class, Rect.class, BitmapFactory.Options.class}
                            , new java.lang.Object[]{decoder, rect, options});
                } catch (Throwable ignored) {
                    // reflective failure yields no bitmap
                }
                return bitmap;
            } else {
                // Checked on every call as well as in the constructor; without a region decoder
                // the call throws UnsupportedOperationException wrapping NotSupportedException.
                if (!DeviceInfo.hasRegionDecoder()) throw new UnsupportedOperationException(new NotSupportedException());
                return ((BitmapRegionDecoder) decoder).decodeRegion(rect, options);
            }

        } finally {
            lock.unlock();
        }
    }


    public int getHeight2() {
        @SuppressWarnings("LockAcquiredButNotSafelyReleased") final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            if (useReflection) {
                int height = 0;
                try {
                    // A null result fails to unbox inside the try, so it is caught too and
                    // reported the same as any other failure.
                    height = (Integer) invoker.invokeMethod("getHeight", new Class<?>[]{java.lang.Object.class}, new java.lang.Object[]{decoder});
                } catch (Throwable e) {
                    throw new IllegalStateException(e);
                }
                return height;
            } else {
                if (!DeviceInfo.hasRegionDecoder()) throw new UnsupportedOperationException(new NotSupportedException());
                return ((BitmapRegionDecoder) decoder).getHeight();
            }

        } finally {
            lock.unlock();
        }
    }

    /**
     * Same pattern as getHeight2: a reflective failure or a null result throws
     * IllegalStateException.
     */
    public int getWidth2() {
        @SuppressWarnings("LockAcquiredButNotSafelyReleased") final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            if (useReflection) {
                int width = 0;
                try {
                    width = (Integer) invoker.invokeMethod("getWidth", new Class<?>[]{java.lang.Object.class}, new java.lang.Object[]{decoder});
                } catch (Throwable e) {
                    throw new IllegalStateException(e);
                }
                return width;
            } else {
                if (!DeviceInfo.hasRegionDecoder()) throw new UnsupportedOperationException(new NotSupportedException());
                return ((BitmapRegionDecoder) decoder).getWidth();
            }

        } finally {
            lock.unlock();
        }
    }

    public boolean isRecycled2() {
        @SuppressWarnings("LockAcquiredButNotSafelyReleased") final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            if (useReflection) {
                boolean recycled = false;
                try {
                    // A null result fails to unbox here and is caught, so it also reads as false.
                    recycled = (Boolean) invoker.invokeMethod("isRecycled", new Class<?>[]{java.lang.Object.class}, new java.lang.Object[]{decoder});
                } catch (Throwable ignored) {
                    // reflective failure yields false
                }
                return recycled;
            } else {
                if (!DeviceInfo.hasRegionDecoder()) throw new UnsupportedOperationException(new NotSupportedException());
                return ((BitmapRegionDecoder) decoder).isRecycled();
            }

        } finally {
            lock.unlock();
        }
    }
}
