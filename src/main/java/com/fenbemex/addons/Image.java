/*
 * Wraps the image add-on's Commands class, reaching its TIFF, WebP, animated PNG, GIF and TGS
 * decoders through AddonBase.invoke by method name, parameter types and arguments. Failure
 * handling differs by method: decodeTiff and getBitmap turn every failure into an IOException;
 * getFrameByIndex, getNextFrame and getGif let it propagate; the rest return 0, null or false or
 * swallow it. Only decodeTgs inspects its input first, unwrapping gzip data before handing it to
 * the add-on.
 */
package com.fenbemex.addons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.fenbemex.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

import libs.Addons;
import libs.Addon;
import libs.AddonBase;

public class Image extends AddonBase {
    private final boolean enabled = false;

    @Override
    public final Addon getInfo() {
        return Addons.image;
    }

    @Override
    public final String getClassName() {
        return Addons.image.packageName + ".Commands";
    }

    public final int getTiffDirectoryCount(String filePath) {
        try {
            // 0 stands both for a file without directories and for any failure.
            return ((Integer) invoke("getTiffDirectoryCount",
                    new Class[] { String.class }, new Object[] { filePath }))
                    .intValue();
        } catch (Throwable th) {
            return 0;
        }
    }

    /**
     * No catch here: add-on failures reach the caller, as they do for getNextFrame and getGif.
     */
    public final Object[] getFrameByIndex(Object Gif, int index) {
        return (Object[]) invoke("getFrameByIndex", new Class[] {
                Object.class, int.class }, new Object[] { Gif, index });
    }

    public final Object[] getNextFrame(Object Gif) {
        return (Object[]) invoke("getNextFrame", new Class[] {
                Object.class }, new Object[] { Gif });
    }

    /**
     * IOExceptions from the add-on pass through unchanged. Anything else becomes an IOException
     * that carries only the original message, so the cause and its stack are not kept.
     */
    public final Bitmap decodeTiff(String tiffPath, Rect sizeRect,
            BitmapFactory.Options options, int pageNum,
            ProgressListener progressListener) throws IOException {
        try {
            return (Bitmap) invoke("decodeTiff", new Class[] {
                    String.class, Rect.class, BitmapFactory.Options.class, int.class,
                    Object.class }, new Object[] { tiffPath, sizeRect,
                    options, pageNum, progressListener });
        } catch (Throwable e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e.getMessage());
        }
    }

    public final Bitmap decodeWebp(InputStream inputStream, int width,
            int height, Object decodeListener) {
        try {
            return (Bitmap) invoke("decodeWebp", new Class[] {
                    InputStream.class, int.class, int.class, Object.class },
                    new Object[] { inputStream, width, height, decodeListener });
        } catch (Throwable e) {
        }
        return null;
    }

    public final boolean isApng(InputStream inputStream) {
        try {
            return ((Boolean) invoke("isApng", new Class[] {
                    InputStream.class }, new Object[] { inputStream }))
                    .booleanValue();
        } catch (Throwable e) {
        }
        return false;
    }

    public final Object getGif(String gifPath, Image$BitmapProvider provider) {
        return invoke("getGif", new Class[] {
                String.class, Object.class }, new Object[] {
                gifPath, provider });
    }

    public final Bitmap decodeTgs(InputStream fin, int width, int height,
            Object decodeListener) {
        try {
            // Two bytes of pushback let the signature be read and then returned, so the add-on
            // still gets the stream from its first byte.
            InputStream input = new PushbackInputStream(fin, 2);
            // If only one byte is read, the second stays 0, and the input is passed on
            // uncompressed.
            byte[] signature = new byte[2];
            ((PushbackInputStream) input).unread(signature, 0, ((PushbackInputStream) input)
                    .read(signature));
            // Gzip-compressed stickers start with the gzip magic bytes
            if (signature[0] == (byte) 31 && signature[1] == (byte) 139) {
                // Wraps the pushback stream, not fin, so the two bytes read above are part of the
                // gzip input.
                input = new GZIPInputStream(input);
            }
            // Any failure, including a bad gzip header found by the GZIPInputStream constructor,
            // ends in the catch with a null result.
            return (Bitmap) invoke("decodeTgs", new Class[] {
                    InputStream.class, int.class, int.class, Object.class },
                    new Object[] { input, width, height, decodeListener });
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Uses the same exception mapping as decodeTiff.
     */
    public final Bitmap getBitmap(String path, int maxWidth, int maxHeight,
            boolean optimize, boolean crop) throws IOException {
        try {
            return (Bitmap) invoke("getBitmap", new Class[] {
                    String.class, int.class, int.class, boolean.class,
                    boolean.class }, new Object[] { path, maxWidth,
                    maxHeight, optimize, crop });
        } catch (Throwable e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Failures are ignored, so recycling never throws.
     */
    public final void recycle(Object bitmap) {
        try {
            invoke("recycle", new Class[] {
                    Object.class }, new Object[] { bitmap });
        } catch (Throwable e) {
        }
    }
}
